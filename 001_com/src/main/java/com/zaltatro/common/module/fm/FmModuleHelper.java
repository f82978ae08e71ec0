package com.zaltatro.common.module.fm;

import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.common.module.fm.adapter.FmPlayAdapter;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.DebugLog;

/**
 * The app's access to the FM module: loads the module's IFMMethods (com.zaltatro.fm.app.FMMethods)
 * once and hands each call to it. While the module cannot be loaded nothing is reported or stored,
 * no radio plays and none is collected.
 */
public class FmModuleHelper {

    private static final String METHODS_CLASS = "com.zaltatro.fm.app.FMMethods";
    private static volatile IFMMethods methods;

    private FmModuleHelper() {
    }

    /** The module's methods, or null when the module is not there. */
    public static IFMMethods getMethods() {
        if (methods == null) {
            synchronized (FmModuleHelper.class) {
                if (methods == null) {
                    try {
                        methods = (IFMMethods) Class.forName(METHODS_CLASS).newInstance();
                    } catch (Exception e) {
                        DebugLog.logThrowable("FM module not loaded", e);
                    }
                }
            }
        }
        return methods;
    }

    /** A usage statistic of the FM (statId 7: the play bar's FM button, 6: the FM tab shown, ...). */
    public static void reportStatistics(int statId, long duration, long componentId, int code, int stat) {
        IFMMethods m = getMethods();
        if (m != null) {
            m.reportStatistics(statId, duration, componentId, code, stat);
        }
    }

    /** See IFMMethods.reportBufferTime. */
    public static void reportBufferTime(String url, float seconds, String stage) {
        IFMMethods m = getMethods();
        if (m != null) {
            m.reportBufferTime(url, seconds, stage);
        }
    }

    /** The module's play panel in the given layout (IFMMethods.createPlayAdapter); null without the module. */
    public static FmPlayAdapter createView(Activity activity, ViewGroup layout) {
        IFMMethods m = getMethods();
        return m != null ? m.createPlayAdapter(activity, layout) : null;
    }

    public static RadioEntry getCurrentRadio() {
        IFMMethods m = getMethods();
        return m != null ? m.getCurrentRadio() : null;
    }

    /** Keeps the radio that started playing among the recent ones. */
    public static void addRecentRadio(RadioEntry entry) {
        IFMMethods m = getMethods();
        if (m != null) {
            m.insertRadioEntry(entry);
        }
    }

    public static String[] getReloadUrls() {
        IFMMethods m = getMethods();
        String[] urls = m != null ? m.getCachedPaths() : null;
        return urls != null ? urls : new String[0];
    }

    /**
     * The FM source to play again when the player holds none: the radios listened to recently,
     * the last one first; null while the module is not there or nothing was listened to.
     */
    public static RadioEntry[] getCachedSource() {
        IFMMethods m = getMethods();
        return m != null ? m.getRecentRadios() : null;
    }

    /** Where play resumes in getCachedSource: at its head, the radio listened to last. */
    public static int getCachedSourceParams() {
        return 0;
    }

    /** The channel's program schedule (JSON); null while the module is not there or the fetch fails. */
    public static String getProgramListJson(long channelId) {
        IFMMethods m = getMethods();
        return m != null ? m.getProgramListJson(channelId) : null;
    }

    public static String getBackupUrl() {
        IFMMethods m = getMethods();
        return m != null ? m.getCachePath() : null;
    }

    public static boolean isCollected(long id) {
        IFMMethods m = getMethods();
        return m != null && m.isCollect2(id);
    }

    public static void setCollected(RadioEntry entry, boolean collected, int source) {
        IFMMethods m = getMethods();
        if (m != null && entry != null) {
            m.setCollect2(entry, collected, source);
        }
    }
}
