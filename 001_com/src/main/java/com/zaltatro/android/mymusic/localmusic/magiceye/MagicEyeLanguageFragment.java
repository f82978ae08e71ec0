/*
 * Shows local songs grouped by language and lets the user move a song to another language group.
 * The real layout is not built in onCreateView. It is inflated into an empty FrameLayout either by
 * the first refreshList or by a main-thread task 2000 ms after activity creation, whichever runs
 * first. refreshList reads the groups from LocalMusicEditModeManager and records a song count per
 * language. It then sorts the groups on an io thread and shows them on the main thread. A move
 * updates the manager, re-sorts the list, and saves the song on an io thread before writing the
 * language map back.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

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

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.LanguageGroupAdapter;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.MagicEyeGroupAdapter;
import com.zaltatro.android.mymusic.widget.ActionDialog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MagicEyeLanguageFragment extends MagicEyeBaseFragment {

    private ViewGroup rootView;
    private ListView listView;
    private LanguageGroupAdapter adapter;
    private TextView countView;
    /**
     * Guards the one-time inflation; onCreateView resets it because each new root view starts
     * empty.
     */
    private boolean viewInflated = false;
    private LayoutInflater inflater;
    /**
     * The pending sort-and-display pipeline; each sortAndDisplay replaces it and onDestroyView
     * cancels it.
     */
    private Subscription subscription;
    /**
     * Bound to the main looper so the delayed inflation touches views on the UI thread.
     */
    private final Handler inflateHandler = new Handler(Looper.getMainLooper());
    /**
     * Song count per group key, filled by updateCounts and read by getActionItems; a missing key
     * is shown as zero.
     */
    private Map<String, Integer> languageCounts = new HashMap<>();
    /**
     * Fixed order of the action dialog entries; getActionItems reads exactly 11 of them, so the
     * array must keep at least 11.
     */
    private String[] languageNames = {
            "国语", "粤语", "英语", "日语", "韩语",
            "闽南语", "泰语", "法语", "纯音乐", "伴奏",
            "其它语言"
    };

    @Override
    protected MagicEyeGroupAdapter.GroupItem createGroup(String groupName, LocalMusic song) {
        return buildEntry(groupName, song);
    }

    @Override
    protected void onGroupsChanged(List items, MagicEyeGroupAdapter.GroupItem target, LocalMusic music) {
        // The cast holds because every group here is built by buildEntry or getCurrentGroups.
        moveToLanguage(items, (LanguageEntry) target, music);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returns an empty container; ensureViewInflated later inflates the real layout into it.
        this.rootView = new FrameLayout(getContext());
        this.inflater = inflater;
        this.viewInflated = false;
        return this.rootView;
    }

    @Override
    public ListView getListView() {
        return this.listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return this.adapter;
    }

    @Override
    public void refreshList() {
        // Inflation must come first so the adapter and list exist before displayList uses them.
        ensureViewInflated();
        List<LanguageEntry> data = getCurrentGroups();
        // Counts are stored synchronously, before the async sort, so the action dialog sees
        // current numbers even while the display is pending.
        updateCounts(data);
        sortAndDisplay(data);
    }

    private void updateCounts(List<LanguageEntry> list) {
        languageCounts.clear();
        for (LanguageEntry entry : list) {
            languageCounts.put(entry.getKey(), entry.getSongCount());
        }
    }

    private void sortAndDisplay(List<LanguageEntry> list) {
        // Cancelling the previous pipeline keeps an older sort from overwriting newer data on
        // screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // Observable.just emits on the calling thread and observeOn moves the sort to an io
        // thread. The list is sorted in place, so the same list object reaches displayList.
        subscription = Observable.just(list)
                .observeOn(Schedulers.io())
                .map(new Func1<List<LanguageEntry>, List<LanguageEntry>>() {
                    @Override
                    public List<LanguageEntry> call(List<LanguageEntry> entries) {
                        sortLanguages(entries);
                        return entries;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LanguageEntry>>() {
                    @Override
                    public void call(List<LanguageEntry> entries) {
                        displayList(entries);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are only logged, and the list keeps showing its previous groups.
                        e.printStackTrace();
                    }
                });
    }

    private void displayList(List<LanguageEntry> list) {
        adapter.setGroups(list);
        adapter.notifyDataSetChanged();
        // Updates the footer text only after the adapter holds the new groups, so the shown group
        // count matches.
        initSearchDelegate();
        // With zero groups the empty state replaces the content; otherwise the content is shown.
        if (adapter.getCount() == 0) {
            setEmptyVisible(true);
            setContentVisible(false);
        } else {
            setEmptyVisible(false);
            setContentVisible(true);
        }
    }

    private void ensureViewInflated() {
        if (!viewInflated) {
            // Passing rootView attaches the inflated layout directly to the FrameLayout returned
            // by onCreateView.
            inflater.inflate(R.layout.kg_magic_eye_language_fragment, rootView);
            initViews();
            // Content stays hidden until displayList decides between the empty and the content
            // state.
            setContentVisible(false);
            viewInflated = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflation is deferred by 2000 ms. ensureViewInflated runs once a view thanks to
        // viewInflated, so if refreshList inflates earlier this call does nothing.
        inflateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureViewInflated();
            }
        }, 2000L);
    }

    private void initViews() {
        this.listView = (ListView) findViewById(R.id.local_language_listview);
        this.listView.setScrollbarFadingEnabled(true);
        // The footer is inflated without a parent and added before setAdapter.
        View footerView = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        this.listView.addFooterView(footerView);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);
        this.countView = (TextView) footerView.findViewById(R.id.count_view);
        this.adapter = new LanguageGroupAdapter(this);
        showSearchViews();
        this.listView.setAdapter(this.adapter);
        setScrollEnabled(false);
    }

    public void initSearchDelegate() {
        this.countView.setText(getContext().getString(R.string.kg_language_count, adapter.getGroupCount()));
    }

    // "Other languages" goes last; the rest by song count descending, then by fixed language priority.
    private void sortLanguages(List<LanguageEntry> list) {
        // A null list is left alone and no sort happens.
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<LanguageEntry>() {
            @Override
            public int compare(LanguageEntry lhs, LanguageEntry rhs) {
                // Null entries sort to the end.
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (null == lhs) {
                    return 1;
                }
                if (null == rhs) {
                    return -1;
                }
                // The group named by the last entry of languageNames always sorts after any other
                // group, whatever its song count.
                if (lhs.languageName.equals("其它语言")) {
                    return 1;
                }
                if (rhs.languageName.equals("其它语言")) {
                    return -1;
                }
                // Higher song counts come first: for counts 5 and 3 this returns -1, placing the
                // 5-song group ahead.
                if (lhs.getSongCount() < rhs.getSongCount()) {
                    return 1;
                } else if (lhs.getSongCount() != rhs.getSongCount()) {
                    return -1;
                } else {
                    // On equal counts the higher priority goes first. For orders 10 and 9,
                    // lhsOrder is not less and not equal, so the comparator returns -1 and order
                    // 10 leads.
                    int lhsOrder = getLanguageOrder(lhs);
                    int rhsOrder = getLanguageOrder(rhs);
                    if (lhsOrder < rhsOrder) {
                        return 1;
                    }
                    return lhsOrder == rhsOrder ? 0 : -1;
                }
            }
        });
    }

    /**
     * Names outside the switch get 0, so on a count tie they sort after every listed language.
     */
    private int getLanguageOrder(LanguageEntry entry) {
        switch (entry.languageName) {
            case "国语":
                return 10;
            case "粤语":
                return 9;
            case "英语":
                return 8;
            case "日语":
                return 7;
            case "韩语":
                return 6;
            case "闽南语":
                return 5;
            case "泰语":
                return 4;
            case "法语":
                return 3;
            case "纯音乐":
                return 2;
            case "伴奏":
                return 1;
            default:
                return 0;
        }
    }

    @Override
    protected List<LanguageEntry> getCurrentGroups() {
        // Each map key becomes one entry. The map's iteration order does not matter because
        // sortAndDisplay reorders the entries.
        Map<String, List<LocalMusic>> map = LocalMusicEditModeManager.getInstance().getMusicsByLanguage();
        List<LanguageEntry> entries = new ArrayList<>(map.size());
        for (Map.Entry<String, List<LocalMusic>> entry : map.entrySet()) {
            entries.add(new LanguageEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Refreshes the counts from items and snapshots each group's song list by name. It then
     * updates the manager and redisplays, sets the song's language, and persists the change
     * asynchronously.
     */
    protected void moveToLanguage(List<LanguageEntry> items, LanguageEntry targetGroup, LocalMusic music) {
        updateCounts(items);
        // The snapshot is built now so the later save callback writes the group state as it was at
        // the move.
        Map<String, List<LocalMusic>> map = new HashMap<>();
        for (LanguageEntry entry : items) {
            map.put(entry.languageName, entry.getSongs());
        }
        LocalMusicEditModeManager.getInstance().updateLanguage(music, targetGroup.getKey());
        sortAndDisplay(items);
        music.setLanguage(targetGroup.languageName);
        persistMusic(music, map);
        // Confirms the move with the target group's name.
        ToastUtils.show(getContext(), "已移至 \"" + targetGroup.languageName + " \"");
    }

    /**
     * Saves the single song on an io thread. Only after the save emits does the main thread
     * replace the manager's language map with the snapshot.
     */
    private void persistMusic(LocalMusic music, final Map<String, List<LocalMusic>> musicsByLanguage) {
        Observable.just(music)
                .map(new Func1<LocalMusic, Object>() {
                    @Override
                    public Object call(LocalMusic music) {
                        List<LocalMusic> songs = new ArrayList<>();
                        songs.add(music);
                        LocalMusicEditModeManager.getInstance().saveToDatabase(songs);
                        // RxJava 1 allows a null item, so the subscriber still runs and the
                        // returned value is not used.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        LocalMusicEditModeManager.getInstance().setMusicsByLanguage(musicsByLanguage);
                    }
                });
    }

    /**
     * Builds a one-song group, used when a song is moved into a language that has no group yet.
     */
    protected LanguageEntry buildEntry(String languageName, LocalMusic song) {
        List<LocalMusic> songs = new ArrayList<>();
        songs.add(song);
        return new LanguageEntry(languageName, songs);
    }

    @Override
    protected List<ActionDialog.GroupInfo> getActionItems() {
        List<ActionDialog.GroupInfo> items = new ArrayList<>();
        // The loop runs once for each of the 11 fixed names. A language with no recorded count
        // shows 0, for example one that had no group at the last updateCounts.
        for (int i = 0; i < 11; i++) {
            ActionDialog.GroupInfo info = new ActionDialog.GroupInfo();
            info.setName(languageNames[i]);
            if (languageCounts.containsKey(languageNames[i])) {
                info.setCount(languageCounts.get(languageNames[i]).intValue());
            } else {
                info.setCount(0);
            }
            items.add(info);
        }
        return items;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending delayed inflation so it cannot inflate into a destroyed view.
        inflateHandler.removeCallbacksAndMessages(null);
        // Cancels an in-flight sort so displayList never updates views that no longer exist.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public int getSourceType() {
        return 6;
    }

    /**
     * A group item that carries its display name next to the song list held by the superclass.
     */
    public static class LanguageEntry extends MagicEyeGroupAdapter.GroupItem {
        public String languageName;

        public LanguageEntry(String languageName, List<LocalMusic> songs) {
            super(songs);
            this.languageName = languageName;
            // The key is the display name. updateCounts stores counts under getKey() and
            // getActionItems looks them up by name, so both must stay equal to the strings in
            // languageNames.
            this.key = languageName;
        }
    }
}
