/*
 * Adds a plugin archive's code and resources to the running app by editing hidden framework fields
 * and methods through reflection. loadResources appends the archive path to the loaded APK's split
 * resource directories, to ApplicationInfo.sharedLibraryFiles, and to the split directories of
 * every cached ResourcesKey, then asks ResourcesManager to append it as a library asset. The
 * shared-library list doubles as the record that a path was already loaded. injectDex puts the
 * archive's dex ahead of a class loader's existing entries, using the old parallel arrays below
 * API 14 and a new DexPathList element otherwise. Reflected members are looked up once and cached
 * in static fields, and the lookup and invoke helpers return null instead of throwing.
 */
package net.jaltador.small.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

import net.jaltador.small.Small;

/**
 * 接入动态插件
 */

public class PluginLoaderHelper {

    static AssetManager assetManager;

    /**
     * Returns the cookie from AssetManager.addAssetPath. It returns 0 when the method can't be
     * found or the call throws, because invokeMethod turns any failure into null. The public
     * method is looked up once and kept in addAssetPathMethod.
     */
    public static int addAssetPath(AssetManager assetManager, String path) {
        if (addAssetPathMethod == null) {
            addAssetPathMethod = findMethod(AssetManager.class, "addAssetPath", new Class[]{String.class});
        }
        if (addAssetPathMethod == null) {
            return 0;
        }
        Integer cookie = (Integer) invokeMethod(addAssetPathMethod, assetManager, path);
        if (cookie == null) {
            return 0;
        }
        return cookie;
    }

    /**
     * Appends resDirToAdd after the existing entries of mSplitResDirs on the context's mLoadedApk
     * object by building a new array one slot longer. A null array counts as empty and gives a
     * one-element result. Any reflection failure is printed and leaves the array unchanged.
     */
    private static void addSplitResDirToLoadedApk(Context context, String resDirToAdd) {
        try {
            Field mLoadedApkField = context.getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object loadedApk = mLoadedApkField.get(context);
            Field splitResourceDirsFiled = loadedApk.getClass().getDeclaredField("mSplitResDirs");
            splitResourceDirsFiled.setAccessible(true);
            String[] resourceDirs = (String[]) splitResourceDirsFiled.get(loadedApk);
            int length = resourceDirs == null ? 0 : resourceDirs.length;
            String[] tmpResoureDirs = new String[length + 1];
            // True only when the old array has at least one entry, since the new one is exactly
            // one longer; for example, two old entries give three slots, with the new path in slot
            // 2.
            if (resourceDirs != null && tmpResoureDirs.length > 1) {
                System.arraycopy(resourceDirs, 0, tmpResoureDirs, 0, resourceDirs.length);
            }
            tmpResoureDirs[tmpResoureDirs.length - 1] = resDirToAdd;
            splitResourceDirsFiled.set(loadedApk, tmpResoureDirs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends res to sharedLibraryFiles unless it is already listed; a null list counts as empty,
     * so the first path yields a one-element array. loadResources checks this list to detect a
     * repeat load, so this call is what marks a path as loaded.
     */
    public static void addSharedLibrary(Context context, String res) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] sharedLibraryFiles = applicationInfo.sharedLibraryFiles;
        int shareLibLength = 0;
        if (sharedLibraryFiles != null) {
            shareLibLength = sharedLibraryFiles.length;
        }
        shareLibLength += 1;
        String[] newSharedLibs = new String[shareLibLength];
        if (sharedLibraryFiles != null) {
            System.arraycopy(sharedLibraryFiles, 0, newSharedLibs, 0, sharedLibraryFiles.length);
        }
        newSharedLibs[shareLibLength - 1] = res;
        // The duplicate check runs after the new array is built but before the field is replaced,
        // so on a duplicate the list stays exactly as it was.
        if (sharedLibraryFiles != null) {
            for (String sharelib : sharedLibraryFiles) {
                if (sharelib.equals(res)) {
                    return;
                }
            }
        }
        applicationInfo.sharedLibraryFiles = newSharedLibs;
        for (String sharelibs : applicationInfo.sharedLibraryFiles) {
            Log.e("resloader", "sharedLibraryFiles:" + sharelibs);
        }
    }

    /**
     * First reads the base resource path through the hidden getBaseResourcePath method. Then, on
     * the ResourcesManager singleton, every ResourcesKey in mResourceImpls gets assetPath added to
     * its split directories, and appendLibAssetForMainAssetPath is called with the base path and
     * assetPath. The two try blocks fail independently, so a failed base-path lookup still lets
     * the second step run.
     */
    public static void addAssetPathForAndroidN(Context context, String assetPath) {
        String baseResPath = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        try {
            Method getBaseResourcePathMethod = applicationInfo.getClass().getDeclaredMethod("getBaseResourcePath");
            getBaseResourcePathMethod.setAccessible(true);
            baseResPath = (String) getBaseResourcePathMethod.invoke(applicationInfo);
            Log.e("resloader", "baseResourcePath:" + baseResPath);
        } catch (Exception e) {
            Log.e("resloader", "addAssetPathForAndroidN error");
            e.printStackTrace();
        }

        try {
            Class resourceMangerClass = Class.forName("android.app.ResourcesManager");
            Method getInstance = resourceMangerClass.getDeclaredMethod("getInstance");
            Method appendLibAssetForMainAssetPathMethod = resourceMangerClass.getDeclaredMethod("appendLibAssetForMainAssetPath", new Class[]{String.class, String.class});

            // getInstance is static, so Method.invoke ignores the receiver passed here.
            Object resourceManager = getInstance.invoke(resourceMangerClass);
            Field mResourceImplsField = resourceMangerClass.getDeclaredField("mResourceImpls");
            mResourceImplsField.setAccessible(true);
            ArrayMap map = (ArrayMap) mResourceImplsField.get(resourceManager);
            Class resourceKeyClass = Class.forName("android.content.res.ResourcesKey");
            Class resourceImplClass = Class.forName("android.content.res.ResourcesImpl");
            int size = map.size();
            for (int i = 0; i < size; i++) {
                Object resourceKey = map.keyAt(i);
                if (resourceKey != null) {
                    addSplitResDir(resourceKey, assetPath);
                }
                WeakReference<Object> resourceImplRef = (WeakReference<Object>) map.valueAt(i);
                Object resourceImpl = resourceImplRef.get();

            }
            appendLibAssetForMainAssetPathMethod.invoke(resourceManager, new Object[]{baseResPath, assetPath});
        } catch (Exception e) {
            Log.e("resloader", "addAssetPathForAndroidN error");
            e.printStackTrace();
        }
    }

    /**
     * Appends newResPath to mSplitResDirs on any object whose own class declares that field, since
     * getDeclaredField does not search superclasses; here it receives ResourcesKey objects. A null
     * array becomes a one-element array, and failures are logged and leave the field unchanged.
     */
    public static void addSplitResDir(Object loadApk, String newResPath) {
        try {
            Field splitResourceDirsFiled = loadApk.getClass().getDeclaredField(
                    "mSplitResDirs"
            );
            splitResourceDirsFiled.setAccessible(true);
            String[] splitResourceDirs = (String[]) splitResourceDirsFiled.get(loadApk);
            String[] tmpResourceDirs;
            if (splitResourceDirs != null) {
                tmpResourceDirs = new String[splitResourceDirs.length + 1];
                System.arraycopy(splitResourceDirs, 0, tmpResourceDirs, 0, splitResourceDirs.length);
                tmpResourceDirs[tmpResourceDirs.length - 1] = newResPath;
            } else {
                tmpResourceDirs = new String[]{newResPath};
            }
            splitResourceDirsFiled.set(loadApk, tmpResourceDirs);
        } catch (Exception e) {
            Log.d("resloader", "add addToPlitResDirs error");
            e.printStackTrace();
        }
    }

    private static Object createDexElement(File pluginFile, DexFile dexFile) throws Exception {
        return createDexElementWithFlag(pluginFile, false, dexFile);
    }

    /**
     * Cached on first use. The first public constructor is taken, so the switch below chooses how
     * to call it from its parameter count.
     */
    private static Class elementClass;
    private static Constructor elementConstructor;

    private static Object createDexElementWithFlag(File pluginFile, boolean isDirectory, DexFile dexFile) throws Exception {
        if (elementClass == null)
            elementClass = Class.forName("dalvik.system.DexPathList$Element");
        if (elementConstructor == null) elementConstructor = elementClass.getConstructors()[0];
        Class<?>[] parms = elementConstructor.getParameterTypes();
        // With one parameter, the element is built from the DexFile alone. With three, the archive
        // is opened and passed if the second type is ZipFile; otherwise the file is passed twice.
        // Any other count falls through to the four-argument form (file, directory flag, zip,
        // dex).
        switch (parms.length) {
            case 1:
                return elementConstructor.newInstance(dexFile);
            case 3:
                if (parms[1].equals(ZipFile.class)) {
                    ZipFile zipFile = new ZipFile(pluginFile);
                    return elementConstructor.newInstance(pluginFile, zipFile, dexFile);
                } else {
                    return elementConstructor.newInstance(pluginFile, pluginFile, dexFile);
                }
        }
        if (isDirectory) {
            return elementConstructor.newInstance(pluginFile, true, null, null);
        }
        return elementConstructor.newInstance(pluginFile, false, pluginFile, dexFile);
    }

    /**
     * Synchronized so that concurrent callers can't both pass the already-loaded check and add the
     * same path twice. Returns with no change when the file does not exist or sharedLibraryFiles
     * already holds the exact path string.
     */
    public synchronized static void loadResources(Context mContext, String sourceSoPath) {
        File so = new File(sourceSoPath);
        if (!so.exists()) return;
        DebugLog.info("resloader", "开始资源加载");
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        String[] sharedLibraryFiles = applicationInfo.sharedLibraryFiles;
        if (sharedLibraryFiles != null) {
            for (String s : sharedLibraryFiles) {
                if (s.equals(sourceSoPath)) {
                    return;
                }
            }
            DebugLog.info("resloader", "lib:" + sharedLibraryFiles.toString());
        }
        // addSharedLibrary records the path, so a later call for the same path returns at the
        // guard above before touching any of these lists again.
        addSplitResDirToLoadedApk(mContext, sourceSoPath);
        addSharedLibrary(mContext, sourceSoPath);
        addAssetPathForAndroidN(mContext, sourceSoPath);
        DebugLog.info("resloader", "结束资源加载2");
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Puts the dex from lastSoPath in front of the loader's existing entries so its classes are
     * found first, optimising into dexOptimDir. Returns false on any failure and true otherwise.
     */
    public static boolean injectDex(ClassLoader mCurrentLoader, String lastSoPath, String dexOptimDir) {
        if (Build.VERSION.SDK_INT < 14) {
            // for < 4.0 (< API 14)
            ZipFile zipFile = null;
            boolean zipInjected = false;
            try {
                // All four fields are looked up together on first use and then reused; a null from
                // any of them makes this call return false.
                if (mFilesField == null) {
                    mFilesField = findField(mCurrentLoader.getClass(), "mFiles");
                    mPathsField = findField(mCurrentLoader.getClass(), "mPaths");
                    mZipsField = findField(mCurrentLoader.getClass(), "mZips");
                    mDexsField = findField(mCurrentLoader.getClass(), "mDexs");
                }
                if (mFilesField == null || mPathsField == null || mZipsField == null || mDexsField == null) {
                    // Unexpected
                    return false;
                }

                File zip = new File(lastSoPath);
                expandArrayField(mCurrentLoader, mFilesField, new Object[]{zip}, true);
                expandArrayField(mCurrentLoader, mPathsField, new Object[]{lastSoPath}, true);
                // zipInjected records that the ZipFile now sits in the loader's array. The finally
                // block closes the zip only when a failure happened before that point, so the
                // loader is never left holding a closed zip.
                zipFile = new ZipFile(lastSoPath);
                expandArrayField(mCurrentLoader, mZipsField, new Object[]{zipFile}, true);
                zipInjected = true;
                DexFile dexFile = DexFile.loadDex(lastSoPath, dexOptimDir, 0);
                expandArrayField(mCurrentLoader, mDexsField, new Object[]{dexFile}, true);
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (zipFile != null && !zipInjected) {
                        zipFile.close();
                    }
                } catch (IOException e) {
                    DebugLog.e("ReflectAccelerator", "zipFile I/O Exception");
                }
            }
        } else {
            try {
                injectDexElement(mCurrentLoader, createDexElement(new File(lastSoPath), DexFile.loadDex(lastSoPath, dexOptimDir, 0)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Replaces the array in field with a new one of the same component type holding the original
     * plus extraElements, with start putting the extras first. For example, original [a, b] and
     * extras [x] give [x, a, b] when start is true and [a, b, x] when it is false. The field must
     * hold a non-null array, or getClass throws NullPointerException.
     */
    public static void expandArrayField(Object instance, Field field, Object[] extraElements, boolean start) throws IllegalAccessException {
        Object[] original = (Object[]) field.get(instance);
        Object[] joined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extraElements.length);
        if (start) {
            System.arraycopy(extraElements, 0, joined, 0, extraElements.length);
            System.arraycopy(original, 0, joined, extraElements.length, original.length);
        } else {
            System.arraycopy(original, 0, joined, 0, original.length);
            System.arraycopy(extraElements, 0, joined, original.length, extraElements.length);

        }
        field.set(instance, joined);
    }


    private static Field dexElementsField;

    /**
     * pathList is declared on DexClassLoader's superclass, and findField only sees fields declared
     * on the class it is given, so the superclass is passed explicitly. The element is prepended
     * to dexElements, so lookups reach it before the loader's older entries.
     */
    private static void injectDexElement(ClassLoader loader, Object dexElement) throws NoSuchFieldException, IllegalAccessException {
        if (pathListField == null)
            pathListField = findField(DexClassLoader.class.getSuperclass(), "pathList");
        Object pathListObj = pathListField.get(loader);
        if (dexElementsField == null)
            dexElementsField = findField(pathListObj.getClass(), "dexElements");
        expandArrayField(pathListObj, dexElementsField, new Object[]{dexElement}, true);
    }

    /**
     * Returns a new empty AssetManager, preferring the vendor subclass when the app already uses
     * it, and null if the platform class cannot be instantiated.
     */
    public static AssetManager newAssetManager() {
        try {
            Small.log("newBaiduAssetManager");
            // 使用百度定制版本
            AssetManager am = getBaiduAssetManager();
            if (am != null) {
                return am;
            }
            Small.log("AssetManager.class.newInstance() begin");
            // 否则使用原生的AssetManager类
            Object o = AssetManager.class.newInstance();
            Small.log("AssetManager.class.newInstance() end");
            return (AssetManager) o;
        } catch (InstantiationException e) {
            e.printStackTrace();
            Small.logError(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Small.logError(e);
        }
        return null;
    }

    /**
     * Creates an instance only when the app context's current AssetManager is exactly the class
     * named below. Otherwise, or on any exception such as a missing class, it returns null.
     */
    public static AssetManager getBaiduAssetManager() {
        try {
            String assetsClassName = KGCommonApplication.getContext().getAssets().getClass().getName();
            if (assetsClassName.equals("android.content.res.BaiduAssetManager")) {
                Class<?> clazz = Class.forName("android.content.res.BaiduAssetManager");
                AssetManager am = (AssetManager) clazz.newInstance();
                return am;
            }
        } catch (Exception e) {
            // Just ignore
        }
        return null;
    }

    private static Method addAssetPathMethod;

    private static Field mFilesField;
    private static Field mPathsField;
    private static Field mZipsField;
    private static Field mDexsField;

    private static Field pathListField;


    /**
     * Uses getMethod, so only public methods are found, inherited ones included; returns null when
     * the method is missing.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method m = null;
        try {
            Small.log("getMethod begin " + methodName);
            m = clazz.getMethod(methodName, parameterTypes);
            m.setAccessible(true);
            Small.log("getMethod end " + methodName);
        } catch (NoSuchMethodException e) {
            Small.log("getMethod Exception " + methodName);
            Small.logError(e);
        }
        return m;
    }

    /**
     * getDeclaredField searches the given class alone, not its superclasses; a missing field is
     * logged and gives null.
     */
    private static Field findField(Class<?> clazz, String fieldName) {
        Field f = null;
        try {
            Small.log("getDeclaredField begin " + fieldName);
            f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            Small.log("getDeclaredField end " + fieldName);
        } catch (NoSuchFieldException e) {
            Small.log("getDeclaredField Exception " + fieldName);
            Small.logError(e);
        }
        return f;
    }

    /**
     * Catches every exception from the call, so a caller can't tell a failed call from a method
     * that returned null. The cast to T is unchecked and can only fail at the caller's assignment.
     */
    private static <T> T invokeMethod(Method method, Object receiver, Object... args) {
        T result = null;
        try {
            Small.log("invoke begin " + method.getName());
            result = (T) method.invoke(receiver, args);
            Small.log("invoke end " + method.getName());
        } catch (Exception e) {
            Small.log("invoke Exception " + method.getName());
            Small.logError(e);
            e.printStackTrace();
        }

        return result;
    }

}
