/*
 * Tracks one play session in static state. setCurrentState records the current play type;
 * startOrEndStatistic opens a session when playback starts and closes it when playback stops;
 * startStatistic opens a session or restarts it when the type changes. A playingType of -1 marks
 * no open session, and elapsed time is only logged when DebugLog.isDebug is set.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.utils.DebugLog;

public class PlayTimeStatistics {

    private static int playingType = -1;
    private static long startTime;
    private static int currentState = -1;

    public static void setCurrentState(int state){
        if (DebugLog.isDebug)
            DebugLog.log("jdoe-playtime", "setCurrentState: " + state);
        currentState = state;
    }
    public static void startOrEndStatistic(boolean isPlaying) {
        if (DebugLog.isDebug)
            DebugLog.log("jdoe-playtime", "startOrEndStatistic isPlaying: " + isPlaying);

        // E.g. with state 3, a true call at t=1000 sets startTime to 1000 and playingType to 3. A
        // later false call clears both, but a false call in the same millisecond as the start
        // fails the currentTime > startTime check and is ignored.
        final long currentTime = System.currentTimeMillis();
        // 记录
        if (playingType == -1 && isPlaying) {
            startTime = currentTime;
            playingType = currentState;

        } else if (currentTime > startTime && !isPlaying && playingType != -1) {
            //清空
            startTime = 0L;
            playingType = -1;
        }

        if (DebugLog.isDebug)
            DebugLog.log("jdoe-playtime", "startStatistic----time = "+(currentTime - startTime) + "currentType = " + playingType +"---currentState = "+currentState);
    }

    public static void startStatistic() {
        // If the same type is already open, its start time is kept; a different type restarts the
        // clock at now with the new type.
        if (playingType != -1 && playingType == currentState) {
            return;
        }
        if (DebugLog.isDebug)
            DebugLog.log("jdoe-playtime", "startStatistic");

        // 记录
        final long currentTime = System.currentTimeMillis();
        if (playingType == -1){
            startTime = currentTime;
            playingType = currentState;
        }
        else if (playingType != currentState && currentTime > startTime) {
            startTime = currentTime;
            playingType = currentState;
        }

        if (DebugLog.isDebug)
            DebugLog.log("jdoe-playtime", "startStatistic----time = "+(currentTime - startTime) + "currentType = " + playingType +"---currentState = "+currentState);
    }

}
