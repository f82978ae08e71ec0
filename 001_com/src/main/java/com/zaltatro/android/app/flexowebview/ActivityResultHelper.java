package com.zaltatro.android.app.flexowebview;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Results of the activities a web page starts (a picture pick, say) go to the handler the page
 * registered for that request code, once; the web activity hands its fragment only the results no
 * handler took.
 */
public class ActivityResultHelper {

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final ActivityResultHelper INSTANCE = new ActivityResultHelper();

    private final SparseArray<ResultHandler> handlers = new SparseArray<>();

    public static ActivityResultHelper getInstance() {
        return INSTANCE;
    }

    private ActivityResultHelper() {
    }

    /** True when a handler took the result (it is then dropped). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
            handlers.remove(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
