package com.zaltatro.android.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.mv.adapter.MvListAdapter;
import com.zaltatro.android.mv.request.MvCategoryRequest;
import com.zaltatro.android.mv.request.MvClassRequest;
import com.zaltatro.android.mv.request.MvListResponse;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The MV library tab of the MV main page: the channels of MvCategoryRequest above the list, one
 * choice in each ("全部" or one of its items; the last channel chooses the year), and the MVs that
 * MvClassRequest finds for the chosen tag ids and year, 20 a page, loaded further at the end of the
 * list. A tap plays the list from that MV.
 */
public class MVTabCategoryFragment extends MVSubFragmentBase implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private View loadingBar;
    private LinearLayout channelsView;
    private MvListAdapter adapter;
    private final RequestManager subscriptions = RequestManager.create();

    private MvCategory category;
    /** The chosen item of each channel, by channel index; null is "全部". */
    private MvCategory.Channel.Item[] chosen;
    private int page = 0;
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mv_list_view, container, false);
        listView = (ListView) view.findViewById(R.id.mv_list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        channelsView = new LinearLayout(getContext());
        channelsView.setOrientation(LinearLayout.VERTICAL);
        listView.addHeaderView(channelsView);
        adapter = new MvListAdapter(this, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (category != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        return view;
    }

    /** Loads the channels once, then the first page of the current choice. */
    @Override
    public void refresh() {
        if (listView == null) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showRefreshBar(true);
            return;
        }
        showRefreshBar(false);
        if (category == null) {
            loadCategories();
        } else if (adapter.isEmpty()) {
            showChannels();
            restartList();
        }
    }

    private void loadCategories() {
        if (loading) {
            return;
        }
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
        subscriptions.add(Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, MvCategory>() {
                    @Override
                    public MvCategory call(Object o) {
                        return new MvCategoryRequest(getContext()).requestCategories();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MvCategory>() {
                    @Override
                    public void call(MvCategory result) {
                        onCategoriesLoaded(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onCategoriesLoaded(null);
                    }
                }));
    }

    private void onCategoriesLoaded(MvCategory result) {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        if (result == null || result.status != 1 || result.channels == null || !isAlive()) {
            showRefreshBar(true);
            return;
        }
        category = result;
        chosen = new MvCategory.Channel.Item[result.channels.size()];
        showChannels();
        restartList();
    }

    private void showChannels() {
        channelsView.removeAllViews();
        int pad = DisplayUtils.dip2px(getContext(), 8.0F);
        for (int i = 0; i < category.channels.size(); i++) {
            MvCategory.Channel channel = category.channels.get(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            TextView label = new TextView(getContext());
            label.setText(channel.name);
            label.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            label.setPadding(0, 0, pad, 0);
            row.addView(label);
            row.addView(createChoice(i, null, pad));
            if (channel.items != null) {
                for (MvCategory.Channel.Item item : channel.items) {
                    row.addView(createChoice(i, item, pad));
                }
            }
            HorizontalScrollView scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(row);
            channelsView.addView(scroller);
        }
    }

    private TextView createChoice(final int channelIndex, final MvCategory.Channel.Item item, int pad) {
        TextView choice = new TextView(getContext());
        choice.setText(item == null ? "全部" : item.name);
        choice.setPadding(pad, 0, pad, 0);
        boolean selected = chosen[channelIndex] == item;
        choice.setTextColor(SkinEngine.getInstance().getColorByType(
                selected ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen[channelIndex] == item) {
                    return;
                }
                chosen[channelIndex] = item;
                showChannels();
                restartList();
            }
        });
        return choice;
    }

    /** The chosen tag ids, comma-joined, and the chosen year (0 for any), as MvClassRequest sends them. */
    private MvFilterModel.Filter buildFilter() {
        MvFilterModel.Filter filter = new MvFilterModel.Filter();
        StringBuilder ids = new StringBuilder();
        int yearChannel = category.channels.size() - 1;
        for (int i = 0; i < chosen.length; i++) {
            MvCategory.Channel.Item item = chosen[i];
            if (item == null || TextUtils.isEmpty(item.ids)) {
                continue;
            }
            if (i == yearChannel) {
                try {
                    filter.year = Integer.parseInt(item.ids);
                } catch (NumberFormatException e) {
                    filter.year = 0;
                }
            } else {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(item.ids);
            }
        }
        filter.ids = ids.toString();
        filter.cacheKey = (filter.ids + "_" + filter.year).hashCode();
        return filter;
    }

    private void restartList() {
        subscriptions.clear();
        loading = false;
        page = 0;
        hasMore = true;
        adapter.clearData();
        adapter.notifyDataSetChanged();
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore || category == null) {
            return;
        }
        loading = true;
        if (adapter.isEmpty()) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        final MvFilterModel.Filter filter = buildFilter();
        final int requested = page;
        final String sourcePath = getSourcePath();
        subscriptions.add(Observable.just(requested)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, MvListResponse>() {
                    @Override
                    public MvListResponse call(Integer p) {
                        return new MvClassRequest(getContext(), sourcePath).requestClasses(filter, p, PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MvListResponse>() {
                    @Override
                    public void call(MvListResponse response) {
                        onPageLoaded(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onPageLoaded(null);
                    }
                }));
    }

    private void onPageLoaded(MvListResponse response) {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        if (response == null || response.getMvList() == null) {
            // Nothing was read: with no MV shown yet, the refresh bar offers a retry.
            if (adapter.isEmpty()) {
                showRefreshBar(true);
            }
            return;
        }
        ArrayList<MV> mvs = response.getMvList();
        page++;
        adapter.addData(mvs);
        adapter.notifyDataSetChanged();
        hasMore = mvs.size() >= PAGE_SIZE && adapter.getCount() < response.getTotal();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        new MvPlaybackHelper(this).playMvListWithQueue(adapter.getDatas(), getSourcePath(), index, "MV库", -1);
    }

    @Override
    public void applyArguments(Bundle arguments) {
    }

    @Override
    public ListView getListView() {
        return listView;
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
        return 2;
    }

    @Override
    public void onDestroyView() {
        subscriptions.release();
        loading = false;
        super.onDestroyView();
    }
}
