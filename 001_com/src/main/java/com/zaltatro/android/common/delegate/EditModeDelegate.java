/*
 * Runs the multi-select edit mode of a song list. bindAdapter switches a BaseSongAdapter and its
 * ListView into selection, shows the activity's edit footer and sends row taps to toggling, and
 * exitEditMode undoes all of it. The selection lives in LoginManager's static state as row
 * positions and item ids, which every footer action (remove, add to playlist, play, play later,
 * download) reads, with sourceType choosing how the selected rows become songs or files and where
 * they go. Results come back as local broadcasts that the receiver turns into EditModeHandler
 * messages, which refresh the list, clean up after a delete or leave edit mode. initViews must run
 * before binding, since it registers the receiver and creates the progress dialog the handler
 * dismisses, and release unregisters and detaches everything.
 */
package com.zaltatro.android.common.delegate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.EditModeWindowProvider;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.download.DownloadSelectorFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicListView;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.mymusic.playlist.Selectable;
import com.zaltatro.android.netmusic.bills.newsongselect.HistoryListCallback;
import com.zaltatro.android.netmusic.search.SearchFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.PlaySongEvent;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditModeDelegate extends BaseDelegate {
    /**
     * Seven list tags, published as a public static array for other classes to read.
     */
    public static String[] editableListTags = new String[]{"com.zaltatro.android.audio_list",
            "com.zaltatro.android.cloud_music_list", "com.zaltatro.android.classification_list", "com.zaltatro.android.local_playlist",
            "com.zaltatro.android.net_music_list", "com.zaltatro.android.history_list", "com.zaltatro.android.download_manager"};
    /**
     * Identity of this delegate: addToCloud puts it into every CloudMusicModel it builds, and the
     * receiver compares it with the tag extra of the cloud-music success broadcast, so only
     * replies to this delegate's own request call clearAbortBroadcast.
     */
    private final String requestTag = String.valueOf(this.hashCode());
    private long playlistId;
    private String source;
    /**
     * When false, the cancel button, the footer's hide event and handler messages 2 and 3 leave
     * edit mode on, and the host must call exitEditMode itself.
     */
    public boolean autoExitOnAction = true;
    private LinearLayout sortButton;
    private LinearLayout allDownloadButton;
    private ImageView sortIcon;
    private View searchImage;
    private LinearLayout searchButton;
    private boolean isCancelClick = false;
    private ProgressDialog progressDialog;
    private BaseSongAdapter adapter;
    private AbsBaseActivity activity;
    private EditModeCallback callback;
    public TextView cancelText;
    private boolean keepSelection;
    private TextView titleCountView;
    private int sourceType;
    private String playlistTitle;
    private final ListDelegate listDelegate;
    private CheckBox selectAllCheckBox;
    /**
     * Ids copied from the selection when a remove starts; handler message 1 reads them once the
     * removal is reported, and if they are still null it only exits edit mode.
     */
    private long[] deletedIds;
    /**
     * True from the bindAdapter call that shows the activity's footer until exitEditMode hides it;
     * it stops a later bind from showing the footer again and clearing the selection, and
     * applyWindowButtons only touches the footer while it is true.
     */
    private boolean windowShown = false;
    public EditModeHandler mHandler;
    /**
     * Set by bindAdapter, even when the adapter it gets is null; exitEditMode does its teardown
     * only while this is true, so a second exit in a row does nothing.
     */
    private boolean editing = false;
    /**
     * Set when add-to-playlist is pressed with no logged-in user; the login-success broadcast then
     * runs addToCloud, and a login screen that closes with still no user clears it, so a later
     * unrelated login does not open the dialog.
     */
    private boolean pendingAddToCloud = false;
    /** Whether the edit window offers remove and upload to cloud; null keeps what its mode gives. */
    private Boolean deleteEnabled, cloudEnabled;
    /**
     * Cancel only acts when autoExitOnAction is on; isCancelClick is true only while that
     * exitEditMode call runs.
     */
    public View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (autoExitOnAction) {
                isCancelClick = true;
                exitEditMode();
                isCancelClick = false;
            }
        }
    };
    /**
     * The select-all row forwards to onSelectAllClick, which rebuilds the whole selection.
     */
    public View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSelectAllClick();
        }
    };
    public View.OnClickListener mTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Turns the local broadcasts registered in initViews into handler messages. Each branch
     * removes any queued copy of its message before sending, so a burst of equal broadcasts leads
     * to one run of that message.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.zaltatro.viper.remove_watting_dialog".equals(action)) {
                    // Maps the result extra to a message: 0 refreshes the list (message 0), 1 may
                    // leave edit mode (message 3), 2 runs the after-delete cleanup (message 1); a
                    // missing extra reads as -1 and nothing happens.
                    int error = intent.getIntExtra("result", -1);
                    switch (error) {
                        case 0:
                            EditModeDelegate.this.mHandler.removeMessages(0);
                            EditModeDelegate.this.mHandler.sendEmptyMessage(0);
                            return;
                        case 1:
                            EditModeDelegate.this.mHandler.removeMessages(3);
                            EditModeDelegate.this.mHandler.sendEmptyMessage(3);
                            return;
                        case 2:
                            EditModeDelegate.this.mHandler.removeMessages(1);
                            EditModeDelegate.this.mHandler.sendEmptyMessage(1);
                            return;
                        default:
                            return;
                    }
                } else if ("com.zaltatro.viper.add_to_download_manager".equals(action)) {
                    // progressDialog is only created in initViews, so this and the exit branch
                    // below need initViews to have run first.
                    if (EditModeDelegate.this.progressDialog.isShowing()) {
                        EditModeDelegate.this.progressDialog.dismiss();
                    }
                    EditModeDelegate.this.mHandler.removeMessages(3);
                    EditModeDelegate.this.mHandler.sendEmptyMessage(3);
                } else if (!"com.zaltatro.viper.netsong_read_to_add".equals(action)) {
                    if ("android.intent.action.ACION_EXIT_EDITMODE".equals(action)) {
                        if (EditModeDelegate.this.progressDialog.isShowing()) {
                            EditModeDelegate.this.progressDialog.dismiss();
                        }
                        EditModeDelegate.this.mHandler.removeMessages(3);
                        EditModeDelegate.this.mHandler.sendEmptyMessage(3);
                    } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                        boolean z;
                        String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                        if (intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false)) {
                            z = true;
                        } else {
                            z = false;
                        }
                        // Only a successful result that carries this delegate's requestTag calls
                        // clearAbortBroadcast; message 3 is sent whatever the tag or flag.
                        if (requestTag.equals(tag) && z) {
                            clearAbortBroadcast();
                        }
                        EditModeDelegate.this.mHandler.removeMessages(3);
                        EditModeDelegate.this.mHandler.sendEmptyMessage(3);
                    } else if ("action_login_activity_finish".equals(action)) {
                        // The login screen closed and still no user is logged in, so the pending
                        // add is dropped.
                        if (!UserVipHelper.hasLoginUser()) {
                            pendingAddToCloud = false;
                        }
                    } else if ("com.zaltatro.viper.user_login_success".equals(action) && pendingAddToCloud) {
                        pendingAddToCloud = false;
                        addToCloud();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Listener attached to the activity's EditModeFooter in bindAdapter; every button reads the
     * shared selection from LoginManager and branches on sourceType.
     */
    private final EditModeFooter.Listener editModeBarListener = new EditModeFooter.Listener() {
        @Override
        public void onHidden() {
            // The footer hid itself; edit mode follows only when autoExitOnAction is on.
            if (autoExitOnAction) {
                EditModeDelegate.this.exitEditMode();
            }
        }

        @Override
        public void onButtonClick(View v) {
            KGSong[] songs = null;
            int i = 0;
            // Remove. Every branch except 10 and 11 copies the selected ids into deletedIds first,
            // for handler message 1 to use. Types 10 and 11 pass the selected positions to the
            // fragment, which must then be a DownloadSelectorFragment or a HistoryListCallback; a
            // sourceType matching no branch only reports stats.
            if (v.getId() == R.id.btn_remove) {
                if (LoginManager.isSelectionEmpty()) {
                    showToast(R.string.select_audio_to_remove);
                    return;
                }
                // The download manager (sourceType 10) traces the delete before anything else.
                if (sourceType == 10) {
                    CommonServiceUtil2.trace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.DOWNLOAD_MANAGER_DELETE));
                }
                // Extras handed to KGSystemUtil.deleteAudio alongside the songs: the playlist
                // title, the playlist id and an edit flag.
                Intent data = new Intent();
                data.putExtra("mTitle", playlistTitle);
                data.putExtra("playlist", playlistId);
                data.putExtra("isedit", true);
                // Count of selected ids; the loops below fetch the id array again for each index,
                // so each entry of songs matches the id at the same index.
                int length = LoginManager.getSelectedIds().length;
                // Reported before the branches, so stats are recorded for every source type,
                // including those with no remove branch.
                reportSelectionStats();
                // sourceType 3: each song is built from its audio id and a fixed name string only.
                if (sourceType == 3) {
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<KGSong> localSongs = new ArrayList<>();
                    songs = new KGSong[length];
                    while (i < length) {
                        songs[i] = new KGSong("未知来源");
                        songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(songs[i]);
                        i++;
                    }
                    // Looks up the playlist named by R.string.navigation_my_fav with type 2; only
                    // when it exists and has this delegate's playlistId does removal go through
                    // CloudFavoriteTool, and any other case calls deleteAudio with mode 2 and
                    // returns.
                    Playlist mPlaylist = KGPlayListDao.getPlaylistByName(getContext().getString(R.string.navigation_my_fav), 2);
                    String description;
                    if (mPlaylist == null || mPlaylist.getPlaylistId() != playlistId) {
                        KGSystemUtil.deleteAudio(getActivity(), songs, 2, data);
                        return;
                    }
                    // The message carries the count and playlist name; with 3 rows selected it is
                    // formatted with 3.
                    description = getContext().getString(R.string.dialog_delete_edit_title, Integer.valueOf(localSongs.size()), mPlaylist.getName());
                    CloudFavoriteTool.getInstance().removeMusics(getActivity(), localSongs, (int) playlistId, description);
                } else if (sourceType == 5) {
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<KGSong> localSongs = new ArrayList<>();
                    songs = new KGSong[length];
                    while (i < length) {
                        songs[i] = new KGSong("未知来源");
                        songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(songs[i]);
                        i++;
                    }
                    KGSystemUtil.deleteAudio(getActivity(), songs, 7, data);
                } else if (sourceType == 7) {
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<KGSong> localSongs = new ArrayList<>();
                    songs = new KGSong[length];
                    while (i < length) {
                        songs[i] = new KGSong("未知来源");
                        songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(songs[i]);
                        i++;
                    }
                    KGSystemUtil.deleteAudio(getActivity(), songs, 10, data);
                } else if (sourceType == 6) {
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<KGSong> localSongs = new ArrayList<>();
                    songs = new KGSong[length];
                    while (i < length) {
                        songs[i] = new KGSong("未知来源");
                        songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(songs[i]);
                        i++;
                    }
                    KGSystemUtil.deleteAudio(getActivity(), songs, 9, data);
                } else if (sourceType == 10) {
                    ((DownloadSelectorFragment) fragment).deleteSelected(LoginManager.getSelectedPositions());
                } else if (sourceType == 11) {
                    ((HistoryListCallback) fragment).deleteSelectedIndexes(LoginManager.getSelectedPositions());
                } else if (sourceType == 0 || sourceType == 2 || sourceType == 25) {
                    // Local lists (types 0, 2 and 25) build LocalMusic objects holding only the
                    // audio id instead of KGSong.
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<LocalMusic> localSongs = new ArrayList<>();
                    LocalMusic[] musics = new LocalMusic[length];
                    while (i < length) {
                        musics[i] = new LocalMusic();
                        musics[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(musics[i]);
                        i++;
                    }
                    // The remove button's tag under R.id.tag_local_dialog_delete must hold a
                    // Boolean here, since it is unboxed and a null tag would throw; it is passed
                    // on as the isHideDeleteFileTips extra.
                    data.putExtra("isHideDeleteFileTips", ((Boolean) v.getTag(R.id.tag_local_dialog_delete)).booleanValue());
                    KGSystemUtil.deleteAudio(getActivity(), musics, 1, data);
                } else if (sourceType == 1 || sourceType == 9) {
                    // Types 1 and 9 send the raw ids straight to CloudFavoriteTool.deleteSongs
                    // with the playlist id and a liked flag.
                    deletedIds = LoginManager.getSelectedIds();
                    ArrayList<KGSong> localSongs = new ArrayList<>();
                    songs = new KGSong[length];
                    while (i < length) {
                        songs[i] = new KGSong("未知来源");
                        songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                        localSongs.add(songs[i]);
                        i++;
                    }
                    boolean liked;
                    // liked is true unless the list delegate's callback is a Selectable, in which
                    // case it is the opposite of that callback's isSelected().
                    if (listDelegate == null || listDelegate.callback == null || !(listDelegate.callback instanceof Selectable)) {
                        liked = true;
                    } else {
                        liked = !((Selectable) listDelegate.callback).isSelected();
                    }
                    CloudFavoriteTool.getInstance().deleteSongs(getActivity(), deletedIds, (int) playlistId, "", liked);
                }
            } else if (v.getId() == R.id.btn_add_to || v.getId() == R.id.btn_search_add_to) {
                // Add to playlist needs a logged-in user; without one the request is parked in
                // pendingAddToCloud and the login screen opens, and the receiver finishes it on
                // login success.
                if (UserVipHelper.hasLoginUser()) {
                    addToCloud();
                } else {
                    pendingAddToCloud = true;
                    UserCenterNavigator.openLogin(fragment);
                }
            } else if (v.getId() == R.id.btn_play_later) {
                // Play later queues the selection without turning off radio mode, then tells the
                // item-action listener.
                playSelected(false);
                if (mItemActionListener != null) {
                    mItemActionListener.onItemActionDone();
                }
            } else if (v.getId() == R.id.btn_play) {
                // Play turns radio mode off before queueing the selection.
                playSelected(true);
            } else if (v.getId() == R.id.btn_download || v.getId() == R.id.btn_search_download) {
                // A second tap within 1.5 s returns before the empty-selection check, so no toast
                // is shown in that case.
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                // Checked after the double-click guard, so only a first tap with no rows selected
                // shows this toast.
                if (LoginManager.isSelectionEmpty()) {
                    showToast(R.string.select_audio_to_down);
                    return;
                }
                int[] indexSelections = LoginManager.getSelectedPositions();
                if (DebugLog.isDebug) {
                    DebugLog.d("musicfees", "onclick--" + System.currentTimeMillis());
                }
                // Only the download manager (sourceType 10) traces the download.
                if (sourceType == 10) {
                    CommonServiceUtil2.trace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.DOWNLOAD_MANAGER_DOWNLOAD));
                } else if (sourceType != 11) {
                    int type = sourceType;
                }
                boolean bLocalFile = false;
                boolean bLocalMusic = false;
                // The first selected row decides the path for the whole selection: a KGMusic row
                // goes to the first branch, a KGFileForUI row to the second, anything else to the
                // third, and later rows are cast to that same type.
                if (indexSelections.length > 0) {
                    Object obj = adapter.getItem(indexSelections[0]);
                    if (obj instanceof KGMusic) {
                        bLocalFile = true;
                        bLocalMusic = false;
                    } else if (obj instanceof KGFileForUI) {
                        bLocalMusic = true;
                        bLocalFile = false;
                    }
                }
                // All three paths download into the same folder under the SD card root.
                String savePath = SDcardManager.resolveFile("/viper/down_c/default/");
                if (bLocalFile) {
                    KGMusic[] songData = new KGMusic[indexSelections.length];
                    for (i = 0; i < indexSelections.length; i++) {
                        songData[i] = (KGMusic) adapter.getItem(indexSelections[i]);
                    }
                    // The download manager calls the four-argument form with both extra flags
                    // true; every other list uses the two-argument form.
                    if (sourceType == 10) {
                        fragment.downloadMusicWithSelector(songData, savePath, true, true);
                    } else {
                        fragment.downloadMusicWithSelector(songData, savePath);
                    }
                } else if (bLocalMusic) {
                    KGMusic[] songData = new KGMusic[indexSelections.length];
                    // i is still 0 here because nothing earlier in this handler has advanced it on
                    // this path.
                    while (i < indexSelections.length) {
                        songData[i] = ((KGFileForUI) adapter.getItem(indexSelections[i])).toKGMusic();
                        i++;
                    }
                    fragment.downloadMusicWithSelector(songData, savePath);
                } else {
                    boolean bNeedFilter = false;
                    songs = new KGSong[indexSelections.length];
                    ArrayList<String> ids = new ArrayList<>();
                    // Rows that are KGSong are used as is; rows of any other type besides
                    // PlayerState leave their slot null.
                    while (i < indexSelections.length) {
                        Object item = adapter.getItem(indexSelections[i]);
                        if (item instanceof KGSong) {
                            songs[i] = (KGSong) item;
                        } else if (item instanceof PlayerState) {
                            // A PlayerState row contributes its current song, stamped with a fixed
                            // audio id before download.
                            songs[i] = ((PlayerState) item).getCurrentSong();
                            if (songs[i] != null) {
                                songs[i].setAudioId(10004);
                            }
                            // Records each PlayerState song's hash and flags a repeat; once a
                            // repeat is found the flag stays true and hashes stop being collected.
                            // For hashes h1, h2, h1 the third check returns true.
                            if (!bNeedFilter && songs[i] != null) {
                                bNeedFilter = containsSong(ids, songs[i].getHashValue());
                                ids.add(songs[i].getHashValue());
                            }
                        }
                        i++;
                    }
                    // dedupeSongs runs only when a repeated hash was seen among PlayerState rows.
                    if (bNeedFilter) {
                        songs = dedupeSongs(songs);
                    }
                    // Reports link type 15 to a SearchFragment host; other hosts ignore it.
                    EditModeDelegate.this.reportLinkType(15);
                    if (DebugLog.isDebug) {
                        DebugLog.e("TIMON", "btn_download");
                    }
                    fragment.downloadMusicWithSelector(songs, savePath);
                }
                // After the fragment has started the download, the host callback hears of it with
                // null songs and only the save path.
                if (callback != null) {
                    callback.downloadMusicWithSelector(null, savePath);
                }
            }
        }
    };
    /**
     * Compared with the raw list position, headers included; it starts at 0 and nothing in this
     * class changes it.
     */
    private int minSelectablePosition = 0;
    /**
     * Routes row taps. Taps on header rows are ignored. In edit mode a row is toggled only if it
     * is at or past minSelectablePosition and the list delegate, when present, marks it
     * selectable; outside edit mode the tap goes to the list delegate's normal click.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent instanceof ListView) {
                ListView lv = (ListView) parent;
                int headerAccount = lv.getHeaderViewsCount();
                if (position >= headerAccount) {
                    if (adapter.isEditMode() && position >= minSelectablePosition) {
                        if (listDelegate == null || listDelegate.isRowSelectable(position)) {
                            EditModeDelegate.this.onItemClick(parent, view, position, id, headerAccount);
                        }
                    } else {
                        listDelegate.onItemClick(lv, view, position, id);
                    }
                }
            }
        }
    };
    /**
     * Told only by the play-later button, after the selection is queued.
     */
    private ItemActionListener mItemActionListener;

    /** Told after the edit bar's play sent the selected songs to the play queue. */
    public interface OnPlayListener {
        void onPlay();
    }

    private OnPlayListener onPlayListener;

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /** Told when the edit bar's action asks the list to refresh (message 0). */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Callback for the end of a play-later action.
     */
    public interface ItemActionListener {
        void onItemActionDone();
    }

    /**
     * Holds its delegate through a WeakReference, so queued messages do not keep a released
     * delegate alive, and a message arriving after collection is dropped. Codes: 0 refresh, 1
     * after a remove, 2 after a play, 3 leave edit mode if autoExitOnAction is on.
     */
    public static class EditModeHandler extends Handler {
        public final WeakReference<EditModeDelegate> ownerRef;

        public EditModeHandler(EditModeDelegate adapter) {
            this.ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            EditModeDelegate mAdapter = this.ownerRef.get();
            if (mAdapter == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Message 0: refresh the list through the list delegate, then tell the refresh
                    // listener.
                    mAdapter.listDelegate.refreshAdapter(mAdapter.adapter);
                    if (mAdapter.onRefreshListener != null) {
                        mAdapter.onRefreshListener.onRefresh();
                    }
                    break;
                case 1:
                    // Message 1, the after-remove cleanup; with no deletedIds or no adapter it
                    // only exits edit mode.
                    if (mAdapter.deletedIds == null || mAdapter.adapter == null) {
                        mAdapter.exitEditMode();
                        return;
                    }
                    long[] task = mAdapter.deletedIds;
                    int length = task.length;
                    for (int i = 0; i < length; i++) {
                        long ID = task[i];
                        // For local lists (types 0 and 25) each removed id that the background
                        // service marks as favourite is also removed from that service's tracked
                        // ids.
                        if ((mAdapter.sourceType == 0 || mAdapter.sourceType == 25) && BackgroundServiceUtil.isFavorite(ID)) {
                            BackgroundServiceUtil.removeTrackId(ID);
                        }
                    }
                    // Playlist screens are told to reload, and the selection is cleared before the
                    // recount, so the title shows 0 selected.
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio"));
                    LoginManager.clearSelection();
                    if (mAdapter.progressDialog.isShowing()) {
                        mAdapter.progressDialog.dismiss();
                    }
                    mAdapter.updateTitleCount(mAdapter.adapter.getDataCount(), LoginManager.getSelectedCount());
                    mAdapter.listDelegate.refreshAdapter(mAdapter.adapter);
                    mAdapter.exitEditMode();
                    break;
                case 2:
                    // Message 2, sent by playSelected: recount and refresh with the selection that
                    // playSelected has already cleared, except for type 10.
                    mAdapter.updateTitleCount(mAdapter.adapter.getDataCount(), LoginManager.getSelectedCount());
                    mAdapter.listDelegate.refreshAdapter(mAdapter.adapter);
                    if (mAdapter.progressDialog.isShowing()) {
                        mAdapter.progressDialog.dismiss();
                    }
                    // With autoExitOnAction the play ends edit mode; otherwise the list stays in
                    // edit mode.
                    if (mAdapter.autoExitOnAction) {
                        mAdapter.exitEditMode();
                        break;
                    }
                    // Staying in edit mode, the select-all box is unchecked, except for the
                    // download manager (10), whose selection playSelected keeps.
                    if (mAdapter.selectAllCheckBox != null && mAdapter.sourceType != 10) {
                        mAdapter.selectAllCheckBox.setChecked(false);
                    }
                    break;
                case 3:
                    // Message 3 only ends edit mode; with autoExitOnAction off it does nothing.
                    if (mAdapter.autoExitOnAction) {
                        mAdapter.exitEditMode();
                        break;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Hooks for the host: select-all state, download start, select-all toggles, edit-mode exit and
     * new title text.
     */
    public interface EditModeCallback {
        void onAllCheckedChanged(boolean checked);

        void downloadMusicWithSelector(KGSong[] songs, String savePath);

        void onCheckToggled();

        void onEditModeExit();

        void onTitleChanged(String title);
    }

    /**
     * The fragment's activity must be an AbsBaseActivity, since it is cast here and later supplies
     * the music-fees delegate for playback; the handler is created with the no-argument
     * constructor, so it uses the constructing thread's looper.
     */
    public EditModeDelegate(DelegateFragment fragment, EditModeCallback callback, ListDelegate listDelegate) {
        super(fragment);
        this.callback = callback;
        this.activity = (AbsBaseActivity) fragment.getActivity();
        this.listDelegate = listDelegate;
        this.mHandler = new EditModeHandler(this);
    }

    /**
     * Must run once before bindAdapter and before any of the broadcasts arrive: it registers the
     * receiver, looks up the header views that many setters later null-check, and creates the
     * progress dialog.
     */
    public void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.remove_watting_dialog");
        filter.addAction("com.zaltatro.viper.add_to_download_manager");
        filter.addAction("com.zaltatro.viper.netsong_read_to_add");
        filter.addAction("android.intent.action.ACION_EXIT_EDITMODE");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("action_login_activity_finish");
        filter.addAction("com.zaltatro.viper.user_login_success");
        // Registered with the local broadcast helper; release unregisters the same receiver.
        BroadcastUtils.registerLocal(receiver, filter);

        // The list's own edit bar starts hidden; bindAdapter shows it and exitEditMode hides it
        // again.
        if (findViewById(R.id.common_list_editmodebar_id) != null) {
            findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
        }
        this.titleCountView = (TextView) findViewById(R.id.common_title_count_text);
        this.searchButton = (LinearLayout) findViewById(R.id.local_music_edit_search_btn);
        this.sortButton = (LinearLayout) findViewById(R.id.local_music_edit_sort_btn);
        this.sortIcon = (ImageView) findViewById(R.id.local_music_edit_sort_icon);
        this.searchImage = findViewById(R.id.local_list_search_img);
        this.allDownloadButton = (LinearLayout) findViewById(R.id.local_music_edit_all_download_btn);
        if (findViewById(R.id.list_common_bar_header_cancel) != null) {
            ((LinearLayout) findViewById(R.id.list_common_bar_header_cancel)).setOnClickListener(this.mCancelClickListener);
            this.cancelText = (TextView) findViewById(R.id.tv_list_common_bar_header_cancel);
        }
        // May be null when the layout has no such box; every user of it checks first, and
        // setSelectAllCheckBox can supply one later.
        this.selectAllCheckBox = (CheckBox) findViewById(R.id.bar_checkbox);
        if (findViewById(R.id.common_editmode_bar_checkbox_layout) != null) {
            findViewById(R.id.common_editmode_bar_checkbox_layout).setOnClickListener(this.mCheckBoxListener);
        }
        if (findViewById(R.id.common_title_count_text) != null) {
            findViewById(R.id.common_title_count_text).setOnClickListener(this.mTitleListener);
        }
        // The waiting dialog that the receiver and handler dismiss; touches outside it do not
        // cancel it.
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setMessage(getContext().getString(R.string.waiting));
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only read in bindAdapter, where for sourceType 25 it sets the footer's compact mode.
     */
    public void setKeepSelection(boolean keep) {
        this.keepSelection = keep;
    }

    /**
     * Indents the header and the select-all row by 13 dp; both views must be in the layout, as
     * neither lookup is null-checked.
     */
    public void applyHeaderPadding() {
        findViewById(R.id.ll_list_common_bar_header).setPadding(DeviceUtils.dpToPx(getContext(), 13.0f), 0, 0, 0);
        findViewById(R.id.common_editmode_bar_checkbox_layout).setPadding(DeviceUtils.dpToPx(getContext(), 13.0f), 0, 0, 0);
    }

    public void setSearchVisible(boolean visible) {
        if (this.searchButton == null) {
            return;
        }
        if (visible) {
            this.searchButton.setVisibility(View.VISIBLE);
        } else {
            this.searchButton.setVisibility(View.GONE);
        }
    }

    public void setSortVisible(boolean visible) {
        if (this.sortButton == null) {
            return;
        }
        if (visible) {
            this.sortButton.setVisibility(View.VISIBLE);
        } else {
            this.sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the search icon only when the view is a SkinBasicIconText, the id is not -1 and the
     * fragment is attached; otherwise nothing changes.
     */
    public void setSearchIcon(int drawableId, int paddingRight) {
        if (this.searchImage != null && (this.searchImage instanceof SkinBasicIconText) && drawableId != -1) {
            SkinBasicIconText searchIcon = (SkinBasicIconText) this.searchImage;
            if (this.fragment != null) {
                Drawable shareDrawable = this.fragment.getResources().getDrawable(drawableId);
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its minimum size first.
                shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
                searchIcon.setCompoundDrawables(shareDrawable, null, null, null);
                searchIcon.applySkin();
                ((LinearLayout.LayoutParams) searchIcon.getLayoutParams()).rightMargin = paddingRight;
            }
        }
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        if (this.searchButton == null) {
            return;
        }
        this.searchButton.setOnClickListener(listener);
    }

    public void setSortClickListener(View.OnClickListener listener) {
        if (this.sortButton == null) {
            return;
        }
        this.sortButton.setOnClickListener(listener);
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The host's title bar: hidden while rows are selectable (the edit bar stands in its place)
     * and shown again when edit mode exits.
     */
    public void setTitleBar(View titleBar) {
        this.titleBar = titleBar;
    }

    private View titleBar;

    /**
     * Stored and applied at once if the footer is up; otherwise bindAdapter applies it when it
     * shows the footer.
     */
    public void setDeleteEnabled(boolean enabled) {
        this.deleteEnabled = enabled;
        applyWindowButtons();
    }

    public void setCloudEnabled(boolean enabled) {
        this.cloudEnabled = enabled;
        applyWindowButtons();
    }

    /** Shows the remove and cloud buttons as set, once the edit window is up. */
    private void applyWindowButtons() {
        // Does nothing before the footer is shown or when the activity does not provide one; a
        // flag still null leaves that button as the footer's mode set it.
        if (this.windowShown && (this.fragment.getActivity() instanceof EditModeWindowProvider)) {
            EditModeFooter window = ((EditModeWindowProvider) this.fragment.getActivity()).getEditModeWindow();
            if (this.deleteEnabled != null) {
                window.setRemoveVisible(this.deleteEnabled);
            }
            if (this.cloudEnabled != null) {
                window.setUploadToCloudVisible(this.cloudEnabled);
            }
        }
    }

    public void setPlaylistTitle(String title) {
        this.playlistTitle = title;
    }

    /**
     * Drops the host callback, every queued handler message and the shared selection, unregisters
     * the receiver and detaches the footer listener; after it, no queued message can reach the
     * cleared callback.
     */
    public void release() {
        if (this.callback != null) {
            this.callback = null;
        }
        this.mHandler.removeCallbacksAndMessages(null);
        LoginManager.clearSelection();
        BroadcastUtils.unregisterReceiver(this.receiver);
        if (this.fragment.getActivity() instanceof EditModeWindowProvider) {
            ((EditModeWindowProvider) this.fragment.getActivity()).getEditModeWindow().setListener(null);
        }
    }

    public EditModeFooter.Listener getEditModeBarListener() {
        return this.editModeBarListener;
    }

    // Picks up to 10 of the selected positions at random.
    private int[] shuffleSelection(int[] ids) {
        // Up to 10 positions are returned unchanged, as the same array.
        if (ids.length <= 10) {
            return ids;
        }
        List<Integer> idsList = new ArrayList<>();
        for (int id : ids) {
            idsList.add(id);
        }
        // Each pick removes the drawn entry, so the 10 results are distinct; from 25 selected
        // positions, 10 come back in random order.
        int[] uploadIds = new int[10];
        for (int i = 0; i < 10; i++) {
            int num = idsList.size();
            // Math.random() is below 1, so the index is always within 0 to num - 1 of the
            // shrinking list.
            uploadIds[i] = ((Integer) idsList.remove((int) (Math.random() * num))).intValue();
        }
        return uploadIds;
    }

    /**
     * Classifies the selection as all, single or multiple, first cutting the positions to 10 at
     * random when every row is selected; an empty selection or empty data list skips it all.
     */
    public void reportSelectionStats() {
        int[] selectionIdsInt = LoginManager.getSelectedPositions();
        Object[] selectionIds = this.adapter.getDataList().toArray();
        if (selectionIdsInt != null && selectionIdsInt.length != 0 && selectionIds != null && selectionIds.length != 0) {
            boolean result = selectionIdsInt.length == this.adapter.getDataCount();
            if (result) {
                selectionIdsInt = shuffleSelection(selectionIdsInt);
            }
            MusicActionTask.SelectionMode mode = result ? MusicActionTask.SelectionMode.ALl
                    : selectionIdsInt.length == 1 ? MusicActionTask.SelectionMode.Single : MusicActionTask.SelectionMode.Mutil;
        }
    }

    /**
     * Opens the add-to-playlist dialog for the selection; an empty selection only shows a toast.
     */
    private void addToCloud() {
        if (LoginManager.isSelectionEmpty()) {
            showToast(R.string.select_audio_first);
            return;
        }
        int[] selectionIds = LoginManager.getSelectedPositions();
        if (this.sourceType == 10) {
            CommonServiceUtil2.trace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.DOWNLOAD_MANAGER_ADD));
        }
        // isAll compares the selected count with the data count; with 30 of 30 selected the mode
        // is ALl, with 1 of 30 it is Single, with 5 of 30 Mutil.
        boolean isAll = selectionIds.length == this.adapter.getDataCount();
        int[] shuffledIds = isAll ? shuffleSelection(selectionIds) : selectionIds;
        MusicActionTask.SelectionMode mode = isAll ? MusicActionTask.SelectionMode.ALl
                : shuffledIds.length == 1 ? MusicActionTask.SelectionMode.Single : MusicActionTask.SelectionMode.Mutil;
        // The model carries requestTag, which the receiver later matches against the success
        // broadcast's tag.
        CloudMusicModel model = new CloudMusicModel(true, true, null, this.requestTag, false);
        model.setSelectionMode(mode);
        model.setSourceName("单曲");
        boolean bLocalMusic = false;
        boolean bLocalFile = false;
        // The first selected row decides the branch: KGMusic rows are used as is, KGFileForUI rows
        // are converted, and KGSong or PlayerState rows are gathered as songs.
        if (selectionIds.length > 0) {
            Object obj = this.adapter.getItem(selectionIds[0]);
            if (obj instanceof KGMusic) {
                bLocalMusic = true;
                bLocalFile = false;
            } else if (obj instanceof KGFileForUI) {
                bLocalMusic = false;
                bLocalFile = true;
            }
        }
        Log.i(this.requestTag, "value 0");
        int i;
        if (bLocalMusic) {
            List<KGMusic> songs = new ArrayList<>();
            // Rows from local lists (types 0, 2 and 25) are marked as local before they go to the
            // dialog; null rows are still added to the list.
            boolean convert = this.sourceType == 0 || this.sourceType == 2 || this.sourceType == 25;
            for (i = 0; i < selectionIds.length; i++) {
                KGMusic mMusic = (KGMusic) this.adapter.getItem(selectionIds[i]);
                if (mMusic != null) {
                    mMusic.setFromLocal(convert);
                }
                songs.add(mMusic);
            }
            // The selection is cached under the fragment's class name before the dialog opens.
            SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(this.fragment.getClass().getName(), songs));
            // Playlist id -1 is passed, and the dialog's completion callback does nothing.
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(this.fragment.getContext(), songs, -1L, new CloudDialogCallback() {
                @Override
                public void onComplete() {
                }
            }, model);
            Log.i(this.requestTag, "value 1");
        } else if (bLocalFile) {
            List<KGMusic> songs = new ArrayList<>();
            for (i = 0; i < selectionIds.length; i++) {
                songs.add(((KGFileForUI) this.adapter.getItem(selectionIds[i])).toKGMusic());
            }
            SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(this.fragment.getClass().getName(), songs));
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(this.fragment.getContext(), songs, -1L, new CloudDialogCallback() {
                @Override
                public void onComplete() {
                }
            }, model);
            Log.i(this.requestTag, "value 2");
        } else {
            // Song rows: KGSong is used as is, PlayerState gives its current song, and the list is
            // turned into KGMusic for both the cache and the dialog.
            ArrayList<KGSong> songs = new ArrayList<>();
            for (i = 0; i < selectionIds.length; i++) {
                Object song = this.adapter.getItem(selectionIds[i]);
                if (song instanceof KGSong) {
                    songs.add((KGSong) song);
                } else if (song instanceof PlayerState) {
                    songs.add(((PlayerState) song).getCurrentSong());
                }
            }
            // Reports link type 14 to a SearchFragment host.
            reportLinkType(14);
            SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(this.fragment.getClass().getName(), KGMusic.fromSongs(songs)));
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(this.fragment.getContext(), KGMusic.fromSongs(songs), -1L, new CloudDialogCallback() {
                @Override
                public void onComplete() {
                }
            }, model);
            Log.i(this.requestTag, "value 3");
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.mItemActionListener = listener;
    }

    /**
     * Returns false for a null or empty list and for a null or empty hash, otherwise whether the
     * hash is already listed.
     */
    private boolean containsSong(ArrayList<String> compareIds, String fileHash) {
        if (compareIds == null || compareIds.size() == 0 || fileHash == null || TextUtils.isEmpty(fileHash)) {
            return false;
        }
        if (compareIds.contains(fileHash)) {
            return true;
        }
        return false;
    }

    // Keeps one song per hash; a song is dropped when a later one with the same hash has fee type 0.
    private KGSong[] dedupeSongs(KGSong[] songs) {
        List<KGSong> dedupeData = new ArrayList<>();
        // Null or single-element arrays come back unchanged; songs themselves must be non-null
        // here, as each one's hash is read.
        if (songs == null || songs.length <= 1) {
            return songs;
        }
        ArrayList<String> ids = new ArrayList<>();
        int length = songs.length;
        for (int i = 0; i < length; i++) {
            KGSong song = songs[i];
            // Example: for A(fee 1), B, A(fee 0) the first A is skipped because a later A has fee
            // 0, giving B, A(fee 0); for A(fee 0), A(fee 1) the first A is kept and the second is
            // skipped as already seen.
            if (!ids.contains(song.getHashValue())) {
                boolean hasMore = false;
                int j = i + 1;
                while (j < length) {
                    KGSong otherSong = songs[j];
                    if (!song.getHashValue().equals(otherSong.getHashValue()) || otherSong.getFeeType() != 0) {
                        j++;
                    } else {
                        hasMore = true;
                        break;
                    }
                }
                if (!hasMore) {
                    dedupeData.add(song);
                    ids.add(song.getHashValue());
                }
            }
        }
        return dedupeData.toArray(new KGSong[dedupeData.size()]);
    }

    /**
     * Queues the selected rows for playback and sends message 2; an empty selection shows a toast
     * and does nothing else. deactivateRadio is true for play and false for play later.
     */
    private void playSelected(boolean deactivateRadio) {
        int i = 0;
        if (!LoginManager.isSelectionEmpty()) {
            if (deactivateRadio) {
                AudioSettingsPreferences.getInstance().setRadioActive(false);
            }
            int[] selections = LoginManager.getSelectedPositions();
            // Only the download manager (sourceType 10) tracks the play event.
            if (this.sourceType != 12 && this.sourceType == 10) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_MANAGER_PLAY).setSource(this.source));
            }
            boolean bCloudMusic = false;
            boolean bCloudEncryptMusic = false;
            boolean bLocalFile = false;
            boolean bLocalMusic = false;
            // The first selected row decides the type for all: LocalMusic is tested before
            // KGMusic, KGMusicForUI rows also set the encrypted flag, and KGFileForUI rows take
            // the file path.
            if (selections.length > 0) {
                Object obj = this.adapter.getItem(selections[0]);
                if (obj instanceof LocalMusic) {
                    bLocalMusic = true;
                    bLocalFile = false;
                    bCloudEncryptMusic = false;
                } else if (obj instanceof KGMusic) {
                    bCloudMusic = true;
                    if (obj instanceof KGMusicForUI) {
                        bCloudEncryptMusic = true;
                    }
                } else if (obj instanceof KGFileForUI) {
                    bLocalFile = true;
                }
            }
            if (bCloudMusic) {
                KGMusic[] songData;
                // The array is created as KGMusicForUI[] so that the cast to KGMusicForUI[] below
                // succeeds; a plain KGMusic[] would throw ClassCastException there.
                if (bCloudEncryptMusic) {
                    songData = new KGMusicForUI[selections.length];
                } else {
                    songData = new KGMusic[selections.length];
                }
                for (i = 0; i < selections.length; i++) {
                    songData[i] = (KGMusic) this.adapter.getItem(selections[i]);
                }
                if (bCloudEncryptMusic) {
                    CloudEncryptUtils.forceDownloadMusicArray((KGMusicForUI[]) songData);
                }
                // Without an AbsBaseActivity nothing is queued, but the play listener and message
                // 2 still follow.
                if (this.activity != null) {
                    PlaybackServiceUtil.addSongs(getContext(), songData, deactivateRadio, getSourcePath(), this.activity.getMusicFeesDelegate());
                }
            } else if (bLocalFile) {
                KGFileForUI[] data = new KGFileForUI[selections.length];
                while (i < selections.length) {
                    data[i] = (KGFileForUI) this.adapter.getItem(selections[i]);
                    i++;
                }
                CloudEncryptUtils.forceDownloadFiles(data);
                if (this.activity != null) {
                    PlaybackServiceUtil.addSongs(getContext(), data, deactivateRadio, getSourcePath(), this.activity.getMusicFeesDelegate());
                }
            } else if (bLocalMusic) {
                // Each LocalMusic is resolved to a KGFile: its own file if set, else one fetched
                // by file id when that id is above 0, else one read by local id from the database;
                // a row none of these finds leaves a null slot.
                KGFile[] data = new KGFile[selections.length];
                while (i < selections.length) {
                    LocalMusic localMusic = (LocalMusic) this.adapter.getItem(selections[i]);
                    if (localMusic.getKGFile() != null) {
                        data[i] = localMusic.getKGFile();
                    } else {
                        if (localMusic.getFileId() > 0) {
                            data[i] = DownloadFacade.getFileById(localMusic.getFileId());
                        } else {
                            LocalMusic temp = LocalMusicDao.getLocalMusicById(localMusic.getLocalId());
                            if (temp != null) {
                                data[i] = temp.getKGFile();
                            }
                        }
                        // A file found by lookup takes the row's track name; every file found is
                        // marked as local.
                        if (data[i] != null) {
                            data[i].setTrackName(localMusic.getTrackName());
                        }
                    }
                    if (data[i] != null) {
                        data[i].setFromLocal(true);
                    }
                    i++;
                }
                if (this.activity != null) {
                    PlaybackServiceUtil.addSongs(getContext(), data, deactivateRadio, getSourcePath(), this.activity.getMusicFeesDelegate());
                }
            } else {
                // Song rows: KGSong as is, PlayerState's current song, and any other type leaves a
                // null slot and, in debug builds, logs a warning.
                KGSong[] data = new KGSong[selections.length];
                for (i = 0; i < selections.length; i++) {
                    Object item = this.adapter.getItem(selections[i]);
                    if (item instanceof KGSong) {
                        data[i] = (KGSong) item;
                    } else if (item instanceof PlayerState) {
                        data[i] = ((PlayerState) item).getCurrentSong();
                    } else if (DebugLog.isDebug) {
                        DebugLog.w("BLUE", "in editmode delegate: on btn_play_later, got unknown type, you need to handle this");
                    }
                }
                reportLinkType(13);
                if (this.activity != null) {
                    // A PlaySongEvent is posted only for the first song, and only when it is
                    // non-null.
                    if (data.length > 0 && data[0] != null) {
                        EventBus.getDefault().post(new PlaySongEvent(data[0]));
                    }
                    PlaybackServiceUtil.addSongs(getContext(), data, deactivateRadio, getSourcePath(), this.activity.getMusicFeesDelegate());
                }
            }
            // Runs for every branch once the songs are handed off.
            if (this.onPlayListener != null) {
                this.onPlayListener.onPlay();
            }
            // The download manager keeps its selection after a play; every other list clears it
            // before message 2 recounts.
            if (this.sourceType != 10) {
                LoginManager.clearSelection();
            }
            this.mHandler.removeMessages(2);
            this.mHandler.sendEmptyMessage(2);
            return;
        }
        showToast(R.string.select_audio_to_play);
    }

    /**
     * Link types 13, 14 and 15 are reported only when the host fragment is a SearchFragment.
     */
    private void reportLinkType(int linkType) {
        if (this.fragment instanceof SearchFragment) {
            ((SearchFragment) this.fragment).playLocalSong(linkType);
        }
    }

    /**
     * Enters edit mode on the given adapter and list. The title bar is hidden and, except for
     * sourceType 8, the list's edit bar shown before the null check, so a null adapter leaves them
     * changed with editing set.
     */
    public void bindAdapter(BaseSongAdapter adapter, ListView list) {
        this.editing = true;
        if (findViewById(R.id.common_list_editmodebar_id) != null && this.sourceType != 8) {
            findViewById(R.id.common_list_editmodebar_id).setVisibility(View.VISIBLE);
        }
        if (this.titleBar != null) {
            this.titleBar.setVisibility(View.GONE);
        }
        this.adapter = adapter;
        if (this.adapter == null) {
            return;
        }
        this.adapter.setEditMode(true);
        // Row taps now go through itemClickListener, which toggles selection while the adapter is
        // in edit mode.
        list.setOnItemClickListener(this.itemClickListener);
        // Only the first bind shows the footer; sourceType 25 sets compact mode from keepSelection
        // before the footer opens for this sourceType.
        if (!this.windowShown && (this.fragment.getActivity() instanceof EditModeWindowProvider)) {
            EditModeWindowProvider provider = (EditModeWindowProvider) this.fragment.getActivity();
            if (this.sourceType == 25) {
                provider.getEditModeWindow().setCompactMode(this.keepSelection);
            }
            provider.getEditModeWindow().setListener(this.editModeBarListener);
            provider.showEditModeWindow(this.sourceType);
            this.windowShown = true;
            applyWindowButtons();
            // The selection is cleared only on this first show, so later binds keep what is
            // selected.
            LoginManager.clearSelection();
        }
        updateTitleCount(this.adapter.getDataCount(), LoginManager.getSelectedCount());
        // Row menus are switched off while rows are selectable.
        this.adapter.setMenuListener((QuickMenuHelper.MenuListener) null);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode once: the callback hears first, then the edit bar, title bar, adapter,
     * footer and select-all box go back to normal, and the selection is cleared last.
     */
    public void exitEditMode() {
        if (this.editing) {
            this.editing = false;
            if (this.callback != null) {
                this.callback.onEditModeExit();
            }
            if (findViewById(R.id.common_list_editmodebar_id) != null) {
                findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
            }
            if (this.titleBar != null) {
                this.titleBar.setVisibility(View.VISIBLE);
            }
            if (this.adapter != null) {
                this.adapter.setEditMode(false);
                this.adapter.notifyDataSetChanged();
            }
            // The footer is hidden only if this delegate showed it and the fragment's context
            // provides one; the playing-bar state is passed along.
            if (this.windowShown && (this.fragment.getContext() instanceof EditModeWindowProvider)) {
                ((EditModeWindowProvider) this.fragment.getContext()).hideEditModeWindow(this.fragment.hasPlayingBar());
                this.windowShown = false;
            }
            if (this.selectAllCheckBox != null) {
                this.selectAllCheckBox.setChecked(false);
            }
            LoginManager.clearSelection();
        }
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * For a LocalMusicListView adapter the list delegate handles the tap even in edit mode; every
     * other adapter toggles the row here.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id, int startIndex) {
        if (this.adapter instanceof LocalMusicListView) {
            this.listDelegate.onItemClick((ListView) parent, view, position, id);
        } else {
            onItemToggled((ListView) parent, view, position, id);
        }
    }

    /**
     * Compares counts only, so with a non-null adapter of 0 rows and nothing selected it returns
     * true.
     */
    public boolean isAllSelected() {
        return this.adapter != null && this.adapter.getDataCount() == LoginManager.getSelectedCount();
    }

    /**
     * Flips one row's selection: its position minus the header count is the row index, so with 2
     * headers a tap at position 5 selects row 3. The box's state before the toggle decides select
     * or unselect, and select-all follows whether every row is now selected.
     */
    protected void onItemToggled(ListView list, View view, int position, long id) {
        CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
        if (box != null) {
            int rowPosition = position - list.getHeaderViewsCount();
            if (box.isChecked()) {
                LoginManager.unselect(Integer.valueOf(rowPosition), Long.valueOf(id));
            } else {
                LoginManager.select(Integer.valueOf(rowPosition), Long.valueOf(id));
            }
            if (this.adapter.getDataCount() != LoginManager.getSelectedCount()) {
                setAllChecked(false);
            } else {
                setAllChecked(true);
            }
            box.toggle();
        }
        // The title is recounted even when the row has no checkbox.
        updateTitleCount(this.adapter.getDataCount(), LoginManager.getSelectedCount());
    }

    /**
     * Clears the selection, flips the select-all box, and if it is now checked selects every
     * position with its id; turning it off thus leaves nothing selected. Without a box or adapter
     * the selection just stays cleared.
     */
    public void onSelectAllClick() {
        LoginManager.clearSelection();
        if (this.adapter == null) {
            return;
        }
        if (this.selectAllCheckBox != null) {
            onCheckAllToggled();
            if (this.selectAllCheckBox.isChecked()) {
                LoginManager.selectAll(this.adapter.getAllPositions(), this.adapter.getItemIds());
            }
        }
        this.listDelegate.refreshAdapter(this.adapter);
        updateTitleCount(this.adapter.getDataCount(), LoginManager.getSelectedCount());
    }

    /**
     * Flips the select-all box and tells the host; the download manager also traces the
     * select-all.
     */
    public void onCheckAllToggled() {
        if (this.sourceType == 10) {
            CommonServiceUtil2.trace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.DOWNLOAD_MANAGER_SELECT_ALL));
        }
        if (this.selectAllCheckBox != null) {
            this.selectAllCheckBox.toggle();
        }
        if (this.callback != null) {
            this.callback.onCheckToggled();
        }
    }

    /**
     * Sets the box without changing the selection, then tells the host the new state.
     */
    public void setAllChecked(boolean checked) {
        if (this.selectAllCheckBox != null) {
            this.selectAllCheckBox.setChecked(checked);
        }
        if (this.callback != null) {
            this.callback.onAllCheckedChanged(checked);
        }
    }

    /**
     * With no select-all box this always reports false.
     */
    public boolean isAllChecked() {
        if (this.selectAllCheckBox != null) {
            return this.selectAllCheckBox.isChecked();
        }
        return false;
    }

    public void setSelectAllCheckBox(CheckBox checkBox) {
        this.selectAllCheckBox = checkBox;
    }

    public void setTitleCountView(TextView view, boolean hideAll) {
        this.titleCountView = view;
    }

    /**
     * Only the selected count is shown in the title text; totalCount does not appear in it, and
     * nothing happens without a title view.
     */
    public void updateTitleCount(int totalCount, int selectedCount) {
        if (this.titleCountView != null) {
            this.titleCountView.setText(getContext().getString(R.string.edit_mode_title_count1, Integer.valueOf(selectedCount)));
            if (this.callback != null) {
                this.callback.onTitleChanged(this.titleCountView.getText().toString());
            }
        }
    }

    /**
     * Does nothing before an adapter is bound.
     */
    public void refreshTitleCount() {
        if (this.adapter != null) {
            updateTitleCount(this.adapter.getDataCount(), LoginManager.getSelectedCount());
        }
    }

    public CharSequence getTitleText() {
        if (this.titleCountView != null) {
            return this.titleCountView.getText();
        }
        return "";
    }

    /**
     * Leaves edit mode when another screen starts, unless its class is a BaseDialogActivity. The
     * class is loaded through a package context for the target package; any failure, including an
     * intent with no component, counts as not a dialog, so edit mode exits.
     */
    @Override
    public void onActivityIntent(Intent intent) {
        ComponentName comp = intent.getComponent();
        boolean isDialog = false;
        try {
            isDialog = BaseDialogActivity.class.isAssignableFrom(getContext().createPackageContext(comp.getPackageName(), 3).getClassLoader().loadClass(comp.getClassName()));
        } catch (Exception e) {
        }
        if (!isDialog && this.editing) {
            exitEditMode();
        }
    }

    /**
     * Needs an adapter whenever editing is true, since the adapter's count is read without a null
     * check.
     */
    public void refreshTitleCountIfEditing() {
        if (this.editing) {
            updateTitleCount(this.adapter.getDataCount(), LoginManager.getSelectedCount());
        }
    }

    public void onResumeHook() {
    }
}
