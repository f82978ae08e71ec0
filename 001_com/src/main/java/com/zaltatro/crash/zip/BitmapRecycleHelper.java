package com.zaltatro.crash.zip;

/**
 * For crashes on a recycled bitmap: the framework's frames fill the top of such a stack, so the
 * app's first frame, which handed the bitmap on, is named at the end of the log.
 */
public final class BitmapRecycleHelper {
    private static final String APP_FRAME = "at com.zaltatro.";

    private BitmapRecycleHelper() {
    }

    public static void inspect(StringBuilder crashLog) {
        int start = crashLog.indexOf(APP_FRAME);
        if (start < 0) {
            return;
        }
        int end = crashLog.indexOf("<br />", start);
        String frame = crashLog.substring(start + 3, end < 0 ? crashLog.length() : end).trim();
        crashLog.append("<br />recycled bitmap used by: ").append(frame).append("<br />");
    }
}
