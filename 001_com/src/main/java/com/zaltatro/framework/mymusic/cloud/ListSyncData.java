/*
 * Models a cloud list-sync reply: a status code, a total, and a list of playlist records, each a
 * mutable bean with plain getters and setters. isValid is the only check the class makes, and it
 * accepts only code 1 together with a non-null list. Nothing ties total to the list's size.
 */
package com.zaltatro.framework.mymusic.cloud;

import java.util.List;

public class ListSyncData {
    /**
     * Success marker read by isValid. Only the value 1 counts, and any other code makes the data
     * invalid whatever list holds.
     */
    public int code;

    /**
     * Not read by isValid and never derived from list, so nothing here keeps it equal to
     * list.size().
     */
    public int total;

    /**
     * May be null, which isValid rejects; an empty list with code 1 still passes.
     */
    public List<PlaylistInfo> list;

    /**
     * Both conditions must hold. Code 1 with an empty list gives true, code 1 with a null list
     * gives false, and code 0 with three records gives false.
     */
    public boolean isValid() {
        return code == 1 && null != list;
    }

    /**
     * One playlist record. Every field starts at 0 or null, and the setters store values without
     * any check, so a partly filled record is possible.
     */
    public static class PlaylistInfo {
        /**
         * Held as a long, while the sync requests and SyncItem in this package carry list ids as
         * int. Moving an id from here into those needs a narrowing cast, which truncates values
         * beyond the int range.
         */
        private long id;
        private String title;
        private String cover;
        private long createTime;
        private long updateTime;
        private String tag;
        private long playCount;
        private long shareCount;
        private String desc;
        private long favCount;
        private long commentCount;
        private long downloadCount;
        private String author;
        private long listenCount;
        private long followCount;
        private long reserved;
        private String subtitle;
        /**
         * Kept apart from cover; setting one leaves the other untouched.
         */
        private String pic;
        private long trackCount;
        private long ownerId;
        private long ownerLevel;
        private String url;
        private long modifyTime;
        private long extra1;
        private long extra2;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public long getPlayCount() {
            return playCount;
        }

        public void setPlayCount(long playCount) {
            this.playCount = playCount;
        }

        public void setShareCount(long shareCount) {
            this.shareCount = shareCount;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getFavCount() {
            return favCount;
        }

        public void setFavCount(long favCount) {
            this.favCount = favCount;
        }

        public void setCommentCount(long commentCount) {
            this.commentCount = commentCount;
        }

        public void setDownloadCount(long downloadCount) {
            this.downloadCount = downloadCount;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public long getListenCount() {
            return listenCount;
        }

        public void setListenCount(long listenCount) {
            this.listenCount = listenCount;
        }

        public void setFollowCount(long followCount) {
            this.followCount = followCount;
        }

        public void setReserved(long reserved) {
            this.reserved = reserved;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getPic() {
            return pic;
        }

        public long getTrackCount() {
            return trackCount;
        }

        public String getUrl() {
            return url;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setTrackCount(long trackCount) {
            this.trackCount = trackCount;
        }

        public void setOwnerId(long ownerId) {
            this.ownerId = ownerId;
        }

        public void setOwnerLevel(long ownerLevel) {
            this.ownerLevel = ownerLevel;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setExtra1(long extra1) {
            this.extra1 = extra1;
        }

        public void setExtra2(long extra2) {
            this.extra2 = extra2;
        }

        public String getSubtitle() {
            return subtitle;
        }

    }
}
