/*
 * Tracks one running or walking session from step events and steers the running radio's tempo from
 * the measured beat. StepDetector reports each step to StepCallback, which adds to the step count
 * and the kilometre distance and sends split data at each whole kilometre. The detector also
 * reports beat values, which go into a newest-first history; updateBpm averages that history at
 * most every 30 seconds to pick a new tempo. In running mode the new tempo goes straight to the
 * playback service, and in walking mode it is broadcast and saved. All times come from a monotonic
 * millisecond clock, not wall time.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.zaltatro.android.netmusic.radio.runner.log.MovementRecorder;
import com.zaltatro.android.netmusic.radio.runner.sensor.StepDetector;
import com.zaltatro.android.netmusic.radio.runner.sensor.StepListener;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.HelperProvider;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Arrays;

public class RunnerManager {
    public DistanceRecord distanceRecord = new DistanceRecord();
    private HelperProvider.Helper locationHelper;

    Context context;

    static RunnerManager instance;

    /**
     * Grows by weight/100000 per step, which treats weight as a step length in centimetres.
     */
    float distance;
    public MovementRecorder stepCounter;
    /**
     * Loaded from the saved run step length; a value of 75 adds 0.00075 km per step and 0.75 m to
     * distanceRecord.
     */
    public float weight;
    private StepDetector stepDetector;
    private SensorManager sensorManager;
    private StepCallback stepListener;
    private long startTime;
    private long pausedTotal;
    private long lastBpmCheck;
    private long stepCount;
    private int runMode = 274;//274：跑步，275：步行
    private boolean running = false;
    private boolean pausedByUser = false;
    private boolean suspended = false;
    private boolean countsDistance;
    private int currentBpm;
    /**
     * The newest beat value sits at index 0. The 100 slots start at zero, so averages taken before
     * enough reports arrive include zeros.
     */
    private int[] bpmHistory;
    /**
     * The next whole kilometre at which split data is sent; it is held at 1 while distance is
     * under 1.
     */
    private int nextKmMark;
    double distanceKm = 0;
    private static boolean enabledFlag = false;

    public static RunnerManager getInstance() {
        if (instance == null) {
            synchronized (RunnerManager.class) {
                if (instance == null) {
                    instance = new RunnerManager(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    private RunnerManager(Context context) {
        init(context);
    }

    public class DistanceRecord {
        double distance;
        long recordedTime;
        double recordedDistance;

        /** Keeps the distance (m) reached at this elapsed run time (ms). */
        public void recordDistance(long time) {
            recordedTime = time;
            recordedDistance = distance;
        }
    }

    /**
     * The step-counted distance (km) of this run: RunModePlayer shows it as the indoor distance
     * and the running screen polls it as the mileage.
     */
    public double getSpeed() {
        return distance;
    }

    public interface BpmListener {
        void onBpmChanged(int bpm);
    }

    private void init(Context context) {
        this.context = context;

        stepCounter = new MovementRecorder(context, true);
        bpmHistory = new int[100];
        bpmHistory[0] = 0;
        distance = 0;
        weight = CommonSettingPrefs.getInstance().getRunStepLength();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        stepDetector = new StepDetector();
        stepListener = new StepCallback();
        stepDetector.addStepListener(stepListener);
        stepDetector.setBpmListener(new BpmListener() {
            @Override
            public void onBpmChanged(int bpm) {
                // Shifts every entry one slot toward the end and drops the oldest, then stores the
                // new value at the front.
                System.arraycopy(bpmHistory, 0, bpmHistory, 1, bpmHistory.length - 1);
                bpmHistory[0] = bpm;
                updateBpm();
            }
        });
        locationHelper = HelperProvider.getInstance().createHelper();
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.debug("torah", "RunnerManager初始化完毕");
        }
    }

    /**
     * 根据最近的步频切换跑步电台的节奏值
     */
    private void updateBpm() {
        if (!running) {
            return;
        }
        // Only a jump of at least 10 from the current tempo switches music: from 150, an average
        // of 163 passes and 158 does not.
        if (!suspended && !pausedByUser && (currentTimeMillis() - lastBpmCheck >= 30000)) {
            lastBpmCheck = currentTimeMillis();
            // A duration of 27 makes getAverageBpm use the 9 newest values.
            int newBpm = getAverageBpm(27);
            newBpm = LogHelper.clampBpm(newBpm);
            if (newBpm - currentBpm >= 10 || currentBpm - newBpm >= 10) {     //跳变10BPM时切歌
                newBpm = LogHelper.roundToNearestFive(newBpm);
                if (newBpm != currentBpm) {
                    if (isRunningMode()) {
                        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isPausedByUser()
                                || PlaybackServiceUtil.isStreaming()) {
                            PlaybackServiceUtil.playWithFade(newBpm, true);
                            // currentBpm changes only if the player was playing, paused by the
                            // user or streaming; otherwise the same jump is tried again at the
                            // next check.
                            currentBpm = newBpm;
                        }
                    } else {
                        Intent intent = new Intent(KGIntent.runnerBpm90ChangedAction);
                        intent.putExtra("musicBpm", newBpm);
                        BroadcastUtils.send(intent);
                        CommonSettingPrefs.getInstance().setRunUsedBpm(newBpm);
                        currentBpm = newBpm;
                    }
                }
            }
            if (com.zaltatro.common.utils.DebugLog.isDebug) {
                com.zaltatro.common.utils.DebugLog.info("torah run bpm", "切歌使用的bpm" + " 使用值" + newBpm + " old " + currentBpm);
            }
        } else if (pausedByUser) {
            lastBpmCheck = currentTimeMillis();
        }
    }

    public Object[] getStatus() {
        // Fixed order: start, paused total, now, running, suspended, distance, steps, weight;
        // callers read it by index.
        return new Object[]{startTime, pausedTotal, currentTimeMillis(), running, suspended, distance, stepCount, weight};
    }

    public int getCadence() {
        long elapsed = getElapsedTime();
        if (elapsed > 0) {
            // Steps per minute: 300 steps over 120,000 ms give 150. Returns 0 on the first call,
            // when getElapsedTime only starts the clock.
            return (int) (stepCount * 1000 * 60 / elapsed);
        } else {
            return 0;
        }
    }

    public int getAverageBpm(int duration) {
        if (duration < 9) {
            // Below 9 the window would leave too few values once the extremes are dropped, so the
            // newest value is returned as it is.
            return bpmHistory[0];
        }
        int length = Math.min(duration / 3, bpmHistory.length);
        int[] tbpmHistory = Arrays.copyOf(bpmHistory, bpmHistory.length);
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.error("torah run bpm", "最近的bpm值,最新的在前面 " + Arrays.toString(tbpmHistory));
        }
        int bpm = 0;
        long sum = 0;
        int min = tbpmHistory[0];
        int max = tbpmHistory[0];
        for (int i = 0; i < length; i++) {
            sum += tbpmHistory[i];
            if (max < tbpmHistory[i]) {
                max = tbpmHistory[i];
            }
            if (min > tbpmHistory[i]) {
                min = tbpmHistory[i];
            }
        }
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            DebugLog.error("torah run getAverageBpm", "getAverageBpm 测试 length" + length);
        }
        // 去掉最大值和最小值后取平均
        bpm = (int) ((sum - max - min) / (length - 2));
        return bpm;
    }

    public int getDetectedSteps() {
        return stepDetector.getStepCount();
    }

    public double getDistance() {
        // Each call also hands the current distance to the recorder, so reading the value has a
        // side effect.
        stepCounter.addDistance(distance);
        return distance;
    }

    @Deprecated
    public void reset() {
        distance = 0;
        stepCount = 0;
        startTime = currentTimeMillis();
        lastBpmCheck = startTime;
    }

    public void handleCommand(int[] command) {
        // Code 1 sets the detector's manual mode, off when command[1] is 0 and otherwise on with
        // command[2]. Code 2 sets and saves the tempo, and other codes are ignored. The array must
        // hold every index the chosen branch reads.
        switch (command[0]) {
            case 1:
                if (stepDetector == null) {
                    return;
                }
                if (command[1] == 0) {
                    stepDetector.setManualMode(false, 1);
                } else {
                    stepDetector.setManualMode(true, command[2]);
                }
                break;
            case 2:
                currentBpm = command[1];
                CommonSettingPrefs.getInstance().setRunUsedBpm(currentBpm);
                break;
        }
    }

    public long getElapsedTime() {
        // Starts the clock lazily: the first call with no start time records now and returns -2
        // instead of an elapsed value.
        if (startTime == 0) {
            startTime = currentTimeMillis();
            return -2;
        }
        return currentTimeMillis() - startTime;
    }

    public static boolean isRunningMode() {
        return instance != null && instance.running && instance.runMode == 274;
    }

    public static boolean isWalkingMode() {

        return instance != null && instance.running && instance.runMode == 275;
    }

    public void setPaused(boolean paused) {
        pausedByUser = paused;

    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public int[] getProgress() {
        int[] ret = new int[2];
        ret[0] = (int) stepCount;
        ret[1] = (int) weight;
        return ret;
    }

    private long currentTimeMillis() {
        // nanoTime is monotonic, so these values only make sense compared with each other, never
        // with System.currentTimeMillis.
        return System.nanoTime() / 1000 / 1000;
    }

    class StepCallback implements StepListener {
        @Override
        public void onStep() {
            // Steps are dropped while suspended or not running, so they add to neither the count
            // nor the distance.
            if (suspended || !running) {
                return;
            }
            stepCount++;
            distance += (float) (weight / 100000.0);
            if (countsDistance) {
                distanceRecord.distance += weight / 100.0;
            }
            if (distance < 1) {
                nextKmMark = 1;
            }
            // Fires once per whole kilometre. At 1.0003 km it sends 1.0, truncated to two
            // decimals, with the three parts from splitDuration, then waits for 2. In walking mode
            // the data is sent only when outside-run mode is off.
            if (distance >= nextKmMark) {
                int[] time = LogHelper.splitDuration((int) getElapsedTime() / 1000);
                if (runMode == 274 || !AudioSettingsPreferences.getInstance().isOutsideRunMode()) {
                    PlaybackActions.sendRunParams((int) (distance * 100) / 100f, time[0], time[1], time[2]);
                }
                nextKmMark++;
            }
        }
    }

    public static boolean isEnabledFlag() {
        return enabledFlag;
    }

    public static void setEnabledFlag(boolean b) {
        enabledFlag = b;
    }
}
