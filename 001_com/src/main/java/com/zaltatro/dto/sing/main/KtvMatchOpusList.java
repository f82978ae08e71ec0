package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's contest (match) works as the server answers them; filled by Gson.
 */
public class KtvMatchOpusList {
    private List<KtvMatchOpusInfo> opusList;
    private int count;
    private int compPlayerCount;
    private List<MatchHeadImg> headImgUrls;

    public List<KtvMatchOpusInfo> getOpusList() {
        return opusList;
    }

    public void setOpusList(List<KtvMatchOpusInfo> opusList) {
        this.opusList = opusList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCompPlayerCount() {
        return compPlayerCount;
    }

    public List<MatchHeadImg> getHeadImgUrls() {
        return headImgUrls;
    }
}
