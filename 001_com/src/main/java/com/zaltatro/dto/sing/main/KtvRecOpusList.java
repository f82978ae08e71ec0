package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * A page of the ktv home page's recommended works as the server answers it: the works, the ids of
 * the whole recommended list (first page) and whether this is the last page (isEnd 1).
 */
public class KtvRecOpusList {
    private List<KtvRecOpusInfo> opusList;
    private int[] opusIds;
    private int isEnd;

    public List<KtvRecOpusInfo> getOpusList() {
        return opusList;
    }

    public int[] getOpusIds() {
        return opusIds;
    }

    public int getIsEnd() {
        return isEnd;
    }
}
