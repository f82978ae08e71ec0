/*
 * Shares a ShareCustomContent to one of two Kuqun targets as soon as the page is created, with no
 * share dialog. onCreate checks the network, showing a toast and finishing when it is down, and
 * otherwise calls shareItemAt. That method shows a progress dialog and runs the chosen share on a
 * handler bound to the activity's work looper: index 0 sends the content to the QQ friend
 * dispatcher, index 1 shares it as a WeChat web page.
 */
package com.zaltatro.framework.share.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

/**
 * 酷群分享界面
 */
public class KuqunShareHandler extends CustomContentShareHandler<ShareCustomContent> {

    /**
     * Index passed to shareItemAt in onCreate; only 0 and 1 start a share.
     */
    int shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.no_network);
            finishActivity();
        } else {
            shareItemAt(shareType);
        }

    }

    public boolean getColorFilter() {
        getQqShare().shareCustomContent(shareData);
        return true;
    }

    public boolean shareToKuqunGroup() {

        final String desc = shareData.getContent();
        final String title = shareData.getTitle();

        // A fresh WeixinShareHelper on the application context is used here instead of the
        // dispatcher's, and the share is tagged "share_kuqun".
        new com.zaltatro.android.wxapi.WeixinShareHelper(activity.getApplicationContext()).shareWebpage(activity,
                "share_kuqun", false, title, desc, shareData.getUrl(), shareData.getImageUrl());
        return true;
    }


    @Override
    protected void shareItemAt(final int i) {
        activity.showProgressDialog();
        // 在工作线程中执行分享
        new Handler(activity.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other index leaves this false, so the progress dialog closes but the page
                // stays open.
                boolean bNeedFinish = false;
                if (i == 0)
                    bNeedFinish = getColorFilter();
                else if (i == 1) {
                    bNeedFinish = shareToKuqunGroup();
                }

                activity.dismissProgressDialog();
                if (bNeedFinish) {
                    // Finishing goes through the UI-thread helper because this code runs on the
                    // work looper.
                    finishOnUiThread();
                }
            }
        }.sendEmptyMessage(0);
    }

    /** The share starts in onCreate, so no share dialog shows (AdShareDialog's dialog hook). */
    @Override
    protected PlaylistDialog getBackgroundDrawable() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected KuqunShareHandler() {
        // Starts with null data; shareData must be set before onCreate, because both share paths
        // dereference it.
        super(null);
    }

}
