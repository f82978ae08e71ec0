package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity;

import java.util.ArrayList;

/**
 * The album sales ranking as AlbumRankProtocol reads it with Gson: a status (1 for success) and
 * the ranked albums under data.list. Field names follow the response's keys.
 */
public class AlbumRankResult {

    private int status;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    /** The ranked albums, best selling first; null when the answer holds none. */
    public ArrayList<ListEntity> getList() {
        return data == null ? null : data.list;
    }

    public static class DataEntity {
        private ArrayList<ListEntity> list;
    }

    /** One ranked album. */
    public static class ListEntity {
        private int albumid;
        private String albumname;
        private int singerid;
        private String singername;
        private String img;
        private String intro;
        private int buy_count;
        private String update_time;
        private int is_can_goto_buy_page;
        private String topic_url;

        public int getAlbumid() {
            return albumid;
        }

        public String getAlbumname() {
            return albumname;
        }

        public int getSingerid() {
            return singerid;
        }

        public String getSingername() {
            return singername;
        }

        public String getImg() {
            return img;
        }

        public String getIntro() {
            return intro;
        }

        public int getBuy_count() {
            return buy_count;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public int getIs_can_goto_buy_page() {
            return is_can_goto_buy_page;
        }

        public String getTopic_url() {
            return topic_url;
        }
    }
}
