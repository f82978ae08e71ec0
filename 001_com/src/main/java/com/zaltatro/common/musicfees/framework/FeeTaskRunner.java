package com.zaltatro.common.musicfees.framework;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.utils.FeeRequestUtils;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the fee task that the worker handed to the activity's fee delegate, on the manager's sub
 * thread: queries the fees of the task's records as FloatMainView does for one song, hands each
 * song to its item and to the task's listener, lets the task check them (checkComplete: a song to
 * pay for goes to its listener's fee prompt) and, with none to pay for, carries it on
 * (convertStatus), then releases the task so the worker takes the next.
 */
public class FeeTaskRunner implements FeeSubTask {

    private final FeeTask<?> task;

    public FeeTaskRunner(FeeTask<?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.onStart();
            if (querySongs(task)) {
                task.onStop();
                if (!task.checkComplete()) {
                    task.convertStatus(task.getStatus());
                }
            }
        } finally {
            task.release();
        }
    }

    /** Whether the query answered the task's songs; the delegate's view queries them again with it. */
    public static <T> boolean querySongs(FeeTask<T> task) {
        List<FeeTaskItem<T>> items = task.getItems();
        FeeTaskInfo info = task.getInfo();
        if (items == null || info == null) {
            return false;
        }
        List<FeeTaskItem<T>> queried = new ArrayList<>();
        List<MediaItemEntity> records = new ArrayList<>();
        for (FeeTaskItem<T> item : items) {
            MediaItemEntity record = item == null ? null : task.createRecord(item.getValue());
            if (record != null) {
                item.setRecord(record);
                queried.add(item);
                records.add(record);
            }
        }
        if (records.isEmpty()) {
            return false;
        }
        MusicFeesResponse response = new ListUtils().queryFees(records, info.getSource(), info.getActionName(),
                info.getTypeValue(), FeeRequestUtils.getRequestId(), UserVipHelper.hasLoginUser());
        if (response == null || response.getSongs() == null) {
            return false;
        }
        List<FeeSong> songs = response.getSongs();
        for (int i = 0; i < songs.size() && i < queried.size(); i++) {
            FeeTaskItem<T> item = queried.get(i);
            item.setSong(songs.get(i));
            if (task.listener != null) {
                task.listener.onSongChanged(items.indexOf(item), songs.get(i));
            }
        }
        return true;
    }
}
