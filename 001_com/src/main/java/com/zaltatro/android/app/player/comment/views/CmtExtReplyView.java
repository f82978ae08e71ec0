/*
 * Shows up to three replies plus an optional "see all" entry inside a rounded, skin-colored box.
 * Construction pre-creates three hidden reply lines followed by one hidden entry line, so child
 * indices 0 to 2 are replies and index 3 is the entry. setReplyData fills and shows lines from
 * index 0 and never hides old ones, so callers call clearReplies first when rebinding. Nickname
 * taps produce onReplyClick with the CommentReply stored as the line's tag, and taps on the entry
 * produce onSeeAllClick.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.common.comment.entity.CommentReply;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class CmtExtReplyView extends LinearLayout implements SkinAware {

    private OnReplyClickListener listener = null;
    /**
     * Runs after the LinearLayout constructor returns, so the context is already available here.
     * The value is used as both the top and the bottom margin of each line.
     */
    private int itemSpacing = DeviceUtils.dpToPx(getContext(), 3.25f);
    /**
     * Number of reply lines created; setReplyData never binds more than this.
     */
    private int maxReplyCount = 3;
    private CmtExtReplyLineView allEntryView = null;

    private Integer backgroundColor = null;
    private Integer secondaryColor = null;

    public CmtExtReplyView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public CmtExtReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CmtExtReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    @Override
    public void applySkin() {
        applyBackground();
    }

    private void loadAttributes(AttributeSet attrs) {
        Integer layoutResId = null;

        if (attrs != null) {
            TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.CmtExtReplyView);
            if (ta != null) {
                layoutResId = ta.getResourceId(0, 0);
                // A resource id of 0 means the attribute was missing, so it becomes null and the
                // lines use their default layout.
                layoutResId = layoutResId != null && layoutResId != 0 ? layoutResId : null;

                int color = ta.getColor(1, 0);
                // A color of 0 is treated as unset, so the background falls back to the
                // skin-derived color.
                backgroundColor = color != 0 ? color : null;

                color = ta.getColor(2, 0);
                secondaryColor = color != 0 ? color : null;

                ta.recycle();
            }
        }

        setOrientation(LinearLayout.VERTICAL);
        applyBackground();

        // 抵消首尾回复行的外边距
        setPadding(getPaddingLeft(), getPaddingTop() - itemSpacing,
                getPaddingRight(), getPaddingBottom() - itemSpacing);

        // 预先添加固定数量的隐藏回复行
        for (int index = 0; index < maxReplyCount; index++) {
            // Lines are appended in order, so the loop index matches the child index that
            // bindReply later uses.
            addReplyLine(index, layoutResId);
        }

        setAllDataEntry(layoutResId);
    }

    private void addReplyLine(int position, Integer layoutResId) {
        CmtExtReplyLineView replyLineView = new CmtExtReplyLineView(getContext(), layoutResId);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemSpacing;
        layoutParams.bottomMargin = itemSpacing;
        replyLineView.setLayoutParams(layoutParams);

        replyLineView.setVisibility(GONE);
        addView(replyLineView);
    }

    private void setAllDataEntry(Integer layoutResId) {
        // Reuses the reply line layout with the colon and content hidden, so only the nickname
        // text remains and serves as the link label.
        allEntryView = new CmtExtReplyLineView(getContext(), layoutResId);
        allEntryView.getTextViewColon().setVisibility(GONE);
        allEntryView.getTextViewContent().setVisibility(GONE);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = itemSpacing;
        layoutParams.bottomMargin = itemSpacing;
        allEntryView.setLayoutParams(layoutParams);

        allEntryView.setVisibility(GONE);
        addView(allEntryView);
    }

    public void setAllDataEntryData(int commentCount) {
        if (allEntryView != null) {
            if (commentCount > 0) {
                // Example: with commentCount 12 the entry shows comment_ext_reply_see_all_entry
                // formatted with 12; a count of zero or less hides it.
                String content = getContext().getString(R.string.comment_ext_reply_see_all_entry, commentCount);
                allEntryView.setVisibility(VISIBLE);
                allEntryView.getTextViewNickName().setText(content);
                allEntryView.getTextViewNickName().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CmtExtReplyView.this.listener != null) {
                            CmtExtReplyView.this.listener.onSeeAllClick();
                        }
                    }
                });
            } else {
                allEntryView.setVisibility(GONE);
            }

        }
    }

    public void setReplyData(ArrayList<CommentReply> replies) {
        if (replies == null || replies.size() < 1) {
            return;
        }

        int replyCount = replies.size() < maxReplyCount ? replies.size() : maxReplyCount;
        for (int index = 0; index < replyCount; index++) {
            bindReply(index, replies.get(index));
        }
    }

    public void bindReply(int position, CommentReply reply) {
        // The bound check counts all children, so position 3 reaches the see-all entry line, which
        // is also a CmtExtReplyLineView.
        if (position >= getChildCount()) {
            return;
        }
        if (reply == null) {
            return;
        }

        CmtExtReplyLineView replyLine = (CmtExtReplyLineView) getChildAt(position);
        replyLine.setNickName(reply.getUserName());

        String content = reply.getContent();
        // The quoted parent is appended only when the reply has a positive parent id and both the
        // parent user and the parent content are non-empty. This gives text of the form
        // content//@nick：parent content.
        if (reply.getPid() > 0) {
            String nickName = reply.getPUser();
            if (!TextUtils.isEmpty(nickName)) {
                String replyContent = reply.getPContent();
                if (!TextUtils.isEmpty(replyContent)) {
                    content += "//@" + nickName + "：" + replyContent;
                }
            }
        }
        replyLine.setContent(content);

        // The nickname click handler reads this tag back, so it must be set for the click to reach
        // onReplyClick.
        replyLine.setTag(reply);
        replyLine.setVisibility(VISIBLE);

        replyLine.setOnNickNameClickListener(new CmtExtReplyLineView.OnNickNameClickListener() {
            @Override
            public void onClick(View v) {
                Object tagObj = v.getTag();
                if (tagObj != null && tagObj instanceof CommentReply) {
                    CommentReply clickedReply = (CommentReply) tagObj;
                    if (listener != null) {
                        listener.onReplyClick(clickedReply);
                    }
                }
            }
        });
    }

    /**
     * Hides every child, including the see-all entry, and drops the stored replies so that stale
     * taps find no tag.
     */
    public void clearReplies() {
        int count = getChildCount();
        for (int position = 0; position < count; position++) {
            View childView = getChildAt(position);
            if (childView != null) {
                childView.setTag(null);
                childView.setVisibility(GONE);
            }
        }
    }

    /**
     * Builds a new drawable each time so that a skin change recolors it; the corner radius is 3
     * dp.
     */
    private void applyBackground() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backgroundColor != null ? backgroundColor : SkinColors.setAlpha(
                SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 15));
        backgroundDrawable.setCornerRadius(DeviceUtils.dpToPx(getContext(), 3.0f));
        setBackgroundDrawable(backgroundDrawable);
    }


    /**
     * Overloads View's setOnClickListener rather than replacing it, because the parameter type
     * differs.
     */
    public void setOnClickListener(OnReplyClickListener listener) {
        this.listener = listener;
    }

    public interface OnReplyClickListener {
        void onSeeAllClick();
        void onReplyClick(CommentReply reply);
    }
}
