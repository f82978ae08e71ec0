package com.zaltatro.fanxing.kugoulive.entity;

import java.util.List;

/**
 * The home banner response. The server answers a bare array, which BannerListRequest wraps as
 * {"list": [...]} before Gson maps it here.
 */
public class KugouLiveBannerList {
    private List<KugouLiveBanner> list;
}
