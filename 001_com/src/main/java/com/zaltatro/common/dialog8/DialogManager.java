/*
 * Keeps weak references to shown dialogs in a set so that all of those still showing can be
 * dismissed together. BaseDialog adds its own reference on show and removes it on dismiss.
 */
package com.zaltatro.common.dialog8;

import android.app.Dialog;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DialogManager {
    /**
     * Created on the first getInstance call.
     */
    private static DialogManager instance;
    /**
     * WeakReference keeps identity equality, so removal needs the same reference object that was
     * added; references whose dialog was collected stay in the set until they are removed or
     * dismissAll clears it.
     */
    private HashSet<WeakReference<Dialog>> dialogs = new HashSet<WeakReference<Dialog>>();
    // 默认开启
    private final boolean enabled = true;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void addDialog(WeakReference<Dialog> ref) {
        dialogs.add(ref);
        if (DebugLog.isDebug) {
            DebugLog.info("dialogtrace", "mDisplayInstances.size after show() = " + dialogs.size());
        }
    }

    public void removeDialog(WeakReference<Dialog> ref) {
        dialogs.remove(ref);
    }

    /**
     * Returns null for an empty set; otherwise returns a list, possibly empty, of dialogs that are
     * still alive and showing.
     */
    private final List<Dialog> getShowingDialogs() {
        if (dialogs.size() == 0) {
            return null;
        }
        List<Dialog> dlgs = new ArrayList<Dialog>();
        for (WeakReference<Dialog> dialogRef : dialogs) {
            if (dialogRef == null) {
                continue;
            }
            Dialog dlg = dialogRef.get();
            if (dlg == null) {
                continue;
            }
            boolean shouldDismiss = dlg.isShowing();
            if (shouldDismiss) {
                dlgs.add(dlg);
            }
        }
        return dlgs;
    }

    public final void dismissAll() {
        List<Dialog> showing = getShowingDialogs();
        if (showing == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("dialogtrace", "The count of dialogs that need to dismiss = " + showing.size());
        }
        // dismiss
        for (Dialog dlg : showing) {
            dlg.dismiss();
        }
        // Clears every reference, including those whose dialog was not showing.
        dialogs.clear();
    }
}
