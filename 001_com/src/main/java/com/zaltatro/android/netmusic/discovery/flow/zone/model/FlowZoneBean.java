package com.zaltatro.android.netmusic.discovery.flow.zone.model;

public class FlowZoneBean {
}
