/*
 * Lets page-driven logic control its host: toggle loading by state code, feed item data, status,
 * type and counts to a header, and open the comment input bar.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.util.LongSparseArray;

import com.zaltatro.android.app.flexowebview.FlexoWebCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem;

public interface FlowSpecialWebView extends FlexoWebCallback {
    void bindFlowItem(FlowDataItem flowDataItem);

    void setItemStatus(int i);

    void setItemType(int i);

    void setLoadingState(int i);

    void setupAccountAppealBar();

    void updateFlowCounts(LongSparseArray longSparseArray);
}
