/*
 * Shows one user's visitors in a list screen. It reads the page owner's id from the arguments,
 * wires refresh, retry and scroll-to-end to the same presenter load call, and then starts the
 * first load. The presenter is created after the listeners are attached, which works because each
 * listener reads the presenter field only when it fires. Destroying the fragment releases the
 * presenter.
 */
package com.zaltatro.android.userCenter.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.visitors.view.VisitorsView;
import com.zaltatro.android.userCenter.visitors.view.VisitorsViewImpl;
import com.zaltatro.android.userCenter.visitors.listener.VisitorsPresenter;
import com.zaltatro.android.userCenter.visitors.listener.VisitorsPresenterImpl;
import com.zaltatro.viper.R;

public class VisitorsFragment extends DelegateFragment {

    private VisitorsPresenter presenter;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_user_visitors_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // A missing guest_id yields -1, which is passed on to the presenter unchanged.
        long guestId = bundle.getLong("guest_id", -1L);

        // Sets up the title and list delegates before the visitors view wraps the inflated layout.
        setupViews();

        VisitorsView visitorsView = new VisitorsViewImpl(view);
        visitorsView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh loads only when the network check allows it. Retry below has no
                // such check.
                if(!NetworkUtils.ensureNetworkAvailable(getContext())){
                    return;
                }
                presenter.loadData();
            }
        });
        visitorsView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadData();
            }
        });
        visitorsView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks for the end only when scrolling stops or a fling starts; with 20 rows and
                // a last visible position of 19, another load is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        presenter.loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        presenter = new VisitorsPresenterImpl(this, visitorsView);
        presenter.setGuestId(guestId);
        // The network check result is ignored here, so the first load runs even when the check
        // fails.
        NetworkUtils.ensureNetworkAvailable(getContext());
        presenter.loadData();

    }

    private void setupViews(){

        enableTitleDelegate();
        // Item clicks go to the presenter by position; long clicks return false, so they are not
        // consumed.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View clickView, int position, long id) {
                presenter.onItemClick(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onScrollStateChanged(int newState) {

            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View view) {

            }
        });
        // Called after both delegates are enabled; the title delegate is configured only after
        // this call.
        initDelegates();

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle("访客");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base class has run its own teardown.
        presenter.release();
    }
}
