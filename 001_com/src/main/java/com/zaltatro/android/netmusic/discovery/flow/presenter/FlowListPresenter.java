/*
 * Reuses RelativeListPresenter with its config and changes only where the list comes from.
 * fetchRelativeList returns whatever a RelativeListRequest yields.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import com.zaltatro.android.netmusic.discovery.flow.editor.RelativeListRequest;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListPresenter;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListContract.RelativeListConfig;

import java.util.ArrayList;

public class FlowListPresenter extends RelativeListPresenter {

    public FlowListPresenter(RelativeListConfig config) {
        super(config);
    }

    /**
     * A new request object is made on each call, so nothing from an earlier fetch is reused.
     */
    @Override
    public ArrayList<RelativeListItem> fetchRelativeList() {
        RelativeListRequest request = new RelativeListRequest();
        return request.fetchRelativeList();
    }
}
