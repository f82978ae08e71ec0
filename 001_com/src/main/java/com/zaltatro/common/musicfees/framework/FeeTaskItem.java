package com.zaltatro.common.musicfees.framework;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;

/**
 * 计费任务的一个原始执行项
 *
 * @param <T>
 *            计费任务原始执行项对应的类型
 */
public class FeeTaskItem<T> {

    /** 该项在计费任务中的序号 */
    int index = -1;
    /** 计费条目的原始值 */
    private T value;
    /** 计费条目对应的歌曲信息 */
    private FeeSong song;
    /** 计费条目对应的记录 */
    private MediaItemEntity record;

    /**
     * index starts at -1 until setIndex assigns a position. song and record start null, and a null
     * song on the first item lets FeeTask.isFeeAllowed return true.
     */
    public FeeTaskItem(T value) {
        this.value = value;
    }

    /**
     * @return 该项在计费任务中的序号
     */
    public int getIndex() {
        return index;
    }

    /**
     *
     * 设置当前任务项的序号
     *
     * @param index
     *            项在计费任务中的序号
     */
    public void setIndex(int index) {
        // index is package-private, so classes in this package can also write it directly.
        this.index = index;
    }

    /**
     * @return 计费任务项的原始值
     */
    public T getValue() {
        return value;
    }

    /**
     * @return 项对应的记录
     */
    public MediaItemEntity getRecord() {
        return record;
    }

    /**
     * 设置当前任务项对应的记录
     *
     * @param record
     *            记录
     */
    public void setRecord(MediaItemEntity record) {
        this.record = record;
    }

    /**
     * @return 当前任务项对应的歌曲信息
     */
    public FeeSong getSong() {
        return song;
    }

    /**
     * 设置当前任务项对应的歌曲信息
     *
     * @param song 歌曲信息
     */
    public void setSong(FeeSong song) {
        this.song = song;
    }
}
