/*
 * Builds and runs lists of crash-report adapter classes. AdapterRegistry keeps an ordered list of
 * classes with no duplicates. Each manager subclass here walks that list while holding the list's
 * own lock, creates a new instance of every class through its no-argument constructor, and passes
 * it the shared CrashBean. Adapters therefore run in registration order and all write into the
 * same bean. createMgr picks a preset set of CrashFiller classes from an integer code, and a
 * failure in one adapter is caught so the rest still run.
 */
package com.zaltatro.crash.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.adapter.collector.StringInfoAdapter;
import com.zaltatro.crash.adapter.collector.ThreadInfoAdapter;
import com.zaltatro.crash.adapter.handler.CrashFiller;
import com.zaltatro.crash.adapter.handler.DatabaseInfoAdapter;
import com.zaltatro.crash.adapter.handler.HtmlReportAdapter;
import com.zaltatro.crash.adapter.handler.ProcessKillAdapter;
import com.zaltatro.crash.adapter.handler.ZipAttachAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

public class AdapterMgrFactory {
    /**
     * Marks int parameters that take the createMgr codes 0, 1 or 2; with SOURCE retention it
     * leaves nothing in the class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EnumAdapterMgr {
    }

    /**
     * Returns an empty manager; adapters are added afterwards through register.
     */
    public static ContextAdapterMgr newDefaultContextMgr() {
        return new ContextAdapterMgr();
    }

    /**
     * Gives the same kind of empty manager as newDefaultContextMgr; createMgr calls it only for
     * code 1.
     */
    public static ContextAdapterMgr newAltContextMgr() {
        return new ContextAdapterMgr();
    }

    public static ThreadAdapterMgr newThreadMgr() {
        return new ThreadAdapterMgr();
    }

    public static StringAdapterMgr newStringMgr() {
        return new StringAdapterMgr();
    }

    /**
     * Maps a code to a preset adapter list, in call order. Code 0 gives DatabaseInfoAdapter, then
     * ProcessKillAdapter only when process_kill is false, then HtmlReportAdapter. Code 1 gives
     * ZipAttachAdapter then HtmlReportAdapter. Code 2 gives an empty manager, and any other code
     * throws a RuntimeException. Example: createMgr(0, true) holds two adapters and createMgr(0,
     * false) holds three.
     */
    public static ContextAdapterMgr createMgr(@EnumAdapterMgr int enumMgr, boolean process_kill) {
        ContextAdapterMgr mgr;
        switch (enumMgr) {
            case 0:
                mgr = newDefaultContextMgr();
                mgr.register(DatabaseInfoAdapter.class);
                if (!process_kill) {
                    mgr.register(ProcessKillAdapter.class);
                }
                mgr.register(HtmlReportAdapter.class);
                break;
            case 1:
                mgr = newAltContextMgr();
                mgr.register(ZipAttachAdapter.class);
                mgr.register(HtmlReportAdapter.class);
                break;
            case 2:
                mgr = newDefaultContextMgr();
                break;
            default:
                throw new RuntimeException("no enum EnumAdapterMgr");
        }
        return mgr;
    }

    /**
     * Runs CrashFiller adapters, which need only the bean and a Context.
     */
    public static class ContextAdapterMgr extends AdapterRegistry<CrashFiller> {

        /**
         * Every adapter class is instantiated again on each dispatch, so instance fields do not
         * carry over between calls.
         */
        public void dispatchContext(CrashBean crashBean, Context context) {
            final ArrayList<Class<? extends CrashFiller>> list = getAdapters();
            // register locks the same list object, so holding it here stops a concurrent
            // registration from changing the list mid-loop, which would make the iterator throw
            // ConcurrentModificationException.
            synchronized (list) {
                Class<? extends CrashFiller> adapterClass;
                for (Iterator<Class<? extends CrashFiller>> it = list.iterator(); it.hasNext(); ) {
                    adapterClass = it.next();
                    CrashFiller adapter = null;
                    try {
                        adapter = adapterClass.newInstance();
                        adapter.fill(crashBean, context);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // A failing adapter is only printed and the loop goes on; unlike the other
                        // two managers, this one writes no failure text into the bean.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs ThreadInfoAdapter collectors for an uncaught throwable on a given thread.
     */
    public static class ThreadAdapterMgr extends AdapterRegistry<com.zaltatro.crash.adapter.collector.ThreadInfoAdapter> {

        public void dispatchThread(CrashBean crashBean, Thread caughtThread, Throwable e, Context context) {
            final ArrayList<Class<? extends ThreadInfoAdapter>> list = getAdapters();
            // Gathers the messages of failed adapters; a null message is appended as the text
            // null.
            StringBuilder adapterExceptionInfo = new StringBuilder();
            synchronized (list) {
                Class<? extends com.zaltatro.crash.adapter.collector.ThreadInfoAdapter> adapterClass;
                for (Iterator<Class<? extends com.zaltatro.crash.adapter.collector.ThreadInfoAdapter>> it = list.iterator(); it.hasNext(); ) {
                    adapterClass = it.next();
                    com.zaltatro.crash.adapter.collector.ThreadInfoAdapter adapter = null;
                    try {
                        adapter = adapterClass.newInstance();
                        adapter.collect(crashBean, caughtThread, e, context);
                    } catch (InstantiationException e2) {
                        adapterExceptionInfo.append(e2.getMessage());
                        e2.printStackTrace();
                    } catch (IllegalAccessException e2) {
                        adapterExceptionInfo.append(e2.getMessage());
                        e2.printStackTrace();
                    } catch (Exception e2) {
                        adapterExceptionInfo.append(e2.getMessage());
                        e2.printStackTrace();
                    }
                }
            }
            // Only when some adapter failed is a marked section added, after all adapters have
            // run, e.g. call_adapter_exception:boom<br />.
            if (!TextUtils.isEmpty(adapterExceptionInfo)) {
                crashBean.append("call_adapter_exception:");
                crashBean.append(adapterExceptionInfo);
                crashBean.append("<br />");
            }
        }
    }

    /**
     * Uses the same dispatch as ThreadAdapterMgr but for StringInfoAdapter, and passes the three
     * strings on unchanged in their positions.
     */
    public static class StringAdapterMgr extends AdapterRegistry<StringInfoAdapter> {

        public void dispatchStrings(CrashBean data, String ip, String exception, String dmppath, Context context) {
            final ArrayList<Class<? extends StringInfoAdapter>> list = getAdapters();
            StringBuilder adapterExceptionInfo = new StringBuilder();
            synchronized (list) {
                Class<? extends StringInfoAdapter> adapterClass;
                for (Iterator<Class<? extends StringInfoAdapter>> it = list.iterator(); it.hasNext(); ) {
                    adapterClass = it.next();
                    StringInfoAdapter job = null;
                    try {
                        job = adapterClass.newInstance();
                        job.collectStrings(data, ip, exception, dmppath, context);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        adapterExceptionInfo.append(e.getMessage());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        adapterExceptionInfo.append(e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapterExceptionInfo.append(e.getMessage());
                    }
                }
            }
            // Failure text reaches the bean only when it is non-empty, in the same format as
            // dispatchThread.
            if (!TextUtils.isEmpty(adapterExceptionInfo)) {
                data.append("call_adapter_exception:");
                data.append(adapterExceptionInfo);
                data.append("<br />");
            }
        }
    }

}
