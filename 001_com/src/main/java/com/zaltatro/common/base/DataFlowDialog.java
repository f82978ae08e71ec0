/*
 * Builds and runs a confirmation dialog shown before downloading or playing over mobile data. Each
 * instance wraps one CheckableDialog, and a static weak reference makes each new instance dismiss
 * the one before it. Construction runs init: it works out the carrier flags first, then picks the
 * message wording, and picks the button layout from the type string and a config switch. Positive,
 * option and negative clicks go to onConfirm, onOption and onCancel. These update the
 * traffic-protected setting, call the listeners the caller registered (always with a null view)
 * and dispatch statistics that depend on the flags. show displays the dialog only while no tracked
 * dialog is showing and the context is not an Application.
 */
package com.zaltatro.common.base;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.config.UnicomStateManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class DataFlowDialog {
    /**
     * Shared by all instances. It points to the most recently built dialog without keeping it
     * alive, so init and show can find out whether one is already on screen.
     */
    public static WeakReference<CheckableDialog> currentDialog;
    /**
     * Set by trackUnicomState or setFlags. These flags pick the message wording and whether the
     * carrier statistics codes are dispatched.
     */
    boolean isUnicomFlow;
    boolean isWifiChecked;
    private Context context;
    public CheckableDialog dialog;
    private View.OnClickListener onCancelClickListener;
    private View.OnClickListener onConfirmClickListener;
    private View.OnClickListener onOptionClickListener;
    /**
     * Only trackUnicomState reads this. It runs inside init while the constructors have it false;
     * setFlags can set it afterwards.
     */
    boolean reportOnly;
    private String type;

    public DataFlowDialog(Context context, String type) {
        this.reportOnly = false;
        this.isUnicomFlow = false;
        this.isWifiChecked = false;
        init(context, type, false, 0);
    }

    public DataFlowDialog(Context context, String type, boolean hideOption) {
        this.reportOnly = false;
        this.isUnicomFlow = false;
        this.isWifiChecked = false;
        init(context, type, hideOption, 0);
    }

    public DataFlowDialog(Context context, String type, boolean hideOption, int uiflag) {
        this.reportOnly = false;
        this.isUnicomFlow = false;
        this.isWifiChecked = false;
        init(context, type, hideOption, uiflag);
    }

    private void init(Context context, String type, boolean hideOption, int uiflag) {
        this.context = context;
        this.type = type;
        // A previous dialog that is still showing is dismissed and the reference dropped, so the
        // newer instance always takes over.
        if (currentDialog != null) {
            if (!(currentDialog.get() == null || !currentDialog.get().isShowing())) {
                currentDialog.get().dismiss();
            }
            currentDialog = null;
        }
        this.dialog = new CheckableDialog(context);
        // currentDialog is always null at this point, so the new dialog always becomes the tracked
        // one.
        if (currentDialog == null) {
            currentDialog = new WeakReference<>(this.dialog);
        }
        // Must run before setMessageText, because the wording depends on the flags it sets.
        trackUnicomState();
        setMessageText(this.type);
        this.dialog.setTitle("流量消耗提醒");
        if ("继续下载".equals(type)) {
            // For "继续下载" with uiflag 0 and the config switch equal to 1, the dialog has a cancel
            // button and two options. Every other case uses mode 2 with one positive button
            // labelled with the type string itself.
            if (uiflag == 0 && ConfigManager2.getInstance().getInt(AppConfigKeys.TRAFFIC_DOWNLOAD_OPTION_SWITCH, 0) == 1) {
                this.dialog.setButtonMode(0);
                this.dialog.setNegativeText("取消");
                this.dialog.addOption(new DialogOption("继续用流量下载"));
                this.dialog.addOption(new DialogOption("Wi-Fi时再下载"));
            } else {
                this.dialog.setButtonMode(2);
                this.dialog.setPositiveText(this.type);
            }
        } else {
            this.dialog.setButtonMode(2);
            this.dialog.setPositiveText(this.type);
        }
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.logDebug("flow_dialog", "dismiss");
            }
        });
        this.dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Ticking the checkbox before confirming turns off the mobile-traffic notice
                // setting.
                if (DataFlowDialog.this.dialog.getCheckBox().isChecked()) {
                    AudioSettingsPreferences.getInstance().setMobileTrafficNotice(false);
                }
                onConfirm();
            }

            @Override
            public void onOptionClick(DialogOption option) {
                switch (option.getId()) {
                    // Id 0 repeats the positive-button path, id 1 goes to onOption, and any other
                    // id is ignored.
                    case 0:
                        if (DataFlowDialog.this.dialog.getCheckBox().isChecked()) {
                            AudioSettingsPreferences.getInstance().setMobileTrafficNotice(false);
                        }
                        onConfirm();
                        return;
                    case 1:
                        onOption();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onNegativeClick() {
                onCancel();
            }
        });
    }

    /**
     * Picks download or playback wording; when either flag is set, the message leaves out its
     * closing question.
     */
    private void setMessageText(String type) {
        if ("继续下载".equals(type)) {
            this.dialog.setCheckBoxText("总是允许流量下载");
            if (this.isUnicomFlow || this.isWifiChecked) {
                this.dialog.setMessage("当前无Wi-Fi连接，继续下载可能会被运营商收取流量费用");
            } else {
                this.dialog.setMessage("当前无Wi-Fi连接，继续下载可能会被运营商收取流量费用，是否继续？");
            }
        } else {
            this.dialog.setCheckBoxText("总是允许流量播放");
            if (this.isUnicomFlow || this.isWifiChecked) {
                this.dialog.setMessage("当前无Wi-Fi连接，继续播放可能会被运营商收取流量费用");
            } else {
                this.dialog.setMessage("当前无Wi-Fi连接，继续播放可能会被运营商收取流量费用，是否继续？");
            }
        }
    }

    // Works out which carrier traffic case applies and reports it
    private void trackUnicomState() {
        if (this.reportOnly) {
            // Dispatches code 24 only if isUnicomFlow was already true; no flag changes.
            if (this.isUnicomFlow) {
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 24));
            }
        } else if (UnicomStateManager.getInstance(KGCommonApplication.getContext()).isUnicomUser()) {
            this.isWifiChecked = true;
            if ("继续下载".equals(this.type)) {
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 26));
            } else if ("继续播放".equals(this.type)) {
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 24));
            }
        } else if (UnicomProxyHelper.isUnicomProxyOn() || !PeriodUtils.isUnicomSim() || DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext()) == 2) {
            this.isWifiChecked = false;
            this.isUnicomFlow = false;
        } else {
            // In the remaining case isUnicomFlow is set and code 24 is reported whatever the type.
            this.isUnicomFlow = true;
            StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 24));
        }
    }

    /**
     * Clears traffic protection before calling the confirm listener, and does not dismiss the
     * dialog itself. The carrier codes 87/82 go out only when isUnicomFlow is set; the download
     * type always starts the confirm trace task.
     */
    private void onConfirm() {
        CommonSettingPrefs.getInstance().setTrafficProtected(false);
        if (this.onConfirmClickListener != null) {
            this.onConfirmClickListener.onClick(null);
        }
        if (this.isUnicomFlow) {
            if ("继续下载".equals(this.type)) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("Static", "stype = 87");
                }
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 87));
            } else if ("继续播放".equals(this.type)) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("Static", "stype = 82");
                }
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 82));
            }
        }
        if ("继续下载".equals(this.type)) {
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.TRAFFIC_DOWNLOAD_CONFIRM));
        }
    }

    /**
     * Dismisses first, so the cancel listener runs with the dialog already closed. The codes 86/81
     * follow the same isUnicomFlow rule as onConfirm.
     */
    private void onCancel() {
        this.dialog.dismiss();
        if (this.onCancelClickListener != null) {
            this.onCancelClickListener.onClick(null);
        }
        if (this.isUnicomFlow) {
            if ("继续下载".equals(this.type)) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("Static", "stype = 86");
                }
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 86));
            } else if ("继续播放".equals(this.type)) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("Static", "stype = 81");
                }
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 81));
            }
        }
        if ("继续下载".equals(this.type)) {
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.TRAFFIC_DOWNLOAD_CANCEL));
        }
    }

    public void show() {
        // The dialog shows when the tracked dialog is absent, collected or not showing. An
        // Application context is refused because it cannot host a dialog window. Codes 85/79 need
        // isUnicomFlow; the download type always sends the show trace.
        if (currentDialog == null || currentDialog.get() == null || !currentDialog.get().isShowing()) {
            if (this.context instanceof Application) {
                return;
            }
            this.dialog.show();
            if ("继续下载".equals(this.type)) {
                if (this.isUnicomFlow) {
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("Static", "stype = 85");
                    }
                    StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 85));
                }
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.TRAFFIC_DOWNLOAD_DIALOG_SHOW));
            } else if ("继续播放".equals(this.type) && this.isUnicomFlow) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("Static", "stype = 79");
                }
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 79));
            }
        }
    }

    public void setCheckboxChecked(boolean checked) {
        if (this.dialog != null) {
            this.dialog.setCheckBoxChecked(checked);
        }
    }

    public boolean isShowing() {
        if (this.dialog != null) {
            return this.dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dialog.setOnDismissListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        this.onOptionClickListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (this.dialog != null) {
            this.dialog.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * Called after construction. It changes the flags that later show, confirm and cancel read,
     * but not the message or buttons already chosen in init; it returns this for chaining.
     */
    public DataFlowDialog setFlags(boolean reportOnly, boolean isUnicomFlow) {
        this.reportOnly = reportOnly;
        this.isUnicomFlow = isUnicomFlow;
        return this;
    }

    /**
     * Does nothing, not even the trace, when no option listener is set. Otherwise traffic
     * protection is off only while the listener runs, is then set back on, and the "download
     * later" trace follows.
     */
    private void onOption() {
        if (this.onOptionClickListener != null) {
            CommonSettingPrefs.getInstance().setTrafficProtected(false);
            this.onOptionClickListener.onClick(null);
            CommonSettingPrefs.getInstance().setTrafficProtected(true);
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.TRAFFIC_DOWNLOAD_LATER));
        }
    }
}
