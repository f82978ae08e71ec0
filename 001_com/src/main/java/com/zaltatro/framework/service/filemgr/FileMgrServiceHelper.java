package com.zaltatro.framework.service.filemgr;

import android.content.Context;

import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * The playback service's link to the file manager service (KugouBackgroundService, which announces
 * itself with the filemgr_service_created broadcast): bind asks for the connection, and the bound
 * flag tells whether it was granted.
 */
public class FileMgrServiceHelper {

    private static volatile FileMgrServiceHelper instance;

    private final Context context;
    private volatile boolean bound;

    private FileMgrServiceHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FileMgrServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FileMgrServiceHelper.class) {
                if (instance == null) {
                    instance = new FileMgrServiceHelper(context);
                }
            }
        }
        return instance;
    }

    /** Binds to the file manager service; true once the bind was accepted or it is connected. */
    public void bind() {
        bound = BackgroundServiceUtil.bindToService(context);
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
