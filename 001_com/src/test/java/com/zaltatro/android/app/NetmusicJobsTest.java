package com.zaltatro.android.app;

import static com.zaltatro.android.app.StartJobsTest.findRecycler;
import static com.zaltatro.android.app.StartJobsTest.lists;
import static com.zaltatro.android.app.StartJobsTest.songList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.OldSingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.OldAlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.protocol.AlbumSongListProtocol;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailAlbumFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSongFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.banner.DiscoverySpecialManager;
import com.zaltatro.android.netmusic.discovery.banner.DiscoverySpecialManager2;
import com.zaltatro.android.netmusic.discovery.banner.RecDetailLoader;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.FlowAdapterHost;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.SingleCoverAdapter;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowViewItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicPost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.PicTextMomentFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.VideoMomentFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.DynamicTextInputFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.netmusic.discovery.video.EditTagFragment;
import com.zaltatro.android.netmusic.discovery.video.EditVideoCoverActivity;
import com.zaltatro.android.netmusic.discovery.video.EditVideoCoverFragment;
import com.zaltatro.android.netmusic.discovery.video.ReleaseContentFragment;
import com.zaltatro.android.netmusic.discovery.video.media.VideoTag;
import com.zaltatro.android.netmusic.discovery.video.VideoItem;
import com.zaltatro.android.ugc.songdetail.UgcUploaderFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.radio.ChannelClassRequester;
import com.zaltatro.framework.netmusic.search.SearchSongRecommender;
import com.zaltatro.framework.netmusic.search.SongSearch;
import com.zaltatro.framework.netmusic.search.entity.PlaylistSearchResult;
import com.zaltatro.framework.netmusic.search.entity.SearchResult;
import com.zaltatro.loopback.LoopbackServer;

import com.bumptech.glide.Glide;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zaltatro.android.common.widget.songItem.SearchParentLayout;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.download.DownloadManagerFragmentListAdapter;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The netmusic region's jobs open from the running app. */
public class NetmusicJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.concerts.ui.ConcertsMainFragment",
                "com.zaltatro.android.musiczone.MyCloudPlayListEditFragment",
                "com.zaltatro.android.musiczone.PlayListEditInputFragment",
                "com.zaltatro.android.musiczone.edit.UserSignatureEditActivity",
                "com.zaltatro.android.netmusic.ablumstore.AlbumStoreMyFragment",
                "com.zaltatro.android.netmusic.album.comment.AlbumCommentReportFragment",
                "com.zaltatro.android.netmusic.bills.OldSingerDetailFragment",
                "com.zaltatro.android.netmusic.bills.OldSpecialDetailFragment",
                "com.zaltatro.android.netmusic.bills.SingerDetailFragment",
                "com.zaltatro.android.netmusic.bills.SpecialDetailFragment",
                "com.zaltatro.android.netmusic.bills.TagDetailFragment",
                "com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment",
                "com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment",
                "com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment",
                "com.zaltatro.android.netmusic.bills.rankinglist.albumrank.RankingAlbumSongFragment",
                "com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.FansListFragment",
                "com.zaltatro.android.netmusic.bills.singer.DiscoverySingerFragment",
                "com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment",
                "com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment",
                "com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment",
                "com.zaltatro.android.netmusic.discovery.flow.ui.FlowEditorListFragment",
                "com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment",
                "com.zaltatro.android.netmusic.discovery.flow.zone.ui.DynamicTextInputFragment",
                "com.zaltatro.android.netmusic.discovery.flow.zone.ui.FlowZoneFragment",
                "com.zaltatro.android.netmusic.discovery.flow.zone.ui.PreviewActivity",
                "com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment",
                "com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialFollowFragment",
                "com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMainFragment",
                "com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMasterFragment",
                "com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment",
                "com.zaltatro.android.netmusic.discovery.ui.DiscoveryTagFragment",
                "com.zaltatro.android.netmusic.discovery.video.ReleaseContentFragment",
                "com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment",
                "com.zaltatro.android.netmusic.musicstore.AlbumListFragment",
                "com.zaltatro.android.netmusic.musicstore.MusicStoreAlbumFragment",
                "com.zaltatro.android.netmusic.radio.RadioMainFragment",
                "com.zaltatro.android.netmusic.radio.runner.RunnerRunningFragment2",
                "com.zaltatro.android.netmusic.radio.runner.RunningResultActivity",
                "com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment",
                "com.zaltatro.android.netmusic.search.SearchMainFragment",
                "com.zaltatro.android.netmusic.search.SingerClassificationFragment",
                "com.zaltatro.android.recentweek.RecentWeekVisitorListFragment",
                "com.zaltatro.android.wishsongs.ui.WishSongsMainFragment",
                "com.zaltatro.android.netmusic.bills.classfication.OldAlbumDetailFragment",
                "com.zaltatro.android.netmusic.radio.RadioFMFragment");
    }

    /**
     * Tab pages that need their parent: the parent's pager makes them in the layout pass that a device runs
     * before the parent's resume message (the test host lays nothing out by itself).
     */
    @Test
    public void tabPagesOpenInTheirParent() throws Exception {
        boot();
        openWithPages("com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment",
                "com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishFragment");
        openWithPages("com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment",
                "com.zaltatro.android.netmusic.discovery.ui.DiscoveryRecFragment");
        openWithPages("com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment",
                "com.zaltatro.android.netmusic.ablumstore.AlbumStoreMonthlyFragment");
    }

    /** A moment's page as the flow zone opens it by the moment's ids (FlowZoneUtils.openComments). */
    @Test
    public void momentPagesOpen() throws Exception {
        boot();
        newFrame();
        FlowZoneUtils.openComments(FragmentLauncher.getCurrentFragment(), 1, 1, "1");
        ShadowLooper.idleMainLooper();
        assertEquals(PicTextMomentFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        newFrame();
        FlowZoneUtils.openComments(FragmentLauncher.getCurrentFragment(), 4, 1, "1");
        ShadowLooper.idleMainLooper();
        assertEquals(VideoMomentFragment.class, FragmentLauncher.getCurrentFragment().getClass());
    }

    /**
     * The singer page's tabs (songs, albums, intro), as the singer list opens a singer (its name and id): the page
     * makes them once the loopback server answers the singer's detail.
     */
    @Test
    public void singerTabsOpen() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            newFrame();
            Bundle args = new Bundle();
            args.putString("singer_search", "Lin Qing");
            args.putInt("singer_id_search", 11);
            args.putString("key_identifier", "/乐库/歌手");
            FragmentLauncher.startFragment(SingerDetailFragment.class, args);
            View decor = MediaActivity.mediaActivityWeakReference.get().getWindow().getDecorView();
            AbsFrameworkFragment shown = null;
            int found = 0;
            for (int i = 0; i < 100 && found < 3; i++) {
                Thread.sleep(100);
                for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 1080, 1920);
                shown = FragmentLauncher.getCurrentFragment();
                found = 0;
                for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                    if ((f instanceof SingerDetailSongFragment || f instanceof SingerDetailAlbumFragment
                            || f instanceof SingerDetailIndexFragment) && f.getView() != null) {
                        found++;
                    }
                }
            }
            assertEquals(SingerDetailFragment.class, shown.getClass());
            assertEquals("tabs with views; served: " + server.getServed(), 3, found);
            // A tap on the header's name opens the singer's info, titled with the name.
            View name = shown.getView().findViewById(com.zaltatro.viper.R.id.singer_detail_variable_layout);
            assertTrue(name.isShown());
            name.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Lin Qing", ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(com.zaltatro.viper.R.id.bill_info_detail_title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * A found song's singer (the search row's menu button, the song menu's singer item) opens that singer's page from
     * the loopback server's song-to-singer answer: its songs tab lists the singer's songs and a tapped one plays, its
     * albums tab lists the albums and its intro tab shows the similar singers. An unknown singer's page fails.
     */
    @Test
    public void foundSongOpensItsSingerPage() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            newFrame();
            // A device on Wi-Fi with mounted storage that has room; its player answers for the file the listen
            // download wrote to the song cache.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
            final File cache = new File(SDcardManager.resolvePath("/viper/down_c/default/"));
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    File[] files = cache.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (source.equals(DataSource.toDataSource(files[i].getPath()))) {
                            return new ShadowMediaPlayer.MediaInfo(199000, 0);
                        }
                    }
                    return null;
                }
            });
            // Songs from the singer page play for a signed-in user.
            LoginHelper.getInstance().saveToken("token42", 42L);
            Bundle args = new Bundle();
            args.putString("search_key", "harbour");
            args.putBoolean("from_local_open_song_item", true);
            FragmentLauncher.startFragment(SearchMainFragment.class, args);
            View decor = MediaActivity.mediaActivityWeakReference.get().getWindow().getDecorView();
            AdapterView<?> list = null;
            for (int i = 0; i < 100 && list == null; i++) {
                settle(decor);
                list = StartJobsTest.songList(FragmentLauncher.getCurrentFragment().getView(), "The Harbour Lights - River Song");
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            int found = 0;
            while (!(list.getAdapter().getItem(found) instanceof PlayerState) || !"The Harbour Lights - River Song".equals(
                    ((PlayerState) list.getAdapter().getItem(found)).getCurrentSong().getDisplayName())) {
                found++;
            }
            ((SearchParentLayout) list.getChildAt(found - list.getFirstVisiblePosition())).getSongItem()
                    .getToggleMenuBtn().performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.rv_music_menu);
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            menu.layout(0, 0, 1080, menu.getMeasuredHeight());
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (StartJobsTest.lists(menu.getChildAt(i), app.getString(com.zaltatro.viper.R.string.hw_viper_music_menu_singer))) {
                    menu.getChildAt(i).performClick();
                }
            }
            // The tabs' lists, each laid out on a screen of its own (the test host gives the page's pager no height).
            AdapterView<?> songs = null;
            AdapterView<?> albums = null;
            AdapterView<?> intro = null;
            for (int i = 0; i < 100 && !(StartJobsTest.lists(songs, "River Song") && StartJobsTest.lists(albums, "Low Tide") && StartJobsTest.lists(intro, "Lin Qing")); i++) {
                settle(decor);
                for (Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                    songs = tab instanceof SingerDetailSongFragment ? laidOutList(tab.getView()) : songs;
                    albums = tab instanceof SingerDetailAlbumFragment ? laidOutList(tab.getView()) : albums;
                    intro = tab instanceof SingerDetailIndexFragment ? laidOutList(tab.getView()) : intro;
                }
            }
            assertTrue("served: " + server.getServed(), StartJobsTest.lists(songs, "Salt and Rain") && StartJobsTest.lists(songs, "River Song"));
            assertTrue(StartJobsTest.lists(albums, "Low Tide"));
            assertTrue(StartJobsTest.lists(intro, "Lin Qing") && StartJobsTest.lists(intro, "Mei Su"));
            // The rows show, and the load-failure bar does not.
            assertNotNull(shown(songs, com.zaltatro.viper.R.id.song_name, "Salt and Rain"));
            View river = shown(songs, com.zaltatro.viper.R.id.song_name, "River Song");
            assertNotNull(river);
            assertNotNull(shown(albums, com.zaltatro.viper.R.id.album_name, "Low Tide"));
            // The album row counts its songs (the server has two in it), not its singer's name.
            assertNotNull(shown(albums, com.zaltatro.viper.R.id.album_song_count, "2"));
            assertNull(shown(songs, com.zaltatro.viper.R.id.refresh_bar_layout, null));
            assertNull(shown(albums, com.zaltatro.viper.R.id.refresh_bar_layout, null));
            int row = songs.getPositionForView(river);
            songs.performItemClick(songs.getChildAt(row - songs.getFirstVisiblePosition()), row, 0);
            for (int i = 0; i < 100 && !PlaybackServiceUtil.isPlaying(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(PlaybackServiceUtil.isPlaying());
            assertEquals("River Song", PlaybackServiceUtil.getCurrentSongName());
            assertEquals("The Harbour Lights", PlaybackServiceUtil.getCurrentSong().getSingerName());
            // On a new frame: the open singer page would take the bundle and keep its singer.
            newFrame();
            decor = MediaActivity.mediaActivityWeakReference.get().getWindow().getDecorView();
            args = new Bundle();
            args.putString("singer_search", "Nobody");
            args.putInt("singer_id_search", 99);
            FragmentLauncher.startFragment(SingerDetailFragment.class, args);
            View failure = null;
            for (int i = 0; i < 50 && failure == null; i++) {
                settle(decor);
                failure = shown(FragmentLauncher.getCurrentFragment().getView(), com.zaltatro.viper.R.id.refresh_bar_layout, null);
            }
            assertNotNull(failure);
        } finally {
            // The next tests start as a new install does: no user, nothing queued.
            PlaybackServiceUtil.pause();
            PlaybackServiceUtil.clearQueue();
            LoginHelper.getInstance().clearToken();
            server.stop();
        }
    }

    /** The first list under view, laid out on a screen of its own; null for none. */
    private static AdapterView<?> laidOutList(View view) {
        if (view instanceof AdapterView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            return (AdapterView<?>) view;
        }
        AdapterView<?> found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = laidOutList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The first view under view that shows with the id and, for a text, the text (null: any); null for none. */
    private static View shown(View view, int id, String text) {
        if (view.isShown() && view.getId() == id && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shown(((ViewGroup) view).getChildAt(i), id, text);
        }
        return found;
    }

    /** Lets the app's worker threads answer, runs a bounded part of the main thread's tasks and lays the screen out. */
    private static void settle(View decor) throws InterruptedException {
        Thread.sleep(100);
        for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private void openWithPages(String parent, String... pages) throws Exception {
        newFrame();
        FragmentLauncher.startFragment(Class.forName(parent).asSubclass(Fragment.class), null);
        MediaActivity frame = MediaActivity.mediaActivityWeakReference.get();
        frame.getSupportFragmentManager().executePendingTransactions();
        View decor = frame.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
        assertEquals(parent, shown.getClass().getName());
        for (String page : pages) {
            Fragment child = null;
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                if (f.getClass().getName().equals(page)) {
                    child = f;
                }
            }
            assertNotNull(page, child);
            assertNotNull(page, child.getView());
        }
    }

    /** The picture preview as a moment's pictures open it (ImgPreviewActivity.start with their paths). */
    @Test
    public void imagePreviewOpens() throws Exception {
        boot();
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(new File(app.getCacheDir(), "moment.jpg").getPath());
        Activity moment = Robolectric.buildActivity(Activity.class).setup().get();
        ImgPreviewActivity.start(moment, pictures, 0);
        Intent intent = shadowOf(moment).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /** The video cover editor as the video release page (activity) and the video picker (page) open it with the picked video. */
    @Test
    public void videoCoverOpens() throws Exception {
        boot();
        VideoItem video = new VideoItem(1, "clip", "", "", "clip.mp4", "video/mp4",
                new File(app.getCacheDir(), "clip.mp4").getPath(), 1024L, 60000L);
        Intent intent = new Intent(app, EditVideoCoverActivity.class).putExtra("video", video);
        Activity activity = Robolectric.buildActivity(EditVideoCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        newFrame();
        Bundle args = new Bundle();
        args.putSerializable("video", video);
        FragmentLauncher.startFragment(EditVideoCoverFragment.class, args);
        ShadowLooper.idleMainLooper();
        assertEquals(EditVideoCoverFragment.class, FragmentLauncher.getCurrentFragment().getClass());
    }

    /** The tag editor's done, tapped before its tags load, keeps the video tags that the release page holds. */
    @Test
    public void tagEditorDoneBeforeTagsLoadKeepsTheVideoTags() throws Exception {
        boot();
        VideoTag tag = new VideoTag();
        tag.setName("live");
        ReleaseContentFragment.mVideoTags = new ArrayList<>(java.util.Collections.singletonList(tag));
        Activity editor = Robolectric.buildActivity(EditTagFragment.class).setup().get();
        editor.findViewById(com.zaltatro.viper.R.id.common_title_bar_txt_btn_custom).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, ReleaseContentFragment.mVideoTags.size());
        assertEquals("live", ReleaseContentFragment.mVideoTags.get(0).getName());
    }

    /**
     * The album's song list answer as the album page's request reads it (AlbumSongListProtocol.parseAlbumSongs): an
     * error answer keeps its text and code with state 0; a good one gives the album's total and its published songs
     * (publish state 1 or 3), each named "singer - song" with its singers from the authors, else from its singer's
     * name; a broken answer marks the result -1.
     */
    @Test
    public void albumSongListParses() {
        BillsInfo error = AlbumSongListProtocol.parseAlbumSongs(
                "{\"status\":0,\"error\":\"no album\",\"error_code\":20010}", "album", "9");
        assertEquals(0, error.getState());
        assertEquals("no album", error.getTitle());
        assertEquals(20010, error.getType());
        assertEquals(0, error.getSongs().size());
        String answer = "{\"status\":1,\"data\":{\"total\":45,\"songs\":[" + albumSong(1, "Lin Qing",
                ",\"authors\":[{\"author_id\":\"11\",\"author_name\":\"Lin Qing\"}]") + ","
                + albumSong(2, "Mei Su", "") + "," + albumSong(3, "Mei Su", "") + "]}}";
        BillsInfo album = AlbumSongListProtocol.parseAlbumSongs(answer, "album", "9");
        assertEquals(1, album.getState());
        assertEquals(45, album.getId());
        assertEquals(2, album.getSongs().size());
        KGSong first = album.getSongs().get(0);
        assertEquals("Lin Qing - Song 1", first.getDisplayName());
        assertEquals(11, first.getSingerInfos()[0].getId());
        KGSong last = album.getSongs().get(1);
        assertEquals("Song 3", last.getSongName());
        assertEquals("Mei Su", last.getSingerInfos()[0].getName());
        assertEquals(-1, AlbumSongListProtocol.parseAlbumSongs(
                "{\"status\":1,\"data\":{\"songs\":[1]}}", "album", "9").getId());
    }

    /** A playlist kept in the cache opens with its songs, parsed from the cached answer without a request. */
    @Test
    public void cachedPlaylistParses() {
        BillsInfo cached = new BillsDetailProtocol("collection_3_5_2_0").loadFromCache("{\"status\":1,\"data\":{"
                + "\"count\":1,\"userid\":5,\"listid\":2,\"list_ver\":1,\"page\":1,\"pagesize\":30,\"info\":"
                + "[{\"name\":\"Lin Qing - Song 1\",\"hash\":\"A1\",\"timelen\":215000}]}}", "/playlist", "1");
        assertEquals(1, cached.getSongs().size());
        assertEquals("Song 1", cached.getSongs().get(0).getSongName());
    }

    /**
     * The radio's class list (as the class request or its cache gives it) keeps the classes that follow one without
     * channels: that one is left out, not the rest of the list.
     */
    @Test
    public void radioClassesAfterAnEmptyOneParse() {
        ChannelClassResult result = new ChannelClassResult();
        ChannelClassRequester.parseChannelClasses("{\"status\":1,\"data\":{\"class_total\":2,\"class_list\":["
                + "{\"classid\":1,\"classname\":\"Recent\",\"class_count\":0,\"fmlist\":[]},"
                + "{\"classid\":2,\"classname\":\"Style\",\"class_count\":1,\"fmlist\":[{\"fmid\":5,"
                + "\"fmname\":\"Rock\",\"fmtype\":1,\"imgurl\":\"\",\"banner\":\"\",\"addtime\":\"\"}]}]}}",
                result, "radio", false, 0L);
        assertEquals(1, result.classes.size());
        assertEquals("Style", result.classes.get(0).getClassName());
    }

    /**
     * Playlist items that carry no play count (the recommend page's entries and playlists, the playlist square's
     * items, a followed user's playlists) parse with a count of 0 instead of losing the whole page.
     */
    @Test
    public void playlistsWithoutPlayCountParse() {
        DiscoveryRecDetail rec = new DiscoveryRecDetail();
        assertTrue(new RecDetailLoader.JsonParser2().parseRecDetail("{\"status\":1,\"errcode\":0,\"error\":\"\","
                + "\"data\":{\"timestamp\":1,\"info\":{\"entry\":[{\"type\":1,\"extra\":{\"specialname\":\"Rain\"}}],"
                + "\"special\":[{\"slid\":3,\"specialname\":\"Sun\"}]}}}", rec, ""));
        assertEquals("Rain", rec.entryList.get(0).special.specialName);
        assertEquals("Sun", rec.specialList.get(0).specialName);
        DiscoverySpecialItemEntity square = new DiscoverySpecialItemEntity();
        assertTrue(DiscoverySpecialManager.SpecialParser.parseSpecialList("{\"status\":1,\"data\":{\"info\":"
                + "[{\"specialid\":5,\"specialname\":\"Wind\"}]}}", square, 1));
        assertEquals(0, square.specialItems.get(0).playCount);
        DiscoverySpecialItemEntity followed = new DiscoverySpecialItemEntity();
        assertTrue(DiscoverySpecialManager2.DiscoverySpecialParser.parseSpecialItems("{\"status\":1,\"data\":"
                + "[{\"collection_id\":7,\"heat\":\"\"}]}", followed, 1));
        assertEquals(1, followed.specialItems.size());
    }

    /**
     * The search page's playlist tab (SearchSongRecommender's answer): a playlist without a play count is listed with
     * a count of 0, and an entry that lacks a field it must carry fails the page instead of leaving it without a list.
     */
    @Test
    public void playlistSearchWithoutPlayCountParses() throws Exception {
        String entry = "{\"specialid\":5,\"specialname\":\"Rain\",\"img\":\"\",\"intro\":\"\",\"publish_time\":\"\","
                + "\"suid\":1,\"srid\":2,\"collect_count\":3}";
        PlaylistSearchResult found = playlistSearch(entry);
        assertTrue(found.isSuccess());
        assertEquals("Rain", found.getList().get(0).getSpecialName());
        assertEquals(0, found.getList().get(0).getPlayCount());
        assertFalse(playlistSearch(entry.replace("\"intro\":\"\",", "")).isSuccess());
    }

    private PlaylistSearchResult playlistSearch(String entry) throws Exception {
        SearchSongRecommender.SearchResponseHandler handler = new SearchSongRecommender(app).new SearchResponseHandler(1);
        handler.setContent(("{\"status\":1,\"data\":{\"total\":1,\"lists\":[" + entry + "]}}").getBytes("UTF-8"));
        PlaylistSearchResult result = new PlaylistSearchResult();
        handler.getResponseData(result);
        return result;
    }

    /**
     * An album page whose detail the server fails shows its failure bar; after a purchase (the web page's music fees
     * event) has reloaded the page once, a tap on the bar loads it again and ends on the bar, not on a loading footer.
     */
    @Test
    public void albumPageLoadsAgainAfterPurchase() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            JSONObject urls = server.getConfig(config.readCurrentConfig());
            urls.put("listen.url.viperhifi.album_detail_union", "http://127.0.0.1:" + server.getPort() + "/album");
            config.saveConfig(urls);
            config.reloadCache();
            newFrame();
            Bundle args = new Bundle();
            args.putInt("albumid", 4321);
            FragmentLauncher.startFragment(AlbumDetailFragment.class, args);
            View decor = MediaActivity.mediaActivityWeakReference.get().getWindow().getDecorView();
            int served = 0;
            for (int step = 0; step < 3; step++) {
                for (int i = 0; i < 100 && albumRequests(server) == served; i++) {
                    settle(decor);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                for (int i = 0; i < 10; i++) {
                    settle(decor);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                assertTrue(albumRequests(server) > served);
                served = albumRequests(server);
                View bar = shown(decor, com.zaltatro.viper.R.id.refresh_bar_layout, null);
                assertNotNull(bar);
                // the page's loading footer, which a load shows and its answer hides
                View page = FragmentLauncher.getCurrentFragment().getView();
                assertFalse(page.findViewById(com.zaltatro.viper.R.id.progress_footer).isShown());
                if (step == 0) {
                    EventBus.getDefault().post(new MusicFeesEvent(1));
                } else if (step == 1) {
                    ((View) bar.getParent()).performClick();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static int albumRequests(LoopbackServer server) {
        int loads = 0;
        for (String request : server.getServed()) {
            loads += request.contains(" /album") ? 1 : 0;
        }
        return loads;
    }

    /**
     * The old singer page's info button opens the singer's info dialog; the uploader button that the dialog shows opens
     * the uploaders page, though the dialog holds no album.
     */
    @Test
    public void singerInfoUploaderButtonOpensUploaders() throws Exception {
        boot();
        newFrame();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        SingerInfo singer = new SingerInfo();
        singer.id = 11;
        singer.name = "Lin Qing";
        Bundle args = new Bundle();
        args.putParcelable("singer_info", singer);
        FragmentLauncher.startFragment(OldSingerDetailFragment.class, args);
        ShadowLooper.idleMainLooper();
        View page = FragmentLauncher.getCurrentFragment().getView();
        page.findViewById(com.zaltatro.viper.R.id.singer_detail_info_btn).performClick();
        ShadowLooper.idleMainLooper();
        View uploader = ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.album_ugc_check_uploader);
        assertTrue(uploader.isShown());
        uploader.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UgcUploaderFragment.class, FragmentLauncher.getCurrentFragment().getClass());
    }

    /**
     * Songs played from an album page (onSongsPlayed, which its list's and edit mode's play call) keep the album's
     * play record: its row of the recently played lists, as the history's album tab reads them.
     */
    @Test
    public void albumPlayRecordEntersHistory() throws Exception {
        boot();
        newFrame();
        Bundle args = new Bundle();
        args.putInt("albumid", 4321);
        args.putString("mTitle", "Spring Album");
        args.putString("singer", "Lin Qing");
        FragmentLauncher.startFragment(OldAlbumDetailFragment.class, args);
        ShadowLooper.idleMainLooper();
        Method played = OldAlbumDetailFragment.class.getDeclaredMethod("onSongsPlayed", int.class);
        played.setAccessible(true);
        played.invoke(FragmentLauncher.getCurrentFragment(), 12);
        List<AlbumItem> albums = PlaylistDao.getRecentAlbumPlaylists(AlbumItem.TYPE_ALBUM, UserVipHelper.getUserId());
        assertEquals(1, albums.size());
        assertEquals(4321, albums.get(0).getListId());
        assertEquals("Spring Album", albums.get(0).getListName());
        assertEquals("Lin Qing", albums.get(0).getSingerName());
        assertEquals(12, albums.get(0).getListCount());
        // A page's played album (saveRecentList) is a history row too, newest first.
        HistoryMainFragment.saveRecentList(5678, "Summer Album", null, "He Yu", 0, 0);
        for (int i = 0; i < 50 && albums.size() < 2; i++) {
            Thread.sleep(100);
            albums = PlaylistDao.getRecentAlbumPlaylists(AlbumItem.TYPE_ALBUM, UserVipHelper.getUserId());
        }
        assertEquals("Summer Album", albums.get(0).getListName());
        assertEquals("He Yu", albums.get(0).getSingerName());
    }

    /**
     * The song search as the search page runs it (SongSearch.search, here against the loopback server): a keyword's
     * songs come with the total behind a "网络歌曲" header row on the first page only, their names without the
     * highlight tags and their lengths in milliseconds; a page past the songs and a keyword with no song succeed with
     * no rows; an unreachable server fails.
     */
    @Test
    public void songSearchAnswers() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        boot();
        ConfigManager2 config = ConfigManager2.getInstance();
        config.saveConfig(server.getConfig(config.readCurrentConfig()));
        config.reloadCache();
        SongSearch search = new SongSearch(app);
        SearchResult found = search.search("lin qing", 1, "/搜索/单曲", false, false);
        assertTrue(found.isSuccess());
        assertEquals(3, found.getTotal());
        assertEquals(4, found.getSongStates().size());
        assertEquals("网络歌曲", found.getSongStates().get(0).getCurrentSong().getDisplayName());
        KGSong song = found.getSongStates().get(1).getCurrentSong();
        assertEquals("Lin Qing - Morning River", song.getDisplayName());
        assertEquals(215000, song.getDuration());
        SearchResult later = search.search("lin qing", 2, "/搜索/单曲", false, false);
        assertTrue(later.isSuccess());
        assertEquals(0, later.getSongStates().size());
        SearchResult none = search.search("no such song", 1, "/搜索/单曲", false, false);
        assertTrue(none.isSuccess());
        assertEquals(0, none.getTotal());
        assertEquals(0, none.getSongStates().size());
        server.stop();
        for (int i = 0; i < 100 && answers(server.getPort()); i++) {
            Thread.sleep(100);
        }
        assertFalse(search.search("lin qing", 1, "/搜索/单曲", false, false).isSuccess());
    }

    /**
     * The song address request as the player sends it (UrlRequestor, here against the loopback server): its JSON answer
     * passes the response check, so a held song's answer gives its audio's address and size (the parser's url and
     * fileSize, which the answer's validity check reads), and a hash the server doesn't hold ends in the parser's
     * "Hash not found" error (5), with no address and nothing thrown.
     */
    @Test
    public void unknownSongAddressFails() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        boot();
        ConfigManager2 config = ConfigManager2.getInstance();
        config.saveConfig(server.getConfig(config.readCurrentConfig()));
        config.reloadCache();
        // "Lin Qing - Morning River": 215 s at 128 kbit/s.
        CommNetSongUrlInfo found = new UrlRequestor("BEEA514AC66429BD2040A4D9F4D664A8", 1, false, false).requestUrl();
        assertEquals(0, found.getErrorType());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/audio/BEEA514AC66429BD2040A4D9F4D664A8.wav",
                found.getUrl());
        assertEquals(3440000, found.getFileSize());
        CommNetSongUrlInfo missing = new UrlRequestor("0123456789ABCDEF0123456789ABCDEF", 1, false, false).requestUrl();
        assertEquals(5, missing.getErrorType());
        assertTrue(TextUtils.isEmpty(missing.getUrl()));
        server.stop();
    }

    /**
     * The search page as a user opens it with no key: the empty box's search button searches nothing, keywords typed
     * into the box and searched list the server's songs under their named header row; after two found songs have
     * played, a third one's menu download is stored whole (263 seconds at 320 kbit/s), the download page lists it as
     * its list is laid out, and the search page opened again shows the typed keywords in its history.
     */
    @Test
    public void typedSearchPlaysDownloadsAndKeepsItsHistory() throws Exception {
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            newFrame();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
            final File cache = new File(SDcardManager.resolvePath("/viper/down_c/default/"));
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    File[] files = cache.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (source.equals(DataSource.toDataSource(files[i].getPath()))) {
                            return new ShadowMediaPlayer.MediaInfo(215000, 0);
                        }
                    }
                    return null;
                }
            });
            FragmentLauncher.startFragment(SearchMainFragment.class, new Bundle());
            ShadowLooper.idleMainLooper();
            View page = FragmentLauncher.getCurrentFragment().getView();
            page.findViewById(com.zaltatro.viper.R.id.search_main_text).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowToast.showedToast(app.getString(com.zaltatro.viper.R.string.search_edit_toast)));
            // Typed keywords, each searched with the button: the first two found songs are tapped and play.
            AdapterView<?> list = null;
            for (String[] search : new String[][] {{"lin qing", "Lin Qing - Paper Boats"},
                    {"low tide", "The Harbour Lights - River Song"}, {"night lines", "Lin Qing - Last Train Home"}}) {
                ((TextView) page.findViewById(com.zaltatro.viper.R.id.search_edit)).setText(search[0]);
                page.findViewById(com.zaltatro.viper.R.id.search_main_text).performClick();
                list = null;
                for (int i = 0; i < 100 && list == null; i++) {
                    Thread.sleep(100);
                    for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                        shadowOf(Looper.getMainLooper()).runOneTask();
                    }
                    list = songList(page, search[1]);
                }
                // The online-songs header row names itself.
                View header = list.getChildAt(rowOf(list, "网络歌曲") - list.getFirstVisiblePosition());
                assertTrue(lists(header, "网络歌曲") && !lists(header, "null"));
                if (search[1].endsWith("Last Train Home")) {
                    break;
                }
                int row = rowOf(list, search[1]);
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
                for (int i = 0; i < 100 && !(PlaybackServiceUtil.isPlaying() && search[1].equals(PlaybackServiceUtil.getQueue()[
                        PlaybackServiceUtil.getQueue().length - 1].getDisplayName())); i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                assertTrue(search[1], PlaybackServiceUtil.isPlaying());
            }
            LoginHelper.getInstance().saveToken("token42", 42L);
            int row = rowOf(list, "Lin Qing - Last Train Home");
            ((SearchParentLayout) list.getChildAt(row - list.getFirstVisiblePosition())).getSongItem()
                    .getToggleMenuBtn().performClick();
            ShadowLooper.idleMainLooper();
            View menu = ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.rv_music_menu);
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            menu.layout(0, 0, 1080, menu.getMeasuredHeight());
            String download = app.getString(com.zaltatro.viper.R.string.hw_viper_music_menu_download);
            for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
                if (lists(((ViewGroup) menu).getChildAt(i), download)) {
                    ((ViewGroup) menu).getChildAt(i).performClick();
                }
            }
            for (int i = 0; i < 300 && LocalMusicDao.getUserAddedNotDeleted().isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(10520000, new File(LocalMusicDao.getUserAddedNotDeleted().get(0).getKGFile().getFilePath()).length());
            FragmentLauncher.startFragment(DownloadManagerMainFragment.class, null);
            RecyclerView rows = null;
            for (int i = 0; i < 50 && (rows == null || ((DownloadManagerFragmentListAdapter) rows.getAdapter())
                    .getDownloadedTasks().isEmpty()); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                for (Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                    rows = tab.getView() == null || findRecycler(tab.getView()) == null ? rows : findRecycler(tab.getView());
                }
            }
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            assertEquals(1, ((DownloadManagerFragmentListAdapter) rows.getAdapter()).getDownloadedTasks().size());
            // The downloaded row names the song and its singer.
            SongItem downloaded = (SongItem) rows.findViewById(com.zaltatro.viper.R.id.download_audio_pannel);
            assertEquals("Last Train Home", downloaded.getSongNameView().getText().toString());
            assertEquals("Lin Qing", downloaded.getSingerNameView().getText().toString());
            newFrame();
            FragmentLauncher.startFragment(SearchMainFragment.class, new Bundle());
            View history = null;
            for (int i = 0; i < 50 && (history == null || history.getVisibility() != View.VISIBLE); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                history = FragmentLauncher.getCurrentFragment().getView().findViewById(com.zaltatro.viper.R.id.search_main_history_view);
            }
            assertEquals(View.VISIBLE, history.getVisibility());
            assertTrue(lists(history, "lin qing") && lists(history, "night lines"));
        } finally {
            // The next tests start with no user, nothing playing and an empty play queue.
            LoginHelper.getInstance().clearToken();
            PlaybackServiceUtil.pause();
            PlaybackServiceUtil.clearQueue();
            server.stop();
        }
    }

    /** The list's row of the song, laid out on screen. */
    private static int rowOf(AdapterView<?> list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof PlayerState) || !name.equals(
                ((PlayerState) list.getAdapter().getItem(row)).getCurrentSong().getDisplayName())) {
            row++;
        }
        return row;
    }

    /** Whether the port still takes a connection: a closing server may still take one that is on its way. */
    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String albumSong(int publish, String singer, String more) {
        return "{\"base\":{\"is_publish\":" + publish + ",\"author_name\":\"" + singer + "\",\"audio_name\":\"Song "
                + publish + "\"}" + more + "}";
    }

    /** The new dynamic's add-picture cell shows the picker's two options; the album one opens the album page. */
    @Test
    public void dynamicPicturePickerOpensTheAlbum() throws Exception {
        boot();
        open(DynamicTextInputFragment.class);
        View page = FragmentLauncher.getCurrentFragment().getView();
        page.findViewById(com.zaltatro.viper.R.id.select_images_layout)
                .findViewById(com.zaltatro.viper.R.id.it_select_item_image).performClick();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the boot and the page's opening started
        }
        ListView rows = shownRows(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, rows.getChildCount());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals(AlbumMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A single-cover playlist card's play button hands its playlist on to the flow page (SingleCoverAdapter). */
    @Test
    public void singleCoverPlayButtonHandsOnItsPlaylist() throws Exception {
        boot();
        SingleCoverAdapter cards = new SingleCoverAdapter(new FlowAdapterHost(null, null, Glide.with(app)));
        View card = cards.createView(new FrameLayout(app));
        FlowBean bean = new FlowBean();
        bean.setType(3);
        SpecialExtra playlist = new SpecialExtra();
        playlist.setSpecialId(7);
        bean.setExtra(playlist);
        cards.bindData(card, bean);
        PlayTap tap = new PlayTap();
        EventBus.getDefault().register(tap);
        card.findViewById(com.zaltatro.viper.R.id.kg_discovery_flow_list_item_play).performClick();
        EventBus.getDefault().unregister(tap);
        assertEquals(7, tap.item.top);
    }

    public static class PlayTap {
        FlowViewItem item;

        public void onEvent(FlowViewItem item) {
            this.item = item;
        }
    }

    /** A kept draft post comes back with its song's ids, which pass the int range (DynamicPost.toJson, fromJson). */
    @Test
    public void draftPostKeepsItsLongSongIds() {
        DynamicPost post = new DynamicPost();
        post.setSongId(5000000001L);
        post.setSongMixId(5000000002L);
        DynamicPost kept = DynamicPost.fromJson(DynamicPost.toJson(post));
        assertEquals(5000000001L, kept.getSongId());
        assertEquals(5000000002L, kept.getSongMixId());
    }

    /** The list under the view that shows rows. */
    private static ListView shownRows(View view) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getChildCount() > 0) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView rows = shownRows(((ViewGroup) view).getChildAt(i));
            if (rows != null) {
                return rows;
            }
        }
        return null;
    }
}
