package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import com.zaltatro.android.musiccircle.fragment.LoadingState;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.FlowZoneAdapter;

/**
 * View contract for a zone preview: save button, page count, current page and loading state.
 */
public interface ZonePreviewView extends LoadingState{
    void setSaveButtonEnabled(boolean enabled);
    void setTotalCount(int totalCount);
    void setCurrentItem(int position);
    void setLoading(boolean loading);

    FlowZoneAdapter getAdapter();
}
