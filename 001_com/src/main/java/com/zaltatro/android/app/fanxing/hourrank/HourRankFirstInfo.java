package com.zaltatro.android.app.fanxing.hourrank;

import java.util.List;

/**
 * The live hall's hour-rank entry as the server answers it (filled by Gson): its title and
 * subhead, and the current top three anchors.
 */
public class HourRankFirstInfo {
    private String title;
    private String subhead;
    private List<TopThreeBean> topThree;

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public List<TopThreeBean> getTopThree() {
        return topThree;
    }

    public static class TopThreeBean {
        private String userLogo;

        public String getUserLogo() {
            return userLogo;
        }
    }
}
