package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The queue's page dots with a guide: while there is a page to swipe to, the queue panel shows
 * and the guide has not been dismissed, a ring marks the next page's dot. The first touch on the
 * queue pages dismisses it.
 */
public class GuidePlayerQueueSpotter extends SkinPlayerQueueSpotter {
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dismissed;
    private boolean queueHidden;

    public GuidePlayerQueueSpotter(Context context) {
        super(context);
        initGuide();
    }

    public GuidePlayerQueueSpotter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGuide();
    }

    public GuidePlayerQueueSpotter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGuide();
    }

    private void initGuide() {
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        guidePaint.setColor(0xCCFFFFFF);
    }

    /** Touches on the spotter's area go to the listener (the queue bar forwards them to the pages). */
    public void setSpotterLayoutOnTouchListener(OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    /** Ends the guide. */
    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            invalidate();
        }
    }

    /** While the queue is hidden the guide is not drawn. */
    public void setQueueHidden(boolean hidden) {
        queueHidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int next = getCurrentPage() + 1;
        if (dismissed || queueHidden || next >= getPageCount()) {
            return;
        }
        canvas.drawCircle(dotCenterX(next), getHeight() / 2f, dotSize(), guidePaint);
    }
}
