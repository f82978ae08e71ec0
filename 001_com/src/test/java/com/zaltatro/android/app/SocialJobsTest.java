package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ChatShareSongFragment;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.adapter.ChatMsgAdapter;
import com.zaltatro.android.app.msgchat.widget.ChatMsgPopupWindow;
import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.utils.ImageFileUtils;
import com.zaltatro.android.audioidentify.util.RecognizeResultParser;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.app.msgchat.image.receive.ReceiveImgsPreviewActivity;
import com.zaltatro.android.app.msgchat.image.send.albumpre.AlbumPreviewActivity;
import com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity;
import com.zaltatro.android.app.msgchat.image.send.allalbum.AllAlbumPresenter;
import com.zaltatro.android.app.msgchat.image.manager.AlbumSessionManager;
import com.zaltatro.android.app.msgchat.image.manager.ImageSelectionManager;
import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.app.msgchat.picture.PictureActivity;
import com.zaltatro.android.app.msgchat.picture.PreViewActivity;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaSelection;
import com.zaltatro.android.gallery.preview.KGImagePickerPreviewActivity;
import com.zaltatro.android.gallery.preview.PreviewDataHolder;
import com.zaltatro.android.msgcenter.ViperMsgDetailFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.mv.MVMainFragment;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.comment.MVCommentAdapter;
import com.zaltatro.android.mv.comment.request.AddCommentRequest;
import com.zaltatro.android.msgcenter.tab.CommentCenterFragment;
import com.zaltatro.android.share.countersign.CounterSignActivity;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.skin.SkinColorActivity;
import com.zaltatro.android.skin.SkinManageActivity;
import com.zaltatro.android.skin.SkinPreviewActivity;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgCursor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;

import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailCollectFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailMainFragment;
import com.zaltatro.android.musiccircle.fragment.MZMessageFragment;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailPlayerFragment;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.protocol.MusicZoneResultResponse;
import com.zaltatro.android.musiccircle.protocol.MusicZoneVariableProtocol;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import com.zaltatro.android.sharelyric.ShareLyricActivity;
import com.zaltatro.android.sharelyric.ShareLyricLetterFragment;
import com.zaltatro.android.sharelyric.ShareLyricPortraitFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.framework.musichunter.NetSongResponse;
import com.zaltatro.framework.musichunter.RecognizeResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The social region's jobs open from the running app. */
public class SocialJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.msgchat.ChatShareSongFragment",
                "com.zaltatro.android.app.msgchat.ReportDetailActivity",
                "com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity",
                "com.zaltatro.android.app.msgchat.sharesong.SelectShareLocalMusicFragment",
                "com.zaltatro.android.audioidentify.AudioIdentifyResultFragment",
                "com.zaltatro.android.audioidentify.ChildSubFragmentBase",
                "com.zaltatro.android.audioidentify.NewAudioIdentifyFragment",
                "com.zaltatro.android.audioidentify.ViperAudioIdentifyFragment",
                "com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryBaseFragment",
                "com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment",
                "com.zaltatro.android.msgcenter.ViperMessageDetailFragment",
                "com.zaltatro.android.msgcenter.ViperMsgDetailFragment",
                "com.zaltatro.android.msgcenter.ViperMsgSheQuFragment",
                "com.zaltatro.android.musiccircle.fragment.MZCommentDetailFragment",
                "com.zaltatro.android.musiccircle.fragment.MZMessageFragment",
                "com.zaltatro.android.musiccircle.fragment.MZReportFragment",
                "com.zaltatro.android.musiccircle.fragment.MZTaSettingActivity",
                "com.zaltatro.android.musiccircle.fragment.MusicZoneDetailMainFragment",
                "com.zaltatro.android.musiccircle.fragment.MusicZoneFollowFragment",
                "com.zaltatro.android.musiccircle.fragment.MusicZoneMainFragment",
                "com.zaltatro.android.musiccircle.fragment.MusicZoneRecommendFragment",
                "com.zaltatro.android.mv.MVFirstPlayFragment",
                "com.zaltatro.android.share.SinaShareActivity",
                "com.zaltatro.android.share.countersign.CSMyCloudMusicListFragment",
                "com.zaltatro.android.share.countersign.CSPlayableListFragment",
                "com.zaltatro.android.sharelyric.SelectLyricActivity",
                "com.zaltatro.android.skin.SkinBackgroundActivity",
                "com.zaltatro.android.skin.SkinBgPreviewActivity",
                "com.zaltatro.android.skin.SkinMainFragment",
                "com.zaltatro.android.skin.SkinManageActivity",
                "com.zaltatro.android.skin.SkinUpdateActivity",
                "com.zaltatro.android.ugc.auth.ui.AuthMainActivity",
                "com.zaltatro.android.ugc.copyright.CopyrightComplaintFragment",
                "com.zaltatro.android.ugc.history.UgcHistoryCloudMusicDetailFragment",
                "com.zaltatro.android.mv.MVMainFragment");
    }

    /** A long-pressed received text message in a chat (ChatFragment) opens its menu, the copy popup, over it. */
    @Test
    public void chatMessageLongPressShowsMenu() throws Exception {
        boot();
        open(ChatFragment.class);
        ListView list = FragmentLauncher.getCurrentFragment().getView().findViewById(com.zaltatro.viper.R.id.kg_chat_msg_list);
        MsgEntity message = new MsgEntity();
        message.uid = 987654L;
        message.myuid = 1L;
        message.msgtype = 201;
        message.message = "{\"msgtype\":201,\"content\":\"hello\"}";
        ((ChatMsgAdapter) list.getAdapter()).replaceItems(Collections.singletonList(new ChatMsgEntityForUI(message)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildAt(0).findViewById(com.zaltatro.viper.R.id.kg_chat_msg_text).performLongClick());
        assertTrue(ChatMsgPopupWindow.getInstance(app).isShowing());
    }

    /**
     * A logged-out user's song search on the chat's share-song page (ChatShareSongFragment) opens the login page and
     * leaves the page as it was: the list shown, no loading bar, the search button enabled for the next try.
     */
    @Test
    public void shareSongSearchLoggedOutAsksLoginAndKeepsPage() throws Exception {
        boot();
        open(ChatShareSongFragment.class);
        View page = FragmentLauncher.getCurrentFragment().getView();
        ((EditText) page.findViewById(com.zaltatro.viper.R.id.search_edit)).setText("hello");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the boot and the page's opening started
        }
        page.findViewById(com.zaltatro.viper.R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(KgUserLoginAndRegActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.findViewById(com.zaltatro.viper.R.id.btn_search).isEnabled());
        assertTrue(page.findViewById(com.zaltatro.viper.R.id.list).isShown());
        assertFalse(page.findViewById(com.zaltatro.viper.R.id.loading_bar).isShown());
    }

    /** The lyric share page as SelectLyricActivity opens it with the chosen lines: its portrait tab, then its letter tab. */
    @Test
    public void shareLyricOpens() throws Exception {
        boot();
        Class<?>[] tabs = {ShareLyricPortraitFragment.class, ShareLyricLetterFragment.class};
        for (int tab = 0; tab < tabs.length; tab++) {
            Intent intent = new Intent(app, ShareLyricActivity.class)
                    .putExtra(ShareLyricActivity.LYRICS, new String[] {"line one", "line two"})
                    .putExtra(ShareLyricActivity.SONG_NAME, "song")
                    .putExtra(ShareLyricActivity.SINGER_NAME, "singer")
                    .putExtra(ShareLyricActivity.BACK_FROM_TAB, tab);
            ShareLyricActivity activity = Robolectric.buildActivity(ShareLyricActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(tabs[tab], activity.getSupportFragmentManager().findFragmentById(com.zaltatro.viper.R.id.sharelyric_tab).getClass());
        }
    }

    /** The music zone detail's tabs (player and collect), which only that page opens, handing itself as their scroll listener. */
    @Test
    public void musicZoneTabsOpen() throws Exception {
        boot();
        open(MusicZoneDetailMainFragment.class);
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (tab.getView() != null) {
                shown.add(tab.getClass());
            }
        }
        assertTrue(shown + "", shown.containsAll(Arrays.asList(MusicZoneDetailPlayerFragment.class,
                MusicZoneDetailCollectFragment.class)));
    }

    /** A message-center row (MZMessageFragment) on a post whose song is unknown (no hash, no picture) opens its detail page. */
    @Test
    public void musicZoneMessageOpensDetail() throws Exception {
        boot();
        open(MZMessageFragment.class);
        MZMessageFragment messages = (MZMessageFragment) FragmentLauncher.getCurrentFragment();
        MsgCommentEntity comment = new MsgCommentEntity(new MsgEntity()).setPosition(1);
        comment.musicZoneBean = new MusicZoneMsgCenterBean();
        messages.getAdapter().setData(Collections.singletonList(comment));
        ListView list = messages.getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(MusicZoneDetailMainFragment.class, FragmentLauncher.getCurrentFragment().getClass());
    }

    /** Builds the activity a caller just started (its intent as the caller filled it) and checks it stays open. */
    private <T extends Activity> T follow(Activity caller, Class<T> page) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(page, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.getName(), shown.isFinishing());
        return shown;
    }

    /** The chat's picture pick (ChatBaseFragment): the album, a picked file's preview, and the camera mode. */
    @Test
    public void picturePickOpens() throws Exception {
        boot();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Activity picture = Robolectric.buildActivity(PictureActivity.class,
                new Intent(app, PictureActivity.class).putExtra(PictureActivity.MODE, PictureActivity.GET_PHOTO_PIC)).setup().get();
        ShadowLooper.idleMainLooper();
        follow(picture, KGImagePickerAlbumActivity.class);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picture).receiveResult(new Intent(app, KGImagePickerAlbumActivity.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        follow(picture, PreViewActivity.class);

        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        Activity camera = Robolectric.buildActivity(PictureActivity.class,
                new Intent(app, PictureActivity.class).putExtra("mode", PictureActivity.GET_CAMERA_PIC)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        assertFalse(camera.isFinishing());
    }

    /** The gallery's preview of the picks, as its album page hands them over (AlbumsPresenter.startPreview). */
    @Test
    public void galleryPreviewOpens() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        GalleryBuilder.with(host).singleSelect().startForResult(11);
        KGImagePickerAlbumActivity album = follow(host, KGImagePickerAlbumActivity.class);
        MediaItem item = new MediaItem(Uri.parse("content://media/external/images/media/1"), "/sdcard/a.jpg", "image/jpeg", 1000, 40, 30, 0);
        MediaSelection selection = new MediaSelection();
        selection.add(item);
        PreviewDataHolder.getInstance().setSelection(selection);
        PreviewDataHolder.getInstance().setItems(new ArrayList<>(Collections.singletonList(item)));
        PreviewDataHolder.getInstance().setCurrentIndex(0);
        album.startPreviewUI();
        follow(album, KGImagePickerPreviewActivity.class);
    }

    /** The chat's send-album preview, as AllAlbumPresenter.startPreview hands over the pictures. */
    @Test
    public void albumPreviewOpens() throws Exception {
        boot();
        AlbumMainActivity album = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        ImageItem image = new ImageItem();
        image.setPath("/sdcard/a.jpg");
        image.setSize(1000);
        AlbumSessionManager.getInstance().setPreviewImages(new ArrayList<>(Collections.singletonList(image)));
        AlbumSessionManager.getInstance().setStartIndex(0);
        AlbumSessionManager.getInstance().setPreviewSelected(false);
        album.startPreviewUI(null);
        follow(album, AlbumPreviewActivity.class);
    }

    /**
     * Two albums chosen in quick turn on the chat's send album, the first one's pictures read last: the page shows
     * the second album's pictures under its name.
     */
    @Test
    public void albumChosenLastIsShown() throws Exception {
        boot();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        addPicture("a.jpg", "DCIM/", "1");
        addPicture("b.jpg", "Pictures/", "2");
        // Only created: the page's grid and album rows are not drawn, their cell layouts hold no views yet.
        AlbumMainActivity page = Robolectric.buildActivity(AlbumMainActivity.class).create().get();
        GridView grid = page.findViewById(ResourceIds.Id.images_gridView);
        for (int i = 0; i < 250 && grid.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<AlbumItem> albums = ImageSelectionManager.getInstance().getAlbums();
        AllAlbumPresenter presenter = new AllAlbumPresenter(page);
        List<Runnable> reads = new ArrayList<>();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(reads::add));
        try {
            presenter.loadAlbum(albums.get(0));
            presenter.loadAlbum(albums.get(1));
        } finally {
            RxJavaHooks.reset();
        }
        reads.get(1).run();
        ShadowLooper.idleMainLooper();
        reads.get(0).run();
        ShadowLooper.idleMainLooper();
        assertEquals(albums.get(1).getName(), ((TextView) page.findViewById(ResourceIds.Id.album_name)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(albums.get(1).getCoverPath(), ((ImageItem) grid.getAdapter().getItem(0)).getPath());
    }

    private void addPicture(String name, String folder, String bucket) {
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        picture.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        picture.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        picture.put(MediaStore.Images.Media.SIZE, 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
    }

    /** A chat picture saved from its preview (ReceiveImgsPreviewActivity's save) is named with its address's own suffix. */
    @Test
    public void savedPictureTakesTheAddressSuffix() {
        String plain = "http://img.example.com/pic/abc";
        assertEquals(ImageFileUtils.hashString(plain) + ".jpg", new File(ImageFileUtils.getCachePath(plain)).getName());
        String query = "http://localhost/pic/165/a.png?w=165";
        assertEquals(ImageFileUtils.hashString(query) + ".png", new File(ImageFileUtils.getCachePath(query)).getName());
    }

    /** A chat picture message's preview (ImageItem's click) and a profile avatar's full screen (UserInfosMainFragment). */
    @Test
    public void picturePreviewsOpen() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        MsgEntity message = new MsgEntity();
        message.message = "{\"url\":\"http://localhost/pic/165/a.jpg\",\"isOriginal\":true,\"originalSize\":2048}";
        ReceiveImgsPreviewActivity.startReceivePreviewUIFromChat(host, message);
        follow(host, ReceiveImgsPreviewActivity.class);
        host.startActivity(new Intent(host, FullScreenActivity.class).putExtra("path", new File(app.getCacheDir(), "a.jpg").getPath())
                .putExtra("url", "http://localhost/pic/165/a.jpg").putExtra("type_change", true));
        follow(host, FullScreenActivity.class);
    }

    /**
     * A guest's avatar that does not load (GuestUserinfoMainFragment opens its url, one with no "165" size in it to
     * swap for the large one): the full screen tries it once and then offers the retry.
     */
    @Test
    public void fullScreenPictureFailureOffersRetry() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        host.startActivity(new Intent(host, FullScreenActivity.class).putExtra("url", "http://localhost/avatar/a.jpg"));
        TextView info = follow(host, FullScreenActivity.class).findViewById(com.zaltatro.viper.R.id.progress_info);
        String retry = "加载失败，点击进行重试";
        for (int i = 0; i < 250 && !retry.equals(info.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(retry, info.getText().toString());
        assertTrue(info.isShown());
    }

    /** A theme's preview as the skin manage page opens it (SkinThemeHelper.previewTheme on its thumbnail). */
    @Test
    public void skinPreviewOpens() throws Exception {
        boot();
        SkinManageActivity host = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        SkinThemeHelper helper = new SkinThemeHelper(host);
        ImageView thumb = new ImageView(host);
        thumb.setImageResource(com.zaltatro.viper.R.drawable.kg_skin_thumb_default);
        helper.previewTheme(thumb, helper.createDefaultItem(), SkinPreviewController.PreviewSource.LOCAL, false, 2);
        for (int i = 0; i < 100 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        follow(host, SkinPreviewActivity.class);
    }

    /** The comments tab of the message centre, as a child page of a message page (it takes its host for the reply input). */
    @Test
    public void commentTabOpens() throws Exception {
        boot();
        open(ViperMsgDetailFragment.class);
        Fragment host = FragmentLauncher.getCurrentFragment();
        host.getView().setId(View.generateViewId());
        Bundle args = new Bundle();
        args.putString("msg_tag", "comments");
        args.putInt("msg_type", 2);
        Fragment tab = new CommentCenterFragment();
        tab.setArguments(args);
        host.getChildFragmentManager().beginTransaction().add(host.getView().getId(), tab).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.isResumed() && tab.getView() != null);
    }

    /** A counter sign typed into the search box (SearchMainFragment) opens its page. */
    @Test
    public void counterSignOpens() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        CounterSignSharer.startCounterSign(host, "sign text");
        follow(host, CounterSignActivity.class);
    }

    /** The custom background's colour editor as the skin centre opens it on a saved background (SkinMainFragment.startColorActivity). */
    @Test
    public void skinColorOpens() throws Exception {
        boot();
        File background = new File(app.getFilesDir(), "skin/main_bg.jpg");
        background.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(background)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, SkinColorActivity.class).putExtra("_arg_from_id", -1)
                .putExtra(SkinColorActivity.KEY_PIC_PATH, background.getPath()).putExtra(SkinColorActivity.KEY_USING_STATE, 2);
        Activity shown = Robolectric.buildActivity(SkinColorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isFinishing());
    }

    /**
     * Restoring the default skin (SkinManager.loadSkin("")) makes it current and saved (the skin codes statistics send
     * follow), and its skin-changed broadcast reaches an open page through its
     * {@link com.zaltatro.common.skin.SkinChangedReceiver}: its title bar takes the skin's colour again.
     */
    @Test
    public void skinChangeReachesPage() throws Exception {
        boot();
        open(MVMainFragment.class);
        View titleBar = ((DelegateFragment) FragmentLauncher.getCurrentFragment()).getTitleDelegate().getTitleBar();
        titleBar.setBackgroundColor(Color.MAGENTA);
        SkinPrefs.setSkinName(new File(app.getFilesDir(), "skin/.custom/bg").getPath());
        assertFalse(SkinPrefs.isDefaultSkin());
        assertEquals("-1", SkinPrefs.resolveSkinCode(SkinPrefs.getSkinName()));
        SkinManager.getInstance().loadSkin("");
        ShadowLooper.idleMainLooper();
        assertEquals(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE), ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals("defalut_skin", SkinManager.getInstance().getCurrentSkin());
        assertEquals("defalut_skin", SkinPrefs.getSkinName());
        assertTrue(SkinPrefs.isDefaultSkin());
        assertEquals("0", SkinPrefs.resolveSkinCode(SkinPrefs.getSkinName()));
        assertEquals("0", SkinPrefs.resolveSkinCode(new File(app.getFilesDir(), "missing.skin").getPath()));
    }

    /**
     * The music hunter's answer (RecognizeResultParser): "singer - song", the album of album_id, 128k before 192k, the privilege
     * in its level's slot; an item with no hash is left out, a malformed one ends the list, an empty answer gives none.
     */
    @Test
    public void recognizeResultParsing() {
        NetSongResponse response = new NetSongResponse();
        response.setOriginalContent("{\"data\":[{\"singername\":\"Singer\",\"songname\":\"Song\",\"album_id\":7,"
                + "\"album\":[{\"albumid\":3,\"albumname\":\"Other\"},{\"albumid\":7,\"albumname\":\"Album\"}],"
                + "\"hash_128\":\"AB12\",\"timelength_128\":200000,\"filesize_128\":\"1234\",\"hash_192\":\"CD34\","
                + "\"hash_320\":\"\",\"level\":4,\"privilege\":8},"
                + "{\"songname\":\"Only192\",\"hash_128\":\"\",\"hash_192\":\"CD34\",\"timelength_192\":1000,\"hash_320\":\"\"},"
                + "{\"songname\":\"NoHash\",\"hash_128\":\"\",\"hash_192\":\"\"},"
                + "{\"songname\":\"No320\",\"hash_128\":\"AB12\",\"hash_192\":\"\",\"timelength_128\":1},"
                + "{\"songname\":\"After\",\"hash_128\":\"AB12\",\"hash_192\":\"\",\"timelength_128\":1,\"hash_320\":\"\"}]}");
        List<KGSong> songs = RecognizeResultParser.parseRecognizeResult(new RecognizeResult(true, response, false));
        assertEquals(2, songs.size());
        KGSong first = songs.get(0);
        assertEquals("Singer - Song", first.getFileName());
        assertEquals("Album", first.getAlbum());
        assertEquals("ab12", first.getHashValue());
        assertEquals(128, first.getBitrate());
        assertEquals(200000L, first.getDuration());
        assertEquals(1234L, first.getFileSize());
        assertEquals(0, first.getPrivilege());
        assertEquals(8, first.getHighPrivilege());
        assertEquals("Only192", songs.get(1).getFileName());
        assertEquals("cd34", songs.get(1).getHashValue());
        assertEquals(192, songs.get(1).getBitrate());
        response.setOriginalContent("");
        assertTrue(RecognizeResultParser.parseRecognizeResult(new RecognizeResult(true, response, false)).isEmpty());
        assertTrue(RecognizeResultParser.parseRecognizeResult(null).isEmpty());
    }

    /**
     * The music zone's feed answer (MusicZoneResultResponse): an item whose author is missing from the userinfo block stays
     * in the list beside one whose author is there, and only the latter takes the author's name.
     */
    @Test
    public void musicZoneFeedKeepsItemWithoutAuthor() throws Exception {
        String key = "0123456789abcdef";
        MusicZoneResultResponse response = new MusicZoneResultResponse(key, key, false);
        response.setContent(RequestEncryptor.encrypt("{\"status\":1,\"data\":{\"userinfo\":[{\"userId\":7,\"name\":\"Ann\"}],"
                + "\"info\":[{\"fileid\":1,\"userId\":7},{\"fileid\":2,\"userId\":8}]}}", "utf-8", key, key));
        MusicZoneResult result = new MusicZoneResult();
        response.getResponseData(result);
        assertEquals(2, result.beanList.size());
        assertEquals("Ann", result.beanList.get(0).username);
        assertEquals(2L, result.beanList.get(1).fileid);
    }

    /** The music zone posts' counts answer (MusicZoneVariableProtocol's pack) gives each post's counts. */
    @Test
    public void musicZoneCountsAnswerRead() throws Exception {
        String key = "0123456789abcdef";
        MusicZoneVariableProtocol.MusicZoneVariableResponsePack pack =
                new MusicZoneVariableProtocol().new MusicZoneVariableResponsePack(key, key);
        pack.setContent(RequestEncryptor.encrypt("{\"status\":1,\"data\":{\"info\":[{\"owner\":7,\"hash\":\"h\",\"play_num\":3}]}}",
                "utf-8", key, key));
        assertEquals(3, pack.parseResult().info.get(0).play_num);
    }

    /**
     * A conversation's unread count (MsgDao.countUnreadForTags): stored messages count until the server's cursor gives its number,
     * later ones add to it, a local read mark clears up to it; a message saved twice is stored once.
     */
    @Test
    public void unreadCountRule() throws Exception {
        boot();
        String tag = "chat:987654";
        String[] tags = {tag};
        for (long id = 1; id <= 5; id++) {
            MsgEntity message = new MsgEntity();
            message.tag = tag;
            message.msgid = id;
            message.myuid = 1L;
            message.uid = 987654L;
            message.addtime = 1000L + id;
            message.message = "{}";
            MsgDao.saveMsg(message);
            if (id == 3) {
                assertEquals(3, MsgDao.countUnreadForTags(1L, tags, true, false));
                MsgDao.saveMsgExtra(1L, MsgCursor.parse(
                        new JSONObject("{\"tag\":\"" + tag + "\",\"maxid\":\"3\",\"readid\":\"1\",\"unread\":2}")));
                assertEquals(2, MsgDao.countUnreadForTags(1L, tags, true, false));
            } else if (id == 4) {
                assertEquals(3, MsgDao.countUnreadForTags(1L, tags, true, false));
                MsgDao.saveSerMaxMsgId(1L, tag, 4L);
                assertEquals(0, MsgDao.countUnreadForTags(1L, tags, true, false));
            } else if (id == 5) {
                assertEquals(1, MsgDao.countUnreadForTags(1L, tags, true, false));
                MsgDao.saveMsg(message);
                assertEquals(1, MsgDao.countUnreadForTags(1L, tags, true, false));
            }
        }
    }

    /**
     * A pushed chat message (MsgManager.handlePushMessages) whose text begins with "{" but is no JSON is stored as text,
     * not dropped.
     */
    @Test
    public void pushedBraceTextIsStored() throws Exception {
        boot();
        String tag = "chat:987655";
        MsgManager.getInstance().handlePushMessages(Collections.singletonList(new PushMessage("1",
                "{\"tag\":\"" + tag + "\",\"msgid\":7,\"uid\":987655,\"addtime\":1001,\"message\":\"{hi\"}")), 1L);
        List<MsgEntity> stored = MsgDao.queryMsgs(tag, 1L, -1, 10, false, false, false);
        assertEquals(1, stored.size());
        assertEquals("{hi", stored.get(0).message);
    }

    /**
     * The comment centre's messages (CommentCenterPresenter.parseMessagesFiltered): a music comment with opt_type 1/2 that opens
     * somewhere and a known KTV type are whole, others carry an error the unread list drops; empty or non-JSON bodies are skipped.
     */
    @Test
    public void commentMessagesParsing() throws Exception {
        boot();
        String open = ",\"open_method\":{\"common\":{\"url\":\"http://localhost/c\",\"title\":\"t\"}}}";
        String[] bodies = {"{\"bztype\":\"music\",\"opt_type\":\"2\",\"user_id\":\"7\",\"comment_id\":99" + open,
                "{\"bztype\":\"music\",\"opt_type\":\"3\"" + open, "{\"bztype\":\"music\",\"opt_type\":\"1\"}",
                "{\"bztype\":\"ktv\",\"opusName\":\"opus\"}", "{\"bztype\":\"other\"}", "", "not json"};
        List<MsgEntity> messages = new ArrayList<>();
        for (int i = 0; i < bodies.length; i++) {
            MsgEntity message = new MsgEntity();
            message.msgid = i + 1;
            message.message = bodies[i];
            message.msgtype = i == 3 ? 601 : 0;
            messages.add(message);
        }
        List<MsgCommentEntity> all = CommentCenterPresenter.parseMessagesFiltered(messages, false);
        int[] errors = {0, 2, 16, 0, 1};
        assertEquals(errors.length, all.size());
        for (int i = 0; i < errors.length; i++) {
            assertEquals(errors[i], all.get(i).errorType);
        }
        assertEquals(7, all.get(0).userId);
        assertEquals(99L, all.get(0).commentId);
        assertEquals("opus", all.get(3).ktvMsgInfo.getOpusName());
        List<MsgCommentEntity> unread = CommentCenterPresenter.parseMessagesFiltered(messages, true);
        assertEquals(2, unread.size());
        assertEquals(1L, unread.get(0).msgid);
        assertEquals(4L, unread.get(1).msgid);
    }

    /**
     * An MV comment's add request (mv AddCommentRequest.buildQuery) carries the comment's values and the client's
     * signed part (CommentParams), with no empty part between its '&'s.
     */
    @Test
    public void mvCommentQueryHasNoEmptyPart() throws Exception {
        boot();
        String query = new AddCommentRequest("mv42", "Song & Name", "7", "nice song") {
            String query() {
                return buildQuery();
            }
        }.query();
        for (String part : query.split("&", -1)) {
            assertTrue(query, part.indexOf('=') > 0);
        }
        List<String> parts = Arrays.asList(query.split("&"));
        for (String expected : new String[] {"childrenid=mv42", "childrenname=Song%20%26%20Name", "content=nice%20song", "pid=7"}) {
            assertTrue(query, parts.contains(expected));
        }
        assertTrue(query, query.contains("&clientver=") && query.contains("&mid=") && query.contains("&key="));
    }

    /**
     * The MV comment list's new-section title counts what is left after the user deletes a comment, never below 0
     * (a list loaded before its total came in has a total of 0).
     */
    @Test
    public void mvCommentTitleCountStaysAtZero() throws Exception {
        boot();
        MVCommentAdapter adapter = new MVCommentAdapter(app, null);
        MVComment first = new MVComment();
        first.id = "1";
        MVComment second = new MVComment();
        second.id = "2";
        adapter.setComments(new ArrayList<MVComment>(), new ArrayList<>(Arrays.asList(first, second)));
        adapter.removeComment(first);
        assertEquals(app.getString(com.zaltatro.viper.R.string.mv_comment_type_new, "0"), adapter.getItem(0));
    }
}
