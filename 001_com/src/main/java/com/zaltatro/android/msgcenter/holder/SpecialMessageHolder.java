/*
 * Shows one special-list message card in the same way as the album card, but with its own layout
 * and image view. bind fills the time, title, optional topic line, name and singer, and loads the
 * cover from the topic id. Card taps reach ViperMessageHelper.dispatchEntity through the base root
 * listener, and play taps go to the ItemActionListener. initViews runs inside the base
 * constructor, before the listener field is assigned.
 */
package com.zaltatro.android.msgcenter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.ViperMsgDetailFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class SpecialMessageHolder extends BaseMessageHolder implements View.OnClickListener {

    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private TextView specialNameView;
    private TextView singerView;
    private ImageView specialImageView;
    private ImageView playButton;
    /**
     * May be null, and play taps are then ignored.
     */
    private ViperMsgDetailFragment.ItemActionListener listener;
    /**
     * Replaced on each bind and null before the first one.
     */
    MsgCommentDetail entity;


    public SpecialMessageHolder(DelegateFragment fragment, ViperMsgDetailFragment.ItemActionListener listener) {
        super(fragment, R.layout.viper_msg_special_layout);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeView = findView(R.id.msg_time);
        titleView = findView(R.id.msg_title);
        contentView = findView(R.id.msg_content);
        specialNameView = findView(R.id.msg_special_name);
        singerView = findView(R.id.msg_singer);
        specialImageView = findView(R.id.msg_special_image);
        playButton = findView(R.id.msg_play);
        // The holder itself receives play taps, while taps on the root view go through onRootClick
        // instead.
        playButton.setOnClickListener(this);
    }

    public void bind(MsgCommentDetail detail) {
        this.entity = detail;
        timeView.setText(DateCheckUtils.formatTime(detail.getCreateTime(), true, true));
        titleView.setText(detail.getCommentText());
        // An empty topic title hides the line with GONE.
        if (StringUtils.isEmpty((CharSequence) detail.getTopicTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(detail.getTopicTitle());
        }
        specialNameView.setText(detail.getTitle());
        singerView.setText(detail.getSummary());
        String url = detail.getTopicId();
        // An empty topic id loads the default background in place of any earlier image.
        if (!StringUtils.isEmpty((CharSequence) url)) {
            Glide.with(fragment.getContext()).load(url)
                          .error(R.drawable.viper_special_default_bg)
                          .fitCenter().into(specialImageView);
        } else {
            // Clearing first cancels any pending load for this view, so an earlier cover cannot
            // arrive later and replace the default.
            Glide.clear(specialImageView);
            specialImageView.setImageResource(R.drawable.viper_special_default_bg);
        }
    }

    @Override
    protected void onRootClick(View view) {
        ViperMessageHelper.dispatchEntity(getFragmentContext(), entity, "私聊");
    }

    @Override
    public void onClick(View view) {
        // The id check means only the play button reaches the listener.
        if (view.getId() == R.id.msg_play) {
            if(listener!=null){
                listener.onItemAction(view,entity);
            }
        }
    }

}
