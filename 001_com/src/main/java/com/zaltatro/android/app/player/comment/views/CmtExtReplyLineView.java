/*
 * Shows one reply line as a nickname, a colon and emoji-rendered content, inflated from a layout
 * given in code or from a default one. Nicknames longer than ten characters are shortened.
 * Nickname taps are reported with the whole line view as the argument, so callers can read data
 * stored on the line.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;
import com.zaltatro.viper.R;

public class CmtExtReplyLineView extends LinearLayout {

    private Integer layoutResId = null;

    private TextView nickNameView = null;
    private TextView contentView = null;
    private TextView colonView = null;
    private OnNickNameClickListener listener = null;

    public CmtExtReplyLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CmtExtReplyLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Used when a parent creates lines in code; a null id falls back to the default layout.
     */
    public CmtExtReplyLineView(Context context, Integer layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        initLayout();
    }

    public void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A substitute layout has to contain the same three TextView ids, or the lookups below
        // return null.
        inflater.inflate(layoutResId != null ? layoutResId : R.layout.view_cmt_ext_reply_line, this, true);

        nickNameView = findViewById(R.id.stv_nick_name);
        contentView = findViewById(R.id.stv_content);
        colonView = findViewById(R.id.stv_colon);
    }

    public void setNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            nickNameView.setText("");
        } else if (nickName.length() <= 10) {
            nickNameView.setText(nickName);
        } else {
            nickNameView.setText(nickName.substring(0, 10)
                    + getResources().getString(R.string.comment_reply_suspension));
        }
    }

    public void setContent(String content) {
        contentView.setText(EmojiSpanBuilder.build(getContext(), contentView, content, true));
    }

    public TextView getTextViewNickName() {
        return nickNameView;
    }

    public TextView getTextViewContent() {
        return contentView;
    }

    public TextView getTextViewColon() {
        return colonView;
    }

    public void setOnNickNameClickListener(OnNickNameClickListener listener) {
        this.listener = listener;
        // The listener is read from the field at click time, so later calls just swap the target.
        // The line itself, not the nickname TextView, is passed on.
        nickNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CmtExtReplyLineView.this.listener != null) {
                    CmtExtReplyLineView.this.listener.onClick(CmtExtReplyLineView.this);
                }
            }
        });
    }


    public interface OnNickNameClickListener {
        void onClick(View v);
    }
}
