/*
 * Draws a song's singer and an optional album suffix on one line with a single Paint. Whichever
 * part overflows the measured width is shortened and given an ellipsis. setText clears all cached
 * display state and invalidates. Each onDraw then calls ellipsize, which rebuilds the display
 * strings and their pixel widths from the raw names, and draws the singer at x zero and the album
 * right after it at singerWidth. When both a spannable and a highlight paint are set, the singer
 * part is split at its span ranges and those ranges are drawn with the highlight paint.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.diagnostic.ReflectUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class DisplaySingerView extends View implements com.zaltatro.common.skinpro.widget.SkinAware {

	private String singerName;
	private String albumName;
	private String displaySingerName;
	private String displayAlbumName;
	private String singerEllipsis;
	private String albumEllipsis;
	/**
	 * Pixel width of the singer part as drawn, including the ellipsis when clipped. onDraw uses it
	 * as the x position where the album part starts, and a value of zero skips drawing the singer.
	 */
	private float singerWidth;
	/**
	 * Pixel width of the album part with its separator and any ellipsis; zero skips drawing the
	 * album.
	 */
	private float albumWidth;
	private Paint textPaint;
	private Paint highlightPaint;
	private Rect textBounds;
	private int textHeight;
	/**
	 * Text baseline in pixels, set in onMeasure only while it is still zero or less.
	 */
	private int baselineY;
	private float ellipsisWidth;
	private float separatorWidth;
	private SpannableString spannableText;
	/**
	 * Number of spans that onDraw reads from the span data array of spannableText.
	 */
	private int spanCount;
	private int spanCursor;
	private int spanFlag;
	private String pendingText;

	public DisplaySingerView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initPaint();
	}

	private void initPaint() {
		textPaint = new Paint();
		textPaint.setTextSize(getResources().getDimension(ResourceIds.DimenIds.kg_small_text_size));
		textPaint.setAntiAlias(true);
		textPaint.setAlpha(255);
		textBounds = new Rect();
		// The bounds of a lowercase g give textHeight, which onMeasure uses to centre the baseline
		// vertically.
		textPaint.getTextBounds("g", 0, 1, textBounds);
		textHeight = textBounds.height();
		// Width of the ellipsis string, subtracted from the available width whenever a part is
		// clipped.
		ellipsisWidth = textPaint.measureText("...");
		separatorWidth = textPaint.measureText(" - ");
	}
	/**
	 * A value equal to the current singer name is ignored, so binding the same text again keeps
	 * the cached layout. Otherwise all derived state is cleared before the new name is stored, and
	 * the next draw recomputes it. A null text throws on the equals call.
	 */
	public void setText(CharSequence text) {
		if (text.equals(singerName)) {
            return;
        }
		resetState();
		singerName = text.toString();
		invalidate();
	}

    /**
     * Same as the CharSequence overload, but compares the strings directly.
     */
    public void setText(String singerName) {
        if (singerName.equals(this.singerName)) {
            return;
        }
        resetState();
        this.singerName = singerName;
        invalidate();
    }

	/**
	 * Replaces the text colour with the skin's primary text colour and redraws; the highlight
	 * paint keeps its colour.
	 */
	@Override
	public void applySkin() {
		int newColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
		textPaint.setColor(newColor);
		invalidate();
	}

    public void setTextColor(int textColor){
        textPaint.setColor(textColor);
        invalidate();
    }

	/**
	 * Takes the width from the spec as given and sets the height to the font's top-to-bottom
	 * extent. The baseline centres the g glyph height in that box: with a height of 20 and a
	 * textHeight of 12 it becomes 12 + (20 - 12) / 2 = 16. It is computed only while baselineY is
	 * not positive.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
		int height = (int) Math.abs(textFontMetrics.bottom - textFontMetrics.top);
		if (baselineY <= 0) {
			baselineY = textHeight + (height - textHeight) / 2;
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * ellipsize runs on every draw, so a change in measured width takes effect on the next frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		ellipsize();
        if (singerWidth > 0){
            if(spannableText != null && highlightPaint != null){
                String tempString = displaySingerName;
                float textX = 0.0f;
                // True when ellipsize cut the singer name, which decides whether the ellipsis is
                // drawn after the highlighted text.
                boolean flag = displaySingerName.length() < singerName.length()
                        && singerName.length() - displaySingerName.length() > 0;
                // mSpanData stores start, end and flags for each span
                int[] spanData = (int[])ReflectUtils.getFieldValue(spannableText, "mSpanData");
                if(spanData != null){
                    int previousIndex = 0;
                    String firstPart = null;
                    String secondPart =null;
                    // Each span is clamped to the displayed, possibly clipped, name. A span
                    // starting past the last shown character becomes an empty range at
                    // previousIndex, and an end past it is cut to the shown length. Text before
                    // the span goes to firstPart and the span itself goes to secondPart.
                    for(int i = 0; i < spanCount; i++){
                        int start = spanData[i * 3];
                        int end = spanData[i * 3 + 1];
                        try {
                            if (start > displaySingerName.length() - 1) {
                                start = previousIndex;
                                end = previousIndex;
                            } else if (end > displaySingerName.length() - 1) {
                                end = displaySingerName.length();
                            }
                            if (start > 0) {
                                firstPart = displaySingerName.substring(previousIndex, start);
                            }
                            secondPart = displaySingerName.substring(start, end);
                            previousIndex = end;
                        } catch (Exception e) {
                            DebugLog.log("DisplaySingerView", "displaySingerName: " + displaySingerName + ", displayAlbumName: " + displayAlbumName);
                            e.printStackTrace();
                        }

                        // Normal text is drawn first and highlighted text after it, left to right.
                        // textX advances by each piece's measured width so the next piece starts
                        // where this one ends.
                        if(!TextUtils.isEmpty(firstPart)){
                            canvas.drawText(firstPart, textX, baselineY, textPaint);
                            float currentWidth = textPaint.measureText(firstPart);
                            textX += currentWidth;
                        }
                        if(!TextUtils.isEmpty(secondPart)){
                            canvas.drawText(secondPart, textX, baselineY, highlightPaint);
                            float currentWidth = highlightPaint.measureText(secondPart);
                            textX += currentWidth;
                        }
                        // Holds whatever follows the last processed span; it is drawn with the
                        // normal paint after the loop.
                        tempString = displaySingerName.substring(previousIndex);

                    }
                }
                if (!TextUtils.isEmpty(tempString)){
                    canvas.drawText(tempString, textX, baselineY, textPaint);
                    float currentWidth = textPaint.measureText(tempString);
                    textX += currentWidth;
                }
                if (flag && !TextUtils.isEmpty(singerEllipsis)){
                    canvas.drawText(singerEllipsis, textX, baselineY, textPaint);
                }
            } else {
                // Without span data, the clipped name and its ellipsis are drawn as one string at
                // the left edge.
                String singerPlusEllipsis = displaySingerName
                        + (!TextUtils.isEmpty(singerEllipsis) ? singerEllipsis : "");
                canvas.drawText(singerPlusEllipsis, 0.0F, baselineY, textPaint);
            }
        }
		// The album starts at singerWidth, which already includes the singer's ellipsis width, so
		// the album follows that ellipsis.
		if (albumWidth > 0){
			String albumPlusEllipsis = displayAlbumName + (!TextUtils.isEmpty(albumEllipsis) ? albumEllipsis : "");
			canvas.drawText(albumPlusEllipsis, singerWidth, baselineY, textPaint);
		}
	}

	/**
	 * Rebuilds displaySingerName, displayAlbumName, their widths and their ellipses from the raw
	 * names. The album part gets the separator prefix and is skipped when it matches a fixed
	 * placeholder name. Nothing is clipped unless the combined text is wider than the view.
	 */
	private void ellipsize(){
		if (TextUtils.isEmpty(singerName) && TextUtils.isEmpty(albumName)) {
			return;
		}
		String display = "";
		singerEllipsis = null;
		albumEllipsis = null;
		if (!TextUtils.isEmpty(singerName)) {
			displaySingerName = singerName;
			singerWidth = textPaint.measureText(displaySingerName);
			display = displaySingerName;
		}
		if (!TextUtils.isEmpty(albumName) && !albumName.equals("未知专辑")) {
			displayAlbumName = " - " + albumName;
			albumWidth = textPaint.measureText(displayAlbumName);
			display += displayAlbumName;
		}
		if (TextUtils.isEmpty(display)) {
			return;
		}

		// when the text overflows, the album part may take up to two thirds of the width
		float displayWidth = textPaint.measureText(display);
		float viewWidth = getMeasuredWidth();
		float twoThirdsWidth = 2.0F * viewWidth / 3.0F;
		float oneThirdWidth = viewWidth - twoThirdsWidth;
		// With a view 300 px wide, the split points are 200 and 100. An album of 150 fits in two
		// thirds, so only the singer is clipped, to 300 - 150 - ellipsis. An album of 250 with a
		// singer of 80 clips only the album, to 300 - 80 - ellipsis. If both are wide, the singer
		// is clipped to 100 - ellipsis and the album to 200 - ellipsis.
		if (displayWidth > viewWidth) {
			if (albumWidth <= twoThirdsWidth) {
				String temp = DisplayUtils.clipToWidth(textPaint, displaySingerName, viewWidth - albumWidth - ellipsisWidth);
				// The clip is applied only when it returns a non-empty, shorter string; otherwise
				// the full name stays and no ellipsis is added.
				if (!TextUtils.isEmpty(temp) && !temp.equals(displaySingerName)) {
					displaySingerName = temp;
					singerEllipsis = "...";
					singerWidth = textPaint.measureText(displaySingerName) + ellipsisWidth;
				}
			} else if (singerWidth < oneThirdWidth) {
				String temp = DisplayUtils.clipToWidth(textPaint, displayAlbumName, viewWidth - singerWidth - ellipsisWidth);
				if (!TextUtils.isEmpty(temp) && !temp.equals(displayAlbumName)) {
					displayAlbumName = temp;
					albumEllipsis = "...";
					albumWidth = textPaint.measureText(displayAlbumName) + ellipsisWidth;
				}
			} else {
				String temp = DisplayUtils.clipToWidth(textPaint, displaySingerName, oneThirdWidth - ellipsisWidth);
				if (!TextUtils.isEmpty(temp) && !temp.equals(displaySingerName)) {
					displaySingerName = temp;
					singerEllipsis = "...";
					singerWidth = textPaint.measureText(displaySingerName) + ellipsisWidth;
				}
				temp = DisplayUtils.clipToWidth(textPaint, displayAlbumName, twoThirdsWidth - ellipsisWidth);
				if (!TextUtils.isEmpty(temp) && !temp.equals(displayAlbumName)) {
					displayAlbumName = temp;
					albumEllipsis = "...";
					albumWidth = textPaint.measureText(temp) + ellipsisWidth;
				}
			}
		}
	}

    /**
     * Returns the singer part width from the last draw, which is zero after setText until the view
     * draws again.
     */
    public float getmDisplaySingerWidth() {
        return singerWidth;
    }

    /**
     * Clears span data, names, display strings and widths, so onDraw draws nothing until ellipsize
     * fills them from the new name.
     */
    private void resetState() {
        int count = 0;
        spanCount = count;
        spannableText = null;
        spanCursor = count;
        pendingText = null;
        spanFlag = count;
        singerWidth = 0.0f;
        albumWidth = 0.0f;
        singerName = null;
        albumName = null;
        displaySingerName = null;
        displayAlbumName = null;
        singerEllipsis = null;
        albumEllipsis = null;
    }

    /**
     * Sets the paint size in pixels and redraws.
     */
    public void setTextSize(float unit){
        textPaint.setTextSize(unit);
        invalidate();
    }
}
