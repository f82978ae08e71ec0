/*
 * Keeps bitmaps in a synchronized map of weak references, so an entry can vanish once nothing else
 * holds its bitmap, and get then returns null as for a miss. put always returns true and replaces
 * any earlier reference for that key.
 */
package com.zaltatro.android.app.uiloader.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 以弱引用保存Bitmap的内存缓存
 */
public class WeakMemoryCache implements BitmapCache {

    private final Map<String, Reference<Bitmap>> cache = Collections
            .synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    @Override
    public Bitmap get(String key) {
        Reference<Bitmap> reference = cache.get(key);
        // Both an unknown key and a collected bitmap give null.
        return reference != null ? reference.get() : null;
    }

    @Override
    public boolean put(String key, Bitmap value) {
        cache.put(key, createReference(value));
        return true;
    }

    /**
     * Subclasses can override this to choose another reference type.
     */
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }

}
