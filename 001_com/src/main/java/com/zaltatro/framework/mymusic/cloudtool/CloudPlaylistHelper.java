/*
 * Drives the dialogs for adding songs to a playlist, creating a playlist with songs, and renaming
 * one. addMusicToPlaylist drops cue/ISO songs and shows a bottom list of playlists. Picking an
 * existing playlist hands the songs to CloudFavoriteTool, while the id -1 entry, like the listener
 * set on the dialog, leads to createPlaylistWithMusic. That method, and each
 * createPlaylistAndAddSongs overload, first runs checkPlaylistLimit. It then asks for a name,
 * checks the name in the database on an IO thread and hands creation to CloudPlaylistManager on
 * the main thread. The instance has no state of its own, so the dialogs' listeners carry all
 * per-call data.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.CurrentFragmentProvider;
import com.zaltatro.android.app.EditModeWindowProvider;
import com.zaltatro.android.common.widget.musicselect.PlaylistSelectAdapter;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.app.dialog.custom.SongListNameDialog;
import com.zaltatro.android.app.dialog.menu.BottomListDialog;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.download.DownloadSelectorFragment;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupRecoveryItem;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudPlaylistHelper {
    /**
     * Created lazily by the first getInstance call; the helper keeps no other fields.
     */
    private static CloudPlaylistHelper instance;

    public static CloudPlaylistHelper getInstance() {
        if (instance == null) {
            instance = new CloudPlaylistHelper();
        }
        return instance;
    }

    /**
     * Wraps categoryVip in a new CloudMusicModel and continues through the model-based overload,
     * which passes ReName as false.
     */
    public void showAddToPlaylistDialog(AbsBaseActivity mActivity, List<? extends KGMusic> lstMusic, long fromType,
                                        ButtonDialog.ClickCallback clickCallback, String categoryVip) {
        CloudMusicModel model = new CloudMusicModel(true, true, null, categoryVip, false);
        showAddToPlaylistDialog(mActivity, lstMusic, fromType, clickCallback, model);
    }


    public void showAddToPlaylistDialog(AbsBaseActivity mActivity, List<? extends KGMusic> lstMusic, long fromType,
                                        ButtonDialog.ClickCallback clickCallback, CloudMusicModel model) {
        addMusicToPlaylist(mActivity, lstMusic, fromType, clickCallback, model, false);
    }

    /**
     * Returns silently for a null activity, a null or empty list, or when CloudFavoriteTool
     * disallows the operation. ReName and isLocalTab (listType 0 or 1) only configure the adapter.
     * listType also picks the title and the trace events sent on selection.
     */
    public void addMusicToPlaylist(AbsBaseActivity mActivity, List<? extends KGMusic> lstMusic, long listType,
                                   final ButtonDialog.ClickCallback callback, final CloudMusicModel model, boolean ReName) {
        if (mActivity == null || lstMusic == null || lstMusic.size() == 0) {
            return;
        }

        if (!CloudFavoriteTool.isOperationAllowed())
            return;

        // Songs that pass SpecialSongHelper.isCueOrIsoMusic are counted and dropped, and only the
        // rest reach any playlist. For example, 3 songs with 1 cue file add 2 songs.
        final List<KGMusic> lstMusicAdd = new ArrayList<KGMusic>();
        int audilCount = 0;
        for (KGMusic kgMusic : lstMusic) {
            if (SpecialSongHelper.isCueOrIsoMusic(kgMusic)) {
                audilCount++;
            } else {
                lstMusicAdd.add(kgMusic);
            }
        }

        // The unsupported-format toast appears only when every song was dropped, e.g. 2 of 2. A
        // partial drop proceeds without any message.
        if (lstMusic != null && audilCount == lstMusic.size() && lstMusic.size() > 0) {
            CustomToast.showIconToastById(mActivity, -1, R.string.viper_special_format_operation_not_support, 0).show();
            return;
        }

        boolean isLocalTab = listType == 0 || listType == 1;
        final PlaylistSelectAdapter adapter = new PlaylistSelectAdapter(mActivity, ReName, isLocalTab);

        // Uses the parent activity as the dialog's context when there is one, otherwise this
        // activity.
        final BottomListDialog mSelectPlaylistDialog = new BottomListDialog(mActivity.getParent() == null ? mActivity : mActivity.getParent(), adapter) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read before super.onItemClick runs. The first row never adds songs;
                // it calls the dialog's clickListener instead.
                Playlist list = (Playlist) adapter.getItem(position);
                super.onItemClick(parent, view, position, id);
                if (position == 0) {
                    clickListener.onClick(view);
                    return;
                }
                // A playlist id of -1 is treated as a request to create a new playlist holding the
                // filtered songs.
                if (list.getPlaylistId() == -1) {
                    CloudPlaylistHelper.this.createPlaylistWithMusic(mActivity, lstMusicAdd, mActivity.getString(R.string.kg_tip_added_to_playlist_success), false, callback, model);
                } else {
                    // The favorites list is recognised by its name matching the navigation_my_fav
                    // string and is traced only when listType is not 0. Any other list is traced,
                    // and the model's source cleared, only when listType is 0.
                    if (mActivity.getString(R.string.navigation_my_fav).equals(list.getName())) {
                        if (listType != 0) {
                            TraceDispatcher.submitTask(new EasyTraceTask(getContext(), EasyTraceIds.ADD_TO_MY_FAV));
                        }
                    } else if (listType == 0) {
                        TraceDispatcher.submitTask(EasyTraceTask.create(getContext(), EasyTraceIds.ADD_TO_PLAYLIST, "\u64ad\u653e\u9875"));
                        model.setSource(null);
                    }
                    // Sends the filtered list, not lstMusic, together with the activity's fees
                    // delegate.
                    CloudFavoriteTool.getInstance().addToPlaylist(true, lstMusicAdd, list, model, mActivity.getMusicFeesDelegate());
                }
            }
        };

        // Only listType 0 or 1 consults model.isAddMode for the title, so model is dereferenced
        // here for those types. Every other list type gets the add title.
        if (listType == 1 || listType == 0) {
            if (model.isAddMode()) {
                mSelectPlaylistDialog.setTitleRes(R.string.kg_dialog_add_to_title);
            } else {
                mSelectPlaylistDialog.setTitleRes(R.string.kg_dialog_favorite_to_title);
            }
        } else {
            mSelectPlaylistDialog.setTitleRes(R.string.kg_dialog_add_to_title);
        }
        // Copy of listType captured for the listener below; it only gates a debug log when
        // listType is 1.
        final long listTypeCopy = listType;
        mSelectPlaylistDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudPlaylistHelper.this.createPlaylistWithMusic(mActivity, lstMusicAdd, mActivity.getString(R.string.kg_tip_added_to_playlist_success), false, callback, model);
                if (listTypeCopy == 1) {
                    if (DebugLog.isDebug) DebugLog.e("PlaylistSave", "\u961f\u5217\u4fdd\u5b58\u4e3a\u6b4c\u5355\u6210\u529f");
                }
            }
        });
        mSelectPlaylistDialog.show();
    }

    /**
     * A failed limit check returns before anything is built; createPlaylistWithMusic runs the
     * check again. The file path travels in a fresh model, songs are converted with
     * KGMusic.fromSongList, and isEditMuiltWay is passed as true.
     */
    public void createPlaylistAndAddSongs(final AbsFrameworkActivity mActivity, final List<KGSong> lstSong, String source,
                                          final ButtonDialog.ClickCallback callback, final String filepath) {
        if (!checkPlaylistLimit(mActivity)) {
            return;
        }
        CloudMusicModel model = new CloudMusicModel();
        model.setFilePath(filepath);
        createPlaylistWithMusic(mActivity, KGMusic.fromSongList(lstSong), source, true, callback, model);
    }

    /**
     * Logged-in users (id not 0) are counted with countPlaylistsWithFavorite, others with
     * countCloudPlaylists. Creation is refused once count reaches max_count - 1: with a maximum of
     * 100, a user holding 99 lists is blocked and one holding 98 may create another. A refusal
     * shows a message dialog and returns false, and callers must stop on false.
     */
    public boolean checkPlaylistLimit(Context mActivity) {
        int count;
        if (UserVipHelper.getLoginUserId() != 0) {
            count = KGPlayListDao.countPlaylistsWithFavorite(2, false);
        } else {
            count = KGPlayListDao.countCloudPlaylists();
        }

        int max_count = CommonSettingPrefs.getInstance().getCloudPlaylistMaxCount();
        DebugLog.log("CloudMax", "\u7528\u6237ID\uff1a" + UserVipHelper.getLoginUserId() + "\u5f53\u524d\u6b4c\u5355\u6570: :" + count + "--max :" + max_count);
        if (count >= max_count - 1) {
            MessageDialog messageDialog = new MessageDialog(mActivity);
            messageDialog.setTitleVisible(false);
            messageDialog.setButtonMode(0);
            messageDialog.setNegativeText("\u77e5\u9053\u4e86");
            messageDialog.setMessage("\u6b4c\u5355\u6570\u8d85\u8fc7\u4e0a\u9650" + max_count + "\uff0c\u65e0\u6cd5\u521b\u5efa\u65b0\u6b4c\u5355\uff0c\u8bf7\u5220\u9664\u540e\u518d\u6dfb\u52a0\u3002");
            messageDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Same steps as the AbsFrameworkActivity overload, for AbsBaseActivity callers.
     */
    @Deprecated
    public void createPlaylistAndAddSongs(final AbsBaseActivity mActivity, final List<KGSong> lstSong, String source,
                                          final ButtonDialog.ClickCallback callback, final String filepath) {

        if (!checkPlaylistLimit(mActivity)) {
            return;
        }
        CloudMusicModel model = new CloudMusicModel();
        model.setFilePath(filepath);
        createPlaylistWithMusic(mActivity, KGMusic.fromSongList(lstSong), source, true, callback, model);
    }

    /**
     * Like the overload above, but the caller chooses the isEditMuiltWay flag through add.
     */
    public void createPlaylistAndAddSongs(final AbsBaseActivity mActivity, final List<KGSong> lstSong, String source,
                                          final ButtonDialog.ClickCallback callback, final String filepath, boolean add) {

        if (!checkPlaylistLimit(mActivity)) {
            return;
        }
        CloudMusicModel model = new CloudMusicModel();
        model.setFilePath(filepath);
        createPlaylistWithMusic(mActivity, KGMusic.fromSongList(lstSong), source, add, callback, model);
    }

    /**
     * Validation runs in order: empty text, length above the dialog maximum, the reserved
     * favorites name compared after trimming, then a name clash within the playlist's list type.
     * copy is the same object as list, so a successful rename changes the caller's Playlist before
     * addNetFavorite is called with it.
     */
    public void renamePlaylist(final Activity mActivity, Playlist list) {
        final SongListNameDialog dialog = new SongListNameDialog(mActivity.getParent() == null ? mActivity : mActivity.getParent());
        dialog.setTitle(mActivity.getString(R.string.kg_menu_rename));
        final Playlist copy = list;
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (!TextUtils.isEmpty(dialog.applyBlur())) {
                    String oldName = mActivity.getString(R.string.kg_navigation_my_fav);
                    if (dialog.applyBlur().length() > dialog.getMaxLength()) {
                        KGCommonApplication.showMsg(mActivity.getString(R.string.kg_mycloud_playlsit_name_length_limit, dialog.getMaxLength()));
                    } else if (oldName.equals(dialog.applyBlur().trim())) {
                        KGCommonApplication.showMsg("\u4e0d\u5141\u8bb8\u4fee\u6539\u5217\u8868\u540d\u79f0\u4e3a\"" + oldName + "\"");
                    } else {
                        // The lookup uses the untrimmed text. When the match is this playlist's
                        // own name, the dialog just closes without saving.
                        if (KGPlayListDao.getPlaylistByName(dialog.applyBlur(), copy.getListType()) != null) {
                            if (copy.getName().equals(dialog.applyBlur().trim())) {
                                dialog.dismiss();
                                return;
                            }
                            KGCommonApplication.showMsg(mActivity.getString(R.string.kg_rename_fail_because_exist));
                        } else {
                            // Only this branch saves: the trimmed name is stored on the playlist
                            // before addNetFavorite receives it.
                            dialog.dismiss();
                            copy.setName(dialog.applyBlur().trim());
                            CloudPlaylistManager.getInstance().addNetFavorite(copy);
                        }
                    }
                } else {
                    KGCommonApplication.showMsg(mActivity.getString(R.string.kg_hint_new_playlist));
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.setInputText(list.getName());
        dialog.show();
    }

    /**
     * mActivity must be an AbsBaseActivity, because the fees delegate is read through a cast once
     * the name is accepted.
     */
    public void createPlaylistWithMusic(final Activity mActivity, final List<? extends KGMusic> lstMusic, final String source, final boolean isEditMuiltWay,
                                        final ButtonDialog.ClickCallback callback, final CloudMusicModel model) {
        if (!checkPlaylistLimit(mActivity)) {
            return;
        }
        final SongListNameDialog dialog = new SongListNameDialog(mActivity.getParent() == null ? mActivity : mActivity.getParent());
        dialog.setTitle(mActivity.getString(R.string.kg_menu_new_add_cloud_list));

        // List type 2 for a logged-in user, 1 otherwise. It drives both the suggested default name
        // and the duplicate-name lookup.
        final int listType = UserVipHelper.getLoginUserId() != 0 ? 2 : 1;
        // A model whose source is exactly PCDefaultListFragment gets the PC-style suggested name;
        // a null model falls through to the normal one.
        if (model != null && "PCDefaultListFragment".equals(model.getSource())) {
            dialog.setInputText(KGPlayListDao.getNewPcPlaylistName());
        } else {
            dialog.setInputText(KGPlayListDao.getNewPlaylistName(listType));
        }

        final int listTypeCopy = listType;
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Look up the entered name off the main thread, then continue on the main thread
                rx.Observable.just((Object) null)
                        .subscribeOn(Schedulers.io())
                        .map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object o) {
                                // Runs on an IO thread so the database lookup stays off the UI
                                // thread; dialog.applyBlur() supplies the entered text.
                                return CloudPlaylistHelper.this.hasPlaylistNamed(listTypeCopy, dialog.applyBlur());
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object o) {
                                Boolean aBoolean = (Boolean) o;
                                // A free name marks the model as a new playlist and closes the
                                // dialog. A taken name returns null here, which leaves the dialog
                                // open with no message.
                                if (!aBoolean) {
                                    model.setNewPlaylist(true);
                                    dialog.dismiss();
                                } else {
                                    return null;
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Emptiness is checked only after the dialog is dismissed,
                                        // so empty input closes the dialog and shows a hint toast
                                        // instead of creating anything.
                                        if (!TextUtils.isEmpty(dialog.applyBlur())) {
                                            // Hides the edit-mode window only when the activity
                                            // implements both provider interfaces and the current
                                            // fragment is neither a DownloadSelectorFragment nor a
                                            // BackupRecoveryItem.
                                            if (mActivity instanceof EditModeWindowProvider && mActivity instanceof CurrentFragmentProvider) {
                                                if (!(((CurrentFragmentProvider) mActivity).getCurrentFragment() instanceof DownloadSelectorFragment || (((CurrentFragmentProvider) mActivity).getCurrentFragment() instanceof BackupRecoveryItem))) {
                                                    ((EditModeWindowProvider) mActivity).hideEditModeWindow(((CurrentFragmentProvider) mActivity).getCurrentFragment().hasPlayingBar());
                                                }
                                            }
                                            // callback.onBeforeOk runs before creation starts; a
                                            // null callback is skipped.
                                            if (callback != null) {
                                                callback.onBeforeOk();
                                            }
                                            // Append mode is cleared on the shared model before
                                            // the manager receives it, overriding any earlier
                                            // value.
                                            model.setAppendMode(false);
                                            CloudPlaylistManager.getInstance().createPlaylistAndAddMusic(mActivity, lstMusic, dialog.applyBlur(), source, model, ((AbsBaseActivity) mActivity).getMusicFeesDelegate());
                                        } else {
                                            CustomToast.showIconToastById(mActivity, -1, R.string.kg_hint_new_playlist, 0).show();
                                        }
                                    }
                                });
                                return null;
                            }
                        }).subscribe();

            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Delegates to KGPlayListDao.hasPlaylistName and is called from the IO-thread step of
     * createPlaylistWithMusic.
     */
    private boolean hasPlaylistNamed(int listType, String txt) {
        return KGPlayListDao.hasPlaylistName(txt, listType);
    }
}
