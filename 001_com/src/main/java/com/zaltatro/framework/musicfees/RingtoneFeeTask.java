/*
 * Runs the fee check for setting one song as a ringtone. The constructor tags the task with the
 * song's source, describes it as a single download-type item and calls getItems. onStop puts the
 * only item into pendingItems when its fee type calls for payment at the user's membership level
 * and it is not already free. checkComplete then shows either a forbidden message for multi-step
 * privileges or a ringtone fee dialog for one pending song. convertStatus records paid songs and
 * broadcasts the start of the ringtone screen when a song qualifies.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class RingtoneFeeTask extends FeeTask<KGSong> {
    /**
     * May be null; loadItems then returns an empty list.
     */
    protected KGSong song;
    /**
     * Filled by collectPaidIds and read by sendStartRingtone.
     */
    private List<Integer> paidSongIds;

    public RingtoneFeeTask(final KGSong song) {
        this.song = song;
        if (this.song != null) {
            this.prepareSong(this.song.getSource());
        }
        this.paidSongIds = new ArrayList<Integer>();
        final FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(1);
        info.setName("Ringtone");
        info.setSubtitle(AudioQuality.getQualityName(AudioQuality.QUALITY_HIGH.getCode()));
        info.setSubtitle("");
        this.setInfo(info);
        this.getItems();
    }

    /** The song's source tags this task; its statistics read it through getTag(). */
    private void prepareSong(String source) {
        setTag(source);
    }

    @Override
    public boolean isMultiStep() {
        // A null song counts as privilege 0.
        final int type = (this.song != null) ? this.song.getPrivilege() : 0;
        return FeeChecker.isMultiStepType(type);
    }

    @Override
    public boolean isReady() {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "hasPayment");
        }
        // Always true; no payment precondition is checked here.
        return true;
    }

    @Override
    public void execute() {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "processNoPaymentSiduation");
        }
    }

    @Override
    public int convertStatus(final int status) {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "onPaymentFinished");
        }
        this.collectPaidIds();
        this.sendStartRingtone(true);
        // The incoming status is ignored and 1 is always returned. Paid ids are collected first
        // because sendStartRingtone checks them.
        return 1;
    }

    @Override
    protected boolean isFeeAllowed() {
        return super.isFeeAllowed();
    }

    @Override
    public List<FeeTaskItem<KGSong>> loadItems() {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "initResourceList");
        }
        final List<FeeTaskItem<KGSong>> items = new ArrayList<FeeTaskItem<KGSong>>();
        // Holds at most one item.
        if (this.song != null) {
            items.add(new FeeTaskItem<KGSong>(this.song));
        }
        return items;
    }

    @Override
    public MediaItemEntity createRecord(final KGSong item) {
        return FeeChecker.mediaItemFromSong(item);
    }

    @Override
    public boolean checkComplete() {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "showFeesDialog");
        }
        // Without a listener nothing is shown and false is returned.
        if (this.listener != null) {
            if (this.isMultiStep()) {
                String tag = "music";
                String message;
                if (FeeChecker.isCopyrightRestricted(this.song.getPrivilege())) {
                    if (!this.isFeeAllowed()) {
                        message = KGCommonApplication.getContext().getResources().getString(R.string.fees_dialog_message_copyright_forbidden_unpublished);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.COPYRIGHT_FORBIDDEN_UNPUBLISHED).setSource(this.getTag()));
                    } else {
                        final FeesDialogMessages.DialogMessage dialog = FeesDialogMessages.getListenForbiddenMessage();
                        if (!dialog.isVip) {
                            tag = "forbidden";
                        }
                        message = dialog.message;
                    }
                } else {
                    message = KGCommonApplication.getContext().getResources().getString(R.string.fees_dialog_message_setring_forbidden);
                }
                this.listener.onRecordsLoaded(message, tag, null);
                return true;
            }
            // The size checks reduce to exactly one pending song. The fee type is resolved with
            // the flag true here, unlike the eligibility checks below, which pass false.
            if (this.pendingItems != null && this.pendingItems.size() > 0 && this.pendingItems.size() == 1) {
                final FeeSong item = this.pendingItems.get(0).getSong();
                final int fee = MusicFeesDelegate.getInstance().resolveFeeType(item, true);
                this.listener.showRingtoneDialog(fee, item);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isItemValid(final FeeTaskItem<KGSong> item) {
        // Every item is accepted, so the validity checks elsewhere never skip one.
        return true;
    }

    private void sendStartRingtone(final boolean needPayment) {
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        // At most one broadcast is sent, however many items qualify, and it always carries
        // this.song rather than the matching item.
        boolean shouldDialog = false;
        for (final FeeTaskItem<KGSong> item : this.items) {
            if (item != null) {
                if (item.getValue() != null) {
                    // An item index of 1 qualifies on its own; other items are examined only when
                    // needPayment is true.
                    if (item.getIndex() == 1) {
                        shouldDialog = true;
                    } else {
                        if (!needPayment) {
                            continue;
                        }
                        if (!this.isItemValid(item)) {
                            continue;
                        }
                        if (item.getSong() == null) {
                            continue;
                        }
                        // The item qualifies if it is free, if it is privileged and already paid,
                        // or if its fee type matches the user's membership level, as judged by
                        // FeeChecker or by the two fee-type helpers below.
                        if (FeeChecker.isAlreadyFree(item.getSong())) {
                            shouldDialog = true;
                        } else if (FeeChecker.isPrivileged(item.getSong())
                                && this.paidSongIds.contains(item.getSong().getSongId())) {
                            shouldDialog = true;
                        } else if (FeeChecker.isKVipOnly(item.getSong()) && UserVipHelper.isVipMember()) {
                            shouldDialog = true;
                        } else if (FeeChecker.isXVipOnly(item.getSong()) && UserVipHelper.isVipLevelLow()) {
                            shouldDialog = true;
                        } else if (this.requiresXPrivilege(item.getSong())) {
                            shouldDialog = true;
                        } else if (this.requiresKPrivilege(item.getSong())) {
                            shouldDialog = true;
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        if (shouldDialog) {
            if (DebugLog.enabled) {
                DebugLog.log("fee-privilage", "send ACTION_START_RINGTONE");
            }
            final Intent intent = new Intent("com.zaltatro.viper.start_ringtone_fragment");
            final Bundle bundle = new Bundle();
            bundle.putParcelable("kgSong", this.song);
            intent.putExtras(bundle);
            BroadcastUtils.send(intent);
        }
    }

    private void collectPaidIds() {
        if (this.pendingItems == null) {
            return;
        }
        // Privileged, non-free items with index 1 have their song id recorded; pendingItems is
        // built by onStop.
        for (final FeeTaskItem<KGSong> item : this.pendingItems) {
            if (!this.isItemValid(item)) {
                continue;
            }
            if (FeeChecker.isAlreadyFree(item.getSong())) {
                continue;
            }
            if (FeeChecker.isPrivileged(item.getSong()) && item.getIndex() == 1) {
                this.paidSongIds.add(item.getSong().getSongId());
            }
        }
    }

    @Override
    public void onStop() {
        if (DebugLog.enabled) {
            DebugLog.log("fee-privilage", "afterChecktPrivilege");
        }
        // A fresh list is made on every call, so pendingItems is empty rather than null even when
        // there are no items.
        this.pendingItems = new ArrayList<FeeTaskItem<KGSong>>();
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        // Only the first item is examined; it needs a song and a fee type that calls for payment,
        // and it must not already be free.
        if (this.items.size() > 0 && this.isItemValid(this.items.get(0)) && this.items.get(0).getSong() != null && this.isPrivilegeEligible(this.items.get(0).getSong()) && !FeeChecker.isAlreadyFree(this.items.get(0).getSong())) {
            this.pendingItems.add(this.items.get(0));
            if (DebugLog.enabled) {
                DebugLog.log("fee-privilage", "afterChecktPrivilege add data to payFeeResourceDatas");
            }
        }
    }

    private boolean isPrivilegeEligible(final FeeSong song) {
        final int fee = MusicFeesDelegate.getInstance().resolveFeeType(song, false);
        // && binds tighter than ||, so this reads: types 11, 12 and 1 always qualify; 2, 3, 4, 10,
        // 5 and 7 qualify when the user is not at the low VIP level; 8, 5 and 6 qualify when the
        // user is not a VIP member. Type 5, for example, fails only for a user who is both at the
        // low level and a member.
        return fee == 11 || fee == 12 || fee == 1
                || (fee == 2 || fee == 3 || fee == 4 || fee == 10 || fee == 5 || fee == 7)
                && !UserVipHelper.isVipLevelLow()
                || (fee == 8 || fee == 5 || fee == 6) && !UserVipHelper.isVipMember();
    }

    private boolean requiresXPrivilege(final FeeSong song) {
        final int type = MusicFeesDelegate.getInstance().resolveFeeType(song, false);
        boolean supported;
        // True only at the low VIP level with fee type 2, 3, 4, 10, 5 or 7, the same set
        // isPrivilegeEligible tests with the level check negated.
        if (UserVipHelper.isVipLevelLow() && (type == 2 || type == 3 ||
                type == 4 || type == 10 || type == 5 ||
                type == 7)) {
            supported = true;
        } else {
            supported = false;
        }
        return supported;
    }

    private boolean requiresKPrivilege(final FeeSong song) {
        final int type = MusicFeesDelegate.getInstance().resolveFeeType(song, false);
        boolean supported;
        // True only for VIP members with fee type 8, 5 or 6.
        if (UserVipHelper.isVipMember() && (type == 8 || type == 5 || type == 6)) {
            supported = true;
        } else {
            supported = false;
        }
        return supported;
    }
}
