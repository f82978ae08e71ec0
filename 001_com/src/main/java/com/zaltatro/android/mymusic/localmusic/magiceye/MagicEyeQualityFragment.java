/*
 * Shows local songs grouped by audio quality, with a footer that counts the groups. The view
 * starts as an empty frame. The real layout is inflated once per view, by whichever comes first: a
 * refreshList call or a runnable posted two seconds after the activity is created. refreshList
 * builds the groups and sorts them from highest to lowest quality off the main thread. It then
 * hands them to updateList, which fills the adapter, sets the footer count and switches between
 * the empty and content views.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.MagicEyeGroupAdapter;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.QualityGroupAdapter;
import com.zaltatro.viper.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * getListView and getListAdapter return null until the layout is inflated, because listView and
 * adapter are only created in initViews.
 */
public class MagicEyeQualityFragment extends MagicEyeBaseFragment {
    private ListView listView;
    private TextView countView;
    private QualityGroupAdapter adapter;
    private ViewGroup rootContainer;
    private LayoutInflater inflater;
    /**
     * Reset to false in onCreateView, so a recreated view inflates its layout again into the new
     * container.
     */
    private boolean layoutInflated = false;
    /**
     * Kept so that onDestroyView can cancel a sort or delivery that is still pending.
     */
    private rx.Subscription loadSubscription;
    private final Handler inflateHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getSourceType() {
        return 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty FrameLayout is returned at once, and inflateLayoutOnce later adds the layout
        // into it using the inflater saved here.
        rootContainer = new android.widget.FrameLayout(getContext());
        this.inflater = inflater;
        layoutInflated = false;
        return rootContainer;
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public void refreshList() {
        inflateLayoutOnce();
        // getQualityItems() runs right here on the calling thread, because just() takes a value that
        // is already built. observeOn moves only the sort to the io scheduler, and updateList then
        // runs on the main thread.
        loadSubscription = rx.Observable.<List<QualityGroup>>just(getQualityItems())
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<List<QualityGroup>, List<QualityGroup>>() {
                    @Override
                    public List<QualityGroup> call(List<QualityGroup> groups) {
                        sortGroups(groups);
                        return groups;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<QualityGroup>>() {
                               @Override
                               public void call(List<QualityGroup> groups) {
                                   updateList(groups);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable t) {
                                t.printStackTrace();
                            }
                        });
    }

    // The layout is inflated lazily, on the first load or shortly after creation.
    private void inflateLayoutOnce() {
        if (!layoutInflated) {
            inflater.inflate(R.layout.kg_magic_eye_quality_fragment, rootContainer);
            initViews();
            // Content stays hidden until updateList knows whether there are any groups, so a blank
            // list never shows before the first load.
            setContentVisible(false);
            layoutInflated = true;
        }
    }

    private void updateList(List<QualityGroup> groups) {
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        initSearchDelegate();
        // adapter.getCount() decides the state: with no groups the empty view replaces the list.
        if (adapter.getCount() == 0) {
            setEmptyVisible(true);
            setContentVisible(false);
        } else {
            setEmptyVisible(false);
            setContentVisible(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever of this runnable and refreshList runs first does the inflation, and the flag
        // turns the other into a no-op. onDestroyView removes this runnable if the view is
        // destroyed before it runs.
        inflateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateLayoutOnce();
            }
        }, 2000);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.local_quality_listview);
        listView.setScrollbarFadingEnabled(true);
        View countFooter = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addFooterView(countFooter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        countView = (TextView) countFooter.findViewById(R.id.count_view);
        adapter = new QualityGroupAdapter(this);
        initClickListeners();
        listView.setAdapter(adapter);
        setScrollEnabled(false);
    }

    public void initSearchDelegate() {
        // Reads the group count from the adapter, so it must run after setGroups, as it does in
        // updateList.
        countView.setText(getContext().getString(R.string.kg_quality_count, adapter.getGroupCount()));
    }

    private void sortGroups(List<QualityGroup> groups) {
        if (groups == null) return;
        Collections.sort(groups, new Comparator<QualityGroup>() {
            @Override
            public int compare(QualityGroup a, QualityGroup b) {
                // Null groups sort after all non-null ones.
                if (a == null && b == null) return 0;
                if (a == null) return 1;
                if (b == null) return -1;
                int rankA = qualityRank(a.qualityName);
                int rankB = qualityRank(b.qualityName);
                // Orders groups by descending rank. For example, DSD (5) against High (1) returns
                // -1, so DSD comes first. Equal ranks return 0, and because Collections.sort is
                // stable they keep the order that getQualityItems produced. Low, None and any
                // unknown name all rank 0.
                if (rankA < rankB) return 1;
                if (rankA == rankB) return 0;
                return -1;
            }
        });
    }

    // Higher quality gets a higher rank and is sorted first.
    private int qualityRank(String quality) {
        if (quality.equals(LocalMusicEditModeManager.qualityDsd)) return 5;
        if (quality.equals(LocalMusicEditModeManager.qualityHiRes)) return 4;
        if (quality.equals(LocalMusicEditModeManager.qualitySuper)) return 3;
        if (quality.equals(LocalMusicEditModeManager.qualityHighest)) return 2;
        if (quality.equals(LocalMusicEditModeManager.qualityHigh)) return 1;
        if (quality.equals(LocalMusicEditModeManager.qualityLow)) return 0;
        if (quality.equals(LocalMusicEditModeManager.qualityNone)) return 0;
        return 0;
    }

    /**
     * A group of songs that share one quality name. The name is also stored as the group key.
     */
    public static class QualityGroup extends MagicEyeGroupAdapter.GroupItem {
        public String qualityName;

        public QualityGroup(String quality, List<LocalMusic> songs) {
            super(songs);
            qualityName = quality;
            this.key = quality;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the delayed inflation and any pending load, so neither one touches this
        // destroyed view.
        inflateHandler.removeCallbacksAndMessages(null);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }
}
