/*
 * When the log mentions a recycled bitmap, passes the crash log builder itself to
 * BitmapRecycleHelper.inspect.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.BitmapRecycleHelper;

public class RecycledBitmapAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        if(crashBean.contains("recycled bitmap")) {
            BitmapRecycleHelper.inspect(crashBean.crashLog);
        }
    }
}
