package com.zaltatro.framework.avatar.cache;

import android.util.SparseArray;

/**
 * In-memory record of the avatars the downloads finished: the full-screen photo last stored (its
 * path is what the first-photo event carries) and the small avatar file of each type code.
 */
public class AvatarCacheManager {

    private static volatile AvatarCacheManager instance;

    private final Object lock = new Object();

    private String currentFullAvatarPath;

    private final SparseArray<String> smallAvatars = new SparseArray<>();

    public static AvatarCacheManager getInstance() {
        if (instance == null) {
            synchronized (AvatarCacheManager.class) {
                if (instance == null) {
                    instance = new AvatarCacheManager();
                }
            }
        }
        return instance;
    }

    /** Records a finished full-screen photo (its address, name and path); it becomes the current one. */
    public void putFullAvatar(String url, String md5, String savePath) {
        synchronized (lock) {
            currentFullAvatarPath = savePath;
        }
    }

    /** Path of the full-screen photo last recorded, or null before any. */
    public String getCurrentFullAvatarPath() {
        synchronized (lock) {
            return currentFullAvatarPath;
        }
    }

    /** Records the small avatar file of a type code, replacing the earlier one. */
    public void putSmallAvatar(int typeCode, String fileName) {
        synchronized (lock) {
            smallAvatars.put(typeCode, fileName);
        }
    }
}
