/*
 * Shows a moment's read and like counts in views found under the given parent and answers contract
 * callbacks: onTextEntered fills the read count, onTextChanged fills the like count, and onToggle
 * shows or removes the like count while attaching or detaching the click listener on the whole
 * container.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

/**
 *
 * 动态阅读、点赞数量视图
 */
public class MomentCountFrame implements MomentsContract.InputListener {

    private TextView readCountText;

    private TextView likeCountText;

    private View.OnClickListener clickListener;

    private View container;

    public MomentCountFrame(View parent, View.OnClickListener clickListener) {
        this.container = parent;
        this.clickListener = clickListener;

        readCountText = (TextView) ViewUtils.findView(parent, R.id.kg_flow_moment_detail_text_read_count);
        likeCountText = (TextView) ViewUtils.findView(parent, R.id.kg_flow_moment_detail_text_like_count);
    }

    @Override
    public void onTextEntered(String text) {
        readCountText.setText(text);
    }

    @Override
    public void onTextChanged(String text) {
        likeCountText.setText(text);
    }

    @Override
    public void onToggle(boolean visible) {
        // Null is passed when hidden, so the container only reacts to taps while the like count is
        // shown.
        ViewUtils.setOnClickListener(visible ? clickListener : null, new View[]{container});
        likeCountText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
