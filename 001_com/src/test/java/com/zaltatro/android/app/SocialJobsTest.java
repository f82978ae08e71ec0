package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailCollectFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailMainFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDetailPlayerFragment;

import com.zaltatro.android.sharelyric.ShareLyricActivity;
import com.zaltatro.android.sharelyric.ShareLyricLetterFragment;
import com.zaltatro.android.sharelyric.ShareLyricPortraitFragment;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
