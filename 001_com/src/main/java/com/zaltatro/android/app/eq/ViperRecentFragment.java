/*
 * Shows the user's recently used effects in a list backed by a JSON file named "viper_recent" in
 * the app's private files directory. loadRecent parses that file on an io thread into recentMap
 * keyed by item id, then on the main thread sorts the entries newest first into recentList, which
 * the adapter shares by reference. Event-bus callbacks and row taps then change the map, the list
 * and entry timestamps on the main thread and set isDirty, and onDestroy writes the map back as
 * JSON on a background thread. File reads and writes share one static lock, and the adapter
 * recomputes each row's in-use state from AudioSettingsPreferences whenever it is notified.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.entity.RecentEntry;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.app.eq.widget.ViperDownloadButton;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.StatisticsTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViperRecentFragment extends DelegateFragment {
    /**
     * Lookup by item id; it holds the same RecentEntry objects as recentList, so both must be
     * changed together when an entry is added or removed.
     */
    private Map<Integer, RecentEntry> recentMap = new HashMap();
    /**
     * Display order, newest first after a sort. The adapter holds this same list object, so the
     * adapter's addToFront, moveToFront, removeItem and removeLast change it directly.
     */
    private List<RecentEntry> recentList = new ArrayList();
    private View loadingBar;
    private View emptyView;
    private ViperRecentAdapter adapter;
    /**
     * The pending file load; unsubscribed before a reload and in onDestroy so a late result is not
     * delivered.
     */
    private Subscription subscription;
    /**
     * Set only inside the background load step; while it is still empty onDestroy skips saving.
     */
    private String cachePath;
    /**
     * Set by every change that must reach the file; onDestroy writes only when it is true.
     */
    private boolean isDirty;
    /**
     * Set when an entry's timestamp is refreshed in place without moving it; a type-0
     * ViperRecentEvent consumes it by re-sorting the list.
     */
    private boolean sortChanged;

    /**
     * Static, so one lock spans all instances: a new fragment's read cannot interleave with the
     * write started by an earlier instance's onDestroy.
     */
    private static final Object fileLock = new Object();

    /**
     * 列表项的使用与评论点击事件监听器
     */
    private ViperRecentAdapter.OnItemActionListener adapterListener = new ViperRecentAdapter.OnItemActionListener() {
        // Applies the tapped entry as the current effect. Its timestamp is refreshed but its row
        // is not moved; sortChanged defers re-sorting until a type-0 event arrives.
        @Override
        public void onDownloadClick(int position) {
            isDirty = true;
            sortChanged = true;
            RecentEntry entry = recentList.get(position);
            // touch() changes the shared entry object; the put below stores that same object under
            // its existing id.
            entry.touch();
            recentMap.put(entry.getItem().getId(), entry);
            final ViperItem item = recentList.get(position).getItem();
            int category = item.getFileType();
            String irsPath = item.getViperPath();
            String vpfPath = item.getVpfPath();
            // TYPE_BOTH applies both files, TYPE_VIPER only the irs file, TYPE_VPF only the vpf
            // file. A path that does not apply is stored as "".
            boolean customEffect = (category == ViperItem.TYPE_BOTH || category == ViperItem.TYPE_VIPER);
            boolean vpfEffect = (category == ViperItem.TYPE_BOTH || category == ViperItem.TYPE_VPF);
            AudioSettingsPreferences.getInstance().setEqCustomViperName(item.getName());
            AudioSettingsPreferences.getInstance().setEqCustomViperPath(customEffect ? irsPath : "");
            // The VIP paths are filled only for vipType 1; for example a TYPE_BOTH item with
            // vipType 0 sets the irs and vpf paths but stores "" for both VIP paths.
            AudioSettingsPreferences.getInstance().setEqCustomVipViperPath(
                    item.getVipType() == 1 && customEffect ? irsPath : "");
            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath(vpfEffect ? vpfPath : "");
            AudioSettingsPreferences.getInstance().setEqCustomVipViperVpfPath(item.getVipType() == 1 && vpfEffect ?
                    vpfPath : "");
            // The event carries both raw paths even when the preferences above stored "" for one
            // of them.
            EventBus.getDefault().post(new ViperEqStatusEvent(0, 1,
                    irsPath, vpfPath, item.getSingerId(), item.getSingerName()));
            BackgroundServiceUtil.trackTask(new StatisticsTask(getActivity(), EasyTraceIds.VIPER_EFFECT_USE, item.getName() + "使用", item.getId() + "", ""));
        }

        @Override
        public void onCommentClick(int position) {
            // Show type 1 opens the intro from the comment button; a plain row click passes 0.
            openIntro(recentList.get(position), 1);
        }
    };

    /**
     * 创建fragment
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this class name; onDestroy unregisters it from the default EventBus.
        EventBusKeys.register(this.getActivity().getClassLoader(), ViperRecentFragment.class.getName(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.viper.R.layout.viper_recent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delegate must be enabled before initDelegates, and both before getListDelegate is
        // used below. Long clicks return false so they are not consumed.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public boolean onItemLongClick(final int position) {
                return false;
            }

            @Override
            public void onItemClick(ListView l, View v, int position, long id) {
                openIntro(recentList.get(position), 0);
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View v) {
            }
        });
        initDelegates();
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.tv_empty);

        // The adapter starts with the initial empty recentList; loadRecent later swaps in the
        // sorted list through setItems.
        adapter = new ViperRecentAdapter(getContext(), recentList);
        adapter.setListener(adapterListener);
        getListDelegate().getListView().setAdapter(adapter);
        // Runs after the adapter is attached so the load result has somewhere to go.
        loadRecent();
    }

    private void showEmpty() {
        loadingBar.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    /**
     * Leaves emptyView untouched; it relies on showLoading having already hidden it.
     */
    private void showList() {
        loadingBar.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any earlier load first, so only the newest subscription updates the views.
     */
    private void loadRecent() {
        showLoading();

        if (subscription != null)
            subscription.unsubscribe();

        // just(null) serves only as a trigger; the map step does the file work on an io thread and
        // the result is delivered on the main thread.
        subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Map<Integer, RecentEntry>>() {
                    @Override
                    public Map<Integer, RecentEntry> call(Object obj) {
                        Context context = getContext();
                        // The path is stored in the field so onDestroy can write back to the same
                        // file.
                        cachePath = context.getFileStreamPath("viper_recent").getAbsolutePath();
                        String json = null;
                        synchronized (fileLock) {
                            json = FileUtils.readString(cachePath);
                        }
                        // A missing or empty file yields null, which the subscriber shows as the
                        // empty state.
                        if (TextUtils.isEmpty(json)) {
                            return null;
                        }

                        try {
                            Map<Integer, RecentEntry> map = new HashMap();
                            JSONArray array = new JSONArray(json);
                            // Entries of TYPE_NONE are dropped. When two array entries share an
                            // id, the later one overwrites the earlier in the map.
                            for (int i = 0; i < array.length(); i++) {
                                RecentEntry recent = RecentEntry.fromJson(array.getJSONObject(i));
                                if (recent.getItem().getFileType() != ViperItem.TYPE_NONE) {
                                    map.put(recent.getItem().getId(), recent);
                                }
                            }
                            return map;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<Integer, RecentEntry>>() {
                    @Override
                    public void call(Map<Integer, RecentEntry> map) {
                        // On null or empty input recentMap keeps its previous contents and the
                        // list is not replaced.
                        if (map == null || map.size() == 0) {
                            showEmpty();
                            return;
                        }

                        recentMap = map;
                        List<RecentEntry> list = new ArrayList(map.values());
                        // Descending by timestamp: entries stamped 100, 300 and 200 end up ordered
                        // 300, 200, 100.
                        Collections.sort(list, new Comparator<RecentEntry>() {
                            @Override
                            public int compare(RecentEntry entry1, RecentEntry entry2) {
                                Long i1 = entry1.getTimestamp();
                                Long i2 = entry2.getTimestamp();
                                return i2.compareTo(i1);
                            }
                        });
                        // Both the field and the adapter are pointed at the new list, so they
                        // share one list again.
                        recentList = list;
                        adapter.setItems(recentList);
                        adapter.notifyDataSetChanged();
                        showList();
                    }
                });
    }

    /**
     * Adds the item as the newest entry, or refreshes and moves its existing entry to the front.
     */
    private void recordPlayed(ViperItem item) {
        if (item == null)
            return;

        // The first record after an empty state reveals the list again.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            getListDelegate().getListView().setVisibility(View.VISIBLE);
        }

        RecentEntry entry = recentMap.get(item.getId());
        if (entry == null) {
            // 最多保留100条记录，超出时移除最旧的一条
            if (recentMap.size() == 100) {
                // Drops whichever entry is last in the list and its map key before adding, so the
                // map stays at 100. The last element is the oldest only while the list is in
                // timestamp order.
                entry = adapter.removeLast();
                recentMap.remove(entry.getItem().getId());
            }

            // A new entry is stamped with the current time.
            RecentEntry statEntry = new RecentEntry(item, System.currentTimeMillis());
            recentMap.put(item.getId(), statEntry);
            adapter.addToFront(statEntry);
        } else {
            // The existing entry keeps its object identity; only its timestamp and position
            // change.
            entry.touch();
            recentMap.put(item.getId(), entry);
            adapter.moveToFront(entry);
        }
        // The adapter override also recomputes every row's using state before redrawing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the item's id is read; an id not in the map changes nothing.
     */
    private void removeRecent(ViperItem item) {
        if (item == null)
            return;

        RecentEntry entry = recentMap.remove(item.getId());
        if (entry != null) {
            adapter.removeItem(entry);
            if (recentMap.size() == 0) {
                // When the last entry goes, the empty state is shown instead of redrawing the
                // list.
                showEmpty();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending load from reaching views of a destroyed fragment.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Saves only when something changed and the path is known. The JSON
        // is built on the main thread, so later map changes do not reach the background write.
        if (isDirty && !TextUtils.isEmpty(cachePath)) {
            // The entries are saved in the map's iteration order, not in list order; loadRecent
            // re-sorts them by timestamp.
            final JSONArray array = new JSONArray();
            for (RecentEntry recent : recentMap.values()) {
                array.put(recent.toJson());
            }
            // The write runs off the main thread and takes the same lock as loadRecent's read.
            ThreadUtil2.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (fileLock) {
                        FileUtils.writeString(array.toString(), cachePath);
                    }
                }
            });
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 0 re-sorts only when sortChanged is set; type 1 just refreshes using states; types 2
     * and 3 add or remove an entry. A type-0 event with sortChanged false falls through, setting
     * isDirty but changing nothing else.
     */
    public void onEventMainThread(ViperRecentEvent event) {
        if (event.getType() == 0 && sortChanged) {
            sortChanged = false;
            Collections.sort(recentList, new Comparator<RecentEntry>() {
                @Override
                public int compare(RecentEntry entry1, RecentEntry entry2) {
                    long i1 = entry1.getTimestamp();
                    long i2 = entry2.getTimestamp();
                    return Long.valueOf(i2).compareTo(Long.valueOf(i1));
                }
            });
            adapter.notifyDataSetChanged();
            return;
        }
        if (event.getType() == 1) {
            adapter.notifyDataSetChanged();
            return;
        }

        isDirty = true;
        if (event.getType() == 2) {
            // A copy of the event's item is stored, while removal below needs only the event
            // item's id.
            recordPlayed(event.getItem().copy());
        } else if (event.getType() == 3) {
            removeRecent(event.getItem());
        }
    }

    /**
     * Updates the comment count of the first entry whose id matches. A count equal to the stored
     * one leaves isDirty unset, and an id that is not a number makes Integer.valueOf throw.
     */
    public void onEventMainThread(CommentItem item) {
        final String id = item.getChildrenId();
        long count = item.getCommentCount();
        for (RecentEntry recentEntry : recentList) {
            ViperItem info = recentEntry.getItem();
            if (info.getId() == Integer.valueOf(id) && info.getCommentCount() != count) {
                isDirty = true;
                info.setCommentCount(count);
                recentMap.put(info.getId(), recentEntry);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Opens the intro page for the entry with category 0 and the from_recent flag set, then logs
     * the open.
     */
    private void openIntro(RecentEntry entry, int showType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_viper_info", entry.getItem());
        bundle.putInt("key_viper_category", 0);
        bundle.putInt("key_viper_show_type", showType);
        bundle.putBoolean("from_recent", true);
        startFragment(ViperEqIntroFragment.class, bundle);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_RECENT_INTRO_OPEN));
    }

    @Override
    public boolean hasPlayingBar() {
        // This page shows no playing bar.
        return false;
    }

    @Override
    public boolean hasMenu() {
        // This page shows no menu.
        return false;
    }

    /**
     * Binds RecentEntry rows and forwards use and comment clicks as list positions. Its list is
     * shared with the fragment, so every mutation here also changes recentList.
     */
    private static class ViperRecentAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<RecentEntry> items;
        private ViperRecentAdapter.OnItemActionListener listener;

        public ViperRecentAdapter(Context context, List<RecentEntry> playlist) {
            this.context = context;
            this.items = playlist;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged.
         */
        public void setItems(List<RecentEntry> items) {
            this.items = items;
        }

        public void addToFront(RecentEntry entry) {
            this.items.add(0, entry);
        }

        /**
         * Removes by equals and reinserts at index 0; an entry not in the list is simply added at
         * the front.
         */
        public void moveToFront(RecentEntry entry) {
            this.items.remove(entry);
            this.items.add(0, entry);
        }

        public void removeItem(RecentEntry entry) {
            this.items.remove(entry);
        }

        /**
         * Removes the element at size-1, so an empty list throws; recordPlayed calls it only when
         * the map holds 100 entries.
         */
        public RecentEntry removeLast() {
            return this.items.remove(this.items.size() - 1);
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id follows the row slot, not the entry.
            return position;
        }

        public RecentEntry getEntry(int position) {
            return this.items.get(position);
        }

        /**
         * Click listeners are attached once when a row is inflated; the position tags are
         * rewritten on every bind so a reused row reports its current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViperRecentAdapter.ViewHolder2 viewHolder2;
            if (convertView == null) {
                viewHolder2 = new ViperRecentAdapter.ViewHolder2();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.kg_eq_viper_list_item_layout, null, false);
                viewHolder2.titleView = (TextView) convertView.findViewById(R.id.viper_title);
                viewHolder2.commentView = convertView.findViewById(R.id.viper_comment);
                viewHolder2.commentIcon = (ImageView) convertView.findViewById(R.id.viper_comment_ic);
                viewHolder2.commentText = (TextView) convertView.findViewById(R.id.viper_comment_txt);
                viewHolder2.dividerView = convertView.findViewById(R.id.divider);
                viewHolder2.userCountView = (TextView) convertView.findViewById(R.id.viper_usercount);
                viewHolder2.downloadButton = (ViperDownloadButton) convertView.findViewById(R.id.viper_download);
                viewHolder2.downloadButton.setOnClickListener(this);
                viewHolder2.downloadScope = convertView.findViewById(R.id.viper_download_scope);
                viewHolder2.downloadScope.setOnClickListener(this);
                viewHolder2.downloadScope.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViperRecentAdapter.ViewHolder2) convertView.getTag();
            }

            ViperItem item = this.items.get(position).getItem();
            int SELECT_COLOR = this.context.getResources().getColor(R.color.kg_viper_color_style);
            int UNSELECTED_COLOR = this.context.getResources().getColor(R.color.white_50alpha);
            viewHolder2.titleView.setText(item.getName());

            viewHolder2.commentView.setTag(Integer.valueOf(position));
            viewHolder2.commentView.setOnClickListener(this);
            String commentCount = EQFunctionUtil.formatUsageCount(item.getCommentCount());
            // A formatted count of "0" shows the comment label text instead of a number.
            if ("0".equals(commentCount)) {
                viewHolder2.commentText.setText("评论");
            } else {
                viewHolder2.commentText.setText(commentCount);
            }
            viewHolder2.downloadScope.setTag(Integer.valueOf(position));
            viewHolder2.downloadButton.setTag(Integer.valueOf(position));
            viewHolder2.downloadButton.setState(item.getState());
            // Rows in the USING state get the highlight color, selected icon and divider drawable;
            // all others get white and half-transparent colors.
            if (ViperDownloadButton.ButtonState.USING == item.getState()) {
                viewHolder2.titleView.setTextColor(SELECT_COLOR);
                viewHolder2.commentText.setTextColor(SELECT_COLOR);
                viewHolder2.commentIcon.setImageResource(R.drawable.ic_eq_comment_selected);
                viewHolder2.dividerView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.viper_item_comment_divider));
                viewHolder2.userCountView.setTextColor(SELECT_COLOR);
            } else {
                viewHolder2.titleView.setTextColor(Color.WHITE);
                viewHolder2.commentText.setTextColor(UNSELECTED_COLOR);
                viewHolder2.commentIcon.setImageResource(R.drawable.ic_eq_comment);
                viewHolder2.dividerView.setBackgroundColor(context.getResources().getColor(R.color.white_16alpha));
                viewHolder2.userCountView.setTextColor(UNSELECTED_COLOR);
            }
            return convertView;
        }

        /**
         * The row position comes from the clicked view's tag; with no listener set the click is
         * ignored.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.viper_comment) {
                if (listener != null) {
                    int position = (Integer) view.getTag();
                    listener.onCommentClick(position);
                }
            } else if (id == R.id.viper_download || id == R.id.viper_download_scope) {
                if (listener != null) {
                    int position = (Integer) view.getTag();
                    listener.onDownloadClick(position);
                }
            }
        }


        /**
         * Every refresh first recomputes each item's state from the current preferences, so any
         * notify call reflects the effect now in use.
         */
        @Override
        public void notifyDataSetChanged() {
            String irsPath = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
            String vpfPath = AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath();
            boolean isOn = AudioSettingsPreferences.getInstance().isViperEqOpen();
            applyUsingState(isOn, irsPath, vpfPath);
            super.notifyDataSetChanged();
        }

        /**
         * An item is USING only when the EQ is on and isSameViper matches the stored paths;
         * otherwise it is USE, so with the EQ off every row shows USE. TYPE_NONE items keep their
         * state.
         */
        private void applyUsingState(boolean isOn, String irsPath, String vpfPath) {
            for (RecentEntry recentEntry : items) {
                ViperItem item = recentEntry.getItem();
                int category = item.getFileType();
                if (category == ViperItem.TYPE_NONE) continue;
                boolean using = item.isSameViper(category, irsPath, vpfPath);
                if (isOn && using) {
                    item.setState(ViperDownloadButton.ButtonState.USING);
                } else {
                    item.setState(ViperDownloadButton.ButtonState.USE);
                }
            }
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        public static interface OnItemActionListener {
            public void onDownloadClick(int position);

            public void onCommentClick(int position);
        }

        /**
         * Cached child views of one row, stored in the row's tag for reuse.
         */
        static class ViewHolder2 {
            TextView titleView;
            View commentView;
            TextView commentText;
            ImageView commentIcon;
            View dividerView;
            TextView userCountView;
            ViperDownloadButton downloadButton;
            View downloadScope;
        }
    }

}
