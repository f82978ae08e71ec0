/*
 * A list adapter that shows local songs as PlayingItem rows, filters the song list it is given,
 * and routes row taps to playback, the song menu, singer pages, search and MV playback.
 * setMusicList keeps the full list in sourceList, builds the filtered displayList and hands that
 * to the base adapter; getVisibleMusic and getMusic then read from the base adapter, and refresh
 * reruns the filter on the stored source list. getView binds every row through bindItem. For the
 * row of the current song it also expands the row and loads the singer cover through loadCover and
 * showCover. Those two share a static weak bitmap cache and the bitmapLoaded flag, which the
 * singer click handlers read. bindListView, or the four-argument constructor, must run before any
 * other call, since it sets the context, fragment and list view that the rest use.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.android.app.dialog.menu.RetryDownloadDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper.MenuAnimationListener;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mv.dialog.singer.data.SingerItem;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.model.LocalMusicItem;
import com.zaltatro.android.mymusic.widget.LocalMusicDragSortListView;
import com.zaltatro.android.mymusic.widget.PlayingItem;
import com.zaltatro.android.mymusic.widget.PlayingTextView;
import com.zaltatro.android.mymusic.widget.SingerSelectDialog;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.VipMenuItem;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalMusicAdapter extends BaseSongAdapter implements LocalMusicListView {
    /**
     * Shared by every instance and keyed by song id. Weak references let the system reclaim
     * bitmaps, so a lookup may find an entry whose bitmap is gone, which loadCover treats as a
     * miss.
     */
    public static HashMap<Long, WeakReference<Bitmap>> bitmapCache = new HashMap();
    /**
     * Index i of this array belongs to actionButtons[i] of each row; bindItem and loadCover find
     * the favorite button by matching R.id.btn_fav here.
     */
    public static int[] buttonIds = new int[]{R.id.btn_fav, R.id.btn_share, R.id.btn_download};
    /**
     * Set by setActionButtonClickListener; bindItem attaches it to each row's action buttons,
     * whose tags carry the song.
     */
    private OnClickListener itemClickListener;
    /**
     * Song id to highlighted song and singer names; init clears it and setHighlights replaces it.
     */
    private HashMap<Long, List<SpannableString>> highlightMap;
    private Context context;
    /**
     * Stays -2 until something is stored: findPlayingPosition stores -1 when no shown song is
     * playing, and resetPlayingPosition stores 0.
     */
    private int playingPosition = -2;
    private int viewMode = 0;
    /**
     * getView marks a song as pending (tag and state 1) when its id equals this value; at -1 only
     * a song whose id is -1 would match.
     */
    private long pendingMusicId = -1L;
    private String pendingTag = "";
    /**
     * Written by setScrollPosition; getView gives the letter column 18dp only when this is 1 or 3,
     * in lists other than types 13 and 35.
     */
    private int displayMode = 1;
    /**
     * Cleared by disableExtraActions; while true, the song menu gets an upload entry that passes
     * the chosen song to itemCallback.
     */
    private boolean allowExtraActions = true;
    /**
     * Passed to rows for edit mode; in edit mode with this false, getView indents dividers by 13dp
     * instead of 43dp.
     */
    private boolean showCheckBox = true;
    /**
     * Set by setNeedLocate; in lists other than type 13, a row shows the playing mark only while
     * this flag, edit mode and the playing state all hold.
     */
    private boolean animatePlaying = true;
    public int playStatus = 0;
    /**
     * Passed to every row in getView through setCloseAnimation.
     */
    private boolean closeAnimationEnabled = false;
    /**
     * Passed to each row through setListParams, together with the list type and display mode.
     */
    private boolean showDivider = true;
    public LayoutInflater layoutInflater;
    /**
     * Called by the upload menu entry with the song whose menu was open.
     */
    private rx.functions.Action1<LocalMusic> itemCallback;
    private DelegateFragment fragment;
    /**
     * When true, bindItem hides the inset play icon; nothing here shows it again, so a reused row
     * keeps it hidden.
     */
    private boolean hidePlayIcon;
    /**
     * Prefix of the source string on every trace task sent by the singer and artist click
     * handlers; setSearchKeyword replaces it.
     */
    private String sourcePath = "本地音乐/单曲";
    /**
     * Both handlers check the network first, then login. The tag must be a LocalMusicItem, set in
     * bindItem.
     */
    private PlayingTextView.NameClickListener nameClickListener = new PlayingTextView.NameClickListener() {
        // Chooses among three targets: with one artist and a loaded cover it opens the singer
        // page, with several artists (split on the separator character) it offers a pick dialog,
        // and with one artist and no loaded cover it opens search for the artist name.
        // bitmapLoaded belongs to the whole adapter and reflects the latest cover load, not
        // necessarily this row's.
        @Override
        public void onNameClick(View view) {
            if (!DisplayUtils.isNetworkAvailable(LocalMusicAdapter.this.getContext())) {
                LocalMusicAdapter.this.fragment.showToast(R.string.no_network);
            } else if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(LocalMusicAdapter.this.getContext());
            } else {
                LocalMusicItem songTag = (LocalMusicItem) view.getTag();
                if (!songTag.getArtist().contains("、") && LocalMusicAdapter.this.bitmapLoaded) {
                    BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerNameClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("歌手页"));
                    LocalMusicAdapter.this.openSinger(songTag);
                } else if (songTag.getArtist().contains("、")) {
                    BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerNameClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("多歌手弹窗"));
                    SingerItem singerItem;
                    // String.split drops trailing empty pieces, so "A、B、" gives the two entries A
                    // and B, while a leading separator yields an empty first name.
                    ArrayList<SingerItem> data = new ArrayList<>();
                    String artistName = songTag.getArtist();
                    String[] itemArray = artistName.split("、");
                    for (String item : itemArray) {
                        singerItem = new SingerItem();
                        singerItem.setEnabled(true);
                        singerItem.setName(item);
                        data.add(singerItem);
                    }
                    new SingerSelectDialog(LocalMusicAdapter.this.fragment, data).show();
                } else {
                    BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerNameClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("搜索页"));
                    Bundle bundle = new Bundle();
                    // Marks the search bundle as coming from a local song row, as onArtistClick
                    // also does; the singer-icon handler leaves this key out.
                    bundle.putBoolean("from_local_open_song_item", true);
                    bundle.putString("search_key", songTag.getArtist());
                    LocalMusicAdapter.this.fragment.startFragment(SearchMainFragment.class, bundle);
                }

            }
        }

        // Skips the singer logic: once the network and login checks pass, it always opens search
        // with the row tag's search key.
        @Override
        public void onArtistClick(View view) {
            if (!DisplayUtils.isNetworkAvailable(LocalMusicAdapter.this.getContext())) {
                LocalMusicAdapter.this.fragment.showToast(R.string.no_network);
            } else if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(LocalMusicAdapter.this.getContext());
            } else {
                LocalMusicItem songTag = (LocalMusicItem) view.getTag();
                BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.artistClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲"));
                Bundle bundle = new Bundle();
                bundle.putString("search_key", songTag.getSearchKey());
                bundle.putBoolean("from_local_open_song_item", true);
                LocalMusicAdapter.this.fragment.startFragment(SearchMainFragment.class, bundle);
            }
        }
    };
    /**
     * Makes the same three-way choice as onNameClick, but for taps on the singer image, traced
     * under the icon-click id. A tap on an image with no tag does nothing, and the search branch
     * here puts only the search key in the bundle.
     */
    private OnClickListener openSingerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (!DisplayUtils.isNetworkAvailable(LocalMusicAdapter.this.getContext())) {
                    LocalMusicAdapter.this.fragment.showToast(R.string.no_network);
                } else if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(LocalMusicAdapter.this.getContext());
                } else {
                    LocalMusicItem songTag = (LocalMusicItem) view.getTag();
                    if (!songTag.getArtist().contains("、") && LocalMusicAdapter.this.bitmapLoaded) {
                        BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerIconClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("歌手页"));
                        LocalMusicAdapter.this.openSinger(songTag);
                    } else if (songTag.getArtist().contains("、")) {
                        BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerIconClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("多歌手弹窗"));
                        SingerItem singerItem;
                        ArrayList<SingerItem> data = new ArrayList<>();
                        String artistName = songTag.getArtist();
                        String[] itemArray = artistName.split("、");
                        for (String item : itemArray) {
                            singerItem = new SingerItem();
                            singerItem.setEnabled(true);
                            singerItem.setName(item);
                            data.add(singerItem);
                        }
                        new SingerSelectDialog(LocalMusicAdapter.this.fragment, data).show();
                    } else {
                        BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.getContext(), EasyTraceIds.singerIconClick)).setSource(LocalMusicAdapter.this.sourcePath + "/展开歌曲").setSvar1("搜索页"));
                        Bundle bundle = new Bundle();
                        bundle.putString("search_key", songTag.getArtist());
                        LocalMusicAdapter.this.fragment.startFragment(SearchMainFragment.class, bundle);
                    }

                }
            }
        }
    };
    /**
     * Set false at the start of each loadCover and true once a cached or loaded cover is shown;
     * the click handlers use it to choose between the singer page and search.
     */
    private boolean bitmapLoaded = false;
    /**
     * Written by getView with the index of the last row bound as playing.
     */
    private int playingItemIndex = -1;
    /**
     * The full list last given to setMusicList, kept so that refresh can filter it again.
     */
    private List<LocalMusic> sourceList = new ArrayList();
    /**
     * The filtered list handed to the base adapter; getSelectedMusic locks on it while copying.
     */
    private final List<LocalMusic> displayList = Collections.synchronizedList(new ArrayList());
    /**
     * Filled lazily by getCachedLocalList and reused until listDirty is set again.
     */
    private ArrayList<LocalMusic> cachedLocalList = new ArrayList();
    private boolean showEmptyView = false;
    /**
     * Toggled by setEditMode. When false, getMusic stamps listId on songs, setMusicList skips its
     * filter, getView collapses every row, and showEmptyView is forced true.
     */
    private boolean showAllSongs = true;
    /**
     * Set by setMusicList so that the next getCachedLocalList rebuilds from the new source list.
     */
    private boolean listDirty = true;
    private int lastPosition = -1;
    /**
     * Opens the menu of the row whose position is the button's Integer tag, then traces the tap
     * with result 1 if that row is the available current song and 0 otherwise.
     */
    private final OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            LocalMusicAdapter.this.showItemMenu(position);
            EasyTraceTask traceTask = (new EasyTraceTask(LocalMusicAdapter.this.context, EasyTraceIds.menuToggleClick)).setMode(0);
            if (LocalMusicAdapter.this.getPlayingState(position) == 1) {
                traceTask.setResult(1);
            } else {
                traceTask.setResult(0);
            }

            BackgroundServiceUtil.trackTask(traceTask);
        }
    };
    /**
     * Song of the menu opened last. The upload entry reads this field when it runs, so it reports
     * whichever song's menu was opened most recently.
     */
    LocalMusic selectedMusic;
    /**
     * Time in milliseconds of the last notifyDataSetChanged call, recorded even when the refresh
     * itself is deferred.
     */
    long lastNotifyTime;
    /**
     * Reused by getView for each row's divider; it is only meaningful during one getView call.
     */
    private MarginLayoutParams marginParams;
    private QualityIconHelper configManager;
    private AvatarImageLoader imageLoader;
    /**
     * Positions of rows tapped for play whose fly animation has not been handled yet; each
     * finished animation drains the whole list under its lock.
     */
    private List<Integer> selectedPositions = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Queues the tapped row's position and animates the icon toward the playlist. After the
     * animation, a background task takes every queued position, turns each into its song file
     * tagged with listId, and adds them all to the play queue in one call. Example: rows 2 and 5
     * are tapped before either animation ends; the first task adds both songs, and the second
     * finds nothing queued, so its count check skips the rest.
     */
    private final OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UserVipHelper.setPlaySource("本地音乐");
            Integer position = (Integer) v.getTag(R.id.audio_list_adapter_position);
            LocalMusicAdapter.this.selectedPositions.add(position);
            FlyAnimationUtil.flyInToPlaylist(LocalMusicAdapter.this.context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Integer[] selectedIndices;
                            // Copying and clearing happen under one lock, so a tap arriving
                            // meanwhile lands either in this batch or in the next one, never in
                            // both and never in neither.
                            synchronized (LocalMusicAdapter.this.selectedPositions) {
                                selectedIndices = (Integer[]) LocalMusicAdapter.this.selectedPositions.toArray(new Integer[LocalMusicAdapter.this.selectedPositions.size()]);
                                LocalMusicAdapter.this.selectedPositions.clear();
                            }
                            List<KGFile> files = new ArrayList();
                            Integer[] ids = selectedIndices;
                            int count = ids.length;
                            if (count > 0) {
                                for (int index : ids) {
                                    // Positions are resolved when the task runs, so if the list
                                    // changed since the tap, the song now at that position is
                                    // used; null songs are skipped.
                                    LocalMusic music = LocalMusicAdapter.this.getMusic(index);
                                    if (music != null) {
                                        KGFile file = music.getFile();
                                        file.setListId(LocalMusicAdapter.this.listId);
                                        files.add(file);
                                    }
                                }
                                if (files.size() > 0) {
                                    PlaybackServiceUtil.addSongs(LocalMusicAdapter.this.context, files.toArray(new KGFile[files.size()]), false, LocalMusicAdapter.this.fragment.getPagePath(), LocalMusicAdapter.this.fragment.getContext().getMusicFeesDelegate());
                                }

                            }
                        }
                    });
                }
            });
        }
    };
    /**
     * Set by setViewMode; getMusic stamps it on songs in the filtered state, and the play button
     * stamps it on the files it adds.
     */
    private int listId;
    private ListView listView1;
    private int listType;

    /**
     * Goes through getMusic, so callers get the same listId stamping; getMusic reads
     * super.getItem, which keeps this method from calling itself.
     */
    @Override
    public Object getItem(int position) {
        return this.getMusic(position);
    }

    /**
     * Leaves every field unset; bindListView must be called before the adapter is used.
     */
    public LocalMusicAdapter() {
    }

    public LocalMusicAdapter(DelegateFragment fragment, ListView listView, rx.functions.Action1<LocalMusic> itemCallback, int listType) {
        this.bindListView(fragment, listView, itemCallback, listType);
    }

    /**
     * Stores the fragment, list view, callback and list type, and builds the helpers that need a
     * context; the context is the fragment's activity at the time of the call.
     */
    @Override
    public void bindListView(DelegateFragment fragment, ListView listView, rx.functions.Action1<LocalMusic> itemCallback, int listType) {
        this.context = fragment.getActivity();
        this.configManager = QualityIconHelper.getInstance(this.context);
        this.fragment = fragment;
        this.listView1 = listView;
        this.layoutInflater = this.fragment.getLayoutInflater((Bundle) null);
        this.itemCallback = itemCallback;
        this.listType = listType;
        this.imageLoader = new AvatarImageLoader(this.context);
    }

    /**
     * Starts the bound list empty, with no keyword highlights, before it is handed to the list.
     */
    public void init() {
        this.highlightMap = null;
        this.clearData();
    }

    /**
     * Uses the audio id as the row id; out-of-range positions and null rows get 0.
     */
    @Override
    public long getItemId(int position) {
        return position >= 0 && position < this.getVisibleMusic().size() && this.getVisibleMusic().get(position) != null ? ((LocalMusic) this.getVisibleMusic().get(position)).getAudioId() : 0L;
    }

    /**
     * Reads through super.getItem. In the filtered state (showAllSongs false) it writes listId
     * into the song and its file on every read, so shared song objects carry this list's id
     * afterward.
     */
    public LocalMusic getMusic(int position) {
        LocalMusic music = (LocalMusic) super.getItem(position);
        if (!this.showAllSongs && music != null) {
            music.setListId(this.listId);
            music.getFile().setListId(this.listId);
        }

        return music;
    }

    /**
     * Stores the value as listId, which getMusic and the play button stamp on songs; no view mode
     * changes here.
     */
    @Override
    public void setViewMode(int viewMode) {
        this.listId = viewMode;
    }

    public boolean hasMusic() {
        return getDataCount() > 0;
    }

    @Override
    public int getDataCount() {
        return this.getVisibleMusic().size();
    }

    /** The list type this adapter was bound with, which the local screens report as their page. */
    public int getPageType() {
        return this.listType;
    }

    /**
     * Only lists of type 4 search: they return the first index whose song id equals that of the
     * song at playingPosition, while other types return the position unchanged. Example: ids [7,
     * 9, 7] with position 2 give 0. playingPosition must be a valid index, since the song is read
     * before any check; 0 is returned if nothing matches.
     */
    public int findFirstSameIndex(int playingPosition) {
        LocalMusic music = (LocalMusic) this.getVisibleMusic().get(playingPosition);
        if (music == null) {
            return playingPosition;
        } else if (this.listType != 4) {
            return playingPosition;
        } else {
            for (int i = 0; i < this.getVisibleMusic().size(); ++i) {
                if (((LocalMusic) this.getVisibleMusic().get(i)).getId() == music.getId()) {
                    return i;
                }
            }

            return 0;
        }
    }

    /**
     * Only the first entry with a matching id is removed, as LocalMusicAdapter2 does. If nothing
     * matches, the list and the view are left untouched.
     */
    @Override
    public void setPlayingId(long id) {
        int count = this.getVisibleMusic().size();

        // The loop stops right after the removal, so the count read before it never indexes past
        // the shortened list.
        for (int i = 0; i < count; ++i) {
            if (((LocalMusic) this.getVisibleMusic().get(i)).getId() == id) {
                this.removeItem(i);
                this.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Removes, through an iterator, every shown song whose id matches any entry of ids, skipping
     * entries of -1, then refreshes the rows. Each id scans the whole list, so the cost is the
     * number of ids times the number of rows; duplicate ids are harmless, since their matches are
     * already gone.
     */
    @Override
    public void setSelectedIds(long[] ids) {
        int size = ids.length;
        List<LocalMusic> clone = this.getVisibleMusic();

        for (int i = 0; i < size; ++i) {
            Iterator iterator = clone.iterator();

            while (iterator.hasNext()) {
                LocalMusic music = (LocalMusic) iterator.next();
                if (ids[i] != -1L && music.getId() == ids[i]) {
                    iterator.remove();
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * On the UI thread it returns the stored position without scanning. On other threads it copies
     * the shown list and finds the first song with a positive audio id that playback reports as
     * current, then stores and returns its index, or stores and returns -1. It is synchronized on
     * the adapter, as resetPlayingPosition is.
     */
    public synchronized int findPlayingPosition() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return this.getPlayingPosition();
        } else {
            ArrayList souceList = this.getVisibleMusic();
            if (souceList != null && souceList.size() > 0) {
                // Collections.copy needs a target at least as long as the source, so the copy is
                // prefilled with that many nulls; if the list grows in between, copy throws and
                // the catch blocks leave -1 as the result.
                ArrayList list = new ArrayList(Arrays.asList(new LocalMusic[souceList.size()]));

                try {
                    Collections.copy(list, souceList);
                    int size = list.size();

                    for (int i = 0; i < size; ++i) {
                        LocalMusic music = (LocalMusic) list.get(i);
                        if (music != null && music.getAudioId() > 0L && PlaybackServiceUtil.isCurrentSong(music.getFile())) {
                            this.setPlayingPosition(i);
                            return i;
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                this.setPlayingPosition(-1);
                return -1;
            } else {
                this.setPlayingPosition(-1);
                return -1;
            }
        }
    }

    @Override
    public void setSortType(int sortType) {
        // Stores the value in playStatus; no sorting happens here.
        this.playStatus = sortType;
    }

    /** The rows' edit-mode selection is LoginManager's, as the song rows read it. */
    @Override
    public void clearSelection() {
        LoginManager.clearSelection();
        this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return LoginManager.getSelectedCount();
    }

    /**
     * Stops at the first match, so one refresh covers any number of rows with that file id; when
     * nothing matches, no refresh happens.
     */
    public void markUpdated(long fileId) {
        // The song of this file changed (its name): its row is drawn again when it is shown.
        for (LocalMusic music : getVisibleMusic()) {
            if (music != null && music.getFileId() == fileId) {
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Clears the edit-mode selection and sets the position to 0, under the same lock as
     * findPlayingPosition.
     */
    public void resetPlayingPosition() {
        synchronized(this) {
            this.clearSelection();
            this.playingPosition = 0;
        }
    }

    /**
     * Returns 1 only for an existing, available song that playback reports as current, and 0
     * otherwise; getView, the divider of the row above and the menu trace all use it.
     */
    private int getPlayingState(int position) {
        LocalMusic music = this.getMusic(position);
        return music != null && PlaybackServiceUtil.isCurrentSong(music.getFile()) && music.isAvailable() ? 1 : 0;
    }

    @Override
    public void setSearchKeyword(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    /**
     * Shows the login dialog if login is required and the network is up, and a toast if the
     * network is down. Otherwise it opens the singer page, unless the current fragment is already
     * a SingerDetailFragment identified by this artist name. A missing author id (0 or less) is
     * looked up from the hash and song name, and goes into the bundle only if the lookup finds a
     * positive id. It also rewrites the current fragment's custom identifier argument before
     * navigating.
     */
    private void openSinger(LocalMusicItem tag) {
        String artistName = tag.getArtist();
        String hash = tag.getHash();
        long singerId = tag.getAuthorId();
        String displayName = tag.getDisplayName();
        if (DebugLog.enabled) {
            DebugLog.debug("bmr local hash:" + hash + "|artistName:" + artistName + "|displayName:" + displayName + "|authorId:" + singerId);
        }

        if (DisplayUtils.isLoginRequired(this.getContext()) && DisplayUtils.isNetworkAvailable(this.getContext())) {
            DisplayUtils.showLoginDialog(this.getContext());
        } else if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            KGCommonApplication.showMsg(this.getContext().getString(R.string.no_network));
        } else if (this.fragment == null || this.fragment.getIdentifier() == null || artistName == null || !this.fragment.getIdentifier().equals(artistName) || !(this.fragment instanceof SingerDetailFragment)) {
            if (this.fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", artistName);
                if (singerId <= 0L) {
                    singerId = AvatarUtils.findSingerId(hash, 0L, displayName);
                }

                if (singerId > 0L) {
                    bundle.putLong("singer_id_search", singerId);
                }

                bundle.putParcelable("singer_info", null);
                this.fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
                this.fragment.startFragment(SingerDetailFragment.class, bundle);
            }

        }
    }

    /**
     * Looks up the playlist by a fixed name with type 2, falling back to playlist id 1 when no
     * user is logged in (user id 0) or none was found, then checks whether that playlist holds the
     * hash. Empty hashes give false, and so does any lookup error, after the error is reported.
     */
    private boolean isInFavoriteList(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        } else {
            long fav_playlist_id = -1L;

            try {
                Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserVipHelper.getLoginUserId() == 0L || playlist == null) {
                    playlist = KGPlayListDao.getPlaylistById(1L);
                }

                if (playlist != null) {
                    fav_playlist_id = PlaylistSongDao.findPlaylistIdByHash((long) playlist.getPlaylistId(), hash);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportError();
            }

            return fav_playlist_id > 0L;
        }
    }

    @Override
    public void setActionButtonClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Binds every row through bindItem. The current song's row is expanded with its cover unless
     * the list is in edit mode, is of type 13 or is filtered; all other rows are collapsed. After
     * that it sets the cloud flag, the letter column width, the divider margin and any pending
     * tag, and tags the view with the file hash.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The state is worked out before the bounds check, so it is computed even for positions
        // that the method then leaves unbound.
        int playingStatus = this.getPlayingState(position);
        if (convertView == null) {
            convertView = new PlayingItem(this.context);
        }

        if (this.getVisibleMusic() != null && position < this.getVisibleMusic().size()) {
            LocalMusic music = this.getMusic(position);
            if (music == null) {
                return convertView;
            } else {
                PlayingItem plItem = (PlayingItem) convertView;
                plItem.setCloseAnimation(this.closeAnimationEnabled);
                plItem.setPosition(position);
                if (playingStatus == 1) {
                    this.playingItemIndex = position;
                }

                this.bindItem(plItem, music, position, playingStatus);
                if (this.isEditMode() || playingStatus != 1 || this.listType == 13 || !this.isShowAllSongs()) {
                    plItem.collapse();
                    // In the filtered state with fees on, the playing mark is matched by hash,
                    // file name and singer id. Unavailable songs are greyed, with their menu, play
                    // icon and check box disabled; the clickable flags are set back for available
                    // songs because rows are reused.
                    if (!this.isShowAllSongs() && MusicFeeHelper.isFeeEnabled()) {
                        if (MusicFeeHelper.isFeeLinkEnabled()) {
                            if (PlaybackServiceUtil.isCurrentSong(music.getHash(), music.getFileName(), music.getSingerId())) {
                                plItem.songItem.setCurIsPlaying(true);
                            } else {
                                plItem.songItem.setCurIsPlaying(false);
                            }
                        } else {
                            plItem.songItem.setCurIsPlaying(false);
                        }

                        if (!UserVipHelper.isVipLevelLow()) {
                            plItem.songItem.getLocalIconView().applySkin();
                            plItem.songItem.getLocalIconView().setVisibility(View.VISIBLE);
                        } else {
                            plItem.songItem.getLocalIconView().setVisibility(View.GONE);
                        }

                        if (!music.isAvailable()) {
                            plItem.songItem.getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                            plItem.songItem.getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                            plItem.songItem.getToggleMenuBtn().setClickable(false);
                            plItem.songItem.getInsetPlayIcon().setClickable(false);
                            plItem.songItem.getCheckBox().setIsNotCheck(true);
                        } else {
                            plItem.songItem.getCheckBox().setIsNotCheck(false);
                            plItem.songItem.getToggleMenuBtn().setClickable(true);
                            plItem.songItem.getInsetPlayIcon().setClickable(true);
                        }
                    }
                } else {
                    this.loadCover(plItem, music, position);
                    plItem.expand();
                }

                if (MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) music)) {
                    plItem.songItem.setIsCloudMusic(true);
                } else {
                    plItem.songItem.setIsCloudMusic(false);
                }

                plItem.divider.setVisibility(View.VISIBLE);
                int displaMode;
                // Letter column: 18dp with the extra view shown for display modes 1 and 3, and
                // zero width otherwise; list types 13 and 35 always get zero.
                if (this.listType != 13 && this.listType != 35) {
                    displaMode = this.displayMode;
                    if (displaMode == 1 || displaMode == 3) {
                        plItem.emptyLetter.getLayoutParams().width = DisplayUtils.dipToPx(this.context, 18.0F);
                        plItem.emptyLetterAlt.setVisibility(View.VISIBLE);
                    } else {
                        plItem.emptyLetter.getLayoutParams().width = 0;
                        plItem.emptyLetterAlt.setVisibility(View.GONE);
                    }
                } else {
                    plItem.emptyLetter.getLayoutParams().width = 0;
                    plItem.emptyLetterAlt.setVisibility(View.GONE);
                }

                this.marginParams = (MarginLayoutParams) plItem.divider.getLayoutParams();
                // Divider indent is 0 when this row or the next one plays, so the line runs full
                // width around the expanded row; it is 13dp in edit mode without check boxes and
                // 43dp otherwise. Example: with row 4 playing, rows 3 and 4 both get 0.
                if (this.listType != 13 && !this.isEditMode() && (this.getPlayingState(position + 1) == 1 || playingStatus == 1)) {
                    this.marginParams.leftMargin = 0;
                    plItem.divider.setLayoutParams(this.marginParams);
                } else if (this.isEditMode() && !this.showCheckBox) {
                    this.marginParams.leftMargin = DisplayUtils.dipToPx(this.context, 13.0F);
                    plItem.divider.setLayoutParams(this.marginParams);
                } else {
                    this.marginParams.leftMargin = DisplayUtils.dipToPx(this.context, 43.0F);
                    plItem.divider.setLayoutParams(this.marginParams);
                }

                if (music.getId() == this.pendingMusicId) {
                    music.setPendingTag(this.pendingTag);
                    music.setPendingState(1);
                }

                convertView.setTag(music.getFile().getHash());
                return convertView;
            }
        } else {
            return convertView;
        }
    }

    public void setCloseAnimationEnabled(boolean e) {
        this.closeAnimationEnabled = e;
    }

    /** False right after a tap in this list plays a song, true again once the playing song changed. */
    public void setNeedLocate(boolean e) {
        this.animatePlaying = e;
    }

    /**
     * Sets the row's listeners, modes and song data. It then tags the action buttons with the
     * song, and tags the singer image and name text with a LocalMusicItem built from the song,
     * which the click handlers read. The favorite button is reset to unmarked because rows are
     * reused; loadCover marks it again only for the expanded row.
     */
    private void bindItem(PlayingItem plItem, final LocalMusic music, int position, int playingStatus) {
        if (this.hidePlayIcon) {
            plItem.songItem.getInsetPlayIcon().setVisibility(View.GONE);
        }

        plItem.songItem.getInsetPlayIcon().setOnClickListener(this.playClickListener);
        plItem.songItem.getToggleMenuBtn().setOnClickListener(this.menuClickListener);
        plItem.songItem.setVisibility(View.VISIBLE);
        plItem.songItem.setEditMode(this.isEditMode());
        plItem.songItem.setShowCheckBoxInEditMode(this.showCheckBox);
        plItem.songItem.setAudioSelectedPos(position);
        // Type 13 lists show the playing mark from the state alone; other lists also need edit
        // mode and animatePlaying, and they hide the indicator.
        if (this.listType == 13) {
            plItem.songItem.setCurIsPlaying(playingStatus == 1);
        } else {
            plItem.songItem.setCurIsPlaying(this.isEditMode() && this.animatePlaying && playingStatus == 1);
            plItem.songItem.getIndicator().setVisibility(View.GONE);
        }

        plItem.songItem.setListParams(this.listType, this.displayMode, this.showDivider);
        plItem.songItem.bindData(music, 1);
        plItem.songItem.getMvIcon().setTag(position);
        plItem.songItem.getMvIcon().setOnClickListener(new MvClickListener());
        KGFile file = music.getFile();
        // Unless the file carries one of the two quality codes tested here, its quality is
        // recomputed on every bind from bitrate, sample rate, bit depth, format, size and
        // duration, overwriting the stored value before the icon is chosen.
        if (file.getQuality() != AudioQuality.QUALITY_VIPER_CLEAR.getCode() && file.getQuality() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            file.setQuality(QualityIconHelper.detectQualityWithSize(file.getBitrate(), file.getSampleRate(), file.getBitDepth(), file.getFormat(), file.getFileSize(), file.getDuration()));
        }

        QualityIconHelper.setIconBitmap(plItem.songItem.getQualityIcon(), this.configManager.getFileBitmap(file));
        // Highlight entries hold the song name at index 0 and the singer name at index 1; a null
        // entry falls back to the file's name, so each entry list needs at least two elements.
        if (this.highlightMap != null) {
            List<SpannableString> titles = (List) this.highlightMap.get((long) music.getId());
            if (titles != null) {
                plItem.songItem.getSongNameView().setText(titles.get(0) == null ? music.getFile().getSongName() : (CharSequence) titles.get(0));
                plItem.songItem.getSingerNameView().setText(titles.get(1) == null ? music.getFile().getSingerName() : (CharSequence) titles.get(1));
            }
        }

        plItem.toggleMenuButton.setOnClickListener(this.menuClickListener);
        plItem.songText.setOnNameClickListener(this.nameClickListener);

        for (int i = 0; i < buttonIds.length; ++i) {
            plItem.actionButtons[i].setTag(music);
            if (buttonIds[i] == R.id.btn_fav) {
                ((ScaleAnimatorImageView) plItem.actionButtons[i]).setClickListener(this.itemClickListener);
                ((ScaleAnimatorImageView) plItem.actionButtons[i]).setHasFav(false);
            } else {
                plItem.actionButtons[i].setOnClickListener(this.itemClickListener);
            }

            if (buttonIds[i] == R.id.btn_comment) {
                plItem.commentCountView.setTag(music);
                plItem.commentCountView.setOnClickListener(this.itemClickListener);
                ((SkinBasicTransBtn) plItem.actionButtons[i]).setOnClickListener(this.itemClickListener);
            }

            if (buttonIds[i] == R.id.btn_share) {
                plItem.actionButtons[i].setVisibility(View.VISIBLE);
            }
        }

        plItem.toggleMenuButton.setTag(position);
        LocalMusicItem songTag = new LocalMusicItem();
        songTag.setHash(music.getFile().getHash());
        songTag.setArtist(music.getFile().getSingerName());
        songTag.setAuthorId(music.getFile().getSingerId());
        // This second setArtist overwrites the file's singer name set just above, so the tag's
        // artist is the song's own singer name.
        songTag.setArtist(music.getSingerName());
        songTag.setDisplayName(music.getFile().getSongName());
        plItem.singerImage.setTag(songTag);
        plItem.singerImage.setOnClickListener(this.openSingerClickListener);
        plItem.songText.setLocalMusic(music);
        plItem.songText.setTag(songTag);
    }

    /**
     * Shows the default head at once, then a cached cover if its bitmap is still alive. Otherwise
     * it asks the avatar loader, which may return a bitmap at once and may also deliver one later
     * through the callback. Both paths show the bitmap only if the image's tag still names this
     * song's hash, so a row reused for another song keeps the right cover. Finally it marks the
     * favorite button when the song is in the favorite playlist.
     */
    private void loadCover(final PlayingItem plItem, final LocalMusic music, int position) {
        this.bitmapLoaded = false;
        plItem.singerImage.setImageResource(R.drawable.kg_localmusic_singer_default_head_img);
        final long musicId = music.getId();
        Bitmap tempBmp = null;
        if (bitmapCache.containsKey(musicId)) {
            tempBmp = (Bitmap) bitmapCache.get(musicId).get();
        }

        if (tempBmp != null && !tempBmp.isRecycled()) {
            plItem.singerImage.setImageBitmap(tempBmp);
            this.bitmapLoaded = true;
        } else {
            Bitmap bitmap = this.imageLoader.loadAvatarBitmap(true, true, music.getSingerName(), music.getHashValue(), music.getMixId(), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    // Null bitmaps or empty urls from the loader are ignored, which leaves the
                    // default head in place.
                    if (bitmap != null && !TextUtils.isEmpty(url)) {
                        if (plItem.singerImage != null && plItem.singerImage.getTag() != null && TextUtils.equals(((LocalMusicItem) plItem.singerImage.getTag()).getHash(), music.getFile().getHash())) {
                            LocalMusicAdapter.this.showCover(bitmap, plItem.singerImage, musicId);
                        }
                    }
                }
            }, 15000);
            if (plItem.singerImage != null && plItem.singerImage.getTag() != null && TextUtils.equals(((LocalMusicItem) plItem.singerImage.getTag()).getHash(), music.getFile().getHash())) {
                this.showCover(bitmap, plItem.singerImage, musicId);
            }
        }

        for (int i = 0; i < buttonIds.length; ++i) {
            if (buttonIds[i] == R.id.btn_fav) {
                boolean hasFav = this.isInFavoriteList(music.getHash());
                if (hasFav) {
                    ((ScaleAnimatorImageView) plItem.actionButtons[i]).setHasFav(true);
                }
                break;
            }
        }
        plItem.songText.setIcon(this.getContext().getResources(), -1);
    }

    /**
     * Fades the image to half opacity (instantly if it had no drawable, otherwise over 125ms),
     * swaps in the bitmap and fades back over 125ms, then caches the bitmap weakly and sets
     * bitmapLoaded. Null or recycled bitmaps change nothing.
     */
    private void showCover(final Bitmap bitmap, final ImageView imageView, final long musicId) {
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.clearAnimation();
            imageView.animate().alpha(0.5F).setDuration(imageView.getDrawable() == null ? 0L : 125L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageView.setImageBitmap(bitmap);
                    imageView.animate().alpha(1.0F).setDuration(125L).setListener(null);
                }
            });
            bitmapCache.put(musicId, new WeakReference(bitmap));
            this.bitmapLoaded = true;
        }
    }

    /**
     * While a drag-sort list is dragging, the refresh is posted to run later on the list's message
     * queue instead of at once; all other lists refresh immediately.
     */
    @Override
    public void notifyDataSetChanged() {
        if (DebugLog.enabled) {
            DebugLog.verbose("ajk", "notifyDataSetChanged");
        }

        if (this.listView1 != null && this.listView1 instanceof LocalMusicDragSortListView) {
            if (!((LocalMusicDragSortListView) this.listView1).isDragging()) {
                super.notifyDataSetChanged();
            } else {
                this.listView1.post(new Runnable() {
                    @Override
                    public void run() {
                        LocalMusicAdapter.super.notifyDataSetChanged();
                    }
                });
            }
        } else {
            super.notifyDataSetChanged();
        }

        this.lastNotifyTime = System.currentTimeMillis();
    }

    @Override
    public void setHighlights(HashMap<Long, List<SpannableString>> map) {
        this.highlightMap = map;
    }

    /**
     * Only drops the highlight entry for that song id; the list itself is unchanged.
     */
    @Override
    public void removeItem(long musicId) {
        if (this.highlightMap != null) {
            this.highlightMap.remove(musicId);
        }
    }

    /**
     * Collects every unavailable song from the shared local music list and opens a retry dialog
     * for the given song with them, but only while the fragment is alive.
     */
    public static void showChooseDialog(LocalMusic music, DelegateFragment fragment) {
        MusicListHolder<LocalMusic> source = LocalMusicManager.localMusicList;
        ArrayList<LocalMusic> target = new ArrayList();

        for (int i = 0; i < source.getList().size(); ++i) {
            LocalMusic m = (LocalMusic) source.getList().get(i);
            if (m != null && !m.isAvailable()) {
                target.add(m);
            }
        }

        if (AbsFrameworkFragment.judgeFragmentAlive(fragment)) {
            (new RetryDownloadDialog(fragment, music, target)).show();
        }

    }

    /**
     * Returns the audio ids in shown order, one per row.
     */
    @Override
    public long[] getItemIds() {
        long[] ids = new long[this.getVisibleMusic().size()];

        for (int i = 0; i < this.getVisibleMusic().size(); ++i) {
            ids[i] = ((LocalMusic) this.getVisibleMusic().get(i)).getAudioId();
        }

        return ids;
    }

    public boolean isShowingEmpty() {
        return this.showEmptyView;
    }

    public boolean isShowAllSongs() {
        return this.showAllSongs;
    }

    /**
     * Stores the flag as showAllSongs. The filter and the empty-state rule read it only in
     * setMusicList, so the change takes effect at the next setMusicList or refresh.
     */
    @Override
    public void setEditMode(boolean e) {
        this.showAllSongs = e;
    }

    /**
     * Copies list into sourceList unless it is that same list, builds displayList and passes it to
     * the base adapter. With fees on, showAllSongs true and a VIP level not reported as low,
     * available songs whose path has an encrypted audio extension are left out. Example: of three
     * songs, one available and encrypted, two are shown.
     */
    @Override
    public void setMusicList(List list) {
        long start = System.currentTimeMillis();
        this.displayList.clear();
        // refresh passes sourceList itself; clearing it here would empty the list before the copy.
        if (list != this.sourceList) {
            this.sourceList.clear();
            this.sourceList.addAll(list);
        }

        if (MusicFeeHelper.isFeeEnabled()) {
            if (this.showAllSongs && !UserVipHelper.isVipLevelLow()) {
                for (LocalMusic m : (List<LocalMusic>) list) {
                    if (FileTypeUtils.hasEncryptedAudioExtension(m.getFilePath()) && m.isAvailable()) {
                        continue;
                    }

                    this.displayList.add(m);
                }
            } else {
                this.displayList.addAll(list);
            }
        } else {
            this.displayList.addAll(list);
        }

        // The empty view is set when every song was filtered out of a non-empty source, or
        // whenever showAllSongs is false; an empty source alone does not set it.
        if (this.sourceList.size() > 0 && this.displayList.size() == 0 || !this.showAllSongs) {
            this.showEmptyView = true;
        } else {
            this.showEmptyView = false;
        }

        this.listDirty = true;
        if (DebugLog.enabled) {
            DebugLog.info("jdoe_local_setdata", "time = " + (System.currentTimeMillis() - start) + ", size = " + list.size());
        }

        super.setMusicList(this.displayList);
    }

    /**
     * Reruns the filter on the stored full list, for instance after setEditMode, and redraws the
     * rows.
     */
    public void refresh() {
        this.setMusicList(this.sourceList);
        this.notifyDataSetChanged();
    }

    /** The songs the list shows: the source list less what the filter left out. */
    @Override
    public ArrayList<LocalMusic> getVisibleMusic() {
        return this.getDatas();
    }

    /** A copy of the shown songs, which the caller may keep while the list changes. */
    public ArrayList<LocalMusic> getDataCopy() {
        return new ArrayList<LocalMusic>(this.getVisibleMusic());
    }

    /**
     * Returns the available songs of the source list whose path has an encrypted extension,
     * rebuilt only after setMusicList has marked the list dirty. The returned list is the cached
     * one itself, so callers share it and see it refilled on the next rebuild.
     */
    public ArrayList<LocalMusic> getCachedLocalList() {
        if (this.listDirty) {
            this.listDirty = false;
            this.cachedLocalList.clear();
            for (LocalMusic music : this.sourceList) {
                if (FileTypeUtils.hasEncryptedExtension(music.getFilePath()) && music.isAvailable()) {
                    this.cachedLocalList.add(music);
                }
            }
        }

        return this.cachedLocalList;
    }

    /**
     * Returns copies of every shown song, not only selected ones, taken under the display list's
     * lock; songs whose copy is null are left out.
     */
    @Override
    public ArrayList<LocalMusic> getSelectedMusic() {
        synchronized(this.displayList) {
            ArrayList<LocalMusic> files = new ArrayList();
            for (LocalMusic music : this.displayList) {
                LocalMusic song = music.copy();
                if (song != null) {
                    files.add(song);
                }
            }

            return files;
        }
    }

    /**
     * Copies every shown song; with no songs it returns the shared empty constant instead of a new
     * array.
     */
    @Override
    public LocalMusic[] getAllMusicArray() {
        if (this.getVisibleMusic() != null && this.getVisibleMusic().size() > 0) {
            LocalMusic[] audioSongs = new LocalMusic[this.getVisibleMusic().size()];

            for (int i = 0; i < this.getVisibleMusic().size(); ++i) {
                audioSongs[i] = ((LocalMusic) this.getVisibleMusic().get(i)).copy();
            }

            return audioSongs;
        } else {
            return EmptyConstants.EMPTY_LOCAL_MUSIC_ARRAY;
        }
    }

    public void openItemMenu(int position) {
        this.showItemMenu(position);
    }

    /**
     * Hides the keyboard, remembers the row's song and builds the basic menu without its singer
     * and VIP entries. It adds the upload entry when allowed and shows the dialog with sharing off
     * and the VIP flag taken from the song. Nothing happens for a null song.
     */
    public void showItemMenu(int position) {
        this.fragment.hideSoftInput();
        this.selectedMusic = this.getMusic(position);
        if (this.selectedMusic != null) {
            BasicMenuFactory factory = new BasicMenuFactory();
            List<IconEntry> menuItems = factory.createMenuItems(this.context, this.fragment, this.selectedMusic);
            MusicMenuDialog.removeMenuItems(menuItems, SingerMenuItem.class);
            MusicMenuDialog.removeMenuItems(menuItems, VipMenuItem.class);
            if (this.allowExtraActions) {
                menuItems.add(new UploadMenuItem(this.context, this.fragment, new rx.functions.Action0() {
                    @Override
                    public void call() {
                        if (LocalMusicAdapter.this.itemCallback != null) {
                            LocalMusicAdapter.this.itemCallback.call(LocalMusicAdapter.this.selectedMusic);
                        }

                    }
                }));
            }

            MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(this.fragment, this.selectedMusic, menuItems);
            builder.setShowShare(false).setNeedsLoad(true).setShowVip(MusicMenuDialog.needsVip(this.selectedMusic)).setTraceInfo(ViperTraceCodes.songListPageExpose).setTraceInfoSecondary(ViperTraceCodes.songListPageClick).loadAndShow();
        }
    }

    public void disableExtraActions() {
        this.allowExtraActions = false;
    }

    public void onFavChanged(MenuAnimationListener listener) {
        this.notifyDataSetChanged();
    }

    public void onFavUpdated(MenuAnimationListener listener) {
        this.notifyDataSetChanged();
    }

    public int getPlayingPosition() {
        return this.playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * Returns 0 to size minus 1, one entry per shown row.
     */
    @Override
    public int[] getAllPositions() {
        int[] indices = new int[this.getVisibleMusic().size()];

        for (int i = 0; i < indices.length; ++i) {
            indices[i] = i;
        }

        return indices;
    }

    /**
     * For each id, returns the last row whose audio id matches, or 0 if none does, so a miss
     * cannot be told from a match at row 0. Example: audio ids [5, 8, 5] map id 5 to 2 and id 3 to
     * 0.
     */
    public int[] getPositionsOfIds(long[] ids) {
        int[] positions = new int[ids.length];

        for (int i = 0; i < ids.length; ++i) {
            positions[i] = 0;

            for (int j = 0; j < this.getVisibleMusic().size(); ++j) {
                if (ids[i] == ((LocalMusic) this.getVisibleMusic().get(j)).getAudioId()) {
                    positions[i] = j;
                }
            }
        }

        return positions;
    }

    /**
     * Both branches only refresh the rows; the listener is passed on but not used.
     */
    @Override
    public void closeMenu(MenuAnimationListener listener) {
        if (listener == null) {
            this.onFavChanged((MenuAnimationListener) null);
        } else {
            this.onFavUpdated(listener);
        }

    }

    /**
     * Stores the value as displayMode, which sets the letter column width in getView.
     */
    @Override
    public void setScrollPosition(int position) {
        this.displayMode = position;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Plays the MV of the tapped row. It traces the tap, builds one MV from the song's name,
     * artist and video hash, and starts a one-item queue at index 0. One fixed identifier value is
     * replaced by an empty local path, and any exception is printed and dropped.
     */
    class MvClickListener implements OnClickListener {
        MvClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                BackgroundServiceUtil.trackTask((new EasyTraceTask(LocalMusicAdapter.this.context, EasyTraceIds.mvIconClick)).setMode(0));
                MvPlaybackHelper helper = new MvPlaybackHelper(LocalMusicAdapter.this.fragment);
                String localPath = LocalMusicAdapter.this.fragment.getIdentifier();
                if (!TextUtils.isEmpty(localPath) && localPath.equals("未知来源")) {
                    localPath = "";
                }

                LocalMusic music = LocalMusicAdapter.this.getMusic((Integer) v.getTag());
                if (music != null) {
                    ArrayList<MV> mvList = new ArrayList();
                    MV mv = new MV(LocalMusicAdapter.this.fragment.getSourcePath());
                    mv.setName(music.getSongName());
                    mv.setSingerName(music.getArtistName());
                    mv.setHash(music.getVideoHash());
                    mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                    mvList.add(mv);
                    helper.playMvListWithQueue(mvList, LocalMusicAdapter.this.fragment.getSourcePath(), 0, localPath, 2);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
