package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The ktv home page's banners as the server answers them; filled by Gson.
 */
public class KtvMainBannerEntity {
    private List<KtvMainBanner> bannerList;

    public List<KtvMainBanner> getBannerList() {
        return bannerList;
    }
}
