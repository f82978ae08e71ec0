/*
 * Counts steps and estimates steps per minute from accelerometer events. onSensorChanged ignores
 * events arriving within 70 ms of the last accepted one, averages each axis over two samples into
 * a magnitude and feeds a 20-value window to detectPeak. A peak followed by a valley more than
 * stepThreshold lower records the peak's time, and notifies StepListeners when that time is over
 * 200 ms after the previous one. A SampleHandler on its own HandlerThread turns the recorded times
 * into a BPM every 3 seconds once scheduleBpmCalc has been called, and in manual mode emits
 * synthetic steps after a fixed delay.
 */
package com.zaltatro.android.netmusic.radio.runner.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.netmusic.radio.runner.LogHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 步频检测器
 */
public class StepDetector implements SensorEventListener {
    /**
     * Magnitudes are sensor values times 100, so 350 is a difference of 3.5 in sensor units; the
     * field is static and therefore shared by every instance.
     */
    public static int stepThreshold = 350;

    RunnerManager.BpmListener listener;
    /**
     * 峰值检测：前一次峰值
     */
    long lastPeakTime;
    long lastSampleTime;


    private long lastEventTime;
    private ArrayList<StepListener> stepListeners = new ArrayList<StepListener>();
    /** Steps notified so far, sensed and synthetic alike. */
    private int stepCount;

    /**
     * Latest ten step times on the nanoTime-based millisecond clock, oldest first; detectPeak
     * writes them and the handler thread copies and zeroes them, both under this array's lock.
     */
    private long[] stepTimes = new long[10];
    /**
     * Three latest BPM results, newest last: getBpm returns the newest, reportBpm their integer
     * mean.
     */
    private int[] bpmHistory = new int[3];
    public boolean manualMode = false;
    public int targetBpm = 1;

    /**
     * Starts at 1000, so the first peak must exceed 1000 plus stepThreshold.
     */
    int lastValue = 1000;// 前一次数据，用于拐点判断
    int[] peakValues = new int[2];
    long[] peakTimes = new long[2];
    boolean searchingPeak = true;

    private int[][] axisWindows = new int[3][2];
    private int[] magnitudes = new int[20];
    private final HandlerThread handlerThread;
    private SampleHandler handler;

    public StepDetector() {
        handlerThread = new HandlerThread("StepDetectorSensorEventListener");
        handlerThread.start();
        handler = new SampleHandler(handlerThread.getLooper());
    }

    public void setManualMode(boolean manualMode, int targetBpm) {
        this.manualMode = manualMode;
        if (manualMode) {
            // Values below 100 are raised to 100, and scheduleSample uses the result directly as
            // the delay in milliseconds before the next synthetic step.
            this.targetBpm = targetBpm > 100 ? targetBpm : 100;
            handler.scheduleSample(this.targetBpm);
        }
    }

    public void reportBpm() {
        if (listener != null)
            listener.onBpmChanged(averageValue(bpmHistory, bpmHistory.length));
    }

    public int getStepCount() {
        // stepCount is guarded by the stepListeners lock because notifyStep runs both from
        // detectPeak and from the handler thread.
        synchronized (stepListeners) {
            return stepCount;
        }
    }

    public void setBpmListener(RunnerManager.BpmListener listener) {
        this.listener = listener;
    }

    public void addStepListener(StepListener listener) {
        synchronized (stepListeners) {
            stepListeners.add(listener);
        }
    }

    private void notifyStep() {
        synchronized (stepListeners) {
            stepCount++;
            for (int i = 0; i < stepListeners.size(); i++) {
                stepListeners.get(i).onStep();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 为fps控制时间间隔
        long currentEventTime = currentTimeMillis();
        // Drops events under 70 ms after the last accepted one, capping the work near 14 samples
        // per second.
        if (currentEventTime - lastEventTime < 70) {
            return;
        }
        lastEventTime = currentEventTime;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each axis is scaled by 100 and truncated, e.g. 9.81 becomes 981.
            int current = magnitude(
                    new int[]{(int) (100 * event.values[0]), (int) (100 * event.values[1]), (int) (100 * event.values[2])}
            );

            System.arraycopy(magnitudes, 1, magnitudes, 0, magnitudes.length - 1);
            magnitudes[magnitudes.length - 1] = current;
            detectPeak(magnitudes);
            long dt = currentTimeMillis() - lastSampleTime;
            lastSampleTime = currentTimeMillis();
            LogHelper.logMessage("accelerate", dt + " " + current + "\n");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getBpm() {
        return bpmHistory[bpmHistory.length - 1];
    }

    /**
     * 峰值检测
     */
    private void detectPeak(int[] magnitudeArr) {
        // 当前值是否为拐点
        int last = magnitudeArr[magnitudeArr.length - 1];
        if (last >= magnitudeArr[magnitudeArr.length - 2]) {
            // 当前上升，前一点为波谷
            if (!searchingPeak) {
                // 做备份
                lastValue = magnitudeArr[magnitudeArr.length - 2];
                lastPeakTime = lastEventTime;

                // E.g. with stepThreshold 350, a peak of 1400 followed by a valley of 1000 differs
                // by 400, so a step is stored with the peak's time rather than the valley's.
                if (peakValues[1] - lastValue > stepThreshold) {
                    // 峰谷差超过阈值，记为一步
                    searchingPeak = true;

                    synchronized (stepTimes) {
                        // overwrite from timeline head
                        System.arraycopy(stepTimes, 1, stepTimes, 0, stepTimes.length - 1);// 覆盖
                        stepTimes[stepTimes.length - 1] = peakTimes[1];
                        checkStepInterval();
                    }
                } else {
                    // 滤波
                    if (peakValues[0] != 0 && peakTimes[0] != 0) {
                        // 不是首次使用
                        peakValues[1] = peakValues[0];
                        peakTimes[1] = peakTimes[0];
                    }
                }
            }

        } else {
            // 当前下降，前一点为波峰
            if (searchingPeak) {
                // E.g. after a valley of 1000, a sample of 1360 just before a drop is 360 above it
                // and becomes the new peak; smaller rises keep the search going.
                if (magnitudeArr[magnitudeArr.length - 2] - lastValue > stepThreshold) {
                    searchingPeak = false;
                    // 峰值列表向前滚动一位
                    peakValues[0] = peakValues[1];
                    peakTimes[0] = peakTimes[1];

                    //  新峰值
                    peakValues[1] = magnitudeArr[magnitudeArr.length - 2];
                    peakTimes[1] = lastEventTime;
                }
            }
        }
    }

    /**
     * 最新两步间距大于200ms的时候，触发一次步点监听
     */
    private void checkStepInterval() {
        // Before two steps exist, or right after the BPM task has zeroed the array, the older slot
        // is 0, so that step always passes.
        if (stepTimes[stepTimes.length - 1] - stepTimes[stepTimes.length - 2] > 200) {
            notifyStep();
        }
    }

    /**
     * 对三轴数据做相邻两次平均后，求合加速度
     */
    private int magnitude(int[] ints) {
        // All-zero previous values mark the first call, whose raw magnitude is returned without
        // averaging.
        if (axisWindows[0][1] == 0 && axisWindows[1][1] == 0 && axisWindows[2][1] == 0) {
            // starter
            for (int i = 0; i < axisWindows.length; i++) {
                axisWindows[i][1] = ints[i];
            }

            return (int) Math.sqrt(ints[0] * ints[0] + ints[1] * ints[1] + ints[2] * ints[2]);
        } else {
            for (int i = 0; i < axisWindows.length; i++) {
                System.arraycopy(axisWindows[i], 1, axisWindows[i], 0, axisWindows[i].length - 1);
                axisWindows[i][1] = ints[i];
            }

            // Each axis sum is halved with integer division before squaring, e.g. 980 and 991 give
            // 985.
            return (int) Math.sqrt(
                    Math.pow((axisWindows[0][0] + axisWindows[0][1]) / 2, 2) +
                            Math.pow((axisWindows[1][0] + axisWindows[1][1]) / 2, 2) +
                            Math.pow((axisWindows[2][0] + axisWindows[2][1]) / 2, 2)
            );
        }
    }

    /**
     * 去掉最大值和最小值后的平均值
     */
    long averageInterval(long[] arr, int length) {
        // Both extremes are dropped, so length must exceed 2: intervals 300, 320, 500, 310 give
        // (1430 - 500 - 300) / 2 = 315.
        long element = 0;
        long sum = 0;
        long max, min;
        max = min = arr[0];

        for (int i = 0; i < length; i++) {
            element = arr[i];
            sum += element;
            if (max < element) max = element;
            if (min > element) min = element;
        }

        return (sum - max - min) / (length - 2);
    }

    int averageValue(int[] arr, int length) {
        long sum = 0;
        for (int i = 0; i < length; i++) {
            sum += arr[i];
        }
        // Integer mean that includes any zeros still in the array, e.g. {0, 0, 120} gives 40.
        return (int) (sum / length);
    }

    private long currentTimeMillis() {
        return System.nanoTime() / 1000 / 1000;
    }

    public class SampleHandler extends Handler {
        private static final int MESSAGE_SAMPLE = 1;
        private static final int MESSAGE_BPM_CALC = 2;

        public SampleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SAMPLE:
                    // With manual mode off, the message is dropped without rescheduling, which
                    // ends the synthetic step loop.
                    if (!manualMode) {
                        return;
                    }
                    notifyStep();
                    scheduleSample(targetBpm);
                    break;
                case MESSAGE_BPM_CALC:
                    long[] arr;
                    synchronized (stepTimes) {
                        // Copying and clearing under the lock puts any steps recorded during this
                        // calculation into the next window.
                        arr = Arrays.copyOf(stepTimes, stepTimes.length);
                        Arrays.fill(stepTimes, 0);
                    }

                    long[] intervalArray = new long[arr.length - 1];// step interval
                    long result = 0;
                    int counter = 0;
                    for (int i = 0; i < arr.length - 1; i++) {
                        // Only non-zero pairs more than 200 ms apart count, e.g. 0, 1000, 1500,
                        // 1600 yield one interval of 500.
                        if (arr[i + 1] != 0 && arr[i] != 0 && arr[i + 1] - arr[i] > 200) {
                            intervalArray[counter] = arr[i + 1] - arr[i];
                            counter++;
                        }
                    }

                    if (manualMode) {
                        result = 60000 / targetBpm;
                    } else {
                        // Fewer than three intervals leave result at 0, which is stored and
                        // reported like any other value.
                        if (counter > 2) {
                            long averageInterval = averageInterval(intervalArray, counter);

                            if (averageInterval == 0) {
                                // 除0
                                result = -1;
                            } else {
                                // E.g. an average interval of 500 ms gives 120.
                                result = 60000 / averageInterval;
                            }
                        }
                    }

                    if (result != -1) {
                        // 更新最新bpm
                        System.arraycopy(bpmHistory, 1, bpmHistory, 0, bpmHistory.length - 1);
                        bpmHistory[bpmHistory.length - 1] = (int) result;

                        reportBpm();
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.info("demo run bpm", "平均间隔为0，注意此错误");
                        }
                    }

                    // Always reschedules itself, so after a first scheduleBpmCalc the calculation
                    // repeats every 3 seconds.
                    scheduleBpmCalc();
                    break;
            }
        }

        public void scheduleSample(int bpVal) {
            // Removing pending messages first keeps at most one message of each kind queued.
            removeMessages(MESSAGE_SAMPLE);
            sendEmptyMessageDelayed(MESSAGE_SAMPLE, bpVal);
        }

        public void scheduleBpmCalc() {
            removeMessages(MESSAGE_BPM_CALC);
            sendEmptyMessageDelayed(MESSAGE_BPM_CALC, 3000);
        }
    }
}
