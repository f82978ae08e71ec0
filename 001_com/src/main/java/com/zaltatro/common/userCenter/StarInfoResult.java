package com.zaltatro.common.userCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Star and live details for a batch of users, in reply order; status 1 when the reply was read.
 */
public class StarInfoResult {
    private int status;
    private final List<StarInfoItem> items = new ArrayList<>();

    public void setStatus(int status) {
        this.status = status;
    }

    public void addItem(StarInfoItem item) {
        items.add(item);
    }

    public static class StarInfoItem {
        private long userId;
        private int isStar;
        private int grade;
        private String liveAddr;
        private int liveNotice;
        private int liveStatus;

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getIsStar() {
            return isStar;
        }

        public void setIsStar(int isStar) {
            this.isStar = isStar;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setLiveAddr(String liveAddr) {
            this.liveAddr = liveAddr;
        }

        public void setLiveNotice(int liveNotice) {
            this.liveNotice = liveNotice;
        }

        public void setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
        }
    }
}
