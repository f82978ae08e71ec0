/*
 * Builds the download purchase dialog for paid songs when the task info is named DownloadManager,
 * and routes the buy outcome to toasts, a rebuilt dialog or the base class. The fee type of the
 * first item's song decides which options the dialog lists. Each option's click checks for login,
 * then maps to buySingle, buyMonth or a VIP page launch. When no user is logged in, the dialog
 * summary is saved and the extra value records the tapped option. After login, once pendingRefresh
 * is set, that same choice is replayed if the rebuilt dialog's summary matches.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.BuyResultEntity;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

public class DownloadManagerDelegateTask extends DelegateTaskBase {
    /**
     * Rebuilt on every showPurchaseDialog run; its extra value holds the code of the last option
     * tapped (5, 4, 2 or 3), which the replay after login reads.
     */
    private MessageDialog purchaseDialog;
    private boolean feeDialogRequested;
    /**
     * Set only for fee type 10: true when the music pack state is 0 and the raw VIP level is 1 or
     * 2, which puts the upgrade option first.
     */
    private boolean canUpgradePackage;
    /**
     * Set only for fee type 10 when the first song passes FeeChecker.isEnable; it decides whether
     * a single-song option exists and at which index it sits.
     */
    private boolean canBuySingle;

    public DownloadManagerDelegateTask(FeeTask task) {
        super(task);
    }

    @Override
    protected int onFeeRequested(KpiEntity kpiEntity) {
        // For the DownloadManager task the purchase dialog replaces the base handling: the dialog
        // is requested, the KPI is sent and 0 is returned. Tasks with any other name fall through
        // to the base.
        if ("DownloadManager".equals(getTaskInfo().getName())) {
            showFeeDialog();
            sendKpiEntity(kpiEntity);
            return 0;
        }
        return super.onFeeRequested(kpiEntity);
    }

    @Override
    protected void onCloseReceived(Context context, Intent intent) {
        super.onCloseReceived(context, intent);
        // After the base handling, a showing purchase dialog is closed too, but only for the
        // DownloadManager task.
        if ("DownloadManager".equals(getTaskInfo().getName()) && purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    @Override
    public void showFeeDialog() {
        super.showFeeDialog();

        feeDialogRequested = true;
        final List<FeeTaskItem<?>> data = getItems();

        // With no items, or a null first item, nothing is shown; otherwise only the first item's
        // song decides the fee type for the whole list.
        if (null == data || data.size() == 0 || data.get(0) == null) {
            return;
        }
        int feeType = MusicFeesDelegate.getInstance().getFeeType(data.get(0).getSong());
        // When the base says to skip, no purchase dialog is built at all.
        if (shouldSkipDialog(feeType)) {
            proceedWithoutDialog();
        } else {
            showPurchaseDialog(data, feeType);
        }
    }

    /**
     * Sends a trace record only when a reporter exists. The sub code is CHANNEL_SWITCH when isOpen
     * is true and CHANNEL_REMOVE otherwise, with the song hash as the extra and the album id as
     * the page tag.
     */
    private void reportChannel(boolean isOpen, String musicId, String album) {
        EasyTraceReporter easyTraceReporter = ViperChargeSource.getEasyTraceTask();
        if (easyTraceReporter != null) {

            TraceType2 traceType2 = easyTraceReporter.getParams();
            if (isOpen) {
                traceType2.setSubCode(TraceType2.CHANNEL_SWITCH);
            } else {
                traceType2.setSubCode(TraceType2.CHANNEL_REMOVE);
            }
            traceType2.setDescription("点击");
            traceType2.setExtra(musicId);
            traceType2.setPageTag(album);
            ViperChargeSource.sendSourceRecord(new EasyTraceReporter(traceType2));
        }

    }

    private void showPurchaseDialog(List<FeeTaskItem<?>> data, final int feeType) {
        // Hash, album id and name all prefer the item's record and fall back to its song, so at
        // least one of the two must be non-null.
        final String musicId = data.get(0).getRecord() != null ? data.get(0).getRecord().getHash() : data.get(0).getSong().getHash();
        final String album = data.get(0).getRecord() != null ? data.get(0).getRecord().getAlbumId() : data.get(0).getSong().getAlbumId();
        // Construction runs as a task posted through the controller, not inline; the showing check
        // at its top drops a second request while a dialog is still open.
        controller.postTask(new Runnable() {
            @Override
            public void run() {
                if (purchaseDialog != null && purchaseDialog.isShowing()) {
                    return;
                }
                // Every listener stores its option code in the dialog's extra value before the
                // login check, so a tap made while logged out is remembered for the replay further
                // down.
                final View.OnClickListener buySingleFreeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDialog.setExtraValue(5);
                        if (!UserVipHelper.hasLoginUser()) {
                            purchaseDialog.dismiss();
                            openLogin();
                            return;
                        }
                        // Reports code 4002, buys through the base with 2007, then closes the
                        // dialog and releases the controller. The other three listeners leave the
                        // dialog open.
                        reportAction(musicId, false, 4002);
                        buySingle(2007);
                        purchaseDialog.dismiss();
                        controller.release();
                    }
                };
                final View.OnClickListener buySingleListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDialog.setExtraValue(4);
                        if (!UserVipHelper.hasLoginUser()) {
                            purchaseDialog.dismiss();
                            openLogin();
                            return;
                        }
                        reportAction(musicId, false, 4001);
                        // Opens the VIP info funnel page rather than buying directly.
                        VipInfoLauncher.startVipInfoWithFunnel(context, 1, 2, musicId, 2007);
                    }
                };
                final View.OnClickListener buyMonthListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDialog.setExtraValue(2);
                        if (!UserVipHelper.hasLoginUser()) {
                            purchaseDialog.dismiss();
                            openLogin();
                            return;
                        }
                        reportAction(musicId, false, 4000);
                        buyMonth(musicId, 2007);
                    }
                };
                final View.OnClickListener openVipListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDialog.setExtraValue(3);
                        if (!UserVipHelper.hasLoginUser()) {
                            purchaseDialog.dismiss();
                            openLogin();
                            return;
                        }
                        reportAction(musicId, false, 4000);
                        VipInfoLauncher.startVipInfoWithApmEnter(context, 3, 1, 5, musicId, 2007);
                    }
                };

                // Read before the dialog is replaced, so the replay below sees the option chosen
                // in the previous dialog; it stays -1 when no dialog existed before.
                int lastSelected = -1;
                if (purchaseDialog != null) {
                    lastSelected = purchaseDialog.getExtraValue();
                }
                purchaseDialog = new MessageDialog(context);

                String name = "";
                if (null == data.get(0).getRecord()) {
                    name = data.get(0).getSong().getSongName();
                } else {
                    name = data.get(0).getRecord().getSongName();
                }
                // getPrice is divided by 100.0f before FeeChecker formats it; for example, 200
                // gives 2.0.
                String singleTips = "单首购买(" + FeeChecker.formatPrice(getPrice() / 100.0f) + "元/首)";
                purchaseDialog.setMessage("应版权方要求，下载“" + name + "”需付费");
                purchaseDialog.setNegativeText("取消");
                purchaseDialog.setCanceledOnTouchOutside(false);
                purchaseDialog.setTitleVisible(false);
                purchaseDialog.setButtonMode(0);
                // Options per fee type, in index order: 1 single only; 2 monthly only; 3 monthly
                // then single; 7 music pack then single; 8 VIP then single; 10 depends on the pack
                // state. Any other type adds no option.
                switch (feeType) {
                    case 1:
                        purchaseDialog.addTextItem(singleTips);
                        break;
                    case 2:
                        purchaseDialog.addTextItem("包月购买(8元/300首)");
                        break;
                    case 3:
                        purchaseDialog.addTextItem("包月购买(8元/300首)");
                        purchaseDialog.addTextItem(singleTips);
                        break;
                    case 7:
                        purchaseDialog.addTextItem("开通音乐包");
                        purchaseDialog.addTextItem(singleTips);
                        break;
                    case 8:
                        purchaseDialog.addTextItem("开通VIP");
                        purchaseDialog.addTextItem(singleTips);
                        break;
                    case 10:
                        int vipType = UserVipHelper.getVipLevelRaw();
                        canUpgradePackage = false;
                        canBuySingle = false;
                        // Options for type 10 appear only while the music pack state is 0; in any
                        // other state the dialog keeps the default message and lists no options.
                        if (UserVipHelper.getMusicPackState() == 0) {
                            if (vipType == 1 || vipType == 2) {
                                canUpgradePackage = true;
                                purchaseDialog.addTextItem("升级音乐包");
                            }
                            FeeSong songBean = data.get(0).getSong();
                            if (songBean != null && FeeChecker.isEnable(songBean)) {
                                canBuySingle = true;
                                purchaseDialog.addTextItem(singleTips);
                            }
                            // Neither option is available: only inform the user
                            if (!canUpgradePackage && !canBuySingle) {
                                purchaseDialog.setMessage("本月音乐包份额已用完");
                                purchaseDialog.setNegativeText("知道了");
                            }
                        }
                        break;
                }
                purchaseDialog.setClickListener(new DialogClickListener() {
                    @Override
                    public void onOptionClick(DialogOption option) {
                        int optionIndex = option.getIndex();
                        // Each index is read against the order in which the options were added.
                        // Types 1 and 2 have one option and ignore the index; for type 3, index 0
                        // is monthly and 1 is single.
                        switch (feeType) {
                            case 1:
                                buySingleFreeListener.onClick(null);
                                reportChannel(false, musicId, album);
                                break;
                            case 2:
                                buyMonthListener.onClick(null);
                                reportChannel(false, musicId, album);
                                break;
                            // Types 3 and 7 share the same handling: index 0 goes to the monthly
                            // listener and any other index to the single purchase.
                            case 3:
                            case 7:
                                if (optionIndex == 0) {
                                    buyMonthListener.onClick(null);
                                } else {
                                    buySingleFreeListener.onClick(null);
                                }
                                reportChannel(false, musicId, album);
                                break;
                            // Type 8 is the only case that reports the channel as opened, and only
                            // when index 0 launches the VIP funnel page.
                            case 8:
                                if (optionIndex == 0) {
                                    buySingleListener.onClick(null);
                                    reportChannel(true, musicId, album);
                                    break;
                                }
                                buySingleFreeListener.onClick(null);
                                reportChannel(false, musicId, album);
                                break;
                            // With both options, index 0 is the upgrade and 1 is the single
                            // purchase. With only the single option it sits at index 0, hence the
                            // second branch. Index 0 with neither option does nothing, but the
                            // channel report still runs.
                            case 10:
                                if (optionIndex == 0) {
                                    if (canUpgradePackage) {
                                        openVipListener.onClick(null);
                                    } else if (!canUpgradePackage && canBuySingle) {
                                        buySingleFreeListener.onClick(null);
                                    }
                                } else if (optionIndex == 1 && canBuySingle) {
                                    buySingleFreeListener.onClick(null);
                                }
                                reportChannel(false, musicId, album);
                                break;
                        }
                    }

                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                        // Cancel releases the controller even when the dialog is already hidden.
                        if (purchaseDialog != null && purchaseDialog.isShowing()) {
                            purchaseDialog.dismiss();
                        }
                        controller.release();
                    }
                });
                purchaseDialog.setDismissable(false);
                purchaseDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    // The pause report and the action report with code -1 run only once the dialog
                    // is actually on screen.
                    @Override
                    public void onShow(DialogInterface dialog) {
                        reportDownloadPause(musicId, album);
                        reportAction(musicId, true, -1);
                    }
                });
                purchaseDialog.show();
                onDialogShown();
                // The key listener is attached after show. Back calls closeFee but returns false,
                // so the dialog's own back handling still runs.
                purchaseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            closeFee();
                        }
                        return false;
                    }
                });

                // Without login the dialog summary is kept, so the last choice can be repeated once logged in
                if (!UserVipHelper.hasLoginUser()) {
                    lastContent = purchaseDialog.getSummary();
                } else if (pendingRefresh) {
                    pendingRefresh = false;
                    String recent = purchaseDialog.getSummary();
                    if (MusicFeeUiUtils.equalsNonNull(lastContent, recent)) {
                        // 5 and 4 repeat what their listeners do. 2 and 3 call
                        // startVipInfoForMusic with different arguments, not the calls their
                        // listeners make.
                        if (lastSelected == 5) {
                            buySingle(2007);
                            reportAction(musicId, false, 4002);
                        } else if (lastSelected == 4) {
                            VipInfoLauncher.startVipInfoWithFunnel(context, 1, 2, musicId, 2007);
                            reportAction(musicId, false, 4001);
                        } else if (lastSelected == 2) {
                            VipInfoLauncher.startVipInfoForMusic(context, 1, 2, musicId, 2007);
                            reportAction(musicId, false, 4000);
                        } else if (lastSelected == 3) {
                            VipInfoLauncher.startVipInfoForMusic(context, 3, 1, musicId, 2007);
                            reportAction(musicId, false, 4000);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onBuyResult(BuyResultEntity entity) {
        // Tasks not named DownloadManager get the base handler first, then still go through the
        // status branches below. Status 1 is success, 0 is a fee error, and any other status
        // reaches the base as well.
        if (!"DownloadManager".equals(getTaskInfo().getName())) {
            super.onBuyResult(entity);
        }
        if (entity.resultStatus == 1) {
            handleSuccess();
        } else if (entity.resultStatus == 0) {
            handleFeeError(entity.errorCode);
        } else {
            super.onBuyResult(entity);
        }
    }

    private void handleFeeError(int errCode) {
        // VIP users get notifyFeeError. A non-VIP DownloadManager task with the purchase or pay
        // dialog showing gets the pay error toast and a rebuilt fee dialog. Every other case goes
        // to onBuyError.
        if (isVip()) {
            notifyFeeError(errCode);
        } else if ("DownloadManager".equals(getTaskInfo().getName()) && (purchaseDialog != null && purchaseDialog.isShowing() ||
                payDialog != null && payDialog.isShowing())) {
            showToastText(FeeChecker.getPayErrorMessage(errCode));
            showFeeDialog();
        } else {
            onBuyError(errCode);
        }
    }

    private void handleSuccess() {
        // isVip picks the notify path. Non-VIP tasks with another name do nothing here, and the
        // toast wording depends on UserVipHelper.isVipMember.
        if (isVip()) {
            notifyFeeSuccess();
        } else if ("DownloadManager".equals(getTaskInfo().getName())) {
            closeFee();
            String movableMsg = UserVipHelper.isVipMember() ? "已购买歌曲并加速下载" : "已购买歌曲并开始下载";
            showToastText(movableMsg);
            onBuySuccess();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Closes the dialog after the base teardown whatever the task name, unlike
        // onCloseReceived.
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }
}
