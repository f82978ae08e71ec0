/*
 * Reports the live thread count, and a JSON list of name, id and state for the threads the current
 * thread's group can enumerate.
 */
package com.zaltatro.common.app.monitor.thread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadStats {
    public static int activeCount() {
        return Thread.activeCount();
    }

    public static JSONArray listThreads() {
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        // Sized from the activeCount estimate; enumerate leaves out any threads beyond the array's
        // length.
        Thread[] threads = new Thread[activeCount()];
        currentGroup.enumerate(threads);

        JSONArray array = new JSONArray();
        try {
            for (Thread thread : threads) {
                // enumerate may fill fewer slots than activeCount estimated
                if (thread == null) {
                    continue;
                }
                JSONObject json1 = new JSONObject();
                json1.put("name", thread.getName());
                json1.put("id", thread.getId());
                // The state is stored as a Thread.State enum value, not as a prebuilt string.
                json1.put("state", thread.getState());

                array.put(json1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }
}
