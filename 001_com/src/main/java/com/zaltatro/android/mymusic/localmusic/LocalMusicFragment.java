/*
 * Shows a list of LocalMusic rows in a drag-sortable list with search, multi-select edit mode, a
 * custom-order drag mode and a floating locate-playing view. Loading runs on WorkHandler: message
 * 4 first saves any dragged order, then reads LocalMusicManager.localMusicList and posts it to
 * UiHandler, whose setupAdapter hands it to the adapter delegate. Registered broadcasts drive
 * reloads, renames, deletions and redraws; while broadcastHeld is set they are queued and later
 * re-sent under a "_temp" action. Searches are matched on the work thread, and highlight spans
 * pass to the UI through matchSpans under its lock. Drag reordering sets the static dataChanged
 * flag, which the save paths consume.
 */
package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.model.PlayerStateHolder;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.EncryptSongBarDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.EnabledFlag;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.MusicFixer;
import com.zaltatro.android.mymusic.localmusic.upload.LocalListPlaceholder;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.InvalidMusicEvent;
import com.zaltatro.android.mymusic.localmusic.invalid.LocalInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.tracker.PlayStateTracker;
import com.zaltatro.android.mymusic.model2.EmptyMarker;
import com.zaltatro.android.mymusic.widget.LocalMusicDragSortListView;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description: 本地音乐
 */
public class LocalMusicFragment extends LocalBaseFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, LocalMusicManager.LocalMusicProvider {

    /**
     * Static, so it is shared by every instance of this fragment. The drop listener sets it after
     * a move; getChangedList and saveDragOrder clear it when they take a snapshot of the order,
     * and isDataChanged exposes it to LocalMusicManager through the provider interface.
     */
    public static boolean dataChanged;//数据是否改变

    /**
     * Appended to every registered action by addTempActions, so that broadcasts held while
     * broadcastHeld is true can be re-sent under a second action name and still reach
     * intentReceiver.
     */
    private static final String _TEMP_SUFFIX = "_temp";

    /**
     * Receives results that the work thread posts back: 2 scroll, 4 set list data, 6 show search
     * results, 7 download decision, 8 karaoke launch, 9 scroll to the playing row. Created in
     * onFragmentInit.
     */
    private UiHandler uiHandler;
    /**
     * Runs handleWorkMessage on the looper from getWorkLooper for database, matching and search
     * work. Set to null in onDestroyView, after its pending messages are removed.
     */
    private WorkHandler workHandler;

    private TextView countView;
    /**
     * 55 dp converted to pixels in onActivityCreated; work message 3 uses it as the step when
     * rounding the locate offset down.
     */
    private int headerHeight;
    private View headerBar;
    /**
     * Sort type last applied to the adapter; set in initAdapter and again in each setupAdapter
     * call from SettingPreferences.
     */
    private int sortType2;
    /**
     * Version of LocalMusicManager.localMusicList when rows were last shown. Starting at -1 makes
     * isListChanged report a change on the first local_audio_change broadcast, as long as the list
     * exists and its version is not -1.
     */
    private int lastListVersion = -1;
    /**
     * Sort type that was shown with lastListVersion; -1 makes isSortChanged true until the first
     * non-empty list is shown.
     */
    private int lastSortType = -1;
    private LocalMusicDragSortListView dragListView;
    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    private RequestManager subscriptions;
    /**
     * Row count from the last onScrollHook call; scrollToPlaying uses it to decide whether the
     * target row is past the bottom of the screen.
     */
    private int visibleItemCount;
    private View loadingView;
    private View footerView2;
    private PlayStateTracker playStateTracker;

    /**
     * The touch coordinates below are written by dragTouchListener; only the vertical values are
     * compared, against a 25-pixel threshold.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    private float touchMoveY;
    private float touchUpX;
    private float touchUpY;

    /**
     * While true, intentReceiver stores each incoming broadcast in pendingIntents instead of
     * handling it; onEvent(EmptyMarker) clears it and re-sends the stored intents.
     */
    private boolean broadcastHeld;
    private final String pageName = "本地音乐";
    /**
     * Set by applySortType so that the next setupAdapter scrolls back to the first row once the
     * list arrives in its new order.
     */
    private boolean needScrollReset = false;
    /**
     * Set on the first onFragmentResume; until then onBeforeEnterFragmentCallback does not post a
     * locate or check permission.
     */
    boolean resumedOnce = false;
    protected boolean searchActive = false;
    /**
     * Counts refreshData calls dropped because LocalMusicManager is not ready; the sixth
     * consecutive call loads anyway and resets it to 0.
     */
    private byte retryCount = 0;
    /**
     * True until work message 4 runs once. That first run traces an empty list and reports the
     * song count, and refreshData passes the flag in msg.arg1.
     */
    private boolean firstLoad = true;
    /**
     * LocalMusicManager.localMusicCount seen at the last handled local_audio_change broadcast.
     * Setting it to -1 (rename, resetSort, a dropped refresh) makes the next such broadcast pass
     * the change test.
     */
    protected int lastChangeTab = -1;
    private boolean dragMode = false;
    /**
     * Integer.MIN_VALUE until the first scroll callback, so before any scroll scrollToPlaying
     * treats every target as above the visible rows.
     */
    private int lastFirstVisible = Integer.MIN_VALUE;
    /**
     * The first refreshList call is swallowed because onFragmentInit has already queued a load
     * with work message 4.
     */
    private boolean initDataPending = true;
    /**
     * Set after a tap starts playback so that the next metachanged broadcast redraws without
     * moving the list to the playing row; that broadcast clears it.
     */
    private boolean skipNextRefresh = false;
    /**
     * Time of the last accepted play-all tap, used to ignore repeats within 2000 ms.
     */
    private long lastPlayTime = -1L;
    /**
     * True until the first setupAdapter finishes; onFragmentResume only re-reports the playing row
     * after that.
     */
    private boolean initialSetup = true;
    /**
     * Guards the LOCAL_PLAYING_SHOWN trace so that it is sent at most once between resets, which
     * happen on resume and on metachanged.
     */
    private boolean searchReported = false;
    /**
     * Set at the end of setupAdapter; until then the encrypt-song bar callback ignores data-change
     * notices, since the adapter has no rows yet.
     */
    private boolean adapterReady = false;
    /**
     * Together with sort type 2, makes setupAdapter do a full locate again after a resume;
     * setupAdapter clears it when it does that locate.
     */
    private boolean resumed = true;
    private boolean permissionChecked = false;

    /**
     * Posted by postLocate with a delay that depends on list size, and removed again by
     * cancelLocate. Hiding the location view and clearing the scrolling flag first lets locate
     * start from a resting state.
     */
    private Runnable locateRunnable = new Runnable() {

        @Override
        public void run() {
            if (getLocationViewDeleagate() == null) {
                ErrorReporter.report("cannot be null");
                return;
            }
            getLocationViewDeleagate().hide();
            locationDelegate.setScrolling(false);
            getLocationViewDeleagate().locate(delegate.getDatas(), true, true, false);
        }
    };

    /**
     * Shared by the main adapter and the search adapter for the buttons of an expanded row. Each
     * button's tag holds the row's LocalMusic, and a tracking task is queued before the action
     * runs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LocalMusic track = (LocalMusic) v.getTag();
            switch (v.getId()) {
                case R.id.btn_download:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_SONG_DOWNLOAD).setSource("本地音乐/单曲/展开歌曲"));
                    download(track);
                    break;
                case R.id.btn_fav:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_SONG_FAV).setSource("本地音乐/单曲/展开歌曲"));
                    toggleFavorite(track);
                    break;
                case R.id.btn_share:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_SONG_SHARE).setSource("本地音乐/单曲/展开歌曲"));
                    LocalMusicHelper.shareLocalMusic(LocalMusicFragment.this, track);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves the dragged row in the adapter, marks the order dirty through dataChanged and calls
     * LocalMusicManager.setReady(false). While the manager reports not ready, refreshData drops up
     * to five calls.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                LocalMusic item = delegate.getItem(from);

                delegate.removeAt(from);
                delegate.insertMusic(item, to);

                delegate.notifyDataSetChanged();
                LocalMusicManager.setReady(false);
                dataChanged = true;
                // Only positions between the two drop ends shift, so selected entries in that
                // range must get new indices. Example: a drag from 2 to 5 with selected positions
                // [1, 3, 6] and ids [a, b, c] pulls out only position 3 and id b, then selects b
                // again at the index getIndicesOf reports for it.
                if (LoginManager.getSelectedCount() > 0) {
                    long _dragTime = System.currentTimeMillis();
                    int posFrom = Math.min(from, to);
                    int posTo = Math.max(from, to);
                    ArrayList<Long> selectSongIds = LoginManager.getSelectedIdList();
                    ArrayList<Integer> selectIndexes = LoginManager.getSelectedPositionList();

                    // ids of the selected items whose position lies in the moved range
                    ArrayList<Long> noneLocalIds = new ArrayList<Long>();
                    int countNone = 0;
                    // countNone follows the original order of both lists, so the id at the same
                    // index is paired with each position, even after iterator.remove drops that
                    // position.
                    Iterator<Integer> iterator = selectIndexes.iterator();
                    while (iterator.hasNext()) {
                        int index = iterator.next();
                        if (index >= posFrom && index <= posTo) {
                            iterator.remove();
                            noneLocalIds.add(selectSongIds.get(countNone));
                        }
                        countNone++;
                    }

                    if (noneLocalIds.size() > 0) {
                        long[] songIds = new long[noneLocalIds.size()];
                        for (int i = 0; i < songIds.length; i++) {
                            songIds[i] = noneLocalIds.get(i);
                            selectSongIds.remove(Long.valueOf(songIds[i]));
                        }
                        LoginManager.selectAll(delegate.getIndicesOf(songIds), songIds);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("dragTime", "dragTime = " + (System.currentTimeMillis() - _dragTime));
                    }
                }
            }
        }
    };

    /**
     * w is how far into the drag-scroll zone the finger is. Example speeds: w 0.9 with 200 rows
     * gives 200 / 0.001 = 200000, a jump to the end; w 0.7 gives 1.05; w 0.3 gives 0.3.
     */
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.85f)
                return delegate.getCount() / 0.001f;
            else if (w >= 0.6f)
                return w * 1.5f;
            else
                return w * 1.0f;
        }
    };

    private DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {

        @Override
        public void drag(int from, int to) {

        }
    };

    /**
     * Tells the location delegate whether the user is scrolling by hand. When nothing is playing
     * (playing index -1) it only clears the flag. Otherwise a vertical move of more than 25 px in
     * either direction sets it. Every path returns false, so the list still receives every event.
     */
    private DragSortListView.DragTouchListener dragTouchListener = new DragSortListView.DragTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (getLocationViewDeleagate() != null && getLocationViewDeleagate().getPlayingIndex() == -1) {
                locationDelegate.setScrolling(false);
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoveX = event.getX();
                    touchMoveY = event.getY();
                    if (touchMoveY - touchDownY > 0 && Math.abs(touchMoveY - touchDownY) > 25) {
                        locationDelegate.setScrolling(true);
                    } else if (touchMoveY - touchDownY < 0 && Math.abs(touchMoveY - touchDownY) > 25) {
                        locationDelegate.setScrolling(true);
                    }
                    break;

                // On release the flag is set again only if the whole gesture moved over 25 px and
                // the last move did too; a shorter gesture leaves the flag as the move events set
                // it.
                case MotionEvent.ACTION_UP:
                    touchUpX = event.getX();
                    touchUpY = event.getY();
                    if (Math.abs(touchUpY - touchDownY) > 25) {
                        if (touchMoveY - touchDownY > 0 && Math.abs(touchMoveY - touchDownY) > 25) {
                            locationDelegate.setScrolling(true);
                        } else if (touchMoveY - touchDownY < 0 && Math.abs(touchMoveY - touchDownY) > 25) {
                            locationDelegate.setScrolling(true);
                        }
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Turns the start of a drag into a long click when edit mode is off. Example: with 1 header
     * row and position 4 the list position is 5; if the first visible position is 3, the child
     * view is taken at index 2.
     */
    private DragSortListView.DragActionListener dragActionListener = new DragSortListView.DragActionListener() {

        @Override
        public void onStartDrag(int position) {
            if (dragListView != null
                    && getEditModeDelegate() != null
                    && !getEditModeDelegate().isEditing()) {
                int listPosition = position + dragListView.getHeaderViewsCount();
                View v = dragListView.getChildAt(listPosition - dragListView.getFirstVisiblePosition());
                if (v != null) {
                    dragListView.getOnItemLongClickListener().onItemLongClick(dragListView, v, listPosition, delegate.getItemId(position));
                }
            }
        }

        @Override
        public void onStopDrag() {

        }
    };

    /**
     * Handles every action from registerReceivers and their "_temp" copies. Each branch compares
     * against the action after suffix handling, except the last five, which compare against
     * intent.getAction(), so a re-sent "_temp" copy never reaches them.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // while held, broadcasts are stored and re-sent later with the temp suffix
            if (broadcastHeld) {
                // The stored intent keeps its extras; onEvent(EmptyMarker) later adds
                // save_broadcast, so the suffix test below removes the suffix again.
                intent.setAction(action + _TEMP_SUFFIX);
                pendingIntents.add(intent);
                return;
            }
            // The suffix is removed only when save_broadcast is true. For example,
            // "com.zaltatro.viper.update_audio_list_temp" becomes
            // "com.zaltatro.viper.update_audio_list". A "_temp" action without that extra keeps its
            // suffix, matches no branch below and is ignored. lastIndexOf strips only the final
            // suffix.
            if (action.endsWith(_TEMP_SUFFIX)) {
                boolean isStored = intent.getBooleanExtra("save_broadcast", false);
                if (isStored) {
                    action = action.substring(0, action.lastIndexOf(_TEMP_SUFFIX));
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.e("OSKAR", "local action:" + action);
            }
            // Acts only when the song count, the stored sort type or the list version differs from
            // what was last shown. shouldReload turns change_tab 1 under custom sort (6) into a
            // redraw, so a dragged order is not replaced by a reload.
            if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                int change_tab = intent.getIntExtra("change_tab", 0);
                if (lastChangeTab != LocalMusicManager.localMusicCount.intValue() || isSortChanged() || isListChanged()) {
                    lastChangeTab = LocalMusicManager.localMusicCount;
                    if (shouldReload(change_tab)) {
                        reloadData(true);
                    } else {
                        reloadData(false);
                    }
                }
            } else if ("com.zaltatro.viper.action.local_audio_sort_type_changed".equals(action)) {
                int change_tab = intent.getIntExtra("change_tab", -1);
                if (change_tab == 0) {
                    final MusicListHolder<LocalMusic> list = LocalMusicManager.localMusicList;
                    if (list != null && list.getList() != null) {
                        setupAdapter(list);
                    }
                }
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                lastChangeTab = -1;
                updateMusicName(intent.getLongExtra("_id", Long.MIN_VALUE), intent.getStringExtra("musicname"));
            } else if ("com.zaltatro.viper.action.update_local_audio_list".equals(action)
                    || "com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE".equals(action)) {
                delegate.notifyDataSetChanged();
            } else if (getSearchDelegate().getSearchAdapter() != null
                    && "com.zaltatro.viper.delete_audio_over".equals(action)) {
                long id = intent.getLongExtra("_id", -1L);
                long[] key_intent_del_file_id_list = intent
                        .getLongArrayExtra("key_intent_del_file_id_list");
                int deletetype = intent.getIntExtra("deletetype", 0);
                boolean delete_real_file = intent.getBooleanExtra("delete_real_file", false);

                if (deletetype == 7) {
                    return;
                }
                if (deletetype == 9 || deletetype == 12) {
                    if (!delete_real_file) {
                        return;
                    }
                }

                if (key_intent_del_file_id_list != null) {
                    getSearchDelegate().removeByIds(key_intent_del_file_id_list);
                    // LocalMusicAdapter2 removes rows by id through setSelectedIds / setPlayingId.
                    delegate.setSelectedIds(key_intent_del_file_id_list);
                } else if (id != -1L) {
                    getSearchDelegate().removeById(id);
                    delegate.setPlayingId(id);
                }

            } else if ("android.intent.action.song.artistname.changed".equals(action)) {
                // Queues a fresh list load (work message 4), so the new artist names come from the
                // manager's list.
                if (workHandler != null)
                    workHandler.sendEmptyMessage(4);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                Boolean flag_no_toast = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
                String mToplistName = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                if ("我喜欢".equals(mToplistName)) {
                    delegate.notifyDataSetChanged();
                    if (getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                    }
                    if ("LocalMusicFragment_PLAYING".equals(tag)) {
                        flag_no_toast.booleanValue();
                    }
                }

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                searchReported = false;
                reportPlayingShown();
                if (!searchActive && !skipNextRefresh) {
                    getLocationViewDeleagate().locate(delegate.getDatas(), true, false, false);
                }
                skipNextRefresh = false;
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
                delegate.notifyDataSetChanged();
            } else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
                delegate.notifyDataSetChanged();
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                SearchResultCache.SearchSnapshot searchResult = SearchResultCache.getInstance().getCachedResult();
                if (null != searchResult) {
                    if (searchResult.getQuery().equals(LocalMusicFragment.this.getClass().getName())) {
                        CloudPlaylistHelper.getInstance()
                                .showAddToPlaylistDialog(getContext(), searchResult.getSongs(), -1L, new CloudDialogCallback() {
                                    @Override
                                    public void onComplete() {
                                    }
                                }, "LocalMusicFragment");
                        SearchResultCache.getInstance().clearCachedResult();
                    }

                }
            } else if ("com.zaltatro.viper.action.local_audio_info_updated".equals(intent.getAction())) {
                // Replaces the adapter rows with the manager's list without going through
                // setupAdapter, so the count text, selection and location view are left as they
                // are.
                final MusicListHolder<LocalMusic> list = LocalMusicManager.localMusicList;
                if (list == null || list.getList() == null) {
                    return;
                }
                if (delegate == null) {
                    return;
                }
                delegate.setData(list.getList());
                getListDelegate().notifyDataChanged(delegate);
            } else if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
                if (LocalMusicEditModeManager.hasInstance()) {
                    LocalMusicEditModeManager.getInstance().refreshMusic(true);
                }
            } else if ("com.zaltatro.viper.update_fav_btn_state".equals(intent.getAction())) {
                if (delegate != null) {
                    delegate.notifyDataSetChanged();
                }
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Edit mode ends through the edit delegate; this brings the header bar back unless a search is
     * open, re-enables row expansion and reloads the rows from the manager's list.
     */
    private final EditModeDelegate.EditModeCallback editModeCallback = new EditModeDelegate.EditModeCallback() {
        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onEditModeExit() {
            if (!searchActive) {
                if (DebugLog.isDebug) {
                    DebugLog.e("edit", "allbaselocalmusicfragment show header bar");
                }
                showHeaderBar();
            }
            delegate.setExpandEnabled(true);
            delegate.setData(LocalMusicManager.localMusicList.getList());
            delegate.notifyDataSetChanged();
        }

        @Override
        public void onAllCheckedChanged(boolean isAllChecked) {
        }

        @Override
        public void onCheckToggled() {
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] selectedPlaylist, String downloadPath) {
        }
    };

    /**
     * Bridges the edit-mode footer in the activity's edit window to the edit delegate's bar
     * listener.
     */
    private EditModeFooter.Listener editBarCallback = new EditModeFooter.Listener() {

        @Override
        public void onHidden() {
            if (getEditModeDelegate() != null && getEditModeDelegate().getEditModeBarListener() != null) {
                getEditModeDelegate().getEditModeBarListener().onHidden();
            }
            // Passing false restores the views without showing the title bar, which edit mode did
            // not hide.
            restoreSpecifiedViews(false);
        }

        @Override
        public void onButtonClick(View v) {
            // Before forwarding the click, the view is tagged with whether none of the selected
            // rows is local. An empty selection, or one with only non-local rows, gives true.
            int[] selectedPositions = LoginManager.getSelectedPositions();
            List<LocalMusic> selectedSongs = new ArrayList<LocalMusic>();
            boolean noneLocal = true;
            LocalMusic item;
            for (int index = 0; index < selectedPositions.length; index++) {
                item = delegate.getItem(selectedPositions[index]);
                if (item != null) {
                    selectedSongs.add(item);
                    if (item.isLocal()) {
                        noneLocal = false;
                    }
                }
            }
            v.setTag(R.id.tag_local_dialog_delete, Boolean.valueOf(noneLocal));

            if (getEditModeDelegate() != null && getEditModeDelegate().getEditModeBarListener() != null) {
                getEditModeDelegate().getEditModeBarListener().onButtonClick(v);
            }
        }
    };

    /**
     * Broadcasts received while broadcastHeld is true, with their actions already given the
     * "_temp" suffix; onEvent(EmptyMarker) sends them again and empties the set.
     */
    private HashSet<Intent> pendingIntents = new HashSet<Intent>();

    /**
     * Row callbacks for the main list. A tap on a local row starts playback through playAt; a tap
     * in edit mode toggles that row's selection instead.
     */
    protected final ListDelegate.ListDelegateCallback listCallback = new ListDelegate.ListDelegateCallback() {
        long lastItemClick;

        @Override
        public void onItemSelected(int position) {
            if (!getEditModeDelegate().isEditing())
                delegate.showItemMenu(position);
        }

        @Override
        public void onItemClick(ListView l, View view, int position, long id) {
            /*过滤点击过渡无效操作*/
            if (SystemClock.elapsedRealtime() - lastItemClick < 200L) {
                return;
            }
            UserVipHelper.setPlaySource("本地音乐");
            lastItemClick = SystemClock.elapsedRealtime();
            lastClickTime = SystemClock.elapsedRealtime();
            // List positions include header rows, while adapter positions do not; with one header,
            // list position 3 is adapter row 2.
            int dataPosition = position - getListDelegate().getListView().getHeaderViewsCount();
            LocalMusic item = delegate.getItem(dataPosition);
            if (null == item)
                return;
            if (getEditModeDelegate().isEditing()) {
                int headerViewsCount = l.getHeaderViewsCount();
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                if (null != checkBox) {
                    // The checkbox is read before it is toggled, so a checked box means this tap
                    // deselects the row. Select-all shows as checked only when the selected count
                    // equals the data count.
                    if (checkBox.isChecked()) {
                        LoginManager.unselect(Integer.valueOf(position - headerViewsCount), Long.valueOf(id));
                    } else {
                        LoginManager.select(Integer.valueOf(position - headerViewsCount), Long.valueOf(id));
                    }

                    if (delegate.getDataCount() != LoginManager.getSelectedCount()) {
                        getEditModeDelegate().setAllChecked(false);
                    } else {
                        getEditModeDelegate().setAllChecked(true);
                    }

                    checkBox.toggle();
                }
                getEditModeDelegate().updateTitleCount(delegate.getDataCount(), LoginManager.getSelectedCount());
                return;
            }

            // Rows that are not local do not play; they open a choice dialog instead.
            if (!item.isLocal()) {
                LocalMusicAdapter.showChooseDialog(item, LocalMusicFragment.this);
                return;
            }
            // clickBusy stays true from here until the last step of playAt's chain clears it, so a
            // second tap cannot start another play request in the meantime.
            if (clickBusy) return;
            clickBusy = true;
            playAt(dataPosition);
            skipNextRefresh = true;
            delegate.notifyDataSetChanged();
        }

        @Override
        public void onMenuItemClick(MenuItem item, int headerSize, View v) {
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };

    /**
     * Guard for tap-to-play, cleared on the main thread at the end of playAt's chain.
     */
    private boolean clickBusy = false;
    long lastClickTime = 0L;
    /**
     * False until the first non-empty setupAdapter has done a full locate; later loads only
     * refresh the location view.
     */
    private boolean locateDone = false;
    /**
     * Only when true do showHeaderBar and hideHeaderBar change footerView2, and both hide it.
     */
    private boolean footer2Hidden = false;

    @Override
    public void onFragmentInit() {
        // The UI handler holds only a weak reference to this fragment; the first list load is
        // queued right away with arg1 0.
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper());
        workHandler.sendEmptyMessage(4);
    }

    /**
     * 初始化数据
     */
    @Override
    public void refreshList() {
        if (DebugLog.isDebug) {
            DebugLog.d("mark", "localmusic----initData");
        }
        // onFragmentInit has already queued the first load, so only later calls go through
        // refreshData.
        if (initDataPending)
            initDataPending = false;
        else
            refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events for this fragment are delivered under LocalBaseFragment's class name; onDestroy
        // unregisters it from the default EventBus.
        EventBusKeys.register(getContext().getClassLoader(), LocalBaseFragment.class.getName(), this);
        // Keyed by this class name and removed with the same key in onDestroy.
        MusicUrlCache.register(getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MusicUrlCache.unregister(getClass().getName());
    }

    /**
     * Sort types 1 and 3 show the letter scroll bar, except during a search; with those types and
     * a search open, nothing changes. Every other type hides the bar.
     */
    private void updateLetterBar(int sortType) {
        switch (sortType) {
            case 1:
            case 3:
                if (!searchActive) {
                    setScrollEnabled(true);
                }
                break;
            default:
                setScrollEnabled(false);
        }
    }

    @Override
    protected void setScrollEnabled(boolean inited) {
        super.setScrollEnabled(inited);
        // The floating location button's right margin switches between two sizes so that it clears
        // the letter bar when the bar is shown.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.local_music_float_location_layout)
                .getLayoutParams();
        if (inited) {
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.local_music_location_layout_margin_right_with_letter);
        } else {
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.local_music_location_layout_margin_right_without_letter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_localmusic_music_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean justDiffTab) {
        super.onBeforeEnterFragmentCallback(justDiffTab);
        // Only a real re-entry after the first resume, not a switch between tabs, triggers a
        // delayed locate and a storage permission check.
        if (resumedOnce && !justDiffTab) {
            postLocate();
            checkStoragePermission();
        }
    }

    private void postLocate() {
        if (getListDelegate() == null || delegate == null || delegate.getDatas() == null) {
            return;
        }
        // The delay grows with list size. Examples: 2500 rows wait 1500 ms, 1700 rows 1000 ms,
        // 1200 rows 800 ms, 300 rows 500 ms.
        long delay;
        final int size = delegate.getDatas().size();
        if (size >= 2000) {
            delay = 1500L;
        } else if (size >= 1500) {
            delay = 1000L;
        } else if (size >= 1000) {
            delay = 800L;
        } else {
            delay = 500L;
        }

        getListDelegate().getListView().postDelayed(locateRunnable, delay);
    }

    /**
     * Undoes postLocate: clears the scrolling flag and removes the pending locate runnable from
     * the list view.
     */
    private void cancelLocate() {
        if (getListDelegate() == null)
            return;
        if (locationDelegate != null) {
            locationDelegate.setScrolling(false);
        }
        getListDelegate().getListView().removeCallbacks(locateRunnable);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumed = true;
        LoginManager.setCurrentPage(1);
        UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
        dragMode = false;

        if (delegate != null)
            delegate.notifyDataSetChanged();

        resumedOnce = true;
        // Registers this fragment as the manager's provider of dragged order; onFragmentPause
        // registers null again.
        LocalMusicManager.setMusicProvider(this);
        // With sort type 2 and a refresh already running, another refresh is asked for 1 ms later.
        if (SettingPreferences.getInstance().getLocalAudioSortType() == 2 && LocalMusicManager.isRefreshing())
            LocalMusicManager.refreshLocalAudiosDelayed(1L);

        if (playStateTracker != null) {
            playStateTracker.update();
        }

        // Before the first setupAdapter there is no playing position to report, so the report
        // waits until then.
        if (!initialSetup) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    searchReported = false;
                    reportPlayingShown();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LoginManager.setCurrentPage(1);
            UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
        } else {
            UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
        LoginManager.setCurrentPage(1);
        try {
            // The storage check runs at most once per instance, and only when the arguments ask
            // for it; any exception is logged and ignored.
            if (getArguments() != null && getArguments().getBoolean("kugou_local_check_permission") && !permissionChecked) {
                checkStoragePermission();
                permissionChecked = true;
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Leaving the page drops an unsaved drag order, because exitDragMode(false) reloads the
        // manager's list, and it ends edit mode and any pending locate.
        exitDragMode(false);
        exitEditMode();
        cancelLocate();
        LocalMusicManager.setMusicProvider((LocalMusicManager.LocalMusicProvider) null);
        if (DebugLog.isDebug) {
            DebugLog.e("qpx", "localMusicFragment onFragmentPause");
        }
        UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down the receiver, both handlers' queues and all Rx subscriptions. workHandler
        // becomes null, so the null-checked paths stop posting work.
        BroadcastUtils.unregisterReceiver(intentReceiver);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken first because the delegate and adapter setup below may add subscriptions to it.
        subscriptions = getRequestManager();

        playStateTracker = new PlayStateTracker(this);
        // Order matters: the delegates must exist before initListView reads the list delegate's
        // view, and the adapter must exist before the location delegate is built around it.
        initDelegateViews();
        initListView();
        initAdapter();

        locationDelegate = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), delegate, false);
        enableLocationViewDeleagate(locationDelegate, this, 1);
        getLocationViewDeleagate().init();

        registerReceivers();

        headerHeight = DeviceUtils.dpToPx(getContext(), 55.0F);

        // The header bar stays hidden until setupAdapter sees a non-empty list.
        hideHeaderBar();
        initListeners();
    }

    private void initDelegateViews() {
        enableRxLifeDelegate();
        // Callback for the encrypt-song bar. Each data change refreshes the adapter, switches
        // between the empty view and the header bar, and records the list version and sort type
        // now on screen.
        enableEncryptSongBarDelegate(1,
                new EncryptSongBarDelegate.EncryptSongBarCallback() {
                    @Override
                    public void onDataChanged() {
                        if (!adapterReady)
                            return;
                        delegate.refresh();
                        if (delegate.getDataCount() == 0) {
                            LocalMusicFragment.this.setEmptyVisible(true);
                            LocalMusicFragment.this.hideHeaderBar();
                        } else {
                            LocalMusicFragment.this.setEmptyVisible(false);
                            LocalMusicFragment.this.showHeaderBar();
                            lastListVersion = LocalMusicManager.localMusicList.getVersion();
                            lastSortType = SettingPreferences.getInstance().getLocalAudioSortType();
                        }
                        updateCountText();
                        getEncryptSongBarDelegate().refresh();
                    }

                    public boolean isLocalMode() {
                        return true;
                    }

                    @Override
                    public void onVisibilityChanged(boolean changed) {
                        if (getParentFragment() instanceof LocalMusicMainFragment)
                            ((LocalMusicMainFragment) getParentFragment()).setMatchStateShown(changed);
                    }

                    // The count shown on the bar is the size of the adapter's similar list, or 0
                    // before the adapter exists.
                    @Override
                    public int getInvalidCount() {
                        return delegate != null ? delegate.getSimilarList().size() : 0;
                    }

                    @Override
                    public void onBarClick() {
                        // The list is handed over through a static setter before the invalid-music
                        // page opens.
                        AbsInvalidMusicFragment.setPendingMusic(delegate.getSimilarList());
                        LocalMusicFragment.this.startFragment(LocalInvalidMusicFragment.class,
                                null);
                    }

                    @Override
                    public boolean isSearchMode() {
                        return false;
                    }
                });
        enableListDelegate(listCallback);
        enableEditModeDelegate(editModeCallback);
        initDelegates();
        getSearchDelegate().setViewMode(1001);
        getEditModeDelegate().setDeleteEnabled(true);
        getEditModeDelegate().setSortClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMusicFragment.this.onSortClick();
            }
        });

        // The edit button and the play-all button are shown here and send their clicks to onClick,
        // when they exist in this layout.
        View header = findViewById(R.id.list_common_bar_header_editmode);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            header.setOnClickListener(this);
        }
        View btn = findViewById(R.id.local_music_play_btn);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        }

        getEditModeDelegate().initViews();
    }

    private void initListView() {
        headerBar = findViewById(R.id.common_list_header_bar);

        loadingView = findViewById(R.id.loading_progress_view);
        showLoading();
        dragListView = (LocalMusicDragSortListView) getListDelegate().getListView();

        // Dragging is on only for sort type 6, the custom order.
        if (6 == SettingPreferences.getInstance().getLocalAudioSortType()) {
            dragListView.setDragEnabled(true);
        } else {
            dragListView.setDragEnabled(false);
        }

        // A count footer below the rows; updateCountText fills it after each load.
        View footerView = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        countView = (TextView) footerView.findViewById(R.id.count_view);
        dragListView.addFooterView(footerView);
        dragListView.setFastScrollEnabled(false);
        dragListView.setDropListener(dropListener);
        dragListView.setDragScrollProfile(dragScrollProfile);
        dragListView.setDragActionListener(dragActionListener);
        dragListView.setDragListener(dragListener);
        dragListView.setDragTouchListener(dragTouchListener);
        int dragTop = getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height);
        dragListView.setDragTop(dragTop);
        dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Long press enters edit mode with the pressed row selected. It is ignored during
            // search, and it is consumed without effect in drag mode, in edit mode and on header
            // rows.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                if (getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
                    if (DebugLog.isDebug) {
                        DebugLog.v("jq-LocalMusicFragment", "搜索模式下长按，不响应");
                    }
                } else {
                    if (dragMode)
                        return true;
                    if (getEditModeDelegate().isEditing()) {
                        return true;
                    }

                    if (position < dragListView.getHeaderViewsCount()) {
                        return true;
                    }
                    int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    // Rows without a checkbox enter edit mode and select by list position minus
                    // headers, then redraw so the adapter shows the selection.
                    if (checkBox == null) {
                        turnToEditMode();
                        LoginManager.select(Integer.valueOf(position - dragListView.getHeaderViewsCount()), Long.valueOf(id));
                        delegate.notifyDataSetChanged();
                        return true;
                    }

                    int correctPosition = position - headerViewsCount;
                    LocalMusic track = delegate.getItem(correctPosition);
                    if (null == track) {
                        return true;
                    }
                    if (null != getEditModeDelegate() && getEditModeDelegate().isEditing()) {
                        if (!checkBox.isChecked()) {
                            LoginManager.select(Integer.valueOf(correctPosition), Long.valueOf(id));
                            if (getEditModeDelegate().isAllSelected()) {
                                getEditModeDelegate().setAllChecked(true);
                            } else {
                                getEditModeDelegate().setAllChecked(false);
                            }
                            checkBox.toggle();
                        }
                    } else {
                        // The old selection is cleared before edit mode starts so that only the
                        // pressed row ends up selected.
                        if (getEditModeDelegate() != null && !getEditModeDelegate().isEditing()) {
                            LoginManager.clearSelection();
                        }
                        turnToEditMode();
                        LoginManager.select(Integer.valueOf(position - dragListView.getHeaderViewsCount()), Long.valueOf(id));
                        checkBox.setChecked(true);
                    }
                }
                if (getEditModeDelegate() != null) {
                    getEditModeDelegate().refreshTitleCount();
                }
                return true;
            }
        });

        // A tap on the parent's content view ends drag mode and saves the new order.
        if (parentCallback != null && parentCallback.getContentView() != null) {
            parentCallback.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDragMode(true);
                }
            });
        }

        final View searchBar = findViewById(R.id.search_bar_id);
        // Opening search hides the search bar and turns dragging off; exitSearch turns dragging
        // back on for custom sort.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.GONE);
                enterSearch();
                dragListView.setDragEnabled(false);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_SEARCH_CLICK));
            }
        });
    }

    private void initAdapter() {
        // The adapter's delete action goes through deleteMusic. The same sort type from settings
        // is applied to the main and search adapters, so both order rows the same way.
        delegate = new LocalMusicAdapter2(this, getListView(), new Action1<LocalMusic>() {
            @Override
            public void call(LocalMusic o) {
                LocalMusic track = (LocalMusic) o;
                deleteMusic(track);
            }
        }, 4);
        delegate.setScrollPosition(1);
        delegate.setActionButtonClickListener(itemClickListener);
        getSearchDelegate().getSearchAdapter().setActionButtonClickListener(itemClickListener);
        delegate.setViewMode(1001);
        sortType2 = SettingPreferences.getInstance().getLocalAudioSortType();
        delegate.setSortType(sortType2);
        getSearchDelegate().getSearchAdapter().setSortType(sortType2);
        getListDelegate().getListView().setAdapter(delegate);
    }

    private void registerReceivers() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.android.music.listchanged");
        f.addAction("com.zaltatro.android.music.changeto_stopstate");
        f.addAction("com.zaltatro.android.music.playbackend");
        f.addAction("com.zaltatro.android.music.playstatechanged");
        f.addAction("com.zaltatro.viper.song.change.name.success");
        f.addAction("com.zaltatro.viper.action.update_local_audio_list");
        f.addAction("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE");
        f.addAction("com.zaltatro.viper.action.local_audio_change");
        f.addAction("com.zaltatro.viper.action.local_audio_sort_type_changed");
        f.addAction("com.zaltatro.viper.delete_audio_over");
        f.addAction("com.zaltatro.viper.update_audio_list");
        f.addAction("com.zaltatro.android.music.metachanged");
        f.addAction("android.intent.action.song.artistname.changed");
        f.addAction("android.intent.action.cloudmusic.success");
        f.addAction("com.zaltatro.viper.action.vip_state_change");
        f.addAction("com.zaltatro.viper.action.local_audio_info_updated");
        f.addAction("com.zaltatro.viper.update_fav_btn_state");

        // Must come after every addAction above, since it copies the actions already in the filter
        // and adds a "_temp" twin for each.
        addTempActions(f);

        BroadcastUtils.registerLocal(intentReceiver, f);
    }

    /**
     * 为每个action再注册一个带"_temp"后缀的action
     */
    private void addTempActions(IntentFilter f) {
        // The actions are copied into a list first, so the filter is not changed while its
        // iterator is in use.
        List<String> actions = new ArrayList<String>();
        Iterator<String> it = f.actionsIterator();
        while (it.hasNext()) {
            actions.add(it.next());
        }
        for (int i = 0; i < actions.size(); i++) {
            f.addAction(actions.get(i) + _TEMP_SUFFIX);
        }
    }

    /**
     * Fragment加载本地音乐时，显示进度条
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 本地音乐加载完成，隐藏进度条
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新list列表数据
     */
    private void refreshData() {
        // While the manager is not ready, up to five calls are dropped, and each one resets
        // lastChangeTab so that the next change broadcast can retry. Example: calls with
        // retryCount 0 to 4 are dropped; the call that finds it at 5 loads and sets it back to 0.
        if (retryCount < 5 && !LocalMusicManager.isReady()) {
            lastChangeTab = -1;
            retryCount++;
        } else {
            Message msg = new Message();
            msg.what = 4;
            // The first load is flagged through arg1, and work message 4 copies it to the UI
            // message.
            msg.arg1 = firstLoad ? 1 : 0;
            workHandler.sendMessage(msg);
            retryCount = 0;
        }
    }

    protected void enterSearch() {
        // Search hides the location view, header bar, edit bar, letter bar and encrypt-song bar;
        // exitSearch restores them.
        searchActive = true;
        getLocationViewDeleagate().hide();
        getSearchDelegate().enterSearch();
        hideHeaderBar();
        findViewById(R.id.common_list_editmodebar_id).setVisibility(
                View.GONE);
        setScrollEnabled(false);
        getEncryptSongBarDelegate().setBarVisible(false);
    }

    protected void exitSearch() {
        hideSoftInput();
        searchActive = false;
        if (getLocationViewDeleagate().isHidden()) {
            getLocationViewDeleagate().show();
        }
        // The letter bar comes back only if the stored sort type uses it.
        updateLetterBar(SettingPreferences.getInstance().getLocalAudioSortType());
        showHeaderBar();

        if (SettingPreferences.getInstance().getLocalAudioSortType() == 6) {
            dragListView.setDragEnabled(true);
        }
        getEncryptSongBarDelegate().setBarVisible(true);
        findViewById(R.id.search_bar_id).setVisibility(View.VISIBLE);
    }

    public void toggleFavorite(LocalMusic track) {
        if (track == null) {
            return;
        }
        // The favorites list is looked up by name first; with no logged-in user (id 0) or no such
        // list, playlist id 1 is used instead.
        Playlist favoritePlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getUserId() == 0L || favoritePlaylist == null) {
            favoritePlaylist = KGPlayListDao.getPlaylistById(1L);
        }

        // A song counts as a favorite when the favorites list holds at least one entry with its
        // hash.
        boolean isSongFavorite = PlaylistSongDao.countByHash((long) favoritePlaylist.getPlaylistId(), track.getHashValue()) > 0;
        if (!isSongFavorite) {
            List<LocalMusic> list = new ArrayList<LocalMusic>();
            list.add(track);
            // The tag passed here is the one the cloudmusic.success branch of intentReceiver
            // checks for.
            CloudFavoriteTool.getInstance().addToPlaylist(true, list, favoritePlaylist, false, true, null, "LocalMusicFragment_PLAYING", false, getContext().getMusicFeesDelegate());
        } else {
            KGPlaylistMusic song = PlaylistSongDao.findByHash(favoritePlaylist.getPlaylistId(), track.getHashValue());
            if (song != null) {
                List<KGPlaylistMusic> songs = new ArrayList<KGPlaylistMusic>();
                songs.add(song);
                boolean result = CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), songs, favoritePlaylist.getPlaylistId(), false);
                if (result) {
                    // For a list of type 1, the song's playlist download record is removed as
                    // well; both adapters redraw only if the removal succeeded.
                    if (favoritePlaylist.getListType() == 1) {
                        DownloadManager.getInstance().removePlaylistDownload(song.getMusicId(), favoritePlaylist.getPlaylistId());
                    }
                    delegate.notifyDataSetChanged();
                    if (getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onSortClick() {
        int sortType = SettingPreferences.getInstance().getLocalAudioSortType();
        showSortDialog(LocalMusicHelper.getLocalSortOptions(getContext()), sortType, 1);
    }

    @Override
    protected void onSortOptionChanged(SortDialog.SortItem item) {
        super.onSortOptionChanged(item);
        if (item == null) {
            return;
        }
        getSearchDelegate().exitSearchMode();
        int oldSortType = SettingPreferences.getInstance().getLocalAudioSortType();
        EasyTraceIds easyTraceId = null;
        int newSortType;
        switch (item.type) {
            case 0:
                newSortType = 0;
                easyTraceId = EasyTraceIds.LOCAL_SORT_BY_ADD_TIME;
                break;
            case 1:
                newSortType = 1;
                easyTraceId = EasyTraceIds.LOCAL_SORT_BY_SONG_NAME;
                break;
            case 2:
                newSortType = 2;
                easyTraceId = EasyTraceIds.LOCAL_SORT_BY_RECENT;
                break;
            case 3:
                easyTraceId = EasyTraceIds.LOCAL_SORT_BY_SINGER;
                newSortType = 3;
                break;
            case 6:
                easyTraceId = EasyTraceIds.LOCAL_SORT_CUSTOM;
                newSortType = 6;
                break;
            case 7:
                newSortType = 7;
                easyTraceId = EasyTraceIds.LOCAL_SORT_BY_PLAY_COUNT;
                break;
            default:
                newSortType = 3;
                break;
        }
        // Choosing the current order again does nothing, except for custom order (6), which goes
        // through applySortType again and so re-enters drag mode.
        if (oldSortType == newSortType && newSortType != 6) {
            return;
        }
        if (oldSortType != newSortType && easyTraceId != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceId).setSource(getSourcePath()));
        }

        applySortType(newSortType);
    }

    public void onEventBackgroundThread(PlayerStateHolder playerState) {
        int state = playerState.value;
    }

    private void applySortType(int sortType) {
        // Drag mode is switched before the new type is stored. After storing it, resetSort asks
        // the manager to reorder, and needScrollReset makes the next load start from the top.
        if (6 == sortType) {
            enterDragMode();
        } else {
            exitDragMode(false);
        }

        if (delegate != null) {
            delegate.setSortType(sortType);
            getSearchDelegate().getSearchAdapter().setSortType(sortType);
        }
        needScrollReset = true;
        SettingPreferences.getInstance().setLocalAudioSortType(sortType);
        resetSort();
        updateLetterBar(sortType);
    }

    public void saveDragOrder() {
        // Copies the current adapter order and sends it to the work thread as message 7, which
        // saves the weights. A save still queued is replaced by the newer one, and the flag is
        // cleared in every case.
        if (dataChanged && delegate != null && delegate.getDatas() != null) {
            ArrayList<LocalMusic> songs = new ArrayList<LocalMusic>();
            songs.addAll(delegate.getDatas());
            workHandler.removeMessages(7);
            workHandler.obtainMessage(7, songs).sendToTarget();
        }
        dataChanged = false;
    }

    protected void resetSort() {
        // Forces the next local_audio_change broadcast to reload, then asks the manager to reorder
        // its list.
        lastChangeTab = -1;
        LocalMusicManager.reorderLocalList();
    }

    /**
     * Renames the first row whose local id matches, in the adapter and also in the search results
     * while they are shown. A null title changes no row, but both lists still redraw.
     */
    private void updateMusicName(long id, String title) {
        if (delegate != null) {
            final ArrayList<LocalMusic> list = delegate.getDatas();
            if (list == null)
                return;
            for (LocalMusic track : list) {
                if (track.getLocalId() != id)
                    continue;
                if (title != null)
                    track.getKGFile().setMusicName(title);
                break;
            }

            getListDelegate().notifyDataChanged(delegate);
        }
        if (getSearchDelegate().isResultShown() && getSearchDelegate().getSearchAdapter() != null) {
            for (LocalMusic track : (List<LocalMusic>) getSearchDelegate().getSearchAdapter().getDatas()) {
                if (track.getLocalId() != id)
                    continue;
                if (title != null)
                    track.getKGFile().setMusicName(title);
                break;
            }
            getListDelegate().notifyDataChanged((BaseAdapter) getSearchDelegate().getSearchAdapter());
        }
    }

    /** Whether the stored sort type differs from the one the list was last shown with. */
    private boolean isSortChanged() {
        return lastSortType != SettingPreferences.getInstance().getLocalAudioSortType();
    }

    /** Whether the manager's list has a version other than the one last shown. */
    private boolean isListChanged() {
        MusicListHolder<LocalMusic> list = LocalMusicManager.localMusicList;
        return list != null && lastListVersion != list.getVersion();
    }

    /**
     * Loads the manager's list again; without reload (a custom dragged order that the change must
     * not reset) the rows are only redrawn.
     */
    private void reloadData(boolean reload) {
        if (reload) {
            refreshData();
        } else if (delegate != null) {
            delegate.notifyDataSetChanged();
        }
    }

    /**
     * Example: sourceType 1 under sort type 6 gives false, so the change only redraws; every other
     * pair gives true.
     */
    protected boolean shouldReload(int sourceType) {
        return sourceType != 1 || SettingPreferences.getInstance().getLocalAudioSortType() != 6;
    }

    /**
     * Submitted keywords go to work message 6 with arg1 0 (match on the digit keys). A queued
     * search is replaced, and there is a 5 ms delay; empty keywords send nothing.
     */
    @Override
    protected void onSearch(String keywords) {
        super.onSearch(keywords);
        if (!TextUtils.isEmpty(keywords)) {
            Message msg = new Message();
            msg.what = 6;
            msg.obj = keywords;
            msg.arg1 = 0;
            workHandler.removeMessages(6);
            workHandler.sendMessageDelayed(msg, 5L);
        }
    }

    @Override
    protected void onSearchTextChanged(String text) {
        if (delegate == null) {
            return;
        }
        super.onSearchTextChanged(text);
        // Typed text is lowercased and sent with arg1 1, which matches names, pinyin and initials.
        if (!TextUtils.isEmpty(text)) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = text.toLowerCase();
            msg.what = 6;
            workHandler.removeMessages(6);
            workHandler.sendMessageDelayed(msg, 5L);
        }
    }

    @Override
    protected void onSearchExit() {
        exitSearch();
    }

    /**
     * Plays a search hit unless it is already the current song. Non-local hits open the choice
     * dialog instead.
     */
    @Override
    protected void onSearchItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic music) {
        if (!music.isLocal()) {
            LocalMusicAdapter.showChooseDialog(music, this);
            return;
        }
        if (!PlaybackServiceUtil.isCurrentSong(music.getKGFile())) {
            ArrayList<LocalMusic> list = getSearchDelegate().getSearchAdapter().getDataCopy();
            int index = position - getSearchDelegate().getResultListView().getHeaderViewsCount();
            if (index < 0 || index >= list.size()) {
                return;
            }
            // The local id is read before toPlayableFiles removes non-local rows from the copy,
            // and the play index is then found by id. Removing rows therefore cannot shift it onto
            // the wrong song.
            long localId = list.get(index).getLocalId();
            KGFile[] files = toPlayableFiles(list);
            if (files.length == 0) {
                return;
            }
            int playIndex = indexOfFile(files, localId);
            if (playIndex == -1) {
                return;
            }
            // If the player already holds a list with the same hash and length, only the position
            // changes; otherwise the whole list is sent to the player.
            if (PlaybackServiceUtil.isSameList(DisplayUtils.hashOf((Object) files), files.length)) {
                PlaybackServiceUtil.playPosition(playIndex, false);
            } else {
                PlaybackServiceUtil.playAll(getContext(), files, playIndex, -1L, getPagePath(), getContext().getMusicFeesDelegate());
            }
        }
        getSearchDelegate().hideKeyboard();
    }

    /**
     * 去掉非本地歌曲后转换成播放文件
     */
    private KGFile[] toPlayableFiles(List<LocalMusic> list) {
        if (list == null || list.isEmpty()) {
            return new KGFile[0];
        }
        Iterator<LocalMusic> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isLocal()) {
                iterator.remove();
            }
        }
        if (list.size() == 0) {
            return new KGFile[0];
        }
        KGFile[] files = new KGFile[list.size()];
        int size = list.size();
        for (int i = 0; i < size; i++) {
            files[i] = list.get(i).getKGFile();
            if (files[i] != null) {
                files[i].setSourceType(1001);
                files[i].setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
                files[i].setFromType(1001);
            }
        }
        return files;
    }

    /**
     * Returns the first index whose file id equals fileId, or -1 for a null array or no match.
     */
    private int indexOfFile(KGFile[] files, long fileId) {
        if (files == null) {
            return -1;
        }
        int length = files.length;
        for (int i = 0; i < length; i++) {
            KGFile file = files[i];
            if (file != null && file.getFileId() == fileId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ListView getListView() {
        return getListDelegate().getListView();
    }

    @Override
    public BaseAdapter getListAdapter() {
        return delegate;
    }

    @Override
    public EditModeDelegate getLocationEditModeDelegate() {
        return getEditModeDelegate();
    }

    @Override
    public SearchDelegate getLocationSearchDelegate() {
        return getSearchDelegate();
    }

    private void updateCountText() {
        // Shows the adapter's data count in the footer added by initListView.
        countView.setText("共" + delegate.getDataCount() + "首歌曲");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_music_locate_playingsong:
                locatePlayingSong(false);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_LOCATE_PLAYING));
                break;
            case R.id.local_music_play_btn:
                //播放
                UserVipHelper.setPlaySource("本地音乐");
                playAll();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_PLAY_ALL));
                break;
            case R.id.list_common_bar_header_editmode:
                //编辑
                turnToEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * Taps within 2000 ms of the last accepted one are ignored; a clock that has gone backwards
     * (now earlier than lastPlayTime) also lets the tap through.
     */
    private void playAll() {//播放 本地音乐
        long now = System.currentTimeMillis();
        if (now - lastPlayTime > 2000L || now < lastPlayTime) {
            lastPlayTime = now;
            // Works on a copy, so removing online rows does not touch the adapter's data. An empty
            // result shows the no-song toast.
            List<LocalMusic> list = delegate.getDataCopy();
            if (list != null && list.size() > 0) {
                Iterator<LocalMusic> iterator = list.iterator();
                while (iterator.hasNext()) {
                    LocalMusic next = iterator.next();
                    if (!next.isLocal()) { // 不要网络歌曲
                        iterator.remove();
                    }
                }

                if (list.size() == 0) {
                    showToast(R.string.navigation_local_music_play_random_no_song_tips);
                    return;
                }

                KGFile[] files = new KGFile[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    files[i] = list.get(i).getKGFile();

                    if (files[i] != null) {
                        files[i].setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
                        files[i].setSourceType(1001);
                        files[i].setFromType(1001);
                    }
                }
                int index = 0;
                // In play mode 3 playback starts at a random row. Example: 5 files give a start
                // index from 0 to 4; any other mode starts at 0.
                if (PlayModeSetting.getInstance().getPlayMode() == 3) {
                    index = new Random().nextInt(files.length);
                }

                PlaybackServiceUtil.playAll(getContext(), files, index, -1L, getPagePath(), getContext().getMusicFeesDelegate(), true);

            } else {
                showToast(R.string.navigation_local_music_play_random_no_song_tips);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends edit mode first; otherwise the key is handled by the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && getEditModeDelegate() != null
                && getEditModeDelegate().isEditing()) {
            exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean onBackClick(View view) {
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            exitEditMode();
            return true;
        } else if (dragMode) {
            exitDragMode(false);
            return true;
        }
        return super.onBackClick(view);
    }

    @Override
    protected void onPageChanged(int count) {
        super.onPageChanged(count);
        // Switching pages leaves drag mode and drops any unsaved order.
        exitDragMode(false);
    }

    /**
     * Does nothing while searching. Hides the surrounding views including the title bar, shows the
     * parent's content view, which ends drag mode and saves when tapped, and disables the main
     * tabs until exitDragMode enables them.
     */
    private void enterDragMode() {
        if (!searchActive) {
            hideSpecifiedViews(true);
            dragListView.setDragEnabled(true);
            dragMode = true;
            if (parentCallback != null && parentCallback.getContentView() != null)
                parentCallback.getContentView().setVisibility(View.VISIBLE);
            delegate.setEditMode(true, true);
            delegate.setShowLeftIcon(false);
            getContext().getDelegate().setMainTabEnabled(false);
            findViewById(R.id.search_bar_id).setVisibility(View.GONE);
        }
    }

    @Override
    public void turnToEditMode() {
        UserVipHelper.setPlaySource("本地音乐");
        if (!searchActive) {
            hideSpecifiedViews(false);
            dragListView.setDragEnabled(false);
            delegate.setExpandEnabled(false);
            getEditModeDelegate().setSourceType(25);
            // The cloud action is enabled when the cloud mode is 0 or 3, or the cloud manager's
            // state is 1.
            if (MusicCloudManager.getCloudMode() == 0 || MusicCloudManager.getCloudMode() == 3 || MusicCloudManager.getInstance().getCurrentState() == 1)
                getEditModeDelegate().setCloudEnabled(true);
            else
                getEditModeDelegate().setCloudEnabled(false);

            String sourcePath = getSourcePath();
            getEditModeDelegate().setSource(sourcePath);

            getEditModeDelegate().setPlaylistTitle(getArguments().getString("title_key"));
            getEditModeDelegate().bindAdapter(delegate, getListDelegate().getListView());

            ((MediaActivity) getActivity()).getEditModeWindow().setListener(editBarCallback);

            findViewById(R.id.search_bar_id).setVisibility(View.GONE);
        }
    }

    private void exitEditMode() {
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
    }

    /**
     * Does nothing unless drag mode is on. refresh true saves the dragged order through
     * saveDragOrder; false puts the manager's list back into the adapter.
     */
    private void exitDragMode(boolean refresh) {
        if (!dragMode)
            return;
        dragListView.setDragEnabled(false);
        dragMode = false;
        restoreSpecifiedViews(true);
        if (parentCallback != null && parentCallback.getContentView() != null)
            parentCallback.getContentView().setVisibility(View.GONE);
        if (refresh)
            saveDragOrder();
        else
            delegate.setData(LocalMusicManager.localMusicList.getList());
        delegate.setEditMode(false, false);
        delegate.setShowLeftIcon(true);
        delegate.notifyDataSetChanged();
        getContext().getDelegate().setMainTabEnabled(true);
        findViewById(R.id.search_bar_id).setVisibility(View.VISIBLE);
    }

    /**
     * Shared by drag and edit mode. hide true also hides the title bar, which only drag mode asks
     * for.
     */
    private void hideSpecifiedViews(boolean hide) {
        if (DebugLog.isDebug)
            DebugLog.e("LocalMusicFragment", "hideSpecifiedViews");
        getLocationViewDeleagate().hide();
        hideHeaderBar();
        if (hide) {
            getTitleDelegate().setTitleBarVisible(false);
        }
        if (parentCallback != null) {
            parentCallback.onDataLoaded();
            parentCallback.onEditFinished();
        }
        getEncryptSongBarDelegate().setBarVisible(false);
    }

    /**
     * Reverses hideSpecifiedViews; show true brings the title bar back for drag mode. The header
     * bar stays hidden while a search is open.
     */
    private void restoreSpecifiedViews(boolean show) {
        if (DebugLog.isDebug)
            DebugLog.e("LocalMusicFragment", "restoreSpecifiedViews");
        if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isHidden()) {
            getLocationViewDeleagate().show();
        }
        if (!searchActive) {
            DebugLog.e("edit", "allbaselocalmusicfragment show header bar");
            showHeaderBar();
        }
        if (show) {
            getTitleDelegate().setTitleBarVisible(true);
        }
        if (parentCallback != null) {
            parentCallback.onEditStarted();
            parentCallback.onSelectionChanged();
        }
        findViewById(R.id.search_bar_id).setVisibility(View.VISIBLE);
        getEncryptSongBarDelegate().setBarVisible(true);
    }

    private void showHeaderBar() {
        if (headerBar != null)
            headerBar.setVisibility(View.VISIBLE);
        if (footerView2 != null && footer2Hidden)
            footerView2.setVisibility(View.GONE);
    }

    private void hideHeaderBar() {
        if (headerBar != null)
            headerBar.setVisibility(View.GONE);
        if (footerView2 != null && footer2Hidden)
            footerView2.setVisibility(View.GONE);
    }

    /**
     * The network, online mode and SD card are checked in that order, each with its own message.
     * The song is copied so the fields set for download do not change the row in the list.
     */
    private void checkAndDownload(LocalMusic matchedMusic, boolean matchCloudMusic) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        if (!DisplayUtils.hasSDCard()) {
            showToast("没有SD卡，暂时不能下载哦");
            return;
        }
        LocalMusic song = matchedMusic.copy();
        if (!matchCloudMusic) {
            downloadMusic(song);
        } else {
            downloadCloudMusic(song);
        }
    }

    private void downloadMusic(LocalMusic track) {
        if (DebugLog.isDebug)
            DebugLog.e("Torvan", "song hash: " + track.getHashValue());
        // A row without a hash is read again from the database by its local id; a null result ends
        // in the third-party toast.
        if (track.getHashValue() == null) {
            track = LocalMusicDao.getLocalMusicById(track.getLocalId());
            if (track != null && DebugLog.isDebug) {
                DebugLog.e("Torvan", "song2 hash: " + track.getHashValue());
            }
        }
        // Match state 0 sends the song to work message 1 for online matching behind a progress
        // dialog; any other state except 2 downloads at once. State 2 is matched online unless its
        // source flag is 1, which gives the toast.
        if (track != null && track.getMatchState() != 2) {
            track.setFeeType(1001);
            track.setQualityType(10001);
            if (track.getMatchState() == 0) {
                showProgressDialog();
                workHandler.obtainMessage(1, 0, 0, track).sendToTarget();
            } else {
                String downloadPath = SDcardManager.resolveFile("/viper/down_c/default/");
                downloadMusicWithSelector(track, downloadPath);
            }
        } else if (track != null && track.getSourceFlag() != 1) {
            showProgressDialog();
            workHandler.obtainMessage(1, 0, 0, track).sendToTarget();
        } else {
            showToast("第三方歌源，无法下载");
        }
    }

    /**
     * Same hash fallback as downloadMusic, but the song is marked for cloud matching and
     * downloaded without an online match.
     */
    private void downloadCloudMusic(LocalMusic track) {
        if (track.getHashValue() == null) {
            track = LocalMusicDao.getLocalMusicById(track.getLocalId());
            if (track != null && DebugLog.isDebug) {
                DebugLog.e("Torvan", "song2 hash: " + track.getHashValue());
            }
        }

        if (track != null) {
            track.setFeeType(1001);
            track.setQualityType(10001);
            track.setMatchCloud(true);
            String downloadPath = SDcardManager.resolveFile("/viper/down_c/default/");
            downloadMusicWithSelector(track, downloadPath);
        }
    }

    private void download(LocalMusic track) {
        checkAndDownload(track, false);
    }

    private void deleteMusic(LocalMusic track) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_SONG_DELETE));
        Intent intent = new Intent();
        intent.putExtra("mTitle", getArguments().getString("title_key"));
        // The page title from the arguments goes with the delete request in the intent.
        KGSystemUtil.deleteAudio(getContext(), track, 1, intent);
    }

    /**
     * The steps switch threads: io checks whether the tapped song is already current while the
     * stored current play list is -1 (then nothing plays); the main thread closes search; io
     * starts the permission request; the main thread clears clickBusy. The subscription is added
     * to the request manager, so onDestroyView cancels it.
     */
    private void playAt(final int position) {
        Subscription subscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                //正在播放当前歌曲时，禁止切换歌曲
                return checkCurrentFile((String) o);
            }

            private Boolean checkCurrentFile(String path) {
                if (PlaybackServiceUtil.isCurrentSong(delegate.getItem(position).getKGFile())
                        && SettingPreferences.getInstance().getCurrentPlayList() == -1L) {
                    return false;
                }
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                return checkSearchState((Boolean) o);
            }

            private Boolean checkSearchState(Boolean allowChangingCurrentFile) {
                if (allowChangingCurrentFile) {
                    //change to play mode,exit search state.
                    getSearchDelegate().exitSearchMode();
                }
                return allowChangingCurrentFile;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                return checkAndPlay((Boolean) o);
            }

            private Void checkAndPlay(Boolean allowChangingCurrentFile) {
                if (allowChangingCurrentFile) {
                    // Playback itself happens later, in the permission grant callback, so
                    // clickBusy may clear before the song starts.
                    requestPermissionAndPlay(position);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                clickBusy = false;
            }
        });

        getRequestManager().add(subscription);
    }

    private void requestPermissionAndPlay(final int position) {
        KGPermission.with(getContext())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.comm_rational_storage_download_music_video)
                        .setContentResId(R.string.comm_rational_storage_save)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build())
                .rationaleDeniedNoticeType(1)
                .onGranted(new GrantAction() {
                    @Override
                    public void onTokenAction(String path, Object permission) {
                        playPosition(position);
                    }
                }).start();
    }

    /**
     * Only local rows with a file become wrappers, and index is the tapped row's position among
     * them. Example: rows [local, online, local] with position 2 give wrappers [w0, w2] and index
     * 1. An out-of-range position does nothing.
     */
    private void playPosition(int position) {

        List<LocalMusic> tracks = delegate.getDataCopy();
        if (position < 0 || position >= tracks.size()) {
            return;
        }

        long playingId = tracks.get(position).getLocalId();
        KGFile[] files = new KGFile[tracks.size()];
        List<KGMusicWrapper> fileWrappers = new ArrayList<KGMusicWrapper>();
        StringBuilder songIds = new StringBuilder();
        String fromPath = getPagePath();
        int index = position;
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isLocal()) {
                continue;
            }
            files[i] = tracks.get(i).getKGFile();
            if (files[i] != null) {
                files[i].setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
                files[i].setSourceType(1001);
                files[i].setFromType(1001);
                songIds.append(files[i].getFileId()).append(files[i].getFileHash());

                KGMusicWrapper fileWrapper = SongWrapperUtil.fileToWrapper(files[i], fromPath);
                fileWrappers.add(fileWrapper);
                if (tracks.get(i).getLocalId() == playingId) {
                    index = fileWrappers.indexOf(fileWrapper);
                }
            }
        }
        KGMusicWrapper[] mysongs = new KGMusicWrapper[fileWrappers.size()];
        fileWrappers.toArray(mysongs);

        if (PlaybackServiceUtil.isSameList(DisplayUtils.hashOf((Object) files), files.length)) {
            PlaybackServiceUtil.playPosition(index, false);
        } else {
            PlaybackServiceUtil.playAll(getContext(), mysongs, index, -1L, false, getContext().getMusicFeesDelegate());
        }
    }

    private void locatePlayingSong(boolean immediately) {
        sendLocateMessage(immediately, true);
    }

    /**
     * delayed false sends the locate at once and true waits 500 ms. A pending scroll and a pending
     * locate are cancelled first so that only the newest one runs; fake travels with the message
     * to scrollTo.
     */
    private void sendLocateMessage(boolean delayed, boolean fake) {
        uiHandler.removeMessages(2);
        workHandler.removeMessages(3);
        Message msg = workHandler.obtainMessage(3, Boolean.valueOf(fake));
        if (!delayed) {
            workHandler.sendMessage(msg);
        } else {
            workHandler.sendMessageDelayed(msg, 500L);
        }
    }

    /**
     * A negative index, such as no playing row, leaves the list where it is; the offset is in
     * pixels from the top.
     */
    protected void scrollTo(int index, boolean fake, int setSelectionYOffset2) {
        if (index >= 0)
            getListDelegate().getListView().setSelectionFromTop(index, setSelectionYOffset2);
    }

    private boolean shouldLocateOnResume() {
        return resumed && SettingPreferences.getInstance().getLocalAudioSortType() == 2;
    }

    /**
     * Runs on the UI handler for every list load. It sets the rows, remaps the selection and drag
     * mode to the new rows, switches between the empty view and the header bar, and positions the
     * location view.
     */
    protected void setupAdapter(final MusicListHolder<LocalMusic> holder) {
        if (DebugLog.isDebug) {
            DebugLog.d("yyrLog", "local music set data size :" + holder.getList().size());
        }
        if (delegate == null) {
            return;
        }
        delegate.setData(holder.getList());
        hideLoading();

        // When the invalid-music page is open, it is sent the new similar list.
        if (AbsInvalidMusicFragment.isShowing()) {
            EventBus.getDefault().post(new InvalidMusicEvent(delegate.getSimilarList()));
        }
        getListDelegate().notifyDataChanged(delegate);
        sortType2 = SettingPreferences.getInstance().getLocalAudioSortType();
        updateCountText();
        if (holder.getList() != null && holder.getList().size() > 0) {
            // The first non-empty load, or a load after a resume under sort type 2, does a full
            // locate 500 ms later. Otherwise only the location view is refreshed, and not during
            // drag or edit mode.
            if (!locateDone || shouldLocateOnResume()) {
                resumed = false;
                getListDelegate().getListView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locateDone = true;
                        getLocationViewDeleagate().locate(delegate.getDatas(), true, true, false);
                    }
                }, 500L);
            } else {
                if (!searchActive) {
                    getListDelegate().getListView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragMode || getEditModeDelegate().isEditing())
                                return;
                            getLocationViewDeleagate().updateLocation(delegate.getDatas());
                            locateDone = true;
                        }
                    }, 500L);
                }
            }
        }
        // Selections are stored by position and id. After new data arrives, the ids are looked up
        // again so that each keeps its row at its new index.
        if (getEditModeDelegate().isEditing()) {
            long[] selectIds = LoginManager.getSelectedIds();
            int[] positions = delegate.getIndicesOf(selectIds);
            LoginManager.clearSelection();
            LoginManager.selectAll(positions, selectIds);
        }
        // dragMode is cleared first and then set again by enterDragMode, so the drag settings are
        // applied to the reloaded adapter; edit mode takes priority.
        if (dragMode && sortType2 == 6) {
            dragMode = false;
            if (!getEditModeDelegate().isEditing())
                enterDragMode();
        }
        dismissProgressDialog();
        updateLetterBar(sortType2);
        if (delegate.getDataCount() == 0) {
            setEmptyVisible(true);
            hideHeaderBar();
        } else {
            setEmptyVisible(false);
            showHeaderBar();
            // Records the version and sort type now on screen, which isListChanged and
            // isSortChanged compare against.
            lastListVersion = LocalMusicManager.localMusicList.getVersion();
            lastSortType = sortType2;
        }
        if (!getEditModeDelegate().isEditing() && !dragMode)
            getEncryptSongBarDelegate().refresh();
        // After a change of sort order the list starts again from the first row.
        if (needScrollReset) {
            needScrollReset = false;
            scrollTo(0, false, 0);
        }
        initialSetup = false;
        if (DebugLog.isDebug)
            DebugLog.v("jq123", "LocalMusicFramgent : setupAdapter");
        adapterReady = true;
    }

    @Override
    public void onLocationClick(View view) {
        getLocationViewDeleagate().locate(delegate.getDatas(), true, true, true);
    }

    /**
     * 工作线程的消息处理
     */
    protected void handleWorkMessage(Message msg) {
        int position = 0;
        switch (msg.what) {
            // Matches a song online. A match in state 2 is fixed by MusicFixer first. The
            // resulting state picks the UI reply's arg1: 1 gives 0 (download), 2 gives 1
            // (highlight and toast, with the unfixed match), 0 gives 2 (no-network toast). With no
            // match, arg1 1 is sent with a null song.
            case 1: {
                LocalMusic musicService = (LocalMusic) msg.obj;
                LocalMusic track = CloudToolHelper.matchOnline(musicService);
                if (DebugLog.isDebug) {
                    DebugLog.e("Torvan", "check is can download");
                }
                if (track != null) {
                    LocalMusic fixedMusic;
                    if (track.getMatchState() == 2) {
                        fixedMusic = new MusicFixer().fix(track);
                    } else {
                        fixedMusic = track;
                    }
                    fixedMusic.setSourceTag(musicService.getSourceTag());
                    fixedMusic.setFeeType(1001);
                    if (DebugLog.isDebug)
                        DebugLog.e("Torvan", "fixedMusic hash: " + fixedMusic.getHashValue());
                    if (fixedMusic.getMatchState() == 1) {
                        uiHandler.removeMessages(7);
                        uiHandler.obtainMessage(7, 0, 0, fixedMusic).sendToTarget();
                    } else if (fixedMusic.getMatchState() == 2) {
                        uiHandler.removeMessages(7);
                        uiHandler.obtainMessage(7, 1, 0, track).sendToTarget();
                    } else if (fixedMusic.getMatchState() == 0) {
                        uiHandler.removeMessages(7);
                        uiHandler.obtainMessage(7, 2, 0, new LocalMusic()).sendToTarget();
                    }
                    break;
                }
                uiHandler.removeMessages(7);
                uiHandler.obtainMessage(7, 1, 0, track).sendToTarget();
                break;
            }
            case 2: {
                LocalMusic track = updateAccompaniment((LocalMusic) msg.obj);
                uiHandler.removeMessages(8);
                uiHandler.obtainMessage(8, track).sendToTarget();
                break;
            }
            // Offset for the locate scroll: half the visible list height rounded down to a
            // multiple of headerHeight. Example: a height of 1000 px with headerHeight 165 gives
            // 500, then 500 / 165 = 3, so 495 px.
            case 3: {
                if (delegate != null) {
                    position = delegate.getPlayingPosition();
                }
                int pos2 = getListVisibleHeight() / 2;
                if (DebugLog.isDebug)
                    DebugLog.d("mark", "location1:" + getListVisibleHeight());
                pos2 = pos2 / headerHeight * headerHeight;
                if (uiHandler == null) {
                    break;
                }
                uiHandler.removeMessages(2);
                uiHandler.obtainMessage(2, position, pos2, msg.obj).sendToTarget();
                break;
            }
            case 4: {
                // Any dragged order is saved, and the manager's list reloaded, before the list is
                // read, so the load shows the new order.
                saveChangedOrder();
                MusicListHolder<LocalMusic> localMusicList = LocalMusicManager.localMusicList;
                waitForFragmentFirstStart();
                // The empty-list trace and the count report are sent only for the first load.
                if (firstLoad) {
                    if (localMusicList.getList() == null || localMusicList.getList().size() <= 0)
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_LIST_EMPTY).setSource(getSourcePath()));
                    reportLocalCount(localMusicList.getList() == null ? 0 : localMusicList.getList().size());
                    firstLoad = false;
                }
                Message msg2 = new Message();
                msg2.what = 4;
                msg2.obj = localMusicList;
                msg2.arg1 = msg.arg1;

                if (uiHandler == null) {
                    break;
                }
                uiHandler.sendMessage(msg2);
                break;
            }
            case 5: {
                int playing = delegate == null ? 0 : delegate.getPlayingPosition();
                if (uiHandler == null) {
                    break;
                }
                uiHandler.removeMessages(5);
                uiHandler.obtainMessage(5, playing, 0).sendToTarget();
                break;
            }
            // Search on the work thread, so long lists do not block the UI. Each match stores its
            // highlight spans in matchSpans under the map's lock; the match list then reaches the
            // UI handler 2 ms later, replacing a result still queued.
            case 6: {
                String keywords = (String) msg.obj;
                Message reply = uiHandler.obtainMessage(6);
                ArrayList<LocalMusic> localList = delegate.getDataCopy();
                ArrayList<LocalMusic> matchedSongs = new ArrayList<LocalMusic>();

                switch (msg.arg1) {
                    // arg1 0 checks the song and singer digit strings first, highlighted with isCn
                    // true, and falls back to their initial-digit strings with isCn false.
                    case 0:
                        for (LocalMusic s : localList) {
                            if (s == null || s.getKGFile() == null)
                                continue;
                            String key_artist_en = s.getKGFile().getSongNameInitialDigits();
                            String key_album_en = s.getKGFile().getSingerInitialDigits();
                            String key_artist = s.getKGFile().getSongNameDigits();
                            String key_album = s.getKGFile().getSingerDigits();
                            if (!TextUtils.isEmpty(key_artist) && key_artist.contains(keywords)
                                    || !TextUtils.isEmpty(key_album) && key_album.contains(keywords)) {
                                if (highlightSearchResult(s, keywords, key_artist, key_album, true)) {
                                    matchedSongs.add(s);
                                }
                            } else if (!TextUtils.isEmpty(key_artist_en) && key_artist_en.contains(keywords)
                                    || !TextUtils.isEmpty(key_album_en) && key_album_en.contains(keywords)) {
                                if (highlightSearchResult(s, keywords, key_artist_en, key_album_en, false)) {
                                    matchedSongs.add(s);
                                }
                            }
                        }
                        break;
                    // arg1 1 compares lowercase names first, then the song and singer pinyin, then
                    // their initials. Each field is lowercased only when not empty.
                    case 1:
                        for (LocalMusic s : localList) {
                            if (s == null || s.getKGFile() == null)
                                continue;
                            String number = s.getKGFile().getSongName();
                            number = TextUtils.isEmpty(number) ? number : number.toLowerCase();
                            String words = s.getKGFile().getSingerName();
                            words = TextUtils.isEmpty(words) ? words : words.toLowerCase();
                            String basicNumber = s.getKGFile().getSongNamePinyin();
                            basicNumber = TextUtils.isEmpty(basicNumber) ? basicNumber : basicNumber.toLowerCase();
                            String basicWords = s.getKGFile().getSongNameInitials();
                            basicWords = TextUtils.isEmpty(basicWords) ? basicWords : basicWords.toLowerCase();
                            String key_artist = s.getKGFile().getSingerPinyin();
                            key_artist = TextUtils.isEmpty(key_artist) ? key_artist : key_artist.toLowerCase();
                            String key_album = s.getKGFile().getSingerInitials();
                            key_album = TextUtils.isEmpty(key_album) ? key_album : key_album.toLowerCase();
                            if (!TextUtils.isEmpty(number) && number.contains(keywords)
                                    || !TextUtils.isEmpty(words) && words.contains(keywords)) {
                                // highlightSpans always returns true, so a direct name match is
                                // always added to the results.
                                if (highlightSpans(s, number, words, keywords)) {
                                    matchedSongs.add(s);
                                }
                            } else if (!TextUtils.isEmpty(basicNumber) && basicNumber.contains(keywords)
                                    || !TextUtils.isEmpty(key_artist) && key_artist.contains(keywords)) {
                                if (highlightSearchResult(s, keywords, basicNumber, key_artist, true)) {
                                    matchedSongs.add(s);
                                }
                            } else if (!TextUtils.isEmpty(basicWords) && basicWords.contains(keywords)
                                    || !TextUtils.isEmpty(key_album) && key_album.contains(keywords)) {
                                if (highlightSearchResult(s, keywords, basicWords, key_album, false)) {
                                    matchedSongs.add(s);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                reply.obj = matchedSongs;
                uiHandler.removeMessages(6);
                uiHandler.sendMessageDelayed(reply, 2L);
                break;
            }
            // Persists an order snapshot from saveDragOrder; a null snapshot is skipped.
            case 7:
                if (msg.obj != null) {
                    LocalMusicDao.saveWeights((ArrayList<LocalMusic>) msg.obj);
                }
                break;
            // Reads the playing row and hands it to UI message 9, which scrolls to that row if it
            // is off screen.
            case 8: {
                if (delegate != null) {
                    position = delegate.getPlayingPosition();
                }
                if (uiHandler == null) {
                    break;
                }
                uiHandler.removeMessages(9);
                uiHandler.obtainMessage(9, Integer.valueOf(position)).sendToTarget();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reports the song count under statistic code 41001.
     */
    private void reportLocalCount(int count) {
        ParamStatReport report = new ParamStatReport("41001");
        report.setSfCode(count);
        report.report();
    }

    /**
     * Screen height minus the title bar, tab bar, list header, playing bar and a further 55 dp;
     * from API 19 the status bar is subtracted too. Example: 1920 px minus bars of 150, 120, 110,
     * 150 and 165 gives 1225 px, before the status bar.
     */
    private int getListVisibleHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int i = metrics.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                - getContext().getResources().getDimensionPixelSize(R.dimen.kg_common_swip_tab_height)
                - getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height)
                - PlayingBarSizeUtil.getPlayingBarHeight()
                - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 55.0F);
        return DisplayUtils.getSdkInt() >= 19 ? i - DisplayUtils.getStatusBarHeight(getContext()) : i;
    }

    /**
     * Builds spans for the song name and the singer name; returns false if neither part could be
     * highlighted. One of the two stored entries may be null.
     */
    private boolean highlightSearchResult(LocalMusic musicInfo, String keywords, String matchedStr, String matchedStringTwo, boolean isCn) {
        List<SpannableString> highlighted = new ArrayList<SpannableString>();
        SpannableString spans = LocalMusicUtils.highlightKeyword(musicInfo.getKGFile().getSongName(), keywords, matchedStr, isCn);
        SpannableString highlightedItemTwo = LocalMusicUtils.highlightKeyword(musicInfo.getKGFile().getSingerName(), keywords, matchedStringTwo, isCn);
        if (spans == null && highlightedItemTwo == null) {
            return false;
        }
        highlighted.add(spans);
        highlighted.add(highlightedItemTwo);
        // Locked because the UI handler clones this map under the same lock while the work thread
        // is writing to it.
        synchronized (matchSpans) {
            matchSpans.put(musicInfo.getLocalId(), highlighted);
            return true;
        }
    }

    /**
     * Highlights only the first occurrence, in the lowercased text. Example: "hello world" with
     * keyword "lo" colors characters 3 to 5. Empty fields are stored as null, and the method
     * always returns true.
     */
    private boolean highlightSpans(LocalMusic musicInfo, String number, String words, String keywords) {
        List<SpannableString> highlighted = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(number)) {
            SpannableString ss = new SpannableString(number);
            if (number.contains(keywords)) {
                int start = number.indexOf(keywords);
                ss.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), start, start + keywords.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            highlighted.add(ss);
        } else
            highlighted.add(null);
        if (!TextUtils.isEmpty(words)) {
            SpannableString ss = new SpannableString(words);
            if (words.contains(keywords)) {
                int start = words.indexOf(keywords);
                ss.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), start, start + keywords.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            highlighted.add(ss);
        } else
            highlighted.add(null);
        synchronized (matchSpans) {
            matchSpans.put(musicInfo.getLocalId(), highlighted);
            return true;
        }
    }

    /**
     * Skipped while the manager is refreshing. It saves the dragged order if there is one and
     * reloads the manager's list; if another drag changed the order meanwhile, it waits 1 s and
     * saves again. Any exception is swallowed.
     */
    private void saveChangedOrder() {
        try {
            if (!LocalMusicManager.isRefreshing()) {
                ArrayList<LocalMusic> list = getChangedList();
                while (true) {

                    if (list == null) {
                        LocalMusicManager.reloadLocalList();
                    } else {
                        LocalMusicDao.saveWeights(list);
                        LocalMusicManager.reloadLocalList();
                    }
                    list = getChangedList();
                    if (list == null) {
                        return;
                    }

                    if (DebugLog.isTestBuild() || DebugLog.isDevBuild()) {
                        if (DebugLog.isDebug)
                            DebugLog.i("localMusicScan", "data is not valid, sleep 1s");
                        DebugLog.d("kbt", "local music fragment - data is not valid, sleep 1s");
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a snapshot of the adapter's order and clears dataChanged, so only one caller gets each
     * change; returns null when nothing changed or there are no rows.
     */
    @Override
    public ArrayList<LocalMusic> getChangedList() {
        if (dataChanged && delegate != null && delegate.getDatas() != null) {
            ArrayList<LocalMusic> songs = new ArrayList<LocalMusic>();
            songs.addAll(delegate.getDatas());
            dataChanged = false;
            return songs;
        } else {
            return null;
        }
    }

    /* 是否应该同步 */
    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Runs only for songs with a positive song id. The getLyricsUrl value of the fetched info, or
     * an empty string, becomes the accompaniment hash. The lookup time is stored, and the player
     * is told by broadcast once the database update succeeds.
     */
    private LocalMusic updateAccompaniment(LocalMusic track) {
        if (track != null && track.getSongId() > 0L) {
            SongInfoLoader songLoader = new SongInfoLoader();
            String pageName = getSourcePath();
            // An empty path or a bare "/" is replaced by "/本地音乐" for the lookup.
            if (!pageName.equals("/") && !TextUtils.isEmpty(pageName)) {
                pageName = getSourcePath();
            } else {
                pageName = "/本地音乐";
            }
            ExtraInfo urls = songLoader.fetchSongInfo(track.getDisplayName(), track.getHashValue(), DisplayUtils.getVersionCode(), pageName);
            if (urls != null)
                track.setAccompanimentHash(urls.getLyricsUrl());
            else
                track.setAccompanimentHash("");
            track.setAccompanimentTime(System.currentTimeMillis());
            try {
                boolean success = SongDao.updateAccompanimentOf(track);
                if (success) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("sid", track.getSongId());
                    intent.putExtra("AccompanimentHash", track.getAccompanimentHash());
                    BroadcastUtils.send(intent);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug)
                    DebugLog.e("Torvan", "updataException");
                e.printStackTrace();
            }
        } else {
            // Without a song id no lookup is made; a broadcast still tells the player to update
            // its button.
            BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return track;
    }

    /**
     * Scrolls only if the playing row is off screen. Example: with lastFirstVisible 10 and
     * visibleItemCount 8, target 8 goes to the top; target 17 or more is placed one 70.5 dp row
     * above the bottom; target 12 leaves the list where it is.
     */
    private void scrollToPlaying(final int firstVisable) {
        if (delegate != null && delegate.getDataCount() > 0) {
            int listViewHeight = getListView().getHeight();
            int itemHeight = DeviceUtils.dpToPx(getContext(), 70.5F);
            if (lastFirstVisible >= firstVisable) {
                getListView().setSelection(firstVisable);
                if (DebugLog.isDebug)
                    DebugLog.e("LocalMusicFragment", "playingItem is up");
            } else if (firstVisable >= lastFirstVisible + visibleItemCount - 1) {
                getListView().setSelectionFromTop(firstVisable, listViewHeight - itemHeight);
                if (DebugLog.isDebug)
                    DebugLog.e("LocalMusicFragment", "playingItem is bottom");
            } else if (DebugLog.isDebug) {
                DebugLog.e("LocalMusicFragment", "playingItem is middle");
            }
        }
    }

    /**
     * Records the values scrollToPlaying needs.
     */
    @Override
    public void onScrollHook(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int previousFirstVisible = lastFirstVisible;
        lastFirstVisible = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateHook(AbsListView view, int scrollState) {
        // Outside edit, search and drag mode, the location view learns whether the list is moving
        // and refreshes against the current rows.
        if (!getEditModeDelegate().isEditing() && !searchActive && !dragMode) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                locationDelegate.setScrolling(false);
            } else {
                locationDelegate.setScrolling(true);
            }
            getLocationViewDeleagate().updateLocation(delegate.getDatas());
        }

        if (getSearchDelegate().isSearchMode()) {
            getSearchDelegate().hideKeyboard();
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();

        if (delegate != null) {
            delegate.notifyDataSetChanged();
        }
    }

    /**
     * Created on first use, because reportPlayingShown and playAt can run before onActivityCreated
     * has stored it.
     */
    private RequestManager getRequestManager() {
        if (subscriptions == null)
            subscriptions = RequestManager.create();
        return subscriptions;
    }

    /**
     * Runs on an io thread. The trace is sent only when a row is playing, the current source path
     * is not empty and no trace has been sent since searchReported was last reset.
     */
    private void reportPlayingShown() {
        Subscription subscription = Observable.just(delegate).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onPlayStateChecked((LocalMusicAdapter2) o);
            }

            private void onPlayStateChecked(LocalMusicAdapter2 item) {
                String currentPagePath = getCurrentSourcePath();
                if (TextUtils.isEmpty(currentPagePath)) {
                    return;
                }
                if (delegate.getPlayingPosition() >= 0 && !searchReported) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_PLAYING_SHOWN).setSource(currentPagePath));
                    searchReported = true;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Picks the trace path from the type of the current fragment. For the sorted-list fragment,
     * its source path loses the first "/", for example "/a/b" becomes "a/b". Other types, or no
     * fragment, give an empty string.
     */
    public String getCurrentSourcePath() {
        String path = "";
        if (getCurrentFragment() != null && getCurrentFragment() instanceof DelegateFragment) {
            DelegateFragment df = (DelegateFragment) getCurrentFragment();
            if (df instanceof LocalMusicMainFragment) {
                path = "本地音乐/单曲";
            } else if (df instanceof MyLocalMusicSortedListFragment) {
                String sourcePath = df.getSourcePath();
                if (!TextUtils.isEmpty(sourcePath)) {
                    path = sourcePath.replaceFirst("/", "");
                }
            } else if (df instanceof LocalMusicFragment) {
                path = "本地音乐";
            }
        }
        return path;
    }

    /**
     * Ends the hold. Each queued intent already carries its "_temp" action; the save_broadcast
     * extra makes intentReceiver remove the suffix when it comes back.
     */
    public void onEvent(EmptyMarker evt) {
        broadcastHeld = false;
        for (Intent intent : pendingIntents) {
            intent.putExtra("save_broadcast", true);
            BroadcastUtils.send(intent);
        }
        pendingIntents.clear();
    }

    /**
     * The cloud button in edit mode follows the flag carried by the event.
     */
    public void onEventMainThread(EnabledFlag evt) {
        getEditModeDelegate().setCloudEnabled(evt.isEnabled());
    }

    /**
     * Asks for storage permission with an explanation dialog. On grant, the storage helper is told
     * and a LocalListPlaceholder event is posted; a denial does nothing.
     */
    private void checkStoragePermission() {
        if (DebugLog.isDebug) {
            DebugLog.d("log.test.local", "called permission");
        }
        KGPermission.with(getContext())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.comm_rational_storage_ask)
                        .setContentResId(R.string.comm_rational_storage_save)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build())
                .rationaleDeniedNoticeType(1)
                .onGranted(new GrantAction() {
                    @Override
                    public void onTokenAction(String path, Object permission) {
                        LocalMusicStorageHelper.onPermissionGranted();
                        EventBus.getDefault().post(new LocalListPlaceholder());
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object permission) {
                    }
                }).start();
    }

    @Override
    public String getSourcePath() {
        // The parent's path with "/单曲" added, or a fixed default when the parent is not a
        // DelegateFragment.
        Fragment pf = getParentFragment();
        if (pf instanceof DelegateFragment) {
            return ((DelegateFragment) pf).getSourcePath() + "/单曲";
        }

        return "/本地音乐" + "/单曲";
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public int getThisPage() {
        return 18;
    }

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    @Override
    protected boolean hasLocationView() {
        return true;
    }

    /**
     * Inner class, so each message goes straight to this fragment's handleWorkMessage on the given
     * looper.
     */
    protected class WorkHandler extends Handler {

        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleWorkMessage(msg);
        }
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep the fragment alive;
     * messages that arrive after it is gone or no longer alive are dropped.
     */
    static class UiHandler extends Handler {
        private final WeakReference<LocalMusicFragment> fragmentRef;

        public UiHandler(LocalMusicFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LocalMusicFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 2:
                    // arg1 is the row index, arg2 the pixel offset and obj the fake flag, all from
                    // work message 3.
                    fragment.scrollTo(msg.arg1, ((Boolean) msg.obj).booleanValue(), msg.arg2);
                    break;

                case 4:
                    if (msg.obj != null && msg.obj instanceof MusicListHolder) {
                        fragment.setupAdapter((MusicListHolder<LocalMusic>) msg.obj);
                    }
                    break;

                case 6:
                    // Shows the results with a clone of the span map, taken under its lock, so the
                    // search adapter does not share the map the work thread keeps writing to.
                    synchronized (fragment.matchSpans) {
                        ArrayList<LocalMusic> result = (ArrayList<LocalMusic>) msg.obj;
                        fragment.getSearchDelegate().showResults(result, (HashMap) fragment.matchSpans.clone());
                    }
                    break;
                // arg1 0 downloads the matched song into the default folder; 1 highlights the
                // song, when there is one, and shows the third-party toast; 2 shows the no-network
                // toast.
                case 7:
                    fragment.dismissProgressDialog();
                    if (msg.arg1 == 0) {
                        String downloadPath = SDcardManager.resolveFile("/viper/down_c/default/");
                        fragment.downloadMusicWithSelector((LocalMusic) msg.obj, downloadPath);
                    } else if (msg.arg1 == 1) {
                        if (null != msg.obj) {
                            LocalMusic track2 = (LocalMusic) msg.obj;
                            fragment.delegate.setHighlight(track2.getLocalId(), track2.getHashValue());
                        }
                        fragment.showToast("第三方歌源，无法下载");
                    } else if (msg.arg1 == 2) {
                        fragment.showToast("似乎没有网络可用");
                    }
                    break;
                case 8: {
                    fragment.dismissProgressDialog();
                    LocalMusic track = (LocalMusic) msg.obj;
                    // Opens karaoke recording only when the accompaniment lookup stored a
                    // non-empty hash; otherwise a toast says the song is not supported.
                    if (track != null && !TextUtils.isEmpty(track.getAccompanimentHash())) {
                        InterviewLauncher.startKtvRecord(track.getSongName(), track.getSingerName(), track.getHashValue(), fragment.getActivity(), "ktv_ting_localmusic_gorecord",
                                MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("本地音乐").toString());
                    } else {
                        fragment.showToast("该歌曲暂不支持K歌");
                    }
                    break;
                }
                case 9: {
                    // A negative position means nothing is playing; the scroll is posted to the
                    // list view so it runs later on the view's own queue.
                    final int firstVisblePos = (Integer) msg.obj;
                    if (firstVisblePos >= 0 && fragment.getListView() != null) {
                        fragment.getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.scrollToPlaying(firstVisblePos);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
