/*
 * Backs a playlist's song list view. It keeps rows in the base adapter's list, builds each row
 * through SongItemHolderFactory, and gives every row the same play and menu click listeners.
 * partitionSongs splits an incoming list into ordinary songs and unpurchased, uncached full-pay
 * songs. Those trailing songs are either appended after the others or held apart and counted
 * separately. cacheSongFlags records cached and purchased flags by song id, which partitionSongs
 * and, in normal display mode, bindView consult ahead of the song's own fields. Each
 * notifyDataSetChanged first drops songs with an empty hash and re-reads netEnabled, and list
 * edits lock on the adapter itself.
 */
package com.zaltatro.android.mymusic.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.adapter.BaseSongAdapter;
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
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 罗列歌曲通用适配器
 */
public class PlaylistSongAdapter extends BaseSongAdapter<KGMusicForUI> {
    /**
     * Called from notifyDataSetChanged after empty-hash songs are removed and before the base
     * class notifies its observers.
     */
    private OnDataChangedListener dataChangeListener;
    /**
     * Starts at -1, so the adapter is not in normal mode (0) until setDisplayMode(0) is called;
     * only normal mode lets the flag maps override a row's cached and purchased state in bindView.
     */
    private int displayMode = -1;
    private OnAddedListener addedListener;
    /**
     * Song id mapped to 1 when cached and 0 otherwise, filled by cacheSongFlags; stays null until
     * that method first gets a non-null list.
     */
    private HashMap<Long, Integer> songFlags;
    /**
     * Song id mapped to the song's purchased flag, filled together with songFlags.
     */
    private HashMap<Long, Boolean> selectedFlags;
    private boolean editMode;
    private DelegateFragment fragment;
    private Context context;
    /**
     * For each song id, entry 0 replaces the song name text and entry 1 the singer name text in
     * bindView; a null entry keeps the plain name.
     */
    private HashMap<Long, List<SpannableString>> highlightSpans;

    /**
     * 更新歌曲列表
     */
    public synchronized void resetSongs(List<KGMusicForUI> list) {
        // Synchronized on the adapter, the same lock that insertSong, removeSongAt, clearSongs and
        // partitionSongs use, so a swap never interleaves with those edits.
        setMusicList(list);
    }

    /**
     * Turned off in the constructor for activity index 4 or 35 and passed to every row through
     * setPlaylistParams.
     */
    private boolean showIndexColumn = true;
    /**
     * Taken from the parent the first time any row is bound and never updated afterwards.
     */
    private int measuredWidth = -1;

    /**
     * The first row that is the current playback song at construction; 0 when the list is empty,
     * the queue is empty or nothing matches.
     */
    private int playingIndex;

    /**
     * Never null: it starts empty and loadPlaylist falls back to an empty Playlist; its collect
     * count is copied onto songs added with the play button.
     */
    private Playlist playlist = new Playlist();
    public LayoutInflater layoutInflater;
    /**
     * When non-null, every song menu gets an UploadMenuItem whose action passes the menu's row
     * position to this callback.
     */
    private rx.functions.Action1<Integer> removeCallback;
    /**
     * 用于标识是否屏蔽过滤至尾列表
     */
    private boolean trailingVisible = true;

    /**
     * Passed to bindData for each row.
     */
    private int tagMode;

    /**
     * The new-mark image is appended to a song name only while this is true and the song's new
     * flag is 1.
     */
    private boolean showNewMark = false;
    private Bitmap newMarkBitmap;

    public PlaylistSongAdapter(DelegateFragment fragment, List<KGMusicForUI> list,
            rx.functions.Action1<Integer> callback, int mode) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        Bundle bundle = fragment.getArguments();
        // A missing key gives -1, which keeps the index column visible.
        int activity_index = bundle.getInt("activity_index_key", -1);
        if (activity_index == 4 || activity_index == 35) {
            showIndexColumn = false;
        }
        setMusicList(list);

        // The scan stops at the first match, so with duplicate songs the earliest row wins.
        if (list != null && list.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil.isCurrentSong(list.get(i))) {
                    this.playingIndex = i;
                    break;
                }

            }
        } else {
            playingIndex = 0;
        }
        layoutInflater = this.fragment.getLayoutInflater(null);
        // Decoded once up front; bindView decodes again only if this is null.
        newMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kg_ic_audio_item_new_mark);
        tagMode = mode;
        removeCallback = callback;
    }

    public void setHighlightSpans(HashMap<Long, List<SpannableString>> highlightSpans) {
        this.highlightSpans = highlightSpans;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public KGMusicForUI getItem(int p1) {
        // Goes through getSong, so positions past the visible rows can reach hidden trailing
        // songs, unlike bindView, which indexes getDatas directly.
        return getSong(p1);
    }

    @Override
    public long getItemId(int p1) {
        // The position must be below getAllCount, because getSong returns null outside that range.
        return getSong(p1).getSongId();
    }

    public void onRefresh() {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int p1) {
        return true;
    }

    @Override
    public void closeMenu(QuickMenuHelper.MenuAnimationListener paramMenuAnimationListener) {
    }

    public void setTitle(String paramString) {
    }

    public void setShowHeader(boolean paramBoolean) {
    }

    public synchronized void refreshSelection(int position) {
        updateSelection(position);
    }

    /** The row's selection (held by LoginManager) changed: the list redraws when the row is one of its rows. */
    private void updateSelection(int position) {
        if (position >= 0 && position < getCount()) {
            notifyDataSetChanged();
        }
    }

    /**
     * The maps are created on first use. Songs with ids of 0 or less are skipped, and a later song
     * with the same id overwrites the earlier entry.
     */
    public void cacheSongFlags(List<KGMusicForUI> songList) {
        if (null == songList) {
            return;
        }
        if (songFlags == null) {
            songFlags = new HashMap();
        }
        if (selectedFlags == null) {
            selectedFlags = new HashMap();
        }
        Iterator<KGMusicForUI> it = songList.iterator();
        while (it.hasNext()) {
            KGMusicForUI song = it.next();
            if (song.getSongId() > 0) {
                songFlags.put(song.getSongId(), song.isCached() ? 1 : 0);
                selectedFlags.put(song.getSongId(), song.isPurchased());
            }
        }
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        return bindView(pos, v, parent);
    }

    private List<KGMusicForUI> trailingSongs = new ArrayList();

    /**
     * Rebuilds dataList from the given list. For example, [A cached, B unpurchased full-pay
     * uncached, C free] gives dataList [A, C] and trailing [B]. When visible, dataList becomes [A,
     * C, B] and 0 is returned; when hidden, 1 is returned. A null list returns 0 and leaves both
     * lists untouched.
     */
    public synchronized int partitionSongs(List<KGMusicForUI> list,boolean pTrailingVisible) {
        if (null == list) {
            return 0;
        }
        dataList.clear();
        trailingSongs.clear();
        this.trailingVisible = pTrailingVisible;
        for (int i = 0; i < list.size(); i++) {
            KGMusicForUI song = list.get(i);
            // A song not cached by its own field still counts as normal when songFlags records it
            // as cached (1).
            boolean isNormal = song.isCached();
            if (!isNormal && null != songFlags && songFlags.size() > 0) {
                if (songFlags.containsKey(song.getSongId())) {
                    isNormal = songFlags.get(song.getSongId()) == 1;
                }
            }
            // A song trails only when all four checks hold: not purchased, a pay type, a full-pay
            // type, and not cached by either source.
            boolean isTrailing = true
                    && song.isPurchased() == false
                    && FeeChecker.isPayType(song.getFeeInfo())
                    && FeeChecker.isFullPayType(song.getFeeInfo())
                    && !isNormal;
            if (isTrailing) {
                trailingSongs.add(song);
            } else {
                dataList.add(song);
            }
        }
        // When trailing songs are hidden they stay only in trailingSongs and are left out of
        // dataList.
        if (!this.trailingVisible) {
            return trailingSongs.size();
        }
        // Trailing songs keep their relative order and always come after every ordinary song.
        for (int i = 0; i < trailingSongs.size(); i++) {
            KGMusicForUI song = trailingSongs.get(i);
            dataList.add(song);
        }
        return 0;
    }

    public List<KGMusicForUI> getTrailingSongs() {
        return trailingSongs;
    }

    /**
     * 获取被过滤的至尾歌曲数目
     */
    public int getTrailingCount() {
        // Counts trailing songs only while they are hidden, matching the value partitionSongs
        // returned.
        if (!this.trailingVisible) {
            return trailingSongs.size();
        }
        return 0;
    }

    /**
     * 获取所有数目
     */
    public int getAllCount() {
        // With 10 rows counted and 3 hidden trailing songs, this gives 13.
        return getCount() + getTrailingCount();
    }

    /**
     * 获取数据
     */
    public KGMusicForUI getSong(int pos) {
        // Builds a fresh combined list on every call, so positions past dataList's end map, in
        // order, onto the hidden trailing songs.
        List<KGMusicForUI> list = new ArrayList();
        list.addAll(dataList);
        if (!this.trailingVisible) {
            list.addAll(trailingSongs);
        }
        if (pos < 0 || pos >= getAllCount()) {
            return null;
        }
        return list.get(pos);
    }

    long inflateTime = 0;

    @SuppressLint("NewApi")
    private View bindView(int pos, View v, ViewGroup vg) {
        SongItemHolderFactory.SongContentHolder vh = null;
        View view = v;
        // A row view is built only when the list view has none to recycle; -1 and -2 are
        // match-parent width and wrap-content height.
        if (view == null) {
            long sTime = System.currentTimeMillis();
            vh = (SongItemHolderFactory.SongContentHolder) new SongItemHolderFactory(vg.getContext()).createHolder();
            view = vh.getValue();
            if (view != null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            }
            // All rows share these two listeners, which find their row from the clicked view's
            // tags at click time rather than from this bind.
            vh.songItem.getInsetPlayIcon().setOnClickListener(playClickListener);
            vh.songItem.getToggleMenuBtn().setOnClickListener(menuClickListener);
            vh.divider = view.findViewById(R.id.divider);
            view.setTag(vh);
            // Summed across every row built so far and logged only when debug logging is on.
            inflateTime += (System.currentTimeMillis() - sTime);
            if (DebugLog.isDebug) {
                DebugLog.e("devlog_1", "time = " + inflateTime);
            }
        } else {
            vh = (SongItemHolderFactory.SongContentHolder) view.getTag();
        }
        if (measuredWidth == -1) {
            measuredWidth = vg.getMeasuredWidth();
        }
        // Indexes getDatas directly, so hidden trailing songs are never bound here.
        KGMusicForUI o = (KGMusicForUI) getDatas().get(pos);
        if (o == null) {
            return view;
        }
        // Reset on every bind because a recycled view may come from any earlier row.
        vh.divider.setVisibility(View.VISIBLE);

        vh.songItem.setEditMode(isEditMode());
        vh.songItem.setAudioSelectedPos(pos);
        boolean isAuto = o.isCached();
        // In normal mode, a cached flag recorded by cacheSongFlags overrides the song's own field
        // for display.
        if (displayMode == 0 && null != songFlags && o.getSongId() > 0 && songFlags.containsKey(o.getSongId())) {
            isAuto = songFlags.get(o.getSongId()) == 1;
        }

        boolean isBuy = o.isPurchased();
        // The purchased flag is overridden in the same way from selectedFlags, again only in
        // normal mode and for ids above 0.
        if (displayMode == 0 && null != selectedFlags && o.getSongId() > 0 && selectedFlags.containsKey(o.getSongId())) {
            isBuy = selectedFlags.get(o.getSongId());
        }
        vh.songItem.setPlaylistParams(isNormalMode(), showIndexColumn, playlist, isAuto ? 1 : 0, isBuy);

        vh.songItem.bindData((Object) o, tagMode);

        vh.songItem.setCanUseNetService(netEnabled);
        // Appends the mark after bindData has set the name, so it follows the song name text.
        if (1 == o.getNewFlag() && showNewMark) {
            if (null == newMarkBitmap) {
                newMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kg_ic_audio_item_new_mark);
            }
            vh.songItem.getSongNameView().append(buildNewMarkSpan(newMarkBitmap));
        }
        // A tag type of exactly -1 shows the tag icon; every other value hides it.
        if (o.getTagType() == -1) {
            vh.songItem.getTagIconView().setVisibility(View.VISIBLE);
        } else {
            vh.songItem.getTagIconView().setVisibility(View.GONE);
        }
        QualityIconHelper.setIconBitmap(vh.songItem.getQualityIcon(),
                QualityIconHelper.getInstance(context).getMusicBitmap(o));

        if (null != highlightSpans) {
            List<SpannableString> list = highlightSpans.get(o.getSongId());
            // The span list must hold at least two entries, since index 1 is read without a size
            // check.
            if (list != null) {
                vh.songItem.getSongNameView().setText((list.get(0) == null) ? o.getSongName() : list.get(0));
                vh.songItem.getSingerNameView().setText((list.get(1) == null) ? o.getSingerName() : list.get(1));
            }
        }
        view.setBackgroundDrawable(null);

        return view;
    }

    @Override
    public long[] getItemIds() {
        List<KGMusicForUI> songList = getDatas();
        // Song ids in the order of getDatas, leaving out hidden trailing songs.
        long[] tempSongIds = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            tempSongIds[i] = songList.get(i).getSongId();
        }
        return tempSongIds;
    }

    public List<KGMusicForUI> getSongList() {
        return getDatas();
    }

    public KGMusicForUI[] getSongArray() {
        List<KGMusicForUI> list = getDatas();
        // A null or empty list gives a new empty array instead of null.
        if (list != null && list.size() > 0) {
            return (KGMusicForUI[]) list.toArray(new KGMusicForUI[list.size()]);
        }
        return new KGMusicForUI[0];
    }

    @Override
    public int getTotalSize() {
        // Same sum as getAllCount.
        return getCount() + getTrailingCount();

    }

    public int getRealPosition(int pos) {
        return pos;
    }

    public void insertSong(KGMusicForUI p_song, int p_index) {
        synchronized (this) {
            if (p_song != null && getDatas() != null) {
                // The index is clamped into 0..size. With 3 songs, index 7 appends at 3 and index
                // -2 inserts at 0; a null song is ignored.
                if (p_index <= 0) {
                    p_index = 0;
                }
                if (p_index >= getDatas().size()) {
                    p_index = getDatas().size();
                }
                getDatas().add(p_index, p_song);
            }
        }
    }

    /** Removes the song at this position; a position outside the list is ignored. */
    public void removeSongAt(int position) {
        synchronized (this) {
            if (getDatas() != null && position >= 0 && position < getDatas().size()) {
                getDatas().remove(position);
            }
        }
    }

    private int playingPosition = 0;

    /** The row of the song that plays now; when none of them does, the row found last time. */
    public int getPlayingPosition() {
        // Returns the first row matching the current song; with no match, the value found by an
        // earlier call is kept, starting from 0.
        for (int i = 0; i < dataList.size(); i++) {
            if (PlaybackServiceUtil.isCurrentSong(dataList.get(i))) {
                playingPosition = i;
                break;
            }
        }
        return playingPosition;
    }

    @Override
    public void clearSongs() {
        synchronized (this) {
            getDatas().clear();
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu button's plain tag is expected to hold the row position as an Integer.
            showSongMenu((Integer) v.getTag());
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(context, EasyTraceIds.SONG_MENU_CLICK).setSource(sourceTag));

        }
    };

    public void openSongMenu(final int pos) {
        showSongMenu(pos);
    }

    public void showSongMenu(final int pos) {
        // Out-of-range positions open nothing, so the fee refresh and trace are skipped too.
        if (pos < 0 || pos >= getDatas().size()) {
            return;
        }
        final KGMusicForUI song = getDatas().get(pos);

        // Starts a fee data refresh for the song before the menu loads.
        FeesDataUpdater.newTaskFactory()
                .refreshTask(song)
                .execute();

        List<IconEntry> items = new BasicMenuFactory().createMenuItems(context, fragment, song);
        // Share, singer, favorite and info entries are stripped from the basic menu this page
        // shows.
        MusicMenuDialog.removeMenuItems(items, ShareMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, SingerMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, FavoriteMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, InfoMenuItem.class);
        if (removeCallback != null) {
            // pos is captured when the menu opens, so the callback gets that position even if the
            // list has changed since.
            items.add(new UploadMenuItem(context, fragment, new rx.functions.Action0() {
                @Override
                public void call() {
                    removeCallback.call(pos);
                }
            }));
        }
        // Share is hidden, setNeedsLoad(true) makes the dialog load before showing, and the VIP
        // section depends on MusicMenuDialog.needsVip for this song.
        MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(fragment, song, items).setShowShare(false).setNeedsLoad(true).
                setTraceInfo(ViperTraceCodes.songListPageExpose).setTraceInfoSecondary(ViperTraceCodes.songListPageClick).setShowVip(MusicMenuDialog.needsVip(song));
        builder.loadAndShow();
    }

    private static final String NEW_MASK_STRING = " icon";

    /**
     * The image span covers characters 1 to 5, so it replaces the word and leaves the leading
     * space as a gap. A null or recycled bitmap gives the plain text without an image.
     */
    private SpannableString buildNewMarkSpan(Bitmap bitmap) {
        SpannableString span = new SpannableString(NEW_MASK_STRING);
        if (null != bitmap && !bitmap.isRecycled()) {
            span.setSpan(new CenteredImageSpan(context, bitmap), 1, NEW_MASK_STRING.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public int[] getAllPositions() {
        // Positions 0 to size-1 of getDatas, one per row.
        int[] positions = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            positions[i] = i;
        }
        return positions;
    }

    /**
     * Shared by every row: taps made during an animation pile up here until a finished animation's
     * runnable adds them all.
     */
    private List<Integer> pendingPositions = new ArrayList();
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The play icon's position is stored under a keyed tag, separate from the menu
            // button's plain tag.
            Integer position = (Integer) v.getTag(R.id.audio_list_adapter_position);
            pendingPositions.add(position);
            FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // Posted to the view's message queue so the playback additions run after the
                    // animation callback returns.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            UserVipHelper.setPlaySource("收藏");
                            for (Integer pos : pendingPositions) {
                                // Positions are checked against the list as it is when the
                                // runnable runs, so an entry that has since gone out of range is
                                // skipped.
                                if (pos >= 0 && pos < getDatas().size()) {
                                    KGMusicForUI item = getDatas().get(pos);
                                    // Copies the loaded playlist's collect count onto the song
                                    // before it is queued; an unloaded playlist contributes an
                                    // empty Playlist's value.
                                    item.setCollectCount(playlist.getCollectCount());
                                    CloudEncryptUtils.forceDownloadMusic(item);
                                    try {
                                        // A CommonException for one song is printed and the loop
                                        // goes on to the next queued position.
                                        PlaybackServiceUtil.addSong(context, item, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                                    } catch (CommonException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Cleared after the loop, so a later animation's runnable finds
                            // nothing left unless new taps arrived.
                            pendingPositions.clear();

                        }
                    });
                    // Fires as soon as the runnable is posted, before any song has been added to
                    // playback.
                    if (addedListener != null) {
                        addedListener.onAdded();
                    }
                }
            });
        }
    };

    public void loadPlaylist(int plId) {
        // A missing id falls back to an empty Playlist, so later reads of the playlist need no
        // null check.
        playlist = KGPlayListDao.getPlaylistById((long) plId);
        if (playlist == null) {
            playlist = new Playlist();
        }
    }

    private String sourceTag;

    public void setSourceTag(String tag) {
        sourceTag = tag;
    }

    private boolean netEnabled = true;

    private void removeEmptySongs() {
        if (getDatas() != null) {
            // Removes through the iterator so entries can be dropped while the list is walked; a
            // null or empty hash both count as empty.
            for (Iterator<KGMusicForUI> i = getDatas().iterator(); i.hasNext(); ) {
                KGMusicForUI song = i.next();
                if (TextUtils.isEmpty(song.getHash())) {
                    i.remove();
                }
            }
        }
    }

    public void setDataChangeListener(OnDataChangedListener listener) {
        this.dataChangeListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-read from IpCheckHelper on each notify; rows bound afterwards pass this value to
        // setCanUseNetService.
        netEnabled = IpCheckHelper.isIpForbidden();
        // Runs before the listener and the base class notify, so both already see the trimmed list
        // and its new count.
        removeEmptySongs();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Also drops empty-hash songs, but unlike notifyDataSetChanged it neither re-reads
        // netEnabled nor calls the data listener.
        removeEmptySongs();
        super.notifyDataSetInvalidated();
    }

    public boolean isNormalMode() {
        // Only display mode 0 counts as normal; the initial -1 does not.
        return displayMode == 0;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setAddedListener(OnAddedListener l) {
        addedListener = l;
    }

    /** The row the user pressed last; -1 before any press. */
    private int pressedPosition = -1;

    public void setPressedPosition(int position) {
        this.pressedPosition = position;
    }

    /** The page's view is gone: drops the queued plays and the page's listeners. */
    public void release() {
        pendingPositions.clear();
        dataChangeListener = null;
        addedListener = null;
    }

    public static interface OnAddedListener {
        void onAdded();
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
