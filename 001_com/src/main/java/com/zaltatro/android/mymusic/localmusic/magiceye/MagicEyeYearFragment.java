/*
 * Shows local songs grouped by year in a list whose layout is inflated late into an empty
 * FrameLayout. Inflation happens either two seconds after the activity is created or when
 * refreshList runs, whichever comes first. refreshList collects the year groups, then loads the
 * typeface and sorts newest first on an IO thread. It hands the result to updateList on the main
 * thread, which fills the adapter, updates the footer count and switches between the list and the
 * empty state. onDestroyView cancels the pending inflate and any running subscription.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.runmode.common.RunModeFontManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.MagicEyeGroupAdapter;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.YearGroupAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MagicEyeYearFragment extends MagicEyeBaseFragment{
    private ListView listView;
    private YearGroupAdapter adapter;
    private Typeface typeface;

    /**
     * Held so onDestroyView can cancel a refresh still in progress; each refreshList call
     * overwrites it.
     */
    private Subscription subscription;
    private ViewGroup contentContainer;
    private LayoutInflater layoutInflater;
    private boolean viewInflated = false;
    /**
     * Main-thread handler whose only queued work is the delayed inflate; onDestroyView clears it.
     */
    private final Handler inflateHandler = new Handler(Looper.getMainLooper());

    /**
     * Footer text showing the number of year groups; null until initViews runs.
     */
    private TextView countView;

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty container so the fragment shows at once; inflateLayout adds the real
        // layout to it later.
        contentContainer = new FrameLayout(getContext());
        layoutInflater = inflater;
        // Reset so a recreated view gets the layout inflated again into its new container.
        viewInflated = false;
        return contentContainer;
    }

    /**
     * Runs only once a view, whether the delayed post or refreshList gets here first. Content stays
     * hidden until updateList picks between the list and the empty state.
     */
    private void inflateLayout() {
        if (!viewInflated) {
            // Attaches the inflated layout directly to the container returned by onCreateView.
            layoutInflater.inflate(R.layout.kg_magic_eye_year_fragment, contentContainer);
            initViews();
            setContentVisible(false);
            viewInflated = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fallback so the layout appears after 2000 ms even if refreshList has not been called
        // yet.
        inflateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateLayout();
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Drops the pending delayed inflate so it cannot run against a view that is gone.
        inflateHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.local_year_listview);
        listView.setScrollbarFadingEnabled(true);
        adapter = new YearGroupAdapter(this);

        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        View footerView = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        listView.addFooterView(footerView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        countView = footerView.findViewById(R.id.count_view);

        adapter = new YearGroupAdapter(this);
        initClickListeners();
        listView.setAdapter(adapter);
        setScrollEnabled(false);
    }

    @Override
    public void refreshList() {
        DebugLog.log("jdoe", "year----initData");
        // Makes sure adapter and countView exist before updateList touches them.
        inflateLayout();
        // Observable.just evaluates getYearItems on the calling thread; only the map step moves to
        // the IO scheduler.
        subscription = Observable.<List<YearItem>>just(getYearItems())
                .observeOn(Schedulers.io())
                .map(new Func1<List<YearItem>, List<YearItem>>() {
                    @Override
                    public List<YearItem> call(List<YearItem> yearItems) {
                        // Runs on the IO thread; the typeface is cached in the field and read
                        // later by updateList on the main thread.
                        loadTypeface();
                        sortList(yearItems);
                        return yearItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<YearItem>>() {
                    @Override
                    public void call(List<YearItem> yearItems) {
                        updateList(yearItems);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure nothing else happens, so the content stays hidden as
                        // inflateLayout left it.
                        throwable.printStackTrace();
                    }
                });
    }

    private void updateList(List<YearItem> items) {
        adapter.setTypeface(typeface);
        adapter.setGroups(items);
        adapter.notifyDataSetChanged();

        initSearchDelegate();

        // In either branch exactly one of the empty state and the content is visible.
        if (adapter.getCount() == 0) {
            setEmptyVisible(true);
            setContentVisible(false);
        } else {
            setEmptyVisible(false);
            setContentVisible(true);
        }
    }

    private void loadTypeface() {
        // Resolved at most once; if the fragment is detached it stays null, and updateList then
        // passes null to the adapter.
        if (typeface == null) {
            if (getActivity() != null) {
                typeface = RunModeFontManager.getInstance(getActivity()).getTypeface();
            }
        }
    }

    private void sortList(List<YearItem> list) {
        if (list == null) {
            return;
        }
        // Resulting order: null items last, the unknown-year group after the dated ones, the rest
        // by key descending.
        Collections.sort(list, new Comparator<YearItem>() {
                @Override
                public int compare(YearItem o1, YearItem o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {//按未知在最后来排
                        return 1;
                    } else if (o2 == null) {
                        return -1;
                    }
                    // A key matching adapter.unknownYearText pushes that group after every dated
                    // one.
                    if (adapter.unknownYearText.equals(o1.sortKey)) {
                        return 1;
                    } else if (adapter.unknownYearText.equals(o2.sortKey)) {
                        return -1;
                    }

                    // Example: with o1 = "2019" and o2 = "2021", compare("2021", "2019") is
                    // positive, so 2021 sorts first.
                    int result = String.CASE_INSENSITIVE_ORDER.compare(o2.sortKey, o1.sortKey);//日期从最近到最远来排
                    return result;
                }
            });
    }

    public void initSearchDelegate() {
        // Counts groups rather than rows; requires initViews to have run so countView is set.
        countView.setText(getContext().getString(R.string.kg_year_count, adapter.getGroupCount()));
    }

    @Override
    public int getSourceType() {
        return 4;
    }

    public static class YearItem extends MagicEyeGroupAdapter.GroupItem {

        /**
         * Year label, used both for the descending sort and for matching the unknown-year text.
         */
        public String sortKey;

        public YearItem(String sortKey, List<LocalMusic> list) {
            super(list);
            this.sortKey = sortKey;
        }
    }
}
