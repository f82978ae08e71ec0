package com.zaltatro.android.support.dexfail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.ResourceIds;

/**
 * Gives the dex-fail pages' plain dialogs (BasePopDialog) the window that the app's pop dialogs
 * (dialog8.PopDialog) get: full width less the side margins, as tall as the content, and a system
 * alert window when shown from a context that is no activity.
 */
public class PopDialogHelper {

    /** Makes the dialog showable from any context, as setupDialog does, with its own context. */
    public static void register(Dialog dialog) {
        setupDialog(findActivity(dialog.getContext()), dialog);
    }

    private static Context findActivity(Context context) {
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null || base == current) {
                break;
            }
            current = base;
        }
        return current instanceof Activity ? current : context;
    }

    public static void setupDialog(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        int horizontalMargin = context.getResources().getDimensionPixelSize(
                ResourceIds.DimenIds.dialog8_margin_horizontal);
        window.getDecorView().setPadding(horizontalMargin, 0, horizontalMargin, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }
}
