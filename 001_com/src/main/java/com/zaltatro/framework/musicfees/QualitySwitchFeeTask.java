/*
 * Handles a request to switch the playing song to another quality, by default super. If the user
 * holds the listen privilege for it, or the resource already exists locally, the switch happens
 * directly. Otherwise checkComplete either ends with a pay-config shortcut or shows a fee dialog
 * carrying the trans param's hash offset. The constructor captures the current quality from a
 * loaded wrapper and whether the resource is local, and these drive isReady, execute,
 * convertStatus and checkComplete. switchQuality plays through QualitySwitcher only for the
 * current song and posts SongChangedEvent on success.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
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

import java.util.List;

public class QualitySwitchFeeTask extends FeeTask<KGMusicWrapper> {
    private final static String TAG = QualitySwitchFeeTask.class.getSimpleName();
    private KGMusicWrapper wrapper = null;
    private String hash = "";
    /**
     * Computed once during construction; isReady returns its negation.
     */
    private boolean resourceReady = false;
    private int quality = AudioQuality.QUALITY_SUPER.getCode();
    /**
     * Stays 0 unless the wrapper was loaded at construction time.
     */
    private int currentQuality = 0;
    private MusicTransParamEnenty transParam;
    private boolean isCloud;

    public QualitySwitchFeeTask(KGMusicWrapper wrapper, String hash, int quality, MusicTransParamEnenty musicTransParam, boolean isCloud) {
        this.wrapper = wrapper;
        this.hash = hash;
        this.quality = quality;
        this.transParam = musicTransParam;
        if (this.wrapper != null && transParam != null) {
            this.transParam.setHash(this.wrapper.getHash());
            this.transParam.setHash(this.hash);
        }
        this.isCloud = isCloud;
        initTaskInfo();
    }

    private void initTaskInfo() {
        FeeTaskInfo info = new FeeTaskInfo();
        info.setName("Listen");
        info.setSource("play");
        info.setSubtitle("playerPage");
        info.setCount(0);
        setInfo(info);

        if (wrapper != null && wrapper.isLoaded()) {
            setStatus(wrapper.getSongInfo().getStatus());
            currentQuality = wrapper.getSongInfo().getQuality();
        }
        setItems(loadItems());
        // loadItems returns null, so items stay null.
        resourceReady = FeeChecker.existSuperInLocal(wrapper, hash, quality);
        // 记录apm信息
        ListenDownloadApm.beginFeeDialog();
        ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
        ListenDownloadApm.setParamValue(2);
    }

    @Override
    public boolean isReady() {
        return !resourceReady;
    }

    @Override
    public void execute() {

        // execute also switches when the resource is local, while convertStatus requires the
        // privilege itself.
        if (QualityPrivilege.hasListenQualityPrivilege(quality, currentQuality, transParam) || resourceReady) {
            switchQuality();
        }
    }

    @Override
    public int convertStatus(int status) {
        if (QualityPrivilege.hasListenQualityPrivilege(quality, currentQuality, transParam)) {
            switchQuality();
        }
        return 1;
    }

    @Override
    public MediaItemEntity createRecord(KGMusicWrapper wrapper) {
        return null;
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
        return false;
    }

    @Override
    public List<FeeTaskItem<KGMusicWrapper>> loadItems() {
        if (DebugLog.enabled)
            DebugLog.error(TAG, "initResourceList");
        return null;
    }

    @Override
    public boolean checkComplete() {
        if (listener != null && !QualityPrivilege.hasListenQualityPrivilege(quality, currentQuality, transParam)) {
            int transConfig;
            // Highest quality reads the HQ pay config; every other quality reads the lossless
            // config.
            if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                transConfig = QualityPrivilege.getPlayHqPayConfig();
            } else {
                transConfig = QualityPrivilege.getPlayLosslessPayConfig();
            }
            // A config value other than 0 and 2 ends here with true. Logged-out users are told no
            // fee is needed, and logged-in users get nothing further.
            if (transConfig != 0 && transConfig != 2) {
                if (!UserVipHelper.hasLoginUser()) {
                    listener.onFeeNotNeeded();
                }
                return true;
            }

            // Offset stays 0 when there is no trans param or it has no hash offset.
            int offset = 0;
            if (transParam != null && transParam.getHashOffset() != null) {
                offset = HashOffset.offsetOf(transParam.getHashOffset());
            }
            if (listener != null) {
                listener.showFeeDialog(offset, "\u5207\u6362\u97f3\u8d28"/*切换音质*/);
            }

            // 记录apm信息
            if (UserVipHelper.isVipLevelLow()) {
                ListenDownloadApm.reportNetResult(ApmNetReports.createReport100007());
                ListenDownloadApm.reportFlag(false);
                ListenDownloadApm.endFeeDialog();
            } else {
                ListenDownloadApm.reportFlag(true);
                ListenDownloadApm.endFeeDialog();
            }
            return true;
        } else {
            // Reached when the privilege is present or there is no listener; the switch happens
            // directly and false is returned.
            if (UserVipHelper.isVipLevelLow()) {
                ListenDownloadApm.reportFlag(true);
                ListenDownloadApm.endFeeDialog();
            }
            switchQuality();
        }
        return false;
    }

    private boolean switchQuality() {
        boolean result = false;
        if (!PlaybackServiceUtil.isCurrentSong(wrapper)) {
            return result;
        }
        boolean hasQualityPrivilege = QualityPrivilege.hasListenQualityPrivilege(quality, currentQuality, transParam);
        // Passes true as the fourth argument to QualitySwitcher.play, unlike PlayFeeTask.
        if (QualitySwitcher.play(hash, quality, hasQualityPrivilege, true, transParam)) {
            if (DebugLog.enabled)
                DebugLog.log(TAG, "switchMusicQuality hash:" + hash);
            EventBus.getDefault().post(new SongChangedEvent(isCloud));
            if (UserVipHelper.hasLoginUser() && UserVipHelper.getLoginUserId() > 0) {
                // Same toast rule as PlayFeeTask, with the int quality converted through
                // AudioQuality.fromCode for each comparison.
                if ((UserVipHelper.isVipValid() && !UserVipHelper.isVipExpired())
                        || (AudioQuality.fromCode(quality) != AudioQuality.QUALITY_DSD && AudioQuality.fromCode(quality) != AudioQuality.QUALITY_HI_RES
                        && !(AudioQuality.fromCode(quality) == AudioQuality.QUALITY_SUPER && !MusicTransParamUtils.isViperSupported(transParam))
                ) // 不是dsd和无损,  超品 但VIP支持转码
                        || wrapper.getSongInfo() == null  // 或者当前歌曲没信息
                        || MusicTransParamUtils.isFreePlayListId(wrapper.getSongInfo().getQuality()) // 或者当前歌曲免费
                        || MusicTransParamUtils.isTransAccessible(transParam) // 或者有转码
                ) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), true, "当前播放的是" + (isCloud ? "云盘文件" : StringUtils.getQualityLabel(quality)));
                }
            }
            return true;
        }
        return result;
    }

}
