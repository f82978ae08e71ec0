/*
 * Cycles a list of strings through a TextSwitcher with vertical in and out animations.
 * startSwitching runs a java.util.Timer that ticks every 3000 ms and posts each tick to the UI
 * thread, where advanceText moves curIndex and sets the next string. stopSwitching, setTextList
 * and detaching from the window all cancel the timer. makeView supplies the two TextViews and
 * shows defaultText until cycling begins.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文字上下滚动view
 */

public class VerticalTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private float textSize;
    private int textColor;
    protected String defaultText;
    private List<String> textList;
    private Context context;
    /**
     * The value -2 means no tick has run yet. The first tick raises it to -1, which yields no
     * text, so the first item appears on the second tick, about 3000 ms after start.
     */
    private int curIndex = -2;
    private Timer switchTimer;
    /**
     * Set while no timer runs, so startSwitching may start one. startSwitching clears it, and
     * stopSwitching sets it again.
     */
    private boolean stopped = true;
    private boolean clickable = true;

    public VerticalTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by their position in the styleable array, so these indices must
        // follow that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextSwitcher);
        // The size is in pixels, which is why makeView applies it with COMPLEX_UNIT_PX.
        textSize = a.getDimensionPixelOffset(3,
                getResources().getDimensionPixelSize(R.dimen.d1_textsize_28px));
        textColor = a.getColor(1,
                SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        defaultText = a.getString(2);
        clickable = a.getBoolean(0, true);
        a.recycle();
        this.context = context;
        textList = new ArrayList<>();
        // This call must come after the context and textList assignments, because setFactory
        // builds the child views through makeView, which reads both.
        initAnimations();
    }

    private void initAnimations() {
        setFactory(this);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.vertical_text_switcher_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.vertical_text_switcher_out);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextList(List<String> textList) {
        // Replacing the list stops the timer, so callers must call startSwitching again. curIndex
        // is kept and wraps to 0 if it is past the new end.
        stopSwitching();
        this.textList.clear();
        if (textList != null) {
            this.textList.addAll(textList);
        }
    }
    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }
    public void startSwitching() {
        try {
            // The flag stops a second call from starting a second timer.
            if (!stopped) {
                return;
            }
            if (switchTimer != null) {
                switchTimer.cancel();
                switchTimer = null;
            }
            stopped = false;
            switchTimer = new Timer();
            switchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduleAdvance();
                }
            }, 0, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSwitching() {
        stopped = true;
        if (switchTimer != null) {
            switchTimer.cancel();
        }
    }

    private void scheduleAdvance() {
        // Timer ticks run on a background thread, so the text change is posted to the view's UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                advanceText();
            }
        });
    }

    private void advanceText() {
        try {
            // While the view is hidden, ticks are skipped without moving the index.
            if (getVisibility() != VISIBLE) {
                return;
            }
            curIndex++;
            String text = getCurItemString();
            if (text == null) {
                return;
            }
            // An unchanged string is not set again, so a one-item list does not replay the
            // animation on every tick.
            if (!text.equals(lastDisplayedText)) {
                setText(text);
                lastDisplayedText = text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前显示的文字
     */
    private String getCurItemString() {
        if (textList == null || textList.isEmpty()) {
            return null;
        }
        int index = getCurIndex();
        if (index >= 0 && index < textList.size()) {
            return textList.get(index);
        }
        return null;
    }

    private int getCurIndex() {
        if (textList == null || textList.isEmpty()) {
            curIndex = -1;
        } else {
            // The index wraps to the first item; with three items, index 3 becomes 0.
            if (curIndex >= textList.size()) {
                curIndex = 0;
            }
        }

        return curIndex;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setMaxLines(1);
        tv.setTextColor(textColor);
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tv.setIncludeFontPadding(false);
        tv.setClickable(clickable);
        // During construction curIndex is still -2, so both views built by setFactory get
        // defaultText.
        if (curIndex == -2 || textList.size() == 0) {
            tv.setText(defaultText);
            lastDisplayedText = defaultText;
        }
        return tv;
    }

    private String lastDisplayedText;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSwitching();
    }
}
