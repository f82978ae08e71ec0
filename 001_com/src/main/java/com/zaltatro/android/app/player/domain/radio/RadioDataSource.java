package com.zaltatro.android.app.player.domain.radio;

import java.util.List;

/**
 * The radio the player plays from: the current fm (channel id and its index in the channel list),
 * and the shapes of the radio's items and sub lists.
 */
public class RadioDataSource {

    private int currentFmId = -1;
    private int currentIndex;

    public void setCurrentFm(int fmId, int index) {
        currentFmId = fmId;
        currentIndex = index;
    }

    /** One fm of a radio; parentFmId is -1 for a top-level fm. */
    public static class RadioFmItem {
        public int fmId;
        public int parentFmId = -1;
        public String detail;
    }

    /** The sub radios of a radio, and whether it has any. */
    public static class RadioSubList {
        public boolean hasSubRadio;

        public static class RadioSubItem {
            public int fmId;
            public int index;
            public String imageUrl;
            public List<RadioFmItem> fmItems;
        }
    }
}
