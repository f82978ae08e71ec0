/*
 * Measures the elapsed time between paired mark calls that use the same tag. It runs only in debug
 * mode and uses one lazily created shared instance.
 */
package com.zaltatro.common.app.debug;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过Tag标签来记录程序某行代码的启动时间间隔
 * 
 */
public class TagTimer {

    private static TagTimer instance;
    private Map<String, Long> startTimes = new HashMap<String, Long>();
    private Map<String, Object> tagObjects = new HashMap<String, Object>();
    
    /**
     * 标志一下
     *     同一tag第一次调用记录开始时间, 第二次调用输出两次之间的时间间隔
     *     
     * @param tag
     *            标签
     */
    public static void mark(String tag) {
        if (!DebugLog.isDebugMode())
            return;

        if (instance == null) 
            instance = new TagTimer();
        
        instance.toggle(tag);
        
    }
    
    /**
     * The first call for a tag stores SystemClock.elapsedRealtime(). The second call logs the
     * difference when verbose and removes the tag, so a third call starts a new interval. For
     * example, marks at 1000 ms and 1250 ms log ttime:250.
     */
    private void toggle(String tag) {
        
        if (!startTimes.containsKey(tag)) {
            startTimes.put(tag, SystemClock.elapsedRealtime());
        } else {
            long startTime = startTimes.get(tag);
            if (DebugLog.verbose) {
                DebugLog.log("zlx_t", "optimize tag: " + tag + " ttime:" + (SystemClock.elapsedRealtime() - startTime));
            }
            startTimes.remove(tag);
        }
    }
    
}
