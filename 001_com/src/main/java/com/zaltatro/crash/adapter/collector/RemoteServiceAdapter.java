/*
 * For RemoteServiceException logs about an icon that couldn't be created, parses the hexadecimal
 * icon id from the log and appends the id together with the drawable it resolves to. The time
 * spent is logged whether or not an id is found.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.CrashLogger;

public class RemoteServiceAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {
    /**
     * Returns the index just past filter, searching from fromIndex, or -1 if it is absent; e.g.
     * abc found at index 10 gives 13.
     */
    private int indexAfter(StringBuilder stack, String filter, int fromIndex) {
        int begin = stack.indexOf(filter, fromIndex);
        if (begin < 0) {
            return -1;
        }
        return begin + filter.length();
    }

    /**
     * 获取icon的id值
     */
    private int parseIconId(CrashBean throwable) {
        // RemoteServiceException
        int right = indexAfter(throwable.crashLog, "android.app.RemoteServiceException", 0);
        if (right < 0) {
            return 0;
        }
        // Couldn't create icon:
        right = indexAfter(throwable.crashLog, "Couldn't create icon:", right);
        if (right < 0) {
            return 0;
        }
        // Each search starts where the previous marker ended, so the markers must appear in this
        // order. Example: id=0x7f020001 followed by a space puts begin at the 7 and end at the
        // space.
        int begin = indexAfter(throwable.crashLog, "id=0x", right);
        if (begin < 0) {
            CrashLogger.log("JRemoteServiceExceptionAdapter", "no id begin");
            return 0;
        }
        int end = throwable.crashLog.indexOf(" ", begin);
        if (end < 0) {
            CrashLogger.log("JRemoteServiceExceptionAdapter", "no id end");
            return 0;
        }
        if (begin >= end || end > throwable.crashLog.length()) {
            CrashLogger.log("JRemoteServiceExceptionAdapter", "fatal " + end + ", " + begin + ", " + throwable.crashLog.length());
            return 0;
        }
        String iconId = throwable.crashLog.substring(begin, end);
        int id = 0;
        try {
            // An id that is not valid hex is logged and 0 is returned, which collect treats as no
            // match.
            id = Integer.parseInt(iconId, 16);
        } catch (NumberFormatException nfe) {
            CrashLogger.error("JRemoteServiceExceptionAdapter", nfe);
        }
        return id;
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        final long start = System.currentTimeMillis();
        int iconId = parseIconId(crashBean);
        // Only positive ids are resolved. getDrawable throws if no resource has that id, and the
        // exception skips the duration log and reaches the manager's catch.
        if (iconId > 0) {
            crashBean.append("iconId:" + iconId + ", drawable:" + context.getResources().getDrawable(iconId) + "<br />");
        }
        CrashLogger.log("JRemoteServiceExceptionAdapter", "duration : " + (System.currentTimeMillis() - start));
    }
}
