package com.zaltatro.common.musicfees.framework;

import android.app.Activity;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.entity.FeeDialogInfo;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

/**
 * 计费任务统一的回调接口
 */
public interface FeeTaskListener {

    /**
     *
     * 当计费任务的状态发生变化时调用
     *
     * @param stateMachine 新的计费任务状态
     */
    void onStateChanged(int stateMachine);

    /**
     * 当计费任务结束后调用
     */
    void onFinished();

    /**
     * 加载指定类型的计费任务项集合
     *
     * @param property 类型
     * @return 指定类型的计费任务项集合
     */
    List<FeeTaskItem<?>> loadItemsByType(int property);

    /**
     * 当计费项发生变化时调用
     *
     * @param position 项的位置
     * @param record 项的歌曲信息
     */
    void onSongChanged(int position, FeeSong record);

    /**
     * 取消计费任务
     */
    void onCancel();

    /**
     * 访问当前任务执行的 Activity 实例
     *
     * @return 当前任务执行的 Activity
     */
    Activity getActivity();

    /**
     * 处理对话框信息
     *
     * @param dialogInfo 对话框信息
     */
    void onRequestResult(FeeDialogInfo dialogInfo);

    /**
     * 当计费任务产生了消息事件时调用
     *
     * @param code 消息事件类型编码
     * @param msg 消息事件内容
     */
    void onMessage(int code, String msg);

    /**
     * 当待执行项发生变化时调用
     *
     * @param pendingItems 待执行的任务项
     */
    void onItemsLoaded(List<FeeTaskItem<?>> pendingItems);

    /**
     * 当取得了记录时调用
     *
     * @param title 标题
     * @param message 消息内容
     * @param records 记录集合
     */
    void onRecordsLoaded(String title, String message,
                         List<MediaItemEntity> records);

    /**
     * 当计费任务产生了通知时调用
     *
     * @param msg 通知内容
     */
    void onNotice(String msg);

    /**
     * 上报计费事件
     *
     * @param showCancel 是否显示取消
     * @param kpiEntity kpi统计事件
     */
    int reportStat(boolean showCancel, KpiEntity kpiEntity);

    /**
     * 响应计费任务将被重试的事件
     */
    void onRetry();

    /**
     * 当计费任务被要求暂停时调用
     */
    void onPause();

    /**
     * 当当前计费任务相关的UI被要求关闭时调用
     */
    void onDismiss();

    /**
     * 当某一个事件发生时调用
     */
    void onTaskEvent(int t, long now, int duration, String message);

    /**
     * Reports an event for the song at the given position. FeeTask.release clears its listener, so
     * after release this method is no longer reached through that task.
     */
    void onSongEvent(int position, FeeSong song);

    /**
     * 当计费任务执行错误发生时调用
     */
    void onTaskError(int t, int errorCode, int errorType, String errorMessage);

    /**
     * The task needs a logged-in user before it can go on.
     */
    void showLoginDialog();

    /**
     * The songs can only be had with their album: offer to buy it.
     */
    void showAlbumBuyDialog();

    /**
     * Shows the listen or download dialog for the fee type that MusicFeesDelegate resolved for
     * the song.
     */
    void showListenDialog2(int resultCode, FeeSong item);

    /**
     * Shows the ringtone dialog for the fee type that MusicFeesDelegate resolved for the song.
     */
    void showRingtoneDialog(int type, FeeSong song);

    /**
     * The chosen quality needs a privilege the user lacks: offer the VIP for it.
     */
    void showQualityFeeDialog2(int quality, int dialogType, int qualitySource, String hash);

    /**
     * The songs can't be had from where the user is now (roaming abroad).
     */
    void showRoamingDialog();

    /**
     * The music package can't cover the songs; errorCode says why.
     */
    void showFeeError(int errorCode);

    /**
     * The song is sold on its own: offer to buy it.
     */
    void showSingleBuyDialog();

    /**
     * Offers to buy the songs; finishTask says whether the task ends with the dialog, message is
     * the dialog's text (null for the default one).
     */
    void showBuyDialog(boolean finishTask, String message);

    /**
     * The songs may be downloaded now; confirm says whether the user is asked first, message is the
     * prompt's text (null for the default one).
     */
    void proceedDownload(boolean confirm, String message);

    /**
     * No fee is needed: the task's action goes on as asked.
     */
    void onFeeNotNeeded();

    /**
     * The lossless download needs a privilege the user lacks.
     */
    void showLosslessFeeDialog();

    /**
     * The quality switch needs a fee; offset is the song's hash offset for the new quality and
     * title the dialog's title.
     */
    void showFeeDialog(int offset, String title);

    /**
     * The quality that the ringtone asks for is already paid: the ringtone is set.
     */
    void onQualityPaid();
}
