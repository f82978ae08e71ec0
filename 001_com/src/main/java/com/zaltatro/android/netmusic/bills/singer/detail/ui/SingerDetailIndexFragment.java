/*
 * Shows the home tab of the singer detail page as one list. On view creation it builds the adapter
 * and a presenter list holding the header presenter. It then passes each presenter the singer and
 * guest-user data from the parent detailFragment and shows loading. Presenters report back through
 * onComplete, which sorts them and refills the adapter from every non-empty one. A local
 * list-changed broadcast and skin changes only redraw the list, while guest-profile events edit
 * the parent's guest info and rebind the header. Fragment lifecycle and scroll-limit callbacks are
 * forwarded to every presenter.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltatro.android.netmusic.bills.singer.detail.adapter.SingerDetailAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerDetailPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SingerHeaderPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.presenter.SortableItem;
import com.zaltatro.android.userCenter.guesthead.GuestHeadHelper;
import com.zaltatro.android.useraccount.event.KeyCountPair;
import com.zaltatro.android.useraccount.event.ModifyUserEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:   歌手页主页tab
 */
public class SingerDetailIndexFragment extends SingerDetailSubFragment implements SingerDetailPresenter.OnCompleteListener {

    private SingerDetailAdapter adapter;
    private SingerHeaderPresenter headerPresenter;
    private GuestHeadHelper guestHeadHelper;
    /**
     * Each presenter here also appears in sortableItems; both lists are filled once in
     * initPresenters, and the lifecycle methods loop over this one.
     */
    private List<SingerDetailPresenter> presenters = new ArrayList<>();
    private List<SortableItem> sortableItems = new ArrayList<>();
    /**
     * Set in onViewCreated once the adapter and presenters exist; onComplete does nothing while it
     * is false.
     */
    private boolean viewReady = false;

    @Override
    public AbstractKGAdapter getListAdapter() {
        return getAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.singer_detail_common_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs initPresenter, which creates loadingHelper; initAdapter
        // reads the list through it, so this call has to come first.
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
        initPresenters();
        // Set before loadData so that a completion reported while loading is applied rather than
        // dropped.
        viewReady = true;
        loadData();
        registerListeners();
    }

    private void registerListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        BroadcastUtils.registerLocal(listChangedReceiver, intentFilter);

        EventBusKeys.register(getContext().getClassLoader(), this.getClass().getName(), this);
    }

    private void initPresenters() {
        initGuestHeadHelper();
        headerPresenter = new SingerHeaderPresenter(this);
        presenters.add(headerPresenter);
        // Every presenter gets this fragment as its completion callback and joins the sort list,
        // so onComplete includes its items.
        for (SingerDetailPresenter presenter : presenters) {
            presenter.setCallback(this);
            sortableItems.add(presenter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty so the base class adds no count header in this tab; updateTitle then finds no
     * count text and does nothing here.
     */
    @Override
    protected void initHeader() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases each presenter's subscriptions when the fragment is destroyed, before the
        // receivers are removed.
        for (SingerDetailPresenter presenter : presenters) {
            presenter.unsubscribeAll();
        }
        if (listChangedReceiver != null) {
            BroadcastUtils.unregisterReceiver(listChangedReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    public SingerDetailAdapter getAdapter() {
        return adapter;
    }

    private void initAdapter() {
        adapter = new SingerDetailAdapter(this);
        getListView().setAdapter(adapter);
        // This listener replaces any earlier one; this tab only reports its first visible row to
        // the parent and never loads further pages.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                detailFragment.onHeightChanged(getTabKey(), firstVisibleItem);
            }
        });
    }

    @Override
    protected void loadData() {
        // Each presenter gets the singer id, name and image, plus the guest user id as its
        // category id, all read from the parent page.
        for (SingerDetailPresenter presenter : presenters) {
            presenter.setSingerInfo(detailFragment.getSingerId(), detailFragment.getSingerName(), detailFragment.getSingerImage());
            presenter.setCategoryId(detailFragment.getGuestUserId());
        }
        // The loading state stays until onComplete calls showContent.
        showLoading();
        updateHeader();
    }

    private void updateHeader() {
        headerPresenter.bindHeader(detailFragment.getSingerInfo(), detailFragment.getGuestUserInfo(), detailFragment.getSingerSongs());
    }

    public long getGuestUserId() {
        return detailFragment.getGuestUserId();
    }

    @Override
    public void onComplete() {
        if (!viewReady) {
            return;
        }
        // Blocks appear in SortableItem order rather than registration order; items that report
        // empty add no rows.
        Collections.sort(sortableItems);
        adapter.clearData();
        for (SortableItem sortableItem : sortableItems) {
            if (!sortableItem.isEmpty()) {
                adapter.addData(sortableItem.getItems());
            }
        }
        adapter.notifyDataSetChanged();
        showContent();
    }

    /**
     * Only redraws the rows the adapter already holds; nothing is reloaded.
     */
    private BroadcastReceiver listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initGuestHeadHelper() {
        // Routes the helper's progress, toast and navigation requests to this fragment's progress
        // dialog, toast and startFragment.
        guestHeadHelper = new GuestHeadHelper(getContext(), getWorkLooper(), new GuestHeadHelper.GuestHeadCallback() {
            @Override
            public boolean isProgressShowing() {
                return SingerDetailIndexFragment.this.isProgressDialogShowing();
            }

            @Override
            public void showMessage(String str) {
                SingerDetailIndexFragment.this.showToast(str);
            }

            @Override
            public void showProgress() {
                SingerDetailIndexFragment.this.showProgressDialog();
            }

            @Override
            public void hideProgress() {
                SingerDetailIndexFragment.this.dismissProgressDialog();
            }

            @Override
            public void openFragment(Class clz, Bundle bundle) {
                DebugLog.log("devuser", "fragment = " + clz.getName() + " userId = " + getGuestUserId());
                SingerDetailIndexFragment.this.startFragment(clz, bundle);
            }
        });
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored unless the page shows the current guest and guest info is loaded. The pair is a new
     * nickname (key) and its profile (count): 0 the main name, 1 the fanxing nickname, 2 the ktv
     * nickname. Any other non-null pair still rebinds the header without changing a name.
     */
    public void onEventMainThread(KeyCountPair keyCountPair) {
        if (!detailFragment.isCurrentGuest() || detailFragment.getGuestUserInfo() == null) {
            return;
        }
        if (keyCountPair != null) {
            // Count 0 stores the key as the guest's name, count 1 as the background URL and count
            // 2 as the homepage URL.
            if (keyCountPair.getCount() == 0) {
                detailFragment.getGuestUserInfo().setName(keyCountPair.getKey());
            } else if (keyCountPair.getCount() == 1) {
                detailFragment.getGuestUserInfo().setBackgroundUrl(keyCountPair.getKey());
            } else if (keyCountPair.getCount() == 2) {
                detailFragment.getGuestUserInfo().setHomepageUrl(keyCountPair.getKey());
            }
            headerPresenter.bindHeader(detailFragment.getSingerInfo(), detailFragment.getGuestUserInfo(), detailFragment.getSingerSongs());
        }
    }

    public void onEventMainThread(ModifyUserEvent modifyUserEvent) {
        if (modifyUserEvent == null) {
            return;
        }
        if (!detailFragment.isCurrentGuest() || detailFragment.getGuestUserInfo() == null) {
            return;
        }
        // Flag 0 updates the avatar and flag 1 the gender (the event type). Other flags change nothing
        // and do not rebind the header.
        switch (modifyUserEvent.getEventFlag()) {
            case 0:
                detailFragment.getGuestUserInfo().setAvatar(modifyUserEvent.avatar);
                headerPresenter.bindHeader(detailFragment.getSingerInfo(), detailFragment.getGuestUserInfo(), detailFragment.getSingerSongs());
                break;
            case 1:
                detailFragment.getGuestUserInfo().setGender(modifyUserEvent.type);
                headerPresenter.bindHeader(detailFragment.getSingerInfo(), detailFragment.getGuestUserInfo(), detailFragment.getSingerSongs());
                break;
        }
    }

    @Override
    public String getSourcePath() {
        // Appends this tab's segment to the parent's path; with no parent a fixed path is
        // returned.
        return detailFragment != null ? detailFragment.getSourcePath() + "/主页" : "歌手页/主页";
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Presenters follow this tab's fragment-level resume and pause.
        for (SingerDetailPresenter presenter : presenters) {
            presenter.onStart();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (SingerDetailPresenter presenter : presenters) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SingerDetailPresenter presenter : presenters) {
            presenter.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (SingerDetailPresenter presenter : presenters) {
            presenter.onDestroy();
        }
    }

    @Override
    public void setScrollMaxY(int scrollMaxY) {
        super.setScrollMaxY(scrollMaxY);
        for (SingerDetailPresenter presenter : presenters) {
            // Every presenter receives the new maximum scroll value and whether the home tab is
            // showing.
            presenter.onSortChanged(scrollMaxY, detailFragment.isIndexTabShowing());
        }
    }
}
