package com.zaltatro.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.appwidget.KugouAppWidgetProvider2;
import com.zaltatro.android.app.eq.ViperCarModelFragment;
import com.zaltatro.android.app.eq.ViperCommunityDeleteFragment;
import com.zaltatro.android.app.eq.ViperCommunityModelFragment;
import com.zaltatro.android.app.eq.ViperDeviceDeleteFragment;
import com.zaltatro.android.app.eq.ViperEqDetailFragment;
import com.zaltatro.android.app.eq.ViperEqIntroFragment;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.EventStringPair;
import com.zaltatro.android.app.player.LyricAuthorFragment;
import com.zaltatro.android.app.player.OldPlayerFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.domain.avatarpreview.FullAvatarPreviewActivity;
import com.zaltatro.android.app.setting.ParentalPatternStateActivity;
import com.zaltatro.android.app.setting.YoungModeChangedEvent;
import com.zaltatro.android.app.sleepcountdown.AlarmTimePickerDialog;
import com.zaltatro.android.app.sleepcountdown.MusicAlarmFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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
