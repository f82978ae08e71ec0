/*
 * Vertical wheel picker that draws a list of strings around the centered selected item and lets
 * the user drag it. Dragging changes scrollOffset, and past half a row it rotates the list by one
 * so the selection keeps the same index. On release, a Timer task ticks every 10 ms, and a Handler
 * eases the offset back to zero and then reports the centered string to the listener. Sizes come
 * from the measured height, and nothing is drawn before the first measure.
 */
package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 滚动选择器控件
 */
public class PickerView extends View {
    /**
     * 滚动监听接口接口
     */
    public interface OnSelectListener {
        void onSelect(String text);
    }

    private OnSelectListener listener;
    protected float lastTouchY;

    /**
     * Reports the string at selectedIndex, which after any rotation is the one drawn in the
     * center.
     */
    private void notifySelect() {
        if (listener != null)
            listener.onSelect(items.get(selectedIndex));
    }

    /**
     * 添加滚动监听
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private int maxTextSize;
    private int minTextSize;
    /**
     * These defaults are replaced in onMeasure. The distance between rows is itemSpacing * 2.8.
     */
    protected float unitHeight = 80;
    protected float itemSpacing = 40;
    protected float maxAlpha = 255;
    protected float minAlpha = 120;
    private int viewWidth;
    private int viewHeight;
    private Paint textPaint;
    private Paint otherPaint;
    /**
     * Vertical shift in pixels of the whole wheel from rest. Positive values move items down.
     */
    protected float scrollOffset = 0;
    protected int selectedIndex;
    private Timer timer;
    private ScrollTask scrollTask;
    protected List<String> items;
    private boolean sizeReady = false;

    public PickerView(Context context) {
        super(context);
        initPaints();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The passed list itself is kept and later reordered by rotations; it is not copied. The
     * starting selection is index size / 4, for example 2 for an 8-item list.
     */
    public void setData(List<String> datas) {
        this.items = datas;
        selectedIndex = datas.size() / 4;
        invalidate();
    }

    /**
     * Rotates the list until the chosen item sits at index size / 2. Example: with 7 items and
     * selected 5, turnLength is 3 - 5 = -2, so two forward rotations move that item to index 3,
     * and selectedIndex ends at 3.
     */
    public void setSelected(int selected) {
    	this.selectedIndex=selected;
    	//选中项距中间位置的项数
    	int turnLength=this.items.size()/2-selectedIndex;
    	//如果选中的下标大于中间值
    	if(turnLength<0){
    		for(int i=0;i<-turnLength;i++){
        		rotateForward();
        		this.selectedIndex--;
        	}
    	}else if(turnLength>0){
    		for(int i=0;i<turnLength;i++){
        		rotateBackward();
        		this.selectedIndex++;
        	}
    	}
        invalidate();
    }

    /**
     * Matches with equals and selects the first hit. A string not in the list changes nothing.
     */
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Moves the head to the tail, which shifts every item up one index; rotateBackward does the
     * reverse. Both need a non-empty list.
     */
    private void rotateForward() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void rotateBackward() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    public void setMaxTextsize(int size) {
        maxTextSize = size;
    }

    public void setMinTextsize(int size) {
        minTextSize = size;
    }

    /**
     * Splits the height into seven units, and itemSpacing is unit / 2.2. Example: a height of 700
     * gives a unit of 100, a spacing of about 45.5 and a row pitch of about 127.3. Text sizes are
     * reset here to 18 and 14 dp, replacing any values set through the setters.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        unitHeight = viewHeight / 7.0f;
        maxTextSize = DisplayUtils.dip2px(getContext(), 18.0f);
        minTextSize = DisplayUtils.dip2px(getContext(), 14.0f);
        itemSpacing = unitHeight / 2.2f;
        sizeReady = true;
        invalidate();
    }

    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<String>();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Timer is cancelled on detach, and a cancelled Timer cannot schedule again, so a new
        // one is made when the view returns to a window.
        if (timer == null)
            timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Drops ticks already posted to the handler, so no settle step runs after detach.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!sizeReady)
            return;
        drawCenterText(canvas);
    }

    private void drawCenterText(Canvas canvas) {
        // Size and alpha fall off as the center item moves away: at offset 0 it gets the maximum
        // size and an alpha of 255.
        float factor = computeScale(viewHeight / 4f, scrollOffset);
        textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * factor);
        textPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * factor));
        float x = (float) (viewWidth / 2f);
        float y = (float) (viewHeight / 2f + scrollOffset);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Shifts the baseline by half of the font's top plus bottom, so the middle of the text,
        // not its baseline, lands at y.
        y -= (fmi.bottom / 2f + fmi.top / 2f);
        canvas.drawText(items.get(selectedIndex), x, y, textPaint); 
        
        // Draws neighbors until either end of the list. The list does not wrap, so rows past the
        // ends stay blank.
        for (int i = 1; selectedIndex - i >= 0; i++)
            drawItem(canvas, i, -1);
        for (int i = 1; selectedIndex + i < items.size(); i++)
            drawItem(canvas, i, 1);
    }

    /**
     * pos is the number of rows from the center, and dict is -1 above and 1 below. The distance
     * from the center is pos * pitch plus the offset in that direction, so the item above comes
     * closer as the wheel moves down. Every neighbor uses the minimum alpha, and only its size
     * varies.
     */
    private void drawItem(Canvas canvas, int pos, int dict) {
        float offsetYItem = itemSpacing * 2.8f * pos + dict * scrollOffset;
        float factor = computeScale(viewHeight / 4f, offsetYItem);
        otherPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * factor);
        otherPaint.setAlpha((int) (minAlpha));
        float x = (float) (viewWidth / 2f);
        float y = (float) (viewHeight / 2f + dict * offsetYItem);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        y -= (fmi.bottom / 2f + fmi.top / 2f);
        canvas.drawText(items.get(selectedIndex + pos * dict), x, y, otherPaint);
    }

    /**
     * Returns 1 - (ratio / radius)^2, clamped at 0. Example: a radius of 175 and an offset of 87.5
     * give 0.75, and any offset at or beyond the radius gives 0.
     */
    private float computeScale(float radius, float ratio) {
        float result = (float) (1.0 - Math.pow(ratio / radius, 2));
        return result < 0 ? 0f : result;
    }

    /**
     * Consumes every event, so the view keeps receiving the move and up events of a gesture it
     * started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            onTouchUp(event);
            break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any settle animation, so dragging resumes from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    protected void onTouchMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;
      //滑动超过半项时轮转列表
        if (scrollOffset > itemSpacing * 2.8f / 2f) {
            rotateBackward();
            scrollOffset -= itemSpacing * 2.8f;
        } else if (scrollOffset < -itemSpacing * 2.8f / 2f) {
            rotateForward();
            scrollOffset += itemSpacing * 2.8f;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // An offset already at zero needs no settling, and no selection is reported.
        if (Math.abs(scrollOffset) < 0.0001f) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // The task runs on the Timer thread and only posts messages, so the offset itself changes
        // on the handler's thread.
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * The Handler is built without a Looper, so it runs on the thread that created the view. Each
     * tick moves the offset 2 px toward zero, and under 2 px it snaps to 0. Example: 7 goes to 5,
     * 3 and 1, then snaps. The null check on scrollTask keeps a late tick from reporting twice.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2.0f) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2f;
            }
            invalidate();
        };
    };
	private boolean canScroll=true;

    public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * When canScroll is false, touch events are refused before they reach onTouchEvent, so the
     * wheel cannot be dragged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(canScroll)
        return super.dispatchTouchEvent(event);
        else
            return false;
    }
}
