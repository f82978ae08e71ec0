package com.zaltatro.android.netmusic.discovery.special.master.presenter;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListContract;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListPresenter;
import com.zaltatro.android.netmusic.discovery.special.master.protocol.SpecialMasterProtocol;

import java.util.ArrayList;

/**
 * Relative list presenter of the playlist masters page: the masters grouped by tag, from
 * SpecialMasterProtocol.
 */
public class SpecialMasterPresenter extends RelativeListPresenter {

    public SpecialMasterPresenter(RelativeListContract.RelativeListConfig config) {
        super(config);
    }

    @Override
    public ArrayList<RelativeListItem> fetchRelativeList() {
        return new SpecialMasterProtocol().loadMasters();
    }
}
