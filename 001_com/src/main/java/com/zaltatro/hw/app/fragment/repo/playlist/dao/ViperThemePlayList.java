package com.zaltatro.hw.app.fragment.repo.playlist.dao;

import com.zaltatro.hw.biz.repo.entity.Bill;

import java.util.List;

/**
 * The theme playlists (read with Gson from the config or the bundled default): each theme names a
 * playlist tag whose playlists are then looked up.
 */
public class ViperThemePlayList {
    private List<ThemePlayListItem> data;

    public List<ThemePlayListItem> getData() {
        return data;
    }

    public static class ThemePlayListItem {
        private String name;
        private String intro;
        private String headImgUrl;
        private int playListTagId;
        /** the tag's playlists, looked up after reading */
        private transient List<Bill> bills;

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getPlayListTagId() {
            return playListTagId;
        }

        public List<Bill> getBills() {
            return bills;
        }

        public void setBills(List<Bill> bills) {
            this.bills = bills;
        }
    }
}
