/*
 * Shows a confirmation dialog that deletes songs, playlist entries, downloads or MV files
 * according to an integer delete type, then reports the outcome with toasts and broadcasts. The
 * constructor stores its arguments and calls setupViews, which with releaseBlur picks the title,
 * message and option rows. The items to delete are read from VariableStore under fixed keys (10056
 * as KGSong[], 10057 as LocalMusic[], 10058 as DownloadTask[]) or from the ids array, so the
 * caller must store them before building the dialog. On confirm, initLayout maps the type and
 * checkbox states to a DeleteState and starts a DeleteTask. Its background doDelete fills a result
 * DeleteState, and onDeleteFinished turns that into feedback on the UI thread and dismisses the
 * dialog, with a progress dialog covering the whole run.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.DownloadUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The meaning of each deleteType is spread over parallel switches in releaseBlur, initLayout,
 * doDelete and onDeleteFinished. A new type needs a case in each, because the default branch of
 * initLayout returns without running any task.
 */
public class ConfirmDeleteDialog extends PopDialog {

    /**
     * When true, the option to delete the file from disk is hidden for types 1, 9, 12, 13 and 14,
     * and types 13 and 14 then run no delete at all.
     */
    private boolean skipFileDelete;
    /**
     * May be null; every use is guarded. It receives onConfirm from initLayout and onCancel from
     * onNegativeButtonClick, both with resultIntent.
     */
    private DeleteCallback callback;
    /**
     * Only type 13 reads these ids in doDelete; the other constructors pass null.
     */
    private long[] extraIds;
    /**
     * Created on first use in showProgress and kept for reuse by later tasks of this dialog.
     */
    private KGProgressDialog progressDialog = null;
    /**
     * Checked only as 1 or above 1 when the type 2/3 message is chosen, and as exactly 1 when
     * doDelete picks the single-song payload; the ids constructor passes -1, which matches
     * neither.
     */
    private int selectedCount = 0;
    /**
     * Set from the config switch in the constructor; the shown code reads it only there.
     */
    private boolean localAudioVisible = true;
    /**
     * Holds the most recent task so runDeleteTask can cancel it before starting another one.
     */
    DeleteTask deleteTask;
    private SkinBasicIconCheckbox playlistCheckBox;
    /**
     * Used as the target list for types 2, 3 and 8, as the list to drop for type 6, and in type 2
     * and 3 broadcasts; the ids constructor passes -1.
     */
    private long playlistId;
    private boolean editMode;
    /**
     * Chooses the branch in every switch of this class; types 1 to 14 have cases, and any other
     * value shows the generic title and deletes nothing.
     */
    private int deleteType;
    /**
     * Read only by the type 6 broadcast, as the "selectposition" extra.
     */
    private int selectPosition;
    /**
     * Stays null unless setResultIntent is called; it is handed to the callback without being read
     * here.
     */
    private Intent resultIntent;
    private SkinBasicIconCheckbox localCheckBox;
    /**
     * Read only by releaseBlur for type 4: a value above zero makes it look the song up and hide
     * the file option when its source type is 1.
     */
    private long songId;
    private TextView messageView;
    private View localAudioContainer;
    private View playlistAudioContainer;
    private TextView localAudioText;
    private TextView playlistAudioText;
    private String playlistName;

    public ConfirmDeleteDialog(Activity activity, String playlistName,
                               long playlistId, long songId, boolean editMode, int delType,
                               int selectPositon, int selectedCount, boolean skipFileDelete,
                               DeleteCallback callback, long[] ids) {

        super(activity);
        this.skipFileDelete = skipFileDelete;
        this.callback = callback;
        this.extraIds = ids;

        // The config switch is read before the type is known, and the containers may not exist
        // yet, so this block only acts when the body view is already built. releaseBlur can still
        // override the local container for types 1, 9, 12, 13 and 14, for example by making it
        // visible for type 1 when skipFileDelete is false and the permission flag is true.
        localAudioVisible = isLocalCheckEnabled();
        if (localAudioContainer != null) {
            if (localAudioVisible) {
                localAudioContainer.setVisibility(View.VISIBLE);
            } else {
                localAudioContainer.setVisibility(View.GONE);
                if (localCheckBox != null) {
                    localCheckBox.setChecked(false);
                }
            }
        }
        // Every field is set before setupViews runs, because setupViews and releaseBlur read
        // deleteType, editMode, selectedCount, playlistName, songId and skipFileDelete to build
        // the text and visibility.
        setPlaylistName(playlistName);
        setPlaylistId(playlistId);
        setSongId(songId);
        setEditMode(editMode);
        setDeleteType(delType);
        setSelectPosition(selectPositon);
        setSelectedCount(selectedCount);
        setupViews();
    }

    /**
     * Shortest form: chains with skipFileDelete false, then callback null, then ids null.
     */
    public ConfirmDeleteDialog(Activity activity, String playlistName,
                               long playlistId, long songId, boolean editMode, int delType,
                               int selectPositon, int selectedCount) {
        this(activity, playlistName, playlistId, songId, editMode, delType,
                selectPositon, selectedCount, false);
    }

    public ConfirmDeleteDialog(Activity activity, String playlistName,
                               long playlistId, long songId, boolean editMode, int delType,
                               int selectPositon, int selectedCount, boolean skipFileDelete) {
        this(activity, playlistName, playlistId, songId, editMode, delType,
                selectPositon, selectedCount, skipFileDelete, null);
    }

    public ConfirmDeleteDialog(Activity activity, String playlistName,
                               long playlistId, long songId, boolean editMode, int delType,
                               int selectPositon, int selectedCount, boolean skipFileDelete,
                               DeleteCallback callback) {
        this(activity, playlistName, playlistId, songId, editMode, delType,
                selectPositon, selectedCount, skipFileDelete, callback, null);
    }

    /**
     * Bulk form for callers that pass ids instead of a song or playlist: name empty, playlist and
     * song ids -1, not in edit mode, position and selected count -1.
     */
    public ConfirmDeleteDialog(Activity activity, int delType, long[] ids,
                               boolean skipFileDelete, DeleteCallback callback) {
        this(activity, "", -1L, -1L, false, delType, -1, -1, skipFileDelete, callback, ids);
    }

    @Override
    protected View createBodyView() {
        // The layout is inflated with no parent, and each view is looked up once and kept in
        // fields so setupViews and releaseBlur can change its text and visibility later.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_delete_activity, null);
        localAudioContainer = v.findViewById(R.id.dialog_dialog_delete_local_audio_container);
        localAudioText = (TextView) v
                .findViewById(R.id.dialog_delete_local_audio_tv);
        localCheckBox = (SkinBasicIconCheckbox) v
                .findViewById(R.id.dialog_delete_local_audio);

        playlistAudioContainer = v.findViewById(R.id.dialog_delete_playlist_audio_container);
        playlistAudioText = (TextView) v
                .findViewById(R.id.dialog_delete_playlist_audio_tv);
        playlistCheckBox = (SkinBasicIconCheckbox) v
                .findViewById(R.id.dialog_delete_playlist_audio);

        // Both checkboxes share one pair of drawables and two skin colours, so the local and
        // playlist options always look alike.
        Drawable unCheckDrawable = this.getContext().getResources()
                .getDrawable(R.drawable.kg_btn_check_off_default);
        Drawable checkedDrawable = this.getContext().getResources()
                .getDrawable(R.drawable.kg_btn_check_on_default);
        int uncheckColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        int checkedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        localCheckBox.setDrawables(checkedDrawable, unCheckDrawable,
                uncheckColor, checkedColor);
        playlistCheckBox.setDrawables(checkedDrawable, unCheckDrawable,
                uncheckColor, checkedColor);

        messageView = (TextView) v.findViewById(R.id.dialog_delete_textview);

        return v;
    }

    public void setupViews() {
        // The file option always starts unchecked, so deleting files from disk needs an explicit
        // choice each time.
        localCheckBox.setChecked(false);
        // Checking the local-file box also checks the playlist box, but unchecking it leaves the
        // playlist box as it is; for type 4 a file delete therefore always comes with the playlist
        // flag 1 unless the user unchecks that box afterwards.
        localCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            playlistCheckBox.setChecked(true);
                        }
                    }

                });
        // The whole row toggles the checkbox, so a tap anywhere on it flips the state and fires
        // the listener above.
        localAudioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (localCheckBox.isChecked()) {
                    localCheckBox.setChecked(false);
                } else {
                    localCheckBox.setChecked(true);
                }
            }
        });
        // Types 5 and 6 have fixed text and no options; every other type goes through releaseBlur,
        // which reads the selected items to build the message.
        switch (deleteType) {
            case 5:// 清空播放列表
                this.setTitle(getContext().getString(R.string.dialog_delete_clear_playlist));
                messageView.setText(getContext().getString(
                        R.string.dialog_clear_list_question));
                playlistAudioContainer.setVisibility(View.GONE);
                localAudioContainer.setVisibility(View.GONE);
                break;
            case 6:// 删除本地的列表
                this.setTitle(getContext().getString(R.string.menu_delete_list));
                messageView.setText(getContext().getString(
                        R.string.dialog_remove_local_playlist_question, this.playlistName));
                playlistAudioContainer.setVisibility(View.GONE);
                localAudioContainer.setVisibility(View.GONE);
                break;
            default:
                this.setTitle(getContext().getString(R.string.dialog_delete_delete_song));
                this.releaseBlur();
                break;
        }
        // The positive label is set after the switch and is the same literal for every type.
        this.setPositiveText((CharSequence) "删除");
    }

    /**
     * A null request is ignored. A running task is cancelled with cancel(false), so it is not
     * interrupted; runDelete only checks isCancelled at its start, and once cancelled the
     * AsyncTask calls onCancelled instead of onPostExecute, so only the newest task reports a
     * result.
     */
    private void runDeleteTask(DeleteState param) {
        if (param == null)
            return;

        if (deleteTask != null) {
            deleteTask.cancel(false);
        }
        deleteTask = new DeleteTask();
        deleteTask.execute(param);

    }

    /**
     * 按删除类型更新提示内容和勾选项
     */
    private void releaseBlur() {
        switch (deleteType) {
            case 1:// 删除本地歌曲
                // The stored array must be a LocalMusic[] at runtime for this cast to work; a null
                // or empty array returns at once and leaves the message and option rows as they
                // were.
                LocalMusic[] localFiles = (LocalMusic[]) VariableStore
                        .getInstance().getParcelableArray(10057);
                if (localFiles == null || localFiles.length < 1)
                    return;
                // In edit mode the message gives the number of selected files; otherwise it names
                // the first file, using the KGFile display name when one is present and the song
                // name when it is not.
                if (editMode) {
                    messageView.setText(getContext().getString(
                            R.string.dialog_delete_edit_title, localFiles.length,
                            getContext().getString(R.string.local_music)));
                } else {
                    if (localFiles[0] != null) {

                        if ((localFiles[0].getKgFile() != null && !TextUtils
                                .isEmpty(localFiles[0].getKgFile().getDisplayName()))) {
                            messageView
                                    .setText(getContext().getString(
                                            R.string.dialog_delete_title,
                                            localFiles[0].getKgFile().getDisplayName()));

                        } else {
                            messageView
                                    .setText(getContext().getString(
                                            R.string.dialog_delete_title,
                                            localFiles[0].getSongName()));
                        }

                    }
                }
                playlistAudioContainer.setVisibility(View.GONE);
                localAudioText.setText(R.string.dialog_delete_check1);

                // The file option shows only when skipFileDelete is false and this
                // permission-state call returns true for WRITE_EXTERNAL_STORAGE.
                final boolean flag = KGPermission
                        .uCantAskMePermissionState(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                localAudioContainer
                        .setVisibility((!skipFileDelete && flag) ? View.VISIBLE
                                : View.GONE);
                break;
            case 8:
            {
                // Type 8 saves any song without an id to the local song table, sets the list
                // title, and then falls through to the shared type 2/3 branch, which reads the
                // array again and sets the message and option rows.
                KGSong[] songsIds = applyBlur();
                if (songsIds == null) {
                    return;
                }

                // A song id of zero or below means the song has no row yet; saveSong creates one
                // and the new id is written back into the array entry, so later steps such as
                // doDelete can delete by id.
                for (int i = 0; i < songsIds.length; i++) {
                    if (songsIds[i].getSongId() <= 0) {
                        long kgSongId = LocalSongDao.saveSong(songsIds[i]);
                        songsIds[i].setSongId(kgSongId);
                    }
                }
                this.setTitle(getContext().getString(R.string.dialog_delete_clear_list));
            }
            // 继续按歌单删除处理

            case 2:
            case 3: {
                KGSong[] songsIds = applyBlur();
                if (songsIds == null) {
                    return;
                }
                for (int i = 0; i < songsIds.length; i++) {
                    if (songsIds[i].getSongId() <= 0) {
                        long kgSongId = LocalSongDao.saveSong(songsIds[i]);
                        songsIds[i].setSongId(kgSongId);
                    }
                }
                // The edit-mode count comes from a fresh applyBlur call. Outside edit mode, a
                // selectedCount of 1 names the first song, above 1 uses the general message, and 0
                // or -1 leaves the message unchanged.
                if (editMode) {
                    messageView.setText(getContext().getString(R.string.dialog_delete_edit_title,
                            applyBlur().length, playlistName));
                } else {
                    if (selectedCount == 1) {
                        messageView.setText(getContext().getString(R.string.dialog_delete_title,
                                songsIds[0].getDisplayName()));
                    } else if (selectedCount > 1) {
                        messageView.setText(getContext().getString(R.string.dialog_delete_all_title));
                    }
                }
            }
            // Reached after the type 2, 3 and 8 block when it does not return early; playlist-song
            // deletes never offer either option.
            playlistAudioContainer.setVisibility(View.GONE);
            localAudioContainer.setVisibility(View.GONE);
            break;

            case 4:
            {
                // Type 4 works on the first song of the array alone when naming it and choosing
                // which options to show.
                KGSong[] songsIds = applyBlur();
                if (songsIds == null) {
                    return;
                }
                for (int i = 0; i < songsIds.length; i++) {
                    if (songsIds[i].getSongId() <= 0) {
                        long kgSongId = LocalSongDao.saveSong(songsIds[i]);
                        songsIds[i].setSongId(kgSongId);
                    }
                }
                if (editMode) {
                    messageView.setText(getContext().getString(R.string.dialog_delete_edit_title,
                            applyBlur().length,
                            getContext().getString(R.string.dialog_delete_play_queue)));
                } else {
                    messageView.setText(getContext().getString(R.string.dialog_delete_from_queue_title,
                            songsIds[0].getDisplayName()));
                }
                // The first song's playlist id picks the options: -1 or 0 shows both boxes with
                // the generic texts, a positive id names that playlist on the playlist box and
                // hides the file box, and any other negative value hides both. For example, an id
                // of 7 shows the text for playlist 7 with only the playlist box.
                int songPlaylistId = songsIds[0].getPlaylistId();
                if (songPlaylistId != -1 && songPlaylistId != 0) {
                    if (songPlaylistId > 0) {
                        playlistAudioText.setText(getContext().getString(
                                R.string.dialog_delete_remove_from_somelist,
                                KGPlayListDao.getPlaylistById((long) songPlaylistId).getName()));
                        localAudioContainer.setVisibility(View.GONE);
                    } else {
                        playlistAudioContainer.setVisibility(View.GONE);
                        localAudioContainer.setVisibility(View.GONE);
                    }
                } else {
                    playlistAudioText.setText(R.string.dialog_delete_check2);
                    localAudioText.setText(R.string.dialog_delete_check1);
                }
                // Even when the options are shown, a song whose stored source type is 1 loses the
                // file option; an unknown song id returns without further change.
                if (songId > 0) {
                    KGSong song = LocalSongDao.getSongById(songId, "未知来源");
                    if (song == null) {
                        return;
                    }
                    if (song.getSourceType() == 1) {
                        localAudioContainer.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case 7:
            case 10:
            {
                KGSong[] songsIds = applyBlur();
                if (songsIds == null) {
                    return;
                }
                // 没有歌曲id的先保存到本地数据库
                for (int i = 0; i < songsIds.length; i++) {
                    if (songsIds[i].getSongId() <= 0) {
                        long kgSongId = LocalSongDao.saveSong(songsIds[i]);
                        songsIds[i].setSongId(kgSongId);
                    }
                }

                // Type 10 and type 7 share this branch and differ only in the list name put into
                // the edit-mode message.
                String title = (deleteType == 10) ? "播放列表" : "最近播放";
                if (editMode) {
                    messageView.setText(getContext().getString(R.string.dialog_delete_edit_title,
                            applyBlur().length, title));
                } else {
                    messageView.setText(getContext().getString(R.string.dialog_delete_from_queue_title,
                            songsIds[0].getDisplayName()));
                }
            }
            playlistAudioContainer.setVisibility(View.GONE);
            localAudioContainer.setVisibility(View.GONE);
            break;

            // 下载列表删除音频
            case 9:
            case 12:

            {
                // Types 9 and 12 read DownloadTask[] from key 10058. In edit mode the message
                // counts the tasks; otherwise the first task's file is looked up, and a missing
                // file returns before any option row is changed.
                DownloadTask[] fileIds = (DownloadTask[]) VariableStore
                        .getInstance().getParcelableArray(10058);
                if (fileIds == null) {
                    return;
                }
                if (editMode) {
                    messageView.setText(getContext().getString(R.string.dialog_delete_edit_title,
                            fileIds.length, "下载管理"));
                } else {
                    KGFile file = DownloadFacade.getFileById(fileIds[0].getFileId());
                    if (file == null) {
                        return;
                    }
                    messageView.setText(getContext()
                            .getString(R.string.dialog_delete_title, file.getDisplayName()));
                }
            }
            // After the block, the playlist row is hidden and the file row follows the same
            // skipFileDelete and permission rule as type 1.
            playlistAudioContainer.setVisibility(View.GONE);
            localAudioText.setText(R.string.dialog_delete_check1);

            final boolean flag1 = KGPermission
                    .uCantAskMePermissionState(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            localAudioContainer
                    .setVisibility((!skipFileDelete && flag1) ? View.VISIBLE
                            : View.GONE);
            break;

            // mv删除
            case 11: {
                // Type 11 reads the same task array as types 9 and 12 but names the file through
                // MvCacheUtils.getMvTitle.
                setTitle("删除MV");
                DownloadTask[] fileIds = (DownloadTask[]) VariableStore
                        .getInstance().getParcelableArray(10058);
                if (fileIds == null) {
                    return;
                }
                if (editMode) {
                    messageView.setText(getContext().getString(R.string.dialog_delete_edit_mv_title,
                            fileIds.length, "下载管理"));
                } else {
                    KGFile file = DownloadFacade.getFileById(fileIds[0].getFileId());
                    if (file == null) {
                        return;
                    }
                    messageView.setText(getContext().getString(R.string.dialog_delete_title,
                            MvCacheUtils.getMvTitle(file)));
                }
            }
            // Type 11 only relabels the file row and leaves its visibility as set earlier.
            playlistAudioContainer.setVisibility(View.GONE);
            localAudioText.setText("同时删除MV文件");

            break;

            // Types 13 and 14 keep the generic title, start with the box unchecked, and show the
            // file row whenever skipFileDelete is false.
            case 13:
                localCheckBox.setChecked(false);
                localAudioContainer
                        .setVisibility(!skipFileDelete ? View.VISIBLE
                                : View.GONE);
                break;

            case 14:
                localCheckBox.setChecked(false);
                localAudioContainer
                        .setVisibility(!skipFileDelete ? View.VISIBLE
                                : View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The callback is told the delete is confirmed before anything else. The delete type is then
     * mapped to a request DeleteState. count 1 means the local-file box is checked (delete the
     * files) and 2 means it is not. For type 4, flag 1 or 2 carries the playlist box in the same
     * way.
     */
    @Override
    protected void initLayout() {
        // onConfirm is sent before the request is built, so the callback hears of the confirm even
        // when the switch below returns without starting a task.
        if (callback != null) {
            callback.onConfirm(resultIntent);
        }
        final DeleteState param = new DeleteState();
        switch (deleteType) {
            // The option boxes are read here on the UI thread and passed to the background task as
            // numbers, so doDelete never has to read the views for them.
            case 1:
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    param.count = 2;
                }
                param.opType = 1;
                break;
            case 2:
                param.opType = 2;
                break;
            case 3:
                param.opType = 3;
                break;
            case 4:
                if (playlistCheckBox.isChecked()) {
                    param.flag = 1;
                } else {
                    param.flag = 2;
                }
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    param.count = 2;
                }
                param.opType = 4;
                break;
            // Types 2, 3, 5, 6, 7, 8 and 10 have no options; their request carries only the type
            // as opType.
            case 5:
                param.opType = 5;
                break;
            case 6:
                param.opType = 6;
                break;
            case 7:
                param.opType = 7;
                break;
            case 8:
                param.opType = 8;
                break;
            case 9:
            case 12:
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    param.count = 2;
                }
                param.opType = deleteType;
                break;
            case 10:
                param.opType = 10;
                break;
            case 11:
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    param.count = 2;
                }
                param.opType = 11;
                break;
            // Types 13 and 14 run no task unless the file box is checked and skipFileDelete is
            // false. onConfirm has already been called at that point, and no onCancel
            // follows from this method.
            case 13:
                if (skipFileDelete) {
                    return;
                }
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    return;
                }
                param.opType = 13;
                break;
            case 14:
                if (skipFileDelete) {
                    return;
                }
                if (localCheckBox.isChecked()) {
                    param.count = 1;
                } else {
                    return;
                }
                param.opType = 14;
                break;

            // Unknown types return here, so no task runs and the dialog is not dismissed by
            // onDeleteFinished.
            default:
                return;
        }
        // Reached only with a complete request; runDeleteTask replaces any task still running.
        runDeleteTask(param);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * onCancel is sent only from here, on the negative button.
     */
    @Override
    protected void onNegativeButtonClick() {
        // The base handling runs first, then the callback; resultIntent is passed as is and may be
        // null.
        super.onNegativeButtonClick();
        if (callback != null) {
            callback.onCancel(resultIntent);
        }
    }

    /**
     * 按删除类型执行对应的删除，结果写入 ret
     */
    public void doDelete(DeleteState param, DeleteState ret) {
        // Runs on the background thread of DeleteTask. Only case 4 can change result; the other
        // cases report through ret.count or ret.payload, which onDeleteFinished reads by the
        // dialog's deleteType.
        boolean result = true;
        switch (param.opType) {
            case 1:// 从本地库删除歌曲
                LocalMusic[] localFiles = (LocalMusic[]) VariableStore
                        .getInstance().getParcelableArray(10057);
                // A null array leaves ret empty; onDeleteFinished then sees count 0 and shows the
                // failure toast for type 1.
                if (localFiles == null)
                    return;

                ret.opType = 1;
                // Count 1 deletes the records and their files through deleteLocalSongs; count 2,
                // the unchecked box, only flags the database rows as deleted and keeps the files.
                if (param.count == 1) {
                    // 同时删除文件
                    ret.deleteRealFile = true;
                    deleteLocalSongs(ret);
                } else {
                    List<LocalMusic> deletedCurrentPlayList = new ArrayList<LocalMusic>();
                    KuqunUtils.startTimer("zhpu_circle1");
                    long[] ids = new long[localFiles.length];
                    for (int i = 0; i < localFiles.length; i++) {
                        if (localFiles[i] != null) {
                            ids[i] = localFiles[i].getFileId();
                        }
                    }
                    // 只标记删除数据库记录，不删除文件
                    List<LocalMusic> musics = LocalMusicDao
                            .getLocalMusicsByMusics(localFiles);
                    if (musics != null) {
                        for (LocalMusic localMusic : musics) {
                            if (localMusic == null) {
                                continue;
                            }
                            // 移除播放列表缓存id
                            BackgroundServiceUtil.removeTrackId(localMusic
                                    .getTrackId());
                            deletedCurrentPlayList.add(localMusic);
                        }
                    }
                    // ret.count is the number of rows flagged; onDeleteFinished treats any
                    // positive value as success.
                    ret.count = LocalMusicDao.updateDeleteFlags(localFiles, 1);

                    // One file gives a single LocalMusic payload and an immediate broadcast with
                    // its id; several files give the whole array as payload.
                    if (localFiles.length == 1) {
                        ret.payload = localFiles[0];
                        if (localFiles[0] != null)
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over")
                                    .putExtra("_id", localFiles[0].getFileId()));
                    } else {
                        ret.payload = localFiles;
                    }
                    KuqunUtils.startTimer("zhpu_circle2");
                    // Null entries in the list leave their slot as 0 in the id array, because Java
                    // zero-fills new long arrays.
                    if (deletedCurrentPlayList.size() > 0) {
                        long[] changed = new long[deletedCurrentPlayList.size()];
                        for (int i = 0; i < deletedCurrentPlayList.size(); i++) {
                            if (deletedCurrentPlayList.get(i) != null) {
                                changed[i] = deletedCurrentPlayList.get(i)
                                        .getFileId();
                            }
                        }
                        PlaybackServiceUtil.removeSongs(changed);
                    }

                }

                // Both branches of type 1 end by refreshing the download state.
                DownloadUtils.refresh();

                break;

            case 2:
            case 8: {
                // Types 2 and 8 share this delete, and both report opType 2.
                ret.opType = 2;
                KGSong[] songs = applyBlur();
                if (songs == null) {
                    return;
                }
                int songsCount = songs.length;
                // A payload is set only when exactly one song is selected; onDeleteFinished then
                // puts that song's id in its broadcast.
                if (selectedCount == 1) {
                    ret.payload = songs[0];
                }
                long[] songIds = new long[songsCount];
                ArrayList<KGSong> songList = new ArrayList<KGSong>();
                // The loop runs backwards but writes songIds[i] at index i, so songIds keeps the
                // array order while songList is reversed: songs a, b, c give ids in order a, b, c
                // and a list c, b, a.
                for (int i = songsCount - 1; i > -1; i--) {
                    songIds[i] = songs[i].getSongId();
                    songList.add(songs[i]);
                }
                // Downloads are touched only when at least one row was removed from the playlist.
                if ((ret.count = PlaylistSongDao.deleteSongsByIds(playlistId, songIds)) > 0) {
                    // playlistId goes through a decimal string and Integer.parseInt, so it must
                    // fit in an int; a larger value throws NumberFormatException.
                    Playlist playlist = KGPlayListDao.getPlaylistById((long) Integer
                            .parseInt("" + playlistId));
                    // Only playlists whose list type is 1 have their per-song downloads removed,
                    // looked up by each song's hash.
                    if (playlist != null && playlist.getListType() == 1) {
                        for (int i = 0; i < songs.length; i++) {
                            DownloadManager.getInstance().removePlaylistDownload(
                                    songs[i].getHashValue(), playlistId);
                        }
                    }
                }
            }
            break;

            case 3: {
                KGSong[] songs = applyBlur();
                if (songs == null) {
                    return;
                }
                ret.opType = 3;
                int songsCount = songs.length;
                // The payload starts as false and becomes true only when the
                // CloudFavoriteTool.addSongs call returns true and the local delete removed as
                // many rows as ids were sent. For example, three songs with two rows deleted leave
                // false, so onDeleteFinished shows the failure toast.
                ret.payload = false;
                long[] songIds = new long[songsCount];
                ArrayList<KGSong> songList = new ArrayList<KGSong>();
                for (int i = songsCount - 1; i > -1; i--) {
                    songIds[i] = songs[i].getSongId();
                    songList.add(songs[i]);
                }
                // playlistId is cast to int for this call; the local rows are deleted only if the
                // call returns true.
                boolean cloudDeleted = CloudFavoriteTool.addSongs(getContext(), songIds,
                        (int) playlistId);
                if (cloudDeleted) {
                    int deletedCount = PlaylistSongDao.deleteSongsByIds(playlistId, songIds);
                    if (KGPlayListDao.getPlaylistById((long) Integer
                            .parseInt("" + playlistId)).getListType() == 1) {
                        for (int i = 0; i < songList.size(); i++) {
                            DownloadManager.getInstance().removePlaylistDownload(
                                    songList.get(i).getHashValue(), playlistId);
                        }
                    }
                    if (deletedCount == songIds.length) {
                        ret.payload = cloudDeleted;
                    }
                }
            }
            break;

            case 4:
                // Only the first song of the array is deleted for type 4.
                KGSong[] kgSongs1 = applyBlur();
                if (kgSongs1 == null)
                    return;

                // The same playlist-id rule as in releaseBlur applies: a positive id removes the
                // song from that playlist when the playlist box was checked, using
                // CloudFavoriteTool.addSongs for a source-2 list and a local row delete otherwise.
                int songPlaylistId = kgSongs1[0].getPlaylistId();
                if (songPlaylistId != -1 && songPlaylistId != 0) {
                    if (songPlaylistId > 0) {
                        if (param.flag == 1) {
                            long listId = songPlaylistId;
                            if (KGPlayListDao.getPlaylistById(listId)
                                    .getSource() == 2) {
                                result = CloudFavoriteTool.addSongs(
                                        getContext(),
                                        new long[]{kgSongs1[0].getSongId()},
                                        songPlaylistId);
                            } else {
                                PlaylistSongDao.deleteSong(listId, kgSongs1[0].getSongId());
                            }
                        }
                    } else {
                        playlistAudioContainer.setVisibility(View.GONE);
                        localAudioContainer.setVisibility(View.GONE);
                    }
                } else {
                    // With no playlist id, count 1 deletes the song and its file and flag 1 marks
                    // the song as deleted; the two are independent, so both can run.
                    if (param.count == 1) {
                        LocalSongDao.deleteSongAndFile(kgSongs1[0].getSongId(), 0);
                    }

                    if (param.flag == 1) {
                        // 标记为已删除
                        LocalSongDao.markSongDeleted(kgSongs1[0].getSongId());
                    }
                }
                // moveItem runs in every branch with the song id and the dialog's playlistId,
                // whether or not anything was deleted.
                PlaybackServiceUtil
                        .moveItem(kgSongs1[0].getSongId(), playlistId);
                ret.opType = 4;
                // result is false only when the CloudFavoriteTool.addSongs call for a source-2
                // list returned false.
                ret.payload = result;
                break;

            case 5:// 清空播放列表
                // Clearing the list is requested by broadcast only, so the payload is always true
                // and no result is checked.
                BroadcastUtils.send(new Intent("com.zaltatro.android.delete_all_playlist"));
                ret.payload = true;
                break;
            case 6:// 删除本地列表

                // The playlist is read before it is deleted so its list type can still be checked
                // afterwards.
                Playlist playlist = KGPlayListDao.getPlaylistById((long) Integer
                        .parseInt("" + playlistId));
                KGPlayListDao.deletePlaylist(playlistId);

                if (playlist != null && playlist.getListType() == 1) {
                    // 从已下载歌曲中的删除
                    DownloadManager.getInstance().cancelDownloads(
                            playlist.getPlaylistId());
                }

                // Type 6 sets neither count nor payload; onDeleteFinished has no case for it and
                // only runs the queue check and dismisses.
                BroadcastUtils
                        .send(new Intent("com.zaltatro.android.delete_single_local_playlist")
                                .putExtra("playlistId", this.playlistId).putExtra(
                                        "selectposition", this.selectPosition));

                break;

            case 7:// 删除最近播放歌曲
                KGSong[] rpSongs = applyBlur();
                if (rpSongs == null) {
                    return;
                }

                long[] rpSongIds = new long[rpSongs.length];
                for (int i = 0; i < rpSongIds.length; i++) {
                    rpSongIds[i] = rpSongs[i].getSongId();
                }
                // ret.opType is not set for type 7 and stays 0, which onDeleteFinished reads to
                // pick the recent-play toast text.
                int delNum = RecentPlayDao.deleteByIds(rpSongIds);
                if (delNum > 0) {
                    ret.payload = true;
                } else {
                    ret.payload = false;
                }
                break;

            case 9:
            case 12:
                DownloadTask[] fileIds = (DownloadTask[]) VariableStore
                        .getInstance().getParcelableArray(10058);
                if (fileIds == null) {
                    return;
                }
                ret.opType = param.opType;
                // Count 1 removes the download tasks, the matched library records and their queue
                // entries; count 2 only removes the tasks and keeps the library records.
                if (param.count == 1) {

                    // 从磁盘删除，并且从音乐库删除
                    ret.deleteRealFile = true;
                    ArrayList<LocalMusic> current = new ArrayList<LocalMusic>();
                    ArrayList<LocalMusic> toBeDeleteEntry = new ArrayList<LocalMusic>();
                    ArrayList<String> unRegistFileIds = new ArrayList<String>();
                    LocalMusic currentPlaySong = null;
                    for (int i = 0; i < fileIds.length; i++) {
                        if (fileIds[i] == null) {
                            continue;
                        }
                        LocalMusic sourceMusic = LocalMusicDao
                                .getLocalMusicBySongAndFile(
                                        fileIds[i].getHashValue(),
                                        fileIds[i].getFileId());
                        if (sourceMusic != null) {
                            toBeDeleteEntry.add(sourceMusic);
                            // The song that is currently playing is kept apart so it is removed
                            // from the queue after all the others.
                            if (PlaybackServiceUtil
                                    .isCurrentFile(sourceMusic
                                            .getFileId())) {
                                currentPlaySong = sourceMusic;
                            } else {
                                current.add(sourceMusic);
                            }
                            // 移除播放列表缓存id
                            BackgroundServiceUtil.removeTrackId(sourceMusic
                                    .getTrackId());
                        }
                        // File ids whose task passes this check are collected and sent in one
                        // broadcast after the loop.
                        if (DownloadFacade.isTaskReady(fileIds[i].getFileId(), 1)) {
                            unRegistFileIds.add(String.valueOf(fileIds[i]
                                    .getFileId()));
                        }

                        DownloadTaskDao.deleteByIdentity(fileIds[i].getHashValue(),
                                fileIds[i].getFileId(), 0);
                    }
                    if (unRegistFileIds.size() > 0) {
                        final Intent timeTaskIntent = new Intent(
                                "com.zaltatro.viper.send_deleted_songs_id").putStringArrayListExtra("deleted_songs_id", unRegistFileIds);
                        BroadcastUtils.send(timeTaskIntent);
                    }
                    for (LocalMusic item : current) {
                        PlaybackServiceUtil.removeSongs(new long[]{item.getFileId()});
                    }
                    if (currentPlaySong != null) {
                        PlaybackServiceUtil.removeSongs(new long[]{currentPlaySong.getFileId()});
                    }

                    // In this branch ret.count is the number of library records deleted, and no
                    // payload is set, so onDeleteFinished sends no single-file broadcast from case
                    // 9 or 12.
                    ret.count = LocalMusicDao
                            .deleteLocalMusics(toBeDeleteEntry
                                    .toArray(new LocalMusic[toBeDeleteEntry
                                            .size()]));
                } else {
                    int dt = 0;
                    for (DownloadTask fileId : fileIds) {
                        if (fileId == null) {
                            continue;
                        }
                        // ret.count sums the task rows deleted for each non-null task.
                        dt += DownloadTaskDao.deleteByIdentity(fileId.getHashValue(),
                                fileId.getFileId(), 0);
                        // 从下载库 移除该任务
                        DownloadFacade.removeTask(fileId.getFileId(),
                                DownloadManager.downloadHolder);
                    }
                    ret.count = dt;
                    // A single task sets its library record, if any, as payload for the broadcast
                    // in onDeleteFinished.
                    if (fileIds.length == 1) {
                        ret.payload = LocalMusicDao
                                .getLocalMusicBySongAndFile(fileIds[0].getHashValue(),
                                        fileIds[0].getFileId());
                    }
                }
                DownloadUtils.refresh();
                break;

            case 10:
                KGSong[] listIds = applyBlur();
                if (listIds == null) {
                    return;
                }
                int deletedType;
                // This case is entered only with opType 10, so ret.opType becomes 10 and the list
                // id passed below is 3.
                if (param.opType == 10) {
                    ret.opType = 10;
                    deletedType = 3;
                } else {
                    ret.opType = 7;
                    deletedType = 2;
                }
                int listIndex = listIds.length;
                long[] ids = new long[listIndex];
                // The loop fills ids in array order even though it counts down.
                for (int i = listIndex - 1; i > -1; i--) {
                    ids[i] = listIds[i].getSongId();
                }

                // Success is any positive row count; the payload then tells onDeleteFinished which
                // toast to show.
                int deletedCount2 = PlaylistSongDao.deleteSongsByIds((long) deletedType, ids);
                if (deletedCount2 > 0) {
                    ret.payload = true;
                } else {
                    ret.payload = false;
                }
                break;

            case 11: {
                DownloadTask[] fileIds1 = (DownloadTask[]) VariableStore
                        .getInstance().getParcelableArray(10058);
                if (fileIds1 == null) {
                    return;
                }
                ret.opType = 11;
                for (DownloadTask fileId : fileIds1) {
                    DownloadTaskDao.queryTaskByFileId(fileId.getTaskId());
                    if (param.count == 1) {// 同时删除mv文件
                        ret.deleteRealFile = true;

                        DownloadFacade.isTaskReady(fileId.getFileId(), 0);
                    }
                }
                // ret.count is set to 1 once the loop ends, so type 11 reaches the success branch
                // of onDeleteFinished.
                ret.count = 1;

                break;
            }

            case 13:
                ret.opType = 13;
                // Only a non-null, non-empty extraIds array deletes anything; an empty one leaves
                // count 0, but onDeleteFinished sends its broadcast for type 13 either way.
                final long[] selectedIds = extraIds;
                if (selectedIds != null && selectedIds.length > 0) {
                    ret.deleteRealFile = true;
                    DownloadTaskDao.deleteByFileIds(selectedIds);
                    for (long fileId : extraIds) {
                        DownloadFacade.isTaskReady(fileId, 0);
                    }
                    ret.count = 1;
                }
                break;

            case 14:
                // opType is set first because deleteLocalSongs reads it: with 14 it skips the file
                // lookup and leaves flag at 0.
                ret.opType = 14;
                deleteLocalSongs(ret);
                DownloadUtils.refresh();
                break;

            default:
                break;
        }
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and onPreExecute and onPostExecute on the
     * UI thread, so the database work in doDelete stays off the UI thread while the progress and
     * feedback stay on it.
     */
    class DeleteTask extends AsyncTask<DeleteState, Void, DeleteState> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected DeleteState doInBackground(DeleteState... params) {
            return runDelete(params);
        }

        @Override
        protected void onPostExecute(DeleteState result) {
            notifyResult(result);
        }

        /**
         * A cancelled task or a request count other than 1 returns an empty state, so
         * onDeleteFinished sees count 0, flag 0 and a null payload.
         */
        protected DeleteState runDelete(DeleteState... params) {
            DeleteState ret = new DeleteState();
            if (!this.isCancelled()) {
                if (params == null || params.length != 1) {
                    return ret;
                }
                doDelete(params[0], ret);
            }
            return ret;
        }

        /**
         * onDeleteFinished runs before the progress dialog is hidden, so the progress stays up
         * until all toasts and broadcasts have been sent and this dialog is dismissed.
         */
        protected void notifyResult(DeleteState result) {
            if (DebugLog.enabled) {
                DebugLog.debug("DeleteTask-onPostExecute");
            }
            onDeleteFinished(result);
            hideProgress();
        }
    }

    /**
     * Serves both as the request built in initLayout and as the result filled in doDelete.
     */
    class DeleteState {
        /**
         * In a request it is the delete type; in a result it is set by most cases and read only
         * for type 7 and 10 toast text.
         */
        int opType;
        /**
         * In a request, 1 or 2 for the type 4 playlist box; in a result, the value set by
         * deleteLocalSongs for type 1, which showDeleteMessage checks against -1.
         */
        int flag;
        /**
         * In a request, 1 or 2 for the file box; in a result, the number of rows affected, where
         * above zero means success.
         */
        int count;
        /**
         * Holds a LocalMusic, a LocalMusic[], a KGSong or a Boolean depending on the type, and
         * each case of onDeleteFinished casts it to the type its own case in doDelete stores.
         */
        Object payload;
        /**
         * Set when the files on disk were deleted as well, which changes the toast and the
         * broadcast extras.
         */
        boolean deleteRealFile;
    }

    /**
     * Called only for a file delete with a non-zero flag. A single record always gets the
     * permission toast. An array shows a toast for its first non-null entry, the full-failure text
     * when flag is -1 and the partial text otherwise, then returns; an array of nulls or any other
     * payload gets the success toast.
     */
    private void showDeleteMessage(DeleteState ret) {
        LocalMusic local = null;
        LocalMusic[] localArr = null;
        if (ret.payload != null && ret.payload instanceof LocalMusic) {
            local = (LocalMusic) ret.payload;
        } else if (ret.payload != null && ret.payload instanceof LocalMusic[]) {
            localArr = (LocalMusic[]) ret.payload;
        }
        if (local != null) {
            showToast("因系统权限受限，无法删除歌曲文件");
        } else if (localArr != null) {
            for (LocalMusic localMusic : localArr) {
                if (localMusic == null) {
                    continue;
                }

                if (ret.flag == -1) {
                    showToast("因系统权限受限，无法删除歌曲文件");
                } else {
                    showToast("因系统权限受限，部分歌曲文件无法删除");
                }
                return;
            }

            showResultToast("歌曲文件已删除", true);
        } else {
            showResultToast("歌曲文件已删除", true);
        }
    }

    /**
     * 删除本地音乐
     *
     * @param ret
     */
    private void deleteLocalSongs(DeleteState ret) {
        // Reads the same key-10057 array as type 1 in doDelete; a null array returns with count 0.
        LocalMusic[] toBeDeleted = (LocalMusic[]) VariableStore.getInstance()
                .getParcelableArray(10057);
        if (toBeDeleted == null) {
            return;
        }
        ret.deleteRealFile = true;
        ArrayList<LocalMusic> deletedCurrentPlayList = new ArrayList<LocalMusic>();

        // 要删除文件的路径
        ArrayList<String> allFiles = new ArrayList<String>();
        // The paths are gathered up front so records of other files with the same path can be
        // handled after the main delete.
        for (int i = 0; i < toBeDeleted.length; i++) {
            if (toBeDeleted[i] != null && !TextUtils.isEmpty(toBeDeleted[i].getFilePath())) {
                allFiles.add(toBeDeleted[i].getFilePath());
            }
        }

        List<LocalMusic> toBeDeletedMore = LocalMusicDao
                .getLocalMusicsByMusics(toBeDeleted);
        if (toBeDeletedMore != null) {
            // Only type 1 fills in the KGFile of each matched record, so the feedback in
            // onDeleteFinished can take the file path from the record without another lookup.
            if (ret.opType == 1) {
                // deletedFansId keeps one slot per entry, with -1 for null entries so the lookup
                // array lines up, while deletedFansIds holds only the real file ids.
                long[] deletedFansId = new long[toBeDeletedMore.size()];
                ArrayList<Long> deletedFansIds = new ArrayList<Long>();

                for (int i = 0; i < toBeDeletedMore.size(); i++) {
                    LocalMusic entry = toBeDeletedMore.get(i);
                    if (entry == null) {
                        deletedFansId[i] = -1;
                    } else {
                        deletedFansId[i] = entry.getFileId();
                        deletedFansIds.add(entry.getFileId());
                    }
                }

                List<LocalMusic> localMusics = LocalMusicDao
                        .getLocalMusicsByFileIds(deletedFansIds);
                KGFile[] files = KGFileDao.findByIdsArray(deletedFansId);
                // <fileId,file>
                HashMap<Long, KGFile> mapFiles = new HashMap<Long, KGFile>();
                for (KGFile file : files) {
                    if (file != null) {
                        mapFiles.put(file.getFileId(), file);
                    }
                }

                for (int i = 0; i < toBeDeletedMore.size(); i++) {
                    LocalMusic entry = toBeDeletedMore.get(i);
                    // 补全文件信息
                    if (entry != null && mapFiles.containsKey(entry.getFileId())) {
                        KGFile file = mapFiles.get(entry.getFileId());
                        if (file != null) {
                            entry.setKgFile(file);
                        }

                    }

                }

                if (localMusics != null) {
                    for (LocalMusic localMusic : localMusics) {
                        if (mapFiles.containsKey(localMusic.getFileId())) {
                            KGFile file = mapFiles.get(localMusic.getFileId());
                            if (file != null) {
                                localMusic.setKgFile(file);
                            }
                        }
                    }
                }

            }

            // One matched record becomes the payload for any type; several become an array only
            // for type 1, so type 14 with several records leaves the payload null.
            if (toBeDeletedMore.size() == 1) {
                ret.payload = toBeDeletedMore.get(0);
            } else if (ret.opType == 1) {
                ret.payload = toBeDeletedMore.toArray(new LocalMusic[toBeDeletedMore.size()]);
            }
        }

        if (toBeDeletedMore != null) {
            int len = toBeDeletedMore.size();
            long[] fileIds = new long[len];
            ArrayList<Long> kFileIds = new ArrayList<Long>();

            for (int i = 0; i < len; i++) {
                LocalMusic entry = toBeDeletedMore.get(i);
                if (entry != null) {
                    deletedCurrentPlayList.add(entry);
                    // fileIds holds file ids for the ready-task count, while kFileIds holds track
                    // ids for the background list; null entries are skipped and leave 0 in
                    // fileIds.
                    fileIds[i] = entry.getFileId();
                    kFileIds.add(entry.getTrackId());
                }
            }

            // The boxed Long list is copied into a plain long array, since addTrackIds takes
            // long[]; for example track ids 5 and 9 give {5, 9}.
            Long[] kFileIdsObj = kFileIds.toArray(new Long[kFileIds.size()]);
            long[] kFileIdz = new long[kFileIdsObj.length];
            int z = 0;
            for (Long long1 : kFileIdsObj) {
                kFileIdz[z] = long1.longValue();
                z++;
            }
            BackgroundServiceUtil.addTrackIds(kFileIdz);
            int canDeleteDataAudios = DownloadFacade.countReadyTasks(fileIds, 1);
            // Only type 1 keeps this count as flag, which onDeleteFinished uses to choose between
            // the plain file toast and showDeleteMessage.
            if (ret.opType == 1) {
                ret.flag = canDeleteDataAudios;
            }

            DownloadTaskDao.deleteMusicBatch(toBeDeletedMore, 0);
        }
        // 同一路径的其他文件记录一并删除
        if (allFiles.size() > 0) {
            // Every other file record with a path being deleted is passed to isTaskStarted with 7
            // and true, and a warning is logged for each.
            List<KGFile> allKFiles = KGFileDao.queryByPaths(allFiles);
            if (allKFiles != null) {
                for (KGFile kgFile : allKFiles) {
                    DebugLog.warn("BLUE",
                            "while deleting local music with file delete: "
                                    + "foud other file records with same path, we will also delte it  "
                                    + kgFile.getFileId()
                                    + ", " + kgFile.getDisplayName());
                    DownloadFacade.isTaskStarted(kgFile.getFileId(), 7, true);
                }
            }
        }

        // The original array is deleted, not the matched list, so ret.count counts library rows
        // removed from the selected items.
        ret.count = LocalMusicDao.deleteLocalMusics(toBeDeleted);

        // The delete-over broadcast names only the first item, and only when it is non-null and at
        // least one row was deleted.
        if (toBeDeleted[0] != null && ret.count > 0) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over").putExtra("_id",
                    toBeDeleted[0].getFileId()));
        }
        if (deletedCurrentPlayList.size() > 0) {
            long[] changed = new long[deletedCurrentPlayList.size()];
            for (int i = 0; i < deletedCurrentPlayList.size(); i++) {
                if (deletedCurrentPlayList.get(i) != null) {
                    changed[i] = deletedCurrentPlayList.get(i).getFileId();
                }
            }
            PlaybackServiceUtil.removeSongs(changed);
        }
    }

    /**
     * 删除完成后的动作
     */
    public void onDeleteFinished(DeleteState ret) {
        // Switches on the dialog's deleteType, not on ret.opType, so types that share an opType in
        // doDelete, such as 2 and 8, still get their own feedback.
        switch (deleteType) {
            case 9:
            case 12: {
                if (deleteType == 9) {
                    BackgroundServiceUtil.trackTask(new
                            EasyTraceTask(getContext(), EasyTraceIds.DOWNLOADED_DELETE));
                } else {
                    BackgroundServiceUtil.trackTask(new
                            EasyTraceTask(getContext(), EasyTraceIds.DOWNLOAD_LIST_DELETE));
                }
                // For types 9 and 12 the payload is either null or the single LocalMusic set in
                // doDelete, so this cast holds; a non-null record adds a broadcast with its id,
                // the type and the file flag.
                LocalMusic localMusic = (LocalMusic) ret.payload;
                if (localMusic != null) {
                    Intent i = new KGIntent("com.zaltatro.viper.delete_audio_over");
                    i.putExtra("deletetype", this.deleteType);
                    i.putExtra("delete_real_file", ret.deleteRealFile);
                    i.putExtra("_id", localMusic.getFileId());

                    BroadcastUtils.send(i);
                }
            }
            // 继续按本地歌曲删除处理
            case 1: {
                // On success the general success toast is shown first, then a second toast about
                // the files.
                if (ret.count > 0) {
                    BroadcastUtils
                            .send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                                    "result", 2));
                    showResultToast("删除歌曲成功", true);

                    LocalMusic localMusic = null;
                    if (ret.payload != null && ret.payload instanceof LocalMusic) {
                        localMusic = (LocalMusic) ret.payload;
                    }

                    // A second toast follows: with no file delete it is the record-only text, with
                    // a file delete and flag 0 the file text, and otherwise showDeleteMessage
                    // decides. Types 9 and 12 never set flag, so for them deleteRealFile alone
                    // picks the text.
                    if (ret.flag == 0 || !ret.deleteRealFile) {
                        if (!ret.deleteRealFile) {
                            showResultToast("歌曲已删除", true);
                        } else {
                            showResultToast("歌曲文件已删除", true);
                        }
                    } else {
                        showDeleteMessage(ret);
                    }

                    // For a single record the local flag cache entry for its path is cleared,
                    // taking the path from its KGFile or looking the file up by id; several
                    // records send one general delete-over broadcast instead.
                    if (localMusic != null) {

                        String filePath = null;
                        if (localMusic.getKgFile() == null) {
                            KGFile kgFile = DownloadFacade.getFileById(localMusic.getFileId());
                            if (kgFile != null) {
                                filePath = kgFile.getFilePath();
                            }
                        } else {
                            filePath = localMusic.getKgFile().getFilePath();
                        }
                        ScanUtil.LocalFlagCache.removeLocalFlag(filePath);

                    } else {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                    }
                } else {
                    showResultToast("删除歌曲失败", false);
                }
            }
            break;
            case 2: {
                if (ret.count > 0) {
                    BroadcastUtils
                            .send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                                    "result", 2));
                    // The payload is a KGSong only when one song was selected; otherwise the
                    // broadcast carries just the playlist id.
                    KGSong song = (KGSong) ret.payload;
                    if (song != null) {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over").putExtra(
                                "_id", song.getSongId()).putExtra(
                                "playlist_id", (int) playlistId));
                    } else {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over").putExtra(
                                "playlist_id", (int) playlistId));
                    }

                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio"));
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist"));
                    showResultToast("删除歌曲成功", true);
                } else {
                    showResultToast("删除歌曲失败", false);
                }
            }
            break;
            case 3:
                if ((Boolean) ret.payload) {
                    showResultToast("删除歌曲成功", true);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                            "result", 2));
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio").putExtra(
                            "playlist_id", (int) playlistId));
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist"));
                    // applyBlur reads the store again here, after the delete; one song sends its
                    // id, several send the broadcast without one.
                    if (applyBlur().length == 1) {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over").putExtra(
                                "_id", applyBlur()[0].getSongId()));
                    } else {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_delete_success"));
                } else {
                    showResultToast("删除歌曲失败", false);
                }
                break;
            case 4: {
                // The playlist id in the update broadcast comes from the first selected song,
                // matching the song doDelete worked on.
                KGSong[] idArray = applyBlur();
                if ((Boolean) ret.payload) {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist_audio").putExtra(
                            "playlist_id", idArray[0].getPlaylistId()));
                    showResultToast("删除歌曲成功", true);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                } else {
                    showResultToast("删除歌曲失败", false);
                }
            }
            break;
            case 5:
                if ((Boolean) ret.payload) {
                    showResultToast("清空播放列表成功", true);
                } else {
                    showResultToast("清空播放列表失败", false);
                }
                BroadcastUtils.send(new Intent("com.zaltatro.viper.update_playlist"));
                break;
            case 7:
            case 10:
                // For type 10 ret.opType is 10 and the playlist text is used; for type 7
                // ret.opType stays 0, so the general and recent-play texts are used.
                if ((Boolean) ret.payload) {
                    showResultToast((ret.opType == 10)
                            ? "删除播放列表歌曲成功"
                            : "删除成功", true);
                    if (applyBlur().length == 1) {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over").putExtra(
                                "_id", applyBlur()[0].getSongId()).putExtra(
                                "deletetype", this.deleteType));
                    } else {
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                    }

                    BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                            "result", 2));
                } else {
                    showResultToast((ret.opType == 10)
                            ? "删除播放列表歌曲失败"
                            : "删除最近播放歌曲失败", false);
                }
                break;
            // Type 8 reports through ret.count from the shared type 2 delete and announces a
            // list-clear broadcast instead of the type 2 broadcasts.
            case 8:
                if (ret.count > 0) {
                    BroadcastUtils.send(new Intent("com.zaltatro.android.clear_playlist_success"));
                    showResultToast("删除歌曲成功", true);
                } else {
                    showResultToast("删除歌曲失败", false);
                }
                break;
            case 11: {
                if (ret.count > 0) {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                            "result", 2));
                    showResultToast("删除MV成功", true);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                } else {
                    showResultToast("删除MV失败", false);
                }
            }
            break;
            // Type 13 always sends the delete-over broadcast, whatever count doDelete returned.
            case 13:
                BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                break;
            case 14:
                if (ret.count > 0) {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.remove_watting_dialog").putExtra(
                            "result", 2));
                    LocalMusic localMusic = (LocalMusic) ret.payload;
                    if (localMusic != null) {
                        String filePath = null;
                        if (localMusic.getKgFile() == null) {
                            KGFile kgFile = DownloadFacade.getFileById(localMusic.getFileId());
                            if (kgFile != null) {
                                filePath = kgFile.getFilePath();
                            }
                        } else {
                            filePath = localMusic.getKgFile().getFilePath();
                        }
                        ScanUtil.LocalFlagCache.removeLocalFlag(filePath);
                        // This break leaves the switch, so a single record skips the general
                        // broadcast below, but the queue check and dismiss after the switch still
                        // run.
                        break;
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                }
                break;
            default:
                break;
        }
        // After any handled or unhandled type, an empty playback queue triggers the playback-end
        // broadcast.
        if (PlaybackServiceUtil.getQueueSize() == 0) {
            if (DebugLog.enabled) {
                DebugLog.printDebug("localmusicdelete",
                        "dialog delete send:com.zaltatro.android.music.playbackend");
            }
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playbackend"));
        }
        // The dialog closes only here, after the task has finished; types that return early in
        // initLayout never reach it.
        this.dismiss();

    }

    private void showProgress() {
        // The same progress dialog is reused across tasks, and it is made non-cancelable so it
        // cannot be closed while the delete runs.
        if (this.progressDialog == null) {
            progressDialog = new KGProgressDialog(getContext());
        }
        progressDialog.setLoadingText(getContext().getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            // A failed show is caught and printed so the delete task still runs.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            try {
                // Only IllegalArgumentException from dismiss is caught; other exceptions still
                // propagate.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null for a missing or empty array, so a single null check in callers covers both.
     * The stored array must be a KGSong[] at runtime, or the cast throws ClassCastException; each
     * call reads the store again.
     */
    KGSong[] applyBlur() {
        Parcelable[] pl = VariableStore.getInstance().getParcelableArray(10056);
        if (pl != null && pl.length > 0) {
            return (KGSong[]) pl;
        }
        return null;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setPlaylistId(long playlist_id) {
        this.playlistId = playlist_id;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setEditMode(boolean selectedMode) {
        this.editMode = selectedMode;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Must be called before the user confirms or cancels to reach the callback, since both pass
     * the current value.
     */
    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    /**
     * Uses the application context, not the dialog's, for a plain toast.
     */
    public void showToast(String strMsg) {
        ToastUtils.showToast(KGCommonApplication.getContext(), strMsg);
    }

    /**
     * The icon shows success or failure by the flag, and the toast is shown at once with the short
     * duration.
     */
    public void showResultToast(final String strMsg, final boolean ok) {
        Toast toast = CustomToast.showIconToast(KGCommonApplication.getContext(),
                (ok ? R.drawable.common_toast_succeed : R.drawable.common_toast_fail),
                strMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Null-safe so it can be called before the body view exists, when the call has no effect.
     */
    public void setMessageText(final String strMsg) {
        if (messageView != null) {
            messageView.setText(strMsg);
        }

    }

    public void setLocalAudioText(final String strMsg) {
        if (localAudioText != null) {
            localAudioText.setText(strMsg);
        }

    }

    /**
     * Passes true as the default, so the file option starts visible when the setting is absent.
     */
    private boolean isLocalCheckEnabled() {
        return ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamDeleteLocalMusicFile,
                true);
    }
}
