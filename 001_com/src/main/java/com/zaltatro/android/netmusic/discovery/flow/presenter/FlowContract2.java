/*
 * Declares the view and presenter interfaces used by the discovery flow pages. A FlowPageView is
 * attached into a fragment container with a Glide RequestManager and can hand back its View.
 * FlowView adds loading state and first-page and further-page recommendation lists. RecEditorView
 * receives topic lists, and RecEditorPresenter, implemented by FlowRecEditorModel, takes ids and
 * error callbacks.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ResultCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TagExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;

public class FlowContract2 {

    public interface FlowPageView extends SkinAware {

        void attachTo(DiscoveryFlowFragment fragment, ViewGroup container, RequestManager manager);

        View getView();
    }

    public interface FlowListView extends ResultCallback<ArrayList<TagExtra>> {

        void showEmpty();

        void showError();
    }

    public interface FlowView extends FlowPageView {

        void showLoading();

        void hideLoading();

        void showRecs(ArrayList<TagExtra> recs);

        void showMoreRecs(ArrayList<TagExtra> moreRecs);

    }

    public interface RecEditorView extends FlowPageView {

        void showFlows(ArrayList<TopicExtra> flows);

    }

    /**
     * clearRecords starts a fresh recommendation load, and addRecordId adds an id to leave out of
     * later loads.
     */
    public interface RecEditorPresenter extends ErrorCallback {

        void clearRecords();

        void addRecordId(long id);

    }
}
