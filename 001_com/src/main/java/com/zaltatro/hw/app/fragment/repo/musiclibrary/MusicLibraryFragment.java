/*
 * Shows the music library screen, which switches among a loading view, a refresh bar and a card
 * list to follow the presenter's observable state. Once the activity exists, the views are wired,
 * a listener is put on presenter.state and a load starts. Each later state change is drawn by
 * showState. The presenter does the loading and keeps the statistics: the fragment starts them in
 * onCreate and drops the running load subscription in onDestroy.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardFactory;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardFactory;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song.SongCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song.SongCardFactory;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.model.CardList;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.presenter.MusicLibraryPresenter;
import com.zaltatro.hw.app.support.multitypecard.MultiCardTypeAdapter;
import com.zaltatro.hw.app.support.observable.ChangeListener;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.Map;

public class MusicLibraryFragment extends DelegateFragment {

    /**
     * Created with the fragment, so its state and any running load outlive a recreated view; the
     * single listener below stays attached to this instance.
     */
    private final MusicLibraryPresenter presenter = new MusicLibraryPresenter();
    private View loadingView;
    private View refreshBar;
    private View contentView;
    private MultiCardTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stops observeState from adding a second listener to the same presenter when
     * onActivityCreated runs again.
     */
    private boolean stateObserved;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the in-flight load so its callbacks no longer publish state after the fragment is
        // destroyed.
        presenter.unsubscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statistics start before any load; showState pauses them once the first Failure or
        // Success arrives.
        presenter.startStatistics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_music_library_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because the state listener and showState use the views and
        // the adapter it creates.
        initViews();
        observeState();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        refreshBar = findViewById(R.id.refresh_bar);
        // Retry works only for a logged-in user with a network; otherwise it shows the login
        // dialog or a no-network toast and does not call the presenter.
        refreshBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                }
                loadData();
            }
        });
        contentView = findViewById(R.id.fl_sucs);
        recyclerView = (RecyclerView) findViewById(R.id.rv_music_library);

        // card data type -> factory that renders it
        Map factories = new HashMap<>();
        factories.put(AlbumCardData.class, new AlbumCardFactory(this));
        factories.put(SongCardData.class, new SongCardFactory(this));
        factories.put(BottomCardData.class, new BottomCardFactory());
        // The adapter picks a factory by the class of each card data item, so album, song and
        // footer cards each render through their own factory.
        adapter = new MultiCardTypeAdapter(factories);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Empty shows only the loading view, Failure shows only the refresh bar, and every other state
     * is cast to Success holding a CardList, so the presenter must publish only these three kinds.
     */
    private void showState(Result state) {
        if (state instanceof Empty) {
            loadingView.setVisibility(View.VISIBLE);
            refreshBar.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else if (state instanceof Failure) {
            // 数据统计
            presenter.pauseStatistics();
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            // 数据统计
            presenter.pauseStatistics();
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            CardList value = (CardList) ((Success) state).getValue();
            // The adapter takes the presenter's list as is, in the presenter's card order.
            adapter.setCards(value.getCards());
        }
    }

    private void observeState() {
        if (!stateObserved) {
            stateObserved = true;
            presenter.state.addListener(new ChangeListener<Result>() {
                @Override
                public void onChanged(Result oldState, Result newState) {
                    showState(newState);
                }
            });
        }
        // This runs on every call, even when the listener was already added, so each view creation
        // asks for a fresh load; the presenter ignores it while one is still running.
        loadData();
    }

    private void loadData() {
        presenter.load(getContext());
    }

    @Override
    public String getPrevious() {
        // The source path of a DelegateFragment parent is used when there is one; otherwise a
        // fixed label is returned.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DelegateFragment) {
            return ((DelegateFragment) parentFragment).getSourcePath();
        }
        return "首页";
    }

    @Override
    public String getIdentifier() {
        // A fixed label that names this page.
        return "乐库";
    }

}
