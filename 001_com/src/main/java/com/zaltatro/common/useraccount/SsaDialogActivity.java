/*
 * An activity that exists only to show one dialog, whose kind is chosen by an int type. Callers
 * build the launch intent with a newIntent overload. The overload puts listeners, the dismiss
 * listener and the trace task into the DialogConfig that DialogConfigHolder holds for the
 * supportProcess flag, and puts only plain values into the extras. onCreate reads the extras and
 * copies the listeners back out of the config selected by the same flag. onResume shows the dialog
 * for the type. Dismissing it calls the caller's dismiss listener once and finishes, and onStop
 * during finishing clears the references and releases the config.
 */
package com.zaltatro.common.useraccount;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.dialog.DialogConfig;
import com.zaltatro.common.useraccount.dialog.DialogConfigHolder;
import com.zaltatro.common.useraccount.widget.BindAccountDialog;
import com.zaltatro.common.useraccount.widget.BindMobileTipsDialog2;
import com.zaltatro.fanxing.base.BaseActivity;

public class SsaDialogActivity extends BaseActivity {
    /**
     * Extra keys. Listener objects do not go into the intent, so only the type, texts, bind type
     * and flag travel this way.
     */
    private static String KEY_VTYPE = "key_v_type";
    private static String KEY_TXT_HINT = "key_txt_hint";
    private static String KEY_BIND_TYPE = "key_bind_type";
    private static String KEY_BUTTON = "key_button";
    private static String KEY_TITLE = "key_title";
    private static String KEY_MESSAGE = "key_message";
    private static String KEY_SUPPORT_PROCESS = "key_support_process";

    /**
     * Set from KEY_VTYPE. A missing extra reads as -1, and onCreate then finishes before any
     * dialog is shown.
     */
    private int dialogType;
    private DialogInterface.OnDismissListener onDismissListener;

    private CharSequence textHint; // for NOTICE
    private com.zaltatro.common.useraccount.widget.DialogClickListener thirdListener; // for BIND
    private com.zaltatro.common.useraccount.widget.DialogClickListener positiveListener; // for NOTICE
    private com.zaltatro.common.useraccount.widget.DialogClickListener negativeListener; // for NOTICE
    private com.zaltatro.common.useraccount.widget.DialogClickListener neutralListener; // for NOTICE
    private ItemTask traceTask;

    private int bindType; // for BIND

    private CharSequence buttonText; // for POP
    private CharSequence titleText; // for POP
    private CharSequence messageText; // for POP
    private com.zaltatro.common.dialog8.DialogClickListener dialogCallback; // for POP
    private boolean supportProcess = false;

    private Dialog currentDialog;

    /**
     * Notice-dialog launcher that defaults supportProcess to false.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   String textHint,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener positiveListener,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener negativeListener,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener neutralListener,
                                   DialogInterface.OnDismissListener dismissListener,
                                   ItemTask traceTask) {
        return newIntent(dialogType,
                context,
                textHint,
                positiveListener,
                negativeListener,
                neutralListener,
                dismissListener,
                traceTask,
                false);
    }

    /**
     * Listeners are written into the holder's config for this supportProcess value instead of the
     * intent. The flag is also put in the intent, so onCreate reads back the config for the same
     * value.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   String textHint,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener positiveListener,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener negativeListener,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener neutralListener,
                                   DialogInterface.OnDismissListener dismissListener,
                                   ItemTask traceTask,
                                   boolean supportProcess) {
        DialogConfig dialogConfig = DialogConfigHolder.getInstance().getConfig(supportProcess);
        dialogConfig.setPrimaryListener(positiveListener);
        dialogConfig.setSecondaryListener(negativeListener);
        dialogConfig.setHintListener(neutralListener);
        dialogConfig.setDismissListener(dismissListener);
        dialogConfig.setTraceTask(traceTask);

        Intent intent = new Intent(context, SsaDialogActivity.class);
        intent.putExtra(KEY_VTYPE, dialogType);
        intent.putExtra(KEY_TXT_HINT, textHint);
        intent.putExtra(KEY_SUPPORT_PROCESS, supportProcess);
        return intent;
    }

    /**
     * Bind-dialog launcher that defaults supportProcess to false.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   int bindType,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener bindListener,
                                   DialogInterface.OnDismissListener dismissListener,
                                   ItemTask traceTask) {
        return newIntent(dialogType,
                context,
                bindType,
                bindListener,
                dismissListener,
                traceTask,
                false);
    }

    /**
     * The bind variant stores only the third listener, the dismiss listener and the trace task.
     * bindType goes in the extras.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   int bindType,
                                   com.zaltatro.common.useraccount.widget.DialogClickListener bindListener,
                                   DialogInterface.OnDismissListener dismissListener,
                                   ItemTask traceTask,
                                   boolean supportProcess) {
        DialogConfig dialogConfig = DialogConfigHolder.getInstance().getConfig(supportProcess);
        dialogConfig.setThirdListener(bindListener);
        dialogConfig.setDismissListener(dismissListener);
        dialogConfig.setTraceTask(traceTask);

        Intent intent = new Intent(context, SsaDialogActivity.class);
        intent.putExtra(KEY_VTYPE, dialogType);
        intent.putExtra(KEY_BIND_TYPE, bindType);
        intent.putExtra(KEY_SUPPORT_PROCESS, supportProcess);
        return intent;
    }

    /**
     * Message-dialog launcher that defaults supportProcess to false.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   String button,
                                   String title,
                                   String msg,
                                   com.zaltatro.common.dialog8.DialogClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener) {
        return newIntent(dialogType,
                context,
                button,
                title,
                msg,
                listener,
                dismissListener,
                false);
    }

    /**
     * The message variant puts the button, title and message texts in the extras; the click
     * callback and the dismiss listener go through the config.
     */
    public static Intent newIntent(int dialogType,
                                   Context context,
                                   String button,
                                   String title,
                                   String msg,
                                   com.zaltatro.common.dialog8.DialogClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener,
                                   boolean supportProcess) {
        DialogConfig dialogConfig = DialogConfigHolder.getInstance().getConfig(supportProcess);
        dialogConfig.setDialogCallback(listener);
        dialogConfig.setDismissListener(dismissListener);

        Intent intent = new Intent(context, SsaDialogActivity.class);
        intent.putExtra(KEY_VTYPE, dialogType);
        intent.putExtra(KEY_BUTTON, button);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_MESSAGE, msg);
        intent.putExtra(KEY_SUPPORT_PROCESS, supportProcess);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        dialogType = intent.getIntExtra(KEY_VTYPE, -1);
        if (-1 == dialogType) {
            finish();
            return;
        }

        // Extras used by other dialog types are simply absent: the texts read as null and bindType
        // reads as 0.
        textHint = intent.getCharSequenceExtra(KEY_TXT_HINT);
        bindType = intent.getIntExtra(KEY_BIND_TYPE, 0);
        buttonText = intent.getCharSequenceExtra(KEY_BUTTON);
        titleText = intent.getCharSequenceExtra(KEY_TITLE);
        messageText = intent.getCharSequenceExtra(KEY_MESSAGE);
        supportProcess = intent.getBooleanExtra(KEY_SUPPORT_PROCESS, false);
        // Must run after supportProcess is read, so the config chosen is the one newIntent filled.
        applyConfig(supportProcess);
    }

    private void applyConfig(boolean isSupportProcess) {
        DialogConfig dialogConfig = DialogConfigHolder.getInstance().getConfig(isSupportProcess);
        onDismissListener = dialogConfig.getDismissListener();
        traceTask = dialogConfig.getTraceTask();

        thirdListener = dialogConfig.getThirdListener();
        positiveListener = dialogConfig.getPrimaryListener();
        negativeListener = dialogConfig.getSecondaryListener();
        neutralListener = dialogConfig.getHintListener();
        dialogCallback = dialogConfig.getDialogCallback();
        // After copying the listeners out, marks that config as shown and attaches this activity
        // to the presenter for the same flag.
        DialogConfigHolder.getInstance().markShown(isSupportProcess);
        DialogConfigHolder.getInstance().getPresenter(isSupportProcess).attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog is shown again only when none exists or the current one is no longer showing.
        // Returning to the activity does not stack a second dialog over a visible one.
        if (currentDialog == null || !currentDialog.isShowing()) {
            showDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed here only when the activity is finishing; any other pause leaves
        // it up.
        if (isFinishing()) {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // References are released only when finishing. A stop while merely backgrounded keeps the
        // listeners, so onResume can show the dialog again.
        if (isFinishing()) {
            releaseResources();
            textHint = null;
            buttonText = null;
            titleText = null;
            messageText = null;
        }
    }

    private void showDialog() {
        // Type 31 shows the notice dialog, 36 and 37 show the bind dialog, and any other value
        // shows the message dialog.
        switch (dialogType) {
            case -1:
                finish();
                break;
            case 31:
                showNoticeDialog();
                break;
            case 36:
            case 37:
                showBindDialog();
                break;
            default:
                showPopDialog();
                break;
        }
    }

    private void showNoticeDialog() {
        if (TextUtils.isEmpty(textHint)) {
            // Fallback hint for when the caller passed no text.
            textHint = "防止账号丢失，请选择一种绑定方式，绑定后可快速登录";
        }
        BindMobileTipsDialog2 noticeDialog = new BindMobileTipsDialog2(
                this,
                String.valueOf(textHint),
                neutralListener,
                positiveListener,
                negativeListener
        );
        // The caller's dismiss listener runs at most once, because it is cleared right after the
        // call. The activity then finishes; the bind and message dialogs do the same.
        noticeDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                            onDismissListener = null;
                        }
                        SsaDialogActivity.this.finish();
                    }
                }
        );
        noticeDialog.setStatTask(traceTask);
        noticeDialog.show();
        currentDialog = noticeDialog;
    }

    private void showBindDialog() {
        // Shows the bind dialog with thirdListener, the config's third listener.
        BindAccountDialog bindDialog = new BindAccountDialog(this, bindType, thirdListener);
        bindDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                            onDismissListener = null;
                        }
                        SsaDialogActivity.this.finish();
                    }
                }
        );
        bindDialog.setStatTask(traceTask);
        bindDialog.show();
        currentDialog = bindDialog;
    }

    private void showPopDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        // Empty button text gives a single button with the fixed 我知道了 label. Otherwise there are
        // two buttons: the caller's text is the positive one and 取消 is the negative one.
        if (TextUtils.isEmpty(buttonText)) {
            // 单按钮
            messageDialog.setButtonMode(1);
            messageDialog.setPositiveText("我知道了");
        } else {
            // 双按钮
            messageDialog.setButtonMode(2);
            messageDialog.setNegativeText("取消");
            messageDialog.setPositiveText(buttonText);
        }
        messageDialog.setClickListener(dialogCallback);
        // With no title text the title area is hidden instead of left blank.
        if (!TextUtils.isEmpty(titleText)) {
            messageDialog.setTitle(titleText);
        } else {
            messageDialog.setTitleVisible(false);
        }

        // The message is set only when non-empty.
        if (!TextUtils.isEmpty(messageText)) {
            messageDialog.setMessage(messageText);
        }
        messageDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                            onDismissListener = null;
                        }

                        SsaDialogActivity.this.finish();
                    }
                }
        );
        messageDialog.show();
        currentDialog = messageDialog;
    }

    @Override
    public void finish() {
        // Every finish goes through this override, including the one a dialog dismissal triggers.
        super.finish();
        // 防止finish造成拉屏
        overridePendingTransition(0, 0);
    }

    /**
     * Drops every listener and the trace task, then releases the holder's config for the same flag
     * used in onCreate. The null checks do not change the result.
     */
    private void releaseResources() {
        if (onDismissListener != null) {
            onDismissListener = null;
        }

        if (traceTask != null) {
            traceTask = null;
        }

        if (thirdListener != null) {
            thirdListener = null;
        }

        if (positiveListener != null) {
            positiveListener = null;
        }

        if (negativeListener != null) {
            negativeListener = null;
        }

        if (neutralListener != null) {
            neutralListener = null;
        }

        if (dialogCallback != null) {
            dialogCallback = null;
        }
        DialogConfigHolder.getInstance().release(supportProcess);
    }
}
