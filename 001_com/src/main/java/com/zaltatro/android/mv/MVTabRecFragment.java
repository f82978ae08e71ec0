package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * The recommended tab of the MV main page: the hot MVs (category 99), paged by its MvListDelegate,
 * which loads its first page as soon as it is set up and offers its own retry bar.
 */
public class MVTabRecFragment extends MVSubFragmentBase {

    private static final int CATEGORY_HOT = 99;

    private MvListDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        delegate = new MvListDelegate(this);
        delegate.setCategory(CATEGORY_HOT);
        delegate.initDelegate(null);
        View view = delegate.getView();
        refreshBar = view.findViewById(R.id.refresh_bar);
        return view;
    }

    @Override
    public void refresh() {
        if (DisplayUtils.isNetworkAvailable(getActivity())) {
            showRefreshBar(false);
        }
        delegate.refreshAdapter();
    }

    @Override
    public void onParentResume() {
        super.onParentResume();
        if (delegate != null) {
            delegate.refreshAdapter();
        }
    }

    @Override
    public void applyArguments(Bundle arguments) {
    }

    @Override
    public ListView getListView() {
        return delegate == null ? null : delegate.getListView();
    }

    /** The tab holds one list, so its only sub-tab is 0 and there is none to switch to. */
    @Override
    public int getTab() {
        return 0;
    }

    @Override
    public void setTab(int index) {
    }

    @Override
    public int getTabIndex() {
        // This fragment's position in MVMainFragment.fragmentClasses.
        return 0;
    }

    @Override
    public void onDestroyView() {
        // As in MVNewFragment: onShow pauses the delegate's loading thread.
        if (delegate != null) {
            delegate.onShow();
        }
        super.onDestroyView();
    }
}
