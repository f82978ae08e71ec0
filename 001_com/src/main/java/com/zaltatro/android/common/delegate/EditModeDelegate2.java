/*
 * Runs a list page's edit mode. Entering it routes row taps to row selection and shows a header
 * bar and a footer menu; exiting puts both back and clears the selection. The selection is kept in
 * LoginManager, and the footer buttons read it to delete, download, play, queue or add the chosen
 * rows to a playlist. Which path runs depends on listType and on the class of the first selected
 * item. Results of asynchronous work arrive as local broadcasts, which the receiver turns into
 * EditHandler messages that refresh the list, dismiss the waiting dialog and leave edit mode.
 * initViews must run before enterEditMode, and release undoes what initViews registered.
 */
package com.zaltatro.android.common.delegate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.EditModeWindowProvider;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.download.CodeMapper;
import com.zaltatro.android.download.DownloadSelectorFragment;
import com.zaltatro.android.download.DownloadStatusProvider;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.mymusic.playlist.Selectable;
import com.zaltatro.android.netmusic.bills.newsongselect.HistoryListCallback;
import com.zaltatro.android.netmusic.search.SearchFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 编辑模式的管理代理，用于管理编辑模式下底部菜单的显示、编辑状态下播放、添加、删除等事件响应
 */
public class EditModeDelegate2 extends BaseDelegate {

    /**
     * Runs edit-mode follow-up work on the thread that created the handler, holding the delegate
     * only weakly so a queued message cannot keep it alive. Message codes: 0 refreshes the list, 1
     * finishes a playlist-entry removal, 2 finishes a play or queue action, and 3 leaves edit mode
     * when autoExitEditMode allows.
     */
    public static class EditHandler extends Handler {
        public final WeakReference<EditModeDelegate2> activityRef;
        public EditHandler(EditModeDelegate2 activity) {
            activityRef = new WeakReference<EditModeDelegate2>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Once the delegate has been collected the message is dropped, and the superclass
            // handler is not called either.
            EditModeDelegate2 activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // 如果列表有变化，则刷新一下吧
                    activity.listDelegate.refreshAdapter(activity.adapter);
                    break;
                case 1:// 移除播放列表明细
                    // selectedIds is filled only by the delete button. A code 1 that arrives with
                    // no prior delete, or before any adapter was given, just leaves edit mode and
                    // returns without reaching super.handleMessage.
                    if (activity.selectedIds != null && activity.adapter != null) {
                        for (long trackId : activity.selectedIds) {
                            // Only for listType 0, each removed id that BackgroundServiceUtil
                            // reports as a favorite is also removed there, so the favorite state
                            // follows the deletion.
                            if (activity.listType == 0 && BackgroundServiceUtil.isFavorite(trackId)) {
                                BackgroundServiceUtil.removeTrackId(trackId);
                            }
                        }

                        // 直接发送广播更新列表
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio"));
                        // After the update broadcast goes out, the selection is cleared before
                        // updateCount runs, so the title shows zero selected. For example, after
                        // deleting 2 of 20 rows the count reads 0 selected.
                        LoginManager.clearSelection();
                        if (activity.waitingDialog.isShowing()) {
                            activity.waitingDialog.dismiss();
                        }
                        activity.updateCount(activity.adapter.getDataCount(), LoginManager.getSelectedCount());
                        activity.listDelegate.refreshAdapter(activity.adapter);
                        // This code leaves edit mode whatever autoExitEditMode says, unlike codes
                        // 2 and 3.
                        activity.exitEditMode();
                        break;
                    }
                    activity.exitEditMode();
                    return;
                case 2: // 取消等待窗口
                    // The title and list are refreshed first, so the page shows the new state even
                    // when autoExitEditMode keeps edit mode open afterwards.
                    activity.updateCount(activity.adapter.getDataCount(), LoginManager.getSelectedCount());
                    activity.listDelegate.refreshAdapter(activity.adapter);
                    if (activity.waitingDialog.isShowing()) {
                        activity.waitingDialog.dismiss();
                    }

                    // 退出编辑模式
                    if (activity.autoExitEditMode){
                    activity.exitEditMode();
                    }
                    break;
                case 3:
                    // 不作其它业务处理，只把能够退出编辑模式的主动权给拿过来
                    if (activity.autoExitEditMode) {
                        // Code 3 does no work of its own. Every exit request passes through
                        // autoExitEditMode, so a page that sets it to false stays in edit mode
                        // after an action finishes.
                        activity.exitEditMode();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Audio ids captured when the delete button is pressed. EditHandler code 1 reads them when the
     * removal broadcast arrives, by which time the shared selection may have changed.
     */
    private long[] selectedIds;
    public static String[] playlistActivities = new String[] {
            "com.zaltatro.android.audio_list", "com.zaltatro.android.cloud_music_list",
            "com.zaltatro.android.classification_list", "com.zaltatro.android.local_playlist",
            "com.zaltatro.android.net_music_list", "com.zaltatro.android.history_list",
            "com.zaltatro.android.download_manager"
    };

    public TextView cancelText;
    /**
     * 所在界面的回调事件
     */
    private EditModeCallback editModeCallback;
    /**
     * Created only in initViews, yet both the handler and the receiver call isShowing on it, so
     * initViews has to run before any broadcast or message can arrive.
     */
    private ProgressDialog waitingDialog;

    /**
     * 监听编辑操作相关的广播
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // RuntimeExceptions thrown while handling any action are caught and printed instead of
            // propagating out of onReceive.
            try {
                String action = intent.getAction();
                if ("com.zaltatro.viper.remove_watting_dialog".equals(action)) {
                    // The result extra picks the handler message: 0 posts a list refresh, 1 posts
                    // an exit request and 2 posts the playlist-entry removal finish. A missing
                    // extra defaults to -1 and does nothing.
                    switch (intent.getIntExtra("result", -1)) {
                        case 0:
                            // Any pending copy is removed first, so a burst of identical results
                            // queues only one message of each code and refreshes or exits once.
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                            break;
                        case 1:
                            handler.removeMessages(3);
                            handler.sendEmptyMessage(3);
                            break;
                        case 2:
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                            break;
                    }
                } else if ("com.zaltatro.viper.add_to_download_manager".equals(action)) {
                    // The waiting dialog is closed here before the exit request, because message 3
                    // never dismisses it.
                    if (waitingDialog.isShowing())
                        waitingDialog.dismiss();
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                } else if ("com.zaltatro.viper.netsong_read_to_add".equals(action)) {
                    // 不做处理
                } else if ("android.intent.action.ACION_EXIT_EDITMODE".equals(action)) {
                    if (waitingDialog.isShowing())
                        waitingDialog.dismiss();
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    String myTag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                    boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
                    // requestTag is this delegate's hash code and travels in the CloudMusicModel
                    // built by uploadToCloud. Only a success for a request this instance started
                    // clears the abort flag, but the exit request is posted for every success
                    // broadcast.
                    if (requestTag.equals(myTag) && flag) {
                        clearAbortBroadcast();
                    }
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                } else if ("action_login_activity_finish".equals(action)) {
                    // If the login screen closes with no user logged in, the pending add is
                    // dropped, so a later, separate login does not start it.
                    if(!UserVipHelper.hasLoginUser()){
                        pendingLogin = false;
                    }
                } else if("com.zaltatro.viper.user_login_success".equals(action)){
                    // Resumes the add-to-playlist action that the add button put off until login.
                    // pendingLogin is reset first so a second login broadcast cannot run it again.
                    // Pages whose fragment tag is the favorites list fragment skip the upload.
                    if (pendingLogin) {
                        pendingLogin = false;
                        if (fragment != null && !"fav_audio_list_fragment".equals(fragment.getTag()))
                            uploadToCloud();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Checked by the cancel button, the footer's hidden callback and handler codes 2 and 3.
     * Setting it to false keeps the page in edit mode after those, but handler code 1 and
     * checkDialogIntent still exit.
     */
    public boolean autoExitEditMode = true; // 执行完操作，自动退出编辑模式

    /**
     * -1 makes updateCount use the default count string; any other value is a string resource that
     * gets formatted with the selected count.
     */
    private int titleResId = -1;

    /**
     * 编辑模式的回调
     */
    public interface EditModeCallback {
        /**
         * 退出编辑模式
         */
        void onExit();

        /**
         * 下载单曲回调
         */
        void onDownload(KGSong[] song, String path);


        /**
         * 歌曲数目改变的回调
         */
        void onTitleChanged(String newTitle);


        /**
         * 全选按钮切换的回调
         *
         * @param isSelectAll 是否是全选
         */
        void onSelectAllChanged(boolean isSelectAll);

        /**
         * 点击CheckBox进行全选或全部不选选择
         */
        void onToggle();


    }

    /**
     * 播放歌曲前的准备回调接口
     */
    public interface OnBeforePlayListener {
        void onBeforePlay();
    }

    /**
     * 歌曲准备好的回调
     */
    public interface OnSongsReadyListener {
        /**
         * 歌曲准备好回调
         */
        void onSongsReady(ArrayList<KGSong> kgSongs);
    }

    private OnBeforePlayListener playPrepareListener;
    private OnSongsReadyListener songsReadyListener;

    /**
     * 下载动作 回调
     */
    public interface OnDownloadListener {
        /**
         * 下载动作回调
         */
        void onDownloaded();
    }

    /**
     * 删除动作 回调
     */
    public interface OnDeleteListener {
        /**
         * 删除动作回调
         */
        void onDelete();
    }


    private OnDownloadListener downloadListener;
    private OnDeleteListener deleteListener;

    /**
     * Receives the row clicks that edit mode does not take for itself, and refreshes the adapter
     * after selection changes.
     */
    private final RecyclerViewDelegate listDelegate;

    /* 控件 */
    private CheckBox checkBox;
    /**
     * Wired to the header cancel area in initViews. It does nothing while autoExitEditMode is
     * false.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 退出编辑模式
            if (autoExitEditMode){
                exitEditMode();
            }
        }
    };

    /**
     * When an OnAddToListener is set, it fully replaces the select-all toggle for the header
     * checkbox area.
     */
    public View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (addToListener != null) {
                addToListener.onAddTo();
            } else {
                onCheckBoxClick();
            }
        }
    };

    /**
     * Set on the count title so taps on it are taken without any effect.
     */
    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 啥也不干，只是让用户点击时没有反应
        }
    };

    /**
     * 响应底部菜单的按钮事件
     */
    private final EditModeFooter.Listener editModeWindowListener = new EditModeFooter.Listener() {

        // Called when the footer window hides. Like the cancel button, it leaves edit mode only
        // when autoExitEditMode is true.
        @Override
        public void onHidden() {
            // 退出编辑模式
            if (autoExitEditMode){
                exitEditMode();
            }
        }

        @Override
        public void onButtonClick(View btn) {
            // Delete: with an empty selection only a toast is shown. Otherwise listType picks
            // which removal path runs, and each path reads the selection from LoginManager.
            if (btn.getId() == ResourceIds.Id.btn_remove) {
                if (LoginManager.isSelectionEmpty()) {
                    showToast(ResourceIds.StringRes2.select_audio_to_remove);
                } else {
                    if (listType == 10) {
                        // Statistics tasks are submitted only when listType is 10, here and in the
                        // download, add-to and select-all actions.
                        CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getContext(), CommonEasyTraceIds.EDIT_REMOVE));
                    }
                    // The intent carries the title, the playlist id and an edit flag. It is handed
                    // to KGSystemUtil.deleteAudio on the local-list paths; the cloud, download and
                    // history paths do not use it.
                    Intent intent = new Intent();
                    intent.putExtra("mTitle", title);
                    intent.putExtra("playlist", playlistId);
                    intent.putExtra("isedit", true);
                    //报告数据统计操作
                    int selectionLen = LoginManager.getSelectedIds().length;
                    // reportSelection runs before any branch changes the selection, so it sees the
                    // same positions the delete acts on.
                    reportSelection();
                    if (listType == 0
                            || listType == 2) {

                        // List types 0 and 2 delete through deleteAudio mode 1, using LocalMusic
                        // entries that carry only the audio id. selectedIds is kept for
                        // EditHandler code 1.
                        selectedIds = LoginManager.getSelectedIds();
                        ArrayList<LocalMusic> kgmusics = new ArrayList<LocalMusic>();

                        LocalMusic[] songs = new LocalMusic[selectionLen];
                        for (int i = 0; i < selectionLen; i++) {
                            LocalMusic mLocalMusic =songs[i] = new LocalMusic();
                            songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                            kgmusics.add(mLocalMusic);
                        }
                        KGSystemUtil.deleteAudio(getActivity(), songs,
                                1, intent);
                    } else if (listType == 3) {
                        selectedIds = LoginManager.getSelectedIds();
                        ArrayList<KGSong> kgSongs = new ArrayList<KGSong>();
                        KGSong[] songs = new KGSong[selectionLen];
                        for (int i = 0; i < selectionLen; i++) {
                            songs[i] = new KGSong("未知来源");
                            songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                            kgSongs.add(songs[i]);
                        }

                        // Looks up the type-2 playlist named by the favorites navigation string.
                        // If this page shows that playlist, removal goes through CloudFavoriteTool
                        // with a confirmation text built from the song count and playlist name;
                        // otherwise it goes through deleteAudio mode 2.
                        Playlist playlist = KGPlayListDao.getPlaylistByName(
                                getActivity().
                                        getString(ResourceIds.StringRes2.navigation_my_fav),
                                2);
                        if (playlist != null && playlist.getPlaylistId() == playlistId) {
                            String deleteDesc = getActivity().getString(
                                    ResourceIds.StringRes2.dialog_delete_edit_title, kgSongs.size(),
                                    playlist.getName());
                            // playlistId is narrowed to int for this call, as it is for
                            // deleteSongs below.
                            CloudFavoriteTool.getInstance().removeMusics(getContext(), kgSongs, (int) playlistId, deleteDesc);
                        } else {
                            KGSystemUtil.deleteAudio(getActivity(), songs,
                                    2, intent);
                        }
                    } else if (listType == 5) {
                        // Builds the same id-only KGSong array as listType 3 and deletes through
                        // mode 7. listType 7 uses mode 10 and listType 6 uses mode 9 in the same
                        // way.
                        selectedIds = LoginManager.getSelectedIds();
                        ArrayList<KGSong> kgSongs = new ArrayList<KGSong>();
                        KGSong[] songs = new KGSong[selectionLen];
                        for (int i = 0; i < selectionLen; i++) {
                            songs[i] = new KGSong("未知来源");
                            songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                            kgSongs.add(songs[i]);
                        }

                        KGSystemUtil.deleteAudio(getActivity(), songs,
                                7, intent);

                    } else if (listType == 7) {
                        selectedIds = LoginManager.getSelectedIds();
                        ArrayList<KGSong> kgSongs = new ArrayList<KGSong>();
                        KGSong[] songs = new KGSong[selectionLen];
                        for (int i = 0; i < selectionLen; i++) {
                            songs[i] = new KGSong("未知来源");
                            songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                            kgSongs.add(songs[i]);
                        }
                        KGSystemUtil.deleteAudio(getActivity(), songs,
                                10, intent);
                    } else if (listType == 6) {
                        selectedIds = LoginManager.getSelectedIds();
                        ArrayList<KGSong> kgSongs = new ArrayList<KGSong>();
                        KGSong[] songs = new KGSong[selectionLen];
                        for (int i = 0; i < selectionLen; i++) {
                            songs[i] = new KGSong("未知来源");
                            songs[i].setAudioId(LoginManager.getSelectedIds()[i]);
                            kgSongs.add(songs[i]);
                        }
                        KGSystemUtil.deleteAudio(getActivity(), songs,
                                9, intent);

                    } else if (listType == 1 || listType == 9 || listType == 21) {
                        selectedIds = LoginManager.getSelectedIds();
                        DebugLog.info("EditModeCloud", "start click delete btn");
                        // deleteFlag is true unless the list fragment implements Selectable and
                        // reports itself selected. With no list delegate or fragment it stays
                        // true. The flag goes to CloudFavoriteTool.deleteSongs along with the
                        // captured ids.
                        boolean deleteFlag = listDelegate != null && listDelegate.fragment != null
                                && listDelegate.fragment instanceof Selectable
                                ? !((Selectable) listDelegate.fragment).isSelected() : true;
                        DebugLog.info("EditModeCloud", "finish click delete btn");
                        CloudFavoriteTool.getInstance().deleteSongs(getContext(), selectedIds, (int) playlistId, "", deleteFlag);
                    } else if (listType == 10) {
                        // The download-manager (10) and history (11) lists delete by row position
                        // rather than by id. The fragment must implement DownloadSelectorFragment
                        // or HistoryListCallback respectively for these casts to hold.
                        int[] selections = LoginManager.getSelectedPositions();
                        ((DownloadSelectorFragment) fragment).deleteSelected(selections);
                    } else if (listType == 11) {
                        int[] selections = LoginManager.getSelectedPositions();
                        ((HistoryListCallback) fragment).deleteSelectedIndexes(selections);
                    } else if (listType == 17) {
                        // List types 17 and 23 leave deletion entirely to the page's
                        // OnDeleteListener. With none set, the button only runs reportSelection.
                        if (deleteListener != null) {
                            deleteListener.onDelete();
                        }
                    } else if (listType == 23) {
                        if (deleteListener != null) {
                            deleteListener.onDelete();
                        }
                    }
                }
            } else if (btn.getId() == ResourceIds.Id.btn_add_to
                    || btn.getId() == ResourceIds.Id.btn_search_add_to) {
                // Adding to a playlist needs a logged-in user. Without one, the action is parked
                // in pendingLogin and resumed by the login-success broadcast.
                if (LoginManager.isSelectionEmpty()) {
                    showToast(ResourceIds.StringRes2.select_audio_first);
                } else {
                    if (!UserVipHelper.hasLoginUser()) {
                        pendingLogin = true;
                        UserCenterNavigator.openLogin(fragment);
                    } else uploadToCloud();
                }
            } else if (btn.getId() == ResourceIds.Id.btn_play_later) {
                // Play later and play now differ only in the insertToPlayList flag passed to
                // playSelected.
                playSelected(false);
            } else if (btn.getId() == ResourceIds.Id.btn_play) {//播放
                playSelected(true);
            } else if (btn.getId() == ResourceIds.Id.btn_download
                    || btn.getId() == ResourceIds.Id.btn_search_download) {
                // A second tap within 1.5 s stops the download before any statistics or
                // selection handling.
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("musicfees", "onclick--" + System.currentTimeMillis());
                }
                if (listType == 10) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getContext(), CommonEasyTraceIds.EDIT_DOWNLOAD));
                }
                // The kind of item is judged from the first selected row alone. All selected rows
                // must share that kind for the casts in the loops below to hold.
                if (!LoginManager.isSelectionEmpty()) {
                    int[] selections = LoginManager.getSelectedPositions();
                    boolean isMusic = false;
                    boolean isFile = false;
                    if (selections.length > 0) {
                        Object o = adapter.getItem(selections[0]);
                        if (o instanceof KGMusic) {
                            isMusic = true;
                        } else if (o instanceof KGFileForUI) {
                            isFile = true;
                        }
                    }
                    // Every download started from edit mode targets the default download folder
                    // resolved on external storage.
                    String path = SDcardManager
                            .resolvePath("/viper/down_c/default/");
                    if (isMusic) {
                        KGMusic[] song = new KGMusic[selections.length];
                        for (int i = 0; i < selections.length; i++) {
                            song[i] = (KGMusic) adapter.getItem(selections[i]);
                        }
                        // The download-manager list passes an extra true flag to
                        // downloadMusicWithSelector; other lists use the two-argument form.
                        if (listType == 10) {
                            fragment.downloadMusicWithSelector(song, path, true);
                        } else
                            fragment.downloadMusicWithSelector(song, path);
                    } else if (isFile) {
                        KGMusic[] song = new KGMusic[selections.length];
                        for (int i = 0; i < selections.length; i++) {
                            // A null row leaves a null slot in the array rather than shortening
                            // it.
                            KGFileForUI kgFileForUI = (KGFileForUI) adapter.getItem(selections[i]);
                            if (kgFileForUI != null)
                                song[i] = kgFileForUI.toKGMusic();
                        }

                        fragment.downloadMusicWithSelector(song, path);
                    } else {
                        KGSong[] song = new KGSong[selections.length];
                        // processedStringList records track keys of PlayerState rows only. Once a
                        // key repeats, hasSame stays true and removeDuplicates runs over the whole
                        // array. For example, two PlayerState rows both playing track key K set
                        // hasSame on the second row.
                        ArrayList<String> processedStringList = new ArrayList<String>();
                        boolean hasSame = false;
                        for (int i = 0; i < selections.length; i++) {
                            Object o = adapter.getItem(selections[i]);
                            // Rows that are neither KGSong nor PlayerState leave null entries.
                            if (o instanceof KGSong) {
                                song[i] = (KGSong) o;
                            } else if (o instanceof PlayerState) {
                                song[i] = ((PlayerState) o).getCurrentSong();
                                if (!hasSame && null != song[i]) {
                                    hasSame = containsSong(processedStringList,
                                            song[i].getTrackKey());
                                    processedStringList.add(song[i].getTrackKey());
                                }
                            }
                        }
                        if (hasSame) {
                            song = removeDuplicates(song);
                        }
                        // Code 15 tells a SearchFragment page that a download is starting;
                        // notifyFragment ignores it for other fragments.
                        notifyFragment(15);
                        if (DebugLog.isDebug)
                            DebugLog.error("EditModeDownload", "btn_download");

                        fragment.downloadMusicWithSelector(song, path);
                    }
                    // Both callbacks fire once the download has been requested, not when it
                    // finishes. onDownload always receives null songs plus the target path.
                    if (downloadListener != null) {
                        downloadListener.onDownloaded();
                    }

                    if (editModeCallback != null) {
                        editModeCallback.onDownload(null, path);
                    }

                } else {
                    showToast(ResourceIds.StringRes2.select_audio_to_down);
                }
            } else if (btn.getId() == ResourceIds.Id.btn_upload_to_cloud) {
                // Uploading is left entirely to the OnUploadListener; with none set, the button
                // does nothing.
                LoginManager.getSelectedPositions();
                if (uploadListener != null) {
                    uploadListener.onUpload();
                }
            }

        }
    };
    private int headerCount = 0;

    private final KGRecyclerView.OnItemClickListener itemClickListener = new KGRecyclerView.OnItemClickListener() {

        @Override
        public void onItemClick(KGRecyclerView l, View v, int position, long id) {
            // 在编辑模式时切换CheckBox 的状态

            if (position < 0) {
                // Negative positions are ignored.
                return;
            }

            // In edit mode, rows at or past headerCount go through selection handling. Header
            // rows, and all clicks outside edit mode, go to the list delegate as normal clicks.
            if (adapter.isEditMode()
                    && position >= headerCount) {// 编辑模式
                handleItemClick(l, v, position, id);
            } else { // 非编辑模式，把事件传递给列表代理处理
                listDelegate.onItemClick(l, v, position, id);
            }
        }
    };
    private LinearLayout searchButtonLayout;
    private TextView countText;
    private View searchImage;
    private AbstractRecyclerEditModeAdapter adapter;
    private int listType;
    private long playlistId;
    private AbsBaseActivity activity;
    /**
     * Set once from hashCode() at construction and passed with each CloudMusicModel. The receiver
     * compares the success broadcast's tag against it.
     */
    private final String requestTag = String.valueOf(hashCode());
    // 点击排序按钮
    private LinearLayout sortButtonLayout;
    //全部下载图标
    private LinearLayout allDownloadLayout;

    public EditHandler handler;

    /**
     * 编辑模式的 bar标题
     */
    private String title;
    private String sourceName;
    /**
     * Set when the add button had to open the login screen; the login broadcasts either use it or
     * drop it.
     */
    private boolean pendingLogin = false;
    private boolean editMode = false;

    private OnUploadListener uploadListener;
    private OnAddToListener addToListener;
    /**
     * Stops enterEditMode from attaching and showing the footer window again, and from clearing
     * the selection, while the window is already up. exitEditMode resets it.
     */
    private boolean editWindowShown = false;

    public interface OnUploadListener {
        void onUpload();
    }

    public interface OnAddToListener {
        void onAddTo();
    }

    /**
     * The fragment's activity is cast to AbsBaseActivity here and to EditModeWindowProvider later,
     * so the hosting activity must be both. The handler uses the looper of the thread calling the
     * constructor.
     */
    public EditModeDelegate2(DelegateFragment fragment, EditModeCallback callback, RecyclerViewDelegate listDelegate) {
        super(fragment);
        this.editModeCallback = callback;
        this.activity = (AbsBaseActivity) fragment.getActivity();
        this.listDelegate = listDelegate;
        handler = new EditHandler(this);
    }

    public void initViews() {
        // Registers every action the receiver handles through the local broadcast helper. release
        // unregisters it, so each initViews call should be paired with one release.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.remove_watting_dialog");
        filter.addAction("com.zaltatro.viper.add_to_download_manager");
        filter.addAction("com.zaltatro.viper.netsong_read_to_add");
        filter.addAction("android.intent.action.ACION_EXIT_EDITMODE");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("action_login_activity_finish");
        filter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(this.actionReceiver, filter);

        // The edit bar starts hidden; enterEditMode shows it.
        if (null != findViewById(ResourceIds.Id.common_list_editmodebar_id))
            findViewById(ResourceIds.Id.common_list_editmodebar_id)
                    .setVisibility(View.GONE);

        countText = (TextView) findViewById(ResourceIds.Id.common_title_count_text);
        searchButtonLayout = (LinearLayout) findViewById(ResourceIds.Id.local_music_edit_search_btn);
        sortButtonLayout = (LinearLayout) findViewById(ResourceIds.Id.local_music_edit_sort_btn);
        allDownloadLayout = (LinearLayout) findViewById(ResourceIds.Id.local_music_edit_all_download_btn);
        searchImage = findViewById(ResourceIds.Id.local_list_search_img);
        // Optional views are looked up and wired only when the layout contains them, so cancelText
        // may stay null.
        if (null != findViewById(ResourceIds.Id.list_common_bar_header_cancel)) {
            LinearLayout cancelLayout = (LinearLayout) findViewById(ResourceIds.Id.list_common_bar_header_cancel);
            cancelLayout.setOnClickListener(cancelClickListener);
            cancelText = (TextView)findViewById(ResourceIds.Id.tv_list_common_bar_header_cancel);
        }

        // May be null when the layout lacks it; every later use checks for null first.
        checkBox = (CheckBox) findViewById(ResourceIds.Id.bar_checkbox);

        if (null != findViewById(ResourceIds.Id.common_editmode_bar_checkbox_layout)) {
            View parent = findViewById(ResourceIds.Id.common_editmode_bar_checkbox_layout);
            parent.setOnClickListener(checkBoxClickListener);
        }

        if (null != findViewById(ResourceIds.Id.common_title_count_text)) {
            View textView = findViewById(ResourceIds.Id.common_title_count_text);
            textView.setOnClickListener(emptyClickListener);
        }

        // Touching outside does not close the dialog; only the handler or the receiver dismisses
        // it.
        waitingDialog = new ProgressDialog(getActivity());
        waitingDialog.setMessage(getActivity().getString(ResourceIds.StringRes2.waiting));
        waitingDialog.setCanceledOnTouchOutside(false);

    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * These view setters do nothing when the layout lacked the view.
     */
    public void setSortVisible(boolean visible) {
        if (sortButtonLayout == null)
            return;

        if (visible)
            sortButtonLayout.setVisibility(View.VISIBLE);
        else
            sortButtonLayout.setVisibility(View.GONE);
    }
    public void setAllDownloadVisible(boolean visible) {
        if (allDownloadLayout == null)
            return;
        allDownloadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSortClickListener(View.OnClickListener listener) {
        if (sortButtonLayout == null)
            return;
        sortButtonLayout.setOnClickListener(listener);
    }

    /**
     * Used in the delete intent and, narrowed to int, for cloud and favorite removals.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Selects behaviour across the class: the delete path, statistics for type 10, the footer
     * layout passed to showEditModeWindow, no edit bar for type 8, the songs-ready handoff for 17,
     * and normal clicks for 23 and 26. Set it before enterEditMode.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Sent as the mTitle extra of delete intents.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must follow initViews, because it unregisters the receiver registered there. The hosting
     * activity must still provide the edit-mode window when this runs.
     */
    public void release() {
        if (this.editModeCallback != null) {
            this.editModeCallback = null;
        }
        // 移除所有回调处理，否则可能导致Message在Fragment销毁时，handleMessage方法还在Handler内部处理而引发Activity Context泄漏
        handler.removeCallbacksAndMessages(null);
        // Also empties the shared selection, so later readers of LoginManager do not see these
        // rows as selected.
        LoginManager.clearSelection();
        BroadcastUtils.unregisterReceiver(actionReceiver);
        ((EditModeWindowProvider) fragment.getActivity()).getEditModeWindow()
                .setListener(null);
    }

    /**
     * Picks up to 10 positions without replacement. Arrays of 10 or fewer come back as the same
     * array. For 25 positions, each of 10 rounds draws a random index into the shrinking list and
     * removes it, giving 10 distinct positions.
     */
    private int[] randomSample(int[] selections) {
        if (selections.length <= 10) {
            return selections;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < selections.length; i++) {
            list.add(selections[i]);
        }
        int[] result = new int[10];
        for (int i = 0; i < result.length; i++) {
            int max = list.size();
            int index = (int) (Math.random() * max);
            // list.remove with an int argument removes by index and returns the boxed value; it
            // does not search for a matching value.
            int randomIndex = list.remove(index);
            result[i] = randomIndex;
        }
        return result;
    }

    /**
     * 数据统计，确定本次编辑操作的选择模式
     */
    public void reportSelection() {
        // The mode is decided from the selected positions against the full data count: all rows
        // gives ALL, one row gives Single, anything else gives Mutil. An empty selection or an
        // empty list decides nothing.
        int[] selections = LoginManager.getSelectedPositions() ;
        Object[] selectedSong = adapter.getDatas().toArray();

        if (selections != null && selections.length != 0
                && selectedSong != null && selectedSong.length != 0) {
            boolean isAll = selections.length == adapter.getDataCount();
            //全选时随机抽取最多10项
            if (isAll) {
                // Sampling happens only for a full selection and does not change the mode, which
                // isAll already fixed.
                selections = randomSample(selections);
            }
            //先确定模式
            MusicActionTask.SelectionMode selectionMode;
            if (isAll) {
                selectionMode = MusicActionTask.SelectionMode.ALl;
            } else if (selections.length == 1) {
                selectionMode = MusicActionTask.SelectionMode.Single;
            } else {
                selectionMode = MusicActionTask.SelectionMode.Mutil;
            }
        }
    }


    /**
     * Shared by the add button and the login-success resume. It builds a CloudMusicModel tagged
     * with requestTag, then branches on the kind of the first selected row to build a KGMusic
     * list. It caches that list in SearchResultCache under the fragment's class name and opens the
     * add-to-playlist dialog.
     */
    private void uploadToCloud() {
        if (listType == 10) {
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getContext(),
                    CommonEasyTraceIds.EDIT_ADD_TO));
        }
        int[] selections = LoginManager.getSelectedPositions();
        int length = selections.length;
        int size = adapter.getDataCount();
        // An empty selection against an empty list also counts as all, giving ALL mode; for
        // example, 0 selected of 0 rows.
        boolean isAll = length == size;
        MusicActionTask.SelectionMode selectionMode;
        //先确定模式，全选时随机抽取最多10项
        int[] sampled = selections;
        if(isAll){
            sampled = randomSample(selections);
        }
        if (isAll) {
            selectionMode = MusicActionTask.SelectionMode.ALl;
        } else if (sampled.length == 1) {
            selectionMode = MusicActionTask.SelectionMode.Single;
        } else {
            selectionMode = MusicActionTask.SelectionMode.Mutil;
        }
        // requestTag lets the cloud success broadcast be matched back to this instance.
        CloudMusicModel cloudMusicModel = new CloudMusicModel(true,
                true, null, requestTag, false);
        cloudMusicModel.setSelectionMode(selectionMode);



        boolean isMusic = false;
        boolean isFile = false;

        // As with download, the first selected row decides the kind, and the remaining rows are
        // cast to it.
        if (selections.length > 0) {
            Object o = adapter.getItem(selections[0]);
            if (o instanceof KGMusic) {
                isMusic = true;
            } else if (o instanceof KGFileForUI) {
                isFile = true;
            }
        }

        Log.i(requestTag, "value 0");
        if (isMusic) {
            // 加入歌单
            List<KGMusic> songs = new ArrayList<KGMusic>();
            for (int i = 0; i < selections.length; i++) {
                KGMusic tmp = (KGMusic) adapter.getItem(selections[i]);
                songs.add(tmp);
            }
            // The snapshot is stored before the dialog opens, keyed by the fragment's class name.
            SearchResultCache.getInstance()
                    .setCachedResult(
                            new SearchResultCache.SearchSnapshot(fragment.getClass()
                                    .getName(),
                                    songs));
            CloudPlaylistHelper.getInstance()
                    .showAddToPlaylistDialog(
                            fragment.getContext(),
                            songs, -1L,
                            new CloudDialogCallback() {

                                // onComplete does nothing; this class learns of success through
                                // the cloud success broadcast instead.
                                @Override
                                public void onComplete() {
                                }
                            }, cloudMusicModel);

            Log.i(requestTag, "value 1");

        } else if (isFile) {
            // 加入歌单
            List<KGMusic> songs = new ArrayList<KGMusic>();
            for (int i = 0; i < selections.length; i++) {
                KGFileForUI kgFileForUI = (KGFileForUI) adapter.getItem(selections[i]);
                // Null rows are skipped here, so the list may be shorter than the selection.
                if (kgFileForUI != null)
                    songs.add(kgFileForUI.toKGMusic());
            }

            SearchResultCache.getInstance()
                    .setCachedResult(
                            new SearchResultCache.SearchSnapshot(fragment.getClass()
                                    .getName(),
                                    songs));
            CloudPlaylistHelper.getInstance()
                    .showAddToPlaylistDialog(
                            fragment.getContext(),
                            songs, -1L,
                            new CloudDialogCallback() {

                                @Override
                                public void onComplete() {
                                }
                            }, cloudMusicModel);

            Log.i(requestTag, "value 2");
        } else {
            ArrayList<KGSong> songs = new ArrayList<KGSong>();
            for (int i = 0; i < selections.length; i++) {
                Object o = adapter.getItem(selections[i]);
                if (o instanceof KGSong) {
                    songs.add((KGSong) o);
                } else if (o instanceof PlayerState) {
                    // PlayerState rows contribute their current song, which may be null.
                    songs.add(((PlayerState) o).getCurrentSong());
                }
            }
            // Code 14 tells a SearchFragment page that an add is starting.
            notifyFragment(14);
            // For listType 17 the songs go to the OnSongsReadyListener instead of a dialog;
            // without a listener nothing happens.
            if (listType == 17) {
                if (songsReadyListener != null) {
                    songsReadyListener.onSongsReady(songs);
                }
            } else {
                // 加入歌单
                SearchResultCache.getInstance()
                        .setCachedResult(
                                new SearchResultCache.SearchSnapshot(fragment.getClass().getName(), KGMusic.fromSongs(songs)));
                CloudPlaylistHelper.getInstance()
                        .showAddToPlaylistDialog(
                                fragment.getContext(),
                                KGMusic.fromSongs(songs), -1L,
                                new CloudDialogCallback() {

                                    @Override
                                    public void onComplete() {
                                    }
                                }, cloudMusicModel);
            }
            Log.i(requestTag, "value 3");
        }
    }



    public void setPlayPrepareListener(OnBeforePlayListener beforePlay) {
        this.playPrepareListener = beforePlay;
    }

    public void setSongsReadyListener(OnSongsReadyListener songsReadyListener) {
        this.songsReadyListener = songsReadyListener;
    }


    public void setDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    /**
     * Returns false for an empty list or a null or empty key, so rows without a track key never
     * mark the selection as having duplicates.
     */
    private boolean containsSong(ArrayList<String> processedTrackOIds,
                                 String trackOId) {

        if (processedTrackOIds == null || processedTrackOIds.size() == 0
                || trackOId == null || TextUtils.isEmpty(trackOId)) {
            return false;
        }
        return processedTrackOIds.contains(trackOId);
    }

    /**
     * Drops repeated track keys, preferring a later copy whose source type is 0. For [A type 1, A
     * type 0], the first is skipped because a later type-0 copy exists, and the second is kept.
     * For [A type 0, A type 1], the first is kept and the second is skipped as already processed.
     * Null songs and songs without keys are always kept.
     */
    private KGSong[] removeDuplicates(KGSong[] original) {
        List<KGSong> ret = new ArrayList<KGSong>();
        // Null arrays and arrays of zero or one element are returned unchanged.
        if (original != null && original.length > 1) {
            ArrayList<String> processedStringList = new ArrayList<String>();
            int length = original.length;
            for (int i = 0; i < length; i++) {
                KGSong selectedSong = original[i];
                if (selectedSong == null || selectedSong.getTrackKey() == null) {
                    ret.add(selectedSong);
                    continue;
                }
                // has not been processed earlier.
                if (!processedStringList.contains(selectedSong.getTrackKey())) {
                    boolean isFound = false;
                    // The scan stops at the first later match; later copies with another source
                    // type do not count.
                    for (int j = i + 1; j < length && isFound == false; j++) {
                        KGSong toBeChecked = original[j];
                        if (toBeChecked != null && selectedSong.getTrackKey().equals(
                                toBeChecked.getTrackKey())
                                && toBeChecked.getSourceType() == 0) {
                            isFound = true;
                        }
                    }
                    // A skipped song's key is not recorded, so its later copy is judged afresh
                    // when the loop reaches it.
                    if (!isFound) {
                        ret.add(selectedSong);
                        processedStringList.add(selectedSong.getTrackKey());
                    }
                }
            }
            // The kept songs stay in their original relative order.
            return ret.toArray(new KGSong[ret.size()]);
        } else {
            return original;
        }
    }

    /**
     * Plays the selected rows now or queues them for later, depending on insertToPlayList. It
     * builds an array of the type matching the first selected row and passes it to
     * PlaybackServiceUtil.addSongs with the page's source path. Afterwards the selection is
     * cleared, and handler code 2 refreshes the title and list and may leave edit mode.
     */
    private void playSelected(boolean insertToPlayList) {
        if (!LoginManager.isSelectionEmpty()) {
            // The page hook runs before the selection is read.
            if (null != playPrepareListener) {
                playPrepareListener.onBeforePlay();
            }
            // Playing now also turns off the play-later tip preference.
            if (insertToPlayList) {
                AudioSettingsPreferences.getInstance().setShowPlayLaterTip(
                        false);
            }
            int[] selections = LoginManager.getSelectedPositions();

            boolean isMusic = false;
            boolean isKGMusicForUI = false;
            boolean isFile = false;
            boolean isLocal = false;

            if (selections.length > 0) {
                Object o = adapter.getItem(selections[0]);
                // LocalMusic is tested before KGMusic, so a LocalMusic row takes the local path
                // even if it is also a KGMusic.
                if (o instanceof LocalMusic) {
                    isLocal = true;

                }else if (o instanceof KGMusic) {

                    if (o instanceof KGMusicForUI) {
                        isKGMusicForUI = true;
                    }
                    isMusic = true;
                } else if (o instanceof KGFileForUI) {
                    isFile = true;
                }
            }
            if (isMusic) {
                KGMusic[] song;
                // The array is created as KGMusicForUI[] so that the later cast to KGMusicForUI[]
                // succeeds; a plain KGMusic[] would throw ClassCastException there.
                if(isKGMusicForUI){
                    song = new KGMusicForUI[selections.length];
                }else{
                    song = new KGMusic[selections.length];
                }

                for (int i = 0; i < selections.length; i++) {
                    song[i] = (KGMusic) adapter.getItem(selections[i]);
                }
                if(isKGMusicForUI){
                    CloudEncryptUtils.forceDownloadMusicArray((KGMusicForUI[])song);
                }
                // When the hosting activity is null, no songs are added, but the selection is
                // still cleared and message 2 is still posted.
                if (activity != null)
                    PlaybackServiceUtil.addSongs(getActivity(), song,
                            insertToPlayList, getSourcePath(), activity.getMusicFeesDelegate());
            } else if (isFile) {
                KGFileForUI[] song = new KGFileForUI[selections.length];

                for (int i = 0; i < selections.length; i++) {
                    song[i] = (KGFileForUI) adapter.getItem(selections[i]);
                }
                // File rows go through forceDownloadFiles before playback, just as KGMusicForUI
                // rows go through forceDownloadMusicArray.
                CloudEncryptUtils.forceDownloadFiles(song);
                if (activity != null)
                    PlaybackServiceUtil.addSongs(getActivity(), song,
                            insertToPlayList, getSourcePath(), activity.getMusicFeesDelegate());
            }
            else if(isLocal){
                KGFile[] song = new KGFile[selections.length];
                for (int i = 0; i < selections.length; i++) {

                    LocalMusic localMusic=(LocalMusic)adapter.getItem(selections[i]);
                    // A LocalMusic without its own KGFile is resolved by file id when that id is
                    // positive, otherwise by looking up the stored local music with the same hash.
                    // If neither finds a file, the slot stays null.
                    if(localMusic.getKGFile()==null){
                        if(localMusic.getFileId()>0){
                            song[i] = DownloadFacade.getFileById(localMusic.getFileId());
                        }else{
                            LocalMusic tmp=LocalMusicDao.findLocalMusic(localMusic.getHash());
                            if(tmp!=null){
                                song[i] =tmp.getKGFile();
                            }
                        }

                        // The resolved file takes the row's display name, so the queue shows the
                        // same title as the list.
                        if(song[i]!=null){
                            song[i].setDisplayName(localMusic.getDisplayName());
                        }
                    }else{
                        song[i] = localMusic.getKGFile();
                    }
                }
                if (activity != null)
                    PlaybackServiceUtil.addSongs(getActivity(), song,
                            insertToPlayList, getSourcePath(), activity.getMusicFeesDelegate());
            }
            else {
                KGSong[] song = new KGSong[selections.length];
                for (int i = 0; i < selections.length; i++) {
                    Object o = adapter.getItem(selections[i]);
                    if (o instanceof KGSong) {
                        song[i] = (KGSong) o;
                    } else if (o instanceof PlayerState) {
                        song[i] = ((PlayerState) o).getCurrentSong();
                    } else {
                        // Unknown row types leave null entries and are logged only in debug
                        // builds.
                        if (DebugLog.isDebug)
                            DebugLog.info(
                                    "BLUE",
                                    "in editmode delegate: on btn_play_later, got unknown type, you need to handle this");
                    }
                }

                // Code 13 tells a SearchFragment page that playback is starting.
                notifyFragment(13);
                if (activity != null)
                    PlaybackServiceUtil.addSongs(getActivity(), song,
                            insertToPlayList, getSourcePath(), activity.getMusicFeesDelegate());
            }

            // The selection is cleared before message 2 runs, so the refreshed title shows zero
            // selected.
            LoginManager.clearSelection();
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        } else {
            showToast(ResourceIds.StringRes2.select_audio_to_play);
        }
    }

    /**
     * Only SearchFragment pages receive these codes (13 play, 14 add, 15 download); other
     * fragments ignore them.
     */
    private void notifyFragment(int msg) {
        if (fragment instanceof SearchFragment)
            ((SearchFragment) fragment).playLocalSong(msg);
    }

    /**
     * editMode is set and the bar shown before the adapter is checked; with a null adapter the
     * method stops there. The bar stays hidden for listType 8.
     */
    public void enterEditMode(AbstractRecyclerEditModeAdapter adapter,
                              KGRecyclerView recyclerView) {
        this.editMode = true;
        if (null != findViewById(ResourceIds.Id.common_list_editmodebar_id) && listType != 8)
            findViewById(ResourceIds.Id.common_list_editmodebar_id)
                    .setVisibility(View.VISIBLE);
        this.adapter = adapter;
        if (this.adapter == null) {
            return;
        }
        this.adapter.setEditMode(true);
        // Replacing the item click listener is what sends row taps to selection. Outside edit
        // mode, itemClickListener passes them back to the list delegate.
        recyclerView.setOnItemClickListener(itemClickListener);

        // The footer is attached, shown for this listType and the selection cleared only on first
        // entry. Calling again while the footer is shown keeps the existing selection and just
        // refreshes.
        if (!editWindowShown) {
            EditModeWindowProvider provider = (EditModeWindowProvider) fragment.getActivity();
            EditModeFooter editWindow = provider.getEditModeWindow();
            editWindow.setListener(editModeWindowListener);
            provider.showEditModeWindow(listType);
            editWindowShown = true;
            LoginManager.clearSelection();
        }

        updateCount(this.adapter.getDataCount(),
                LoginManager.getSelectedCount());
        this.adapter.setMenuAnimationListener(null);

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless edit mode is on, so repeated exit requests from the handler, receiver
     * and buttons have no further effect. The callback hears of the exit first; then the bar,
     * adapter, footer window, checkbox and shared selection are reset.
     */
    public void exitEditMode() {
        // 如果还是正常模式，则直接退出
        if (this.editMode) {
            this.editMode = false;
            if (null != this.editModeCallback) {
                this.editModeCallback.onExit();
            }
            if (null != findViewById(ResourceIds.Id.common_list_editmodebar_id))
                findViewById(ResourceIds.Id.common_list_editmodebar_id)
                        .setVisibility(View.GONE);

            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();

            // The footer is hidden through the fragment's context, which must be the
            // EditModeWindowProvider; hasPlayingBar is passed along.
            if (editWindowShown) {
                Context context = fragment.getContext();
                ((EditModeWindowProvider) context).hideEditModeWindow(fragment.hasPlayingBar());
                editWindowShown = false;
            }

            if (null != this.checkBox)
                this.checkBox.setChecked(false);

            LoginManager.clearSelection();

        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void handleItemClick(KGRecyclerView l, View v, int position, long id) {
        // Rows the adapter reports with download status 0 or mapped code 0 keep their normal click
        // even in edit mode, as do all rows on list types 23 and 26. Only other rows toggle
        // selection.
        if (adapter instanceof DownloadStatusProvider
                && ((DownloadStatusProvider) adapter).getStatusCode(position) == 0) {
            listDelegate.onItemClick(l, v, position, id);
        } else if (adapter instanceof CodeMapper
                && ((CodeMapper) adapter).transformCode(position) == 0) {
            listDelegate.onItemClick(l, v, position, id);
        } else if (listType != 23 && listType != 26) {
            toggleItem(l, v, position, id);
        } else {
            listDelegate.onItemClick(l, v, position, id);
        }
    }

    /**
     * 根据当前选中数同步全选状态
     */
    public void toggleSelectAll() {

        // Makes the header checkbox and the page callback match the shared selection: the box is
        // checked exactly when every row is selected.
        if (isAllSelected()) {
            setAllSelected(true);
        } else {
            setAllSelected(false);
        }

    }

    /**
     * Compares counts only. With no adapter it returns false, and an empty list with nothing
     * selected counts as all selected.
     */
    public boolean isAllSelected() {
        if (adapter != null) {
            int allCount = adapter.getDataCount();
            int selectCount = LoginManager.getSelectedCount();
            return allCount == selectCount;
        }
        return false;

    }


    /**
     * 单个cell点击的处理方式
     *
     * @param position 当前点击第几项
     * @param id       KGSong audioId
     */
    protected void toggleItem(KGRecyclerView l, View v, int position, long id) {
        // Invalid download-manager rows, and rows the list delegate reports as not selectable, are
        // ignored, and the count is left unchanged.
        if (adapter instanceof DownloadStatusProvider
                && !((DownloadStatusProvider) adapter).isStatusValid(position)) { // Click invalid download manager item,
            return;
        }
        // Rows the page reports disabled or not checkable cannot be selected either.
        if (listDelegate != null && !listDelegate.isItemSelectable(position)) {
            return;
        }
        // The row's checkbox is read before it is toggled, so a checked box means this click
        // unselects the row. Rows without a checkbox change no selection but still refresh the
        // count.
        CheckBox checkBox = (CheckBox) v
                .findViewById(ResourceIds.Id.checkBox);
        if (checkBox != null) {
            if (checkBox.isChecked()) {
                LoginManager.unselect(position, id);

            } else {
                LoginManager.select(position, id);
            }
            // The header checkbox follows the count: with 20 rows, selecting the 20th checks it
            // and unselecting any one unchecks it.
            if (adapter.getDataCount() != LoginManager
                    .getSelectedCount()) {
                setAllSelected(false);
            } else {
                setAllSelected(true);
            }

            // The toggle comes after the selection update so that the box ends up matching
            // LoginManager.
            checkBox.toggle();
        }
        updateCount(
                adapter.getDataCount(),
                LoginManager.getSelectedCount());
    }

    /**
     * Select-all: the selection is emptied first, then the header box is flipped. If it ends
     * checked, every position and song id is selected; otherwise nothing stays selected. With no
     * adapter the method stops right after clearing and leaves the box untouched.
     */
    public void onCheckBoxClick() {
    	//使selectedMap先清空
    	LoginManager.clearSelection();
        if (null == adapter)
            return;

        if (checkBox != null) {
            toggleCheckBox();
            if (checkBox.isChecked()) {
                LoginManager
                        .selectAll(adapter.getAllPositions(), adapter.getSongIds());
            }
        }
        //通知列表刷新
        listDelegate.refreshAdapter(adapter);

        // With 20 rows, checking gives 20 selected and unchecking gives 0.
        updateCount(adapter.getDataCount(),
                LoginManager.getSelectedCount());
    }


    /**
     * Flips the header box and tells the page. It does not change the selection itself;
     * onCheckBoxClick does that.
     */
    public void toggleCheckBox() {
        if(listType == 10){
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getContext(), CommonEasyTraceIds.EDIT_SELECT_ALL));
        }
        if (null != checkBox)
            checkBox.toggle();
        if (null != this.editModeCallback) {
            this.editModeCallback.onToggle();
        }
    }

    /**
     * 更改全选按钮的状态
     */
    public void setAllSelected(boolean isAll) {
        // Updates the box without touching the selection, then reports the new state to the page
        // callback.
        if (null != checkBox) {
            checkBox.setChecked(isAll);
        }

        if (null != this.editModeCallback) {
            this.editModeCallback.onSelectAllChanged(isAll);
        }
    }

    public boolean isCheckBoxChecked() {
        if (null != checkBox) {
            return checkBox.isChecked();
        }
        return false;
    }


    /**
     * Pass -1 to return to the default count title.
     */
    public void setTitleResId(int resId) {
        titleResId = resId;
    }

    /**
     * 用于更新标题栏选中歌曲个数的显示
     *
     * @param totalCount
     * @param selectedCount
     */
    public void updateCount(int totalCount, int selectedCount) {
        // Only selectedCount is formatted into the title: with 3 selected, the chosen string is
        // formatted with 3. When the layout has no count view nothing happens, not even the
        // callback.
        if (null != countText) {
            String newTitle = null;
            if (titleResId == -1) {
                newTitle = getActivity().getString(
                        ResourceIds.StringRes2.edit_mode_title_count1,
                        selectedCount);
            } else {
                newTitle = getActivity().getString(
                        titleResId,
                        selectedCount);
            }
            countText.setText(newTitle);

            // The callback receives the text actually set on the view.
            if (null != this.editModeCallback) {
                this.editModeCallback
                        .onTitleChanged(countText.getText()
                                .toString());
            }
        }
    }

    /** The list's scroll state changed: the count title is read again from the list and the selection. */
    public void onScrollStateChanged() {
        refreshCount();
    }

    /**
     * Skipped until enterEditMode has provided an adapter.
     */
    public void refreshCount() {
        if (adapter != null) {
            updateCount(
                    adapter.getDataCount(),
                    LoginManager.getSelectedCount());
        }
    }

    /**
     * @return 标题栏的按钮（全选的Count）
     */
    public TextView getCountText() {
        return countText;
    }


    public void onPause() {

    }

    @Override
    public void checkDialogIntent(Intent data) {
        boolean fromDialog = false;
        // Decides whether the intent targets a dialog activity. It loads the component's class
        // through a package context that includes code and ignores security, then tests that class
        // against BaseDialogActivity. Any failure, including an intent without a component, leaves
        // fromDialog false.
        ComponentName componentName = data.getComponent();

        try {
            String className = componentName.getClassName();
            String packageName = componentName.getPackageName();
            Context context = getActivity().createPackageContext(
                    packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Class cls = context.getClassLoader().loadClass(className);
            fromDialog = BaseDialogActivity.class.isAssignableFrom(cls);
        } catch (Exception e) {
        }

        // Navigating to anything other than a dialog activity ends edit mode, whatever
        // autoExitEditMode says.
        if (!fromDialog && editMode) {// 不是对话框上发送过来的，则退出操作模式
            exitEditMode();
        }
    }

    /**
     * 设置编辑模式回调
     */
    public void setEditModeCallback(EditModeCallback editModeCallback) {
        // Replaces the callback given to the constructor; release sets it to null.
        this.editModeCallback = editModeCallback;
    }

    /**
     * 设置上传监听器
     */
    public void setUploadListener(OnUploadListener uploadListener) {
        // The upload button hands its work to this listener.
        this.uploadListener = uploadListener;
    }

    /**
     * 设置全选区域点击监听器
     */
    public void setAddToListener(OnAddToListener addToListener) {
        // When set, the header checkbox area calls this listener instead of select-all.
        this.addToListener = addToListener;
    }

}
