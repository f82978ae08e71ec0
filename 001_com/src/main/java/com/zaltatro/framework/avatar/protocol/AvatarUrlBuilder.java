package com.zaltatro.framework.avatar.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.util.AvatarUrlUtils;

/**
 * The address and the cache folder of a share's avatar picture (userpic), picked at rank among
 * the pictures; a negative rank means no picture was picked.
 */
public class AvatarUrlBuilder {

    private final Context context;
    private final String userpic;
    private final int rank;
    private String url;

    public AvatarUrlBuilder(Context context, String userpic, int rank) {
        this.context = context;
        this.userpic = userpic == null ? "" : userpic.trim();
        this.rank = rank;
    }

    /**
     * The picture's address: userpic itself when it is an address, else the singer-portrait
     * address of that file name (its first 8 characters name the folder). null when there is no
     * picture. type is the share context the caller passes; the address does not depend on it.
     */
    public String getUrl(int type) {
        if (rank < 0 || TextUtils.isEmpty(userpic)) {
            url = null;
        } else if (userpic.contains("://")) {
            url = userpic;
        } else {
            String folder = userpic.length() > 8 ? userpic.substring(0, 8) : userpic;
            url = AvatarUrlUtils.buildPortraitUrl(folder, userpic, false);
            if (TextUtils.isEmpty(url)) {
                url = null;
            }
        }
        return url;
    }

    /** The picture's cache folder, named after userpic; "" when there is no picture. */
    public String getSavedPath() {
        if (rank < 0 || TextUtils.isEmpty(userpic)) {
            return "";
        }
        return CommonConstants.AVATAR_CACHE_DIR + FileUtils.toDirName(userpic);
    }

    /** The file type of the address getUrl gave ("jpg", "png"...), "" without one. */
    public String getType() {
        String type = TextUtils.isEmpty(url) ? null : FileUtils.getFileType(url);
        return type == null ? "" : type;
    }
}
