/*
 * Fee gate for downloading at a chosen quality from the download manager; it carries no items.
 * Every check uses QualityPrivilege for the downloadType given to the constructor. Without the
 * download privilege, isReady is true and checkComplete opens the quality fee dialog; with it,
 * execute and convertStatus send the start-all broadcast. The constructor opens an APM fee-dialog
 * record, which checkComplete closes when it shows that dialog.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;

import java.util.List;

public class LosslessDownloadFeeTask extends FeeTask<Object> {

    private int downloadType;
    private String source;

    /**
     * 下载管理-下载梦幻般的音质的feetask
     */
    public LosslessDownloadFeeTask(int downloadType, String source) {
        super();
        this.downloadType = downloadType;
        this.source = source;
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(0);
        info.setName("DownloadManager");
        info.setSubtitle(AudioQuality.getQualityName(AudioQuality.QUALITY_SUPER.getCode()));
        setInfo(info);
        ListenDownloadApm.beginFeeDialog();
        // Reports 2 and then the raw VIP level, in that order, through reportMType.
        ListenDownloadApm.reportMType(2);
        ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
    }


    @Override
    public List<FeeTaskItem<Object>> loadItems() {
        return null;
    }

    @Override
    public MediaItemEntity createRecord(Object value) {
        return null;

    }

    @Override
    public boolean isItemValid(FeeTaskItem<Object> item) {
        return false;
    }

    @Override
    public boolean isReady() {
        return !QualityPrivilege.hasDownloadQualityPrivilege(downloadType, null);
    }

    @Override
    public void execute() {
        sendLosslessStartBroadcast();
    }

    @Override
    public int convertStatus(int resId) {
        sendLosslessStartBroadcast();
        return 0;
    }

    public void showErrorDialog() {
        if (listener != null) {
            listener.showLoginDialog();
        }
    }


    @Override
    public boolean checkComplete() {
        // The login dialog appears only when no user is logged in and the quality is privileged.
        // Otherwise a logged-out user falls through to the privilege check below.
        if (!UserVipHelper.hasLoginUser() && QualityPrivilege.isQualityPrivileged(downloadType)) {
            showErrorDialog();
            return true;
        } else if (listener != null && !QualityPrivilege.hasDownloadQualityPrivilege(downloadType, null)) {

            // Passes 2 and 10015 as given, together with the caller's source. The APM record then
            // gets a failure flag plus a net report for low VIP levels, or a success flag
            // otherwise, and is closed in both cases.
            listener.showQualityFeeDialog2(downloadType, 2, 10015, source);
            if (UserVipHelper.isVipLevelLow()) {
                ListenDownloadApm.reportNetResult(ApmNetReports.createReport100011());
                ListenDownloadApm.reportFlag(false);
                ListenDownloadApm.endFeeDialog();
            } else {
                ListenDownloadApm.reportFlag(true);
                ListenDownloadApm.endFeeDialog();
            }
            return true;
        }
        // Reached when the user already holds the privilege or there is no listener.
        return false;
    }

    private void sendLosslessStartBroadcast() {
        if (QualityPrivilege.hasDownloadQualityPrivilege(downloadType, null)) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.downloadmanager_lossless_all_start_sucess"));
        }
    }
}
