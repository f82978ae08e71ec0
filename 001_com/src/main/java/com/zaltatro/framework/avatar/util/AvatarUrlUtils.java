package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.StringUtils;

/**
 * The image addresses of the avatar service's answers: its "sizable" urls carry a "{size}" to
 * fill, and a portrait given only by its file name is found under the singer-portrait prefix.
 */
public class AvatarUrlUtils {

    /** Size of an author's default (small) avatar, as the share avatars use. */
    public static final int AUTHOR_AVATAR_SIZE = 120;
    /** Size of an album cover, the large cover size of SystemUtils.formatImageUrl. */
    private static final int ALBUM_COVER_SIZE = 400;

    /** An author's "sizable_avatar" with its size filled; "" when the answer gave none. */
    public static String formatAuthorAvatarUrl(String url) {
        return StringUtils.getSizedImageUrl(url, AUTHOR_AVATAR_SIZE);
    }

    /** An album's "sizable_cover" with its size filled; "" when the answer gave none. */
    public static String formatAlbumCoverUrl(String url) {
        return StringUtils.getSizedImageUrl(url, ALBUM_COVER_SIZE);
    }

    /**
     * The address of a singer portrait. In hash mode the name already is the full address. Else
     * the portrait is found under the configured singer-portrait prefix, in the folder named by the
     * first characters of its file name (folder), e.g. prefix + "20150101/20150101abc.jpg".
     */
    public static String buildPortraitUrl(String folder, String name, boolean hashMode) {
        if (hashMode) {
            return name;
        }
        String prefix = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_IMAGE_URL_SINGER_PORTRAIT_PRE);
        if (TextUtils.isEmpty(prefix)) {
            return "";
        }
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        return prefix + folder + "/" + name;
    }
}
