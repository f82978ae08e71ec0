/*
 * Base for playlist list screens. loadPlaylists fetches page 1 on an io thread through the
 * subclass's fetchPlaylists and passes the result to onPlaylistsLoaded on the main thread. Each
 * load is gated on network, login, and the loading and hasLoaded flags. When offline it shows a
 * refresh bar, whose button forces a reload. The protected loading flag and subscription are
 * shared with subclass paging so that only one fetch runs at a time, and onDestroyView cancels
 * whatever is still pending.
 */
package com.zaltatro.android.netmusic.discovery.post;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class PostListBaseFragment extends DelegateFragment {
    /**
     * True from the start of a fetch until its result arrives on the main thread; subclasses also
     * set and clear it.
     */
    protected boolean loading = false;
    /**
     * Set after the first result, even a null one, so any later non-forced call does nothing.
     */
    private boolean hasLoaded = false;
    protected PostListAdapter adapter;
    private View emptyLayout;
    private View refreshBar;
    protected Subscription loadSubscription;

    /**
     * On the first call the views are looked up once, the title gets a fixed empty-state text, and
     * the goto button is hidden.
     */
    public void setEmptyVisibility(int visibility) {
        if (emptyLayout == null) {
            emptyLayout = findViewById(R.id.post_list_empty_layout);
            TextView titleText = (TextView) findViewById(R.id.post_list_empty_title);
            View buttonGoto = findViewById(R.id.btn_goto_playlist);
            titleText.setText("暂无已投稿的歌单哦");
            buttonGoto.setVisibility(View.GONE);
        }

        if (emptyLayout != null) {
            emptyLayout.setVisibility(visibility);
        }
    }

    /**
     * The view is looked up again on every call rather than cached.
     */
    public void setLoadingVisibility(int visibility) {
        View loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(visibility);
    }

    public void setRefreshVisibility(int visibility) {
        // The click listener is attached only once; a tap shows the loading bar and forces a
        // reload past hasLoaded.
        if (refreshBar == null) {
            refreshBar = findViewById(R.id.refresh_bar);
            View refreshButton = findViewById(R.id.btn_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLoadingVisibility(View.VISIBLE);
                    loadPlaylists(true);
                }
            });
        }

        if (refreshBar != null) {
            refreshBar.setVisibility(visibility);
        }
    }

    /**
     * The order matters. Offline swaps the loading bar for the refresh bar. With no login it opens
     * the login screen and leaves the bars alone. After that, a running fetch always blocks, while
     * hasLoaded blocks only when force is false.
     */
    public void loadPlaylists(boolean force) {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            setLoadingVisibility(View.GONE);
            setRefreshVisibility(View.VISIBLE);
            return;
        }

        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), false, false);
            return;
        }

        if (loading || (!force && hasLoaded)) {
            return;
        }

        loading = true;
        // The page is fixed at 1 here; later pages are left to the subclass.
        loadSubscription = Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchInBackground(o);
                    }

                    public List<Playlist> fetchInBackground(Object arg) {
                        return fetchPlaylists(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showPlaylists((List<Playlist>) o);
                    }

                    public void showPlaylists(List<Playlist> arg) {
                        // The flags are cleared and the bars hidden before the subclass receives
                        // the list, which may be null.
                        loading = false;
                        hasLoaded = true;
                        setRefreshVisibility(View.GONE);
                        setLoadingVisibility(View.GONE);
                        onPlaylistsLoaded(arg);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps a pending result from reaching views that no longer exist.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    /**
     * Runs on an io thread; its return value is passed unchanged to onPlaylistsLoaded on the main
     * thread.
     */
    public abstract List<Playlist> fetchPlaylists(int page);

    public abstract void onPlaylistsLoaded(List<Playlist> list);
}
