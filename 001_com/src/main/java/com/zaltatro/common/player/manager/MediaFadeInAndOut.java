/*
 * Ramps playback volume up or down in small timed steps on its own HandlerThread. It drives the
 * given KGPlayer, or PlaybackServiceUtil when that player is null. startFade posts a start message
 * (what 0). The start message notifies the earlier listener of the interruption, stores the new
 * type and listener, sets the starting volume and schedules the first step message (what 1). Each
 * step moves currentVolume and applies it unless PlaybackStatus says otherwise, then reschedules
 * itself until the volume reaches 0 or 1 and calls onFadeEnd. currentVolume, isFading,
 * fadeStartTime and the stored listener are shared by these messages and carry over from one fade
 * to the next.
 */
package com.zaltatro.common.player.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 渐入渐出控制类
 */
public class MediaFadeInAndOut {
    private Context context;
    private final String tag = "MediaFadeInAndOut";

    /**
     * 播放器属性: FadeIn or FadeOut
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FADETYPE {
        int FADE_IN = 1;
        int FADE_OUT = 2;
    }

    /**
     * 播放器属性: FadeIn or FadeOut or OFF
     */
    private final int fadeTypeOff = 0;
    /**
     * Each requested type is compared against this value. Any other value, FADE_OUT or 0 included,
     * is handled as a fade out.
     */
    private final int fadeTypeIn = 1;
    private int fadeType = fadeTypeIn; // 默认为渐入

    /**
     * 播放器执行渐入渐出的间隔
     */
    private final int fadeInterval = 20;

    /**
     * 渐入渐出总共变化的次数
     */
    private final int fadeStepCount = 10;

    /**
     * 播放器音量的最大值
     */
    private final float maxVolume = 1f;
    /**
     * 播放器音量的最小值
     */
    private final float minVolume = 0f;
    /**
     * 当前音量大小
     */
    private float currentVolume = maxVolume;
    /**
     * 播放器音量减小时的步长
     */
    private final float fadeOutStep = (maxVolume - minVolume) / fadeStepCount;
    /**
     * 播放器音量增大时的步长
     */
    private final float fadeInStep = (maxVolume - minVolume) / (fadeStepCount * 2);
    /**
     * 渐入总时长
     */
    private final int fadeInDuration = 3000;
    /**
     * 渐出总时长
     */
    private final int fadeOutDuration = 1200;

    /**
     * FadeIn的begin消息延迟
     */
    private final int fadeInMessageDelay = 150;

    /**
     * FadeOut的begin消息延迟
     */
    private final int fadeOutMessageDelay = 120;

    //播放Fading的事件监听
    private FadeListener fadeListener = null;
    /**
     * Volatile because release() may clear it from a different thread from the handler thread that
     * reads it in applyVolume.
     */
    private volatile KGPlayer player = null;

    private volatile FadeHandler handler = null;
    private volatile Looper looper;
    private boolean isFading = false;
    private long fadeStartTime = 0;

    /**
     * @param player  播放器，空的话通过PlaybackServiceUtil设置音量
     */
    public MediaFadeInAndOut(Context context, KGPlayer player) {
        this.context = context;
        this.player = player;
        // Each instance starts its own thread, and release() is what quits that thread's looper.
        HandlerThread thread = new HandlerThread("MediaFadeInAndOut_" + System.currentTimeMillis());
        thread.start();
        looper = thread.getLooper();
        handler = new FadeHandler(looper);
    }

    /**
     * 退出渐变线程并释放播放器和监听
     */
    public void release() {
        // Quitting the looper discards any pending start or step messages, so an unfinished fade
        // stops where it is and onFadeEnd is never called.
        looper.quit();
        player = null;
        fadeListener = null;
    }

    /**
     * 渐入渐出播放工作
     *
     * @param delaytime Fading播放开始前的延时时间，传入0则立即开始
     */
    public synchronized void startFade(int fadeType, FadeListener listener, long delaytime) {
        if (!isReady()) {
            return;
        }

        if (DebugLog.DEBUG) {
            DebugLog.e(tag, "startFade: fadeType: " + fadeType + ", hasListener: " + (listener == null) + ", delaytime: " + delaytime);
        }
        // Drops a start request that is still waiting, so only the latest call within its delay
        // takes effect. The type travels in arg1 and the listener in obj.
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0, fadeType, 0, listener);
        handler.sendMessageDelayed(message, delaytime);
    }

    public void setFadeTypeAndListener(int fadeType, FadeListener listener) {
        this.fadeType = fadeType;
        this.fadeListener = listener;
    }

    private boolean isReady() {
        return handler != null;
    }

    /**
     * 设置音量
     */
    private void applyVolume(float volume) {
        // A null player, whether passed at construction or cleared by release(), sends the volume
        // through PlaybackServiceUtil instead.
        if (player != null) {
            player.setVolume(volume);
        } else {
            PlaybackServiceUtil.setVolumeRatio(volume);
        }
    }

    private class FadeHandler extends Handler {
        public FadeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0: // FADE_START
                    if (!isReady()) {
                        return;
                    }

                    android.os.Process.setThreadPriority(-19);

                    // Removing pending step messages stops the previous fade's loop before the new
                    // one begins.
                    handler.removeMessages(1);
                    int tempFadeType = msg.arg1;
                    FadeListener tempFadeListener = null;

                    // FadeListener
                    try {
                        tempFadeListener = (FadeListener) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isFading) {
                        isFading = false;
                    }

                    // onFadeInterrupt goes to the listener stored before this request, not to the new
                    // one set on the next line.
                    FadeListener listener = fadeListener;
                    if (listener != null) {
                        listener.onFadeInterrupt();
                    }

                    setFadeTypeAndListener(tempFadeType, tempFadeListener);

                    // A volume at either end restarts from the fade's own start point: 0 for a
                    // fade in, 1 for a fade out. A value in between, left by an interrupted fade,
                    // is kept. For example, a fade out cut off at 0.4 and followed by a fade in
                    // climbs from 0.4.
                    if (currentVolume <= minVolume || currentVolume >= maxVolume) {
                        if (tempFadeType == fadeTypeIn) {
                            currentVolume = minVolume;
                        } else {
                            currentVolume = maxVolume;
                        }
                    }

                    applyVolume(currentVolume);
                    if (DebugLog.DEBUG) {
                        DebugLog.e(tag, "FADE_START: setVolume: " + currentVolume);
                    }

                    isFading = true;
                    fadeStartTime = SystemClock.uptimeMillis();
                    Message message = handler.obtainMessage(1, tempFadeType, 0, tempFadeListener);
                    if (tempFadeType == fadeTypeIn) {
                        sendMessageDelayed(message, fadeInMessageDelay);
                    } else {
                        sendMessageDelayed(message, fadeOutMessageDelay);
                    }
                    break;
                case 1: { // FADE_ING
                    final int tempFadeType2 = msg.arg1;
                    FadeListener tmpListener = fadeListener;
                    // fadeStartTime is reset on every rescheduled step, so this measures the gap
                    // since the previous step. The jump straight to the end volume happens only
                    // when one gap reaches 3000 ms for a fade in or 1200 ms for a fade out.
                    final int timeInterval = (int) (SystemClock.uptimeMillis() - fadeStartTime);
                    if (timeInterval >= (tempFadeType2 == fadeTypeIn ? fadeInDuration : fadeOutDuration)) {
                        if (tempFadeType2 == fadeTypeIn) {
                            currentVolume = maxVolume;
                        } else {
                            currentVolume = minVolume;
                        }
                    }
                    else {
                        if (tempFadeType2 == fadeTypeIn) {
                            // fadeInStep is (1 - 0) / (10 * 2) = 0.05 with a step every 150 ms, so
                            // a fade in from 0 takes about 20 steps, roughly 3000 ms. A fade out
                            // subtracts 0.1 every 120 ms, about 10 steps or 1200 ms.
                            currentVolume += fadeInStep;
                        } else {
                            currentVolume -= fadeOutStep;
                        }
                    }

                    // The clamp keeps the volume within 0..1, and a step that overshoots an end is
                    // set exactly to that end, which the equality check below relies on.
                    if (currentVolume <= minVolume) {
                        currentVolume = minVolume;
                    } else if (currentVolume >= maxVolume) {
                        currentVolume = maxVolume;
                    }

                    StringBuilder dlog = null;
                    if (DebugLog.DEBUG) {
                        dlog = new StringBuilder("FADE_ING: " + ", 用时timeInterval = " + timeInterval + ", " + (tempFadeType2 == fadeTypeIn ? "FadeIn" : "FadeOut") +
                                String.format(", mCurrentVolume = %s", currentVolume));
                    }

                    // 正在录音，音量调为0
                    if (!PlaybackStatus.isPlaybackActive()) {
                        if (DebugLog.DEBUG && dlog != null) {
                            dlog.append(", 正在录音, ");
                        }
                        applyVolume(0);
                    }

                    // 有其他播放, Fading就终止
                    else if (PlaybackStatus.isPlaybackReady()) {
                        if (DebugLog.DEBUG && dlog != null) {
                            dlog.append(", 有其他播放, ");
                        }
                    } else {
                        applyVolume(currentVolume);
                        if (DebugLog.DEBUG && dlog != null) {
                            dlog.append(", 正在执行setVolume: " + currentVolume);
                        }

                        if (currentVolume == minVolume || currentVolume == maxVolume) {
                            // 结束FadeIn / FadeOut
                            isFading = false;
                            if (tmpListener != null) {
                                tmpListener.onFadeEnd();
                            }
                            // Clearing the listener means a later start sends no onFadeInterrupt
                            // for a fade that already ended.
                            fadeListener = null;
                            if (DebugLog.DEBUG && dlog != null) {
                                dlog.append(", FadeEnd");
                            }
                        } else {
                            if (DebugLog.DEBUG && dlog != null) {
                                dlog.append(", isFading: " + isFading);
                            }
                            if (isFading) {
                                if (DebugLog.DEBUG && dlog != null) {
                                    dlog.append(", FadeNext, ");
                                }
                                fadeStartTime = SystemClock.uptimeMillis();
                                final Message message2 = handler.obtainMessage(1, tempFadeType2, 0, tmpListener);

                                Message message3 = handler.obtainMessage(1, tempFadeType2, 0, tmpListener);
                                if (tempFadeType2 == fadeTypeIn) {
                                    sendMessageDelayed(message3, fadeInMessageDelay);
                                } else {
                                    sendMessageDelayed(message3, fadeOutMessageDelay);
                                }
                            }
                        }
                    }

                    if (DebugLog.DEBUG) {
                        // dlog is non-null here because it was built under the same DEBUG check.
                        DebugLog.e(tag, dlog.toString());
                    }
                    break;

                }
                default:
                    break;
            }
        }
    }

    /**
     * 渐入渐出事件的监听接口
     */
    public interface FadeListener {
        /**
         * Called on the fade thread when a new start message arrives while this listener is still
         * stored, which is before its fade ended through onFadeEnd.
         */
        void onFadeInterrupt();

        /**
         * Called on the fade thread once the volume reaches 0 or 1, after which the stored
         * listener is cleared.
         */
        void onFadeEnd();
    }
}
