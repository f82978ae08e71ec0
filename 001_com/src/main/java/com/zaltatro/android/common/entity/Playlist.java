/*
 * Models one playlist: identity, counts, cover and icon addresses, creator data and sync columns,
 * all behind getters and setters. It crosses processes as a Parcelable, whose writeToParcel and
 * CREATOR must keep the same field order. It also implements Serializable, which carries every
 * non-transient field, tags included. Icon addresses come from iconUrlTemplate through
 * buildIconUrl, which fills or removes its "{size}" part by size and playMode. copy duplicates the
 * fields the parcel carries, and loadCover stores the cover picture in the background.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.crash.CrashHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Parcelable, Serializable {
    private int playlistId;
    /**
     * name, coverImage, backgroundImage, introduction and iconUrlTemplate start as "" rather than
     * null, but their setters accept null. Only the cover, background and introduction getters
     * turn a null back into "".
     */
    private String name = "";
    /**
     * trackCount and songCount are separate counts. PlaylistWithGlobal stores -1 in trackCount
     * when it has no audio total.
     */
    private int trackCount;
    private int source;
    private int listType;
    private int position;
    private int status;
    private int flag;
    private int editMode = 0;
    private int cloudId = 0;
    private int mediaType = 0;
    private long createTime;
    private int songCount;
    private int pageSize;
    private int modifyCount;
    /**
     * getImageUrl, getImageUrl(int), getUserAvatarUrl and loadCover all read this one field.
     * Neither the parcel nor copy carries it, so it is null after either.
     */
    private String imageUrl; // 用户头像地址
    /** 1 marks a featured (chosen) playlist, as the playlist info's is_featured says. */
    private int choiceFlag;
    /** The creator's verification; 3 is a verified author. */
    private int authType;

    private long updateTime;
    private long lastPlayTime;
    /**
     * Stays null until getTags or setTags runs. getTags replaces a null with an empty list, so it
     * never returns null; the parcel and copy do not carry tags.
     */
    private ArrayList<PlaylistTag> tags; // 标签
    private String coverImage = "";
    private String backgroundImage = "";
    private String introduction = "";
    private String subtitle;
    /**
     * Holds a "{size}" placeholder that buildIconUrl fills or removes; getIconUrlTemplate returns
     * it raw.
     */
    private String iconUrlTemplate = "";
    private int sortType;
    private int shareType;
    private int recommendType;
    private int followCount;
    /**
     * The constructor sets this to 1. buildIconUrl picks the 100 picture for size 76 when it is 2.
     */
    private int playMode;
    private int typeCode;
    private String tagStr;
    private String nickname;
    private int collectCount;
    private int listenCount;
    private boolean secret; // 是否 隐私
    /**
     * isSyncFlag is true only for exactly 1; any other value, including 2, reads false. Neither
     * the parcel nor copy carries it.
     */
    private int syncFlag;
    private String extraInfo;

    /**
     * Every new list starts with playMode 1. copy and CREATOR then overwrite it with the carried
     * value.
     */
    public Playlist() {
        playMode = 1;
    }


    /**
     * pageSize is kept only in memory; neither the parcel nor copy carries it.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The cover address with its "{size}" filled; a size of 0 or less gives the original picture. */
    public String getImageUrl(int size) {
        return StringUtils.getSizedImageUrl(imageUrl, size);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The creator's avatar, which imageUrl holds. */
    public String getUserAvatarUrl() {
        return imageUrl;
    }

    public int getChoiceFlag() {
        return choiceFlag;
    }

    public void setChoiceFlag(int choiceFlag) {
        this.choiceFlag = choiceFlag;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * Stores the cover (getImageUrl(0)) in the image cache, at the path
     * StringUtils.resolveIconPath(url, 0) that the share and cover pages read, in the background;
     * nothing happens without a url or when it is stored already.
     */
    public void loadCover() {
        // The same url feeds resolveIconPath with size 0, so the existence check and the download
        // agree on one file.
        final String url = getImageUrl(0);
        if (android.text.TextUtils.isEmpty(url)) {
            return;
        }
        final String path = StringUtils.resolveIconPath(url, 0);
        // A file already at the path ends the call, so no download is queued once the cover is
        // stored.
        if (new java.io.File(path).exists()) {
            return;
        }
        // url and path are final so the anonymous Runnable can capture them; the download is
        // handed to ThreadUtil2.execute instead of running on the caller's thread.
        com.zaltatro.common.utils.ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.android.common.widget.ImageLoader.fetchBitmap(url, path);
            }
        });
    }

    public int getModifyCount() {
        return modifyCount;
    }

    public void setModifyCount(int modifyCount) {
        this.modifyCount = modifyCount;
    }

    public ArrayList<PlaylistTag> getTags() {
        // Creates the list on first read and stores it, so items the caller adds to the returned
        // list are kept.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    public void setTags(ArrayList<PlaylistTag> tags) {
        this.tags = tags;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    /**
     * 判断是否歌单是否已发布
     *
     * @return true 已发布 false 未发布
     */
    public boolean isSyncFlag() {
        return syncFlag == 1;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * Turns iconUrlTemplate into an address for one picture size. With keepSize the size is
     * inserted as is, e.g. 150 gives ".../150/...". Otherwise an empty template or size -1 returns
     * the template unchanged, sizes 76 and 120 take the paths below, and any other size removes
     * the "{size}/" folder.
     */
    public String buildIconUrl(int size, boolean keepSize) {
        if (keepSize) {
            // This runs before the empty check, so keepSize with size -1 writes "-1" into the
            // address.
            return iconUrlTemplate.replace("{size}", size + "");
        }
        // Size -1 returns the template with "{size}" still in it.
        if (TextUtils.isEmpty(iconUrlTemplate) || size == -1) {
            return iconUrlTemplate;
        }
        // For size 76, playMode is checked first: playMode 2 gives 100. Otherwise a
        // "yzone_songs/{size}" template gives 76, a "stdmusic/{size}" template gives 93 and any
        // other template gives 76.
        if (size == 76) {
            if (playMode == 2) {
                return iconUrlTemplate.replace("{size}", "100");
            } else if (iconUrlTemplate.contains("yzone_songs/{size}")) {
                return iconUrlTemplate.replace("{size}", "76");
            } else if (iconUrlTemplate.contains("stdmusic/{size}")) {
                return iconUrlTemplate.replace("{size}", "93");
            } else {
                return iconUrlTemplate.replace("{size}", "76");
            }
        } else if (size == 120) {
            try {
                String realUrl = iconUrlTemplate.replace("{size}/", "");
                String[] urlSegments = realUrl.split("/");
                if (urlSegments.length <= 3) {
                    return iconUrlTemplate.replace("{size}", "76");
                }
                String url = urlSegments[0] + "//" + urlSegments[2];

                String category = urlSegments[3];
                // The category check looks at the whole template, so "soft/collection" anywhere in
                // it replaces the fourth segment with "soft_collection".
                if (iconUrlTemplate.contains("soft/collection")) {
                    category = "soft_collection";
                }
                // imagePath starts at the last "/" and keeps the file's own extension, which is
                // why the extension appears twice in the result.
                String imagePath = realUrl.substring(realUrl.lastIndexOf("/"), realUrl.length());
                String resSuffix = "_" + size + "x" + size;
                // The suffix starts at the last "." anywhere in the address. With no "." at all,
                // substring(-1) throws and the catch below falls back.
                String suffix = realUrl.substring(realUrl.lastIndexOf("."), realUrl.length());
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(url).append("/")
                        .append("v2")
                        .append("/").append(category).append(imagePath)
                        .append(resSuffix).append(suffix);
                return urlBuilder.toString();
            } catch (Exception e) {
                // The failure is printed and reported together with the template, and then the 76
                // picture is returned so the caller still gets an address.
                e.printStackTrace();
                CrashHandler.reportCaughtInBackground(e, iconUrlTemplate, true);

                return iconUrlTemplate.replace("{size}", "76");
            }
        } else {
            // Any other size, e.g. 240, returns the address with its "{size}/" folder removed.
            return iconUrlTemplate.replace("{size}/", "");
        }
    }

    public String getIconUrlTemplate() {
        return iconUrlTemplate;
    }

    /**
     * Always builds without keepSize, so sizes 76 and 120 take their special paths.
     */
    public String getIconUrl(int size) {
        return buildIconUrl(size, false);
    }

    public void setIconUrlTemplate(String iconUrlTemplate) {
        this.iconUrlTemplate = iconUrlTemplate;
    }

    public String getCoverImage() {
        return coverImage == null ? "" : coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getBackgroundImage() {
        return backgroundImage == null ? "" : backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public String getIntroduction() {
        return introduction == null ? "" : introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The write order must match createFromParcel read for read; a new field has to go in at
        // the same place in both. Fields such as imageUrl, tags, nickname, secret, syncFlag,
        // pageSize and the sync columns below are not written, so they come back at their
        // defaults.
        out.writeInt(playlistId);
        out.writeString(name);
        out.writeInt(trackCount);
        out.writeInt(source);
        out.writeInt(listType);
        out.writeInt(position);
        out.writeInt(status);
        out.writeInt(this.flag);
        out.writeInt(editMode);
        out.writeInt(cloudId);
        out.writeInt(mediaType);
        out.writeLong(createTime);
        out.writeInt(songCount);
        out.writeString(introduction);
        out.writeString(iconUrlTemplate);
        out.writeString(coverImage);
        out.writeString(backgroundImage);
        out.writeLong(updateTime);
        out.writeLong(lastPlayTime);
        out.writeInt(sortType);
        out.writeInt(shareType);
        out.writeInt(recommendType);
        out.writeInt(followCount);
        out.writeInt(playMode);
        out.writeInt(collectCount);
        out.writeInt(listenCount);
        out.writeInt(typeCode);
        out.writeString(tagStr);
        out.writeInt(modifyCount);
        out.writeString(extraInfo);
    }

    /**
     * Rebuilds a list through the public setters in writeToParcel's order. A mismatch would shift
     * every later value into the wrong field.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            Playlist playlist = new Playlist();
            playlist.setPlaylistId(in.readInt());
            playlist.setName(in.readString());
            playlist.setTrackCount(in.readInt());
            playlist.setSource(in.readInt());
            playlist.setListType(in.readInt());
            playlist.setPosition(in.readInt());
            playlist.setStatus(in.readInt());
            playlist.setFlag(in.readInt());
            playlist.setEditMode(in.readInt());
            playlist.setCloudId(in.readInt());
            playlist.setMediaType(in.readInt());
            playlist.setCreateTime(in.readLong());
            playlist.setSongCount(in.readInt());
            playlist.setIntroduction(in.readString());
            playlist.setIconUrlTemplate(in.readString());
            playlist.setCoverImage(in.readString());
            playlist.setBackgroundImage(in.readString());
            playlist.setUpdateTime(in.readLong());
            playlist.setLastPlayTime(in.readLong());
            playlist.setSortType(in.readInt());
            playlist.setShareType(in.readInt());
            playlist.setRecommendType(in.readInt());
            playlist.setFollowCount(in.readInt());
            playlist.setPlayMode(in.readInt());
            playlist.setCollectCount(in.readInt());
            playlist.setListenCount(in.readInt());
            playlist.setTypeCode(in.readInt());
            playlist.setTagStr(in.readString());
            playlist.modifyCount = in.readInt();
            playlist.setExtraInfo(in.readString());
            return playlist;
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    @Override
    public String toString() {
        // Prints the id, the name and the raw icon template (labelled listIconPath), not a built
        // address.
        StringBuilder sb = new StringBuilder("Playlist{");
        sb.append("id=");
        sb.append(playlistId);
        sb.append(", name='");
        sb.append(name);
        sb.append('\'');
        sb.append(", listIconPath='").append(iconUrlTemplate);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * 拷贝一个playlist
     */
    public static Playlist copy(Playlist from) {
        // Copies the same fields as the parcel, in the same order, so fields the parcel leaves out
        // are also defaults in the copy. Introduction, cover and background go through their
        // getters, so a null there becomes "" in the copy. from must not be null.
        Playlist to = new Playlist();
        to.setPlaylistId(from.getPlaylistId());
        to.setName(from.getName());
        to.setTrackCount(from.getTrackCount());
        to.setSource(from.getSource());
        to.setListType(from.getListType());
        to.setPosition(from.getPosition());
        to.setStatus(from.getStatus());
        to.setFlag(from.getFlag());
        to.setEditMode(from.getEditMode());
        to.setCloudId(from.getCloudId());
        to.setMediaType(from.getMediaType());
        to.setCreateTime(from.getCreateTime());
        to.setSongCount(from.getSongCount());
        to.setIntroduction(from.getIntroduction());
        // Read straight from the field, so a null template stays null in the copy.
        to.setIconUrlTemplate(from.iconUrlTemplate);
        to.setCoverImage(from.getCoverImage());
        to.setBackgroundImage(from.getBackgroundImage());
        to.setUpdateTime(from.getUpdateTime());
        to.setLastPlayTime(from.getLastPlayTime());
        to.setSortType(from.getSortType());
        to.setShareType(from.getShareType());
        to.setRecommendType(from.getRecommendType());
        to.setFollowCount(from.getFollowCount());
        to.setPlayMode(from.getPlayMode());
        to.setCollectCount(from.getCollectCount());
        to.setListenCount(from.getListenCount());
        to.setTypeCode(from.getTypeCode());
        to.setTagStr(from.getTagStr());
        to.setModifyCount(from.getModifyCount());
        to.setExtraInfo(from.getExtraInfo());
        return to;
    }

    /**
     * Tag entry; tagId stays -1 until it is set.
     */
    // Columns of kugou_playlists that KGPlayListDao reads and writes: the cloud version and order,
    // the global id, who created the list and from which list, album and music library it came,
    // the favourites version and how many of its songs are downloaded.
    private int version;
    private int weight;
    private String globalId;
    private long createUserId;
    private String createUserName;
    private int createListId;
    private int createSource;
    private int createVersion;
    private int albumId;
    private int favVersion;
    private int musicLibId;
    // The music library the list came from: KGPlayListDao copies musicLibId into it unless the create source is 2.
    private int sourceMusicLibId;
    private String publishTime;
    private int category;
    private int updateCount;
    private int downloadSongNum;
    /**
     * syncUserIds and conflictState have setters but no getters here, and neither the parcel nor
     * copy carries them.
     */
    private String syncUserIds;
    private int conflictState;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public int getCreateListId() {
        return createListId;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public int getCreateSource() {
        return createSource;
    }

    public void setCreateSource(int createSource) {
        this.createSource = createSource;
    }

    public int getCreateVersion() {
        return createVersion;
    }

    public void setCreateVersion(int createVersion) {
        this.createVersion = createVersion;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getFavVersion() {
        return favVersion;
    }

    public void setFavVersion(int favVersion) {
        this.favVersion = favVersion;
    }

    public int getMusicLibId() {
        return musicLibId;
    }

    /**
     * getSpecialId returns this same field, so the two always agree.
     */
    public void setMusicLibId(int musicLibId) {
        this.musicLibId = musicLibId;
    }

    /** When the list was published, as the list service gives it. */
    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /** The list's category, as the list service gives it. */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** How many times the list's songs were updated, as the list service counts it. */
    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Only getOriginalSpecialId reads this value; neither the parcel nor copy carries it.
     */
    public void setSourceMusicLibId(int sourceMusicLibId) {
        this.sourceMusicLibId = sourceMusicLibId;
    }

    /** The special (music library playlist) id of the list: its music library id. */
    public int getSpecialId() {
        return musicLibId;
    }

    /** The special the list came from: the source music library id KGPlayListDao keeps. */
    public int getOriginalSpecialId() {
        return sourceMusicLibId;
    }

    public int getDownloadSongNum() {
        return downloadSongNum;
    }

    public void setDownloadSongNum(int downloadSongNum) {
        this.downloadSongNum = downloadSongNum;
    }

    /** The ids of the accounts the list was synced for (list_sync_user_ids). */
    public void setSyncUserIds(String syncUserIds) {
        this.syncUserIds = syncUserIds;
    }

    public void setConflictState(int conflictState) {
        this.conflictState = conflictState;
    }

    /**
     * Serializable, so tags survive Java serialization of the list. It is not Parcelable, and the
     * parcel does not carry tags.
     */
    public static class PlaylistTag implements Serializable {
        private String tagName;
        /**
         * -1 marks a tag whose id was never set; PlaylistWithGlobal passes its own default of -1
         * through unchanged.
         */
        private int tagId = -1;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

    }
}
