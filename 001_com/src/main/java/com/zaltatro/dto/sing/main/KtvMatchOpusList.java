package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's contest (match) works as the server answers them; filled by Gson.
 */
public class KtvMatchOpusList {
    private List<KtvMatchOpusInfo> opusList;

    public List<KtvMatchOpusInfo> getOpusList() {
        return opusList;
    }
}
