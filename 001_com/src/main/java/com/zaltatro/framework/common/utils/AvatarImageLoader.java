/*
 * Resolves and loads avatar images for a key and hash. It tries files under paths built by
 * AvatarPathUtils first, then remote urls remembered in the inherited pathCache, and finally asks
 * AvatarRequester for a url inside a ThreadUtil2 task. Callers get a decoded Bitmap right away
 * only when a file already exists; otherwise they get null and the image is left to loadBitmap and
 * the BitmapCallback. A remote request needs a connection and a logged-in user, and without a
 * connection the lookup falls back to a hash-named png under CommonConstants.AVATAR_DIR.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.BoundedMap;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.protocol.AvatarInfo;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.List;

public class AvatarImageLoader extends ImageLoader {

    public AvatarImageLoader(Context ctx) {
        super(ctx);
        // pathCache maps lookup keys to remote urls and is shared by every load method;
        // trimToCapacity is called after each put, so its size stays tied to the capacity given
        // here.
        pathCache = new BoundedMap<String, String>(10);
    }

    /**
     * Checks the album-specific file first, then the file named by the hash alone, and returns the
     * first that exists; an empty hash, or neither file existing, gives null, and nothing is
     * downloaded.
     */
    public static String getLocalAvatarPath(String key, String hash, long album_id) {
        if (TextUtils.isEmpty(hash))
            return null;
        String path = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(key, hash, album_id));
        if (FileUtils.isFileExist(path))
            return path;
        String defaultPath = AvatarPathUtils.getAvatarPath(hash);
        if (FileUtils.isFileExist(defaultPath)) {
            return defaultPath;
        }

        return null;
    }

    /**
     * The singer avatar of the song named displayName (its key) with that hash, loaded by name
     * (loadAvatarBitmapByName); the image url and the request tag only name the request.
     */
    public Bitmap loadAvatar(String imageUrl, boolean needNetwork, boolean needDefault, String hash, String displayName,
                             final ImageLoader.BitmapCallback callback, Object tag) {
        return loadAvatarBitmapByName(needNetwork, needDefault, displayName, hash, callback, 0);
    }

    /**
     * Same name-based lookup with no network preference, no default requested and size 0.
     */
    public Bitmap loadAvatar(String key, String hash,
                             final ImageLoader.BitmapCallback callback) {
        return loadAvatarBitmapByName(false, false, key, hash, callback, 0);
    }

    /**
     * Returns a path only if something is already available: the album-specific file, the
     * hash-only file when needNetwork is false, or the album-specific path when pathCache has it
     * and getCachedBitmap still returns a bitmap for it; needNetwork true skips the hash-only
     * file.
     */
    public String getCachedAvatarPath(final boolean needNetwork, final String key, final String hash, long album_id) {
        if (TextUtils.isEmpty(hash))
            return null;
        final String localPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(key, hash, album_id));
        if (FileUtils.isFileExist(localPath)) {
            return localPath;
        }
        if (!needNetwork) {
            String defaultPath = AvatarPathUtils.getAvatarPath(hash);
            if (FileUtils.isFileExist(defaultPath)) {
                return defaultPath;
            }
        }
        if (pathCache.containsKey(localPath)) {
            Bitmap cacheBitmap = getCachedBitmap(localPath);
            if (cacheBitmap != null) {
                return localPath;
            }
        }
        return null;
    }

    /**
     * Same as getCachedAvatarPath with the album id fixed at 0, so only the key and hash shape the
     * file name.
     */
    public String getCachedAvatarPathNoTime(final boolean needNetwork, final String key, final String hash) {
        if (TextUtils.isEmpty(hash))
            return null;
        final String localPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(key, hash, 0L));
        if (FileUtils.isFileExist(localPath)) {
            return localPath;
        }
        if (!needNetwork) {
            String defaultPath = AvatarPathUtils.getAvatarPath(hash);
            if (FileUtils.isFileExist(defaultPath)) {
                return defaultPath;
            }
        }
        if (pathCache.containsKey(localPath)) {
            Bitmap cacheBitmap = getCachedBitmap(localPath);
            if (cacheBitmap != null) {
                return localPath;
            }
        }
        return null;
    }

    /**
     * Runs loadAvatarAsync with no LoadCallback, so the background task neither checks
     * availability nor reports a load.
     */
    public Bitmap loadAvatarBitmap(final boolean needNetwork, final boolean needDefault, final String key,
                                   final String hash, final long album_id, final ImageLoader.BitmapCallback callback,
                                   final int defaultLogoHeight) {

        return loadAvatarAsync(needNetwork, needDefault, key, hash,
                album_id, callback, defaultLogoHeight, false, null);
    }

    /**
     * Same load, but loadCallback is asked isAvailable before the request and is told onLoaded or
     * onFailed.
     */
    public Bitmap loadAvatarBitmapWithCallback(final boolean needNetwork, final boolean needDefault, final String key,
                                               final String hash, final long album_id, final ImageLoader.BitmapCallback callback,
                                               final int defaultLogoHeight, LoadCallback loadCallback) {

        return loadAvatarAsync(needNetwork, needDefault, key, hash,
                album_id, callback, defaultLogoHeight, true, loadCallback);
    }


    /**
     * A Bitmap is returned only from an existing file; every other path returns null, with any
     * image arriving later through loadBitmap. The file name is always built with album id 0,
     * while album_id is only sent to the server.
     */
    public Bitmap loadAvatarAsync(final boolean needNetwork, final boolean needDefault, final String key,
                                   final String hash, final long album_id, final ImageLoader.BitmapCallback callback,
                                   final int defaultLogoHeight, boolean asyncLoad, LoadCallback loadCallback) {
        if (TextUtils.isEmpty(hash))
            return null;
        final String localPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(key, hash, 0L));
        //稍微判断一下现在的文件
        if (FileUtils.isFileExist(localPath)) {// 文件存在,直接返回
            return ImageUtil.decodeFile(localPath);
        } else {
            // With needDefault false the hash-only file is accepted as a fallback; with
            // needDefault true only the key-specific file counts before going online.
            if (!needDefault) {
                String defaultPath = AvatarPathUtils.getAvatarPath(hash);
                if (FileUtils.isFileExist(defaultPath)) {
                    return ImageUtil.decodeFile(defaultPath);
                }
            }
        }

        // Offline, the lookup switches to the hash-named png under AVATAR_DIR through
        // loadAvatarByKey instead of making a request.
        if (!NetworkUtils.isConnected(context)) {
            // 无网络的策略
            return loadAvatarByKey(hash, callback);
        }

        // An entry cached under localPath reuses its url and skips the server request.
        if (pathCache.containsKey(localPath)) {
            String path = pathCache.get(localPath);
            if (path != null) {
                return loadBitmap(path, localPath, callback);
            }
        }

        // 请求图片
        if (!LoginManager.isLoggedIn())
            return null;
        // A user who is not logged in gets null with no request; otherwise the request runs in a
        // ThreadUtil2 task and this call returns null at once.
        ThreadUtil2.execute(new Runnable() {

            @Override
            public void run() {
                String origPath = localPath;
                // An unavailable consumer ends the task before any network work, and onFailed is
                // reported.
                if (loadCallback != null && !loadCallback.isAvailable()) {
                    loadCallback.onFailed();
                    return;
                }
                AvatarInfo avatarInfo = requestAvatarInfo(key, hash, album_id, defaultLogoHeight);
                // requestAvatarInfo returns a new AvatarInfo even when the fetch fails, and the
                // server size goes into callback.tag before the url is checked.
                String picPath = avatarInfo.getUrl();
                if (callback != null)
                    callback.tag = avatarInfo.getSize();

                if (!TextUtils.isEmpty(picPath)) {
                    // The url is cached under the hash, so later lookups of pathCache by hash
                    // reuse it.
                    pathCache.put(hash, picPath);
                    pathCache.trimToCapacity();
                    // 本地路径为空或与服务器返回的尺寸不符时，重新确定保存路径
                    if (TextUtils.isEmpty(origPath)
                            || !origPath.contains(avatarInfo.getSize())) {
                        // Reached when origPath is empty or lacks the size text; an empty size
                        // never gets here, since every string contains "". Hash abc with size 240
                        // gives getAvatarPath("abc_240"), but only if the key has stored KGFile
                        // rows or needNetwork is set and a connection exists; otherwise origPath
                        // stays as it was.
                        try {
                            if (!TextUtils.isEmpty(avatarInfo.getSize())) {
                                int sizeForDownload = Integer.parseInt(avatarInfo.getSize());
                                List<KGFile> listFiles = KGFileDao.queryByUserKey(key);
                                if ((listFiles != null && listFiles.size() > 0) || (needNetwork && NetworkUtils.isConnected(KGCommonApplication.getContext())))
                                    origPath = AvatarPathUtils.getAvatarPath(hash + "_" + sizeForDownload);
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric size leaves origPath unchanged.
                            e.printStackTrace();
                        }
                        // The last resort is the hash-only file name.
                        if (TextUtils.isEmpty(origPath)) {
                            origPath = AvatarPathUtils.getAvatarPath(hash);
                        }
                    }
                    // loadBitmap gets the remote url and the chosen save path; onLoaded then
                    // receives the url, not the save path.
                    loadBitmap(picPath, origPath, callback);
                    if (loadCallback != null)
                        loadCallback.onLoaded(picPath);
                }
            }
        });

        return null;
    }



    /**
     * Album id 0 form of loadAvatarBitmapById.
     */
    public Bitmap loadAvatarBitmapByName(final boolean needNetwork, final boolean needDefault, final String key,
                                         final String hash, final ImageLoader.BitmapCallback callback, final int defaultLogoHeight) {
        return loadAvatarBitmapById(0L, needNetwork, needDefault, key, hash, callback,
                defaultLogoHeight);

    }

    /**
     * Unlike loadAvatarAsync, the file name includes album_id, the hash-only file is not tried
     * before going online, and pathCache is looked up by hash.
     */
    public Bitmap loadAvatarBitmapById(long album_id, final boolean needNetwork, final boolean needDefault, final String key,
                                         final String hash, final ImageLoader.BitmapCallback callback, final int defaultLogoHeight) {
        if (TextUtils.isEmpty(hash))
            return null;
        final String localPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(key, hash, album_id));

        //稍微判断一下现在的文件
        if (FileUtils.isFileExist(localPath)) {// 文件存在,直接返回
            return ImageUtil.decodeFile(localPath);
        }

        if (!NetworkUtils.isConnected(context)) {
            // 无网络的策略
            return loadAvatarByKey(hash, callback);
        }

        if (pathCache.containsKey(hash)) {
            String path = pathCache.get(hash);
            if (path != null) {
                return loadBitmap(path, localPath, callback);
            }
        }

        // 请求图片
        if (!LoginManager.isLoggedIn()) {
            return null;
        }

        ThreadUtil2.execute(new Runnable() {

            @Override
            public void run() {
                AvatarInfo avatarInfo = requestAvatarInfo(key, hash, album_id, defaultLogoHeight);
                String picPath = avatarInfo.getUrl();
                if (callback != null)
                    callback.tag = avatarInfo.getSize();

                if (!TextUtils.isEmpty(picPath)) {
                    pathCache.put(hash, picPath);
                    pathCache.trimToCapacity();
                    // Only an empty built path leads to the size-based or hash-only name;
                    // otherwise the download targets localPath.
                    String origPath = localPath;
                    if (TextUtils.isEmpty(origPath)) {
                        try {
                            if (!TextUtils.isEmpty(avatarInfo.getSize())) {
                                int sizeForDownload = Integer.parseInt(avatarInfo.getSize());
                                List<KGFile> listFiles = KGFileDao.queryByUserKey(key);
                                if ((listFiles != null && listFiles.size() > 0) || (needNetwork && NetworkUtils.isConnected(KGCommonApplication.getContext())))
                                    origPath = AvatarPathUtils.getAvatarPath(hash + "_" + sizeForDownload);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(origPath)) {
                            origPath = AvatarPathUtils.getAvatarPath(hash);
                        }
                    }
                    loadBitmap(picPath, origPath, callback);
                }
            }
        });

        return null;
    }

    /**
     * Lets a loadAvatarBitmapWithCallback caller stop the request through isAvailable and hear its
     * outcome; onLoaded receives the remote url.
     */
    public static interface LoadCallback {
        void onLoaded(String localPath);

        boolean isAvailable();

        void onFailed();
    }

    /**
     * Offline fallback: the first element of BackgroundServiceUtil.getAllHosts(key) is used as the
     * hash for loadAvatarIntoView, with no view.
     */
    private Bitmap loadAvatarByKey(final String key,
                                   final ImageLoader.BitmapCallback callback) {
        String[] data = BackgroundServiceUtil.getAllHosts(key);
        String hash = data[0];
        return loadAvatarIntoView(hash, (ImageView) null, callback);
    }


    /**
     * Uses files named hash.png directly under AVATAR_DIR rather than AvatarPathUtils paths; a
     * cache hit by hash reuses the url, otherwise loadBitmapByKey fetches, provided a user is
     * logged in.
     */
    public Bitmap loadAvatarIntoView(final String hash, final ImageView view,
                                     final ImageLoader.BitmapCallback callback) {
        if (TextUtils.isEmpty(hash))
            return null;
        final String localPath = CommonConstants.AVATAR_DIR + hash + ".png";
        if (FileUtils.isFileExist(localPath)) {// 文件存在,直接返回
            return ImageUtil.decodeFile(localPath);
        }
        if (pathCache.containsKey(hash)) {
            String path = pathCache.get(hash);
            if (path != null) {
                return loadBitmap(path, localPath, callback);
            }
        }

        // 请求图片
        if (!LoginManager.isLoggedIn()) {
            return null;
        }

        return loadBitmapByKey(hash, localPath, callback, false);
    }

    /**
     * The index must be positive and is appended to the hash with no separator, so hash abc with
     * index 2 gives key abc2 and file AVATAR_DIR/abc2.png, while loadBitmapBySize receives the
     * bare hash and the index.
     */
    public Bitmap loadAvatarWithIndex(final String hash, final int index,
                                      final ImageView view, final ImageLoader.BitmapCallback callback) {
        if (TextUtils.isEmpty(hash) || index <= 0)
            return null;
        String finalKey = hash + index;
        final String localPath = CommonConstants.AVATAR_DIR + finalKey + ".png";
        if (FileUtils.isFileExist(localPath)) {// 文件存在,直接返回
            return ImageUtil.decodeFile(localPath);
        }
        if (pathCache.containsKey(finalKey)) {
            String path = pathCache.get(finalKey);
            if (path != null) {
                return loadBitmap(path, localPath, callback);
            }
        }


        if (!LoginManager.isLoggedIn()) {
            return null;
        }

        return loadBitmapBySize(hash, index, localPath, callback, true);
    }

    /**
     * Asks for a single size by hash and copies the size and url of only the first returned
     * entity; an exception or an empty list yields a blank AvatarInfo instead of null.
     */
    public AvatarInfo queryAvatarInfo(String key, String hash, int size) {
        AvatarInfo avatarInfo = new AvatarInfo();
        try {
            List<AvatarPathEntity> entityList = new AvatarRequester().fetchByHash(key, hash, new int[]{size});
            if (entityList != null && entityList.size() > 0) {
                AvatarPathEntity avatarEntity = entityList.get(0);
                avatarInfo.setSize(String.valueOf(avatarEntity.getSize()));
                avatarInfo.setUrl(avatarEntity.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarInfo;
    }


    /**
     * Same shape as queryAvatarInfo but fetches by hash and album, and the background loaders
     * depend on it never returning null.
     */
    public AvatarInfo requestAvatarInfo(String key, String hash, long albumId, int size) {
        AvatarInfo avatarInfo = new AvatarInfo();
        try {
            List<AvatarPathEntity> entityList = new AvatarRequester().fetchByHashAndAlbum(key, hash, albumId, size);
            if (entityList != null && entityList.size() > 0) {
                AvatarPathEntity avatarEntity = entityList.get(0);
                avatarInfo.setSize(String.valueOf(avatarEntity.getSize()));
                avatarInfo.setUrl(avatarEntity.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarInfo;
    }
}
