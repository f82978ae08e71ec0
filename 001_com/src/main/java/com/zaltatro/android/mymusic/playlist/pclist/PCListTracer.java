/*
 * Sends one statistics event for a chosen playlist number. The number is mapped to a fixed
 * EasyTraceIds constant and the task is queued through the background service utility with a fixed
 * source path.
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PCListTracer {
    /**
     * Numbers 1 to 7 and 9 to 13 each have an id. Any other number, such as 0, 8, a negative or
     * anything above 13, leaves traceId null.
     */
    public static void sendPlaylistTrace(int playlistIndex) {
        EasyTraceIds traceId = null;

        switch (playlistIndex) {
            case 1:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_1;
                break;
            case 2:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_2;
                break;
            case 3:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_3;
                break;
            case 4:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_4;
                break;
            case 5:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_5;
                break;
            case 6:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_6;
                break;
            case 7:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_7;
                break;

            case 9:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_9;
                break;
            case 10:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_10;
                break;
            case 11:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_11;
                break;
            case 12:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_12;
                break;
            case 13:
                traceId = EasyTraceIds.PC_LIST_PLAYLIST_13;
                break;
        }

        // With a null traceId the method returns without sending anything.
        if (null != traceId) {
            // Uses the application context, so calling code need not pass a Context.
            EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), traceId);
            // Every event gets the same source path, whatever the playlist number.
            task.setSource("/收藏/歌单/PC列表");
            BackgroundServiceUtil.trackTask(task);
        }
    }
}
