/*
 * Groups the callback interfaces the moments feed uses: the list view, the loading indicator, the
 * header, text input and per-item actions. Several extend ErrorCallback, SkinAware or
 * View.OnClickListener, so implementers must also satisfy those supertypes.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract;

import android.view.View;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;

public interface MomentsContract {
    interface FlowListView extends SkinAware {
        void refresh();

        void showItems(ArrayList<FlowZoneBean> items, FlowZoneBean post);
    }

    interface LoadingView extends ErrorCallback {
        void hideLoading();

        void showLoading();
    }

    /**
     * Implementers also handle header clicks through the inherited onClick.
     */
    interface HeaderActions extends View.OnClickListener {
        void onLoadMore();

        void onRefresh();

        void setCount(int count);

        void setEnabled(boolean enabled);

        void setHint(String hint);

        /**
         * Links a LoadingView to the header so that refresh and load-more can show or hide
         * loading.
         */
        void setLoadingView(LoadingView loadingView);

        void setSubtitle(String subtitle);

        void setTitle(String title);

        void setVisible(boolean visible);
    }

    interface InputListener {
        void onTextChanged(String text);

        void onTextEntered(String text);

        void onToggle(boolean checked);
    }

    interface FlowItemCallback extends ErrorCallback {
        /**
         * Lets the callback decide whether an item may be deleted before onItemDeleted is called.
         */
        boolean canDelete(FlowZoneBean flowZoneBean);

        void onItemAction(String action, String extra);

        void onItemDeleted(FlowZoneBean flowZoneBean);
    }
}
