package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.eq.ViperCommunityDeleteFragment;
import com.zaltatro.android.app.eq.ViperDeviceDeleteFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.common.base.FragmentLauncher;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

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

    /** The player page opens on its own frame (its pager pages come up with it). */
    @Test
    public void playerPageOpens() throws Exception {
        boot();
        open(PlayerFragment.class);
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

    private void openWith(Class<? extends Fragment> page, Bundle arguments) {
        newFrame();
        FragmentLauncher.startFragment(page, arguments);
        ShadowLooper.idleMainLooper();
        assertEquals(page, FragmentLauncher.getCurrentFragment().getClass());
    }
}
