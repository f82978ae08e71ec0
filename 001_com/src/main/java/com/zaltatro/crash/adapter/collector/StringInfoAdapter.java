/*
 * Callback for dispatchStrings; the three strings arrive in the same order the dispatcher received
 * them.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.crash.CrashBean;

public interface StringInfoAdapter {
    void collectStrings(CrashBean crashBean, String param1, String param2, String param3, Context context);
}
