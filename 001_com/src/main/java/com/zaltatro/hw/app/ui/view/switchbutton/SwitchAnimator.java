/*
 * Drives a stepped animation by repeatedly calling an AnimateListener from a Handler, about one
 * frame every 16 ms. animate sets the sign of a fixed step from the direction between its two
 * positions, runs the first frame at once, and each AnimateTask reposts itself while
 * shouldContinue returns true. The positions only choose the direction; the listener decides when
 * the animation ends.
 */
package com.zaltatro.hw.app.ui.view.switchbutton;

import android.os.Handler;
import android.os.Message;

class SwitchAnimator {

    /**
     * Message code used to remove or recognize pending frames on the handler.
     */
    private static int animateWhat = 256;
    private static int defaultSpeed = 7;
    private static int frameDelay = 16;

    private int startPosition;
    private int endPosition;
    private boolean running = false;
    /**
     * Created with the no-argument Handler constructor, so a SwitchAnimator must be built on a
     * thread with a Looper and all frames run there.
     */
    private AnimateHandler handler = new AnimateHandler();
    private int speed = defaultSpeed;
    private int step;

    private SwitchAnimator() {}

    static SwitchAnimator create() {
        return new SwitchAnimator();
    }


    SwitchAnimator setListener(AnimateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("onAnimateListener can not be null");
        }
        this.listener = listener;
        return this;
    }


    /**
     * Must follow setListener. Pending frames are removed first, so calling it again restarts
     * cleanly. Example: start 0, end 50, speed 7 gives step +7; equal positions call onEnd without
     * onStart.
     */
    void animate(int startPosition, int endPosition) {
        handler.removeMessages(animateWhat);
        running = true;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        step = speed;

        if (this.endPosition > this.startPosition) {
            step = Math.abs(speed);
        } else if (this.endPosition < this.startPosition) {
            step = -Math.abs(speed);
        } else { // no animation need
            running = false;
            listener.onEnd();
            return;
        }
        listener.onStart();
        new AnimateTask().run();
    }


    private AnimateListener listener;

    /**
     * Clearing running makes any frame already being handled return early; onEnd is not called
     * here.
     */
    void stop() {
        running = false;
        handler.removeMessages(animateWhat);
    }

    /**
     * Zero or negative speeds fall back to the default of 7 pixels-per-step value rather than
     * reversing or freezing the animation.
     */
    public void setSpeed(int speed) {
        if (speed <= 0) {
            this.speed = defaultSpeed;
        } else {
            this.speed = speed;
        }
    }


    public interface AnimateListener {
        public void onStart();
        public void onStep(int step);
        public boolean shouldContinue();
        public void onEnd();
    }


    private static class AnimateHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == animateWhat && msg.obj != null) {
                Runnable task = (Runnable) msg.obj;
                task.run();
            }
        }
    }


    class AnimateTask implements Runnable {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            prepare();
            listener.onStep(step);
            if (listener.shouldContinue()) {
                scheduleNext();
            } else {
                stop();
                listener.onEnd();
            }
        }

        private void prepare() {}

        private void scheduleNext() {
            Message message = handler.obtainMessage();
            message.what = animateWhat;
            message.obj = this;
            handler.sendMessageDelayed(message, frameDelay);
        }
    }

}
