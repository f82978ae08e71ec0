package com.zaltatro.android.app;

import org.junit.Test;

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
                "com.zaltatro.android.skin.SkinManageActivity");
    }
}
