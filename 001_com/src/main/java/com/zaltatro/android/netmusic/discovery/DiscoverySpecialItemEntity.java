/*
 * Holds the reply for a list of playlists as parsed from the server: paging and status fields, the
 * playlists themselves, and where the data came from. fromCache marks data read from the cache
 * instead of the network. netApmData and rawJsonStr keep the request's network metrics and the raw
 * JSON. isSuccess is true only when status is 1.
 */
package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

public class DiscoverySpecialItemEntity {
    public String errorMsg;
    public int total;
    public int status;
    public int errCode;
    public int vipTotal;
    public int timeStamp;
    public int editorRecIndex;
    public int sortType;
    public List<SpecialItem> specialItems;
    public boolean fromCache;
    public NetTaskInfo netApmData;
    public String rawJsonStr;

    /**
     * One playlist in the reply, with its creator, counts, recommendation text and, optionally,
     * some of its songs. hasMore is true when more songs exist than are listed.
     */
    public static class SpecialItem {
        public int specialId;
        public String globalCollectionId;
        public String specialName;
        public String imageUrl;
        public String intro;
        public String singerName;
        public String publishTime;
        public long userId;
        public int slId;
        public String userName;
        public int isVerified;
        public String userAvatar;
        public int recommendFirst;
        /** Why the editors picked the playlist ("selected_reason"). */
        public String selectedReason;
        /** The creator's account type ("user_type"). */
        public int userType;
        /** 1 when the playlist is an editors' pick ("is_selected"). */
        public int isSelected;
        public String creatorName;
        public String tagName;
        public long playCount;
        public String coverUrl;
        public long createTime;
        public int collectCount;
        public long updateTime;
        public int songCount;
        public int isVip;
        public int sortIndex;
        public String recommendReason;
        public String linkUrl;
        public int rank;
        public List<KGSong> songs;
        public boolean hasMore;

        /**
         * Prints only the id, collection id and name; the other fields are left out to keep log
         * lines short.
         */
        @Override
        public String toString() {
            return "SpecialItem{" +
                    "specialId=" + specialId +
                    ", globalCollectionId='" + globalCollectionId + '\'' +
                    ", specialName='" + specialName + '\'' +
                    '}';
        }
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
