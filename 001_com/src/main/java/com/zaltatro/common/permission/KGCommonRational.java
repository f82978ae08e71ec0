/*
 * Shows a permission-explanation dialog alongside the system permission request, as the rationale
 * step built on BaseKGRationale. showRationale first asks PermissionTraceOp whether a rationale
 * may appear for this business code. It then hands control to an intercept if one is set.
 * Otherwise, when a config switch is on, it builds the dialog on the main thread, starts the real
 * request at once and schedules the dialog to appear a little later. Showing and hiding both pass
 * through one main-looper Handler with two message codes, so a pending show can still be
 * cancelled. Instances come from the Builder or the deprecated factories, and an MD5 token of the
 * dialog texts serves as the rationale key.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.permission.rationale.BaseKGRationale;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

/**
 * 权限申请提示对话框
 */
public class KGCommonRational extends BaseKGRationale<List<String>> implements Handler.Callback {
    /**
     * 先显示对话框再弹出系统权限请求弹窗的延迟
     */
    private static final int SHOW_RATIONAL_DIALOG_DELAY = 200;
    /**
     * 存在被永久拒绝的权限时显示对话框的延迟
     */
    private static final int SHOW_RATIONAL_DIALOG_DELAY_LONG = 600;
    /**
     * Message codes for the main-thread handler; handleMessage accepts only these two and throws
     * on any other.
     */
    private static final int MSG_SHOW_RATIONAL_DIALOG = 1;
    private static final int MSG_HIDE_RATIONAL_DIALOG = 2;
    /**
     * 权限说明
     */
    private final String mTitle;
    /**
     * Dialog body text; together with the title and location it feeds the MD5 token.
     */
    private final String mContent;
    /**
     * Optional third text for the dialog; the resource-id constructors set it to null when the id
     * is 0.
     */
    private final String mLocation;
    /**
     * 业务唯一标识代码
     */
    private final String mBusinessCode;
    /**
     * Passed with the business code to PermissionTraceOp.canShowRationaleDialog, which decides
     * whether the dialog may appear.
     */
    private final boolean manualReq;//主动发起
    /**
     * token
     */
    private final String mToken;
    /**
     * Called from showFloatRational each time the real permission request is started.
     */
    private final OnPermissionListener mRequestPermissionListener;
    private final OnPermissionListener mCancelRequestListener;
    /**
     * Called from the dialog's dismiss listener, and only while mHaveClicked is false.
     */
    private final OnPermissionListener mDismissRequestListener;
    /**
     * 弹窗显示监听
     */
    private final OnPermissionListener mOnRationalDialogShowListener;

    /**
     * 弹窗展示之前的禁止逻辑
     */
    private final OnPermissionListener mOnRationalDeniedListener;
    /**
     * Reset to false by each showRationale call that gets past the intercept check, and set to
     * true by showFloatRational; it gates the dismiss listener.
     */
    private boolean mHaveClicked = false;
    /**
     * Newest dialog built by showRationale; it is assigned, shown and dismissed only on the main
     * thread.
     */
    private Dialog rationalDialog = null;
    /**
     * Bound to the main looper with this object as callback, so every posted runnable and message
     * runs on the UI thread.
     */
    private final Handler rationalDialogShowHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * When set, showRationale hands the executor to it instead of showing the built-in dialog.
     */
    private IRationaleIntercept rationaleIntercept;



    /**
     * Resolves the texts from the activity; a location id of 0 gives a null location and skips the
     * resource lookup.
     */
    public KGCommonRational(Activity activity, @StringRes int titleResId, @StringRes int contentResId, @StringRes int locationResId, String businessCode,
                            boolean manualReq, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener, OnPermissionListener dismissRequestListener,
                            OnPermissionListener onRationalDialogShowListener, OnPermissionListener onStartRequestListener) {
        this(activity, activity.getString(titleResId)
                , activity.getString(contentResId)
                , locationResId == 0 ? null : activity.getString(locationResId),
                businessCode,
                manualReq,
                requestPermissionListener,
                cancelRequestListener,
                dismissRequestListener, onRationalDialogShowListener,onStartRequestListener);
    }

    /**
     * Same as the activity form, but it resolves the texts through the application context and
     * leaves the activity null, so the hide check skips the liveness test.
     */
    public KGCommonRational(@StringRes int titleResId, @StringRes int contentResId, @StringRes int locationResId, String businessCode,
                            boolean manualReq, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener, OnPermissionListener dismissRequestListener,
                            OnPermissionListener onRationalDialogShowListener, OnPermissionListener onStartRequestListener) {
        this(null, KGCommonApplication.getContext().getResources().getString(titleResId)
                , KGCommonApplication.getContext().getResources().getString(contentResId)
                , locationResId == 0 ? null : KGCommonApplication.getContext().getResources().getString(locationResId),
                businessCode,
                manualReq,
                requestPermissionListener,
                cancelRequestListener,
                dismissRequestListener, onRationalDialogShowListener,onStartRequestListener);
    }

    /**
     * Single-method callback, so every listener can be passed as a lambda.
     */
    @FunctionalInterface
    public interface OnPermissionListener {
        void callback();
    }

    /**
     * Every other constructor and factory ends here. The token is computed once from the three
     * texts, so two instances with equal texts share a rationale key.
     */
    public KGCommonRational(Activity mActivity, String title, String content, String location, String businessCode
            , boolean manualReq, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener
            , OnPermissionListener dismissRequestListener,
                             OnPermissionListener onRationalDialogShowListener, OnPermissionListener onStartRequestListener) {
        this.mActivity = mActivity;
        mTitle = title;
        mContent = content;
        mLocation = location;
        this.mBusinessCode = businessCode;
        this.manualReq = manualReq;
        this.mRequestPermissionListener = requestPermissionListener;
        this.mCancelRequestListener = cancelRequestListener;
        this.mDismissRequestListener = dismissRequestListener;
        this.mOnRationalDialogShowListener = onRationalDialogShowListener;
        this.mOnRationalDeniedListener = onStartRequestListener;
        this.mToken = Md5Helper.getMd5(TextUtils.concat(mTitle, mContent, mLocation).toString());
    }

    /**
     * The deprecated factories pass an empty business code, manualReq false, and no show or denied
     * listeners.
     */
    @Deprecated
    public static KGCommonRational newInstance(Activity activity, String title, String content) {
        return new KGCommonRational(activity, title, content, null, "", false, null, null, null, null, null);
    }

    @Deprecated
    public static KGCommonRational newInstance(Activity activity, String title, String content, String location) {
        return new KGCommonRational(activity, title, content, location, "", false, null, null, null, null, null);
    }

    @Deprecated
    public static KGCommonRational newInstance(Activity activity, String title, String content, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener) {
        return new KGCommonRational(activity, title, content, null, "", false, requestPermissionListener, cancelRequestListener, null, null, null);
    }

    /**
     * 带对话框关闭监听
     */
    @Deprecated
    public static KGCommonRational newInstance(Activity activity, String title, String content, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener, OnPermissionListener dismissRequestListener) {
        return new KGCommonRational(activity, title, content, null, "", false, requestPermissionListener, cancelRequestListener, dismissRequestListener, null, null);
    }

    @Deprecated
    public static KGCommonRational newInstance(Activity activity, String title, String content, String location, OnPermissionListener requestPermissionListener, OnPermissionListener cancelRequestListener) {
        return new KGCommonRational(activity, title, content, location, "", false, requestPermissionListener, cancelRequestListener, null, null, null);
    }

    /**
     * Same queue effect as dismissRationale, but without calling the superclass.
     */
    public void hideRationalDialog() {
        // Goes through the main-thread handler, so any thread may call it. It also cancels a
        // show still waiting in the queue.
        rationalDialogShowHandler.removeMessages(MSG_SHOW_RATIONAL_DIALOG);
        rationalDialogShowHandler.sendEmptyMessage(MSG_HIDE_RATIONAL_DIALOG);
    }

    /**
     * Runs on the main thread because the handler uses the main looper; it returns true so the
     * message counts as handled.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            // Sent only by showRationale's delayed message, after rationalDialog has been
            // assigned.
            case MSG_SHOW_RATIONAL_DIALOG:
                if (rationalDialog != null) {
                    rationalDialog.show();
                }
                break;
            case MSG_HIDE_RATIONAL_DIALOG:
                // Only a dialog that is currently showing, with no activity or on an activity not
                // yet finished, is dismissed.
                if (rationalDialog != null && rationalDialog.isShowing() && (mActivity == null || DisplayUtils.isActivityAlive(mActivity))) {
                    rationalDialog.dismiss();
                }
                break;
            default:
                // This class only ever sends the show and hide codes.
                throw new IllegalStateException("not support now");
        }
        return true;
    }

    /**
     * Lets a caller replace the built-in dialog; it receives the executor, and the request goes on
     * only if the caller calls execute.
     */
    public interface IRationaleIntercept {
        void onShowRationale(RequestExecutor executor);
    }

    public void setRationaleIntercept(IRationaleIntercept rationaleIntercept) {
        this.rationaleIntercept = rationaleIntercept;
    }

    /**
     * Receives the permissions to ask for and the executor that starts the system request.
     */
    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        // The denied listener ends the flow only when it is set; with no listener, the method
        // carries on as if the check had passed.
        if(!PermissionTraceOp.canShowRationaleDialog(manualReq,mBusinessCode)){
            if (mOnRationalDeniedListener != null) {
                mOnRationalDeniedListener.callback();
                return;
            }
        }
        // An intercept takes priority over both the config switch and the built-in dialog.
        if (rationaleIntercept != null) {
            rationaleIntercept.onShowRationale(executor);
            return;
        }
        mHaveClicked = false;
        // With the config switch off, no dialog is built and the request starts straight away.
        if (ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamPermissionRationalDialog)) {
            // Posted to the main handler so the dialog is created on the UI thread, whatever
            // thread called showRationale.
            rationalDialogShowHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each call builds a new dialog; the field keeps only the newest one, so a
                    // later hide reaches only that dialog.
                    Dialog dialog = new PermissionRationalFloatDialog(mActivity, mTitle, mContent, mLocation);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (mOnRationalDialogShowListener != null) {
                                mOnRationalDialogShowListener.callback();
                            }
                        }
                    });
                    // Each dismissal stamps the time under the business code, in addition to the
                    // stamp made when the request starts.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //dialog的消失时间
                            PermissionTraceOp.setRationaleDialogDeniedTime(mBusinessCode);

                            if (!mHaveClicked) {
                                if (mDismissRequestListener != null) {
                                    mDismissRequestListener.callback();
                                }
                            }
                        }
                    });
                    // The system request starts here, before the dialog is shown, and the dialog
                    // appears over it after the delay. This call also sets mHaveClicked before any
                    // dismissal can happen.
                    showFloatRational(executor);
                    rationalDialog = dialog;
                    long delayShowDialog = SHOW_RATIONAL_DIALOG_DELAY;
                    // Example: asking for two permissions where one was already denied permanently
                    // gives a 600 ms delay; otherwise the delay is 200 ms.
                    if (KGPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        delayShowDialog = SHOW_RATIONAL_DIALOG_DELAY_LONG;
                    }
                    // Because the show is a queued message, hideRationalDialog or dismissRationale
                    // can remove it before the dialog ever appears.
                    rationalDialogShowHandler.sendEmptyMessageDelayed(MSG_SHOW_RATIONAL_DIALOG, delayShowDialog);
                }
            });
        } else {
            // Skips the dialog and all its listeners but still starts the request.
            executor.execute();
        }
    }

    /**
     * Marks the request as started, notifies the request listener, stamps the time for the
     * business code, and only then starts the system request.
     */
    private void showFloatRational(RequestExecutor executor) {
        mHaveClicked = true;
        if (mRequestPermissionListener != null) {
            mRequestPermissionListener.callback();
        }
        PermissionTraceOp.setRationaleDialogDeniedTime(mBusinessCode);
        executor.execute();
    }

    @Override
    public void dismissRationale() {
        super.dismissRationale();
        // Cancels any pending delayed show first, so the dialog cannot pop up after the hide.
        rationalDialogShowHandler.removeMessages(MSG_SHOW_RATIONAL_DIALOG);
        rationalDialogShowHandler.sendEmptyMessage(MSG_HIDE_RATIONAL_DIALOG);
    }

    /**
     * Returns the same token for any permission list, because the key depends only on the dialog
     * texts.
     */
    @Override
    public String rationaleKey(List<String> permissions) {
        // Below KITKAT, an error is reported and an empty key is returned instead of the token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mToken;
        } else {
            ErrorReporter.report();
            return "";
        }
    }

    /**
     * Collects resource ids and listeners. build needs an activity, a title id and a content id,
     * while buildWithOutActivity needs only the two ids.
     */
    public static final class Builder {
        @StringRes
        private int titleResId = 0;
        @StringRes
        private int contentResId = 0;
        @StringRes
        private int locationResId;
        private Activity activity;
        private boolean manualReq = false;
        private String businessCode;
        private OnPermissionListener mRequestPermissionListener, mCancelRequestListener,
                mOnRationalDialogDeniedListener, mDismissRequestListener, mOnRationalDialogShowListener;
        private IRationaleIntercept rationaleIntercept;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            // In debug builds, using the storage-ask title logs the caller's stack under the
            // dev_qx tag.
            if (DebugLog.isDebugMode() && titleResId== ResourceIds.StringRes2.comm_rational_storage_ask){
                DebugLog.log("dev_qx",DebugLog.getStackInfo());
            }
            return this;
        }

        public Builder setContentResId(int contentResId) {
            this.contentResId = contentResId;
            return this;
        }

        public Builder setLocationResId(int locationResId) {
            this.locationResId = locationResId;
            return this;
        }

        /**
         * This deprecated form always resets manualReq to false.
         */
        @Deprecated
        public Builder setBusinessCodeAndCallback(String businessCode, OnPermissionListener onRationalDialogDeniedListener) {
            manualReq = false;
            this.businessCode = businessCode;
            this.mOnRationalDialogDeniedListener = onRationalDialogDeniedListener;
            return this;
        }

        /**
         * @param manualReq 主动发起
         */
        public Builder setBusinessCodeAndCallback(boolean manualReq, String businessCode, OnPermissionListener onRationalDialogDeniedListener) {
            this.manualReq = manualReq;
            this.businessCode = businessCode;
            this.mOnRationalDialogDeniedListener = onRationalDialogDeniedListener;
            return this;
        }

        /**
         * 对话框被展示时需要进行的逻辑
         */
        public Builder setOnRationalDialogShowListener(OnPermissionListener onRationalDialogShowListener) {
            this.mOnRationalDialogShowListener = onRationalDialogShowListener;
            return this;
        }

        /**
         * 发起权限请求时回调
         */
        public Builder setRequestPermissionListener(OnPermissionListener listener) {
            this.mRequestPermissionListener = listener;
            return this;
        }

        /**
         * 取消权限的发起
         */
        public Builder setCancelRequestListener(OnPermissionListener listener) {
            this.mCancelRequestListener = listener;
            return this;
        }

        /**
         * 弹窗关闭的时候，此监听回调
         */
        public Builder setDismissRequestListener(OnPermissionListener listener) {
            mDismissRequestListener = listener;
            return this;
        }

        /**
         * 设置拦截dialog弹层
         */
        @SuppressWarnings("unused")
        public Builder setRationaleIntercept(IRationaleIntercept rationaleIntercept) {
            this.rationaleIntercept = rationaleIntercept;
            return this;
        }

        public KGCommonRational build() {
            // Location is not checked here. An unset id of 0 leaves the location null.
            if (this.activity == null || this.titleResId == 0 || this.contentResId == 0) {
                throw new IllegalArgumentException("activity, titleRes, contentRes必须被初始化");
            }
            // The denied listener is passed last and becomes the callback run when
            // PermissionTraceOp refuses the dialog.
            KGCommonRational rational = new KGCommonRational(activity, this.titleResId, this.contentResId, this.locationResId, businessCode,
                    this.manualReq, mRequestPermissionListener, mCancelRequestListener, mDismissRequestListener, mOnRationalDialogShowListener, mOnRationalDialogDeniedListener);
            // The intercept is set after construction; a null value leaves the built-in dialog
            // path in place.
            rational.setRationaleIntercept(this.rationaleIntercept);
            return rational;
        }

        /**
         * For callers with no activity; the texts come from the application context and the dialog
         * is given a null activity.
         */
        public KGCommonRational buildWithOutActivity() {
            if (this.titleResId == 0 || this.contentResId == 0) {
                throw new IllegalArgumentException("titleRes, contentRes必须被初始化");
            }
            KGCommonRational rational = new KGCommonRational(this.titleResId, this.contentResId, this.locationResId,
                    businessCode, this.manualReq,
                    mRequestPermissionListener, mCancelRequestListener, mDismissRequestListener, mOnRationalDialogShowListener, mOnRationalDialogDeniedListener);
            rational.setRationaleIntercept(this.rationaleIntercept);
            return rational;
        }
    }
}
