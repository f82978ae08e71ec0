package com.zaltatro.common.permission.rationale;

import android.content.Context;

/**
 * Holds the app's trace callback for permission rationales: which scenes already showed a
 * permission's rationale, and the dialog shown when a permission stays denied.
 */
public class RationaleTrace {

    public interface TraceCallback {
        /** A rationale for the permissions was shown in the scene sceneKey. */
        void onTraceOccur(String[] permissions, String sceneKey);

        boolean hasShowPermissionRationale(String permission, String message);

        /** Shows the dialog for permissions that stay denied; true when it was handled. */
        boolean showDeniedDialog(Context context, String message, String[] permissions,
                                 Runnable allowReqSysDialogAction, Runnable onNodeRequestAction);
    }

    private static final RationaleTrace INSTANCE = new RationaleTrace();

    private volatile TraceCallback traceCallback;

    public static RationaleTrace getInstance() {
        return INSTANCE;
    }

    public void setTraceCallback(TraceCallback callback) {
        this.traceCallback = callback;
    }
}
