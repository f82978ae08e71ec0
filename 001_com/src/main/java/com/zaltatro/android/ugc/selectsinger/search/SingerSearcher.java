package com.zaltatro.android.ugc.selectsinger.search;

import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks singers up by a typed keyword through the singer search request. Runs the request on the
 * calling thread, so it is called off the main thread (a Filter's performFiltering).
 */
public class SingerSearcher {

    /** The names of the singers found for keyword; empty when none were found or the request failed. */
    public List<String> search(String keyword) {
        List<String> names = new ArrayList<String>();
        try {
            SingerApi.NameResult result = SingerApi.getSingerByName(keyword);
            if (result != null && result.status == 1 && result.data != null) {
                for (SingerInfo singer : result.data) {
                    if (singer != null && singer.name != null && !singer.name.isEmpty()) {
                        names.add(singer.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }
}
