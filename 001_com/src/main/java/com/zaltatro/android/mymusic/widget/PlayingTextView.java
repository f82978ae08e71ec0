/*
 * Draws a song name and a singer name on one line as "song - singer", optionally followed by an
 * icon, and shortens one or both with "..." to fit the width. Each onDraw recomputes the drawn
 * widths of the two parts and stores them. onTouchEvent uses those stored widths to decide whether
 * a tap landed on the song name, the singer name or elsewhere. It dims the pressed part while it
 * is held and calls the matching listener. Text comes from a LocalMusic when one is set, otherwise
 * from setSongAndSinger. Nothing is drawn before either is called.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 正在播放界面文字控件，自定义实现文字显示、宽度适配、点击状态实现
 */
public class PlayingTextView extends View implements SkinAware {
    private LocalMusic localMusic;
    private String songName, singerName;
    private Paint paint;
    /**
     * textHeight is the bound height of one wide glyph. It is both the text baseline and the
     * height of the touchable band.
     */
    private int textHeight , labelMarginLeft;
    /**
     * Measured once in init with the initial text size.
     */
    private float ellipsisWidth, separatorWidth;
    private Bitmap icon;
    /**
     * Widths of the two parts as last drawn, read by onTouchEvent. The right width includes the "
     * - " separator.
     */
    private float leftTextWidth, rightTextWidth;

    /**
     * Set on ACTION_DOWN over the matching part and cleared on up or cancel. While set, that part
     * is drawn at alpha 76 of 255.
     */
    private boolean leftPressed, rightPressed;

    private NameClickListener nameClickListener;
    private ContentClickListener contentClickListener;

    public PlayingTextView(Context context) {
        super(context);
        init();
    }

    public PlayingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setTextSize(getResources().getDimension(R.dimen.kg_primary_text_size));
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        paint.getTextBounds("我", 0, 1, bounds);
        textHeight = bounds.height();

        ellipsisWidth = paint.measureText("...") ;
        separatorWidth = paint.measureText(" - ");

        labelMarginLeft = getResources().getDimensionPixelSize(R.dimen.local_music_playing_item_label_margin_left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (localMusic == null && songName == null) {
            return;
        }
        // A LocalMusic takes priority over the plain strings. The right part carries its
        // separator, so its measured width includes it.
        String leftText = localMusic != null ? localMusic.getKGFile().getTrackName() : songName,
                rightText = " - " + (localMusic != null ? localMusic.getKGFile().getSingerName() : singerName);
        float textWidth = paint.measureText(leftText + rightText);
        leftTextWidth = paint.measureText(leftText);
        rightTextWidth = paint.measureText(rightText);


        // An icon reserves its width plus the margin, and textLength is the width left for text.
        int iconWidth = (icon == null ? 0 : icon.getWidth() + labelMarginLeft),
                textLength = getMeasuredWidth() - iconWidth;

        // Text is shortened only when both parts plus the right padding do not fit.
        if (textWidth > textLength - getPaddingRight()) {

            // Three cases. If the singer part uses under two thirds of the room, only the song is
            // cut: textLength 300 with a 150 singer part leaves 300-150-ellipsis-padding for the
            // song. If instead the song uses under a third, only the singer is cut. Otherwise both
            // are cut.
            if (rightTextWidth < 2 * textLength / 3f) {
                String newLeftText = DisplayUtils.clipTextToWidth(paint, leftText, textLength - rightTextWidth - ellipsisWidth - getPaddingRight());
                // The ellipsis is added only when clipping actually removed characters.
                if (!newLeftText.equals(leftText)) {
                    leftText = newLeftText + "...";
                }
                leftTextWidth = paint.measureText(leftText);
            } else if (leftTextWidth < textLength / 3f) {
                String newRightText = DisplayUtils.clipTextToWidth(paint, rightText, textLength - leftTextWidth - ellipsisWidth - getPaddingRight());
                if (!newRightText.equals(rightText)) {
                    rightText = newRightText + "...";
                }
                rightTextWidth = paint.measureText(rightText);
            } else {
                // Both parts are cut. With textLength 300 and padding 30, the song limit is
                // (300-10)/3 ≈ 96.7 minus the ellipsis, and the singer limit is (300-20)*2/3 ≈
                // 186.7 minus the ellipsis.
                String newLeftText = DisplayUtils.clipTextToWidth(paint, leftText, (textLength - getPaddingRight() / 3f) * 1 / 3f - ellipsisWidth);
                if (!newLeftText.equals(leftText)) {
                    leftText = newLeftText + "...";
                }
                leftTextWidth = paint.measureText(leftText);
                String newRightText = DisplayUtils.clipTextToWidth(paint, rightText, (textLength - getPaddingRight() * 2 / 3f) * 2 / 3f - ellipsisWidth);
                if (!newRightText.equals(rightText)) {
                    rightText = newRightText + "...";
                }
                rightTextWidth = paint.measureText(rightText);
            }

        }

        paint.setAlpha(leftPressed ? 76 : 255);
        canvas.drawText(leftText, 0, textHeight, paint);


        // The separator is always drawn at full alpha, starting at the end of the possibly
        // shortened song name.
        paint.setAlpha(255);
        canvas.drawText(" - ", leftTextWidth, textHeight, paint);


        paint.setAlpha(rightPressed ? 76 : 255);
        // The separator is already drawn, so it is removed from the singer part. As a regex, " - "
        // matches itself literally.
        rightText = rightText.replaceFirst(" - ", "");
        canvas.drawText(rightText, leftTextWidth + separatorWidth, textHeight, paint);

        if (icon != null) {
            // The icon sits labelMarginLeft past the end of both parts and is centred vertically
            // on the text height.
            canvas.drawBitmap(icon,
                    leftTextWidth + rightTextWidth + labelMarginLeft,
                    getPaddingTop() + (float) (textHeight - icon.getHeight()) / 2,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only within the text height. The song spans 0 to leftTextWidth,
                // and the singer spans up to leftTextWidth + rightTextWidth.
                if ((x >= 0 && x <= leftTextWidth) && event.getY() <= textHeight) {
                    leftPressed = true;
                } else if (x > leftTextWidth && (x <= leftTextWidth + rightTextWidth) && event.getY() <= textHeight) {
                    rightPressed = true;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Only the release position decides the click, so pressing one name and releasing
                // on the other triggers the other.
                boolean onText = event.getY() <= textHeight && x >= 0 && x <= leftTextWidth + rightTextWidth;
                // With no name listener set, a release on the text does nothing, because the
                // content branch requires a release off the text.
                if (nameClickListener != null && onText) {

                    if ((x >= 0 && x <= leftTextWidth)) {
                        nameClickListener.onNameClick(this);
                    } else if (x > leftTextWidth && (x <= leftTextWidth + rightTextWidth)) {
                        nameClickListener.onArtistClick(this);
                    }
                } else if (contentClickListener != null && !onText) {
                    // A tap beside the two names goes to the row's own action.
                    contentClickListener.onContentClick(this);
                }
                // 抬起后与取消一样清除按下状态
            case MotionEvent.ACTION_CANCEL:
                leftPressed = false;
                rightPressed = false;
                invalidate();
                break;

        }

        // Consuming every event, including the first down, keeps the rest of the gesture coming to
        // this view.
        return true;
    }


    @Override
    public void applySkin() {
        int primaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        // Until this runs the paint draws in its default black. Only the RGB part lasts, since
        // onDraw sets the alpha of each part itself.
        paint.setColor(primaryTextColor);

        invalidate();
    }


    public void setLocalMusic(LocalMusic localMusic) {
        // The strings from setSongAndSinger stay stored, and they show again if null is passed
        // here.
        this.localMusic = localMusic;
        invalidate();
    }

    /** Shows these names in place of a local song's. */
    public void setSongAndSinger(String songName, String singerName) {
        this.localMusic = null;
        // Null names become empty strings, so after this call onDraw always draws at least the
        // separator.
        this.songName = songName == null ? "" : songName;
        this.singerName = singerName == null ? "" : singerName;
        invalidate();
    }

    public void setIcon(Resources resource, int drawableResId) {
        // Zero or a negative id clears the icon. Any other id decodes a new bitmap on each call.
        if (drawableResId <= 0) {
            icon = null;
        } else {
            icon = BitmapFactory.decodeResource(resource, drawableResId);
        }

        invalidate();
    }

    public void setOnNameClickListener(NameClickListener nameClickListener) {
        this.nameClickListener = nameClickListener;
    }

    public void setContentClickListener(ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /** A tap on the view beside the names. */
    public interface ContentClickListener {
        void onContentClick(View v);
    }

    /**
     * 控件点击接口，用于响应单个字段
     */
    public interface NameClickListener {
        /**
         * 名称被点击
         */
        void onNameClick(View v);

        /**
         * 艺术家被点击
         */
        void onArtistClick(View v);
    }
}
