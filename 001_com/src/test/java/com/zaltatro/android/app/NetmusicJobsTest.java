package com.zaltatro.android.app;

import org.junit.Test;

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
                "com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment",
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
                "com.zaltatro.android.netmusic.radio.RadioFMFragment");
    }
}
