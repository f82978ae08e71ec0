/*
 * Sets the bean's pageInfo from the top task's activity short class name plus the current page
 * name when one is set, the same way for both dispatch kinds.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.CrashLogger;

public class ProcessNameAdapter implements com.zaltatro.crash.adapter.collector.StringInfoAdapter, com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    /**
     * Returns text such as TopShortClass:PageName. If reading the top task fails, the error is
     * logged and an empty string is returned, without the page part. If reading the page name
     * fails, that Error is printed and the activity part is kept.
     */
    public static String getProcessName(Context context) {
        String name = "";
        try {
            name += KGSystemUtil.getTopTaskInfo(true).shortClassName;
        } catch (Throwable e) {
            CrashLogger.error(e);
            return name;
        }
        try {
            if (!TextUtils.isEmpty(ViewPagerFrameworkDelegate.currentPageName)) {
                name += ":" + ViewPagerFrameworkDelegate.currentPageName;
            }
        } catch (Error error) {
            error.printStackTrace();
        }
        return name;
    }

    @Override
    public void collect(CrashBean crashBean, Thread caughtThread, Throwable e, Context context) {
        crashBean.pageInfo = getProcessName(context);
    }

    @Override
    public void collectStrings(CrashBean crashBean, String ip, String exception, String dmppath, Context context) {
        crashBean.pageInfo = getProcessName(context);
    }
}
