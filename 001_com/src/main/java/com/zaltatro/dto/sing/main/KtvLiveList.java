package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The live karaoke rooms of the ktv home page as the server answers them; filled by Gson.
 */
public class KtvLiveList {
    private List<KtvLiveInfo> liveList;

    public List<KtvLiveInfo> getLiveList() {
        return liveList;
    }
}
