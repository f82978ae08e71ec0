/*
 * Sets up a full-screen lyric view by filling the inherited colour, size, padding and mode fields
 * before initView reads them. Colours saved in the audio settings override the defaults, and a
 * stored 0 means nothing was saved.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.lyric.FullScreenLyricView;
import com.zaltatro.viper.R;

public class KGFullScreenLyricView extends FullScreenLyricView {

	private TypedArray typedArray = null;
	private Context context;
	public KGFullScreenLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGFullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		// getFrontColor reads typedArray, so it must run after obtainStyledAttributes and before
		// the recycle below.
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		textSize = 20.0f;
		rowMargin = 3.0f;
		paddingX = paddingY = context.getResources().getDimensionPixelSize(R.dimen.lyric_padding_width);
		// Index 3 falls back to the inherited shaderMode, so the base-class value stays when the
		// layout omits it. smoothMode falls back to 1.
		shaderMode = typedArray.getInteger(3, shaderMode);
		smoothMode = typedArray.getInteger(5, 1);
		typedArray.recycle();
		initView();
	}

    private int getFrontColor(){
        int color = 0xff4a8abf;
        if (typedArray != null) {
        	color = typedArray.getColor(2, 0xff4a8abf);
		}
        int lyricColor = AudioSettingsPreferences.getInstance().getLyticFrontColor();
        // A stored 0 selects the layout colour, or the fixed fallback when no attributes were
        // read.
        return  lyricColor == 0 ? color : lyricColor;
    }
    private int getBackgroundColor(){
        int lyricColor = AudioSettingsPreferences.getInstance().getLyticBackgroundColor();
        return lyricColor == 0 ? 0xffd6d6d6 : lyricColor ;
    }
}
