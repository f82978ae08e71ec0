/*
 * Fee gate for starting all downloads in the download manager. It carries no items, and every
 * decision rests on the login state and DownloadTaskHelper.isLoggedIn. isReady and checkComplete
 * report whether a login dialog or the lossless fee dialog is needed, while execute and
 * convertStatus send the lossless start-all broadcast only when isLoggedIn is true.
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
import com.zaltatro.framework.musicfees.vip.DownloadTaskHelper;

import java.util.List;

public class DownloadManagerFeeTask  extends FeeTask<Object> {

    /**
     * 下载管理-全部开始的的feetask
     */
    public DownloadManagerFeeTask() {
        super();
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(0);
        info.setName("DownloadManager");
        info.setSubtitle(AudioQuality.getQualityName(AudioQuality.QUALITY_SUPER.getCode()));
        setInfo(info);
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
        // True exactly when the helper check fails, which is the same case in which checkComplete
        // shows the fee dialog.
        return !DownloadTaskHelper.isLoggedIn();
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
        // Login comes first: without a user the login dialog is shown, so only a logged-in user
        // can reach the fee dialog. Returns false when neither dialog applies.
        if (!UserVipHelper.hasLoginUser()) {
            showErrorDialog();
            return true;
        } else if (listener != null && !DownloadTaskHelper.isLoggedIn()) {
            listener.showLosslessFeeDialog();
            return true;
        }
        return false;
    }

    private void sendLosslessStartBroadcast() {
        if (DownloadTaskHelper.isLoggedIn()) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.downloadmanager_lossless_all_start_sucess"));
        }
    }
}
