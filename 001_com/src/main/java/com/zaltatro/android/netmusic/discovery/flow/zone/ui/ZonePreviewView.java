package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import com.zaltatro.android.musiccircle.fragment.LoadingState;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.FlowZoneAdapter;

/**
 * View contract of the zone list that FlowZonePresenter fills: its state panel, the refresh result
 * and the loading and end footers.
 */
public interface ZonePreviewView extends LoadingState{
    void showStateView(int state);
    void showRefreshResult(int count);
    void setLoadingFooterVisible(boolean visible);
    void setEndFooterVisible(boolean visible);

    FlowZoneAdapter getAdapter();
}
