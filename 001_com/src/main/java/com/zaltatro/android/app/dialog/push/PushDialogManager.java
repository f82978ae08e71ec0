/*
 * Keeps a static instance that holds a message queue, a PushMsgDialog, a foreground listener and a
 * PlaceholderSpan, and lists class names in dialogActivityNames. release() tears that instance
 * down and clears the static reference.
 */
package com.zaltatro.android.app.dialog.push;

import com.zaltatro.android.app.ForegroundHelper;
import com.zaltatro.android.app.about.DebugActivity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.msgcenter.notify.PlaceholderSpan;
import com.zaltatro.android.support.dexfail.ui.CrashFeedbackActivity;
import com.zaltatro.android.support.dexfail.ui.DexFeedBackActivity;
import com.zaltatro.android.ugc.wusing.WuSingUploadLogicFragment;

import java.util.concurrent.BlockingQueue;

public class PushDialogManager {

    private static volatile PushDialogManager instance = null;

    private BlockingQueue<Object> queue;
    private PushMsgDialog dialog;
    private ForegroundHelper.ForegroundListener callback;
    private PlaceholderSpan msgCenterHelper;


    public static void release() {
        if (instance != null) {
            instance.releaseResources();
        }
        instance = null;
    }

    private void releaseResources() {

        if (queue != null) {
            queue.clear();
        }

        dialog = null;

        // The listener is unregistered from ForegroundHelper before it is nulled, so the helper no
        // longer holds it.
        if (callback != null) {
            ForegroundHelper.getInstance().removeListener(callback);
        }
        callback = null;
        msgCenterHelper = null;
    }


    /**
     * Six fully qualified class names, built from class literals so they follow any renaming of
     * those classes.
     */
    public static final String[] dialogActivityNames = new String[]{
            DexFeedBackActivity.class.getName(),
            CrashFeedbackActivity.class.getName(),
            SplashActivity.class.getName(),
            DebugActivity.class.getName(),
            KGFelxoWebFragment.class.getName(),
            WuSingUploadLogicFragment.class.getName()
    };


}
