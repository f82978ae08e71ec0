package com.zaltatro.framework.avatar.entity;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.util.Collections;
import java.util.List;

/**
 * One album cover from the avatar service's answer: the album's id, name and cover url.
 */
public class AvatarInfo {

    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setAlbumId(int albumId) {
        this.id = albumId;
    }

    public String getName() {
        return name;
    }

    public void setAlbumName(String albumName) {
        this.name = albumName;
    }

    public String getUrl() {
        return url;
    }

    public void setCoverUrl(String coverUrl) {
        this.url = coverUrl;
    }

    public String getCoverUrl() {
        return url;
    }

    /** The album's pictures: its cover url alone, none without one. */
    public List<String> getImageUrls() {
        return url == null ? Collections.<String>emptyList() : Collections.singletonList(url);
    }

    /** The cover image to fetch for the album: its cover url. */
    public String getThumbUrl() {
        return url;
    }

    /** The folder the album's photos are kept in (AlbumPhotoDownloader's folder for the album id). */
    public String getSavePath() {
        return AvatarPathUtils.getAvatarDir(CommonConstants.AVATAR_DIR, id);
    }
}
