package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.event.SongChangedEvent;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.privilege.QualitySwitcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayFeeTask extends FeeTask<KGMusicWrapper> {
    private final static String TAG = PlayFeeTask.class.getSimpleName();
    private KGMusicWrapper wrapper = null;
    private AudioQuality quality = AudioQuality.QUALITY_NONE;
    /**
     * Fallback hash; switchQuality replaces it with the pending fee song's hash when that one is
     * non-empty.
     */
    private String hash = "";
    private KGMusic kgMusic;
    private MusicTransParamEnenty transParam;
    private boolean isCloud;
    /**
     * Stays null unless onStop finds a paid, non-DSD fee code on the pending item.
     */
    private KGMusicWrapper selectedWrapper;// 被选中的wapper

    public PlayFeeTask(KGMusicWrapper wrapper, String hash, int quality, MusicTransParamEnenty param, boolean isCloud) {
        this.wrapper = wrapper;
        // The code is kept as an AudioQuality; getQualityValue turns it back into the code.
        this.quality = AudioQuality.fromCode(quality);
        this.hash = hash;
        this.transParam = param;
        this.isCloud = isCloud;
        // The param's hash is touched only when both a wrapper and a param exist.
        if (this.wrapper != null && transParam != null) {
            this.transParam.setHash(this.wrapper.getHash());
            this.transParam.setHash(this.hash);
        }

        initStatistics();
    }

    private void initStatistics() {
        FeeTaskInfo info = new FeeTaskInfo();
        info.setName("Listen");
        info.setSource("play");
        info.setSubtitle("playerPage");
        info.setCount(0);
        setInfo(info);
        // A loaded wrapper is expected to carry song info, since its status is read without a null
        // check.
        if (wrapper != null && wrapper.isLoaded()) {
            setStatus(wrapper.getSongInfo().getStatus());
        }
        ListenDownloadApm.beginFeeDialog();
        ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
        // Defaults to 1, and a wrapper whose audio type is lossless raises it to 2; onStop may
        // overwrite it later.
        ListenDownloadApm.setParamValue(1);
        if (wrapper != null) {
            if (FeeChecker.isLossless(wrapper.getAudioType())) {
                ListenDownloadApm.setParamValue(2);
            } else {
                ListenDownloadApm.setParamValue(1);
            }
        }

        // Items are set here so isMultiStep and onStop see the single wrapper item; a null wrapper
        // leaves an empty list.
        setItems(loadItems());
    }
    @Override
    public MediaItemEntity createRecord(KGMusicWrapper wrapper) {
        MediaItemEntity entity = FeeChecker.mediaItemFromWrapper(wrapper);
        String hashValue = getHash();
        if(entity != null){
            // Uses the pending fee song's hash when it is non-empty, otherwise the hash given to
            // the constructor.
            entity.setHash(TextUtils.isEmpty(hashValue) ? hash : hashValue);
        }
        if (entity != null && DebugLog.enabled) {
            DebugLog.log(TAG, "getResource:" + entity.toJsonString());
        }
        return entity;
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public boolean isReady() {
        if (wrapper == null) {
            return false;
        }
        // 判断是否云盘歌曲播放
        if (isCloud) {
            return false;
        } else {
            return !isWrapperUnavailable(wrapper);
        }
    }

    @Override
    public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
        return !isWrapperUnavailable(item.getValue());
    }

    @Override
    public void onStop() {
        // Rebuilt on every call, so a repeated onStop starts from an empty list.
        pendingItems = new ArrayList<>();
        if (items == null || items.size() == 0) {
            return;
        }
        FeeTaskItem<KGMusicWrapper> it = items.get(0);
        FeeSong goods = it.getSong();
        // The first item becomes pending when it is valid and its fee song is missing or not
        // unavailable. A null song still qualifies, and checkComplete then returns false.
        if (isItemValid(it) && (goods == null || !FeeChecker.isUnavailable(goods))) {
            pendingItems.add(it);
        }
        if (goods != null) {
            if (it.getValue() != null && it.getValue().getTransParam() != null) {
                it.getValue().getTransParam().setHash(goods.getSongHash());
                it.getValue().getTransParam().setHash(goods.getHash());
            }
            // The APM value is 3 for batch-only songs and 1 for non-cloud songs. For cloud songs
            // it is 1 with a non-lossless audio type and 2 otherwise, including when the item has
            // no value.
            if(FeeChecker.isBatchOnly(goods)){
                ListenDownloadApm.setParamValue(3);
            } else if(!FeeChecker.isCloudSong(goods)){
                ListenDownloadApm.setParamValue(1);
            } else{
                if(it.getValue() != null && !FeeChecker.isLossless(it.getValue().getAudioType())){
                    ListenDownloadApm.setParamValue(1);
                } else{
                    ListenDownloadApm.setParamValue(2);
                }
            }

        }
        // The selected wrapper is kept only for a paid, non-DSD fee code; checkComplete's
        // listen-free-only branch relies on it.
        if (pendingItems.size() > 0 && pendingItems.get(0).getSong() != null) {
            int feeCode = pendingItems.get(0).getSong().getFeeCode();
            if (FeeChecker.isPaidCode(feeCode) && !FeeChecker.isDsdCode(feeCode)) {
                selectedWrapper = pendingItems.get(0).getValue();// 取当前即将要播放的wrapper
            }
        }
    }

    public KGMusicWrapper getSelectedWrapper() {
        return selectedWrapper;
    }

    @Override
    public void execute() {
        switchQuality();
    }

    @Override
    public int convertStatus(int task_status) {
        // Switches only when the first item has a value and index 1; the result is always 1.
        if (isFirstItemValid(items)) {
            switchQuality();
        }
        return 1;
    }

    private boolean isFirstItemValid(List<FeeTaskItem<KGMusicWrapper>> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        FeeTaskItem<KGMusicWrapper> it = items.get(0);
        return it != null && it.getValue() != null && (it.getIndex() == 1);
    }

    @Override
    public boolean isMultiStep() {
        if (this.wrapper == null) {
            // A null wrapper counts as multi-step. Otherwise the first item's audio type, not its
            // fee code, goes through isPaidCode, and an empty list gives false.
            return true;
        }
        if (items != null && items.size() > 0) {
            FeeTaskItem<KGMusicWrapper> item = items.get(0);
            if (item != null) {
                return FeeChecker.isPaidCode(item.getValue().getAudioType());
            }
        }
        return false;
    }

    private boolean isFreeDownloadable(int feeCode) {
        // The code must be non-negative, paid, non-DSD and lossless. isListenFreeOnly is identical
        // except it requires non-lossless, so no code passes both.
        return (feeCode >= 0) && FeeChecker.isPaidCode(feeCode) && !FeeChecker.isDsdCode(feeCode)
                && FeeChecker.isLossless(feeCode);
    }

    private boolean isListenFreeOnly(int feeCode) {
        return (feeCode >= 0) && FeeChecker.isPaidCode(feeCode) && !FeeChecker.isDsdCode(feeCode)
                && !FeeChecker.isLossless(feeCode);
    }

    @Override
    protected boolean isFeeAllowed() {
        return super.isFeeAllowed();
    }

    private boolean isWrapperUnavailable(KGMusicWrapper wrapper) {
        return false;
    }

    @Override
    public List<FeeTaskItem<KGMusicWrapper>> loadItems() {
        ArrayList<FeeTaskItem<KGMusicWrapper>> wrappers = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
        if (this.wrapper == null) {
            return wrappers;
        }
        wrappers.add(new FeeTaskItem<KGMusicWrapper>(wrapper));
        return wrappers;
    }

    @Override
    public boolean checkComplete() {
        if (pendingItems != null && pendingItems.size() > 0) {
            FeeSong goods = pendingItems.get(0).getSong();
            // A pending item with no fee song ends here with false, and no switch is attempted.
            if (goods == null) {
                DebugLog.log(TAG,"goods == null");
                return false;
            }

            if (isFreeDownloadable(goods.getFeeCode())) {
                String message = KGCommonApplication.getContext().getString(
                        R.string.listen_fobiddon_songs_can_free_download_tips);
                if (listener != null) {
                    listener.onRecordsLoaded(message, "download_music_dialog_now", null);
                }
                // Returns true even without a listener, so nothing further runs.
                return true;
            } else if (isListenFreeOnly(goods.getFeeCode())) {
                // 进入收费逻辑
                SingleSongFeeTask task = new SingleSongFeeTask(getSelectedWrapper());
                task.setCallback(getCallback());
                FeeTaskManager.getInstance().enqueue(task);
                return false;
            } else if (FeeChecker.needsCopyrightCheck(goods)) {
                return handleForbidden();
            }

            // resolveFeeType gets the pending fee song with a fixed true flag.
            int feeType = MusicFeesDelegate.getInstance().resolveFeeType(goods, true);
            if (listener != null) {
                listener.showListenDialog2(feeType, goods);
                // 记录apm信息
                if (UserVipHelper.isVipLevelLow()) {
                    ListenDownloadApm.reportNetResult(ApmNetReports.createReport100009());
                    ListenDownloadApm.reportFlag(false);
                    ListenDownloadApm.endFeeDialog();
                } else {
                    ListenDownloadApm.reportFlag(true);
                    ListenDownloadApm.endFeeDialog();
                }
            }
            // True whether or not a listener received the dialog.
            return true;
        } else {
            // With no pending items, a low-VIP user requesting highest or super quality closes the
            // APM record with flag true before the switch.
            if (UserVipHelper.isVipLevelLow() && (quality == AudioQuality.QUALITY_HIGHEST || quality == AudioQuality.QUALITY_SUPER)) {
                ListenDownloadApm.reportFlag(true);
                ListenDownloadApm.endFeeDialog();
            }

            switchQuality();
        }
        return false;
    }

    private boolean handleForbidden() {
        String message;
        String type = "music";
        if (!isFeeAllowed()) {
            message = KGCommonApplication.getContext().getResources().getString(R.string.fees_dialog_message_copyright_forbidden_unpublished);
        } else {
            FeesDialogMessages.DialogMessage dlg = FeesDialogMessages.getDownloadForbiddenMessage();
            if (!dlg.isVip) {
                type = "forbidden";
            }
            message = dlg.message;
        }

        if (listener != null) {
            listener.onRecordsLoaded(message, type, null);
        }

        return true;
    }

    public void setKgMusic(KGMusic kgMusic) {
        this.kgMusic = kgMusic;
    }

    public KGMusic getKgMusic() {
        return kgMusic;
    }

    public int getQualityValue() {
    	return quality.getCode();
	}

    private boolean switchQuality() {
        // Only the song currently playing is switched; any other wrapper returns false at once.
        if (!PlaybackServiceUtil.isCurrentSong(wrapper)) {
            return false;
        }
        String hashValue = getHash();
        if (!TextUtils.isEmpty(hashValue)) {
            this.hash = hashValue;
        }
        // The song info's quality is passed when it exists, otherwise 0. QualitySwitcher.play gets
        // false for the fourth argument here, while QualitySwitchFeeTask passes true.
        boolean hasQualityPrivilege = QualityPrivilege.hasListenQualityPrivilege(quality.getCode(), wrapper.getSongInfo() != null ? wrapper.getSongInfo().getQuality() : 0, transParam);
        if (QualitySwitcher.play(hash, quality.getCode(), hasQualityPrivilege, false, transParam)) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "switchMusicQuality hash:" + hash);
            }
            EventBus.getDefault().post(new SongChangedEvent(isCloud));
            // The toast needs a logged-in user with a positive id plus one condition: a valid
            // unexpired VIP; a quality other than DSD and Hi-Res that is not super without Viper
            // support; missing song info; a free-play quality; or accessible transcoding. Because
            // || short-circuits, missing song info shows the toast before isFreePlayListId reads
            // it.
            if (UserVipHelper.hasLoginUser() && UserVipHelper.getLoginUserId() > 0) {
                if ((UserVipHelper.isVipValid() && !UserVipHelper.isVipExpired())
                        || (quality != AudioQuality.QUALITY_DSD && quality != AudioQuality.QUALITY_HI_RES
                        && !(quality == AudioQuality.QUALITY_SUPER && !MusicTransParamUtils.isViperSupported(transParam))
                ) // 不是dsd和无损,  超品 但VIP支持转码
                        || wrapper.getSongInfo() == null  // 或者当前歌曲没信息
                        || MusicTransParamUtils.isFreePlayListId(wrapper.getSongInfo().getQuality()) // 或者当前歌曲免费
                        || MusicTransParamUtils.isTransAccessible(transParam) // 或者有转码
                ) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), true, "当前播放的是" + (isCloud ? "云盘文件" : StringUtils.getQualityLabel(quality.getCode())));
                }
            }
            return true;
        } else {
            return false;

        }
    }

    private String getHash() {
        // Returns an empty string when there are no pending items or the first one has no fee
        // song.
        if (pendingItems != null && pendingItems.size() > 0) {
            FeeSong goods = pendingItems.get(0).getSong();
            if (goods != null) {
                return goods.getHash();
            }
        }
        return "";
    }
}
