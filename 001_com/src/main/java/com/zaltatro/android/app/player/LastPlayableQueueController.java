/*
 * Shows the previously played queue as an extra page inside a PlayerQueueSwitcher, next to the
 * page that is already there, and plays from it on tap. loadQueue first checks several playback
 * states. It then reads the queue size on an IO thread and asks PlayableCache for the list, which
 * comes back through onResult. onResult either builds or refreshes the page with showList, or
 * removes it with removeLastView. Page changes toggle the extra views, refresh the header, send
 * trace events and notify the QueueEventListener. The inner adapter shares isOnline and layoutRes
 * with the controller, and fills row titles asynchronously through a per-song cache.
 */
package com.zaltatro.android.app.player;

import com.zaltatro.framework.events.EventBusKeys;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.view.GuidePlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSwitcher;
import com.zaltatro.android.app.player.view.QueueSingerTitleView;
import com.zaltatro.android.app.player.view.QueueSongTitleView;
import com.zaltatro.android.app.player.view.ViewVisibilityHelper;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.service.util.IndexHolder;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.filemanager.service.util.ResultCallback;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the list's click listener, the switcher's page listener and the PlayableCache result
 * callback, so all three paths end up in this one object's state.
 */
public class LastPlayableQueueController
        implements AdapterView.OnItemClickListener, PlayerQueueSwitcher.OnPageChangeListener,
        ResultCallback<ArrayList<KGMusicWrapper>> {
    /**
     * The paged container that holds the pages. It is set once in the constructor, and many
     * methods call it without a null check.
     */
    private PlayerQueueSwitcher queueSwitcher = null;

    /**
     * A private copy of the constructor's varargs, or null when none were passed. These views are
     * shown on page 0 and hidden on every other page.
     */
    private View[] extraViews = null;

    /**
     * Both views live inside the inflated last-queue page, so they stay null until showList first
     * inflates it.
     */
    private TextView titleView = null, countView = null;

    /**
     * The touch callback, refreshQueue and dismissGuide only act on it when it is a
     * GuidePlayerQueueSpotter.
     */
    private PlayerQueueSpotter queueSpotter = null;

    /**
     * Root of the last-queue page. It is null before the first non-empty result and again after
     * removeLastView.
     */
    private View lastPlayableView = null;

    private ListView listView = null;

    private LastPlayableAdapter adapter = null;

    private QueueEventListener listener = null;

    /**
     * Null selects the default row layout, skin-engine text colors and the "bar" trace events. A
     * non-null value selects that layout, resource colors and the other trace events.
     */
    private Integer layoutRes = null;

    /**
     * When non-null, these are applied as padding only to newly inflated rows. Recycled rows keep
     * the padding they got at inflation.
     */
    private Rect hideView = null,
            textPadding = null;

    // 查看上次播放queue，播放上次播放的queue
    private QueueTraceReporter reporter = new QueueTraceReporter();
    /**
     * When true, pages other than 0 make the last extra view INVISIBLE instead of GONE, so it
     * still takes up its space.
     */
    private boolean showLastView = false;
    /**
     * The page from the previous onPageSelected call. Trace events fire only on a change of page,
     * not when the same page is selected again.
     */
    private int currentPage = 0;

    private Integer headerColor = null;
    private Integer headerTextColor = null;
    /**
     * Applied to the page's bottom line only when the page is first inflated.
     */
    private Integer dividerColor = null;
    private Integer itemBackgroundColor = null;
    private Integer itemTextColor = null;
    /**
     * Set as the list selector only when the page is first inflated.
     */
    private Integer selectorRes = null;
    /**
     * Shared with the adapter. A row counts as selectable when its song is available or this flag
     * is true, and a false value makes getView also check for a local file. setOnline and every
     * adapter notifyDataSetChanged overwrite it with IpCheckHelper.isIpForbidden().
     */
    private boolean isOnline = true;

    /**
     * EventBus delivers IndexHolder posts here on the main thread. Index 1 loads the queue, 2
     * clears and hides it, 3 shows it, 4 jumps to page 0 without animation, and 5 reloads and then
     * jumps to page 0. Any other index is ignored.
     */
    public void onEventMainThread(IndexHolder holder) {
        switch (holder.getIndex()) {
            case 1:
                loadQueue();
                break;
            case 2:
                refreshQueue();
                break;
            case 3:
                showQueue();
                break;
            case 4:
                // Skips the page change when page 0 is already current.
                if (queueSwitcher != null && queueSwitcher.getCurrentPage() != 0) {
                    queueSwitcher.setCurrentPage(0, false);
                }
                break;
            case 5:
                loadQueue();
                if (queueSwitcher != null) {
                    //如果是在分页页面中切换到当前队列，要把分页页面切换到队列界面
                    queueSwitcher.setCurrentPage(0, false);
                }
                break;
        }
    }

    public void registerEventBus() {
        // The guard checks the default EventBus, so calling this repeatedly registers at most
        // once; registration itself goes through EventBusKeys with this class's loader and name.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusKeys.register(
                    getClass().getClassLoader(),
                    getClass().getName(),
                    this
            );
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 隐藏上次播放队列并清空列表
     */
    public void refreshQueue() {
        // The page is hidden, not removed, so a later showQueue or showList can bring it back
        // without inflating it again.
        setHeaderVisibility(View.GONE);
        if (adapter != null) {
            // Empties in place the very list last passed to setSongs, because the adapter holds
            // that reference rather than a copy.
            adapter.clearSongs();
            adapter.notifyDataSetChanged();
        }
        queueSwitcher.layoutChildren();
        // Also dismisses a guide spotter that may still be showing.
        dismissGuide();
    }

    /**
     * 显示队列
     */
    public void showQueue() {
        // Has no effect on the header before the page has been inflated, and loads no data.
        setHeaderVisibility(View.VISIBLE);
        queueSwitcher.layoutChildren();
    }

    public void dismissGuide() {
        if (queueSpotter != null && queueSpotter instanceof GuidePlayerQueueSpotter) {
            GuidePlayerQueueSpotter qs = (GuidePlayerQueueSpotter) queueSpotter;
            qs.dismiss();
        }
    }

    public LastPlayableQueueController(PlayerQueueSwitcher switcher, boolean isShowLastView,
                                       View... extraView) {
        queueSwitcher = switcher;
        // Copying the array keeps later changes to the caller's array from reaching this
        // controller. A null or empty argument leaves extraViews null.
        if (extraView != null && extraView.length > 0) {
            extraViews = new View[extraView.length];
            for (int i = 0, len = extraView.length; i < len; i++) {
                extraViews[i] = extraView[i];
            }
        }
        showLastView = isShowLastView;
        // Runs last so the switcher's listeners are installed once the fields above are set.
        setupSwitcher();
    }

    public void setupSwitcher() {
        queueSwitcher.setOnPageChangeListener(this);
        // The callback reads queueSpotter when the touch happens, so a spotter installed later
        // through setQueueSpotter is still dismissed on any touch.
        queueSwitcher.setTouchCallback(new PlayerQueueSwitcher.TouchCallback() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                if (queueSpotter != null && queueSpotter instanceof GuidePlayerQueueSpotter) {
                    GuidePlayerQueueSpotter gf = (GuidePlayerQueueSpotter) queueSpotter;
                    gf.dismiss();
                }
            }
        });
    }

    /**
     * Only one listener is kept, and passing null turns off all callbacks.
     */
    public void setOnQueueListener(QueueEventListener l) {
        listener = l;
    }

    /**
     * Page 0 shows the extra views, while any other page hides them and refreshes the title and
     * count. Trace events fire only on entering a page, because currentPage still holds the old
     * page here. For example, 0→1 reports opening the last queue and 1→0 reports returning, while
     * 1→1 or 0→2 report nothing.
     */
    @Override
    public void onPageSelected(int newPage) {
        /**
         * 播放列表指示器（正在播放、上次播放） 设置
         */
        if (newPage == 0) {
            ViewVisibilityHelper.setVisibility(View.VISIBLE, extraViews);
            if (currentPage != 0) {
                if (layoutRes == null) {
                    reporter.reportBarReturn();
                } else {
                    reporter.reportReturnToCurrent();
                }
            }
        } else {
            ViewVisibilityHelper.setVisibility(View.GONE, extraViews);
            // The length check keeps the index below from going out of bounds on an empty array.
            if (showLastView && extraViews != null && extraViews.length > 0) {
                //占去指示器后面的空间
                ViewVisibilityHelper.setVisibility(View.INVISIBLE, extraViews[extraViews.length - 1]);
            }
            updateTitles();
            if (newPage == 1 && currentPage != 1) {
                if (layoutRes == null) {
                    reporter.reportBarLastQueue();
                } else {
                    reporter.reportLastQueue();
                }
            }
        }
        // The listener hears about every page selection, including a repeated selection of the
        // same page.
        if (listener != null) {
            listener.onQueuePage(newPage);
        }
        // Updated last so that the comparisons above see the previous page.
        currentPage = newPage;
    }

    /**
     * Forwarded so that the switcher and this controller's touch callback work with the same
     * spotter.
     */
    public void setQueueSpotter(PlayerQueueSpotter queueSpotter) {
        this.queueSpotter = queueSpotter;
        if (queueSwitcher != null) {
            queueSwitcher.setQueueSpotter(queueSpotter);
        }
    }

    /**
     * 加载上次播放队列
     */
    public void loadQueue() {
        // When any of these playback states holds, the page is hidden and nothing is loaded. Queue
        // mode 1 is one of these states.
        if (PlaybackServiceUtil.getQueueMode() == 1 || KGFmPlaybackServiceUtil.isKGFmPlaying()
                || KGFmPlaybackServiceUtil.isKGFmBuffering() || KGFmPlaybackServiceUtil.isKGFmPrepared()
                || KGFmPlaybackServiceUtil.isRunnerRadioActive() || PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive()) {
            setHeaderVisibility(View.GONE);
            queueSwitcher.layoutChildren();
            return;
        }
        // The queue size is read on an IO thread, and the result is handled on the main thread.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        return PlaybackServiceUtil.getQueueSize();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // A size of zero or null leaves the current page exactly as it is. Only a
                        // positive size asks PlayableCache to load and call back onResult.
                        if(integer != null && integer > 0){
                            PlayableCache.getInstance().loadPlayable(LastPlayableQueueController.this);
                        }
                    }
                });
    }

    @Override
    public void onResult(ArrayList<KGMusicWrapper> playable) {
        // A list with at least one song fills the page. A null or empty list detaches the page and
        // drops the views.
        if (playable != null && playable.size() >= 1) {
            showList(playable);
        } else {
            removeLastView();
        }
    }

    public void setHeaderVisibility(int visibility) {
        // Does nothing before the page has been inflated or after it has been removed.
        if (lastPlayableView != null) {
            lastPlayableView.setVisibility(visibility);
        }
    }

    public void setQueueHidden2(boolean hidden) {
        // Only a GuidePlayerQueueSpotter receives the hidden state.
        if (queueSpotter instanceof GuidePlayerQueueSpotter) {
            ((GuidePlayerQueueSpotter) queueSpotter).setQueueHidden(hidden);
        }
    }

    /**
     * Only the first child is checked. When its measured width is zero or less, the switcher lays
     * out its children again, so a switcher measured before it had a width gets sized.
     */
    public void ensureMeasured() {
        if (queueSwitcher != null && queueSwitcher.getChildCount() > 0) {
            View firstView = queueSwitcher.getChildAt(0);
            if (firstView.getMeasuredWidth() <= 0) {
                if (DebugLog.enabled) {
                    DebugLog.log("log.test", "Re-Range-Children-For Some Special Kind");
                }
                queueSwitcher.layoutChildren();
            }
        }
    }

    private void showList(ArrayList<KGMusicWrapper> playable) {
        // The page is inflated and added to the switcher only when listView is null, which is the
        // first call or the first call after removeLastView. Later calls only rebind the data.
        if (listView == null) {
            lastPlayableView = LayoutInflater.from(queueSwitcher.getContext())
                    .inflate(R.layout.view_last_playable, null);
            listView = (ListView) lastPlayableView
                    .findViewById(R.id.lv_last_playable);
            listView.setDividerHeight(0);
            titleView = (TextView) lastPlayableView
                    .findViewById(R.id.tv_title);
            countView = (TextView) lastPlayableView
                    .findViewById(R.id.tv_count);
            View bttomlineView = lastPlayableView.findViewById(R.id.player_queue_line);
            if (bttomlineView != null && dividerColor != null) {
                bttomlineView.setBackgroundColor(dividerColor);
            }
            // Makes the page fill the switcher in both directions.
            lastPlayableView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            queueSwitcher.addView(lastPlayableView);
            if (selectorRes != null) {
                listView.setSelector(selectorRes);
            }
            // A fresh adapter comes with each new page, so its colors are read from the skin at
            // this point.
            adapter = new LastPlayableAdapter();
        }
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lastPlayableView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        adapter.setSongs(playable);
        // The cached titles belong to the previous list, so they are dropped before rows bind
        // again.
        adapter.clearTitleCache();
        // notifyDataSetChanged below reads the same flag again through the adapter's override.
        adapter.setOnline(IpCheckHelper.isIpForbidden());
        listView.setOnItemClickListener(this);
        // The adapter is attached only once per page. After that, notifyDataSetChanged rebinds the
        // rows.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            // Scrolls back to the first row whenever the list has songs.
            listView.setSelection(0);
        }
        updateTitles();
        queueSwitcher.layoutChildren();
    }

    private void updateTitles() {
        if (titleView != null) {
            titleView.setText(queueSwitcher.getContext().getString(R.string.ku_last_playable_queue));
        }
        if (countView != null && adapter != null) {
            // The count is wrapped in full-width parentheses, so 12 songs show as "（12）".
            countView.setText("（" + String.valueOf(adapter.getCount()) + "）");
        }
    }

    private void removeLastView() {
        // Clearing lastPlayableView, listView and adapter makes the next showList inflate a new
        // page with a new adapter.
        if (lastPlayableView != null) {
            queueSwitcher.removeView(lastPlayableView);
            lastPlayableView = null;
            if (listView != null) {
                adapter = null;
                listView = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The adapter's list is copied into an array of the same size for the listener and
        // playAll.
        KGMusicWrapper[] songs = new KGMusicWrapper[adapter.getCount()];
        adapter.getSongs().toArray(songs);
        if (listener != null) {
            KGMusicWrapper song = songs[position];
            // The selection callback fires only for a non-null song that is available or when
            // isOnline is true. playAll then runs in every case.
            if (song != null && (song.isAvailable() || isOnline)) {
                listener.onQueueSongSelected(songs, position);
            }
        }
        // Plays the whole last queue starting at the tapped position.
        PlaybackServiceUtil.playAll(queueSwitcher.getContext(), songs, position, 0L, true, null);
        // After 200 ms the switcher returns to page 0 without animation.
        queueSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                queueSwitcher.setCurrentPage(0, false);
            }
        }, 200L);
        if (listener != null) {
            listener.onQueueSongClicked(position);
        }
        if (layoutRes == null) {
            reporter.reportBarTapLastSong();
        } else {
            reporter.reportTapLastSong();
        }
        // After 400 ms loadQueue runs again, so the page reflects the queue as it stands after
        // playAll. The page switch is posted first and so runs before the reload.
        queueSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQueue();
            }
        }, 400L);
    }

    public void applySkin() {
        if (adapter != null) {
            // Only the stored colors change, and rows take them up the next time they are bound,
            // since nothing here triggers a rebind.
            adapter.refreshTextColors();
        }
    }

    /** Ends a page slide of the switcher where it is, on the page it was showing. */
    public void stopScrolling() {
        if (queueSwitcher != null) {
            queueSwitcher.setCurrentPage(queueSwitcher.getCurrentPage(), false);
        }
    }

    /**
     * Keeps the songs list as a reference, text colors read from the skin, and a title cache keyed
     * by song hashCode. Each cache entry is an array holding the artist at index 0 and the track
     * at index 1.
     */
    private class LastPlayableAdapter extends BaseAdapter {
        private ArrayList<KGMusicWrapper> songs = new ArrayList<KGMusicWrapper>();

        /**
         * Read once when the adapter is built. refreshTextColors reads them again.
         */
        private int primaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        private int secondaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);

        /**
         * Filled from BackgroundServiceUtil.getAllHosts results. Two songs with the same hashCode
         * share one entry.
         */
        private SparseArray<String[]> titleCache = new SparseArray<String[]>();

        /**
         * Holds the row's child views so recycled rows skip findViewById. Several of them are
         * hidden on every bind.
         */
        class ViewHolder2 {
            LinearLayout nameLayout;
            TextView indexView;
            ImageView iconView;
            TextView nameView;
            QueueSingerTitleView trackNameView;
            QueueSongTitleView artistNameView;
            ImageView deleteButton;
            RelativeLayout downloadLayout;
            SkinBasicTransIconBtn downloadIcon;// 下载图标
            ImageView downloadSpan;
            ImageView favorButton;
            ImageView dragHandle;
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void clearTitleCache() {
            if (titleCache != null) {
                titleCache.clear();
            }
        }

        public void refreshTextColors() {
            primaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
            secondaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        public KGMusicWrapper getSong(int position) {
            // ArrayList.get throws for a position outside the list.
            return songs.get(position);
        }

        public ArrayList<KGMusicWrapper> getSongs() {
            return songs;
        }

        public void setSongs(ArrayList<KGMusicWrapper> songs) {
            // Stores the reference it is given without copying, so clearSongs later empties the
            // caller's list.
            this.songs = songs;
        }

        public void clearSongs() {
            if (songs != null) {
                songs.clear();
            }
        }

        /**
         * Inflates a row only when there is no view to recycle. Every bind then resets which
         * children are visible, so recycled rows start from the same state. Titles come from one
         * of three sources: the song name with the unknown-artist label, the title cache, or an IO
         * lookup of the song's hash.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(queueSwitcher.getContext()).inflate(layoutRes == null ? R.layout.player_queue_list_item_2 : layoutRes.intValue(), null);
                holder = new ViewHolder2();
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.player_queue_name_layout);
                holder.indexView = (TextView) convertView.findViewById(R.id.index);
                holder.iconView = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.trackNameView = (QueueSingerTitleView) convertView.findViewById(R.id.track_name);
                holder.artistNameView = (QueueSongTitleView) convertView.findViewById(R.id.artist_name);

                holder.trackNameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.artistNameView.setEllipsize(TextUtils.TruncateAt.END);

                holder.deleteButton = (ImageView) convertView.findViewById(R.id.player_list_del);
                holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.player_list_download);
                holder.downloadIcon = (SkinBasicTransIconBtn) convertView.findViewById(R.id.player_list_download_ic);
                holder.downloadSpan = (ImageView) convertView.findViewById(R.id.player_list_download_span);
                holder.favorButton = (ImageView) convertView.findViewById(R.id.player_list_favor);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

                if (hideView != null) {
                    holder.nameView.setPadding(hideView.left, hideView.top, hideView.right, hideView.bottom);
                }
                if (textPadding != null) {
                    holder.trackNameView.setPadding(textPadding.left, textPadding.top, textPadding.right, textPadding.bottom);
                    holder.artistNameView.setPadding(textPadding.left, textPadding.top, textPadding.right, textPadding.bottom);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // These children stay hidden in this list, even on recycled rows.
            ViewVisibilityHelper.setVisibility(View.GONE, holder.iconView, holder.deleteButton,
                    holder.downloadLayout, holder.downloadIcon, holder.downloadSpan, holder.favorButton,
                    holder.dragHandle);
            ViewVisibilityHelper.setVisibility(View.VISIBLE, holder.indexView, holder.nameLayout,
                    holder.trackNameView, holder.artistNameView);
            // The index is one-based and zero-padded by formatIndex.
            holder.indexView.setText(formatIndex(position));


            final KGMusicWrapper m = getSong(position);
            // The song's info is refreshed before its fields are read for display.
            m.refreshInfo();

            final ViewHolder2 viewHolder = holder;
            // Both title views are tagged with the song's hashCode before any async work starts,
            // so callbacks can tell whether the row still shows this song.
            viewHolder.trackNameView.setTag(m.hashCode());
            viewHolder.artistNameView.setTag(m.hashCode());

            // A non-local song whose artist equals the unknown-artist string is shown directly,
            // with no lookup.
            if (!m.isLocal() && m.getSong().getArtistName()
                    .equals(queueSwitcher.getContext().getResources().getString(R.string.unknown_artist_name))) {
                String unKnown = queueSwitcher.getContext().getResources().getString(R.string.unknown_artist_name);
                String songName = m.getSong().getSongName();
                viewHolder.trackNameView.setText(songName == null ? null : songName.trim());
                viewHolder.artistNameView.setText(unKnown != null ? unKnown.trim() : null);
            } else if (titleCache.get(m.hashCode()) != null) {
                String[] names = titleCache.get(m.hashCode());
                String artist = names[0];
                String track = names[1];
                viewHolder.trackNameView.setText(track == null ? null : track.trim());
                viewHolder.artistNameView.setText(artist != null ? artist.trim() : null);
            } else {
                // For example, a row starts a lookup for song A and is then recycled for song B,
                // which re-tags it with B's hashCode. A's names are still cached when they arrive,
                // but they are not drawn on the row.
                Observable.just(m.getHash())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<String, String[]>() {
                            @Override
                            public String[] call(String hash) {
                                return BackgroundServiceUtil.getAllHosts(hash);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String[]>() {
                            @Override
                            public void call(String[] names) {
                                titleCache.put(m.hashCode(), names);
                                String artist = names[0];
                                String track = names[1];
                                if (viewHolder.trackNameView != null) {
                                    if (m.hashCode() == (Integer) viewHolder.trackNameView.getTag()) {
                                        viewHolder.trackNameView.setText(track == null ? null : track.trim());
                                    }
                                }
                                if (viewHolder.artistNameView != null) {
                                    if (m.hashCode() == (Integer) viewHolder.artistNameView.getTag()) {
                                        viewHolder.artistNameView.setText(artist != null ? artist.trim() : null);
                                    }
                                }
                                // The views are relaid out even when the tag no longer matches.
                                viewHolder.trackNameView.setMeasured(true);
                                viewHolder.trackNameView.relayout();
                                viewHolder.artistNameView.setMeasured(true);
                                viewHolder.artistNameView.relayout();
                            }
                        });
            }

            // Relays out the titles set synchronously above. When a lookup is pending, the text is
            // filled in later by the callback.
            viewHolder.trackNameView.setMeasured(true);
            viewHolder.trackNameView.relayout();
            viewHolder.artistNameView.setMeasured(true);
            viewHolder.artistNameView.relayout();

            // A selectable row gets full colors and marks its song selectable. With skin colors,
            // an unselectable row is drawn at 30% alpha, for example the primary text color with
            // alpha scaled by 0.3f. With a custom layout, both titles use the secondary resource
            // color.
            if (m.isAvailable() || isOnline) {
                if (viewHolder.trackNameView instanceof QueueSingerTitleView) {
                    ((QueueSingerTitleView) viewHolder.trackNameView).setIsCanSelect(true);
                }
                if (viewHolder.artistNameView instanceof QueueSongTitleView) {
                    ((QueueSongTitleView) viewHolder.artistNameView).setIsCanSelect(true);
                }
                m.setSelectable(true);
                if (layoutRes != null) {
                    viewHolder.trackNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_primary_text_color));
                    viewHolder.artistNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                } else {
                    viewHolder.trackNameView.setTextColor(primaryTextColor);
                    viewHolder.artistNameView.setTextColor(secondaryTextColor);
                }
            } else {
                if (viewHolder.trackNameView instanceof QueueSingerTitleView) {
                    ((QueueSingerTitleView) viewHolder.trackNameView).setIsCanSelect(false);
                }
                if (viewHolder.artistNameView instanceof QueueSongTitleView) {
                    ((QueueSongTitleView) viewHolder.artistNameView).setIsCanSelect(false);
                }
                if (layoutRes != null) {
                    viewHolder.trackNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                    viewHolder.artistNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                } else {
                    viewHolder.trackNameView.setTextColor(ColorUtils.withAlpha(primaryTextColor, 0.3f));
                    viewHolder.artistNameView.setTextColor(ColorUtils.withAlpha(secondaryTextColor, 0.3f));
                }
            }

            // With isOnline false, the row is checked again against a local copy of the file.
            if (!isOnline) {
                bindSelectable(m.getHash(), m.getPath(), position, viewHolder.trackNameView, viewHolder.artistNameView);
            }
            return convertView;
        }


        /**
         * Returns at once when the hash or path is empty. Otherwise the local-file lookup runs on
         * IO, because observeOn moves the map step onto that scheduler, and the result is applied
         * on the main thread. Errors are dropped by the empty error action.
         */
        private void bindSelectable(final String hash, final String path, final int position,
                                    final TextView trackNameView, final TextView artistNameView) {
            if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(path)) {
                return;
            }
            // The row's tag as it stood when the call was made. The callback compares it with the
            // current tag to detect that the row was recycled.
            final Object rowTag = trackNameView.getTag();
            Observable.just(null)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object o) {
                            Boolean existsLocalFile = KGFileDao.existsLocalFile(path, hash);
                            return existsLocalFile;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                                   @Override
                                   public void call(Object theValue) {
                                       boolean selected = (Boolean) theValue;
                                       boolean sameRow = rowTag != null && rowTag.equals(trackNameView.getTag());
                                       // A local file makes the row selectable again, but only
                                       // when the row still shows the same song.
                                       if (selected) {
                                           if (!sameRow) {
                                               return;
                                           }
                                           if (trackNameView instanceof QueueSingerTitleView) {
                                               ((QueueSingerTitleView) trackNameView).setIsCanSelect(true);
                                           }
                                           if (artistNameView instanceof QueueSongTitleView) {
                                               ((QueueSongTitleView) artistNameView).setIsCanSelect(true);
                                           }
                                           if (layoutRes != null) {
                                               trackNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_primary_text_color));
                                               artistNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                                           } else {
                                               trackNameView.setTextColor(primaryTextColor);
                                               artistNameView.setTextColor(secondaryTextColor);
                                           }
                                       } else {
                                           // The song is marked unselectable even when the row was
                                           // recycled, so the model stays right while only the
                                           // drawing is skipped.
                                           if (getSong(position) != null) {
                                               getSong(position).setSelectable(false);
                                           }
                                           if (!sameRow) {
                                               return;
                                           }
                                           if (trackNameView instanceof QueueSingerTitleView) {
                                               ((QueueSingerTitleView) trackNameView).setIsCanSelect(false);
                                           }
                                           if (artistNameView instanceof QueueSongTitleView) {
                                               ((QueueSongTitleView) artistNameView).setIsCanSelect(false);
                                           }
                                           if (layoutRes != null) {
                                               trackNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                                               artistNameView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.player_queue_secondary_text_color));
                                           } else {
                                               trackNameView.setTextColor(ColorUtils.withAlpha(primaryTextColor, 0.3f));
                                               artistNameView.setTextColor(ColorUtils.withAlpha(secondaryTextColor, 0.3f));
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    //do nothing
                                }
                            });
        }

        /**
         * Builds a one-based index zero-padded to a width taken from the digit count of getCount.
         * With 50 songs, index 4 gives "05". With 150 songs, index 4 gives "05" and index 120
         * gives "121". With 1200 songs, index 500 gives "501" and index 1100 gives "1101". With 5
         * songs, index 0 gives "1".
         */
        private String formatIndex(int index) {
            int length = String.valueOf(getCount()).length();
            if (index > 98 || length < 3) {
                if (index <= 998 && length >= 4) {
                    length -= 1;
                }
            } else {
                length -= 2;
                // A width of at least 2 applies to indexes 0–98 when the list has three or more
                // digits.
                if (length < 2) {
                    length = 2;
                }
            }

            String formatted = "";
            index += 1;
            String format = "%0" + length + "d";
            formatted = String.format(format, index);
            return formatted;
        }

        public void setOnline(boolean isOnline) {
            // Writes the controller's shared flag, which getView and onItemClick read.
            LastPlayableQueueController.this.isOnline = isOnline;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reads the flag again on every data change, so a value set through setOnline lasts
            // only until the next notify.
            LastPlayableQueueController.this.isOnline = IpCheckHelper.isIpForbidden();
            super.notifyDataSetChanged();
        }
    }

    /**
     * An inner, non-static class, so instances need an enclosing controller. Each method does
     * nothing, and callers override the ones they need.
     */
    public class QueueEventListener {
        /**
         * Receives the full last-queue array and the tapped index, only for a selectable row.
         */
        public void onQueueSongSelected(KGMusicWrapper[] songs, int selectedIndex) {
            //do nothing
        }

        /**
         * Called after every page selection with the new page number.
         */
        public void onQueuePage(int page) {
            //do nothing
        }

        /**
         * Called on every tap, after playAll has been requested.
         */
        public void onQueueSongClicked(int position) {
            //do nothing
        }
    }

    /**
     * Each method submits an EasyTraceTask with its own id and source label through
     * BackgroundServiceUtil.trackTask, using the switcher's context. The "Bar" methods are chosen
     * when layoutRes is null, and the others when it is set.
     */
    private class QueueTraceReporter {
        /**
         * Sent when the view returns to page 0 from another page.
         */
        public void reportReturnToCurrent() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.LAST_QUEUE_RETURN_CURRENT)
                    .setSource("播放页-播放页右下角播放列表-上次播放队列-返回当前播放列表"));
        }

        /**
         * Sent on a tap in the last queue.
         */
        public void reportTapLastSong() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.LAST_QUEUE_TAP_SONG)
                    .setSource("播放页-播放页右下角播放列表-上次播放队列-点击上次播放队列的某一首歌"));
        }

        /**
         * Sent on entering page 1 from another page.
         */
        public void reportLastQueue() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.LAST_QUEUE_OPEN)
                    .setSource("播放页-播放页右下角播放列表-上次播放队列"));
        }

        /**
         * The layoutRes-null counterpart of reportReturnToCurrent.
         */
        public void reportBarReturn() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.BAR_QUEUE_RETURN_CURRENT)
                    .setSource("播放bar条-播放队列展示-上次播放队列-返回当前播放列表"));
        }

        /**
         * The layoutRes-null counterpart of reportTapLastSong.
         */
        public void reportBarTapLastSong() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.BAR_QUEUE_TAP_SONG)
                    .setSource("播放bar条-播放队列展示-上次播放队列-点击上次播放队列的某一首歌"));
        }

        /**
         * The layoutRes-null counterpart of reportLastQueue.
         */
        public void reportBarLastQueue() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(queueSwitcher.getContext(),
                    EasyTraceIds.BAR_QUEUE_OPEN)
                    .setSource("播放bar条-播放队列展示-上次播放队列"));
        }
    }
}
