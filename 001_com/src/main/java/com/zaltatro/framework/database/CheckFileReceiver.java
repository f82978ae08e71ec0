package com.zaltatro.framework.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * Heard once, when KugouSongsProvider has moved an old database into v7: the local music records
 * whose files are gone are removed (KugouSongsProvider.removeMissingLocalMusic), off the main
 * thread.
 */
public class CheckFileReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastUtils.unregisterReceiver(this);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KugouSongsProvider.removeMissingLocalMusic();
            }
        });
    }
}
