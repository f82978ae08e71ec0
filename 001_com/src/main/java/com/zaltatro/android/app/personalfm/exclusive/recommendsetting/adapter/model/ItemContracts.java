/*
 * Defines the row models for the recommend-setting lists. The first is a song entry that can be
 * sent through a Parcel and through Java serialization, and carries display text, a source code, a
 * weight and a lock flag. The second is an abandoned entry that holds either a blocked singer tag
 * or a blocked song. The third is a plain holder that pairs a type code with a KGSong. The two row
 * models that implement RecommendSettingItem return a fixed constant from getItemViewType, so one
 * value covers every instance of a class. The song entry's parcel layout is written and read in
 * matching field order.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems.GarbageSong;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems.GarbageTag;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;

public class ItemContracts {

    /**
     * Common contract for list rows. getItemViewType returns one constant per class: 274 for song
     * rows and 768 for abandoned rows.
     */
    public static interface RecommendSettingItem extends PtcBaseEntity {
        public int getItemViewType();
    }

    //歌曲数据结构
    public static class RecommendSettingSongCommonItem implements Parcelable, RecommendSettingItem, Serializable {
        private static final long serialVersionUID = -2851066864238915827L;
        private String displayName;
        private String songHash;
        private String songName;        //用于显示
        private String singerName;      //用于显示
        private int fromType;           //用于显示
        /**
         * New items start with weight 1, and the value is carried through the parcel.
         */
        private int weight = 1;         // RecommendSettingItem 的权重为1
        /**
         * date is not written to the parcel. A parceled copy therefore comes back with date 0,
         * though Java serialization keeps it.
         */
        private long date = 0;
        private boolean isLock;

        public RecommendSettingSongCommonItem(){

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(songName);
            dest.writeString(singerName);
            dest.writeInt(fromType);
            dest.writeInt(weight);
            dest.writeString(songHash);
            dest.writeString(displayName);
            dest.writeByte((byte) (isLock ? 1 : 0));
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean lock) {
            isLock = lock;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getSongHash() {
            return songHash;
        }

        public void setSongHash(String songHash) {
            this.songHash = songHash;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        /**
         * Rounds the raw source code down to the largest of 8, 4 or 2 that it reaches, and
         * otherwise returns 1. For example, raw 12 gives 8, raw 5 gives 4, raw 3 gives 2, and 0 or
         * any negative value gives 1. getRawFromType returns the stored value without this
         * rounding.
         */
        public int getFromType() {
            if (this.fromType >= 8) {
                return 8;
            } else if (this.fromType >= 4) {
                return 4;
            } else if (this.fromType >= 2) {
                return 2;
            } else {
                return 1;
            }
        }

        public int getRawFromType() {
            return this.fromType;
        }

        public void setRawFromType(int fromType) {
            this.fromType = fromType;
        }

        public long getDate() {
            return this.date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        @Override
        public int getItemViewType() {
            return 274;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds an item with the no-argument constructor, then assigns its private fields
         * directly. date is not read, so it keeps its default of 0.
         */
        public static final Creator<RecommendSettingSongCommonItem> CREATOR
                = new Creator<RecommendSettingSongCommonItem>() {
            @Override
            public RecommendSettingSongCommonItem createFromParcel(Parcel in) {
                RecommendSettingSongCommonItem item = new RecommendSettingSongCommonItem();
                item.songName = in.readString();
                item.singerName = in.readString();
                item.fromType = in.readInt();
                item.weight = in.readInt();
                item.songHash = in.readString();
                item.displayName = in.readString();
                item.isLock = in.readByte() != 0;
                return item;
            }

            @Override
            public RecommendSettingSongCommonItem[] newArray(int size) {
                return new RecommendSettingSongCommonItem[size];
            }
        };
    }

    public static class RecommendSettingAbandonCommonItem implements RecommendSettingItem {
        /**
         * Type code for the entry. The view holder compares it with 769 for a singer and 770 for a
         * song, and reads only the matching one of singerItem or songItem.
         */
        private int type;    //只区分singer和song
        private GarbageTag singerItem;
        private GarbageSong songItem;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public GarbageTag getSingerItem() {
            return singerItem;
        }

        public void setSingerItem(GarbageTag singerItem) {
            this.singerItem = singerItem;
        }

        public GarbageSong getSongItem() {
            return songItem;
        }

        public void setSongItem(GarbageSong songItem) {
            this.songItem = songItem;
        }

        @Override
        public int getItemViewType() {
            return 768;
        }
    }

    /**
     * Pairs a type code with a KGSong. The type is exposed through getType2 and setType2.
     */
    public static class SongTypeHolder {
        private int type;
        private KGSong song;

        public int getType2() {
            return type;
        }

        public void setType2(int type) {
            this.type = type;
        }

        public KGSong getSong() {
            return song;
        }

        public void setSong(KGSong song) {
            this.song = song;
        }

    }

}
