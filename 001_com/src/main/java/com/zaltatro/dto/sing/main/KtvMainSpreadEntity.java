package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's spread (focus) items as the server answers them; filled by Gson.
 */
public class KtvMainSpreadEntity {
    private List<KtvMainSpread> spread;

    public List<KtvMainSpread> getSpread() {
        return spread;
    }
}
