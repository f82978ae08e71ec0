/*
 * Holds the ad items parsed from a list response, plus a failure flag.
 */
package com.zaltatro.android.ads.model;

import java.util.List;

public class AdsListResult {
    public List<AdsEntity> items;
    public boolean failed;
}
