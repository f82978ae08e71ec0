/*
 * Reports a music zone comment by supplying a report entity built by MusicZoneReportProtocol and a
 * back button that hides the keyboard before closing.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.common.comment.CommentReportFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.musiccircle.protocol.MusicZoneReportProtocol;

public class MZReportFragment extends CommentReportFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                hideSoftInput();
                // finish runs 100 ms later through the view's message queue, after hideSoftInput
                // has been issued, instead of closing at once.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        });
    }

    @Override
    protected CommentData createReportEntity(String reason) {
        // Combines the inherited mainTid, commentId and childrenId fields with the chosen reason.
        return new MusicZoneReportProtocol().buildEntity(mainTid, commentId, reason, childrenId);
    }

    public static void startReport(DelegateFragment fragment, String mainTid, String commentId) {
        Bundle bundle = new Bundle();
        // Reports started here always carry children id "1" and content type 1.
        String childrenId = "1";
        bundle.putString("children_id", childrenId);
        bundle.putString("comment_id", commentId);
        bundle.putString("main_tid", mainTid);
        bundle.putInt("content_type", 1);

        fragment.startFragment(MZReportFragment.class, bundle);
    }
}
