package com.zaltatro.common.reflect.util;

/**
 * Loads a class by name through the class loader that loaded the app's own classes, so that the
 * modules built into the app (ringtone, FM) are found the same way from any thread.
 */
public class ClassLoaderHelper {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, ClassLoaderHelper.class.getClassLoader());
    }
}
