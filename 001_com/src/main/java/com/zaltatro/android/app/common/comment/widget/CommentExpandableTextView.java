/*
 * Shows comment text in a single StateTextView child, in one of three ways: in full, expanded with
 * a collapse link at the end, or cut to maxLines with a suffix and an expand link. setContent
 * parses the text and attaches clickable spans, and setState and setMaxLines choose how the text
 * is shown. onMeasure rebuilds the child's text from the stored content on every pass and records
 * the link's touch area in touchMinX, touchMinY and moreTextWidth. The child's touch listener
 * reads that area to highlight the link. When a touch ends, it rebinds touch spans, clears pressed
 * link spans and lays out again. Taps reach ContentClickListener through the spans on the text.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Parcel;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.common.comment.util.CommentTextParser.ParsedSpan;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * Expandable text view.
 */
public class CommentExpandableTextView extends ViewGroup implements SkinAware {
    /**
     * Receives this view's click events. onClick is for taps on ordinary text, onMoreClick and
     * onLessClick are for the expand and collapse links, onSpanClick gets the parsed span that was
     * tapped, and onContentLongClick follows a long press on the child.
     */
    public interface ContentClickListener {
        void onClick(View v);
        void onMoreClick();
        void onContentLongClick(View v);
        void onSpanClick(CommentTextParser.ParsedSpan span);

        void onLessClick();
    }

    /**
     * Told about down, up and cancel events on the child before this view handles them; its calls
     * cannot consume the event.
     */
    public interface TextTouchListener {

        void onTouchDown();
        void onTouchUp();
        void onTouchCancel();
    }

    /**
     * The labels are read once, when the class loads, from the application context, so they do not
     * follow later configuration changes. allText is the expand link, ellipsisText the collapse
     * link, and suffixText goes after cut text.
     */
    private static final String allText = KGApplication.getContext().getString(R.string.comment_ellisize_all);
    private static final String ellipsisText = KGApplication.getContext().getString(R.string.comment_ellisize_ellisize);
    private static final String suffixText = KGApplication.getContext().getString(R.string.comment_ellisize_suffix);

    private CharSequence content = null;
    private StateTextView contentView = null;
    // 0: content fits, 1: expanded with a collapse link, 2: collapsed with an expand link
    private int state = 2;
    /**
     * The number of lines shown when collapsed. With the default Integer.MAX_VALUE, every layout
     * fits, so onMeasure always switches to state 0.
     */
    private int maxLines = Integer.MAX_VALUE;
    private TextPaint textPaint = null;
    private Paint morePaint = null;
    /**
     * Size in dp used both by textPaint to measure link labels and by MoreTextSpan to draw them;
     * viewTextSize is the content's size in dip.
     */
    private int paintTextSize = 14;
    private int viewTextSize = 14;
    private int lineOffset = 0;
    private ContentClickListener contentClickListener = null;
    private Integer moreTextColor = null;
    /**
     * Left and top bounds of the link's touch area in the child's coordinates; moreTextWidth is
     * its width. onMeasure sets all three.
     */
    private float touchMinX = 0;
    private float touchMinY = 0;
    private float moreTextWidth = 0;
    /**
     * Set while a down event lands on the link, so the next measure pass draws the link over a
     * background.
     */
    private boolean highlighted = false;
    /**
     * Set by the long click listener and cleared on each down event, so that the up event after a
     * long press is consumed.
     */
    private boolean longClicked = false;
    /**
     * Every LinkFontSpan created by ExpandSpan is added here, and setContent clears the list. resetLinkSpans
     * clears their pressed flag.
     */
    private ArrayList<LinkFontSpan> linkSpans = new ArrayList<LinkFontSpan>();
    /**
     * TextViewBindable spans from the last content that had any; refreshSpans binds each one to
     * the child after a touch ends.
     */
    private ArrayList<TextViewBindable> touchSpans = new ArrayList<TextViewBindable>();
    private TextTouchListener textTouchListener = null;
    private boolean skinColorEnabled = true;

    public CommentExpandableTextView(Context context) {
        super(context);
        initViews();
        updateMorePaint();
    }

    public CommentExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(attrs);
        // updateMorePaint runs after applyAttributes so that a link color from XML also sets the
        // highlight color.
        updateMorePaint();
    }

    public CommentExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        applyAttributes(attrs);
        updateMorePaint();
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray a = getResources().obtainAttributes(attrs, R.styleable.CommentExpandableTextView);

        if (a == null)  return;

        // Reads the styleable by index, and a color of 0 counts as unset. Index 2 sets the normal
        // color, 3 the pressed color, 1 the activated color and 4 the link color.
        int color = a.getColor(2, 0);
        if (color != 0) {
            contentView.setNormalColor(-1);
            contentView.setCurNormalColor(color);
        }
        color = a.getColor(3, 0);
        if (color != 0) {
            contentView.setPressedColor(-1);
            contentView.setCurPressedColor(color);
        }
        color = a.getColor(1, 0);
        if (color != 0) {
            contentView.setActivedColor(-1);
            contentView.setCurActivedColor(color);
        }

        color = a.getColor(4, 0);
        if (color != 0) {
            moreTextColor = color;
        }

        // When false, applySkin keeps the attribute colors instead of resetting them to the skin
        // text color.
        skinColorEnabled = a.getBoolean(0, true);

        a.recycle();
    }

    private void initViews() {

        contentView = new StateTextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, viewTextSize);
        contentView.setLineSpacing(DisplayUtils.toPixels(getContext(), 4f), 1.0f);

        // The primary skin text color with alpha set to 214 of 255, used for both the normal and
        // pressed colors.
        int clr = SkinColors.setAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 214);
        contentView.setCurNormalColor(clr);
        contentView.setCurPressedColor(clr);

        // Only consumes the long press when a listener exists. longClicked then makes the touch
        // listener consume the following up event, so the text's click span does not fire as well.
        contentView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onContentLongClick(CommentExpandableTextView.this);
                    longClicked = true;
                    return true;
                }

                return false;
            }
        });

        addView(contentView);

        textPaint = new TextPaint();
        // Measures link label widths only; it is never given to the child.
        textPaint.setTextSize(DeviceUtils.dpToPx(getContext(), paintTextSize));

        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        if (textTouchListener != null) {
                            textTouchListener.onTouchCancel();
                        }
                        // Cancel and up both rebind touch spans, drop the highlight and clear
                        // pressed link spans, then request layout so that onMeasure rebuilds the
                        // text without backgrounds.
                        refreshSpans();
                        highlighted = false;
                        resetLinkSpans();
                        requestLayout();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (textTouchListener != null) {
                            textTouchListener.onTouchDown();
                        }
                        longClicked = false;
                        // Tests the down event against the area from the last measure pass. In
                        // state 2 any point right of and below the link's corner counts, and in
                        // state 1 x must also lie within the link's width.
                        if (state == 2) {
                            if (event.getY() > touchMinY && event.getX() > touchMinX) {
                                highlighted = true;
                                requestLayout();
                            }
                        } else if (state == 1) {
                            if (event.getX() > touchMinX && event.getX() < (touchMinX + moreTextWidth) && event.getY() > touchMinY) {
                                highlighted = true;
                                requestLayout();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (textTouchListener != null) {
                            textTouchListener.onTouchUp();
                        }
                        refreshSpans();
                        highlighted = false;
                        resetLinkSpans();
                        requestLayout();
                        // Returning true after a long press keeps the up event from the child;
                        // otherwise false lets the child and its movement method handle it.
                        if (longClicked) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        morePaint = new Paint();
        morePaint.setStyle(Style.FILL);
    }

    @Override
    public void applySkin() {
        if (contentView != null) {
            // With skinColorEnabled false the attribute colors stay; the highlight color is
            // refreshed in both cases.
            if (skinColorEnabled) {
                int clr = SkinColors.setAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 214);
                contentView.setCurNormalColor(clr);
                contentView.setCurPressedColor(clr);
            }
            contentView.updateSkin();
        }
        updateMorePaint();
    }

    /**
     * Stores the parsed text and schedules a measure pass that rebuilds the display from it; the
     * current state is left as it is.
     */
    public void setContent(CharSequence content) {
        linkSpans.clear();
        SpannableString str = parseSpans(content);

        // The bindable span list is replaced only when the new text has such spans; otherwise the
        // previous entries remain.
        TextViewBindable[] ss = str.getSpans(0, str.length(), TextViewBindable.class);
        if (ss != null && ss.length > 0) {
            touchSpans.clear();
            for (TextViewBindable tl : ss) {
                touchSpans.add(tl);
            }
        }

        this.content = str;
        requestLayout();
    }

    public void refreshSpans() {
        for (TextViewBindable tl : touchSpans) {
            if (tl == null) {
                continue;
            }

            tl.setTextView(contentView);
        }
    }

    /**
     * onMeasure replaces any state with 0 when the whole text fits in maxLines, so the value stays
     * 0 until this is called again.
     */
    public void setState(int state) {
        this.state = state;
        requestLayout();
    }

    private void updateMorePaint() {
        int clr = getMoreTextColor();
        // Keeps the link color's RGB and sets alpha to 0x4c for the highlight background; for
        // example 0xff336699 becomes 0x4c336699.
        clr = 0x4c000000 | (0x00ffffff & clr);
        if (morePaint == null) {
            morePaint = new Paint();
            morePaint.setStyle(Style.FILL);
        }
        morePaint.setColor(clr);
    }

    private int getMoreTextColor() {
        // Prefers the color from attributes and falls back to the skin color for comment names.
        int clr = moreTextColor == null ? SkinColors.getSkinColor("skin_comment_name", R.color.skin_comment_name) : moreTextColor;

        return clr;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setMaxLines(int maxLine) {
        this.maxLines = maxLine;
    }

    public void setOnTextTouchListener(TextTouchListener textTouchListener) {
        this.textTouchListener = textTouchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() < 1) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Each pass starts over from the stored content wrapped in a whole-text click span, so
        // labels and suffixes appended by the last pass are dropped. Measuring with no line limit
        // gives the full line count.
        contentView.setText(wrapWithClickSpan(content));
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);

        // Without a movement method the child would not pass taps on to its ClickableSpans.
        contentView.setMovementMethod(CommentLinkMovementMethod.getInstance());
        Layout layout = contentView.getLayout();
        if (layout == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Text that fits overrides the requested state, so no link is added.
        if (layout.getLineCount() <= maxLines) {
            state = 0;
        }

        switch (state) {
            case 0:
                contentView.setVisibility(VISIBLE);
                setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                break;

            case 1:
                contentView.setVisibility(VISIBLE);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.measure(widthMeasureSpec, heightMeasureSpec);

                layout = contentView.getLayout();
                if (layout != null) {
                    // In state 1, the collapse label goes at the end of the last line if that line
                    // leaves at least the label width plus 10 px free; otherwise it goes on a new
                    // line.
                    float fillLineWidth = layout.getLineWidth(layout.getLineCount() - 1);
                    SpannableString moreSpan = new SpannableString(ellipsisText);
                    ClickableTextSpan moreTextSpan = new ClickableTextSpan();
                    float width = textPaint.measureText(moreSpan, 0, moreSpan.length());
                    // MoreTextSpan reports zero width, so the label takes no room in layout and is
                    // drawn into the free space checked below.
                    MoreTextSpan span  = new MoreTextSpan(getMoreTextColor(), width, highlighted);
                    moreTextSpan.setListener(new ClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (contentClickListener != null) {
                                contentClickListener.onLessClick();
                            }
                        }
                    });
                    moreSpan.setSpan(moreTextSpan, 0, moreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moreSpan.setSpan(span, 0, moreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // For example, with a width of 300, a last line of 200 and a label of 60, 300
                    // - 200 - 70 = 30 keeps the label on that line, drawn 10 px after the text.
                    if (contentView.getMeasuredWidth() - fillLineWidth - (width + 10) >= 0) {
                        layout = contentView.getLayout();
                        if (layout != null) {
                            // The touch area starts just right of the text and one average line
                            // height above the bottom.
                            touchMinX = layout.getLineWidth(layout.getLineCount() - 1) + 10;
                            touchMinY = contentView.getMeasuredHeight() - contentView.getMeasuredHeight() / layout.getLineCount();
                        }
                        span.setOffset(10);
                        contentView.append(moreSpan);
                    } else {
                        // A line break moves the label to its own line, whose touch area starts at
                        // the height measured before the break. The child is then measured again
                        // for the extra line.
                        touchMinX = 0;
                        touchMinY = contentView.getMeasuredHeight() - lineOffset;
                        contentView.append("\n");

                        touchMinX = 0;
                        touchMinY = contentView.getMeasuredHeight();
                        contentView.append(moreSpan);
                        contentView.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                    moreTextWidth = width;
                }

                setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                break;

            case 2:
                // State 2 works on a copy with a space inserted before each newline.
                CharSequence text = replaceNewlines(content);
                contentView.setText(text);
                contentView.setVisibility(VISIBLE);
                contentView.setMaxLines(maxLines);
                contentView.measure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

                layout = contentView.getLayout();
                TextPaint paint = layout.getPaint();
                if (layout != null && paint != null) {
                    // start and end bound the last line that may be shown.
                    int start = layout.getLineStart(maxLines - 1);
                    int end = layout.getLineEnd(maxLines - 1);

                    CharSequence chars = text.subSequence(start, end) + suffixText;
                    SpannableString moreSpan = new SpannableString(allText);
                    // width is the expand label in the link paint. w is that line plus the suffix
                    // in the text's own paint, and w2 is the room left for the label.
                    float width = textPaint.measureText(moreSpan, 0, moreSpan.length());
                    float w = paint.measureText(chars, 0, chars.length());
                    float w2 = contentView.getMeasuredWidth() - w;
    
                    // When the label fits and the line ends in a newline, end moves back two,
                    // dropping both the newline and the space inserted before it.
                    if (w2 > width) {
                        if (end > start && text.charAt(end - 1) == '\n') {
                            end -= 2;
                        }
                    } else {
                        // shorten the last line until the suffix and the expand link fit
                        int e = end;
                        // Each step drops one character and measures again, stopping when w2
                        // reaches width or e reaches start. For example, a 300 px line using 280
                        // leaves 20 px for a 40 px label, so characters come off until 40 px are
                        // free.
                        while (w2 < width && --e > start) {
                            chars = text.subSequence(start, e) + suffixText;
                            w = paint.measureText(chars, 0, chars.length());
                            w2 = contentView.getMeasuredWidth() - w;
                        }
    
                        // This branch always removes at least three characters; when the loop
                        // removed fewer, end drops by three instead.
                        if (end - e < 3) {
                            end -= 3;
                        } else {
                            end = e;
                        }
                    }
    
                    // The cut text gets the whole-text click span again, then the suffix, and is
                    // measured again so the last line's width is known before the label is placed.
                    SpannableString newContent = wrapWithClickSpan(text.subSequence(0, end));
                    contentView.setText(newContent);
                    contentView.append(suffixText);
                    contentView.measure(widthMeasureSpec, heightMeasureSpec);
    
                    ClickableTextSpan moreTextSpan = new ClickableTextSpan();
                    MoreTextSpan span = new MoreTextSpan(getMoreTextColor(), width, highlighted);

                    moreTextSpan.setListener(new ClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (contentClickListener != null) {
                                contentClickListener.onMoreClick();
                            }
                        }
                    });

                    layout = contentView.getLayout();
                    // The touch area is updated only when the cut text still takes exactly
                    // maxLines lines; it starts at the end of the last line and one average line
                    // height above the bottom.
                    if (layout != null && layout.getLineCount() == maxLines) {
                        touchMinX = layout.getLineWidth(maxLines - 1);
                        touchMinY = contentView.getMeasuredHeight() - contentView.getMeasuredHeight() / maxLines;
                        moreTextWidth = width;
                    }

                    moreSpan.setSpan(moreTextSpan, 0, moreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moreSpan.setSpan(span, 0, moreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    // more text must at same line of last line of content.
                    contentView.append(moreSpan);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns a span-keeping copy with a space inserted before each newline, returns the input
     * itself when there is none, and returns null for null. Each recorded index adds the count of
     * earlier newlines because every insert shifts later characters by one: for a, newline, b,
     * newline, c the newlines at 1 and 3 are recorded as 1 and 4, giving a space before each.
     */
    private CharSequence replaceNewlines(CharSequence s) {
        if (s == null)  return null;

        SpannableStringBuilder build = new SpannableStringBuilder(s);
        int length = s.length();
        ArrayList<Integer> inserts = new ArrayList<Integer>();

        int ins = 0;
        for (int i = 0; i < length; i++) {
            char b = s.charAt(i);
            if (b != '\n')   continue;

            inserts.add(i + ins);
            ins++;
        }

        if (ins > 0) {
            for (Integer ia : inserts) {
                if (ia < build.length()) {
                    build.insert(ia, " ");
                }
            }
        } else {
            return s;
        }

        return build.subSequence(0, build.length());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child fills the whole view.
        contentView.layout(0, 0, r - l, b - t);
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Builds a new SpannableString that keeps the spans already on the text and adds one
     * ClickableTextSpan over all of it, sending taps to onClick. Null or empty text gives an empty
     * string with no span.
     */
    private SpannableString wrapWithClickSpan(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }

        SpannableString str = new SpannableString(text);
        ClickableTextSpan span = new ClickableTextSpan();
        span.setListener(new ClickListener() {

            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onClick(CommentExpandableTextView.this);
                }
            }
        });

        str.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * Runs CommentTextParser over the text. For each non-null parsed span, it puts an ExpandSpan
     * for touch and click and that span's LinkFontSpan for color over the same range of the
     * parser's output text.
     */
    private SpannableString parseSpans(CharSequence text) {
        CommentTextParser parser = new CommentTextParser();
        parser.parse(text);
        ArrayList<ParsedSpan> spans = parser.getSpans();
        CharSequence ct = parser.getText();
        final SpannableString str;
        if (ct == null) {
            str = new SpannableString("");
        } else {
            str = new SpannableString(ct.subSequence(0, ct.length()));
        }
        for (ParsedSpan span : spans) {
            if (span == null) {
                continue;
            }
            ExpandSpan clickable = new ExpandSpan();
            clickable.setClickListener(new ClickListener() {
                @Override
                public void onClick (View widget) {
                    if (contentClickListener != null) {
                        contentClickListener.onSpanClick(span);
                    }
                }
            });
            str.setSpan(clickable, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(clickable.getLinkSpan(), span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return str;
    }

    public void setOnContentClickListener(ContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * updateDrawState is empty, so this span leaves the text's color alone and adds none of
     * ClickableSpan's default link styling.
     */
    private class ClickableTextSpan extends ClickableSpan {
        private ClickListener listener = null;

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        public void setListener(ClickListener listener) {
            this.listener = listener;
        }

        @Override
        public CharacterStyle getUnderlying() {
            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    private interface ClickListener {
        void onClick(View widget);
    }

    /**
     * Draws a label without taking layout width. getSize returns 0, and draw sets the given paint
     * to the link color and paintTextSize, then paints the label at x + offset over a rectangle of
     * the given width in the highlight color when showBackground is set.
     */
    private class MoreTextSpan extends ReplacementSpan {
        private final int color;
        private final float width;

        private int offset = 0;
        private final boolean showBackground;

        public MoreTextSpan(int color, float width , boolean showBackground) {
            this.color = color;
            this.width = width;
            this.showBackground = showBackground;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0L) int start, @IntRange(from = 0L) int end, @Nullable Paint.FontMetricsInt fm) {
            return 0;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0L) int start, @IntRange(from = 0L) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            paint.setColor(color);
            paint.setTextSize(DisplayUtils.toPixels(getContext(), paintTextSize));
            if (showBackground) {
                canvas.drawRect(x + offset, top, x + offset + width, bottom, morePaint);
            }
            canvas.drawText(text, start, end, x + offset, y, paint);
        }
    }

    /**
     * A down event marks its LinkFontSpan pressed and lays out again so the background shows. Up
     * and cancel leave the flag alone here; the child's touch listener clears it through
     * resetLinkSpans.
     */
    private class ExpandSpan extends TouchableSpan {
        private LinkFontSpan linkSpan = null;
        private ClickListener clickListener = null;
        
        public ExpandSpan() {
            linkSpan = new LinkFontSpan(getMoreTextColor());
            linkSpans.add(linkSpan);
        }
        
        public LinkFontSpan getLinkSpan() {
            return linkSpan;
        }

        /**
         * Empty, so color and background come only from LinkFontSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    linkSpan.pressed = true;
                    contentView.requestLayout();
                    break;

                case MotionEvent.ACTION_UP:
                    ;
                case MotionEvent.ACTION_CANCEL:
                    ;
                default:
                    break;
            }
        }

        /**
         * Clears the pressed flag here only when a click listener is set.
         */
        @Override
        public void performClick() {
            if (clickListener != null) {
                clickListener.onClick(contentView);
                
                linkSpan.pressed = false;
                contentView.requestLayout();
            }
        }

        public void setClickListener(ClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public CharacterStyle getUnderlying() {
            return super.getUnderlying();
        }
    }
    
    /**
     * Colors its range in the link color, and paints the highlight color as text background while
     * pressed; otherwise it sets the background to 0.
     */
    private class LinkFontSpan extends ForegroundColorSpan {
        private boolean pressed;
        private int color;

        public LinkFontSpan(@ColorInt int color) {
            super(color);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            
            if (pressed) {
                ds.bgColor = morePaint.getColor();
            }
            else {
                ds.bgColor = 0;
            }
            
        }

        /**
         * Writes the pressed flag and color after the parent's data.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(pressed ? 1 : 0);
            dest.writeInt(color);
        }
 
    }
    
    /**
     * Clears the pressed flag on every registered link span; an empty list returns at once.
     */
    private void resetLinkSpans() {
        if (linkSpans == null || linkSpans.size() <= 0) {
            return;
        }

        for (LinkFontSpan tl : linkSpans) {
            tl.pressed = false;
            contentView.requestLayout();
        }
    }
}
