/*
 * Stores and reads single values in the private shared-preferences file share_data, picking the
 * typed editor call or getter from the runtime type of the value or default. Writes go through
 * EditorCompat, which uses apply when reflection finds it and falls back to commit otherwise.
 */
package com.zaltatro.fanxing.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {
    private static class EditorCompat {

        /**
         * Looked up once when EditorCompat is first used; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void commitEditor(SharedPreferences.Editor editor, boolean z) {
            // z forces a synchronous commit; any failure of the reflective apply also ends in
            // commit, so the edit is still written.
            if (z || applyMethod == null) {
                editor.commit();
                return;
            }
            try {
                applyMethod.invoke(editor);
            } catch (InvocationTargetException unused) {
                editor.commit();
            } catch (IllegalArgumentException unused2) {
                editor.commit();
            } catch (IllegalAccessException unused3) {
                editor.commit();
            }

        }
    }

    public static void putValue(Context context, String key, Object value) {
        // Takes the asynchronous apply path when it is available.
        putValueWithCommit(context, key, value, false);
    }

    /**
     * 保存数据
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     * @param commit  是否同步提交
     */
    public static void putValueWithCommit(Context context, String key, Object value, boolean commit) {
        String CACHEFILENAME = "share_data";
        SharedPreferences sp = context.getSharedPreferences(CACHEFILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Null goes through putString, which SharedPreferences treats as removing the key.
        if (null == value || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Other types, such as Double, are saved as their toString form and read back only as
            // a String, with a String default.
            editor.putString(key, value.toString());
        }
        EditorCompat.commitEditor(editor, commit);
    }

    /**
     * 读取数据
     *
     * @param defaultValue 默认值，其类型决定读取的数据类型
     * @return 读取到的值，类型不支持时返回null
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        String CACHEFILENAME = "share_data";
        SharedPreferences sp = context.getSharedPreferences(CACHEFILENAME, Context.MODE_PRIVATE);
        // The default's type picks the getter; a stored value of another type makes
        // SharedPreferences throw ClassCastException, e.g. reading an int key with default "".
        if (null == defaultValue || defaultValue instanceof String)
            return sp.getString(key, (String) defaultValue);

        if (defaultValue instanceof Integer) {
            return sp.getInt(key, ((Integer) defaultValue).intValue());
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, ((Float) defaultValue).floatValue());
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, ((Long) defaultValue).longValue());
        } else {
            // Unsupported default types return null without reading anything.
            return null;
        }
    }
}
