package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listen check for a list of songs that is not locally encrypted (LocalEncryptListenFeeTask takes
 * those). mode decides how the songs reach playback: 0 opens them as the list, starting at
 * startPosition, 1 inserts and plays them, 2 enqueues them, 3 inserts them at subType.
 * With fees switched off and no forced check, the task is not ready, so FeeTaskManager runs
 * execute at once and the whole list plays. Otherwise it goes through the fee worker, and
 * convertStatus plays the items that are left once the fee dialog is done.
 */
public class ListFeesTask extends CommonListenFeeTask {
    private int mode = 0;
    private int startPosition;
    private boolean cloudFlag;
    private boolean playNow;
    private boolean autoPlayNext;
    private boolean silent;
    private boolean forceCheck;
    private int subType;
    private int requestType = -1;

    public ListFeesTask(KGMusicWrapper[] wrappers) {
        songWrappers = wrappers == null ? new KGMusicWrapper[0] : wrappers;
        initEntityMap();
        FeeTaskInfo info = new FeeTaskInfo();
        info.setName("Listen");
        info.setSource("play");
        info.setCount(songWrappers.length);
        setInfo(info);
        songIds = new ArrayList<>();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public void setPlayNow(boolean playNow) {
        this.playNow = playNow;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Sends the list through the fee worker even when fees are switched off. */
    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /** The fee request type the caller asked for; -1 when it named none. */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public boolean isReady() {
        setItems(loadItems());
        return forceCheck || MusicFeeHelper.isFeeEnabled();
    }

    @Override
    public void execute() {
        dispatch(PlaybackServiceUtil.removeNulls(songWrappers), startPosition);
    }

    /**
     * Plays what is left of the list after the fee dialog: the items still held by the task, with
     * the start position mapped onto the shorter list. Always 1.
     */
    @Override
    public int convertStatus(int status) {
        collectSongIds();
        KGMusicWrapper[] wrappers = toWrappers(items);
        dispatch(wrappers, indexOfWrapper(songWrappers, wrappers, startPosition));
        return 1;
    }

    private void dispatch(KGMusicWrapper[] wrappers, int position) {
        switch (mode) {
            case 0:
                prepareSongs(wrappers);
                PlaybackServiceUtil.openSongListAfterFees(wrappers, position, autoPlayNext, playNow, cloudFlag);
                break;
            case 1:
                prepareSongs(wrappers);
                PlaybackServiceUtil.insertQueue(PlaybackServiceUtil.getQueuePosition() + 1, wrappers, playNow);
                break;
            case 2:
                enqueueSongs(wrappers, true);
                break;
            case 3:
                insertSongs(wrappers, true);
                break;
        }
    }

    private KGMusicWrapper[] toWrappers(List<FeeTaskItem<KGMusicWrapper>> list) {
        List<KGMusicWrapper> wrappers = new ArrayList<>();
        if (list != null) {
            for (FeeTaskItem<KGMusicWrapper> item : list) {
                if (item != null && item.getValue() != null) {
                    wrappers.add(item.getValue());
                }
            }
        }
        return wrappers.toArray(new KGMusicWrapper[0]);
    }

    @Override
    protected int getInsertIndex() {
        return subType;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
        return item != null && item.getValue() != null;
    }

    @Override
    public MediaItemEntity createRecord(KGMusicWrapper wrapper) {
        if (wrapper.getFile() != null) {
            return FeeChecker.mediaItemFromFile(wrapper.getFile());
        } else if (wrapper.getMusic() != null) {
            return FeeChecker.mediaItemFromMusic(wrapper.getMusic());
        }
        return null;
    }

    /**
     * As the other listen tasks: a song the query returned that the user may not play as it is
     * (fee type other than 9) goes to the listener's listen dialog, which takes the task over
     * (true); when every song may play, false, and convertStatus plays the list.
     */
    @Override
    public boolean checkComplete() {
        if (items == null) {
            return false;
        }
        for (FeeTaskItem<KGMusicWrapper> item : items) {
            FeeSong song = item == null ? null : item.getSong();
            int feeType = MusicFeesDelegate.getInstance().resolveFeeType(song, true);
            if (song != null && feeType != 9) {
                if (listener != null) {
                    listener.showListenDialog2(feeType, song);
                }
                return true;
            }
        }
        return false;
    }
}
