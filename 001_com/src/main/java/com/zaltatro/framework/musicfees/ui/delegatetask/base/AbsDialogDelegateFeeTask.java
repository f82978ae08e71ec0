/*
 * Shows the fee dialogs of a music fee task and turns the user's choices into login, VIP pages,
 * purchases and statistics reports. Most dialogs are built inside a runnable handed to
 * controller.postTask. They are rebuilt only while no dialog of that kind is showing, and they get
 * dismissKeyListener, whose back key dismisses the open dialogs and releases the controller. When
 * no user is logged in, a dialog stores its summary in lastContent. After login,
 * scheduleRefresh(true, ...) sets pendingRefresh and reloads, and the next build of the same
 * dialog repeats the choice made before login if its summary still matches. The waiting dialog is
 * the activity's progress dialog, and most dialog builders post its dismissal once they have
 * shown.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zaltatro.android.app.ForbiddenDelegate;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.ViperSongPrivilegeUtil;
import com.zaltatro.android.common.widget.wheel.WheelDialog;
import com.zaltatro.android.netmusic.search.event.SearchIdHolder;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.network.ipcheck.YoungModeHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.FeesDialogMessages;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.PrivilegeCache;
import com.zaltatro.framework.musicfees.QualitySwitchFeeTask;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.dialog.CoinFeeDialog;
import com.zaltatro.framework.musicfees.entity.FeeDialogInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.MusicPackageDownloadDialog;
import com.zaltatro.framework.musicfees.ui.OnPayRequestListener;
import com.zaltatro.framework.musicfees.vip.VipDialog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.hw.app.ui.dialog.VipPayTipDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the task in the constructor. Subclasses adjust text and follow-up through
 * protected hooks such as onForbiddenClick, getTipsText, getFeeMessage, buildPriceText and
 * isPackageType, whose base forms give the defaults used below.
 */
public abstract class AbsDialogDelegateFeeTask extends FeePopupStats {
    private static final String TAG = "";
    /**
     * Play source last handed to purchaseSong. handlePlayResult overwrites it with the empty
     * string after its switch, including for the purchases that switch itself starts.
     */
    private String lastSource;
    /**
     * Reset by clearPendingSource when the quality pay tip or the VIP dialog is dismissed, and on
     * every onFailure.
     */
    private String pendingSource = "";
    /**
     * The generic dialog of handleDialogEvent. Its runnable does all its work, including the
     * post-login repeat, only while no messageDialog is showing, so events that arrive while one
     * is up are dropped.
     */
    protected MessageDialog messageDialog;
    /**
     * Besides its text, the ringtone dialog records the user's purchase choice in its extra value:
     * 4 before startPurchase, 5 before startPurchaseKpi. The next build reads that value from the
     * old instance before replacing it, and that is how a choice interrupted by login is repeated.
     */
    protected MessageDialog ringtoneDialog;
    /**
     * Set false when showAlbumBuyDialog takes the wheel-dialog path and true once the wheel dialog
     * has been shown. It therefore stays false if a wheel dialog was already showing, and it is
     * not touched on the purchaseAlbum path.
     */
    protected boolean albumDialogShown;
    /**
     * The fee dialogs under this class's names. FeeDialogDelegateTask holds the same dialogs as
     * packageDialog (the coin dialog), adDialog (the package dialog) and buyAlbumDialog (the wheel
     * dialog): each is handed to it where it is made, so that its dismissals and checks see it.
     */
    protected CoinFeeDialog coinDialog;
    protected MusicPackageDownloadDialog packageDialog;
    protected WheelDialog wheelDialog;

    /**
     * Shared back-key handler for the message, ringtone, package, coin, wheel and VIP dialogs.
     * Only a back key-down acts: the tip, wheel and coin dialogs are dismissed, and the controller
     * is released even if none of them was showing. Returning false leaves the key unconsumed, so
     * the dialog's own back handling also runs.
     */
    protected DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // The tip dialog is checked twice because clearTips must run on the showing dialog
                // before it is dismissed; each call keeps its own null and showing check.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.clearTips();
                }
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                if (wheelDialog != null && wheelDialog.isShowing()) {
                    wheelDialog.dismiss();
                }
                if (coinDialog != null && coinDialog.isShowing()) {
                    coinDialog.dismiss();
                }
                controller.release();
            }
            return false;
        }
    };

    /**
     * Back key on the waiting dialog dismisses it and releases the controller. This lets a user
     * leave while fee data is still loading, even though the dialog is shown through
     * showCannotCacenlProgressDialog.
     */
    private DialogInterface.OnKeyListener progressKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissProgress();
                controller.release();
            }
            return false;
        }
    };

    /**
     * Registering with the task right after super(task) lets the task's listener calls reach this
     * delegate from construction on. The debug log runs only when DebugLog is enabled.
     */
    public AbsDialogDelegateFeeTask(FeeTask task) {
        super(task);
        task.setListener(this);
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "AbsDialogDelegateFeeTask");
        }
    }

    @Override
    public void onCreate3() {
        super.onCreate3();
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "onCreate()");
        }
        // With no items yet, the waiting dialog goes up with progressKeyListener, so the back key
        // still leaves. isDataLoaded counts any non-empty item list as loaded.
        if (!isDataLoaded()) {
            checkNetworkAndWait();
        }
    }

    /**
     * Routes on dialogType. "buy" goes straight to showAlbumBuyDialog, and "download_music_dialog"
     * records the first song's hash and id for charge statistics and ends in notifyFeeResult.
     * Every other type builds the generic messageDialog in a posted runnable, where dialogType
     * picks the button mode, the message and the positive action. A null dialogType reaches that
     * runnable and is dereferenced by equals, so callers must pass a type.
     */
    @Override
    public void handleDialogEvent(final String msg, final String dialogType, List<MediaItemEntity> mediaItems) {
        if ("buy".equals(dialogType)) {
            this.showAlbumBuyDialog();
        } else if ("download_music_dialog".equals(dialogType)) {
            List items = this.task.getItems();
            // Only a non-empty list whose first item carries a song sets the charge source;
            // otherwise nothing is set here and notifyFeeResult still runs.
            if (items != null && items.size() != 0 && items.get(0) != null && ((FeeTaskItem) items.get(0)).getSong() != null) {
                FeeSong song = ((FeeTaskItem) items.get(0)).getSong();
                ViperChargeSource.setSongHash(song.getHash());
                ViperChargeSource.setSongId(String.valueOf(song.getSongId()));
            }
            this.notifyFeeResult();
        } else {
            this.controller.postTask(new Runnable() {
                @Override
                public void run() {
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        messageDialog = new MessageDialog(AbsDialogDelegateFeeTask.this.activity);
                        messageDialog.setNegativeText("");
                        messageDialog.setCanceledOnTouchOutside(false);
                        messageDialog.setTitleVisible(false);
                        messageDialog.setMessage(msg);
                        messageDialog.setDismissable(false);
                        // Mode 0 and the plain msg are the defaults. The branches below replace
                        // the mode, message or button text per type, and a type not listed keeps
                        // these defaults.
                        messageDialog.setButtonMode(0);
                        if (dialogType.equals("vip")) {
                            messageDialog.setButtonMode(2);
                            // String.replace removes every occurrence, so a message such as "Open
                            // VIP to listen" is shown as "Open  to listen".
                            messageDialog.setMessage(msg.replace("VIP", ""));
                            messageDialog.setPositiveText("");
                        } else if (dialogType.equals("buy")) {
                            messageDialog.setButtonMode(2);
                            messageDialog.setPositiveText("");
                        } else if (dialogType.equals("music")) {
                            messageDialog.setPositiveText("");
                            messageDialog.setButtonMode(1);
                        } else if (dialogType.equals("login")) {
                            messageDialog.setButtonMode(2);
                            messageDialog.setPositiveText("");
                        } else if (dialogType.equals("OPEN_MUSIC")) {
                            messageDialog.setMessage(msg.replace("", ""));
                            messageDialog.setButtonMode(2);
                            messageDialog.setPositiveText("");
                            if (messageDialog.getVipTimeLimitImage() != null) {
                                messageDialog.getVipTimeLimitImage().setVisibility(View.GONE);
                            }
                        } else if (dialogType.equals("open_mv_dialog")) {
                            // This type ignores msg and shows a fixed message, with button mode 1.
                            messageDialog.setMessage("版权方要求，该歌曲暂不提供服务");
                            messageDialog.setPositiveText("");
                            messageDialog.setButtonMode(1);
                        } else if (dialogType.equals("download_music_dialog_now")) {
                            messageDialog.setButtonMode(2);
                            messageDialog.setNegativeText("");
                            messageDialog.setPositiveText("");
                        } else if (dialogType.equals("forbidden")) {
                            // When 1001 is forbidden, the dialog is not shown at all. A
                            // YoungModeHelper event goes to the default EventBus, the task
                            // finishes and the runnable returns, skipping the progress dismissal
                            // below.
                            boolean isForbidden = ForbiddenDelegate.isForbidden(1001);
                            if (isForbidden) {
                                EventBus.getDefault().post(new YoungModeHelper(AbsDialogDelegateFeeTask.this.activity, 1001, null));
                                AbsDialogDelegateFeeTask.this.finishTask();
                                return;
                            }
                            messageDialog.setButtonMode(2);
                            messageDialog.setNegativeText("");
                            messageDialog.setPositiveText("");
                            // The cast and setTextColor assume the dialog layout holds a Button
                            // with id negativeBtn, which is recolored with the skin's headline
                            // text color.
                            Button negativeBtn = (Button) messageDialog.findViewById(R.id.negativeBtn);
                            negativeBtn.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                        }
                        messageDialog.setClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // "music" and "forbidden" only close the dialog and finish. Other
                                // types send a logged-out user to login after dismissing, except
                                // open_mv_dialog and download_music_dialog_now, which act without
                                // login. Logged in, each type runs its own action. For example,
                                // "vip" opens the VIP info page with (1, 2) and leaves the dialog
                                // open, while "OPEN_MUSIC" dismisses first, opens it with (0, 0)
                                // and reports the charge stat.
                                if (!dialogType.equals("music") && !"forbidden".equals(dialogType)) {
                                    boolean needLogin = !"open_mv_dialog".equals(dialogType) && !"download_music_dialog_now".equals(dialogType);
                                    if (!UserVipHelper.hasLoginUser() && needLogin) {
                                        messageDialog.dismiss();
                                        openLogin();
                                    } else if (dialogType.equals("buy")) {
                                        showAlbumBuyDialog();
                                    } else if (dialogType.equals("login")) {
                                        openLogin();
                                    } else if (dialogType.equals("OPEN_MUSIC")) {
                                        messageDialog.dismiss();
                                        VipInfoLauncher.startVipInfo(AbsDialogDelegateFeeTask.this.activity, 0, 0);
                                        AbsDialogDelegateFeeTask.this.reportChargeStat(AbsDialogDelegateFeeTask.this.task,
                                                "OPEN_MUSIC");
                                    } else if (dialogType.equals("vip")) {
                                        VipInfoLauncher.startVipInfo(AbsDialogDelegateFeeTask.this.activity, 1, 2);
                                    } else if (dialogType.equals("open_mv_dialog")) {
                                        messageDialog.dismiss();
                                        AbsDialogDelegateFeeTask.this.finishTask();
                                    } else if (dialogType.equals("download_music_dialog_now")) {
                                        AbsDialogDelegateFeeTask.this.startDownloadNow();
                                    }
                                } else {
                                    messageDialog.dismiss();
                                    AbsDialogDelegateFeeTask.this.finishTask();
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                if ("forbidden".equals(dialogType)) {
                                    onForbiddenClick();
                                }
                                messageDialog.dismiss();
                                AbsDialogDelegateFeeTask.this.finishTask();
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {

                            }
                        });
                        // The popup exposure is reported when the dialog actually shows, tagged
                        // with the raw dialogType.
                        messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                AbsDialogDelegateFeeTask.this.reportMusicPackagePopup(AbsDialogDelegateFeeTask.this.task, dialogType);
                            }
                        });
                        if (DebugLog.enabled) {
                            DebugLog.log("listen_insert", "download show");
                        }
                        messageDialog.show();
                        AbsDialogDelegateFeeTask.this.postDismissProgress();
                        messageDialog.setOnKeyListener(AbsDialogDelegateFeeTask.this.dismissKeyListener);
                        // For a logged-out user the summary is saved and the repeat check below is
                        // skipped. Once login reloads the task and this dialog is rebuilt, a
                        // matching summary shows that the same offer is still on screen.
                        if (!UserVipHelper.hasLoginUser()) {
                            lastContent = messageDialog.getSummary();
                            return;
                        }
                        // After login, repeat the action if the dialog content did not change
                        if (pendingRefresh) {
                            // The flag is consumed even when the summaries differ, so at most one
                            // repeat is tried per login refresh. Only the "vip" and "OPEN_MUSIC"
                            // choices are repeated.
                            pendingRefresh = false;
                            String dt = AbsDialogDelegateFeeTask.this.messageDialog.getSummary();
                            if (MusicFeeUiUtils.equalsNonNull(AbsDialogDelegateFeeTask.this.lastContent, dt)) {
                                if (dialogType.equals("vip")) {
                                    VipInfoLauncher.startVipInfo(AbsDialogDelegateFeeTask.this.activity, 1, 2);
                                } else if (dialogType.equals("OPEN_MUSIC")) {
                                    messageDialog.dismiss();
                                    VipInfoLauncher.startVipInfo(AbsDialogDelegateFeeTask.this.activity, 0, 0);
                                    AbsDialogDelegateFeeTask.this.reportChargeStat(AbsDialogDelegateFeeTask.this.task,
                                            "OPEN_MUSIC");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showRingtoneDialog(final int type, final FeeSong song) {
        if (DebugLog.enabled) {
            DebugLog.log("dialog-privilage", "showRintoneDialog");
        }
        // Type 11 goes to the album purchase flow. A null song shows nothing and leaves any
        // progress dialog up. The package type (5 in the base isPackageType) opens the package
        // download dialog, and any other type builds ringtoneDialog.
        if (type == 11) {
            this.showAlbumBuyDialog();
        } else if (song == null) {
        } else {
            if (this.isPackageType(type)) {
                this.controller.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // A package dialog that is already showing is not rebuilt; it acts only on
                        // a post-login refresh, which consumes pendingRefresh. Result state 2
                        // replays its stored clickCode through handleResultCode, and state 3 sends
                        // the stat built by prepareStat(false, 4002). A refresh without a
                        // logged-in user leaves the flag set.
                        if (packageDialog != null && packageDialog.isShowing()) {
                            boolean needRefresh = UserVipHelper.hasLoginUser() && AbsDialogDelegateFeeTask.this
                            .pendingRefresh;
                            if (needRefresh) {
                                pendingRefresh = false;
                                int state = AbsDialogDelegateFeeTask.this.packageDialog.getResultState();
                                if (state == 2) {
                                    AbsDialogDelegateFeeTask.this.packageDialog.handleResultCode(packageDialog
                                    .clickCode);
                                } else if (state == 3) {
                                    AbsDialogDelegateFeeTask.this.packageDialog.notifyStatEntity(
                                    AbsDialogDelegateFeeTask.this.packageDialog.prepareStat(false, 4002));
                                }
                            }
                        } else {
                            // A new package dialog needs a first item with a song. The song's
                            // album id, when not empty, is given to the controller, and the items
                            // are selected with fee type 5 before the dialog reads
                            // task.getItems().
                            List items = AbsDialogDelegateFeeTask.this.task.getItems();
                            if (items != null && items.size() != 0 && items.get(0) != null && ((FeeTaskItem) items
                            .get(0)).getSong() != null) {
                                String albumId = ((FeeTaskItem) items.get(0)).getSong().getAlbumId();
                                if (!TextUtils.isEmpty(albumId)) {
                                    AbsDialogDelegateFeeTask.this.controller.setFeeAlbum(albumId);
                                }
                                AbsDialogDelegateFeeTask.this.controller.selectItems(items, 5);
                                AbsDialogDelegateFeeTask.this.packageDialog = new MusicPackageDownloadDialog
                                (AbsDialogDelegateFeeTask.this.activity, AbsDialogDelegateFeeTask.this);
                                AbsDialogDelegateFeeTask.super.adDialog = AbsDialogDelegateFeeTask.this.packageDialog;
                                AbsDialogDelegateFeeTask.this.packageDialog.setExpired(true);
                                AbsDialogDelegateFeeTask.this.packageDialog.setDataList(AbsDialogDelegateFeeTask.this
                                .task.getItems());
                                AbsDialogDelegateFeeTask.this.packageDialog.setCanceledOnTouchOutside(false);
                                AbsDialogDelegateFeeTask.this.packageDialog.setOnShowListener(new DialogInterface
                                .OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                    }
                                });
                                AbsDialogDelegateFeeTask.this.packageDialog.setOnKeyListener(AbsDialogDelegateFeeTask
                                .this.dismissKeyListener);
                                AbsDialogDelegateFeeTask.this.packageDialog.updateButtons();
                                // Paying through the dialog goes via dismissFeeDialog, which keeps
                                // a showing quality pay tip for later and opens login.
                                AbsDialogDelegateFeeTask.this.packageDialog.setCallback(new OnPayRequestListener() {
                                    @Override
                                    public void onPayRequested() {
                                        dismissFeeDialog();
                                    }
                                });
                                // The saved summary is cleared because this dialog's post-login
                                // replay uses its result state instead of a summary match.
                                AbsDialogDelegateFeeTask.this.lastContent = null;
                                AbsDialogDelegateFeeTask.this.packageDialog.show();
                                AbsDialogDelegateFeeTask.this.postDismissProgress();
                            }
                        }
                    }
                });
            } else {
                this.controller.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // A ringtone dialog that is showing is left as it is. Otherwise the old
                        // instance's extra value is read into smsPrice before the instance is
                        // replaced. smsPrice stays -1 when there was no old dialog, so neither
                        // repeat branch below can match.
                        if (AbsDialogDelegateFeeTask.this.ringtoneDialog == null || !AbsDialogDelegateFeeTask.this
                        .ringtoneDialog.isShowing()) {
                            int smsPrice = -1;
                            if (AbsDialogDelegateFeeTask.this.ringtoneDialog != null) {
                                smsPrice = AbsDialogDelegateFeeTask.this.ringtoneDialog.getExtraValue();
                            }
                            AbsDialogDelegateFeeTask.this.ringtoneDialog = new MessageDialog(AbsDialogDelegateFeeTask
                            .this.activity);
                            // The message is the song name, a fixed text and buildPriceText's
                            // price. feeType comes from MusicFeesDelegate.resolveFeeType and is
                            // passed on, so overriding versions can price by fee type.
                            int feeType = MusicFeesDelegate.getInstance().resolveFeeType(song, true);
                            String msg = "";
                            msg += song.getSongName();
                            msg += "”为铃声，需";
                            msg += buildPriceText(feeType, song);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setMessage(msg);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setNegativeText("");
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setCanceledOnTouchOutside(false);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setTitleVisible(false);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setButtonMode(0);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setClickListener(new DialogClickListener() {
                                // Positive button: type 12 just closes and finishes. Otherwise
                                // type 6 records choice 4; a logged-out user is then sent to login
                                // with the dialog dismissed, and a logged-in user on type 6 starts
                                // the purchase. Example: type 6 while logged out stores 4 and
                                // login reloads. The rebuilt dialog then reads smsPrice 4 and,
                                // with an unchanged summary, calls startPurchase(null, -1).
                                @Override
                                public void onPositiveClick() {
                                    if (12 == type) {
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                        AbsDialogDelegateFeeTask.this.finishTask();
                                    } else {
                                        if (type == 6) {
                                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setExtraValue(4);
                                        }
                                        if (!UserVipHelper.hasLoginUser()) {
                                            AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                            AbsDialogDelegateFeeTask.this.openLogin();
                                        } else if (type == 6) {
                                            AbsDialogDelegateFeeTask.this.startPurchase((String) null, -1);
                                        }
                                    }
                                }

                                // Option 0 acts for types 1 and 8: type 1 records 5 and goes to
                                // startPurchaseKpi, type 8 records 4 and goes to startPurchase,
                                // each behind a login check. Option 1 acts for types 3, 7, 8 and
                                // 10, each recording 5 and going to startPurchaseKpi or login. Any
                                // other type or option id does nothing.
                                @Override
                                public void onOptionClick(DialogOption option) {
                                    int winId = option.getId();
                                    if (winId == 0) {
                                        if (type != 1) {
                                            switch (type) {
                                                case 8:
                                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.setExtraValue(4);
                                                    if (!UserVipHelper.hasLoginUser()) {
                                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                                        AbsDialogDelegateFeeTask.this.openLogin();
                                                    } else {
                                                        AbsDialogDelegateFeeTask.this.startPurchase((String) null, -1);
                                                    }
                                                    break;
                                            }
                                        } else {
                                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setExtraValue(5);
                                            if (!UserVipHelper.hasLoginUser()) {
                                                AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                                AbsDialogDelegateFeeTask.this.openLogin();
                                            } else {
                                                AbsDialogDelegateFeeTask.this.startPurchaseKpi((KpiEntity) null);
                                            }
                                        }
                                    }

                                    if (winId == 1) {
                                        if (type == 3 || type == 10) {
                                        } else {
                                            switch (type) {
                                                case 7:
                                                case 8:
                                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.setExtraValue(5);
                                                    if (!UserVipHelper.hasLoginUser()) {
                                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                                        AbsDialogDelegateFeeTask.this.openLogin();
                                                    } else {
                                                        AbsDialogDelegateFeeTask.this.startPurchaseKpi((KpiEntity) null);
                                                    }
                                                    return;
                                                default:
                                                    return;
                                            }
                                        }
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setExtraValue(5);
                                        if (!UserVipHelper.hasLoginUser()) {
                                            AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                            AbsDialogDelegateFeeTask.this.openLogin();
                                        } else {
                                            AbsDialogDelegateFeeTask.this.startPurchaseKpi((KpiEntity) null);
                                        }
                                    }

                                }

                                @Override
                                public void onNegativeClick() {
                                    if (type == 12) {
                                        AbsDialogDelegateFeeTask.this.onForbiddenClick();
                                    }
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.dismiss();
                                    AbsDialogDelegateFeeTask.this.finishTask();
                                }
                            });
                            // Content per type: type 1 adds one priced option, 8 adds two options
                            // with the price on the second, 6 switches to button mode 2, and 12
                            // takes the forbidden message. Prices are in hundredths, so a price of
                            // 250 is formatted from 2.5.
                            switch (type) {
                                case 1:
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.addTextItem("" + FeeChecker
                                    .formatPrice((float) song.getPrice() / 100.0F) + "");
                                    break;
                                case 6:
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.setButtonMode(2);
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.setPositiveText("");
                                    break;
                                case 8:
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.addTextItem("");
                                    AbsDialogDelegateFeeTask.this.ringtoneDialog.addTextItem("" +
                                    FeeChecker.formatPrice((float) song.getPrice() / 100.0F) + "");
                                    break;
                                case 11:
                                    AbsDialogDelegateFeeTask.this.showAlbumBuyDialog();
                                    break;
                                case 12:
                                    FeesDialogMessages.DialogMessage message = FeesDialogMessages
                                    .getListenForbiddenMessage();
                                    // A VIP forbidden message only changes the text. Otherwise the
                                    // forbidden check may end the task before show, as in
                                    // handleDialogEvent; if it does not, button mode 2 with the
                                    // recolored negative button is used.
                                    if (message.isVip) {
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setPositiveText("");
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setMessage(message.message);
                                    } else {
                                        boolean isForbidden = ForbiddenDelegate.isForbidden(1001);
                                        if (isForbidden) {
                                            EventBus.getDefault().post(new YoungModeHelper(AbsDialogDelegateFeeTask.this
                                            .activity, 1001, null));
                                            AbsDialogDelegateFeeTask.this.finishTask();
                                            return;
                                        }
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setButtonMode(2);
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setNegativeText("");
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setPositiveText("");
                                        AbsDialogDelegateFeeTask.this.ringtoneDialog.setMessage(message.message);
                                        Button negativeBtn = (Button) AbsDialogDelegateFeeTask.this.ringtoneDialog
                                        .findViewById(R.id.negativeBtn);
                                        negativeBtn.setTextColor(SkinEngine.getInstance().getColorByType
                                        (SkinColorType.HEADLINE_TEXT));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is made not dismissable, then shown; as in the other
                            // builders, the progress dismissal is posted and the shared key
                            // listener is attached after show().
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setDismissable(false);
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.show();
                            AbsDialogDelegateFeeTask.this.postDismissProgress();
                            AbsDialogDelegateFeeTask.this.ringtoneDialog.setOnKeyListener(AbsDialogDelegateFeeTask
                            .this.dismissKeyListener);
                            // Logged out, the summary is saved for the later comparison. Logged in
                            // with a pending refresh, the flag is consumed and a matching summary
                            // replays the stored choice: smsPrice 4 calls startPurchase, 5 calls
                            // startPurchaseKpi, and any other value does nothing.
                            if (!UserVipHelper.hasLoginUser()) {
                                AbsDialogDelegateFeeTask.this.lastContent = AbsDialogDelegateFeeTask.this
                                .ringtoneDialog.getSummary();
                            } else if (AbsDialogDelegateFeeTask.this.pendingRefresh) {
                                AbsDialogDelegateFeeTask.this.pendingRefresh = false;
                                String dt = AbsDialogDelegateFeeTask.this.ringtoneDialog.getSummary();
                                if (MusicFeeUiUtils.equalsNonNull(AbsDialogDelegateFeeTask.this.lastContent, dt)) {
                                    if (smsPrice == 4) {
                                        AbsDialogDelegateFeeTask.this.startPurchase((String) null, -1);
                                    } else if (smsPrice == 5) {
                                        AbsDialogDelegateFeeTask.this.startPurchaseKpi((KpiEntity) null);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showTipDialog(final FeeDialogInfo info) {
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                // The coin dialog is rebuilt only when none is showing. info must not be null; its
                // message becomes the title only when not empty, and selectedValue is handed over
                // as it is (showPriceDialog fills it with the fee type). Unlike most builders,
                // this one posts no progress dismissal.
                if (AbsDialogDelegateFeeTask.this.coinDialog == null || !AbsDialogDelegateFeeTask.this.coinDialog
                .isShowing()) {
                    AbsDialogDelegateFeeTask.this.coinDialog = new CoinFeeDialog(AbsDialogDelegateFeeTask.this.activity,
                    AbsDialogDelegateFeeTask.this);
                    AbsDialogDelegateFeeTask.super.packageDialog = AbsDialogDelegateFeeTask.this.coinDialog;
                    if (!TextUtils.isEmpty(info.message)) {
                        AbsDialogDelegateFeeTask.this.coinDialog.setTitle(info.message);
                    }
                    AbsDialogDelegateFeeTask.this.coinDialog.setFeeTasks(AbsDialogDelegateFeeTask.this.getItems());
                    AbsDialogDelegateFeeTask.this.coinDialog.setSelectedValue(info.selectedValue);
                    // Pay requests go through dismissFeeDialog, as for the package dialog.
                    AbsDialogDelegateFeeTask.this.coinDialog.setDelegate(new OnPayRequestListener() {
                        @Override
                        public void onPayRequested() {
                            AbsDialogDelegateFeeTask.this.dismissFeeDialog();
                        }
                    });
                    AbsDialogDelegateFeeTask.this.coinDialog.setOnKeyListener(AbsDialogDelegateFeeTask.this
                    .dismissKeyListener);
                    AbsDialogDelegateFeeTask.this.coinDialog.show();
                }
            }
        });
    }

    protected void showMessageDialog(final String msg) {
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                // Reuses the existing wheelDialog rather than building one, so showAlbumBuyDialog
                // or its replay must have created it first. The message is replaced even while the
                // dialog shows, and show() runs only when it is hidden.
                AbsDialogDelegateFeeTask.this.wheelDialog.setMessage((CharSequence) msg);
                AbsDialogDelegateFeeTask.this.wheelDialog.setNegativeText("");
                if (!AbsDialogDelegateFeeTask.this.wheelDialog.isShowing()) {
                    AbsDialogDelegateFeeTask.this.wheelDialog.show();
                }
            }
        });
    }

    protected void notifyFeeResult() {
        // A non-empty getFeeMessage selects privilege dialog mode 0, otherwise mode 1 (the base
        // returns null, so mode 1). dismissAllDialogs then releases the controller.
        if (!TextUtils.isEmpty(this.getFeeMessage())) {
            ViperSongPrivilegeUtil.showViperPrivilegeDialog(KGApplication.getContext(), 0);
        } else {
            ViperSongPrivilegeUtil.showViperPrivilegeDialog(KGApplication.getContext(), 1);
        }
        this.dismissAllDialogs();
    }

    private boolean needsPurchase(FeeSong song) {
        // && binds tighter than ||, so a song with a server message always needs purchase, and one
        // without needs it only when a fee is required and listening is not free. For example, an
        // empty message with a fee required but listen-free gives false.
        return !TextUtils.isEmpty(song.getMessage()) || FeeChecker.isFeeRequired(song) && !FeeChecker.isListenFree
        (song);
    }

    @Override
    public void showAlbumBuyDialog() {
        // The first selected type-8 item is read without a size check, so at least one must be
        // loaded. Songs needing purchase go straight to purchaseAlbum; the rest get the wheel
        // dialog.
        if (this.needsPurchase(((FeeTaskItem) this.getSelectedItems().get(0)).getSong())) {
            DebugLog.log("新的专辑购买弹窗");
            this.purchaseAlbum(true);
        } else {
            this.albumDialogShown = false;
            this.controller.postTask(new Runnable() {
                @Override
                public void run() {
                    final List items = AbsDialogDelegateFeeTask.this.getSelectedItems();
                    // With no type-4 items, the type-8 items are selected with the super quality
                    // code before the dialog is built; purchaseAlbum does the same.
                    List battleList = AbsDialogDelegateFeeTask.this.controller.loadItemsByType(8);
                    final List versionList = AbsDialogDelegateFeeTask.this.controller.loadItemsByType(4);
                    if (versionList == null || versionList.size() == 0) {
                        AbsDialogDelegateFeeTask.this.controller.selectItems(battleList, AudioQuality.QUALITY_SUPER
                        .getCode());
                    }
                    // The previous wheel dialog's result code records the last choice: -3 for
                    // positive, 0 and 1 for the options, and -1 once closed or done. It is read
                    // before the field is replaced so that the post-login replay below can repeat
                    // it; it stays -1 when no dialog existed.
                    int resultCode = -1;
                    if (AbsDialogDelegateFeeTask.this.wheelDialog != null) {
                        resultCode = AbsDialogDelegateFeeTask.this.wheelDialog.getResultCode();
                    }
                    // If the wheel dialog is still showing, nothing below runs, including the
                    // replay.
                    if (AbsDialogDelegateFeeTask.this.wheelDialog == null || !AbsDialogDelegateFeeTask.this
                    .wheelDialog.isShowing()) {
                        AbsDialogDelegateFeeTask.this.wheelDialog = new WheelDialog(AbsDialogDelegateFeeTask.this
                        .activity);
                        AbsDialogDelegateFeeTask.super.buyAlbumDialog = AbsDialogDelegateFeeTask.this.wheelDialog;
                        // This task-name text is a fallback, since showCopyrightDialog replaces it
                        // whenever type-8 items exist. Task names other than these three leave the
                        // message unset before that call.
                        if ("Download".equals(AbsDialogDelegateFeeTask.this.getTaskInfo().getName()) || "DownloadManager".equals(AbsDialogDelegateFeeTask.this.getTaskInfo().getName())) {
                            AbsDialogDelegateFeeTask.this.wheelDialog.setMessage((CharSequence) "应版权方要求，该歌曲需购买才能下载");
                        } else if ("Listen".equals(AbsDialogDelegateFeeTask.this.getTaskInfo().getName())) {
                            AbsDialogDelegateFeeTask.this.wheelDialog.setMessage((CharSequence) "应版权方要求，该歌曲需购买才能播放");
                        } else if ("Collection".equals(AbsDialogDelegateFeeTask.this.getTaskInfo().getName())) {
                            AbsDialogDelegateFeeTask.this.wheelDialog.setMessage((CharSequence) "应版权方要求，该歌曲需购买才能收藏");
                        }
                        AbsDialogDelegateFeeTask.this.showCopyrightDialog();
                        AbsDialogDelegateFeeTask.this.wheelDialog.setDismissable(false);
                        AbsDialogDelegateFeeTask.this.wheelDialog.setTitleVisible(false);
                        AbsDialogDelegateFeeTask.this.wheelDialog.setCanceledOnTouchOutside(false);
                        AbsDialogDelegateFeeTask.this.wheelDialog.setButtonMode(0);
                        AbsDialogDelegateFeeTask.this.wheelDialog.setPositiveText((CharSequence) "");
                        AbsDialogDelegateFeeTask.this.wheelDialog.setClickListener(new DialogClickListener() {
                            // Positive button sets result -3. Logged out, the dialog closes and
                            // login opens. Logged in, only a song carrying a server message
                            // reacts: the message is shown in this dialog and the order stat is
                            // reported with code 4003.
                            @Override
                            public void onPositiveClick() {
                                AbsDialogDelegateFeeTask.this.wheelDialog.setResultCode(-3);
                                if (!UserVipHelper.hasLoginUser()) {
                                    if (AbsDialogDelegateFeeTask.this.wheelDialog != null && AbsDialogDelegateFeeTask
                                    .this.wheelDialog.isShowing()) {
                                        AbsDialogDelegateFeeTask.this.wheelDialog.dismiss();
                                    }
                                    AbsDialogDelegateFeeTask.this.openLogin();
                                } else if (!TextUtils.isEmpty(((FeeTaskItem) items.get(0)).getSong()
                                .getMessage())) {
                                    AbsDialogDelegateFeeTask.this.bindItems(items);
                                    AbsDialogDelegateFeeTask.this.reportOrderStat(items, false, 4003, FunnelStatTask
                                    .EXPOSURE_TYPE);
                                }
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {
                                // Option 0 sets result 0. Logged in, it reports the order as
                                // placed, marks the dialog -1, closes it and posts the playable
                                // index. Whatever the login state, the controller is released
                                // afterwards.
                                switch (option.getId()) {
                                    case 0:
                                        AbsDialogDelegateFeeTask.this.wheelDialog.setResultCode(0);
                                        if (!UserVipHelper.hasLoginUser()) {
                                            if (AbsDialogDelegateFeeTask.this.wheelDialog != null && AbsDialogDelegateFeeTask
                                            .this.wheelDialog.isShowing()) {
                                                AbsDialogDelegateFeeTask.this.wheelDialog.dismiss();
                                            }
                                            AbsDialogDelegateFeeTask.this.openLogin();
                                        } else {
                                            AbsDialogDelegateFeeTask.this.onFeeAction(option.getText().toString(), ((FeeTaskItem)
                                            items.get(0)).getSong());
                                            AbsDialogDelegateFeeTask.this.submitFee(items, FunnelStatTask.EXPOSURE_TYPE);
                                            AbsDialogDelegateFeeTask.this.wheelDialog.setResultCode(-1);
                                            AbsDialogDelegateFeeTask.this.wheelDialog.dismiss();
                                            AbsDialogDelegateFeeTask.this.postPlayableIndex(AbsDialogDelegateFeeTask.this
                                            .getTask().getItems());
                                        }
                                        AbsDialogDelegateFeeTask.this.controller.release();
                                        break;
                                    case 1:
                                        // Option 1 does not close the dialog. A non-VIP user gets
                                        // the 4002 stat, and so does a VIP of level 1 or 2 whose
                                        // remaining download count is below the first type-4
                                        // song's song count. For example, 3 downloads left against
                                        // a count of 10 sends the stat, while 10 left does not.
                                        AbsDialogDelegateFeeTask.this.wheelDialog.setResultCode(1);
                                        if (!UserVipHelper.hasLoginUser()) {
                                            if (AbsDialogDelegateFeeTask.this.wheelDialog != null && AbsDialogDelegateFeeTask
                                            .this.wheelDialog.isShowing()) {
                                                AbsDialogDelegateFeeTask.this.wheelDialog.dismiss();
                                            }
                                            AbsDialogDelegateFeeTask.this.openLogin();
                                        } else {
                                            AbsDialogDelegateFeeTask.this.onFeeAction(option.getText().toString(), ((FeeTaskItem)
                                            items.get(0)).getSong());
                                            if (!UserVipHelper.isVipValid()) {
                                                AbsDialogDelegateFeeTask.this.sendKpiEntity(AbsDialogDelegateFeeTask.this
                                                .buildStatEntity(items, false, 4002));
                                            } else if (UserVipHelper.getVipLevelRaw() == 1 || UserVipHelper
                                            .getVipLevelRaw() == 2) {
                                                List versionList = AbsDialogDelegateFeeTask.this.controller.loadItemsByType(4);
                                                if (versionList != null && versionList.size() > 0) {
                                                    int vipDownloadNumber = ((FeeTaskItem) versionList
                                                    .get(0)).getSong().getSongCount();
                                                    if (UserVipHelper.getDownloadRemainCount() < vipDownloadNumber) {
                                                        AbsDialogDelegateFeeTask.this.sendKpiEntity(AbsDialogDelegateFeeTask
                                                        .this.buildStatEntity(items, false, 4002));
                                                    }
                                                }
                                            }
                                        }
                                        AbsDialogDelegateFeeTask.this.controller.release();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                // Negative closes the dialog with result -1, posts the playable
                                // index and finishes the task.
                                AbsDialogDelegateFeeTask.this.wheelDialog.setResultCode(-1);
                                AbsDialogDelegateFeeTask.this.wheelDialog.dismiss();
                                AbsDialogDelegateFeeTask.this.postPlayableIndex(AbsDialogDelegateFeeTask.this
                                .getTask().getItems());
                                AbsDialogDelegateFeeTask.this.finishTask();
                            }
                        });
                        // The content depends on the first item's song. Here the key listener is
                        // set before show(), unlike in the message and ringtone dialogs.
                        AbsDialogDelegateFeeTask.this.setDialogContent(items);
                        AbsDialogDelegateFeeTask.this.wheelDialog.setOnKeyListener
                        (AbsDialogDelegateFeeTask.this.dismissKeyListener);
                        AbsDialogDelegateFeeTask.this.wheelDialog.show();
                        // The exposure is reported as an order stat (true, -1) right after show,
                        // alongside the OnShow report that showCopyrightDialog sets.
                        AbsDialogDelegateFeeTask.this.reportOrderStat(items, true, -1, FunnelStatTask.EXPOSURE_TYPE);
                        AbsDialogDelegateFeeTask.this.postDismissProgress();
                        AbsDialogDelegateFeeTask.this.albumDialogShown = true;
                        // Same save-or-replay pattern as the other dialogs. Replaying choice 0
                        // only reports the order, without the close and playable index that a
                        // click performs. Replaying choice 1 compares against the versionList
                        // loaded at the start of this runnable.
                        if (!UserVipHelper.hasLoginUser()) {
                            AbsDialogDelegateFeeTask.this.lastContent = AbsDialogDelegateFeeTask.this.wheelDialog
                            .getSummary();
                        } else if (AbsDialogDelegateFeeTask.this.pendingRefresh) {
                            AbsDialogDelegateFeeTask.this.pendingRefresh = false;
                            String dt = AbsDialogDelegateFeeTask.this.wheelDialog.getSummary();
                            // Repeat the option chosen before login if the dialog content is unchanged
                            if (MusicFeeUiUtils.equalsNonNull(AbsDialogDelegateFeeTask.this.lastContent, dt)) {
                                if (resultCode == 0) {
                                    AbsDialogDelegateFeeTask.this.submitFee(items, FunnelStatTask.EXPOSURE_TYPE);
                                } else if (resultCode == 1) {
                                    if (!UserVipHelper.isVipValid()) {
                                        AbsDialogDelegateFeeTask.this.sendKpiEntity(AbsDialogDelegateFeeTask.this
                                        .buildStatEntity(items, false, 4002));
                                    } else if (UserVipHelper.getVipLevelRaw() == 1 || UserVipHelper.getVipLevelRaw
                                    () == 2) {
                                        if (versionList != null && versionList.size() > 0) {
                                            int vipDownloadNumber = ((FeeTaskItem) versionList.get(0))
                                            .getSong().getSongCount();
                                            if (UserVipHelper.getDownloadRemainCount() < vipDownloadNumber) {
                                                AbsDialogDelegateFeeTask.this.sendKpiEntity(AbsDialogDelegateFeeTask
                                                .this.buildStatEntity(items, false, 4002));
                                            }
                                        }
                                    }
                                } else if (resultCode == -3) {
                                    FeeSong song = ((FeeTaskItem) items.get(0)).getSong();
                                    if (!TextUtils.isEmpty(song.getMessage())) {
                                        AbsDialogDelegateFeeTask.this.bindItems(items);
                                        AbsDialogDelegateFeeTask.this.reportOrderStat(items, false, 4003, FunnelStatTask
                                        .EXPOSURE_TYPE);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void showCopyrightDialog() {
        List items = this.controller.loadItemsByType(8);
        // Runs only when type-8 items exist. For a task other than Album that is not a whole
        // album, the text names the first item's record and is shaped by media type ("audio" or
        // album), with a separate lead-in for Ringtone tasks; a non-empty getTipsText replaces it.
        // Whole albums get the album text, and the chosen type tags the exposure reported on show.
        if (items != null && items.size() != 0) {
            String songName = ((FeeTaskItem) items.get(0)).getSong().getSongName();
            String dialogType;
            String copyrightMessage;
            if (!"Album".equals(this.getTaskInfo().getName()) && !isWholeAlbum(((FeeTaskItem) items.get(0))
            .getSong())) {
                // The first item must have a record whose song name is not null, since the name is
                // trimmed without a check.
                String recordName = ((FeeTaskItem) items.get(0)).getRecord().getSongName();

                String dialogId = "";
                if ("Download".equals(this.getTaskInfo().getName()) || "DownloadManager".equals(this.getTaskInfo().getName())) {
                    dialogId = "";
                } else if ("Listen".equals(this.getTaskInfo().getName())) {
                    dialogId = "";
                } else if ("Collection".equals(this.getTaskInfo().getName())) {
                    dialogId = "";
                }
                if ("audio".equals(((FeeTaskItem) items.get(0)).getSong().getMediaType())) {
                    dialogType = "audio";
                    copyrightMessage = "应版权方要求," + dialogId + ""
                    + recordName.trim() + "" + (UserVipHelper.hasLoginUser() ? "" : "")
                    + "";
                } else {
                    dialogType = "album";
                    StringBuilder tempBuilder = new StringBuilder();
                    tempBuilder.append("应版权方要求,");
                    tempBuilder.append(dialogId);
                    tempBuilder.append("");
                    tempBuilder.append(recordName.trim());
                    tempBuilder.append("");
                    tempBuilder.append(UserVipHelper.hasLoginUser() ? "" : "");
                    tempBuilder.append("购买所属专辑");
                    String content = tempBuilder.toString();
                    if ("Ringtone".equals(this.getTaskInfo().getName())) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("应版权方要求,");
                        builder.append("设置“");
                        builder.append(recordName.trim());
                        builder.append("");
                        builder.append(UserVipHelper.hasLoginUser() ? "" : "");
                        builder.append("购买所属专辑");
                        content = builder.toString();
                    }
                    copyrightMessage = content + "" + (TextUtils.isEmpty(songName) ? "" : songName
                    .trim()) + "";
                }
                if (!TextUtils.isEmpty(this.getTipsText())) {
                    copyrightMessage = this.getTipsText();
                }
            } else {
                // songName must not be null here, since it is trimmed without a check; the extra
                // phrase is added only for a logged-out user.
                String content = "应版权方要求，本专辑" + (UserVipHelper.hasLoginUser() ? "" : "需登录后购买");
                copyrightMessage = content + "" + songName.trim() + "";
                dialogType = "album";
            }
            this.wheelDialog.setMessage((CharSequence) copyrightMessage);
            final String finalType = dialogType;
            this.wheelDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AbsDialogDelegateFeeTask.this.reportPopupExposure(AbsDialogDelegateFeeTask.this
                    .getTask(), finalType);
                }
            });
        }
    }

    /**
     * 判断是否专辑类型
     */
    boolean isWholeAlbum(FeeSong song) {
        // True only for Collection tasks whose song count equals the number of items. For example,
        // a 12-song album with 12 items in a Collection task is whole; with 11 items it is not.
        if (song != null && song.getSongCount() == AbsDialogDelegateFeeTask.this.getItems().size() &&
        "Collection".equals(AbsDialogDelegateFeeTask.this.getTaskInfo().getName())) {
            return true;
        }
        return false;
    }

    /**
     * Fills the wheel dialog's sub-message or options from the first song, in this priority: a
     * server message (its URL as sub-message, or button mode 2 without a URL), then a required fee
     * that is not listen-free, then a non-VIP user (who gets an option item), then a VIP. Prices
     * appear only for "audio" media; a price of 300, for example, is formatted from 3.0.
     */
    private void setDialogContent(List<FeeTaskItem<?>> items) {
        if (items != null && items.size() != 0) {
            items.get(0).getSong().getPrice();
            items.get(0).getSong().getSongCount();
            FeeSong song = items.get(0).getSong();
            if (!TextUtils.isEmpty(song.getMessage())) {
                if (!TextUtils.isEmpty(song.getMessageUrl())) {
                    this.wheelDialog.setSubMessage(String.valueOf(song.getMessageUrl()));
                } else {
                    this.wheelDialog.setButtonMode(2);
                    this.wheelDialog.setPositiveText((CharSequence) "");
                }
            } else if (FeeChecker.isFeeRequired(song) && !FeeChecker.isListenFree(song)) {
                if ("audio".equals(song.getMediaType())) {
                    this.wheelDialog.setSubMessage("" + FeeChecker.formatPrice((float) song.getPrice() / 100.0F)
                    + "");
                } else {
                    this.wheelDialog.setSubMessage("");
                }
            } else if (!UserVipHelper.isVipValid()) {
                this.wheelDialog.setSubMessage("");
                if ("audio".equals(song.getMediaType())) {
                    this.wheelDialog.addTextItem("" + FeeChecker.formatPrice((float) song.getPrice()
                    / 100.0F) + "");
                } else {
                    this.wheelDialog.addTextItem("");
                }
            } else if ("audio".equals(song.getMediaType())) {
                this.wheelDialog.setSubMessage("" + FeeChecker.formatPrice((float) song.getPrice() / 100.0F) + "");
            } else {
                this.wheelDialog.setSubMessage("");
            }
        }
    }

    /** The forbidden dialog's negative button; the base does nothing more than close the task. */
    protected void onForbiddenClick() {
    }

    /** The music package fee type (5), whose songs the package download dialog offers. */
    protected boolean isPackageType(int type) {
        return type == 5;
    }

    /**
     * The source type of the songs the task runs on: the first item's wrapper source type (1012
     * from the search list); 0 without one.
     */
    protected int getSourceType() {
        List items = this.task != null ? this.task.getItems() : null;
        if (items != null && !items.isEmpty() && items.get(0) != null
                && ((FeeTaskItem) items.get(0)).getValue() instanceof com.zaltatro.framework.service.entity.KGMusicWrapper) {
            return ((com.zaltatro.framework.service.entity.KGMusicWrapper) ((FeeTaskItem) items.get(0)).getValue()).getSourceType();
        }
        return 0;
    }

    /** While set, no items are handed out by fee type; nothing sets it yet, so items always are. */
    private boolean itemsDisabled;

    /** The coin purchase dialog, titled with the price (in fen) of the songs of that fee type. */
    private void showPriceDialog(int price, int type) {
        // For example, showDialogWithPrice with no priced song passes 200, formatted from 2.0, and
        // the fee type becomes the coin dialog's selected value.
        FeeDialogInfo info = new FeeDialogInfo();
        info.message = "\u4ef7\u683c " + FeeChecker.formatPrice(price / 100f) + " \u5143";
        info.selectedValue = type;
        showTipDialog(info);
    }

    private void postPlayableIndex(List<FeeTaskItem> items) {
        // Runs only for source type 1012 and a non-empty list. It looks for songs that are null or
        // unplayable by FeeChecker: the first such position in non-random play, a random one of
        // them in RANDOM mode. For example, non-random play over [playable, unplayable, null]
        // posts 1. Nothing is posted when no such song exists.
        if (this.getSourceType() == 1012 && items != null && !items.isEmpty()) {
            int index = -1;
            PlayMode mode = PlaybackServiceUtil.getPlayMode();
            if (mode == PlayMode.RANDOM) {
                List<Integer> indices = new ArrayList<>();

                for (int temp = 0; temp < items.size(); ++temp) {
                    FeeSong song = items.get(temp).getSong();
                    if (song == null || FeeChecker.isUnplayable(song)) {
                        indices.add(temp);
                    }
                }

                if (!indices.isEmpty()) {
                    // The random pick is an index into indices, not into items, and the next line
                    // maps it back to an item position.
                    int temp = CommonUtils.randomExcept(indices.size(), -1);
                    index = indices.get(temp).intValue();
                }
            } else {
                for (int position = 0; position < items.size(); ++position) {
                    FeeSong song = items.get(position).getSong();
                    if (song == null || FeeChecker.isUnplayable(song)) {
                        index = position;
                        break;
                    }
                }
            }

            if (index != -1) {
                EventBus.getDefault().post(new SearchIdHolder(index));
            }

        }
    }

    @Override
    public void showProgress(final boolean cancelable) {
        // Shown through a posted runnable, with cancelable handed on to showWaitingDialog.
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                AbsDialogDelegateFeeTask.this.showWaitingDialog(cancelable);
            }
        });
    }

    @Override
    public void showProgressDelayed(final boolean cancelable, long delayMillis) {
        this.controller.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                AbsDialogDelegateFeeTask.this.showWaitingDialog(cancelable);
            }
        }, delayMillis);
    }

    protected void showWaitingProgress() {
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                AbsDialogDelegateFeeTask.this.showWaitingDialog(true);
            }
        });
    }

    protected void postDismissProgress() {
        // Dialog builders call this after show(), so the waiting dialog comes down once a fee
        // dialog is up.
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                AbsDialogDelegateFeeTask.this.dismissProgress();
            }
        });
    }

    private void showWaitingDialog(boolean cancelable) {
        // Always goes through the activity's showCannotCacenlProgressDialog with the waiting
        // string and progressKeyListener, so the back key still leaves.
        activity.showCannotCacenlProgressDialog(R.string.waiting, this.progressKeyListener);
    }

    public void checkNetworkAndWait() {
        this.showWaitingDialog(!PrivilegeCache.isCacheEnabled());
    }

    /**
     * Sends a user who is not logged in to log in. The quality pay tip that this detour closes is
     * kept, so that it shows again when the login is given up.
     */
    protected void dismissFeeDialog() {
        if (this.accountDialog != null && this.accountDialog.isShowing()) {
            // Only a showing pay tip is kept. showPendingDialog later shows it and clears the
            // slot.
            this.pendingDialog = this.accountDialog;
        }
        this.openLogin();
    }

    @Override
    protected void showPendingDialog() {
        // pendingDialog is cleared before show(), so each kept dialog comes back at most once.
        if (this.pendingDialog != null) {
            VipPayTipDialog dialog = this.pendingDialog;
            this.pendingDialog = null;
            dialog.show();
        }
    }

    private void clearPendingSource() {
        this.pendingSource = "";
    }

    /**
     * Has the view load the task's fee data again, after delayMillis when it is given. After a
     * login the next dialog shown goes on with the choice that sent the user to log in.
     */
    @Override
    protected void scheduleRefresh(boolean afterLogin, Long delayMillis) {
        if (afterLogin) {
            // The flag is only set here. The next dialog that consumes it clears it, whether or
            // not that dialog replays a choice.
            this.pendingRefresh = true;
        }
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                controller.startLoad();
            }
        };
        // Without a delay the reload is posted right away; delayMillis 500, for example, posts it
        // 500 ms later.
        if (delayMillis != null) {
            this.controller.postTaskDelayed(refresh, delayMillis);
        } else {
            this.controller.postTask(refresh);
        }
    }

    @Override
    public void dismissProgress() {
        activity.dismissProgressDialog();
    }

    protected void showSuccessToast(final String message) {
        // runOnUiThread lets callers on any thread show the success toast.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, message,
                1).show();
            }
        });
    }

    @Override
    protected boolean isProgressShowing() {
        return this.activity.isProgressDialogShowing();
    }

    @Override
    public void showListenDialog2(final int resultCode, final FeeSong item) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "showListenDialog()   type:" + resultCode);
        }

        // Result 11 opens the album buy and reports APM param 3 with flag true, and a null item
        // reports the 100014 net result. A logged-out user is sent to login. Otherwise songs with
        // a listen part are bought directly, and the rest go through a posted runnable to
        // handlePlayResult.
        if (resultCode == 11) {
            this.showAlbumBuyDialog();
            ListenDownloadApm.setParamValue(3);
            ListenDownloadApm.reportFlag(true);
            ListenDownloadApm.endFeeDialog();
        } else if (item == null) {
            ListenDownloadApm.reportNetResult(ApmNetReports.createReport100014());
            ListenDownloadApm.reportFlag(false);
            ListenDownloadApm.endFeeDialog();
        } else if (!UserVipHelper.hasLoginUser()) {
            // The progress dialog is dismissed and the controller released, so this fee run ends
            // with the login page.
            this.dismissProgress();

            this.openLogin();
            if (this.controller != null) {
                this.controller.release();
            }

        } else {
            if (MusicTransParamUtils.hasListenPart(item)) {
                this.dismissProgress();

                if (controller != null) {
                    controller.release();
                }
                // The listen-part case hands the song to purchaseSong with no play source and
                // skips the song stat and APM report that the other branch sends.
                this.purchaseSong(item, "");
            } else {
                this.controller.postTask(new Runnable() {
                    @Override
                    public void run() {
                        AbsDialogDelegateFeeTask.this.reportSongStat(item, true, -1, FunnelStatTask.EXPOSURE_TYPE);
                        AbsDialogDelegateFeeTask.this.postDismissProgress();
                        ListenDownloadApm.setParamValue(1);
                        // VIP users report the net result from createReport100006 with flag false;
                        // all other users report flag true.
                        if (UserVipHelper.isVipValid()) {
                            ListenDownloadApm.reportNetResult(ApmNetReports.createReport100006());
                            ListenDownloadApm.reportFlag(false);
                            ListenDownloadApm.endFeeDialog();
                        } else {
                            ListenDownloadApm.reportFlag(true);
                            ListenDownloadApm.endFeeDialog();
                        }

                        // This path has no replay of its own, so a pending refresh is dropped here
                        // and no later dialog replays a choice on its behalf.
                        if (AbsDialogDelegateFeeTask.this.pendingRefresh) {
                            AbsDialogDelegateFeeTask.this.pendingRefresh = false;
                        }

                        AbsDialogDelegateFeeTask.this.handlePlayResult(item, resultCode);
                    }
                });
            }
        }
    }

    private void handlePlayResult(FeeSong item, int type) {
        // Takes down the progress and releases the controller first, then maps the listen result
        // type to an action. Types 3 and 10 split on VIP level when no downloads remain: levels 1
        // and 2 buy the song, and other VIP levels get handleFeeResult(-1). With downloads left or
        // no VIP, type 3 buys while type 10 only reports the 4000 stat. For example, level 3 with
        // 0 left gives handleFeeResult(-1).
        this.dismissProgress();

        if (this.controller != null) {
            this.controller.release();
        }

        String buyAlbum = "";
        if (!TextUtils.isEmpty(UserVipHelper.getPlaySource()) && UserVipHelper.getPlaySource().contains("")) {
            buyAlbum = "";
        }

        switch (type) {
            case 1:
                this.handleFeeResult(-1);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                this.purchaseSong(item, buyAlbum);
                break;
            case 3: {
                int vipLevel = UserVipHelper.getVipLevelRaw();
                if (vipLevel > 0 && UserVipHelper.getDownloadRemainCount() == 0) {
                    if (vipLevel != 1 && vipLevel != 2) {
                        this.handleFeeResult(-1);
                        break;
                    }
                    this.purchaseSong(item, buyAlbum);
                    break;
                }
                this.purchaseSong(item, buyAlbum);
                break;
            }
            case 10: {
                int vipLevel = UserVipHelper.getVipLevelRaw();
                if (vipLevel > 0 && UserVipHelper.getDownloadRemainCount() == 0) {
                    if (vipLevel != 1 && vipLevel != 2) {
                        this.handleFeeResult(-1);
                        break;
                    }
                    this.purchaseSong(item, buyAlbum);
                    break;
                }
                this.reportStat(false, this.buildSongEntity(item, false, 4000, 0));
                break;
            }
            default:
                break;
        }

        // The source that purchaseSong set is reset before onTaskResult, which has no body in this
        // class.
        this.lastSource = "";
        this.onTaskResult(item, type);
    }

    @Override
    public List<FeeTaskItem<?>> getItemsForType(int feeType) {
        List list = this.controller.loadItemsByType(8);
        // Null when there are no type-8 items or itemsDisabled is set; otherwise the controller's
        // selection of those items for feeType.
        return list != null && list.size() > 0 && !this.itemsDisabled ? this.controller.selectItems(list, feeType) : null;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void showDialogWithPrice(int type) {
        List list = this.controller.loadItemsByType(8);
        // 200 is the default price. It is used when there is no type-8 item or the first song's
        // price is zero or negative; a price of 150, for example, is used as it is.
        int price = 200;
        if (list != null && list.size() > 0) {
            int songPrice = ((FeeTaskItem) list.get(0)).getSong().getPrice();
            if (songPrice > 0) {
                price = songPrice;
            }
        }
        this.showPriceDialog(price, type);
    }

    @Override
    public void showToastAndDismiss(String message) {
        // The toast uses the task's activity, and the task finishes right after.
        ToastUtils.showToast(this.getActivity(), message);
        this.finishTask();
    }

    @Override
    public void showQualityFeeDialog2(int quality, int dialogType, int qualitySource, String hash) {
        DebugLog.error(TAG, "showQualityFeeDialog()  quality:" + quality + "   dialogType:" + dialogType + "   " +
        "qualitySource:" + qualitySource + "    hash:" + hash);
        // Logged out, no pay tip is built: dismissFeeDialog keeps any showing one and login opens.
        // Logged in, a showing pay tip is dismissed and replaced by a new one.
        if (!UserVipHelper.hasLoginUser()) {
            this.dismissFeeDialog();
        } else {
            if (this.accountDialog != null && this.accountDialog.isShowing()) {
                this.accountDialog.dismiss();
                this.accountDialog = null;
            }
            this.accountDialog = new VipPayTipDialog(this.activity);
            this.accountDialog.setTitleVisible(false);
            this.accountDialog.setButtonMode(4);
            // The title always names the super quality, whatever quality is passed; quality itself
            // goes to setQualityLevel.
            this.accountDialog.setTitleText(this.getActivity().getResources().getString(R.string
            .viper_vip_pay_tip_dialog_content_quality, StringUtils.formatQualityName(AudioQuality.QUALITY_SUPER
            .getCode())));
            this.accountDialog.setQualityLevel(quality);
            // The quality comparison is shown only for a QualitySwitchFeeTask.
            if (this.task instanceof QualitySwitchFeeTask) {
                this.accountDialog.setQualityContrastVisible(true);
            } else {
                this.accountDialog.setQualityContrastVisible(false);
            }
            // The main button sends logged-out users to login and others to the HiFi VIP page,
            // then closes the tip and reports the click; the close button only dismisses.
            this.accountDialog.setActionListener(new VipPayTipDialog.VipPayTipListener() {
                @Override
                public void onLoginRequired() {
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "ViperVipPayTipDialog()-->onClick()");
                    }

                    if (!UserVipHelper.hasLoginUser()) {
                        dismissFeeDialog();
                    } else {
                        NavigationUtils.startHiFiVipInfoDefault(AbsDialogDelegateFeeTask.this.activity);
                    }
                    AbsDialogDelegateFeeTask.this.accountDialog.dismiss();

                    AbsDialogDelegateFeeTask.this.reportClickEvent("");

                }

                @Override
                public void onPayTipClosed() {
                    AbsDialogDelegateFeeTask.this.accountDialog.dismiss();
                }
            });

            if (this.accountDialog != null) {
                // The saved summary is cleared, and dismissing the tip clears the pending source.
                this.lastContent = null;
                this.accountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AbsDialogDelegateFeeTask.this.clearPendingSource();
                    }
                });
            }

            this.reportClickEvent("");

            // The final onFailure(0, ...) runs this class's override, which clears the pending
            // source again after the base handling.
            this.onFailure(0, dialogType == 2 ? "" : "");
        }
    }

    private void reportClickEvent(String buttonId) {
        String sourceId;
        String moduleId;
        // Builds and sends the trace record for a pay-tip click. The play-source check picks
        // source type 4 with the player module, or type 1 with the mine module. An empty buttonId
        // builds the three-part trace, and any other value adds the switch channel. The reporter
        // is stored as the charge source's trace task and also sent.
        if (!TextUtils.isEmpty(UserVipHelper.getPlaySource()) && UserVipHelper.getPlaySource().contains("")) {
            sourceId = ViperChargeSource.getSourceIdByType(4);
            moduleId = TraceType2.SOURCE_PLAYER;
        } else {
            sourceId = ViperChargeSource.getSourceIdByType(1);
            moduleId = TraceType2.SOURCE_MINE;
        }

        String channel = TraceType2.CHANNEL_SWITCH;

        TraceType2 traceType;
        if ("".equals(buttonId)) {
            traceType = new TraceType2(sourceId, moduleId, buttonId);
        } else {
            traceType = new TraceType2(sourceId, moduleId, channel, buttonId);
        }

        EasyTraceReporter reporter = new EasyTraceReporter(traceType);
        ViperChargeSource.setEasyTraceTask(reporter);
        ViperChargeSource.sendSourceRecord(reporter);
        DebugLog.log(TAG, "" + traceType.getDescription() + "  Source_id:" + traceType.getCode() + "  Page_id:" + traceType
        .getModuleCode() + "    Button_id:" + traceType.getSubCode());

    }

    @Override
    public void showVipDialog() {
        // A showing VIP dialog is reused: after login with a pending refresh, it opens the VIP
        // page with the click source recorded before login. Otherwise a new one is built in a
        // posted runnable.
        if (this.couponDialog != null && this.couponDialog.isShowing()) {
            if (UserVipHelper.hasLoginUser() && this.pendingRefresh) {
                this.pendingRefresh = false;
                this.couponDialog.openVipPage(this.couponDialog.getClickSource());
            }
        } else {
            this.controller.postTask(new Runnable() {
                @Override
                public void run() {
                    AbsDialogDelegateFeeTask.this.couponDialog = new VipDialog(AbsDialogDelegateFeeTask.this.activity);
                    AbsDialogDelegateFeeTask.this.couponDialog.setOnDismissListener(new DialogInterface
                    .OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AbsDialogDelegateFeeTask.this.clearPendingSource();
                        }
                    });
                    AbsDialogDelegateFeeTask.this.couponDialog.setDismissListener(new VipDialog.DialogCallback() {
                        @Override
                        public void onLoginRequired() {
                            // Login requests from the VIP dialog go through dismissFeeDialog, so a
                            // showing quality pay tip is kept and login opens.
                            dismissFeeDialog();
                        }
                    });
                    AbsDialogDelegateFeeTask.this.couponDialog.setCanceledOnTouchOutside(false);
                    AbsDialogDelegateFeeTask.this.couponDialog.setCancelOnBackFlag(false);
                    AbsDialogDelegateFeeTask.this.couponDialog.setInteractive(false);
                    AbsDialogDelegateFeeTask.this.postDismissProgress();
                    AbsDialogDelegateFeeTask.this.couponDialog.show();
                    AbsDialogDelegateFeeTask.this.couponDialog.setOnKeyListener(AbsDialogDelegateFeeTask.this
                    .dismissKeyListener);
                }
            });
        }
    }

    @Override
    public void dismissAllDialogs() {
        // Only releases the controller; notifyFeeResult reaches this after asking for the
        // privilege dialog.
        this.controller.release();
    }

    @Override
    public void onFailure(int errCode, String desc) {
        // Base failure handling runs first, then the pending source is cleared.
        super.onFailure(errCode, desc);
        this.clearPendingSource();
    }

    private void purchaseAlbum(boolean isAlbum) {
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                // With at least one non-null selected item, the type-4 fallback quality selection
                // is made, the progress is dismissed and a logged-out user is sent to login. A
                // logged-in user gets the song's server message in the wheel dialog, when the song
                // has one, plus the 4003 order stat. With no usable item, the controller is
                // released instead.
                List items = AbsDialogDelegateFeeTask.this.getSelectedItems();
                if (items != null && items.size() > 0 && items.get(0) != null) {
                    ((FeeTaskItem) items.get(0)).getSong();
                    List defaultList = AbsDialogDelegateFeeTask.this.controller.loadItemsByType(8);
                    List highList = AbsDialogDelegateFeeTask.this.controller.loadItemsByType(4);
                    if (highList == null || highList.size() == 0) {
                        AbsDialogDelegateFeeTask.this.controller.selectItems(defaultList, AudioQuality
                        .QUALITY_SUPER.getCode());
                    }

                    AbsDialogDelegateFeeTask.this.postDismissProgress();
                    if (!UserVipHelper.hasLoginUser()) {
                        AbsDialogDelegateFeeTask.this.openLogin();
                    } else {
                        AbsDialogDelegateFeeTask.this.onFeeAction("", ((FeeTaskItem) items.get(0))
                        .getSong());
                        AbsDialogDelegateFeeTask.this.bindItems(items);
                        AbsDialogDelegateFeeTask.this.reportOrderStat(items, false, 4003, FunnelStatTask.EXPOSURE_TYPE);
                    }
                    return;
                }
                AbsDialogDelegateFeeTask.this.controller.release();
            }
        });
    }

    private void onTaskResult(FeeSong song, int type) {
    }

    private void onFeeAction(String buttonText, FeeSong song) {
    }

    /** The album-buy dialog's message in place of the copyright text; null keeps that text. */
    protected String getTipsText() {
        return null;
    }

    /**
     * A non-empty return makes notifyFeeResult use privilege dialog mode 0; null, as returned
     * here, gives mode 1.
     */
    protected String getFeeMessage() {
        return null;
    }

    /**
     * handleFeeResult calls this, with code -1 when it comes from handlePlayResult. The body here
     * is empty, so a subclass overrides it to react.
     */
    @Override
    public void onFeeResult(int code, long duration, int status, String message) {

    }

    @Override
    public void onRelease() {

    }

    public void onReset() {
    }

    /** The task's songs are loaded once it holds items. */
    protected boolean isDataLoaded() {
        List items = this.task.getItems();
        return items != null && !items.isEmpty();
    }

    /** The items the dialogs act on: the fee items (type 8) getItemsForType and showDialogWithPrice read. */
    protected List getSelectedItems() {
        List items = this.controller.loadItemsByType(8);
        // Never returns null but may return an empty list, so callers that index it must check its
        // size or rely on loaded items.
        return items != null ? items : new ArrayList();
    }

    /** The song's single price, as the ringtone dialog's type 1 shows it. */
    protected String buildPriceText(int feeType, FeeSong song) {
        // For example, a price of 300 is formatted from 3.0. feeType is there for overriding
        // versions.
        return FeeChecker.formatPrice((float) song.getPrice() / 100.0F) + "";
    }

    /** Buys the song on the app's purchase page (nothing is paid here); source is the play source. */
    protected void purchaseSong(FeeSong item, String source) {
        // lastSource keeps source only until handlePlayResult resets it; the song's hash names the
        // song for startPurchase.
        this.lastSource = source;
        this.startPurchase(item.getHash(), -1);
    }

    /** The items' song carries the server's message on why it can't be bought: the buy dialog shows it. */
    protected void bindItems(List items) {
        // Does nothing for a null or empty list, a null first item, a null song or a song without
        // a message. The message goes to the existing wheel dialog through showMessageDialog.
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return;
        }
        FeeSong song = ((FeeTaskItem) items.get(0)).getSong();
        if (song != null && !TextUtils.isEmpty(song.getMessage())) {
            this.showMessageDialog(song.getMessage());
        }
    }

    /** The user chose to buy the items: the order is reported as placed (the 4-argument form's success). */
    protected void submitFee(List items, int type) {
        // The same order stat the wheel dialog reports on show (true and -1), here with the
        // caller's type.
        this.reportOrderStat(items, true, -1, type);
    }

    /** Hands a fee result with no purchase (code -1: nothing bought) to onFeeResult. */
    protected void handleFeeResult(int code) {
        // Duration and status are zero and the message is null, as no purchase ran.
        this.onFeeResult(code, 0L, 0, null);
    }
}
