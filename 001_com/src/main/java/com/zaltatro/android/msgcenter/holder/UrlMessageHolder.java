/*
 * Shows one link message card with a time, a title, an optional topic line, an optional button
 * label and an optional banner image sized to the screen width. bind fills these from a
 * MsgCommentDetail and hides each optional part with GONE when its text is empty. A card tap hands
 * the detail to ViperMessageHelper.dispatchEntity. The banner height is set by a layout listener
 * added in initViews, not in bind.
 */
package com.zaltatro.android.msgcenter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class UrlMessageHolder extends BaseMessageHolder {

    private RoundedImageView imageView;
    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private View buttonLayout;
    private TextView buttonTextView;

    MsgCommentDetail entity;


    public UrlMessageHolder(DelegateFragment fragment) {
        super(fragment, R.layout.viper_msg_url_layout);
        this.fragment = fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeView = findView(R.id.msg_time);
        titleView = findView(R.id.msg_title);
        contentView = findView(R.id.msg_content);
        buttonLayout = findView(R.id.msg_button_layout);
        buttonTextView = findView(R.id.msg_button_text);
        imageView = findView(R.id.msg_image);
        // Read once when the holder is built, so the height always uses the width at that time.
        int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
        // The listener stays registered and runs on every layout pass of the tree, even while the
        // image is GONE.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height follows the screen width at a 656:300 ratio
                int param = screenWidth * 300 / 656;
                // New params are set only when the height has changed, because setLayoutParams
                // requests another layout, which would fire this listener again on each pass. For
                // a 1080-pixel width, the height is 1080 * 300 / 656 = 493 after integer division.
                if (param != imageView.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = param;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public void bind(MsgCommentDetail detail) {
        this.entity = detail;
        timeView.setText(DateCheckUtils.formatTime(detail.getCreateTime(), true, true));
        titleView.setText(detail.getCommentText());
        if (StringUtils.isEmpty((CharSequence) detail.getTopicTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(detail.getTopicTitle());
        }
        if (StringUtils.isEmpty((CharSequence) detail.getSubtitle())) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonTextView.setText(detail.getSubtitle());
        }
        String url = detail.getTopicId();
        // With no topic id, the image is hidden and no load starts, so any earlier image stays set
        // in the hidden view.
        if (StringUtils.isEmpty((CharSequence) url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(fragment.getContext()).load(url)
                          .error(R.drawable.viper_special_default_bg)
                          .fitCenter().into(imageView);
        }
    }

    @Override
    protected void onRootClick(View view) {
        ViperMessageHelper.dispatchEntity(getFragmentContext(), entity, "私聊");
    }

}
