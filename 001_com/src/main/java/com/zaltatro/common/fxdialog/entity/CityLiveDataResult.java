package com.zaltatro.common.fxdialog.entity;

import java.util.List;

/** The same-city live reply: its code, message and time, and the recommended anchors. */
public class CityLiveDataResult {
    private int code;
    private String msg;
    private long time;
    private Recommend recommend;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    /** The recommended anchors and how they were chosen. */
    public static class Recommend {
        private String algorithm;
        private int recommendCount;
        private String msg;
        private List<CityLiveArtistRoomInfo> data;

        public void setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public void setRecommendCount(int recommendCount) {
            this.recommendCount = recommendCount;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setData(List<CityLiveArtistRoomInfo> data) {
            this.data = data;
        }
    }
}
