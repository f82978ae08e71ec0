/*
 * Shows one community notification card whose layout depends on the detail's type code. Codes 1
 * and 2 show a like line with a tip and one-line content, and codes 3 and 4 show a two-line reply
 * with a quoted line below. bind fills the nickname, avatar, time, content and unread dot from a
 * MsgCommentDetail and keeps the detail. A tap on the card first calls the ItemActionListener, if
 * there is one, and then ViperMessageHelper.dispatchEntity. Each case sets and resets sizes,
 * widths and visibilities, so a reused holder relies on bind running the matching case every time.
 */
package com.zaltatro.android.msgcenter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.ViperMsgSheQuFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class ShequMessageHolder extends BaseMessageHolder {

    private KGCommonCircularImageView headImageView;
    private ImageView readImageView;
    private TextView timeView;
    private TextView nickNameView;
    private TextView tipsView;
    private TextView contentView;
    private TextView quoteView;

    private ViperMsgSheQuFragment.ItemActionListener listener;
    MsgCommentDetail entity;


    public ShequMessageHolder(DelegateFragment fragment, ViperMsgSheQuFragment.ItemActionListener listener) {
        super(fragment, R.layout.viper_msg_she_qu_layout);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeView = findView(R.id.msg_time);
        headImageView = findView(R.id.head_image);
        contentView = findView(R.id.msg_content);
        nickNameView = findView(R.id.msg_nick_name);
        tipsView = findView(R.id.msg_tips);
        quoteView = findView(R.id.msg_content_quote);
        readImageView = findView(R.id.msg_read_image);
    }

    public void bind(MsgCommentDetail detail) {
        this.entity = detail;
        int typeCode = detail.getTypeCode();
        // An empty thumbnail leaves the nickname text from any earlier bind in place.
        if (!StringUtils.isEmpty((CharSequence) detail.getThumbnail())) {
            nickNameView.setText(detail.getThumbnail());
        }
        // The avatar URL comes from getShareUrl. Without one, the default icon is set directly.
        String url = detail.getShareUrl();
        if (!StringUtils.isEmpty((CharSequence) url)) {
            Glide.with(fragment.getContext()).load(url)
                          .error(R.drawable.viper_shequ_default_icon)
                          .fitCenter().into(headImageView);
        } else {
            headImageView.setImageResource(R.drawable.viper_shequ_default_icon);
        }
        // The time is parsed from the action text before it is formatted. When there is no time,
        // INVISIBLE rather than GONE keeps its slot in the row.
        if (!StringUtils.isEmpty((CharSequence) detail.getActionText())) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(DateCheckUtils.formatTime(DateCheckUtils.parseTime(detail.getActionText()),
                    true, true));
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }
        String myContent = detail.getLinkUrl();
        String quote = detail.getIconUrl();
        // The content view's visibility depends only on the link URL, also in cases 3 and 4 where
        // the view shows the quote text.
        if (StringUtils.isEmpty((CharSequence) detail.getLinkUrl())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        // Any other code matches no case, so the tip, quote and width settings from the previous
        // bind stay as they were.
        switch (typeCode) {
            case 1:
                // Caps the nickname at 135dp in pixels for the current density. Only the two like
                // cases set this, and cases 3 and 4 lift the cap again.
                nickNameView.setMaxWidth(DisplayUtils.dp2px(135f));
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText("赞了你的动态：");
                contentView.setTextSize(13.5f);
                contentView.setSingleLine();
                contentView.setText("我分享的动态：" + myContent);
                quoteView.setVisibility(View.GONE);
                break;
            case 2:
                nickNameView.setMaxWidth(DisplayUtils.dp2px(135f));
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText("赞了你的评论：");
                contentView.setTextSize(13.5f);
                contentView.setSingleLine();
                contentView.setText(myContent);
                quoteView.setVisibility(View.GONE);
                break;
            case 3:
                // Integer.MAX_VALUE removes the 135dp cap that a like case may have left on a
                // reused holder.
                nickNameView.setMaxWidth(Integer.MAX_VALUE);
                tipsView.setVisibility(View.GONE);
                // setSingleLine(false) undoes the single line set by cases 1 and 2 before the
                // two-line limit applies.
                contentView.setSingleLine(false);
                contentView.setMaxLines(2);
                contentView.setTextSize(15f);
                contentView.setText(quote);
                quoteView.setVisibility(View.VISIBLE);
                quoteView.setText("我分享的动态：" + myContent);
                break;
            case 4:
                nickNameView.setMaxWidth(Integer.MAX_VALUE);
                tipsView.setVisibility(View.GONE);
                contentView.setSingleLine(false);
                contentView.setMaxLines(2);
                contentView.setTextSize(15f);
                contentView.setText("回复我：" + quote);
                quoteView.setVisibility(View.VISIBLE);
                quoteView.setText("我的评论：" + myContent);
                break;
        }
        // Once the message is read, the unread dot is made INVISIBLE so the layout does not shift.
        if(detail.isRead()){
            readImageView.setVisibility(View.INVISIBLE);
        }else{
            readImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRootClick(View view) {
        // The listener runs before dispatch. A null listener just skips to dispatch.
        if(listener!=null){
            listener.onItemAction(view,entity);
        }
        ViperMessageHelper.dispatchEntity(getFragmentContext(), entity, "私聊");
    }

}
