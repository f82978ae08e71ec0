/*
 * Returns a View's ViewPropertyAnimator. Where the hidden class
 * android.view.ViewPropertyAnimatorRT exists, it uses reflection to place a new instance of that
 * class in the animator's mRTBackend field when the field is empty. The reflected field and
 * constructor are cached in static fields and the class check runs once, so calls are meant for
 * the main thread. Reflection failures are logged and the animator is returned as it is.
 */
package com.zaltatro.common.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ViewAnimatorCompat {

    private static @Nullable
    Constructor<Object> rtConstructor;
    private static @Nullable
    Field rtBackendField;
    /**
     * 0 means not yet checked, 1 means present and 2 means absent; the result is kept so
     * Class.forName runs only once.
     */
    private static int rtSupport;

    /**
     * 兼容处理, 让view 使用RT Backend
     */
    @SuppressLint("PrivateApi")
    public static @MainThread
    ViewPropertyAnimator animateWithRenderThread(View view) {
        ViewPropertyAnimator animator = view.animate();
        if (isRenderThreadSupported()) {
            // Only the listed reflection exceptions are caught below; runtime exceptions still
            // propagate to the caller.
            try {
                // The field is looked up once and cached. If the lookup throws, the field stays
                // null and the lookup is retried on the next call.
                if (rtBackendField == null) {
                    rtBackendField = ViewPropertyAnimator.class.getDeclaredField("mRTBackend");
                    rtBackendField.setAccessible(true);

                }
                Object backend = rtBackendField.get(animator);
                // Only an empty backend is filled, so an animator that already has one keeps it.
                if (rtBackendField != null && backend == null) {
                    if (rtConstructor == null) {
                        Class cls = Class.forName("android.view.ViewPropertyAnimatorRT");
                        //noinspection unchecked
                        rtConstructor = cls.getDeclaredConstructor(new Class[]{View.class});
                        rtConstructor.setAccessible(true);
                    }

                    Object o = rtConstructor.newInstance(view);
                    rtBackendField.set(animator, o);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return animator;
    }

    public static @MainThread
    boolean isRenderThreadSupported() {
        if (rtSupport == 0) {
            rtSupport = checkRenderThreadClass() ? 1 : 2;
        }
        return rtSupport == 1;
    }

    private static boolean checkRenderThreadClass() {
        try {
            Class<?> cls = Class.forName("android.view.ViewPropertyAnimatorRT");
            return cls != null;
        } catch (Exception e) {
            DebugLog.logError("ViewPagerFrameworkDelegate", e);
        }
        return false;
    }
}
