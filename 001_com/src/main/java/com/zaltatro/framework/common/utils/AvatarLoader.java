package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.AvatarLoadView;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;

import java.util.List;

/**
 * Singer avatars by song (hash and file name): the avatar file already on disk, else one asked
 * from the avatar service and saved under the song's hash; the callback gets the picture and its
 * local file on the main thread.
 */
public class AvatarLoader extends ImageLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AvatarLoader(Context ctx) {
        super(ctx);
    }

    /**
     * The song's avatar file on disk, or the file a known avatar url was saved to; null when
     * neither is there. needNetwork leaves out the song's plain hash file, which a network load
     * replaces.
     */
    public String getCachedAvatarPath(boolean needNetwork, String hash, String fileName, String avatarUrl) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        String keyPath = AvatarPathUtils.getAvatarPath(AvatarUtils.buildAvatarKey(fileName, hash, 0L));
        if (FileUtils.isFileExist(keyPath)) {
            return keyPath;
        }
        if (!needNetwork) {
            String hashPath = AvatarPathUtils.getAvatarPath(hash);
            if (FileUtils.isFileExist(hashPath)) {
                return hashPath;
            }
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            String urlPath = CommonConstants.IMAGE_DIR + StringUtils.toFileName(avatarUrl);
            if (FileUtils.isFileExist(urlPath)) {
                return urlPath;
            }
        }
        return null;
    }

    /** Asks the avatar service for the song's singer avatar and saves it under the song's hash. */
    public void loadAvatar(int singerId, final String hash, final String fileName, final AvatarLoadView.Callback callback) {
        if (TextUtils.isEmpty(hash) || callback == null) {
            return;
        }
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                AvatarPathEntity entity = null;
                try {
                    List<AvatarPathEntity> entities = new AvatarRequester().fetchByHash(hash, fileName);
                    if (entities != null && !entities.isEmpty()) {
                        entity = entities.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entity == null) {
                    return;
                }
                final String localPath = entity.getLocalPath();
                if (!TextUtils.isEmpty(localPath) && FileUtils.isFileExist(localPath)) {
                    final Bitmap bitmap = ImageUtil.decodeFile(localPath);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(bitmap, localPath);
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(entity.getDefaultUrl())) {
                    return;
                }
                final String savePath = AvatarPathUtils.getAvatarPath(hash);
                final Bitmap cached = loadBitmap(entity.getDefaultUrl(), savePath, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(final Bitmap result, String imageUrl) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(result, savePath);
                            }
                        });
                    }
                });
                if (cached != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(cached, savePath);
                        }
                    });
                }
            }
        });
    }
}
