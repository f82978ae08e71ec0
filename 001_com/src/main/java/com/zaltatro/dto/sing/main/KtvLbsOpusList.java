package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's nearby works as the server answers them; filled by Gson.
 */
public class KtvLbsOpusList {
    private List<KtvLbsOpusInfo> opusList;
    private int count;

    public List<KtvLbsOpusInfo> getOpusList() {
        return opusList;
    }

    public void setOpusList(List<KtvLbsOpusInfo> opusList) {
        this.opusList = opusList;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
