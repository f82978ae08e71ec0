/*
 * Writes an hprof heap dump to a given file while a red toast naming the process shows on screen.
 * dumpHeap posts the toast to the main looper and waits through a BlockingResult until the main
 * queue has gone idle after showing it. It then dumps on the calling thread and posts the toast's
 * cancel back to the main looper. An atomic flag lets only one dump run at a time, and overlapping
 * calls return at once.
 */
package com.zaltatro.common.app.monitor.heapdump;

import android.content.Context;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.app.monitor.MonitorUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HeapDumper2 {

    private final Context context;
    private final Handler mainHandler;
    private AtomicBoolean dumping = new AtomicBoolean(false);

    public HeapDumper2(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run off the main thread: it blocks up to 5 s waiting for a runnable posted to the main
     * looper, so a call from the main thread would always time out and skip the dump.
     */
    public void dumpHeap(String heapFilePath, String heapFileName) {
        Log.d("heap_monitor", "pid: " + android.os.Process.myPid() + "isMainThread: " + (Looper.getMainLooper() == Looper.myLooper()));

        if (!dumping.compareAndSet(false, true)) {
            return;
        }

        try {
            File heapDumpFile = new File(heapFilePath, heapFileName);

            final BlockingResult<Toast> iconToastBlockingResult = new BlockingResult<>();
            showToast(iconToastBlockingResult);
            if (!iconToastBlockingResult.await(5, TimeUnit.SECONDS)) {
                Log.d("heap_monitor", "Did not dump heap");
                // Cleared here because this return skips the reset at the end of the method.
                dumping.set(false);
                return;
            }
            final Toast iconToast = iconToastBlockingResult.get();

            //堆栈信息输出到文件
            Debug.dumpHprofData(heapDumpFile.getAbsolutePath());

            cancelToast(iconToast);
        } catch (Exception e) {
            // Blanket catch  for any kind of exception.
            Log.e("heap_monitor", "Could not dump heap: " + Log.getStackTraceString(e));
        }
        // Reached after success or after a caught exception, so a failed dump does not block later
        // ones.
        dumping.set(false);
    }

    /**
     * 弹出文字，提醒正在 dump 的状态
     */
    private void showToast(final BlockingResult<Toast> result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);

                TextView text = new TextView(context);
                text.setBackgroundColor(Color.RED);

                text.setText(MonitorUtils.getProcessName(context, android.os.Process.myPid()) + ": " + "正在dump内存");
                toast.setView(text);
                toast.show();
                // Hand the toast over once the main queue goes idle after showing it.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        result.set(toast);
                        // Returning false removes the idle handler, so the result is set once.
                        return false;
                    }
                });
            }
        });
    }

    private void cancelToast(final Toast toast) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        });
    }
}
