package com.zaltatro.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.additionalui.TabPlayBarView;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.appwidget.KugouAppWidgetProvider2;
import com.zaltatro.android.app.eq.ViperCarModelFragment;
import com.zaltatro.android.app.eq.ViperCommunityDeleteFragment;
import com.zaltatro.android.app.eq.ViperCommunityModelFragment;
import com.zaltatro.android.app.eq.ViperDeviceDeleteFragment;
import com.zaltatro.android.app.eq.ViperEqDetailFragment;
import com.zaltatro.android.app.eq.ViperEqIntroFragment;
import com.zaltatro.android.app.eq.ViperRecentFragment;
import com.zaltatro.android.app.eq.entity.RecentEntry;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.widget.ViperDownloadButton;
import com.zaltatro.android.app.eq.event.EventStringPair;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingChildAbandonFragment;
import com.zaltatro.android.app.playbar.ToggleFlag;
import com.zaltatro.android.app.player.LyricAuthorFragment;
import com.zaltatro.android.app.player.OldPlayerFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.android.app.player.domain.avatarpreview.FullAvatarPreviewActivity;
import com.zaltatro.android.app.setting.ParentalPatternStateActivity;
import com.zaltatro.android.app.setting.YoungModeChangedEvent;
import com.zaltatro.android.app.setting.YoungModePasswordActivity;
import com.zaltatro.android.app.sleepcountdown.AlarmTimePickerDialog;
import com.zaltatro.android.app.sleepcountdown.MusicAlarmFragment;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.userfeedback.FeedBackRequest;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.setting.activity.ClearCachedFileActivity;
import com.zaltatro.android.setting.activity.CustomDownloadedPathFragment;
import com.zaltatro.android.setting.activity.SettingFragment;
import com.zaltatro.android.setting.activity.ShowDownloadedPathFragment;
import com.zaltatro.android.setting.activity.ViperSettingMsgFragment;
import com.zaltatro.android.scan.activity.ScanSettingFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.job.FileDownloadManager;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePasswordDialog;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.fragment.listenslide.LockScreenLyricFragment;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebView;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The appscreens region's jobs open from the running app. */
public class AppscreensJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.deskwidget.FloatForegroundService",
                "com.zaltatro.android.app.eq.CommunityGuideFragment",
                "com.zaltatro.android.app.eq.EQEffectIntroFragment",
                "com.zaltatro.android.app.eq.ViperCarFragment",
                "com.zaltatro.android.app.eq.ViperCommunityDownloadFragment",
                "com.zaltatro.android.app.eq.ViperCommunityFragment",
                "com.zaltatro.android.app.eq.ViperCommunitySelectFragment",
                "com.zaltatro.android.app.eq.ViperListFragment",
                "com.zaltatro.android.app.eq.ViperMoreFragment",
                "com.zaltatro.android.app.eq.ViperReCommendFragment",
                "com.zaltatro.android.app.eq.ViperRecentFragment",
                "com.zaltatro.android.app.eq.comment.EqCommentDetailFragment",
                "com.zaltatro.android.app.eq.comment.EqCommentReportFragment",
                "com.zaltatro.android.app.eq.comment.EqCommentsListFragment",
                "com.zaltatro.android.app.eq.comment.UploadSelectFileFragment",
                "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity",
                "com.zaltatro.android.app.flexowebview.KGFlexoWebActivity",
                "com.zaltatro.android.app.flexowebview.KGFlexoWebForAccountActivity",
                "com.zaltatro.android.app.flexowebview.KGFlexoWebNoSwipeActivity",
                "com.zaltatro.android.app.flexowebview.KGImmersionWebFragment",
                "com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingChildAbandonFragment",
                "com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingChildSongFragment",
                "com.zaltatro.android.app.personalfm.middlepage.MiddlePageFragment",
                "com.zaltatro.android.app.player.comment.CommentDetailFragment",
                "com.zaltatro.android.app.player.comment.CommentWebFragment",
                "com.zaltatro.android.app.player.comment.CommentsListFragment",
                "com.zaltatro.android.app.player.comment.SongCommentSupporterFragment",
                "com.zaltatro.android.app.player.comment.UserCommentFragment",
                "com.zaltatro.android.app.player.runmode.map.MapViewActivity",
                "com.zaltatro.android.app.player.runmode.map.MapViewFragment",
                "com.zaltatro.android.app.player.runmode.runresult.RunResultActivity",
                "com.zaltatro.android.app.player.runmode.runresult.RunShareActivity",
                "com.zaltatro.android.app.setting.ParentalPatternStateActivity",
                "com.zaltatro.android.app.setting.YoungModePasswordActivity",
                "com.zaltatro.android.app.setting.YoungModeTipsActivity",
                "com.zaltatro.android.app.sleepcountdown.MusicAlarmFragment",
                "com.zaltatro.android.app.userfeedback.FeedBackFragment",
                "com.zaltatro.android.app.userfeedback.FeedBackReportFragment",
                "com.zaltatro.android.app.userfeedback.ReportIllContentActivity",
                "com.zaltatro.android.app.userfeedback.history.FeedbackDetailFragment",
                "com.zaltatro.android.setting.activity.AllHeadSetSettingFragment",
                "com.zaltatro.android.setting.activity.ClearCachedFileActivity",
                "com.zaltatro.android.setting.activity.CustomDownloadedPathFragment",
                "com.zaltatro.android.setting.activity.DLNASettingFragment",
                "com.zaltatro.android.setting.activity.MoreFragment",
                "com.zaltatro.android.setting.activity.PrivacySettingDetailActivity",
                "com.zaltatro.android.setting.activity.QualitySettingFragment",
                "com.zaltatro.android.setting.activity.SettingFragment",
                "com.zaltatro.android.setting.activity.SettingMsgFragment",
                "com.zaltatro.android.setting.activity.ShowDownloadedPathFragment",
                "com.zaltatro.android.setting.activity.ViperSettingMsgFragment");
    }

    /**
     * The home-screen widget: the launcher places the wide widget, the playing song shows on it, and its buttons,
     * sent as the launcher sends a tapped view's PendingIntent, skip to the next song and pause it.
     */
    @Test
    @Config(shadows = ShadowProviderWidgets.class)
    public void homeWidgetShowsAndControlsThePlayingSong() throws Exception {
        boot();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(KugouAppWidgetProvider2.class, R.layout.appwidget_layout2);
        playLocalSongs("Lin Qing - Morning River", "Mei Su - Lantern Street");
        View widget = widgets.getViewFor(id);
        assertEquals("Lin Qing - Morning River", ((TextView) widget.findViewById(R.id.appwidget2_music_name_txt)).getText().toString());
        widget.findViewById(R.id.appwidget2_next).performClick();
        runStartedServices();
        assertEquals("Lantern Street", PlaybackServiceUtil.getCurrentSongName());
        assertEquals("Mei Su - Lantern Street", ((TextView) widget.findViewById(R.id.appwidget2_music_name_txt)).getText().toString());
        widget.findViewById(R.id.appwidget2_play_toggle).performClick();
        runStartedServices();
        assertFalse(PlaybackServiceUtil.isPlaying());
    }

    /** The player page opens on its own frame (its pager pages come up with it). */
    @Test
    public void playerPageOpens() throws Exception {
        boot();
        open(PlayerFragment.class);
        // It hears its own page switches on the bus: the first page hides the play controls, the music page shows them.
        PlayerFragment page = (PlayerFragment) FragmentLauncher.getCurrentFragment();
        EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.PageSwitchEvent((short) 1, 0, 3));
        assertEquals(View.GONE, page.getBottomFuncView().getVisibility());
        EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.PageSwitchEvent((short) 1, 1, 3));
        assertEquals(View.VISIBLE, page.getBottomFuncView().getVisibility());
        newFrame();
    }

    /** A web page host (KGFlexoWebActivity) that the system re-creates, as on a rotation, shows its one page again, not a second one over it. */
    @Test
    public void webPageRecreatedKeepsOnePage() throws Exception {
        boot();
        ActivityController<KGFlexoWebActivity> web = Robolectric.buildActivity(KGFlexoWebActivity.class,
                new Intent(app, KGFlexoWebActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        web.recreate();
        ShadowLooper.idleMainLooper();
        int pages = 0;
        for (Fragment fragment : web.get().getSupportFragmentManager().getFragments()) {
            pages += fragment.getId() == R.id.kg_flexo_web_layout ? 1 : 0;
        }
        assertEquals(1, pages);
        web.pause().stop().destroy();
    }

    /**
     * A web page's image pick (bridge call 266, MeetByAccidentLogic) for a signed-in user, with the page's crop ratio
     * ("34": 3 wide, 4 high): the picture picked in the gallery opens the crop page at that ratio, 532 by 709.
     */
    @Test
    public void webImagePickCropsAtThePagesRatio() throws Exception {
        boot();
        LoginHelper.getInstance().saveToken("token42", 42L);
        try {
            open(KGImmersionWebFragment.class);
            AbsFrameworkFragment web = FragmentLauncher.getCurrentFragment();
            Object bridge = shadowOf(((WebView) web.getView().findViewById(R.id.web_view)).getPlatformWebView()).getJavascriptInterface("external");
            Method call = bridge.getClass().getMethod("superCall", int.class, String.class);
            call.setAccessible(true);
            call.invoke(bridge, 266, "{\"type\":2,\"num\":1,\"ratio\":\"34\"}");
            ShadowLooper.idleMainLooper();
            ShadowActivity frame = shadowOf(web.getActivity());
            Intent gallery = frame.getNextStartedActivityForResult().intent;
            ImageItem picked = new ImageItem();
            picked.setPath(new File(Files.createTempDirectory("DCIM").toFile(), "face.jpg").getPath());
            ArrayList<ImageItem> pictures = new ArrayList<>();
            pictures.add(picked);
            frame.receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("key_send_multi_images", pictures));
            ShadowLooper.idleMainLooper();
            Intent crop = frame.getNextStartedActivityForResult().intent;
            assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
            assertEquals(532, crop.getIntExtra("outputX", 0));
            assertEquals(709, crop.getIntExtra("outputY", 0));
        } finally {
            LoginHelper.getInstance().clearToken();
        }
    }

    /** The old player page opens on its own frame with its lyric panel; its deferred lyric refresh runs too. */
    @Test
    public void oldPlayerPageOpens() throws Exception {
        boot();
        open(OldPlayerFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // It hears its own lyric events on the bus: a failed lyric shows the fail panel, a loaded one hides it.
        View fail = ((OldPlayerFragment) FragmentLauncher.getCurrentFragment()).getPlayerDelegate().getItemLayout()
                .findViewById(R.id.player_panel_lyric_fail);
        EventPoster.postPlayerEvent(new LyricEvent((short) 32));
        assertEquals(View.VISIBLE, fail.getVisibility());
        EventPoster.postPlayerEvent(new LyricEvent((short) 33));
        assertEquals(View.GONE, fail.getVisibility());
        // Its frame closes, so the page lets go of its receivers before the next test's app starts.
        newFrame();
    }

    /** The delete pages open with the lists their EQ community pages hand them (EqManager's stored ones). */
    @Test
    public void eqDeletePagesOpen() throws Exception {
        boot();
        Bundle devices = new Bundle();
        devices.putParcelableArrayList("key_list", EqManager.getViperDevices());
        openWith(ViperDeviceDeleteFragment.class, devices);
        Bundle attachments = new Bundle();
        attachments.putParcelableArrayList("key_list", EqManager.getCommunityAttachments());
        openWith(ViperCommunityDeleteFragment.class, attachments);
    }

    /** The EQ brand and effect pages open with an entry as their list pages pass it, parsed from a list reply. */
    @Test
    public void eqEntryPagesOpen() throws Exception {
        boot();
        Bundle car = new Bundle();
        car.putParcelable("args_brand", ViperCarEntity.Brand.fromJson(new JSONObject("{\"id\":1,\"name\":\"Brand\"}")));
        openWith(ViperCarModelFragment.class, car);
        Bundle community = new Bundle();
        community.putParcelable("key_brand", ViperDevice.Brand.fromJson(new JSONObject("{\"brand_id\":1,\"brand\":\"Brand\"}")));
        openWith(ViperCommunityModelFragment.class, community);
        Bundle effect = new Bundle();
        effect.putParcelable("key_viper_info", ViperItem.fromJson(new JSONObject("{\"id\":1,\"name\":\"Effect\"}")));
        effect.putInt("key_viper_category", 0);
        effect.putInt("key_viper_show_type", 0);
        openWith(ViperEqIntroFragment.class, effect);
        openWith(ViperEqDetailFragment.class, effect);
    }

    /** The lyric authors page opens with the author list and lyric id it reads from its arguments. */
    @Test
    public void lyricAuthorPageOpens() throws Exception {
        boot();
        LyricAuthorBean author = new LyricAuthorBean();
        author.setUserId("1");
        author.setNickName("Author");
        author.setDate("2020/01/01 10:00");
        ArrayList<LyricAuthorBean> authors = new ArrayList<LyricAuthorBean>();
        authors.add(author);
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("key_lyric_author_list", authors);
        arguments.putString("key_lyric_id", "1");
        openWith(LyricAuthorFragment.class, arguments);
    }

    /** The singer photo page opens with the extras the player menu's photo search passes for the playing song. */
    @Test
    public void avatarPreviewOpens() throws Exception {
        boot();
        Intent intent = new Intent(app, FullAvatarPreviewActivity.class);
        intent.putExtra("trackName", "Track");
        intent.putExtra("artistName", "Artist");
        intent.putExtra("hash", "");
        intent.putExtra("authorId", 0);
        Activity activity = Robolectric.buildActivity(FullAvatarPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /**
     * The parental mode page shows the password state as the login reply saves it (YoungModeManager.saveDeadlineInfo)
     * and refreshes on YoungModeChangedEvent: no password is closed with no tip; a 30-day one is open with 30 days
     * left; one set 31 days ago has expired (closed, with the expiry tip); a permanent one is open with no tip.
     */
    @Test
    public void parentalStateFollowsThePasswordPeriod() throws Exception {
        boot();
        YoungModeManager.saveDeadlineInfo("", -2);
        Activity page = Robolectric.buildActivity(ParentalPatternStateActivity.class,
                new Intent(app, ParentalPatternStateActivity.class)).setup().get();
        TextView state = (TextView) page.findViewById(R.id.parental_fg_normal_pattern_state_tv);
        TextView tip = (TextView) page.findViewById(R.id.parental_fg_pwd_warning_tip);
        assertTrue(state.getText().toString().endsWith("未开启"));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        YoungModeManager.saveDeadlineInfo("1234", 30);
        EventBus.getDefault().post(new YoungModeChangedEvent());
        assertTrue(state.getText().toString().endsWith("已开启"));
        assertEquals("有效期还剩30天，过期需重置", tip.getText().toString());
        YoungModePreferences prefs = YoungModePreferences.getInstance();
        prefs.setCloudPasswordSetTime(prefs.getCloudPasswordSetTime() - 31 * 24 * 3600 * 1000L);
        EventBus.getDefault().post(new YoungModeChangedEvent());
        assertTrue(state.getText().toString().endsWith("未开启"));
        assertEquals("密码已过期，请重新开启", tip.getText().toString());
        YoungModeManager.saveDeadlineInfo("1234", -1);
        EventBus.getDefault().post(new YoungModeChangedEvent());
        assertTrue(state.getText().toString().endsWith("已开启"));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        YoungModeManager.saveDeadlineInfo("", -2);
    }

    /**
     * The password page and dialog shown when the day's play time has run out: a password that the phone does not
     * hold but the cloud's reply does (get_teenager_status, here from a loopback server) lets the child on with the
     * day's play time counted anew, as the phone's own password does.
     */
    @Test
    public void cloudPasswordRestartsTheDaysPlayTime() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] reply = ("{\"status\":1,\"data\":{\"status\":1,\"pwd\":\"" + new Md5Helper().getMd5("2468")
                + "\",\"expired_at\":-1}}").getBytes("UTF-8");
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(config.readCurrentConfig().put(ListenConfigKeys.listenCommonUrlGetYoungModeInfo.value,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            config.reloadCache();
            YoungModeManager.saveDeadlineInfo(new Md5Helper().getMd5("1357"), -1);
            YoungModeManager.setTotalPlayTime(40 * 60 * 1000);
            Activity page = Robolectric.buildActivity(YoungModePasswordActivity.class, new Intent(app,
                    YoungModePasswordActivity.class).putExtra(YoungModePasswordActivity.TYPE, YoungModePasswordActivity.TYPE_ISTIME)).setup().get();
            enterPassword(page.getWindow().getDecorView(), "2468");
            assertTrue(page.isFinishing());
            assertFalse(YoungModeManager.isTimeUp());
            YoungModeManager.saveDeadlineInfo(new Md5Helper().getMd5("1357"), -1);
            YoungModeManager.setTotalPlayTime(40 * 60 * 1000);
            Dialog dialog = new YoungModePasswordDialog(Robolectric.buildActivity(Activity.class).setup().get(), 1, null);
            dialog.show();
            enterPassword(dialog.getWindow().getDecorView(), "2468");
            assertFalse(dialog.isShowing());
            assertFalse(YoungModeManager.isTimeUp());
        } finally {
            server.stop(0);
            YoungModeManager.saveDeadlineInfo("", -2);
        }
    }

    /** Types the password on the young mode page or dialog under root, taps its go-on button and waits for its work. */
    private static void enterPassword(View root, String password) throws InterruptedException {
        ((TextView) root.findViewById(R.id.parental_pattern_setting_pwd_view)).setText(password);
        root.findViewById(R.id.jump_to_young_mode_btn).performClick();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The EQ choice as the web player reads it (EqManager.getCurrentBands/getCurrentBv on the stored selection): 1..7
     * are the built-in presets with no BV values; the effects saved with addEqEntry/addBvEntry read back in order
     * (getEqEntries, as the preset lists read them) and are chosen from 8 on; a choice past them is flat.
     */
    @Test
    public void eqChoiceReadsPresetsAndSavedEffects() throws Exception {
        boot();
        int[] mine = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] two = {-10, -20, 30, 40, 0, 0, 5, 6, 7, 8};
        ArrayList<EventStringPair> eq = new ArrayList<EventStringPair>();
        EqManager.addEqEntry("Mine", mine, eq);
        EqManager.addEqEntry("Two", two, eq);
        ArrayList<EventStringPair> bv = new ArrayList<EventStringPair>();
        EqManager.addBvEntry("Mine", new int[]{0, 39, 50}, bv);
        EqManager.addBvEntry("Two", new int[]{10, 20, 30}, bv);
        ArrayList<EventStringPair> saved = EqManager.getEqEntries(app);
        assertEquals(2, saved.size());
        assertEquals("Two", saved.get(1).getTitle());
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        prefs.setNormalEqSelect(3);
        assertArrayEquals(EqManager.PRESET_3_VALUES, EqManager.getCurrentBands(app));
        assertArrayEquals(EqManager.ZERO_BV_VALUES, EqManager.getCurrentBv(app));
        prefs.setNormalEqSelect(8);
        assertArrayEquals(mine, EqManager.getCurrentBands(app));
        prefs.setNormalEqSelect(9);
        assertArrayEquals(two, EqManager.getCurrentBands(app));
        assertArrayEquals(new int[]{10, 20, 30}, EqManager.getCurrentBv(app));
        prefs.setNormalEqSelect(10);
        assertArrayEquals(EqManager.ZERO_EQ_VALUES, EqManager.getCurrentBands(app));
        prefs.setNormalEqSelect(1);
        EqManager.saveEntries(new ArrayList<EventStringPair>());
        EqManager.saveBvValues(new ArrayList<EventStringPair>());
    }

    /**
     * The sleep timer page: its 10-minute item starts a 10:00 countdown to stop playing and marks that item alone, and
     * the custom time picker then opens at 0 h 10 min; "off" ends the countdown and shows the timer closed.
     */
    @Test
    public void sleepTimerItemsStartAndEndTheCountdown() throws Exception {
        boot();
        ActivityController<MusicAlarmFragment> controller = Robolectric.buildActivity(MusicAlarmFragment.class,
                new Intent(app, MusicAlarmFragment.class)).setup();
        Activity page = controller.get();
        TextView countdown = (TextView) page.findViewById(R.id.music_alarm_countdown_txt);
        page.findViewById(R.id.kg_music_alarm_list_item1).performClick();
        // Read before the main looper runs, so the page's one-second ticker has not counted down yet.
        assertEquals("10:00" + page.getString(R.string.music_alarm_to_stop), countdown.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, checkMark(page, R.id.kg_music_alarm_list_item1));
        assertEquals(View.GONE, checkMark(page, R.id.kg_music_alarm_list_item2));
        assertEquals(View.GONE, checkMark(page, R.id.music_alarm_turn_off));
        page.findViewById(R.id.music_alarm_custom).performClick();
        AlarmTimePickerDialog picker = (AlarmTimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, picker.getHour());
        assertEquals(10, picker.getMinute());
        picker.dismiss();
        page.findViewById(R.id.music_alarm_turn_off).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.music_alarm_closed), countdown.getText().toString());
        assertEquals(View.VISIBLE, checkMark(page, R.id.music_alarm_turn_off));
        assertEquals(View.GONE, checkMark(page, R.id.kg_music_alarm_list_item1));
        controller.pause().stop().destroy();
    }

    /**
     * With local songs playing and the lock-screen setting on (the settings page's switch), the screen going off opens
     * the lock screen page; it shows the song and its singer, its next control moves on and its play/pause control
     * pauses. With the setting off, nothing opens.
     */
    @Test
    public void screenOffOpensLockScreenOverPlayingSong() throws Exception {
        boot();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        final List<DataSource> sources = new ArrayList<>();
        String[] names = {"Lin Qing - Morning River", "Mei Su - Lantern Street"};
        KGFile[] files = new KGFile[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(music, names[i] + ".mp3");
            Files.write(file.toPath(), names[i].getBytes());
            sources.add(DataSource.toDataSource(file.getPath()));
            files[i] = new KGFile(file.getPath());
            files[i].setDisplayName(names[i]);
            files[i].setArtist(names[i].split(" - ")[0]);
            files[i].setSongName(names[i].split(" - ")[1]);
            files[i].setExtension("mp3");
            files[i].setMusicHash("0F1E2D3C4B5A69788796A5B4C3D2E1F" + i);
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return sources.contains(source) ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            }
        });
        PlaybackServiceUtil.playAll(app, files, 0, -1, "local", null);
        settle();
        assertTrue(PlaybackServiceUtil.isPlaying());

        Activity settings = Robolectric.buildActivity(LockScreenLyricFragment.class).setup().get();
        CompoundButton lockScreen = (CompoundButton) settings.findViewById(R.id.lockscreen_lyric_switch);
        lockScreen.setChecked(false);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        lockScreen.setChecked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertEquals("Morning River", text(lock, R.id.lock_screen_song_name));
        assertEquals("Lin Qing", text(lock, R.id.lock_screen_singer_name));
        lock.findViewById(R.id.lock_screen_next).performClick();
        settle();
        assertEquals("Lantern Street", text(lock, R.id.lock_screen_song_name));
        lock.findViewById(R.id.lock_screen_play_pause).performClick();
        settle();
        assertFalse(PlaybackServiceUtil.isPlaying());
        assertEquals(lock.getString(R.string.btn_play), text(lock, R.id.lock_screen_play_pause));
    }

    /**
     * The main frame's bars and the play queue, as a user taps them with four local songs playing: the bottom bar
     * names the song and follows the playing bar's next; the player page opened from it shows the song's position
     * and length; the queue lists the songs with their singers, a tapped row plays that song and keeps the play
     * mode, a deleted row leaves the queue, the mode button shows the mode and steps it from the start, showing each
     * new mode, and clearing the queue stops the song and takes its names off the bar.
     */
    @Test
    public void playBarAndQueueFollowThePlayingSongs() throws Exception {
        boot();
        playLocalSongs("Orla Venn - Copper Kites", "Tamsin Reyes - Paper Lanterns", "Idris Vale - Salt Road", "Noor Hallam - Glass Harbour");
        final DataSource lanterns = DataSource.toDataSource(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), "Tamsin Reyes - Paper Lanterns.mp3").getPath());
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(source.equals(lanterns) ? 150000 : 200000, 0);
            }
        });
        newFrame();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        TabPlayBarView bar = frame.findViewById(R.id.bottom_tab_play_bar);
        assertEquals("Copper Kites", shownName(bar));
        assertTrue(PlaybackServiceUtil.getPosition() < 10000);
        frame.findViewById(R.id.playing_bar_next).performClick();
        runStartedServices();
        assertEquals("Paper Lanterns", PlaybackServiceUtil.getCurrentSongName());
        assertEquals("Paper Lanterns", shownName(bar));

        // The player page, opened from the bar, shows the playing song's position and length: 3.25 s after its seek bar
        // is dragged to the start (the wait and the settling after it), "00:03" of "02:30"; the page rounds to whole
        // seconds, so the wait keeps clear of the half second.
        bar.clickArea.performClick();
        settle();
        View page = FragmentLauncher.getCurrentFragment().getView();
        SeekBar seeker = page.findViewById(R.id.player_seeker);
        seeker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.UNSPECIFIED));
        seeker.layout(0, 0, 1000, seeker.getMeasuredHeight());
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            seeker.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 30, 0));
        }
        ShadowLooper.idleMainLooper(2750, TimeUnit.MILLISECONDS);
        settle();
        assertEquals("00:03", text(page, R.id.player_current_time));
        assertEquals("02:30", text(page, R.id.player_total_time));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();

        // The queue opens with its rows and the play mode; from the start its mode button steps from repeat all
        // through random to repeat one, which stays when a row is tapped, and back to repeat all.
        bar.getTabQueueView().performClick();
        settle();
        ListView queue = frame.findViewById(R.id.player_queue_list_layout_2).findViewById(android.R.id.list);
        assertEquals(4, queue.getAdapter().getCount());
        View row = queue.getAdapter().getView(2, null, queue);
        settle();
        assertEquals("Idris Vale", text(row, R.id.artist_name));
        ImageView mode = frame.findViewById(R.id.player_queue_mode_2);
        assertEquals(R.drawable.viper_playerpage_mode_all, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        runStartedServices();
        assertEquals(PlayMode.RANDOM, PlaybackServiceUtil.getPlayMode());
        assertEquals(R.drawable.viper_playerpage_mode_random, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        runStartedServices();
        assertEquals(PlayMode.REPEAT_SINGLE, PlaybackServiceUtil.getPlayMode());
        assertEquals(R.drawable.viper_playerpage_mode_single, shadowOf(mode.getDrawable()).getCreatedFromResId());
        queue.performItemClick(row, 2, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runStartedServices();
        assertEquals("Salt Road", PlaybackServiceUtil.getCurrentSongName());
        assertEquals(PlayMode.REPEAT_SINGLE, PlaybackServiceUtil.getPlayMode());
        mode.performClick();
        runStartedServices();
        assertEquals(PlayMode.REPEAT_ALL, PlaybackServiceUtil.getPlayMode());
        assertEquals(R.drawable.viper_playerpage_mode_all, shadowOf(mode.getDrawable()).getCreatedFromResId());

        // A deleted row leaves the queue; clearing it, confirmed, stops the song.
        queue.getAdapter().getView(0, null, queue).findViewById(R.id.player_list_del).performClick();
        runStartedServices();
        assertEquals(3, PlaybackServiceUtil.getQueueSize());
        assertEquals("Paper Lanterns", PlaybackServiceUtil.getQueue()[0].getSongName());
        frame.findViewById(R.id.player_queue_clean_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.positiveBtn).performClick();
        runStartedServices();
        assertEquals(0, PlaybackServiceUtil.getQueueSize());
        assertFalse(PlaybackServiceUtil.isPlaying());
        // The bar's name pager goes with the songs: the bar shows its single name in its place.
        assertNull(shownName(bar));
        assertTrue(bar.getSongNameView().isShown());
        // Saving the emptied queue as a playlist leaves no waiting dialog up.
        View save = frame.findViewById(R.id.player_add_to_list);
        assertTrue(save.isShown());
        save.performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The share bar, switched on, shows the song paused from the play bar by its stopped wave, with no loading view. */
    @Test
    public void shareBarShowsThePausedSongStopped() throws Exception {
        boot();
        playLocalSongs("Lin Qing - Morning River");
        newFrame();
        EventBus.getDefault().post(new ToggleFlag(true));
        settle();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        frame.findViewById(R.id.playing_bar_toggle).performClick();
        runStartedServices();
        assertFalse(PlaybackServiceUtil.isPlaying());
        assertTrue(frame.findViewById(R.id.kg_bar_waveView).isShown());
        assertFalse(frame.findViewById(R.id.kg_bar_loadingImg).isShown());
    }

    /** The name that the bar's name pager shows: its page in view. */
    private static String shownName(TabPlayBarView bar) {
        ViewGroup pager = bar.getSongNamePager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (pager.getVisibility() == View.VISIBLE && page.getLeft() <= pager.getScrollX() && pager.getScrollX() < page.getRight()) {
                return String.valueOf(((TextView) page).getText());
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText()).trim();
    }

    private static String text(Activity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    /** Lets the player's worker threads and the main looper run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The sound-effect page, as the side menu's entry opens it. The car chosen before shows its effect off, and its
     * switch turns it on. The recent tab's use button then switches a used effect on in its place: the stored effect
     * is that viper effect with its files, the menu names it, its row shows it in use and the car's switch is off.
     */
    @Test
    public void eqPageSwitchesEffectsOn() throws Exception {
        boot();
        ViperItem effect = ViperItem.fromJson(new JSONObject("{\"id\":7,\"name\":\"Warm\",\"file_type\":3}"));
        new File(effect.getViperPath()).getParentFile().mkdirs();
        FileUtils.writeString("irs", effect.getViperPath());
        FileUtils.writeString("vpf", effect.getVpfPath());
        FileUtils.writeString(new JSONArray().put(new RecentEntry(effect, 1).toJson()).toString(),
                app.getFileStreamPath("viper_recent").getPath());
        ViperCarEntity.Car chosen = new ViperCarEntity.Car();
        chosen.setId(3);
        chosen.setName("Roadster");
        chosen.setBrand(ViperCarEntity.Brand.fromJson(new JSONObject("{\"id\":1,\"name\":\"Brand\"}")));
        ViperCarEntity.saveSelectedCar(chosen);
        FileUtils.writeString("vpf", chosen.getRecFilePath());
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        prefs.setBlankValue(chosen.getRecFilePath());
        open(ListenSlideFragment.class);
        View menu = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.kg_listen_slide_menu_viper_audio);
        menu.performClick();
        ShadowLooper.idleMainLooper();
        EQSettingFragment page = (EQSettingFragment) FragmentLauncher.getCurrentFragment();
        ViewGroup car = (ViewGroup) page.getChildFragmentManager().findFragmentByTag("ViperCarFragment").getView()
                .findViewById(R.id.vcc_car_current);
        Switch carSwitch = (Switch) car.getChildAt(car.getChildCount() - 1);
        assertFalse(carSwitch.isChecked());
        carSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.isViperCarOpen());
        page.getView().findViewById(R.id.viper_more_recent).performClick();
        ListView recent = null;
        for (Fragment tab : page.getChildFragmentManager().findFragmentByTag("ViperReCommendFragment")
                .getChildFragmentManager().getFragments()) {
            recent = tab instanceof ViperRecentFragment ? (ListView) tab.getView().findViewById(android.R.id.list) : recent;
        }
        for (int i = 0; i < 50 && recent.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.viper_download_scope).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.isViperEqOpen());
        assertEquals(-3, prefs.getViperEqSelect());
        assertEquals(effect.getViperPath(), prefs.getEqCustomViperPath());
        assertEquals(effect.getVpfPath(), prefs.getEqCustomViperVpfPath());
        assertFalse(prefs.isViperCarOpen());
        assertFalse(carSwitch.isChecked());
        assertEquals("Warm", ((TextView) menu.findViewById(R.id.kg_listen_slide_menu_secondary_name)).getText());
        TextView use = (TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.viper_download);
        assertEquals(ViperDownloadButton.ButtonState.USING.getText(), use.getText().toString());
        prefs.setViperEqOpen(false);
    }

    /**
     * The sleep timer ends playback: while a local song plays, the page (opened as the player's menu opens it) sets one
     * minute on its custom time picker; the background service counts it down on its own java.util.Timer, in the wall
     * clock's seconds, and when it runs out the song pauses (the stop action's broadcast) and the page shows the timer
     * closed.
     */
    @Test
    public void sleepTimerPausesThePlayingSong() throws Exception {
        ActivityController<MusicAlarmFragment> controller = startOneMinuteTimer(false);
        Activity page = controller.get();
        TextView countdown = (TextView) page.findViewById(R.id.music_alarm_countdown_txt);
        assertTrue(countdown.getText().toString().endsWith(page.getString(R.string.music_alarm_to_stop)));
        for (int waited = 0; waited < 70000 && PlaybackServiceUtil.isPlaying(); waited += 500) {
            settle(500);
        }
        assertFalse(PlaybackServiceUtil.isPlaying());
        // The page counts down on its own timer too, and shows the timer closed once it reaches zero.
        settle(3000);
        assertEquals(page.getString(R.string.music_alarm_closed), countdown.getText().toString());
        assertEquals(View.VISIBLE, checkMark(page, R.id.music_alarm_turn_off));
        controller.pause().stop().destroy();
    }

    /**
     * Set to exit the app, the timer warns 30 seconds before: its page closes, and the main frame shows the countdown
     * dialog that tells of the exit; the dialog's button cancels the timer, and the song plays on.
     */
    @Test
    public void sleepTimerWarnsBeforeItExits() throws Exception {
        Activity page = startOneMinuteTimer(true).get();
        for (int waited = 0; waited < 40000 && !page.isFinishing(); waited += 500) {
            settle(500);
        }
        assertTrue(page.isFinishing());
        SleepCountdownDialog dialog = (SleepCountdownDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.content_txt)).getText().toString();
        assertTrue(message, message.endsWith("秒后自动退出VIPER HiFi"));
        dialog.getNegativeButton().performClick();
        assertEquals(0, BackgroundServiceUtil.getSleepMillisLeft());
        assertFalse(BackgroundServiceUtil.isLoggedIn());
        assertTrue(PlaybackServiceUtil.isPlaying());
        CommonSettingPrefs.getInstance().setToDoAfterTiming(0);
        // The player service outlives the test in this process: a song left playing at the host's still clock keeps
        // the play bar's refresh reposting itself in the next test's frame.
        PlaybackServiceUtil.pause();
    }

    /**
     * An unidentified recording goes up with the feedback under its fpid: the device's mid in the upper 32 bits and
     * the clock's lower 32 bits below it, so the clock never reaches the mid's part.
     */
    @Test
    public void feedbackRecordingFpidKeepsTheMid() throws Exception {
        boot();
        FeedBackRequest request = new FeedBackRequest(new MusicHunterRecord());
        assertEquals(Long.parseLong(request.getMid()) >>> 32, Long.parseLong(request.getFpid()) >>> 32);
    }

    /**
     * Plays a local song, opens the sleep timer page as the player's menu opens it, picks what happens at the end
     * (exit the app, or the stored stop) and sets one minute on its custom time picker.
     */
    private ActivityController<MusicAlarmFragment> startOneMinuteTimer(boolean exit) throws Exception {
        boot();
        final File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Lin Qing - Morning River.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[1024]);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return source.equals(DataSource.toDataSource(song.getPath())) ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            }
        });
        KGFile file = new KGFile(song.getPath());
        file.setSongName("Morning River");
        file.setExtension("mp3");
        PlaybackServiceUtil.playAll(app, new KGFile[]{file}, 0, -1, "local", null);
        settle(1000);
        assertTrue(PlaybackServiceUtil.isPlaying());
        newFrame();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        ActivityNavigator.openMusicAlarm(frame);
        Intent opened = shadowOf(frame).getNextStartedActivity();
        ActivityController<MusicAlarmFragment> controller = Robolectric.buildActivity(MusicAlarmFragment.class, opened).setup();
        Activity page = controller.get();
        if (exit) {
            page.findViewById(R.id.music_alarm_after_timing).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.musicalarm_after_timing_exit_layout).performClick();
        }
        page.findViewById(R.id.music_alarm_custom).performClick();
        ShadowLooper.idleMainLooper();
        AlarmTimePickerDialog picker = (AlarmTimePickerDialog) ShadowDialog.getLatestDialog();
        // The host's text has no height, so the wheels can't be dragged: the time is set as the page sets the picker's start.
        picker.setTime(0, 1);
        picker.getOptionArea().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Lets the app's timer and player threads and the main looper run for about the given wall-clock time. */
    private static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The settings page's clear-cache row opens the cache page: it shows the size of the files in the app's cache
     * folders (the listen cache, the images in the app's cache folder, the lyric cache), and clearing the lyric row
     * deletes its files and shows its new size.
     */
    @Test
    public void clearCacheShowsAndClearsCachedFiles() throws Exception {
        boot();
        File listen = cacheFile(CommonConstants.LISTEN_CACHE_DIR + "song.cache", 2048);
        File image = cacheFile(app.getExternalCacheDir() + "/cover.jpg", 4096);
        File lyric = cacheFile(CommonConstants.OTHER_CACHE_DIR + "song.krc", 3072);
        Activity settings = Robolectric.buildActivity(SettingFragment.class, new Intent(app, SettingFragment.class)).setup().get();
        clickRow(settings, app.getString(R.string.st_clear_cache_file_key));
        AbsFrameworkActivity page = Robolectric.buildActivity(ClearCachedFileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        waitForSize(page, R.id.setting_clear_cached_file_item_3, StringUtils.formatFileSize(3072));
        assertEquals(StringUtils.formatFileSize(2048), sizeOf(page, R.id.setting_clear_cached_file_item_1).getText());
        page.findViewById(R.id.setting_clear_cached_file_item_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.positiveBtn).performClick();
        waitForSize(page, R.id.setting_clear_cached_file_item_3, StringUtils.formatFileSize(0));
        assertFalse(lyric.exists());
        assertTrue(listen.exists() && image.exists());
    }

    private static File cacheFile(String path, int size) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static TextView sizeOf(Activity page, int row) {
        return (TextView) page.findViewById(row).findViewById(R.id.setting_clear_cached_file_item_subtext);
    }

    /** The page measures on its work thread and clears on a task thread: waits until the row shows the size. */
    private static void waitForSize(AbsFrameworkActivity page, int row, String size) throws Exception {
        TextView label = sizeOf(page, row);
        for (int i = 0; i < 100 && !size.contentEquals(label.getText()); i++) {
            shadowOf(page.getWorkLooper()).idle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(size, label.getText().toString());
    }

    /**
     * A settings switch tapped as the user taps it changes the setting the app reads: the scan settings page's short
     * audio filter (which the scan reads), the settings page's headset control and the message settings page's
     * new-message notice, which the settings page's message row opens.
     */
    @Test
    public void settingsSwitchesChangeWhatTheAppReads() throws Exception {
        boot();
        Activity scan = Robolectric.buildActivity(ScanSettingFragment.class, new Intent(app, ScanSettingFragment.class)).setup().get();
        assertTrue(SettingPreferences.getInstance().isFilterTime());
        tapSwitch(scan, app.getString(R.string.st_key_filter_time));
        assertFalse(SettingPreferences.getInstance().isFilterTime());
        Activity settings = Robolectric.buildActivity(SettingFragment.class, new Intent(app, SettingFragment.class)).setup().get();
        boolean headset = AudioSettingsPreferences.getInstance().isAllowHeadset();
        tapSwitch(settings, "ALLOW_HEADSET");
        assertEquals(!headset, AudioSettingsPreferences.getInstance().isAllowHeadset());
        clickRow(settings, app.getString(R.string.st_message_key));
        Activity messages = Robolectric.buildActivity(ViperSettingMsgFragment.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        boolean notify = AudioSettingsPreferences.getInstance().isNotificationEnabled();
        tapSwitch(messages, "NOTIFICATION_KEY");
        assertEquals(!notify, AudioSettingsPreferences.getInstance().isNotificationEnabled());
    }

    /** Taps the switch of a settings row: the list scrolls to the row, whose shown switch is tapped. */
    private static void tapSwitch(Activity page, String key) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.sub_checkbox).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no switch " + key);
    }

    /** Taps a settings row as the user does: the row's item in the page's list. */
    private static void clickRow(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * The download folder row opens the folder page, whose manual choice opens the folder picker: the user goes up to
     * the storage, taps a folder and confirms it; the picked folder is then the setting and the download holder's
     * folder that the downloader puts a downloaded song in.
     */
    @Test
    public void customDownloadFolderIsWhereSongsDownload() throws Exception {
        boot();
        // A device's storage stays where the app found it as its process started (CommonConstants' folders).
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonConstants.SDCARD_PATH).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(Environment.getExternalStorageDirectory(), "MyDownloads");
        picked.mkdirs();
        Activity settings = Robolectric.buildActivity(SettingFragment.class, new Intent(app, SettingFragment.class)).setup().get();
        clickRow(settings, "DOWNLOADED_FOLDER");
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowDownloadedPathFragment.class.getName(), opened.getComponent().getClassName());
        Activity folders = Robolectric.buildActivity(ShowDownloadedPathFragment.class, opened).setup().get();
        folders.findViewById(R.id.tv_manually_set).performClick();
        Activity picker = Robolectric.buildActivity(CustomDownloadedPathFragment.class,
                shadowOf(folders).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        String up = picker.getString(R.string.st_parent_directory);
        while (!picked.getParent().equals(((TextView) picker.findViewById(R.id.current_selected_path)).getText().toString())) {
            tapFolder(list, up);
        }
        tapFolder(list, picked.getName());
        picker.findViewById(R.id.custom_download_path_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertEquals(picked.getPath(), AudioSettingsPreferences.getInstance().getDownloadedFolder());
        assertEquals(picked.getPath(), String.valueOf(((SettingFragment) settings).findPreference("DOWNLOADED_FOLDER").getSummary()));
        String target = FileDownloadManager.getInstance().resolveTargetPath(CommonConstants.DOWNLOAD_TEMP_DIR + "song.mp3",
                null, "song", "mp3", 0, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), false, false, false);
        assertEquals(picked.getPath() + "/song.mp3", target);
    }

    /** A disliked song's restore button on the recommend settings' trash list takes it out of the trash. */
    @Test
    public void abandonedSongRestores() throws Exception {
        boot();
        TrashCanData trash = new TrashCanData();
        GarbageItems.GarbageSong song = new GarbageItems.GarbageSong("Morning River", "a1b2c3");
        song.setAlbumName("River Songs");
        trash.getGarbageList().add(song);
        new TrashCanStore().save(trash);
        open(RecommendSettingChildAbandonFragment.class);
        RecyclerView rows = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 250 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(new TrashCanStore().load().getGarbageList().isEmpty());
        assertEquals("已还原", ShadowToast.getTextOfLatestToast());
    }

    private static void tapFolder(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private static int checkMark(Activity page, int item) {
        return page.findViewById(item).findViewById(R.id.music_alarm_item_checked).getVisibility();
    }

    private void openWith(Class<? extends Fragment> page, Bundle arguments) {
        newFrame();
        FragmentLauncher.startFragment(page, arguments);
        ShadowLooper.idleMainLooper();
        assertEquals(page, FragmentLauncher.getCurrentFragment().getClass());
    }
}
