package com.zaltatro.android.netmusic.discovery.flow.presenter;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ResultCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.entity.FlowListItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;

import java.util.ArrayList;
import java.util.Map;

public class FlowContract {
    /**
     * Presenter receives list results through ResultCallback and handles load, reload, hidden and
     * favorite state per bean.
     */
    public interface Presenter extends ResultCallback<ArrayList<FlowListItem>> {
        void loadData();
        boolean setHidden(FlowBean bean, boolean hidden);
        boolean isFavorite(FlowBean bean);
        void setFavorite(FlowBean bean, boolean state);
        void reload();
    }

    /**
     * Each data callback carries a success flag along with the items.
     */
    public interface View2 {

        void showProgress();

        void showTabs(Map<String,PlayStatExtra> tabs);

        void onDataLoaded(boolean success, ArrayList<FlowListItem> items);

        void onDataRefreshed(boolean success, ArrayList<FlowListItem> items);

        void onDataAppended(boolean success, ArrayList<FlowListItem> items);

        void onDataUpdated(boolean success, ArrayList<FlowListItem> items);

        void showError(int error);

    }
}
