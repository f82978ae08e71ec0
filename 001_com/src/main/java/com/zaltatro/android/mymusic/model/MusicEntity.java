package com.zaltatro.android.mymusic.model;

/**
 * Holds a music entry as an id, a name and an optional MusicDetail of descriptive fields.
 * MusicDetail has a setter for every field but getters for only some of them. setName returns the
 * entity so that it can be chained with other calls.
 */
public class MusicEntity {
    /**
     * Stays null until setDetail is called.
     */
    private MusicDetail detail;
    private long id;
    private String name;

    /**
     * A plain holder: setters store values as given and getters return them unchanged, with no
     * validation or defaults.
     */
    public static class MusicDetail {
        /**
         * Fields that are never set read back as null for strings and 0 for longs.
         */
        private String entryAuthor;
        private String entryCover;
        private long entryCreateTime;
        private long entryCount;
        private long entryDuration;
        private long entryExtra;
        private long entryGrade;
        private long entryHeat;
        private long entryId;
        private String entryIntro;
        private String entryLanguage;
        private String entryName;
        private long entryPrice;
        private long entryPrivilege;
        private long entryPublishTime;
        private long entryQuality;
        private long entryRank;
        private long entryScore;
        private long entrySize;
        private long entryStatus;
        private String entryTag;
        private long entryTime;
        private long entryUpdateTime;
        private String entryUrl;

        public void setEntryId(long entryId) {
            this.entryId = entryId;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public void setEntryCover(String entryCover) {
            this.entryCover = entryCover;
        }

        public void setEntryCount(long entryCount) {
            this.entryCount = entryCount;
        }

        public void setEntryTime(long entryTime) {
            this.entryTime = entryTime;
        }

        public void setEntryIntro(String entryIntro) {
            this.entryIntro = entryIntro;
        }

        public void setEntryHeat(long entryHeat) {
            this.entryHeat = entryHeat;
        }

        public void setEntryGrade(long entryGrade) {
            this.entryGrade = entryGrade;
        }

        public void setEntryAuthor(String entryAuthor) {
            this.entryAuthor = entryAuthor;
        }

        public void setEntryStatus(long entryStatus) {
            this.entryStatus = entryStatus;
        }

        public void setEntryPrivilege(long entryPrivilege) {
            this.entryPrivilege = entryPrivilege;
        }

        public void setEntryQuality(long entryQuality) {
            this.entryQuality = entryQuality;
        }

        public void setEntryLanguage(String entryLanguage) {
            this.entryLanguage = entryLanguage;
        }

        public void setEntryPublishTime(long entryPublishTime) {
            this.entryPublishTime = entryPublishTime;
        }

        public void setEntrySize(long entrySize) {
            this.entrySize = entrySize;
        }

        public void setEntryPrice(long entryPrice) {
            this.entryPrice = entryPrice;
        }

        public void setEntryUrl(String entryUrl) {
            this.entryUrl = entryUrl;
        }

        public void setEntryRank(long entryRank) {
            this.entryRank = entryRank;
        }

        public void setEntryScore(long entryScore) {
            this.entryScore = entryScore;
        }

        public void setEntryDuration(long entryDuration) {
            this.entryDuration = entryDuration;
        }

        public void setEntryTag(String entryTag) {
            this.entryTag = entryTag;
        }

        public void setEntryCreateTime(long entryCreateTime) {
            this.entryCreateTime = entryCreateTime;
        }

        public void setEntryUpdateTime(long entryUpdateTime) {
            this.entryUpdateTime = entryUpdateTime;
        }

        public void setEntryExtra(long entryExtra) {
            this.entryExtra = entryExtra;
        }

        public long getEntryId() {
            return this.entryId;
        }

        public String getEntryName() {
            return this.entryName;
        }

        public String getEntryCover() {
            return this.entryCover;
        }

        public long getEntryCount() {
            return this.entryCount;
        }

        public String getEntryIntro() {
            return this.entryIntro;
        }

        public long getEntryHeat() {
            return this.entryHeat;
        }

        public String getEntryAuthor() {
            return this.entryAuthor;
        }

        public long getEntryStatus() {
            return this.entryStatus;
        }

        public String getEntryLanguage() {
            return this.entryLanguage;
        }

        public long getEntryPublishTime() {
            return this.entryPublishTime;
        }

        public String getEntryUrl() {
            return this.entryUrl;
        }

        public long getEntryRank() {
            return this.entryRank;
        }

        public String getEntryTag() {
            return this.entryTag;
        }

        public long getEntryCreateTime() {
            return this.entryCreateTime;
        }
    }

    /**
     * Returns this so that setName can be chained.
     */
    public MusicEntity setName(String name) {
        this.name = name;
        return this;
    }

    public void setDetail(MusicDetail detail) {
        this.detail = detail;
    }

    public MusicDetail getDetail() {
        return this.detail;
    }

    public void setId(long value) {
        this.id = value;
    }
}
