package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's entrance settings as the server answers them: the two top entrances (type,
 * text, image), the audition activity ids, the three list entrances and their order (by weight,
 * smallest first).
 */
public class KtvEntranceSettingInfo {
    private int entrance1;
    private int entrance2;
    private String entrance1Content;
    private String entrance2Content;
    private String entrance1Img;
    private String entrance2Img;
    private int parentActivityId;
    private int childActivityId;
    private KtvListEntranceInfo nearInfo;
    private KtvListEntranceInfo compInfo;
    private KtvListEntranceInfo liveInfo;
    private List<SortEntity> sort;

    public int getEntrance1() {
        return entrance1;
    }

    public int getEntrance2() {
        return entrance2;
    }

    public String getEntrance1Content() {
        return entrance1Content;
    }

    public String getEntrance2Content() {
        return entrance2Content;
    }

    public String getEntrance1Img() {
        return entrance1Img;
    }

    public String getEntrance2Img() {
        return entrance2Img;
    }

    /** The audition activity the top entrances lead to, and its sub-activity. */
    public int getParentActivityId() {
        return parentActivityId;
    }

    public int getChildActivityId() {
        return childActivityId;
    }

    public KtvListEntranceInfo getNearInfo() {
        return nearInfo;
    }

    public KtvListEntranceInfo getCompInfo() {
        return compInfo;
    }

    public KtvListEntranceInfo getLiveInfo() {
        return liveInfo;
    }

    public List<SortEntity> getSort() {
        return sort;
    }

    /** The place of one list entrance (by its id) in the page order. */
    public static class SortEntity {
        private int id;
        private int weight;

        public int getId() {
            return id;
        }

        public int getWeight() {
            return weight;
        }
    }
}
