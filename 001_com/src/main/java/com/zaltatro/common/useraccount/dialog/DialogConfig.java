package com.zaltatro.common.useraccount.dialog;

import android.content.DialogInterface;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

/**
 * What a dialog host activity needs and an Intent can't carry: the listeners of the dialog it
 * shows and its trace task. The code that starts the host fills it in DialogConfigHolder, and the
 * host reads it back.
 */
public class DialogConfig {
    private com.zaltatro.common.useraccount.widget.DialogClickListener primaryListener;
    private com.zaltatro.common.useraccount.widget.DialogClickListener secondaryListener;
    private com.zaltatro.common.useraccount.widget.DialogClickListener hintListener;
    private com.zaltatro.common.useraccount.widget.DialogClickListener thirdListener;
    private DialogInterface.OnDismissListener dismissListener;
    private ItemTask traceTask;
    private DialogClickListener dialogCallback;

    public com.zaltatro.common.useraccount.widget.DialogClickListener getPrimaryListener() {
        return primaryListener;
    }

    public void setPrimaryListener(com.zaltatro.common.useraccount.widget.DialogClickListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    public com.zaltatro.common.useraccount.widget.DialogClickListener getSecondaryListener() {
        return secondaryListener;
    }

    public void setSecondaryListener(com.zaltatro.common.useraccount.widget.DialogClickListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public com.zaltatro.common.useraccount.widget.DialogClickListener getHintListener() {
        return hintListener;
    }

    public void setHintListener(com.zaltatro.common.useraccount.widget.DialogClickListener hintListener) {
        this.hintListener = hintListener;
    }

    public com.zaltatro.common.useraccount.widget.DialogClickListener getThirdListener() {
        return thirdListener;
    }

    public void setThirdListener(com.zaltatro.common.useraccount.widget.DialogClickListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public ItemTask getTraceTask() {
        return traceTask;
    }

    public void setTraceTask(ItemTask traceTask) {
        this.traceTask = traceTask;
    }

    public DialogClickListener getDialogCallback() {
        return dialogCallback;
    }

    public void setDialogCallback(DialogClickListener dialogCallback) {
        this.dialogCallback = dialogCallback;
    }
}
