package com.zaltatro.common.network.traffic;

// 请求流量监控类型
public enum TrafficType {
    /**
     * Only PROTOCOL and DOWNLOAD are reported; they share one group.
     */
    TRAFFIC_OTHER, // 其它流量
    TRAFFIC_PROTOCOL, // 普通协议流量
    TRAFFIC_DOWNLOAD, // 下载
    TRAFFIC_P2P, // P2P
    TRAFFIC_MV_PROXY, // 视频代理
    TRAFFIC_MV_PLAY// 视频播放
}
