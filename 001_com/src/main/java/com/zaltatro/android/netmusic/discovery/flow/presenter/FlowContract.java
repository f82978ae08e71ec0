/*
 * Declares both sides of a presenter and view pair. The presenter is also a ResultCallback for
 * lists of FlowItem, taken from the presenter.item package rather than the model one, so loaded
 * results come back to it. It offers load, reload, hide and favorite operations on a FlowBean. The
 * view gets separate callbacks for first load, refresh, append and update, each with a success
 * flag and the items, plus progress, tabs and an int error.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ResultCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;

import java.util.ArrayList;
import java.util.Map;

public class FlowContract {
    public interface Presenter extends ResultCallback<ArrayList<FlowItem>> {
        void loadData();
        boolean setHidden(FlowBean bean, boolean hidden);
        boolean isFavorite(FlowBean bean);
        void setFavorite(FlowBean bean, boolean state);
        void reload();
    }

    public interface View2 {

        void showProgress();

        void showTabs(Map<String,PlayStatExtra> tabs);

        void onDataLoaded(boolean success, ArrayList<FlowItem> items);

        void onDataRefreshed(boolean success, ArrayList<FlowItem> items);

        void onDataAppended(boolean success, ArrayList<FlowItem> items);

        void onDataUpdated(boolean success, ArrayList<FlowItem> items);

        void showError(int error);

    }
}
