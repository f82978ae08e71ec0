/*
 * Runs a background thread that counts down whole seconds and reports each value to a
 * TickListener. startCountdown sets the start value and wakes the thread, which then calls onTick
 * with seconds, seconds-1, down to 0, one second apart. pauseCountdown sets the count to -1 and
 * stopCountdown ends the loop. While paused or idle the thread sleeps in 5-second steps, and the
 * interrupt sent by each control method cuts that sleep short.
 */
package com.zaltatro.android.setting.bootsound.util;

public class RecordCountdownTimer extends Thread {

    // 当前显示的秒数
    private int remainingSeconds = -1;
    private boolean paused = true;
    private TickListener listener; // 倒计时监听
    private boolean finished = false;

    public RecordCountdownTimer(TickListener listener) {
        super("BootSoundRecordTimer");
        this.listener = listener;
        start();
    }

    @Override
    public void run() {
        while (!finished) {
            // The catch falls through instead of continuing, so an interrupt from startCountdown
            // goes straight to the tick branch without waiting out the 5 seconds.
            if (paused || remainingSeconds == -1) {
                try {
                    sleep(5000);
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (remainingSeconds >= 0) {
                try {
                    int tick;
                    TickListener tickListener;
                    synchronized (this) {
                        // The decrement uses the same lock as the control methods, so a pause
                        // landing in between yields -1 and no tick; after tick 0 the count becomes
                        // -1 and the thread returns to idle sleeping.
                        tick = remainingSeconds >= 0 ? remainingSeconds-- : -1;
                        tickListener = listener;
                    }
                    if (tick >= 0 && tickListener != null) {
                        tickListener.onTick(tick);
                    }
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startCountdown(int seconds) {
        if (seconds <= 0) {
            throw new IllegalArgumentException("maxTime must > 0");
        }
        synchronized (this) {
            this.remainingSeconds = seconds;
        }
        this.paused = false;
        this.interrupt();
    }

    public void pauseCountdown() {
        synchronized (this) {
            remainingSeconds = -1;
        }
        this.paused = true;
        this.interrupt();
    }

    public void stopCountdown() {
        finished = true;
        synchronized (this) {
            // finished ends the loop, and clearing the listener under the lock means no later tick
            // reaches it.
            this.remainingSeconds = -2;
            listener = null;
        }
        this.paused = false;
        this.interrupt();
    }

    public interface TickListener {
        void onTick(final int countdownTime);
    }

}
