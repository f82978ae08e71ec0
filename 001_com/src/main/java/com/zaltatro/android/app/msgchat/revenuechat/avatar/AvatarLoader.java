/*
 * Loads and caches avatar bitmaps from local file paths supplied by the RevenueChatListener owner,
 * and hands out the owner's remote avatar URLs and fallback drawable ids. Each cached bitmap is
 * decoded once and is decoded again only after it has been recycled.
 */
package com.zaltatro.android.app.msgchat.revenuechat.avatar;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.revenuechat.RevenueChatListener;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.viper.R;

public class AvatarLoader {

    private RevenueChatListener owner;
    private Bitmap avatarBitmap;
    private Bitmap urlBitmap;

    public AvatarLoader(RevenueChatListener owner) {
        this.owner = owner;
    }

    public boolean hasAvatarUrl() {
        String url = owner.getAvatarFilePath();
        return !TextUtils.isEmpty(url) && FileUtils.isFileExist(url);
    }

    /**
     * Once urlBitmap holds a bitmap that is not recycled, later calls return it without looking at
     * url.
     */
    public Bitmap getUrlBitmap(String url) {
        if (urlBitmap == null || urlBitmap.isRecycled()) {
            urlBitmap = loadBitmap(url);
        }
        return urlBitmap;
    }

    public Bitmap getAvatarBitmap() {
        if (avatarBitmap == null || avatarBitmap.isRecycled()) {
            avatarBitmap = loadBitmap(owner.getAvatarFilePath());
        }
        return avatarBitmap;
    }

    /**
     * Returns null for an empty path or a missing file, so callers get null instead of a decode
     * attempt.
     */
    public Bitmap loadBitmap(String url) {
        return !TextUtils.isEmpty(url) && FileUtils.isFileExist(url)
                ? ImageUtil.decodeBitmap(url) : null;
    }

    public String getAvatarUrl(boolean original) {
        return original ? owner.getOriginalAvatarUrl() : owner.getThumbAvatarUrl();
    }

    public int getFailedAvatarRes() {
        return R.drawable.kg_login_user_avatar_failed;
    }

    public int getDefaultAvatarRes() {
        return R.drawable.kg_login_user_avatar_default;
    }
}
