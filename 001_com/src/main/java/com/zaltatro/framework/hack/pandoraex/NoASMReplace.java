/*
 * Gives the Android ID through three lookups in turn: a volatile in-memory cache, then
 * PandoraExStorage under a fixed key, then Settings.Secure, whose answer is saved back to storage.
 * query passes its arguments straight to the context's ContentResolver.
 */
package com.zaltatro.framework.hack.pandoraex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.api.PandoraEx;
import com.tencent.qmethod.pandoraex.api.PandoraExStorage;

public class NoASMReplace {

    private volatile static String cacheAndroidId = "";

    /**
     * 获取android ID
     *
     * @param context 上下文
     * @return ID
     */
    public static String getAndroidId(Context context) {
        // A non-empty cached value means neither storage nor Settings is read.
        if (!TextUtils.isEmpty(cacheAndroidId)) {
            return cacheAndroidId;
        }
        try {
            cacheAndroidId =
                    PandoraExStorage.getString(PandoraEx.getApplicationContext(), "SE#G_AID");
            // Settings.Secure is read only when storage gives an empty or null value, and its
            // answer is stored under the same key.
            if (TextUtils.isEmpty(cacheAndroidId)) {
                cacheAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                PandoraExStorage.save(PandoraEx.getApplicationContext(), "SE#G_AID",
                        cacheAndroidId);
            }
            return cacheAndroidId;
        } catch (Throwable ignored) {
        }
        // Reached only after a Throwable, in which case the caller gets null.
        return null;
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

}
