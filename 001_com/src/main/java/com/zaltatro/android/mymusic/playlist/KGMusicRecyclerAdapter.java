/*
 * Feeds a song list to a recycler view. setItems holds back songs that require a fee, have timed
 * out, and are neither marked nor favorite; the rest become the shown rows. Depending on the
 * showHiddenOnly flag from the last setItems call, held-back songs are either appended to the
 * shown rows or kept in a separate list that getItem, getTotalCount and getFullList join on read.
 * ItemViewHolder draws each row from getItem, applying per-song mark and favorite overrides that
 * updateItemStates stores in two maps. Clicking a row's play icon queues its position and adds the
 * queued songs to playback after a fly animation; the menu button opens a dialog built in
 * showItemMenu.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.CenteredImageSpan;
import com.zaltatro.android.common.widget.songItem.SongItemHolderFactory;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.FavoriteMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.InfoMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 歌曲列表适配器
 */
public class KGMusicRecyclerAdapter extends AbstractRecyclerEditModeAdapter<KGMusicForUI> {

    /**
     * Keyed by song id. When a row is bound, entry 0 replaces the song name and entry 1 the singer
     * name. A null entry falls back to the song's own text.
     */
    private HashMap<Long, List<SpannableString>> spannableNames;
    /**
     * Maps song id to mark state (1 marked, 0 not). It stays null until updateItemStates runs.
     * Binding always prefers it; setItems reads it only for songs that are not marked themselves.
     */
    private HashMap<Long, Integer> itemStates;
    /**
     * Maps song id to favorite flag, filled by updateItemStates. Row binding prefers it over the
     * song's own flag, but setItems ignores it when deciding what to hold back.
     */
    private HashMap<Long, Boolean> itemFavorites;
    /**
     * Set to false by the constructor when the fragment's activity index is 4 or 35; handed to
     * every row through setPlaylistParams.
     */
    protected boolean showPlayIcon = true;
    protected Playlist playlist = new Playlist();
    protected boolean hasHeader = false;
    protected boolean editMode = false;
    /**
     * Stays -1 until setSortMode is called; isDefaultSortMode treats only 0 as the default order.
     */
    protected int sortMode = -1;
    /** 是否显示new标记 */
    protected boolean showNewMark = false;
    protected boolean canUseNetService = true;
    protected boolean showMenu = true;
    /**
     * Passed to each row's bindData; the value 10 also hides the divider and applies the compact
     * style.
     */
    private int listType = 5;
    /**
     * Songs setItems held back. When showHiddenOnly is true they are also appended to datas;
     * otherwise they live only here and join the rows through getItem and getFullList.
     */
    private List<KGMusicForUI> hiddenItems = new ArrayList<KGMusicForUI>();
    private OnDragListener dragListener;
    /**
     * True means held-back songs already sit at the end of datas, so getHiddenCount reports 0.
     * False means they are counted and read from hiddenItems instead.
     */
    private boolean showHiddenOnly = true;
    private Context context;

    private DelegateFragment fragment;
    public LayoutInflater layoutInflater;
    /**
     * Index in datas of the current song, updated by the constructor, getPlayingPosition and
     * updatePlayingHash; each keeps the last value when nothing matches.
     */
    private int playingPosition;
    private Bitmap newMarkBitmap;
    private OnDataChangeListener onDataChangeListener;
    private String source;
    private Resources resources;
    private float itemHeight;
    /**
     * Receives the song when its upload menu item fires; release sets it to null.
     */
    private Action1<KGMusicForUI> itemCallback;

    /**
     * Fired when a play-icon fly animation finishes, before the posted step adds the queued songs
     * to playback.
     */
    public interface OnDataChangeListener {
        void onDataChanged();
    }

    /**
     * Resources come from the fragment's activity and the flags from getArguments, so the fragment
     * must be attached and have arguments when the adapter is built.
     */
    public KGMusicRecyclerAdapter(DelegateFragment fragment, List<KGMusicForUI> lists, OnDragListener listener,
                                  Action1<KGMusicForUI> itemCallback, int listType) {
        this.itemCallback = itemCallback;
        this.listType = listType;
        context = fragment.getActivity();
        resources = context.getResources();
        itemHeight = resources.getDimension(R.dimen.list_menu_item_height);
        this.fragment = fragment;
        int activityIndex = fragment.getArguments().getInt("activity_index_key", -1);
        if (activityIndex == 4 ||
                activityIndex == 35) {
            showPlayIcon = false;
        }

        setData(lists);

        // The scan walks the given list rather than datas. For example, if the current song sits
        // at index 3, playingPosition becomes 3. With no match it keeps the int default 0, which
        // is also what an empty list or empty queue sets.
        if (lists != null && lists.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil.isCurrentSong(lists.get(i).getMusic())) {
                    playingPosition = i;
                    break;
                }
            }
        } else {
            playingPosition = 0;
        }
        layoutInflater = this.fragment.getLayoutInflater(null);
        this.dragListener = listener;
        newMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kg_ic_audio_item_new_mark);
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Uses the song id so each row's id follows its song, not its index; an out-of-range position
     * falls back to the base id.
     */
    @Override
    public long getItemId(int position) {
        if (getItem(position) != null) {
            return getItem(position).getSongId();
        }
        return super.getItemId(position);
    }

    /**
     * 根据Id删除歌曲
     */
    @Deprecated
    public synchronized void removeItemById(long id) {
        // Compares the music id, not the song id, and removes only the first match from datas;
        // hiddenItems is left alone.
        int size = getDatas().size();
        for (int i = 0; i < size; i++) {
            if (getDatas().get(i).getMusic().getMusicId() == id) {
                getDatas().remove(i);
                break;
            }
        }
    }

    /**
     * 设置要显示的数据
     * 
     * @param showHiddenOnly 为 true 时需隐藏的歌曲追加到列表末尾
     * @return 未追加时返回需隐藏歌曲的数量，否则为 0
     */
    public synchronized int setItems(List<KGMusicForUI> datas, boolean showHiddenOnly) {
        // A null list changes nothing and returns 0. Otherwise both lists are rebuilt from
        // scratch.
        if (datas != null) {
            this.datas.clear();
            hiddenItems.clear();
            this.showHiddenOnly = showHiddenOnly;
            for (int i = 0; i < datas.size(); i++) {
                KGMusicForUI music = datas.get(i);
                // The song's own mark wins. The map override is consulted only when the song is
                // unmarked, so a map entry can mark a song but never unmark it here.
                int state = music.isMarked() ? 1 : 0;
                if (state == 0 && itemStates != null && itemStates.size() > 0 && itemStates.containsKey(music.getSongId())) {
                    state = itemStates.get(music.getSongId());
                }
                boolean isFavorite = music.isFavorite();
                boolean needsFee = FeeChecker.isFeeRequired(music.getFeeInfo());
                // Example: a fee-required, timed-out song with state 0 that is not a favorite is
                // held back. Marking it (state 1) or making it a favorite keeps it shown.
                boolean needsHidden = needsFee && FeeChecker.isTimeout(music.getFeeInfo()) && state != 1 && !isFavorite;
                if (needsHidden) {
                    hiddenItems.add(music);
                } else {
                    this.datas.add(music);
                }
            }

            // Example: 10 songs with 3 held back. With false, datas holds 7 and the call returns
            // 3. With true, datas holds all 10, the 3 held back last, and the call returns 0.
            if (!showHiddenOnly) {
                return hiddenItems.size();
            }
            for (int i = 0; i < hiddenItems.size(); i++) {
                KGMusicForUI music = hiddenItems.get(i);
                this.datas.add(music);
            }
        }
        return 0;
    }

    public int getHiddenCount() {
        if (!showHiddenOnly) {
            return hiddenItems.size();
        }
        return 0;
    }

    /**
     * Shown rows plus the separately kept held-back songs; with showHiddenOnly true the second
     * term is 0 because they are already in datas.
     */
    public int getTotalCount() {
        return getDatas().size() + getHiddenCount();
    }

    /** The rows a drag can move over: the shown songs, without the hidden ones kept apart. */
    public int getItemCountForDrag() {
        return getDatas().size();
    }

    /**
     * Builds a fresh joined list on every call. Example: with 7 shown, 3 kept apart and
     * showHiddenOnly false, position 8 returns hiddenItems[1]. Positions outside the total return
     * null.
     */
    public KGMusicForUI getItem(int position) {
        List<KGMusicForUI> musics = new ArrayList<KGMusicForUI>();
        musics.addAll(datas);
        if (!showHiddenOnly) {
            musics.addAll(hiddenItems);
        }

        if (position >= 0 && position < getTotalCount()) {
            return musics.get(position);
        }
        return null;
    }

    public void setSpannableNames(HashMap<Long, List<SpannableString>> spannableNames) {
        this.spannableNames = spannableNames;
    }

    /**
     * Song ids of 0 or less are skipped. Both maps are created lazily and only gain or overwrite
     * entries, so states persist across later setItems calls.
     */
    public void updateItemStates(List<KGMusicForUI> items) {
        if (items == null) {
            return;
        }
        if (itemStates == null) {
            itemStates = new HashMap<Long, Integer>();
        }
        if (itemFavorites == null) {
            itemFavorites = new HashMap<Long, Boolean>();
        }
        for (KGMusicForUI item : items) {
            if (item.getSongId() > 0) {
                itemStates.put(item.getSongId(), item.isMarked() ? 1 : 0);
            }
            if (item.getSongId() > 0) {
                itemFavorites.put(item.getSongId(), item.isFavorite());
            }
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        // Each holder gets a fresh content view from the factory; its click and touch listeners
        // are wired once in the holder's constructor.
        return new ItemViewHolder((SongItemHolderFactory.SongContentHolder) new SongItemHolderFactory(
                parent.getContext()).createHolder(), this);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // A null item from an out-of-range position reaches bindData, which returns early and
            // leaves the row as it was.
            holder.bindData(getItem(position), position);
        }
    }

    public void setCanUseNetService(boolean canuse) {
        this.canUseNetService = canuse;
    }

    @Override
    public long[] getSongIds() {
        // Covers datas only, so songs kept apart from the rows are not included; the order matches
        // the rows.
        List<KGMusicForUI> list = getDatas();
        long[] ids = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i).getSongId();
        }
        return ids;
    }

    /**
     * 获取适配器列表
     */
    public List<KGMusicForUI> getItems() {
        return getDatas();
    }

    /**
     * 获取适配器列表
     */
    public List<KGMusicForUI> getAllItems() {
        return getFullList();
    }

    /** Every song: the shown rows, then the hidden ones while they are kept apart. */
    public List<KGMusicForUI> getFullList() {
        // Returns a new list, so callers can change it without touching the adapter's lists.
        List<KGMusicForUI> list = new ArrayList<KGMusicForUI>(getDatas());
        if (!showHiddenOnly) {
            list.addAll(hiddenItems);
        }
        return list;
    }

    /**
     * Covers datas only; an empty or null list yields a zero-length array.
     */
    public KGMusicForUI[] toArray() {
        List<KGMusicForUI> list = getDatas();
        if (list != null && list.size() > 0) {
            return list.toArray(new KGMusicForUI[list.size()]);
        }
        return new KGMusicForUI[0];
    }

    @Override
    public int getDataCount() {
        return getTotalCount();
    }

    @Override
    public void clearData() {
        // Clears datas only; hiddenItems and showHiddenOnly remain, so getTotalCount can stay
        // above 0 afterwards.
        synchronized (this) {
            getDatas().clear();
        }
    }

    /**
     * Holds the adapter through a weak reference. Every adapterRef.get() call assumes the adapter
     * is still reachable while rows are bound or touched.
     */
    private class ItemViewHolder extends KGRecyclerView.ViewHolder<KGMusicForUI> {
        private SongItemHolderFactory.SongContentHolder songItemHolder;
        private WeakReference<KGMusicRecyclerAdapter> adapterRef;
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the drag handle starts a drag and consumes the event. Without a drag
                // listener it returns false, so the touch is passed on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(adapterRef.get().dragListener != null){
                        adapterRef.get().dragListener.onDragStart(ItemViewHolder.this);
                        return true;
                    }
                }
                return false;
            }
        };

        public ItemViewHolder(SongItemHolderFactory.SongContentHolder songItemHolder, KGMusicRecyclerAdapter adapter) {
            super(songItemHolder.getValue());
            adapterRef = new WeakReference<>(adapter);
            this.songItemHolder = songItemHolder;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both click listeners are shared adapter fields; they read the row position from tags
            // on the clicked view.
            this.songItemHolder.songItem.getInsetPlayIcon().setOnClickListener(adapterRef.get().playIconClickListener);
            this.songItemHolder.songItem.getToggleMenuBtn().setOnClickListener(adapterRef.get().menuClickListener);
            this.songItemHolder.divider = itemView.findViewById(R.id.divider);
            this.songItemHolder.songItem.getDragView().setOnTouchListener(touchListener);
        }

        @Override
        public void bindData(final KGMusicForUI data, final int position) {
            // Guards against the null that getItem returns for out-of-range positions.
            if (data == null) {
                return;
            }

            // 模式
            songItemHolder.songItem.setEditMode(adapterRef.get().isEditMode());
            songItemHolder.songItem.setAudioSelectedPos(position);

            {
                // Unlike setItems, a map entry here overrides the song's own mark in both
                // directions. Example: a marked song whose map value is 0 is drawn unmarked.
                int state = data.isMarked() ? 1 : 0;
                if (adapterRef.get().itemStates != null && data.getSongId() > 0
                        && adapterRef.get().itemStates.containsKey(data.getSongId())) {
                    state = adapterRef.get().itemStates.get(data.getSongId());
                }
                boolean isFavorite = data.isFavorite();
                if (adapterRef.get().itemFavorites != null && data.getSongId() > 0
                        && adapterRef.get().itemFavorites.containsKey(data.getSongId())) {
                    isFavorite = adapterRef.get().itemFavorites.get(data.getSongId());
                }
                songItemHolder.songItem.setPlaylistParams(adapterRef.get().isDefaultSortMode(), adapterRef.get().showPlayIcon, adapterRef.get().playlist, state,
                        isFavorite);
            }

            {
                songItemHolder.songItem.bindData((Object) data, listType);
                songItemHolder.songItem.setCanUseNetService(adapterRef.get().canUseNetService);
            }

            // 分割线 画不画
            {
                if (listType == 10) {
                    songItemHolder.divider.setVisibility(View.GONE);
                    songItemHolder.songItem.applyCompactStyle();
                } else {
                    songItemHolder.divider.setVisibility(View.VISIBLE);
                }
            }

            // 新歌标记
            if (data.getNewFlag() == 1 && adapterRef.get().showNewMark) {
                if (adapterRef.get().newMarkBitmap == null) {
                    adapterRef.get().newMarkBitmap = BitmapFactory.decodeResource(
                            adapterRef.get().context.getResources(),
                            R.drawable.kg_ic_audio_item_new_mark);
                }
                songItemHolder.songItem.getSongNameView().append(createIconSpan(
                        adapterRef.get().newMarkBitmap));
            }

            // Only tag type -1 shows the tag icon; every other value hides it.
            if (data.getTagType() == -1) {
                songItemHolder.songItem.getTagIconView().setVisibility(View.VISIBLE);
            } else {
                songItemHolder.songItem.getTagIconView().setVisibility(View.GONE);
            }

            // 音质
            QualityIconHelper.setIconBitmap(songItemHolder.songItem.getQualityIcon(),
                    QualityIconHelper.getInstance(context).getMusicBitmap(data));

            // A non-null entry must hold at least two items: index 0 is the song name and index 1
            // the singer name.
            if (adapterRef.get().spannableNames != null){
                List<SpannableString> names = adapterRef.get().spannableNames.get(data.getSongId());
                if(names != null){
                    songItemHolder.songItem.getSongNameView().setText(names.get(0) == null ? data.getSongName() : names.get(0));
                    songItemHolder.songItem.getSingerNameView().setText(names.get(1) == null ? data.getSingerName() : names.get(1));
                }
            }
        }
    }


    public void showItemMenu(int position) {
        List<IconEntry> items;
        // Hides the soft keyboard before the range check, so it happens even for an invalid
        // position.
        fragment.hideSoftInput();

        // Bounded by datas, so songs kept apart from the rows never get a menu.
        if (position < 0 || position >= getDatas().size()) {
            return;
        }

        KGMusicForUI music = getItem(position);
        items = new BasicMenuFactory().createMenuItems(context, fragment, music);
        // Share, favorite, singer and info items from the basic factory are removed; the upload
        // item is added afterward only when showMenu is set.
        MusicMenuDialog.removeMenuItems(items, ShareMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, FavoriteMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, SingerMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, InfoMenuItem.class);


        if (showMenu) {
            items.add(new UploadMenuItem(context, fragment, new Action0(){
                @Override
                public void call() {
                    if (itemCallback != null){
                        itemCallback.call(music);
                    }
                }
            }));
        }

        MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(
                fragment, music, items);
        // Share stays off, VIP display follows the song, and the two trace codes tag the dialog's
        // exposure and clicks.
        builder.setShowShare(false)
                .setNeedsLoad(true)
                .setShowVip(MusicMenuDialog.needsVip(music))
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .loadAndShow();
    }

    /**
     * Rescans datas on each call. An empty list returns 0 without changing the field; no match
     * returns the last known position.
     */
    public int getPlayingPosition() {
        if (getDatas() == null || getDatas().size() <= 0) {
            return 0;
        }

        int size = getDatas().size();
        for (int i = 0; i < size; i++) {
            KGMusicForUI music = getDatas().get(i);
            if (PlaybackServiceUtil.isCurrentSong(music)) {
                playingPosition = i;
                break;
            }
        }
        return playingPosition;
    }

    @Override
    public int[] getAllPositions() {
        int[] positions = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            positions[i] = i;
        }
        return positions;
    }

    /**
     * Positions from play-icon clicks waiting for the fly animation. Each click starts its own
     * animation; the first posted run adds every queued position and clears the list, so later
     * runs find it empty or holding only newer clicks.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private View.OnClickListener playIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The view must carry an Integer under this tag key; the loop unboxes each queued
            // value.
            Integer position = (Integer) v.getTag(R.id.audio_list_adapter_position);
            selectedPositions.add(position);
            FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // The adds are posted to the view's queue, so onDataChanged below fires before
                    // any song is added.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            UserVipHelper.setPlaySource("收藏");
                            for (Integer pos : selectedPositions) {
                                // Positions can be stale if the rows changed during the animation;
                                // out-of-range ones are skipped.
                                if (pos < 0 || pos >= getDatas().size()) {
                                    continue;
                                }
                                KGMusicForUI music = getDatas().get(pos);
                                try {
                                    // A failing add is printed and the loop continues with the
                                    // next position.
                                    PlaybackServiceUtil.addSong(context, music, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                                } catch (CommonException e) {
                                    e.printStackTrace();
                                }
                            }
                            selectedPositions.clear();
                        }
                    });
                    if (onDataChangeListener != null) {
                        onDataChangeListener.onDataChanged();
                    }
                }
            });
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's plain tag must hold the row position as an Integer.
            int position = (Integer) v.getTag();
            showItemMenu(position);
            // The trace carries the source from setSource3, which is null if it was never set.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,EasyTraceIds.SONG_ITEM_MENU_CLICK).setSource(source));
        }
    };

    public void handleSelectionAll(QuickMenuHelper.MenuAnimationListener listener, boolean isAll) {

    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
        handleSelectionAll(listener, false);
    }

    public void showMenuAt(int position) {
        showItemMenu(position);
    }

    public void setSource3(String source) {
        this.source = source;
    }

    public boolean isDefaultSortMode() {
        return sortMode == 0;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; rows pick it up the next time they are bound.
     */
    @Override
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    /**
     * The image span covers characters 1 to 5 ("icon"), leaving the leading space as a gap. With a
     * null or recycled bitmap, the plain text is returned.
     */
    private SpannableString createIconSpan(Bitmap bitmap) {
        SpannableString ss = new SpannableString(" icon");
        if (bitmap != null && !bitmap.isRecycled()) {
            ss.setSpan(new CenteredImageSpan(context, bitmap), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.onDataChangeListener = listener;
    }

    /**
     * The song with this hash is the one now playing (the service's stop-state broadcast): its row
     * becomes the playing position and the rows are drawn again. An unknown hash keeps the last
     * position.
     */
    public void updatePlayingHash(String hash) {
        // Matching ignores case and looks only at datas; the view is redrawn even when no song
        // matched.
        if (hash == null) {
            return;
        }
        for (int i = 0; i < getDatas().size(); i++) {
            KGMusicForUI music = getDatas().get(i);
            if (music != null && hash.equalsIgnoreCase(music.getHashValue())) {
                playingPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /** Rows open their menu in a dialog (showItemMenu), never inline, so none is expanded. */
    public boolean isMenuExpanded() {
        return false;
    }

    /** The page's view is gone: drops the queued plays and the page's listeners. */
    public void release() {
        // Clearing the queue means an already posted play-icon run adds nothing, and the null
        // listener skips onDataChanged.
        selectedPositions.clear();
        onDataChangeListener = null;
        dragListener = null;
        itemCallback = null;
    }

    public void setSearchKeyword(String keyword) {
    }

    /**
     * Called with the row's holder when its drag handle receives a press.
     */
    public interface OnDragListener {
        void onDragStart(KGRecyclerView.ViewHolder vh);
    }

    public int getRawPosition(int position) {
        return position;
    }

    public void refreshLayout() {
    }

    public boolean isDragEnabled() {
        return false;
    }
}
