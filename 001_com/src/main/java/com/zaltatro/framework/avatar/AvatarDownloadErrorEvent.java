package com.zaltatro.framework.avatar;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;

/**
 * Posted on EventBus by AvatarDownloadManager for each finished avatar download of a song: the
 * downloaded item's name and path, its type code and cover type, and the song it belongs to
 * (keyword).
 */
public class AvatarDownloadErrorEvent {

    public final String md5;
    public final String savePath;
    public final int typeCode;
    public final CoverTypeHelper.CoverType coverType;
    public String keyword;

    public AvatarDownloadErrorEvent(String md5, String savePath, int typeCode,
                                    CoverTypeHelper.CoverType coverType) {
        this.md5 = md5;
        this.savePath = savePath;
        this.typeCode = typeCode;
        this.coverType = coverType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
