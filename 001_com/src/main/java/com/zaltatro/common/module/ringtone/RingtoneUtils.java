/*
 * Forwards ringtone calls to a RingtoneProvider implementation loaded by class name, and calls two
 * static methods by reflection. Each call creates a new provider instance with newInstance, so
 * this class keeps nothing between calls. Failures are swallowed: the list methods return null and
 * the void ones return without effect.
 */
package com.zaltatro.common.module.ringtone;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.reflect.util.ClassLoaderHelper;

import java.util.List;

public class RingtoneUtils {
    public static List<PackRingtone> buildRingtones(Context context, Uri uri, Uri srcUri, Uri targetUri, List<PackRingtone> list) {
        try {
            // Loads through ClassLoaderHelper rather than Class.forName. Errors are caught as well
            // as Exceptions, so a class that cannot be loaded or linked also yields null.
            return ((RingtoneProvider) ClassLoaderHelper.loadClass("com.zaltatro.ringtone.app.RingtoneMethods").newInstance()).buildRingtones(context, uri, srcUri, targetUri, list);
        } catch (Exception | Error e) {
            return null;
        }
    }

    public static List<PackRingtone> getRingtones(Context ctx) {
        try {
            // Catches every Throwable, so any failure in lookup, construction or the call returns
            // null.
            return ((RingtoneProvider) ClassLoaderHelper.loadClass("com.zaltatro.ringtone.app.RingtoneMethods").newInstance()).getRingtones(ctx);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Uses Class.forName and catches only Exception, so an Error raised here is not caught and
     * reaches the caller.
     */
    public static void moveRingtoneAt(int fromPos, int toPos) {
        try {
            ((RingtoneProvider) Class.forName("com.zaltatro.ringtone.app.RingtoneMethods").newInstance()).moveRingtone(fromPos, toPos);
        } catch (Exception e) {
        }
    }

    /**
     * Its only effect is to ask a new provider instance to clear its cache.
     */
    public static void openRingtoneMain() {
        try {
            ((RingtoneProvider) Class.forName("com.zaltatro.ringtone.app.RingtoneMethods").newInstance()).clearCache();
        } catch (Exception e) {
        }
    }

    public static void removeRingtoneAt(int pos) {
        try {
            ((RingtoneProvider) Class.forName("com.zaltatro.ringtone.app.RingtoneMethods").newInstance()).removeRingtone(pos);
        } catch (Exception e) {
        }
    }

    public static void startSearchFragment(AbsFrameworkFragment fragment) {
        try {
            // The receiver is null because the method is looked up as static, with one
            // AbsFrameworkFragment parameter. A missing class or method is silently ignored.
            Class.forName("com.zaltatro.android.app.NavigationUtils").getMethod("startSearchFragment", new Class[]{AbsFrameworkFragment.class}).invoke(null, new Object[]{fragment});
        } catch (Exception e) {
        }
    }

    public static void traceFragmentExit(int i) {
        try {
            // Integer.TYPE matches a primitive int parameter rather than Integer. The argument is
            // boxed because invoke takes Objects.
            Class.forName("com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask").getMethod("traceFragmentExit", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(i)});
        } catch (Exception e) {
        }
    }
}
