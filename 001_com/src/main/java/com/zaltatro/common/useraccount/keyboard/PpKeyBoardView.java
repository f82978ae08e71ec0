/*
 * Draws custom key backgrounds, icons and labels on top of the stock KeyboardView rendering,
 * styled by which of the three KeyboardUtil layouts (numeric, letter, function) is current. Each
 * onDraw fetches the current keyboard into a static field, walks its keys, and hands each key to a
 * per-layout method that matches on the key's primary code and calls drawKeyIcon and drawKeyLabel.
 * While the numeric layout is being drawn, each key also updates rightType, which getRightType
 * exposes.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import com.zaltatro.common.ResourceIds;

import java.util.List;

/**
 * 自定义绘制按键的键盘视图
 */

public class PpKeyBoardView extends KeyboardView {

    /**
     * Kept so the drawing methods can load drawables and colours from resources.
     */
    private Context context;
    private int screenHeight;
    private float density;
    /**
     * Static, so it is shared by every instance; onDraw refreshes it before drawKeyLabel reads it,
     * so drawKeyLabel depends on onDraw having run first.
     */
    private static Keyboard currentKeyboard;
    /**
     * Changes only while the numeric layout is drawn, and keeps its last value when no key
     * matches.
     */
    private int rightType = 1;//用flag来区分右侧按键的类型

    public PpKeyBoardView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    public PpKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * super.onDraw paints the default keys first, and the custom icons and labels are drawn over
     * them. When the current keyboard is none of the three layouts, nothing extra is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentKeyboard = KeyboardUtil.getKeyboard();
        //得到所需要的键盘
        List<Key> keys = currentKeyboard.getKeys();
        //遍历每一个键并判断KeyCode，从而在指定的位置添加图片，这样需要按键不同的图片来表示
        for (Key k : keys) {
            //当加载的是数字键盘的时候
            if (currentKeyboard.equals(KeyboardUtil.NUMERIC)) {
                updateRightType(k);
                drawNumericKey(k, canvas);
            } else if (currentKeyboard.equals(KeyboardUtil.LETTER)) {
                //当加载的是字母键盘的时候
                drawLetterKey(k, canvas);
            } else if (currentKeyboard.equals(KeyboardUtil.FUNCTION)) {
                //当加载的是功能键盘的时候
                drawFunctionKey(k, canvas);
            }
        }
    }

    /**
     * Branches test only codes[0]. In the third condition && binds tighter than ||, so code -4
     * counts only when it has a label, while 0, 741741, 88 and 46 count unconditionally.
     */
    private void drawNumericKey(Key k, Canvas canvas) {
        /**
         * 删除
         */
        if (k.codes[0] == -5) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_num_delete, canvas, k);
        }

        /**
         * 拉出
         */
        if (k.codes[0] == -3 && k.label == null) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_pull, canvas, k);
            drawKeyLabel(canvas, k);
        }

        /**
         * 数字、小数点
         */
        if (k.codes[0] == 0 || k.codes[0] == 741741 || k.codes[0] == 88 || k.codes[0] == -4 && k.label != null || k.codes[0] == 46) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key2, canvas, k);
            drawKeyLabel(canvas, k);
        }
    }

    private void drawLetterKey(Key k, Canvas canvas) {
        /**
         * 删除
         */
        if (k.codes[0] == -5) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_delete, canvas, k);
            drawKeyLabel(canvas, k);
        }

        /**
         * 大小写转换
         */
        if (k.codes[0] == -1) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_shift, canvas, k);
            drawKeyLabel(canvas, k);
        }

        /**
         * 数字切换
         */
        if (k.codes[0] == 123123 || k.codes[0] == 789789) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_123, canvas, k);
            drawKeyLabel(canvas, k);
        }

        /**
         * 空格
         */
        if (k.codes[0] == 32) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_space, canvas, k);
        }
    }

    private void drawFunctionKey(Key k, Canvas canvas) {
        if (k.codes[0] == 123123 || k.codes[0] == 456456) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_change, canvas, k);
            drawKeyLabel(canvas, k);
        }
        if (k.codes[0] == -5) {
            drawKeyIcon(ResourceIds.DrawableRes2.btn_keyboard_key_delete, canvas, k);
        }
    }


    /**
     * A code-0 key never gets the key's drawable state, so it is always painted in the default
     * state. The drawable is stretched to the key's full rectangle.
     */
    private void drawKeyIcon(int resId, Canvas canvas, Key k) {
        Drawable keyBackground = context.getResources().getDrawable(resId);
        int[] drawableState = k.getCurrentDrawableState();
        if (k.codes[0] != 0) {
            keyBackground.setState(drawableState);
        }
        keyBackground.setBounds(k.x, k.y, k.x + k.width, k.y + k.height);
        keyBackground.draw(canvas);
    }

    /**
     * 获取按键的type 以便区分右侧按键
     */
    private void updateRightType(Key k) {
        // Called for every numeric key in list order, so the last matching key wins: keys coded 0
        // and then 46 leave rightType at 3. A -4 key must carry a label here, because label.equals
        // is called on it.
        if (k.codes[0] == 0) {
            rightType = 1;
        } else if (k.codes[0] == 88) {
            rightType = 2;
        } else if (k.codes[0] == 46) {
            rightType = 3;
        } else if (k.codes[0] == -4 && k.label.equals("完成")) {
            rightType = 4;
        } else if (k.codes[0] == -4 && k.label.equals("下一项")) {
            rightType = 5;
        }
    }

    public int getRightType() {
        return rightType;
    }

    /**
     * 自定义画笔画不同字体大小
     */
    private void drawKeyLabel(Canvas canvas, Key k) {
        // Text is centred horizontally by Align.CENTER at x + width/2. The baseline sits half the
        // text height below the key centre: with y=100, height 80 and text height 30, the baseline
        // is 100+40+15=155.
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);

        //数字键盘小数点的大小
        if (k.codes[0] == 46) {
            // The decimal-point key (code 46) gets size 70; all other keys get 40.
            paint.setTextSize(70);
        } else {
            paint.setTextSize(40);
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        if (currentKeyboard.equals(KeyboardUtil.NUMERIC)) {
            //当加载的是数字键盘的时候
            if (k.label != null) {
                paint.getTextBounds(k.label.toString(), 0, k.label.toString().length(), bounds);
                canvas.drawText(k.label.toString(), k.x + k.width / 2, k.y + k.height / 2 + bounds.height() / 2, paint);
            } else {
                if (k.codes[0] == -3) {
                    // The multiplication runs before the integer division, so the icon fills 9/20
                    // to 11/20 of the width and 3/8 to 5/8 of the height. For a 200x80 key that is
                    // x+90..x+110 and y+30..y+50.
                    k.icon.setBounds(k.x + k.width * 9 / 20, k.y + k.height * 3 / 8, k.x + k.width * 11 / 20, k.y + k.height * 5 / 8);
                    k.icon.draw(canvas);
                } else if (k.codes[0] == -5) {
                    // The icon spans 40%–60% of the width and 32.8%–67.2% of the height, with each
                    // offset truncated to int.
                    k.icon.setBounds(k.x + (int)(k.width * 0.400), k.y + (int)(k.height * 0.328), k.x + (int)(k.width * 0.600), k.y + (int)(k.height * 0.672));
                    k.icon.draw(canvas);
                }
            }
        } else if (currentKeyboard.equals(KeyboardUtil.LETTER)) {
            //当加载的是字母键盘的时候
            if (k.label != null) {
                paint.setColor(context.getResources().getColor(ResourceIds.ColorIds.color_3c3c3c));
                paint.getTextBounds(k.label.toString(), 0, k.label.toString().length(), bounds);
                canvas.drawText(k.label.toString(), k.x + k.width / 2, k.y + k.height / 2 + bounds.height() / 2, paint);

            }
        } else if (currentKeyboard.equals(KeyboardUtil.FUNCTION)) {
            //当加载的是功能键盘的时候
            paint.setColor(context.getResources().getColor(ResourceIds.ColorIds.color_3c3c3c));
            // The label is used without a null check, so every key passed in here needs a label;
            // drawFunctionKey only passes keys coded 123123 or 456456.
            paint.getTextBounds(k.label.toString(), 0, k.label.toString().length(), bounds);
            canvas.drawText(k.label.toString(), k.x + k.width / 2, k.y + k.height / 2 + bounds.height() / 2, paint);
        }
    }
}
