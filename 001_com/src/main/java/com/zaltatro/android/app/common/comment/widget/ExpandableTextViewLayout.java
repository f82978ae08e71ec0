/*
 * Shows comment text that collapses to maxCollapsedLines lines behind an expand/collapse icon when
 * it runs longer. Per-row state is kept in a caller-supplied SparseBooleanArray keyed by position.
 * setData loads a row: it reads the saved state (collapsed by default), sets the text and forces a
 * remeasure. The next onMeasure measures the text at full length once, and shows the icon and
 * applies the line limit only if the text exceeds it. Clicking the icon flips the state, notifies
 * the ExpandClickListener, stores the state back and changes the line limit; setNormalText
 * bypasses all of this until setData is called again.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ExpandableTextViewLayout extends LinearLayout implements View.OnClickListener {
    protected TextView contentView;
    protected CommentExpandIconText expandIcon;
    ExpandClickListener expandClickListener;
    /**
     * Set by setText and cleared by the next onMeasure that runs the full-length pass, so that
     * pass happens once per new text.
     */
    private boolean needsRelayout;

    /**
     * True means the text is limited to maxCollapsedLines; this is also the value stored in
     * collapsedStatus.
     */
    private boolean collapsed = true;

    /**
     * Measured height of the layout in its collapsed form, recorded during onMeasure.
     */
    private int collapsedHeight;

    private int maxCollapsedLines;

    /**
     * Height of the text laid out with no line limit, recorded only when it overflows the limit.
     */
    private int textHeightWithMaxLines;

    /**
     * Layout height minus text height, measured after layout by a posted runnable.
     */
    private int marginBetweenTextAndBottom;

    private Drawable expandDrawable;

    private Drawable collapseDrawable;

    private int animationDuration;

    private float animAlphaStart;

    private CharSequence currentText;

    /**
     * Owned by the caller and shared across rows; null until setData is called, so clicks before
     * that don't persist.
     */
    private SparseBooleanArray collapsedStatus;

    private int position;

    /**
     * When true, onMeasure skips the collapse pass and the text always shows in full.
     */
    private boolean normalTextMode = false;

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextViewLayout);
        // Defaults when attributes are absent: 5 lines, a duration of 300 and a starting alpha of
        // 0.7; missing drawables fall back to the arrow icons. The Context-only constructor skips
        // this method, so maxCollapsedLines stays 0 there.
        this.maxCollapsedLines = obtainStyledAttributes.getInt(4, 5);
        this.animationDuration = obtainStyledAttributes.getInt(1, 300);
        this.animAlphaStart = obtainStyledAttributes.getFloat(0, 0.7f);
        this.expandDrawable = obtainStyledAttributes.getDrawable(3);
        this.collapseDrawable = obtainStyledAttributes.getDrawable(2);
        if (this.expandDrawable == null) {
            this.expandDrawable = getResources().getDrawable(R.drawable.kg_navigation_arrow_down_icon);
        }
        if (this.collapseDrawable == null) {
            this.collapseDrawable = getResources().getDrawable(R.drawable.kg_navigation_arrow_up_icon);
        }
        obtainStyledAttributes.recycle();
    }

    private void findViews() {
        this.contentView = (TextView) findViewById(R.id.comment_content);
        this.expandIcon = (CommentExpandIconText) findViewById(R.id.expand_collapse);
        updateExpandIcon();
        // Requires children comment_content and expand_collapse in the inflated layout; the click
        // listener here is what makes the icon toggle.
        this.expandIcon.setOnClickListener(this);
    }

    // Full height of the laid-out text including compound paddings
    private static int getRealTextViewHeight(TextView textView) {
        // getLineTop at index lineCount is the bottom of the last line; for example, 3 lines of
        // 20px with 4px top and 4px bottom padding give 68. The TextView must already be laid out,
        // or getLayout returns null.
        return textView.getLayout().getLineTop(textView.getLineCount()) + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    public void setExpandClickListener(ExpandClickListener expandClickListener2) {
        this.expandClickListener = expandClickListener2;
    }

    public void setNormalText(CharSequence charSequence) {
        this.normalTextMode = true;
        // Lifting the line limit and hiding the icon (8 is GONE) shows the full text.
        this.contentView.setMaxLines(Integer.MAX_VALUE);
        this.contentView.setText(charSequence);
        this.expandIcon.setVisibility(8);
    }

    public void setText(CharSequence charSequence) {
        this.needsRelayout = true;
        this.contentView.setText(charSequence);
        // Null or empty text hides the whole layout; onMeasure skips hidden views, so
        // needsRelayout stays set until it becomes visible.
        setVisibility(TextUtils.isEmpty(charSequence) ? 8 : 0);
    }

    public ExpandableTextViewLayout(Context context) {
        super(context);
    }

    public ExpandableTextViewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(attributeSet);
    }

    @TargetApi(11)
    public ExpandableTextViewLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        readAttributes(attributeSet);
    }

    public void setData(CharSequence charSequence, SparseBooleanArray sparseBooleanArray, int i) {
        this.normalTextMode = false;
        this.collapsedStatus = sparseBooleanArray;
        this.position = i;
        this.currentText = charSequence;
        // Positions never toggled default to collapsed.
        boolean z = sparseBooleanArray.get(i, true);
        // Cancels any animation still running on a row reused for new data.
        clearAnimation();
        this.collapsed = z;
        updateExpandIcon();
        setText(charSequence);
        // -2 is WRAP_CONTENT, so the row sizes to its new content; this requires layout params to
        // have been assigned by a parent.
        getLayoutParams().height = -2;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        findViews();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The collapse pass runs only after new text, while visible, and outside normal-text mode.
        if (!this.needsRelayout || getVisibility() == 8 || this.normalTextMode) {
            super.onMeasure(i, i2);
            return;
        }
        this.needsRelayout = false;
        // The icon is hidden and the limit lifted first, so the next measure counts every line of
        // the text.
        this.expandIcon.setVisibility(8);
        this.contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(i, i2);
        // Text fits within the collapsed line limit, no expand icon needed
        if (this.contentView.getLineCount() <= this.maxCollapsedLines) {
            return;
        }
        // For example, with a limit of 5 and text of 8 lines, the full height is recorded, a
        // collapsed row is cut to 5 lines and the icon is shown. The layout is then measured again
        // so it accounts for the icon and the shorter text.
        this.textHeightWithMaxLines = getRealTextViewHeight(this.contentView);
        if (this.collapsed) {
            this.contentView.setMaxLines(this.maxCollapsedLines);
        }
        this.expandIcon.setVisibility(0);
        super.onMeasure(i, i2);
        if (this.collapsed) {
            // Posted because getHeight values are valid only after the layout pass completes.
            this.contentView.post(new Runnable() {
                @Override
                public void run() {
                    ExpandableTextViewLayout.this.marginBetweenTextAndBottom = ExpandableTextViewLayout.this.getHeight() - ExpandableTextViewLayout.this.contentView.getHeight();
                }
            });
            this.collapsedHeight = getMeasuredHeight();
            if (DebugLog.isDebug) {
                DebugLog.e("dev-expand", "mCollapsedHeight:" + this.collapsedHeight);
            }
        }
    }

    private void updateExpandIcon() {
        this.expandIcon.setExpand(this.collapsed);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the icon is hidden, which happens when the text fits or in
        // normal-text mode.
        if (this.expandIcon.getVisibility() == 0) {
            this.collapsed = !this.collapsed;
            if (this.expandClickListener != null) {
                // The listener gets the new state (true means collapsed) and the row position
                // before the state is saved.
                this.expandClickListener.onExpandChanged(view, this.collapsed, this.position);
            }
            updateExpandIcon();
            if (this.collapsedStatus != null) {
                // Written back so a reused row at this position is restored with this state by
                // setData.
                this.collapsedStatus.put(this.position, this.collapsed);
            }
            // needsRelayout is already false, so the relayout triggered by setMaxLines does not
            // repeat the full-length pass.
            if (this.collapsed) {
                this.contentView.setMaxLines(this.maxCollapsedLines);
            } else {
                this.contentView.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }

    public CharSequence getText() {
        // Returns an empty string if the content view was never found.
        return this.contentView == null ? "" : this.contentView.getText();
    }

    /**
     * Receives the clicked view, the new collapsed state and the row position.
     */
    public interface ExpandClickListener {
        void onExpandChanged(View view, boolean z, int i);
    }
}
