/*
 * Runs the ringtone fee step. When the song, or the local file given to it, can be used without
 * paying, it switches to a ringtone mode that skips the parent's payment flow and broadcasts a
 * request to open the ringtone settings panel. onStop chooses the mode from the first item's song
 * and whether a local file was given. Until then isItemValid, checkComplete and convertStatus
 * defer to RingtoneFeeTask, so onStop must run first for ringtone mode to take effect. In ringtone
 * mode, onStop rebuilds pendingItems, checkComplete maps a fee state onto listener callbacks, and
 * convertStatus sends the ringtone intent and returns 1.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.entity.FeeDialogInfo;
import com.zaltatro.framework.musicfees.privilege.MusicFeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声缴费任务，满足条件时直接进入铃声设置
 */
public class RingtoneFeeTask2 extends RingtoneFeeTask {
    /**
     * True when a local file was passed in. It decides whether isAllowed checks the file or the
     * song's fee data, and makes getFeeState return 3 outside ringtone mode.
     */
    private boolean hasLocalFile = false;
    /**
     * These mode values are instance fields, so each object has its own copy; mode is compared
     * against them.
     */
    public int MODE_DEFAULT = 0;
    public int MODE_RINGTONE = 1;
    /**
     * Starts in default mode, so until onStop picks a mode every override uses the parent's flow.
     */
    private int mode = MODE_DEFAULT;
    private KGFile localFile;

    public RingtoneFeeTask2(KGSong song, KGFile localFile) {
        super(song);
        this.localFile = localFile;
        if (this.localFile != null) {
            hasLocalFile = true;
        }
        isPrivilegeEligible(song.getFeeSong()); // 特权
    }

    @Override
    public void onStop() {
        // The mode is worked out again on each onStop from the first item only; with no items, the
        // previous mode stays.
        if (items != null && items.size() > 0) {
            mode = resolveMode(items.get(0).getSong(), hasLocalFile);
        }
        if (!isRingtoneMode()) { // 原缴费流程
            super.onStop();
            return;
        }
        // In ringtone mode pendingItems is replaced with a new list, which stays empty when there
        // are no items.
        pendingItems = new ArrayList<FeeTaskItem<KGSong>>();
        // 如果歌曲缴费的音质为付费音质，过滤出其中的付费音质的歌曲
        if (items != null && items.size() != 0) {
            // While running, if the first item is valid and has paid quality, only that item is
            // kept; otherwise every non-null valid item with a song is kept. For example, three
            // items whose first is paid quality give one pending item.
            if (isRunning() && items.size() > 0 && isItemValid(items.get(0)) && items.get(0).getSong() != null
                    && FeeChecker.isPaidQuality(items.get(0).getSong())) {
                pendingItems.add(items.get(0));
            } else {
                for (FeeTaskItem<KGSong> item : items) {
                    if (item != null && item.getSong() != null && isItemValid(item)) {
                        pendingItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public boolean isItemValid(FeeTaskItem<KGSong> info) {
        if (!isRingtoneMode()) { // 原缴费流程
            return super.isItemValid(info);
        }
        KGSong s = info.getValue();
        if (s == null || info.getSong() == null) {
            // A missing value or song counts as valid here, though the loop in onStop still drops
            // items without a song.
            return true;
        }
        if (isRunning() && FeeChecker.isPaidQuality(info.getSong())) { // 付费音质，合法
            return true;
        }
        if (isPrivilegeEligible(info.getSong())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkComplete() {
        if (!isRingtoneMode()) { // 原缴费流程
            return super.checkComplete();
        }
        return collectPaidIds();
    }

    @Override
    public int convertStatus(int status) {
        if (!isRingtoneMode()) { // 原缴费流程
            return super.convertStatus(status);
        }
        // 通知铃声模块显示铃声设置面板
        startRingtoneFragment();
        return 1;
    }

    private boolean isRingtoneMode() {
        return mode == MODE_RINGTONE;
    }

    /**
     * 确定是否可以使用铃声模式
     *
     * @param feeSong  当前歌曲或歌曲文件信息
     * @param hasLocal 是否为本地文件
     * @return 模式
     */
    int resolveMode(FeeSong feeSong, boolean hasLocal) {
        // For example, a local file that MusicFeeChecker reports as fee-free gives MODE_RINGTONE.
        // A local file that is not fee-free gives MODE_DEFAULT, even if the song itself is free.
        if (isAllowed(feeSong, hasLocal)) {
            return MODE_RINGTONE;
        }
        return MODE_DEFAULT;
    }

    /**
     * 是否满足铃声设置的条件
     *
     * @param song     歌曲信息
     * @param hasLocal 是否为本地文件
     * @return 是否满足
     */
    boolean isAllowed(FeeSong song, boolean hasLocal) {
        // With a local file the song's fee data is ignored; without one, a null song is never
        // allowed.
        if (hasLocal) {
            return MusicFeeChecker.isFeeFreeFile(localFile);
        } else {
            return song != null && MusicFeeChecker.canPlayWithoutFee(song.getPrivilege(), song.getPayType(), song.getFeeStatus(),
                    song.getQualityLevel());
        }
    }

    /**
     * 是否为特权合法音质条件
     */
    private boolean isPrivilegeEligible(FeeSong song) {
        if (FeeChecker.isTrialSong(song)) {
            return MusicFeeUtils.isTrialOnly(song);
        } else if (FeeChecker.isPrivilegeSong(song) && !FeeChecker.isCopyrightRestricted(song)) {
            return true;
        }
        return false;
    }

    public boolean collectPaidIds() {
        // With no listener, no dialog can be shown, so it reports the step as not complete.
        if (listener == null) {
            return false;
        }
        String message = "";

        if (isMultiStep()) {
            if (FeeChecker.isCopyrightRestricted(song.getFeeSong())) {
                if (!isFeeAllowed()) {
                    message = KGCommonApplication.getContext().getResources()
                            .getString(R.string.fees_dialog_message_copyright_forbidden_unpublished);
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(KGCommonApplication.getContext(),
                                    EasyTraceIds.RINGTONE_UNPUBLISHED_FORBIDDEN).setSource(getTag()));
                } else {
                    message = KGCommonApplication.getContext().getResources()
                            .getString(R.string.fees_dialog_message_copyright_listen_forbidden);
                }
            } else {
                message = KGCommonApplication.getContext().getResources()
                        .getString(R.string.fees_dialog_message_setring_forbidden);
            }
            listener.onRecordsLoaded(message, "music", null);
            return true;
        }
        // State 1 calls onQualityPaid, and state 2 sends a dialog with the ringtone-buy tip and
        // the current status. State 3 returns false. Any other state shows the login dialog when
        // no user is logged in, or otherwise a not-supported notice.
        switch (getFeeState(items)) {
            case 1:
                listener.onQualityPaid();
                return true;
            case 2:
                FeeDialogInfo feeDialogInfo = new FeeDialogInfo();
                feeDialogInfo.message = KGCommonApplication.getContext().getResources()
                        .getString(R.string.kg_music_pkg_ringtone_buy_tip_v2);
                feeDialogInfo.status = getStatus();
                listener.onRequestResult(feeDialogInfo);
                return true;
            case 3:
                return false;
            default:
                String tip = "";
                if (!UserVipHelper.hasLoginUser()) {
                    listener.showLoginDialog();
                    return true;
                }
                tip = KGCommonApplication.getContext().getResources()
                        .getString(R.string.kg_music_pkg_ringtone_buy_no_support);
                listener.onNotice(tip);
                return true;
        }
    }

    /**
     * 获取缴费状态
     *
     * @return 0 无，1 付费音质，2 特权，3 需要付费或本地文件不允许设置铃声
     */
    private int getFeeState(List<FeeTaskItem<KGSong>> list) {
        // A local file outside ringtone mode gives 3 before the items are looked at.
        if (hasLocalFile && !isRingtoneMode()) {
            /**
             * 为本地文件，而且不允许设置铃声
             */
            return 3;
        }

        if (list == null || list.size() < 1) {
            return 0;
        }
        FeeSong song = list.get(0).getSong();
        if (song == null) {
            return 0;
        }
        // The checks run in order, so paid quality while running comes before privilege, which
        // comes before needing payment. A song that meets both of the first two gives 1.
        if (isRunning() && FeeChecker.isPaidQuality(song)) {
            return 1;
        }
        if (isPrivilegeEligible(song)) {
            return 2;
        }
        if (MusicFeeHelper.isNeedPay(song)) {
            return 3;
        }
        return 0;
    }

    private void startRingtoneFragment() {
        // With no items nothing is broadcast, though convertStatus still returns 1.
        if (items == null || items.size() == 0) {
            return;
        }
        Intent intent = new Intent("com.zaltatro.viper.start_ringtone_fragment");
        Bundle bundle = new Bundle();
        // The bundle carries the task's own song field under "kgSong", not the song taken from the
        // first item.
        bundle.putParcelable("kgSong", song);
        intent.putExtras(bundle);
        BroadcastUtils.send(intent);
    }

}
