/*
 * Shows the style list for a record tab as a two-column grid and switches between a loading view,
 * a retry bar and the content. A presenter does the loading; results reach the view through a
 * listener on its resultSubject, and applyState maps each result to the visible view. The tab
 * configuration sent to the presenter comes from the parent fragment when that parent implements
 * TabConfigProvider. The presenter is cancelled in onDestroy.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.record.adapter.StyleAdapter;
import com.zaltatro.hw.app.fragment.record.presenter.ViperRecordTabPresenter;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.widget.BottomDecoration;
import com.zaltatro.hw.app.support.observable.ChangeListener;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.viper.R;

import java.util.List;

public class StyleFragment extends DelegateFragment {

    private View loadingView;
    private View refreshBar;
    private View contentView;
    private RecyclerView recyclerView;
    private StyleAdapter adapter;
    /**
     * Created with the fragment and kept through view changes; its work is cancelled in onDestroy.
     */
    private final ViperRecordTabPresenter presenter = new ViperRecordTabPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_style_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Views are bound before subscribing, because the listener calls applyState, which touches
        // them, and subscribeState also starts the first load.
        subscribeState();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        refreshBar = findViewById(R.id.refresh_bar);
        refreshBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry bar checks login first, then network, and loads again only when both
                // pass.
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                } else if (!DisplayUtils.isNetworkAvailable(getActivity()))
                    showToast(R.string.no_network);
                else loadConfig();
            }
        });
        contentView = findViewById(R.id.fl_sucs);
        recyclerView = (RecyclerView) findViewById(R.id.rv_styles);
        adapter = new StyleAdapter(this);
        recyclerView.setAdapter(adapter);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Keeps up to 30 recycled views of view type 0 so scrolling the grid rebinds instead of
        // inflating.
        pool.setMaxRecycledViews(0, 30);
        recyclerView.addItemDecoration(new BottomDecoration());
    }

    /**
     * Empty shows the loading view and Failure shows the retry bar. Any other Result is cast to
     * Success, and its value is passed to the adapter as the item list.
     */
    private void applyState(Result result) {
        if (result instanceof Empty) {
            loadingView.setVisibility(View.VISIBLE);
            refreshBar.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else if (result instanceof Failure) {
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            List data = (List) ((Success) result).getValue();
            adapter.setItems(data);
        }
    }

    private void subscribeState() {
        ChangeListener<Result> listener = new ChangeListener<Result>() {
            @Override
            public void onChanged(Result oldValue, Result newValue) {
                applyState(newValue);
            }
        };
        // The listener is attached before loadConfig so the result of the first load is received.
        presenter.resultSubject.addListener(listener);
        loadConfig();
    }

    private void loadConfig() {
        // Stays null when the parent does not implement TabConfigProvider, and the presenter is
        // called with null in that case.
        ViperRecordTabConfigEntity configEntity = null;
        Fragment fragment = getParentFragment();
        if (fragment instanceof TabConfigProvider) {
            configEntity = ((TabConfigProvider) fragment).getTabConfig();
        }
        presenter.loadTabConfig(getContext(), configEntity);
    }

    @Override
    public String getIdentifier() {
        return "";
    }

    @Override
    public String getPrevious() {
        return "";
    }
}
