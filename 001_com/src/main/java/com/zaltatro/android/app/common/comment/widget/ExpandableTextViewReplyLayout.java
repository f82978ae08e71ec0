/*
 * Hosts a comment's expandable text together with its time line and reply button in a list row.
 * bindItem restores the row's expanded flag from a SparseBooleanArray shared across positions,
 * highlights the reply target in the text, and prepends an optional prefix. It hands the result to
 * setText, which caps the text at five lines and hides the layout when it is empty. bindComment
 * fills in the time and sets up the reply button as a reply-count, reply or report button. Child
 * views are looked up in onFinishInflate, so the text and comment methods need an inflated layout.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class ExpandableTextViewReplyLayout extends LinearLayout
        implements View.OnClickListener {

    /**
     * Told about every expand toggle together with the row position.
     */
    ExpandableTextViewLayout.ExpandClickListener expandListener;
    /**
     * Shared with the caller and keyed by position; a missing key reads as expanded.
     */
    private SparseBooleanArray expandStates;
    private int position;

    private View middleReplyLayout;
    private CmtReplyLayout replyLayout;
    private TextView commentTime;
    private CommentReplyIconText replyIconText;
    private View verticalLine;

    private CommentExpandableTextView contentView = null;

    /**
     * Set by setText so the next measure pass records the expanded height; cleared once that pass
     * runs.
     */
    private boolean measurePending;
    /**
     * Set by setHighlightedText and cleared by bindItem; while set, onMeasure skips recording the
     * height.
     */
    private boolean contentLocked = false;
    private boolean expanded = true;
    private int measuredHeight;
    private Integer replyTargetColor = null;

    private CommentHelper cmtCommonUtils = null;

    public ExpandableTextViewReplyLayout(Context context) {
        super(context);
    }

    public ExpandableTextViewReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(attrs);
    }

    @TargetApi(11)
    public ExpandableTextViewReplyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(attrs);
    }

    public void setExpandClickListener(
            ExpandableTextViewLayout.ExpandClickListener listener) {
        this.expandListener = listener;
    }


    /**
     * Registered on the reply button in bindViews, so a press toggles the row's expanded flag,
     * tells the listener and saves the new value for this position. bindComment replaces this
     * listener whenever it shows the reply button.
     */
    @Override
    public void onClick(final View view) {
        expanded = !expanded;
        if (expandListener != null) {
            expandListener.onExpandChanged(view, expanded, position);
        }
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }
    }

    public void setCmtCommonUtils(CommentHelper utils) {
        this.cmtCommonUtils = utils;
    }

    public void setOnContentClickListener(CommentExpandableTextView.ContentClickListener listener) {
        if (contentView != null) {
            contentView.setOnContentClickListener(listener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The recording pass runs once after each setText, and only when the layout is visible and
        // not locked; every other call measures normally.
        if (measurePending && getVisibility() != GONE && !contentLocked) {
            measurePending = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (expanded) {
                // Only the expanded height is kept, so a collapsed pass never overwrites it.
                this.measuredHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void readStyledAttributes(final AttributeSet attrs) {

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewLayout);
        typedArray.recycle();
    }

    private void bindViews() {

        contentView = (CommentExpandableTextView) findViewById(R.id.tv_expable);
        middleReplyLayout = findViewById(R.id.kg_middle_reply_layout);
        // replyLayout stays null unless the reply area is a CmtReplyLayout, and bindComment checks
        // for that before using it.
        if (middleReplyLayout instanceof CmtReplyLayout) {
            replyLayout = (CmtReplyLayout) middleReplyLayout;
        }
        commentTime = (TextView) findViewById(R.id.comment_time);
        replyIconText = (CommentReplyIconText) findViewById(R.id.kg_comment_reply);
        verticalLine = findViewById(R.id.vertical_line);

        replyIconText.setOnClickListener(this);
    }

    public void setState(int state) {
        if (contentView != null) {
            contentView.setState(state);
        }
    }

    public void setHighlightedText(final CharSequence text, final String highlightContent) {
        contentLocked = true;
        SpannableStringBuilder spannableStringBuilder = buildHighlight(text, highlightContent);
        // Same five-line cap as setText, but without setting measurePending or updating
        // visibility.
        contentView.setMaxLines(5);
        contentView.setContent(spannableStringBuilder);
    }

    public void setText(final CharSequence text) {
        measurePending = true;
        contentView.setMaxLines(5);
        contentView.setContent(text);

        // TextUtils.isEmpty treats null and zero length alike, so an empty comment hides the whole
        // layout.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void bindItem(CharSequence text, SparseBooleanArray expandStates, int position, String highlightContent, CharSequence prefix) {
        contentLocked = false;
        this.expandStates = expandStates;
        this.position = position;

        // Positions never toggled default to expanded.
        final boolean flag = expandStates.get(position, true);
        // Stops any animation still running on the row before its state changes.
        clearAnimation();
        this.expanded = flag;
        SpannableStringBuilder spannableStringBuilder = buildHighlight(text, highlightContent);
        if (prefix != null) {
            // The prefix is inserted after highlighting, so the prefix is not searched for the
            // highlight. The insertion shifts the existing span, so it stays on the same
            // characters.
            spannableStringBuilder.insert(0, prefix);
        }
        setText(spannableStringBuilder);
        // Resets the height to wrap content so the row sizes to its new text rather than keeping
        // an earlier explicit height; this needs the view to already have layout params.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public TextView getContentView() {
        return contentView.getContentView();
    }

    @NonNull
    private SpannableStringBuilder buildHighlight(CharSequence text, String highlightContent) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text == null ? "" : text);
        // Only the first occurrence is colored. Example: in "reply to Ann: hi" with highlight
        // "Ann", start is 9 and end is 12.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(highlightContent) && text.toString().contains(highlightContent)) {
            int start = spannableStringBuilder.toString().indexOf(highlightContent);
            int end = start + highlightContent.length();
            // A color set through setReplyTargetColor overrides the skin's secondary text color;
            // setting null restores the default.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(replyTargetColor != null ? replyTargetColor : SkinColors.getSecondaryText80()) , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public void setReplyTargetColor(Integer color) {
        this.replyTargetColor = color;
    }

    public void bindComment(CommentEntity entity, boolean visibility, boolean canReply, OnClickListener replyClick, OnClickListener reportClick, boolean isReport, boolean maskTime, boolean showShare, boolean isLoadReply) {

        if (visibility) {
            if (maskTime) {
                // maskTime chooses CommentTimeFormatter's format of addTime over the entity's own
                // time text.
                commentTime.setText(CommentTimeFormatter.getInstance().format(entity.addTime));
            } else {
                commentTime.setText(entity.getTimeText(true));
            }

            if (isSelfComment(entity) && isReport) {
                replyIconText.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            } else {
                replyIconText.setVisibility(VISIBLE);
                verticalLine.setVisibility(VISIBLE);
                replyIconText.setTag(entity);
                // A reply count is only shown when replies exist and replying is allowed;
                // otherwise the button shows the report or reply label with the matching listener.
                if (entity.replyCount > 0 && canReply) {
                    replyIconText.setText(String.format(getResources().getString(R.string.kg_song_comment_reply_count), StringUtils.formatCount(entity.replyCount)));
                    replyIconText.setOnClickListener(replyClick);

                    if (replyIconText instanceof CmtReplyView) {
                        ((CmtReplyView) replyIconText).setBackgroundShowed(true);
                        ((CmtReplyView) replyIconText).setIsReplyView(true);
                    }

                } else {
                    replyIconText.setText(isReport ? R.string.kg_song_comment_report : R.string.kg_song_comment_reply);
                    replyIconText.setOnClickListener(isReport ? reportClick : replyClick);
                    if (replyIconText instanceof CmtReplyView) {
                        ((CmtReplyView) replyIconText).setBackgroundShowed(false);
                        ((CmtReplyView) replyIconText).setIsReplyView(!isReport);
                    }

                }
                replyIconText.setDrawable(false);
                // The entity is passed on only when replies should be loaded and the reply area is
                // a CmtReplyLayout.
                if (replyLayout != null && isLoadReply) {
                    replyLayout.setCommentEntity(entity);
                }
            }
            middleReplyLayout.setVisibility(View.VISIBLE);
        } else {
            // Only the reply area is hidden; the comment text stays as it is.
            middleReplyLayout.setVisibility(View.GONE);
        }
    }

    private boolean isSelfComment(CommentEntity commentEntity) {
        if (commentEntity == null)
            return false;
        long userId = 0;
        try {
            // A null or non-numeric userId throws NumberFormatException here, which is caught and
            // leaves userId at 0.
            userId = Long.parseLong(commentEntity.userId);
        } catch (NumberFormatException e) {
        }
        // True only with a logged-in user whose id equals the comment's parsed userId.
        if (UserVipHelper.hasLoginUser() && UserVipHelper.getLoginUserId() == userId)
            return true;
        return false;
    }

    public CharSequence getText() {
        // Returns an empty string before the child views are bound.
        if (contentView == null)
            return "";
        return contentView.getContent();
    }

}
