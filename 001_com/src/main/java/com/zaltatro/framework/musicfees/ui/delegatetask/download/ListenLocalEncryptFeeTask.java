/*
 * Builds the prompt for playing a locally encrypted song. createDialog swaps in a VipPayTipDialog,
 * and onFeeResult relies on that assignment having happened. onFeeResult fills the dialog's text
 * and button mode according to login state and wires its click and action listeners. Then it
 * branches on network state: online, it submits the host task and closes the dialogs; offline, it
 * shows the configured dialog. dismissDialog closes both the base dialog and payDialog.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.LocalEncryptListenFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.ui.dialog.VipPayTipDialog;
import com.zaltatro.viper.R;

/**
 * Prompt shown when a locally encrypted song is played.
 */
public class ListenLocalEncryptFeeTask extends DelegateTaskBase {
    /**
     * Kept with its narrower type so the online path in onFeeResult can call submitTask on the
     * host.
     */
    private LocalEncryptListenFeeTask feeHost;

    public ListenLocalEncryptFeeTask(LocalEncryptListenFeeTask feeHost) {
        super(feeHost);
        this.feeHost = feeHost;
    }


    @Override
    public void createDialog() {
        super.createDialog();
        // Assigned after the base call, so this VipPayTipDialog is the dialog that onFeeResult
        // configures.
        payDialog = new VipPayTipDialog(context);
    }

    /**
     * Extends the base dismissal so payDialog is closed too; the null and isShowing checks skip
     * dismiss when the dialog was never built or is not on screen.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                //关闭对话框
                payDialog.dismiss();
            }
        }
    }


    @Override
    public void onFeeResult(final int errorCode, final long fees, final int purchaseType, String songName) {

        super.onFeeResult(errorCode, fees, purchaseType, songName);
        // The dialog can only be closed through its buttons or listeners, not by a touch outside
        // it.
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setTitleVisible(false);
        // The login button label "立即登录" is set for both login states; only the button mode and
        // text line differ below.
        payDialog.setButtonText("立即登录");
        boolean isLogin = UserVipHelper.hasLoginUser();
        // Logged in: button mode 4 and a line naming the song to play, or a generic encrypted-song
        // line when songName is empty.
        if (isLogin) {
            payDialog.setButtonMode(4);
            if (!StringUtils.isEmpty(songName)) {
                payDialog.addTextItems("播放" + songName);
            } else {
                payDialog.addTextItems("播放本地加密歌曲");
            }

            // An exposure trace for source type 1 is built, registered as ViperChargeSource's
            // current trace task and then sent.
            TraceType2 traceType2 = new TraceType2(ViperChargeSource.getSourceIdByType(1), "1002", "曝光");
            EasyTraceReporter reporter = new EasyTraceReporter(traceType2);
            ViperChargeSource.setEasyTraceTask(reporter);
            ViperChargeSource.sendSourceRecord(reporter);
        } else {
            // Not logged in: button mode 2 and a line saying the song cannot be played without
            // login.
            payDialog.setButtonMode(2);
            if (!StringUtils.isEmpty(songName)) {
                payDialog.addTextItems("未登录，无法播放" + songName);
            } else {
                payDialog.addTextItems("未登录，无法播放本地加密歌曲");
            }
        }
        // Login is read again here rather than reusing isLogin; when logged in, the VIP time-limit
        // image is hidden if the dialog has one.
        if (UserVipHelper.hasLoginUser()) {
            if (payDialog.getVipTimeLimitImage() != null) {
                payDialog.getVipTimeLimitImage().setVisibility(View.GONE);
            }
        }

        payDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Payment starts before the dialogs close.
                startPayment();
                dismissDialog();
            }

            @Override
            public void onNegativeClick() {
                payDialog.dismiss();
                dismissDialog();
            }

            // Option clicks are ignored.
            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });

        payDialog.setActionListener(new VipPayTipDialog.VipPayTipListener() {
            @Override
            public void onLoginRequired() {
                DebugLog.e("DelegateListenLocalEncryptFeeTask", "跳转开通会员付费点击！");
                // Without network the tap only shows a toast, and both dialogs stay open.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(context, R.string.no_network);
                    return;
                }
                // Login is checked at tap time, so a logged-in user goes to the VIP web page at
                // the configured URL, and anyone else gets the login screen.
                boolean isLogin = UserVipHelper.hasLoginUser();
                if (isLogin) {
                    String vipPayUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay);
                    NavigationUtils.startHiFiVipInfoWeb(context, vipPayUrl);
                } else {
                    KGSystemUtil.startLoginFragment(context, true, false);
                }
                payDialog.dismiss();
                dismissDialog();
            }

            @Override
            public void onPayTipClosed() {
                //取消
                DebugLog.e("DelegateListenLocalEncryptFeeTask", "取消！");
                payDialog.dismiss();
                dismissDialog();
            }
        });
        // When online, the prompt is never shown: the host task is submitted and the dialogs close
        // immediately, so the listeners above only matter offline.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            //有网络的情况
            feeHost.submitTask();
            payDialog.dismiss();
            dismissDialog();
        } else {
            payDialog.show();
        }
    }
}
