package com.zaltatro.common.dialog.control;

import android.app.Dialog;
import android.content.Context;

import java.util.LinkedList;

/**
 * A dialog that takes its turn: requestShow shows it at once when no other such dialog is on
 * screen, else queues it until the ones before it are closed.
 */
public class DialogControl extends Dialog {

    private static final LinkedList<DialogControl> queue = new LinkedList<>();
    private static DialogControl current;

    public DialogControl(Context context) {
        super(context);
    }

    public DialogControl(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Shows the dialog now, or after the dialogs requested before it have been closed. */
    public void requestShow() {
        if (current != null && current != this && current.isShowing()) {
            if (!queue.contains(this)) {
                queue.add(this);
            }
            return;
        }
        current = this;
        show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (current == this) {
            current = null;
            while (!queue.isEmpty()) {
                DialogControl next = queue.poll();
                Context context = next.getContext();
                if (!(context instanceof android.app.Activity) || !((android.app.Activity) context).isFinishing()) {
                    next.requestShow();
                    break;
                }
            }
        }
    }
}
