package com.zaltatro.android.netmusic.discovery.flow.zone.data;

import com.zaltatro.common.constant.CommonConstants;

/**
 * Where the zone keeps the pictures that a dynamic being written takes or picks, until it is sent.
 */
public class FlowZoneCache {

    public static String getImageDir() {
        return CommonConstants.ROOT_PATH + "flowzone/image/";
    }
}
