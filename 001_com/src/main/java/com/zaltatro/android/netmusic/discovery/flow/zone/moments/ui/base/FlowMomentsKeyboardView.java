/*
 * Comment keyboard that puts a footer view where the send button was and hides that footer
 * whenever onLikeChanged gets true.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.viper.R;

public class FlowMomentsKeyboardView extends CommentKeyboardDelegate {

    public FlowMomentsKeyboardView(Activity act, ViewGroup rootLayout,View footerView) {
        super(act, rootLayout);
        this.footerView = footerView;
        relocateSendButton(rootLayout, footerView);
    }

    @Override
    protected void onLikeChanged(boolean isLike) {
        super.onLikeChanged(isLike);
        this.footerView.setVisibility(isLike ? View.GONE : View.VISIBLE);
    }

    private View footerView;

    /**
     * rootLayout must contain btn_send. The footer is appended at the end of the button's former
     * parent, not at the button's index.
     */
    private void relocateSendButton(ViewGroup rootLayout, View footerView) {
        View sendButton =  rootLayout.findViewById(R.id.btn_send);
        ViewGroup parent = (ViewGroup) sendButton.getParent();
        parent.removeView(sendButton);
        parent.addView(footerView);
    }

    @Override
    protected String onReplySuccess() {
        return "发布评论";
    }
}
