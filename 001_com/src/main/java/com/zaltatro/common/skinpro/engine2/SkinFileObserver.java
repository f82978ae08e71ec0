/*
 * Reloads the skin colours into SkinColorCache whenever the watched file is closed after writing,
 * timing the reload in debug builds.
 */
package com.zaltatro.common.skinpro.engine2;

import android.os.FileObserver;

import com.zaltatro.common.utils.DebugLog;

public class SkinFileObserver extends FileObserver {
    public SkinFileObserver(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            // Other event codes fall through and are ignored.
            case FileObserver.CLOSE_WRITE:
                Long time = System.currentTimeMillis();
                SkinColorCache.getInstance().loadSkinColors();
                if (DebugLog.isDebug) {
                    DebugLog.e("SkinEngine", "support process load color used time@" + (System.currentTimeMillis() - time));
                }
                break;
        }
    }
}
