/*
 * Builds a row of outlined, single-line text tags from a list of playlist tags and lays them out
 * centred, wrapping onto several rows. setTagList stores the list, sorts it in place by name
 * length when enabled, and rebuilds one KGTransTextView per usable tag, each carrying its
 * PlaylistTag as the view tag. onMeasure sizes the view from the children's measured sizes and
 * stops adding rows once maxRows is reached. onLayout packs the children into lines, using
 * fillLine to fill gaps with later, shorter children, then centres each line horizontally.
 */
package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.entity.Playlist.PlaylistTag;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagLayout extends FlowLayout2 {
    private Context context;
    private int tagTextColor;
    private float tagTextSize;
    private int maxEms;
    /**
     * The caller's list itself, not a copy: layoutTags sorts it in place, so the caller sees the
     * new order.
     */
    private ArrayList<PlaylistTag> tags;
    private View.OnClickListener tagClickListener;
    private boolean sortByLength = true;
    private int strokeColor;
    private int marginLeft;
    private int marginRight;
    private int marginBottom;
    /**
     * Row limit for onMeasure; the height stops growing once this many rows have been started.
     */
    private int maxRows;

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index into the TagLayout styleable array, so these indexes must
        // match that array's order. Defaults: white text and stroke, 12sp text, 10 ems, sorting
        // on, 5dp side margins, 10dp bottom margin, 2 rows.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagLayout);
        this.tagTextColor = a.getColor(1, context.getResources().getColor(R.color.white));
        this.tagTextSize = a.getDimension(10, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f,
                context.getResources().getDisplayMetrics()));
        this.maxEms = a.getInt(7, 10);
        this.sortByLength = a.getBoolean(8, true);
        this.strokeColor = a.getColor(2, context.getResources().getColor(R.color.white));
        this.marginLeft = a.getDimensionPixelSize(4, DisplayUtils.dipToPx(context, 5.0f));
        this.marginRight = a.getDimensionPixelSize(9, DisplayUtils.dipToPx(context, 5.0f));
        this.marginBottom = a.getDimensionPixelSize(0, DisplayUtils.dipToPx(context, 10.0f));
        this.maxRows = a.getInt(6, 2);
        a.recycle();
    }

    /**
     * Rebuilds every tag view at once, so any click listener must already be set to reach the new
     * views.
     */
    public void setTagList(ArrayList<PlaylistTag> tags) {
        this.tags = tags;
        layoutTags();
    }

    /**
     * Only views built by a later setTagList pick this up; views that already exist keep their old
     * listener.
     */
    public void setTagClickListener(View.OnClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    private void layoutTags() {
        // Old views are dropped first, so an empty or null list leaves the layout empty.
        removeAllViews();
        if (this.tags == null || this.tags.isEmpty()) {
            return;
        }

        if (sortByLength) {
            // Shortest names first; equal lengths return 0, so tags of the same length keep their
            // relative order because the sort is stable.
            Collections.sort(tags, new Comparator<PlaylistTag>() {
                @Override
                public int compare(PlaylistTag o1, PlaylistTag o2) {
                    // Null entries count as length 0 and sort to the front; the build loop below
                    // skips them.
                    int len1 = o1 == null ? 0 : o1.getTagName().length();
                    int len2 = o2 == null ? 0 : o2.getTagName().length();
                    if (len1 == len2) {
                        return 0;
                    } else if (len1 > len2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }

        List<PlaylistTag> tagList = tags;
        int count = tagList.size();

        PlaylistTag tag;
        int hPadding = DisplayUtils.dipToPx(context, 10.0f);
        int vPadding = DisplayUtils.dipToPx(context, 6.0f);
        for (int i = 0; i < count; i++) {
            tag = tagList.get(i);
            // Null tags and names that are blank after trimming get no view.
            if (tag == null || TextUtils.isEmpty(tag.getTagName().trim())) {
                continue;
            }
            KGTransTextView textView = new KGTransTextView(context);
            // The margins live in MarginLayoutParams, which onMeasure and onLayout cast the child
            // params to.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = marginLeft;
            layoutParams.rightMargin = marginRight;
            layoutParams.bottomMargin = marginBottom;
            textView.setIncludeFontPadding(false);
            textView.setSingleLine(true);
            textView.setLayoutParams(layoutParams);
            textView.setText(tag.getTagName().trim());
            textView.setTextColor(tagTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
            // Long names are cut at maxEms and end in an ellipsis, on one line.
            textView.setMaxEms(maxEms);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Click listeners can get the PlaylistTag back through View.getTag().
            textView.setTag(tag);
            // Tags with a negative id get a pressed alpha of 1.0f instead of the view's default.
            if (tag.getTagId() < 0) {
                textView.setPressedAlpha(1.0f);
            }
            // A new drawable per tag, so the views do not share one background instance.
            textView.setBackgroundDrawable(getStrokeRoundCornerStatedDrawable());
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            if (tagClickListener != null) {
                textView.setOnClickListener(tagClickListener);
            }
            addView(textView);
        }
    }

    /**
     * Transparent fill, 0.5dp stroke in strokeColor and a 15dp corner radius.
     */
    private Drawable getStrokeRoundCornerStatedDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(getContext(), 15.0f));
        drawable.setColor(0x00000000);
        drawable.setStroke(DisplayUtils.dipToPx(getContext(), 0.5f), this.strokeColor);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int faKe = 0;
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        int row = 0;

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Measures each child with its margins; its full width and height are what the row
            // wrapping adds up.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, faKe);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that would push the line past the available width starts a new row. Example:
            // width 300 and children 120 wide with margins give lines of 120, 240, then a wrap at
            // 360.
            if (lineWidth + childWidth > sizeWidth) {
                // Reaching maxRows closes the current line and stops the loop, so later children
                // add nothing to the size. With maxRows 2 and five 120-wide children in 300, the
                // fifth child ends the loop after two rows.
                if (++row == maxRows) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                    break;
                }
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child closes the open line, which the wrap branch only does when a new row
            // starts.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // An EXACTLY spec keeps the given size; otherwise the widest line and the summed row
        // heights are used, plus padding.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inherited line and child lists are rebuilt on every layout pass.
        lines.clear();
        lineHeights.clear();
        childItems.clear();
        int width = getWidth();

        int lineHeight = 0;
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp1 = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Children with a measured width of 0 are left out of the lines and are not
            // positioned.
            if (childWidth != 0) {
                ChildItem item = new ChildItem();
                item.view = child;
                item.width = childWidth + lp1.leftMargin + lp1.rightMargin;
                item.height = childHeight + lp1.topMargin + lp1.bottomMargin;
                item.placed = false;
                childItems.add(item);
            }
        }

        List<ChildItem> line = new ArrayList();
        cCount = childItems.size();
        int usedMaxWidth = 0;

        for (int i = 0; i < cCount; ++i) {
            ChildItem item = childItems.get(i);
            if (!item.placed) {
                // A child is added while it fits in what is left of the line (equal width fits).
                if (width - usedMaxWidth >= item.width) {
                    line.add(item);
                    item.placed = true;
                    usedMaxWidth += item.width;
                    lineHeight = Math.max(lineHeight, item.height);
                } else {
                    // Before the line is closed, fillLine pulls in later unplaced children that
                    // fit the gap. i-- then sends the child that did not fit to the next line.
                    fillLine(width, line, usedMaxWidth, i, cCount);
                    // retry the current child on the next line
                    i--;
                    lineHeights.add(Integer.valueOf(lineHeight));
                    lines.add(line);
                    line = new ArrayList();
                    usedMaxWidth = 0;
                    lineHeight = 0;
                }
            }
        }

        if (line.size() > 0) {
            lineHeights.add(Integer.valueOf(lineHeight));
            lines.add(line);
        }

        // Here l is reused as the top of the current line and t as the left edge of the next
        // child.
        l = 0;
        cCount = lines.size();

        for (int i = 0; i < cCount; ++i) {
            line = lines.get(i);
            t = 0;

            for (ChildItem item : line) {
                t += item.width;
            }

            // center the line horizontally
            t = (getWidth() - t) / 2;
            // Centring example: width 300 and a line of 100 and 80 give a start of (300 - 180) / 2
            // = 60. GONE children are still counted in that sum, but they are not laid out.
            int lh = lineHeights.get(i).intValue();

            for (int j = 0; j < line.size(); ++j) {
                ChildItem item = line.get(j);
                if (item.view.getVisibility() != GONE) {
                    MarginLayoutParams lp = (MarginLayoutParams) item.view.getLayoutParams();
                    int cl = t + lp.leftMargin;
                    int ct = l + lp.topMargin;
                    int cr = cl + item.view.getMeasuredWidth();
                    int cb = ct + item.view.getMeasuredHeight();
                    item.view.layout(cl, ct, cr, cb);
                    t += item.width;
                }
            }

            // The next line starts below this one, at the tallest child height recorded for it.
            l += lh;
        }

    }

    // Fills the rest of a line with the next unplaced children that still fit.
    @Override
    protected void fillLine(int width, List<ChildItem> line, int usedMaxWidth, int i, int cCount) {
        // Only children after i are tried. A child must be strictly narrower than the remaining
        // gap, which is stricter than the check in onLayout.
        int remainWidth = width - usedMaxWidth;

        for (int j = i + 1; j < cCount; ++j) {
            ChildItem other = childItems.get(j);
            if (remainWidth > other.width && !other.placed) {
                line.add(other);
                other.placed = true;
                usedMaxWidth += other.width;
                // After a fit it recurses from that child with the smaller gap and then stops this
                // scan, so the line fills greedily left to right.
                this.fillLine(width, line, usedMaxWidth, j, cCount);
                break;
            }
        }

    }
}
