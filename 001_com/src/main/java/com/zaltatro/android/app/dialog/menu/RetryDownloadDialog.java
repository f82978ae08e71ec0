/*
 * Bottom dialog that offers to download a local song again or to remove it. A checkbox, shown only
 * when more than one song is passed, extends either action to every song in localMusicList.
 * onOptionClick picks the action, and releaseBlur decides whether it covers the whole list or only
 * localMusic. Downloads build a KGMusic from each LocalMusic, adding cloud file details for cloud
 * music, and hand them to the fragment. Removal goes through deleteLocalList, which clears
 * download tasks, playback entries, database rows and local flags. The list case runs it on an IO
 * thread through RxJava, and the single case runs it synchronously.
 */
package com.zaltatro.android.app.dialog.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.ResourceIds.Id;
import com.zaltatro.common.ResourceIds.Res_DrawableRes2;
import com.zaltatro.common.ResourceIds.Res_Layout2;
import com.zaltatro.common.ResourceIds.Res_StringRes2;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetryDownloadDialog extends BottomDialog implements View.OnClickListener, DialogListener {
    /**
     * Holds the running list removal; retryDownload unsubscribes it before starting another, so
     * only the latest result reaches the UI.
     */
    Subscriber                        subscription;
    private LocalMusic                localMusic;
    private ArrayList<LocalMusic>     localMusicList;
    private SkinBasicIconCheckbox     checkbox;
    private TextView                  tipsView;
    private View                      containOthersView;
    private DelegateFragment fragment;

    /**
     * fragment supplies the context, toasts, progress dialog and download entry point; localMusic
     * is the single target and localMusicList the optional wider selection.
     */
    public RetryDownloadDialog(DelegateFragment fragment, LocalMusic localMusic, ArrayList<LocalMusic> localMusicList) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.localMusic = localMusic;
        this.localMusicList = localMusicList;
        View view = getLayoutInflater().inflate(Res_Layout2.skin_retry_download_dialog, null);
        addBodyView(view);
        setTitleVisible(false);
        addTextItem(getContext().getResources().getString(Res_StringRes2.pop_menu_retry_download_retry));
        addTextItem(getContext().getResources().getString(Res_StringRes2.pop_menu_retry_download_delete));

        checkbox = (SkinBasicIconCheckbox) view.findViewById(Id.comm_bottom_retry_checkbox);
        containOthersView = view.findViewById(Id.comm_bottom_retry_contain_others_container);
        tipsView = (TextView) view.findViewById(Id.comm_bottom_retry_checkbox_tips);
        // The checkbox starts unchecked, so by default both actions touch only localMusic. The tip
        // counts the other songs: 5 selected gives size - 1 = 4.
        if (localMusicList != null && localMusicList.size() > 1) {// 多选，显示选项
            containOthersView.setVisibility(View.VISIBLE);
            checkbox.setChecked(false);
            tipsView.setText("同时下载/移除另外" + String.valueOf((localMusicList.size() - 1)) + "首歌曲");
            Drawable checkOffDrawable = getContext().getResources().getDrawable(Res_DrawableRes2.kg_btn_check_off_default);
            checkbox.setDrawables(getContext().getResources().getDrawable(Res_DrawableRes2.kg_btn_check_on_default), checkOffDrawable,
                    com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET),
                    com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)
            );
        } else {// 单选
            containOthersView.setVisibility(View.GONE);
        }
        setDialogListener(this);
        containOthersView.setOnClickListener(this);
    }

    // 多选且勾选了同时处理其余歌曲
    private boolean releaseBlur() {
        // True only with more than one song and the checkbox ticked; a null or one-song list
        // returns false whatever the checkbox shows.
        if (localMusicList == null || localMusicList.size() <= 1) {
            return false;
        }

        return checkbox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The whole container toggles the checkbox, so a tap on its tip text flips it as well.
        if (v.getId() == Id.comm_bottom_retry_contain_others_container) {// 同时下载&移除列表外歌曲
            boolean select = !checkbox.isChecked();
            checkbox.setChecked(select);
        }
    }

    private String getRemovedTip(int removedSize) {
        return "已移除" + String.valueOf(removedSize) + "首歌曲";
    }

    private void downloadSingle(LocalMusic localMusic, DelegateFragment fragment) {
        // A song with no hash is refused unless MusicCloudManager reports it as cloud music.
        if (TextUtils.isEmpty(localMusic.getHash()) && !MusicCloudManager.getInstance().isCloudMusicEntityWithFlag((KGMusic) localMusic, false)) {
            fragment.showToast("第三方歌源，无法下载");
            return;
        }

        // Copies the LocalMusic fields into a KGSong tagged with source type 1001 and then
        // converts it to a KGMusic; toKGSong does the same field copy for downloadList.
        KGSong song = new KGSong("未知来源");
        song.setHash(localMusic.getHash());
        song.setDisplayName(localMusic.getDisplayName());
        song.setSingerName(localMusic.getSingerName());
        song.setBitrate((int) localMusic.getBitrate());
        song.setDuration(localMusic.getDuration());
        song.setMvType((int) localMusic.getMvType());
        song.setMvHash(localMusic.getMvHash());
        song.setFeeType((long) (int) localMusic.getFeeType());
        song.setHqHash(localMusic.getHqHash());
        song.setHqFileSize((long) (int) localMusic.getHqFileSize());
        song.setSqHash(localMusic.getSqHash());
        song.setSqFileSize((long) (int) localMusic.getSqFileSize());
        song.setFileId((int) localMusic.getFileId());
        song.setSourceType(1001);
        // For cloud music with a known cloud file, the cloud hash, size, info, id and file name
        // are taken over, and that name replaces the local display name.
        if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag((KGMusic) localMusic, false)) {
            MusicCloudFile musicCloudFile = MusicCloudManager.getInstance().getCloudFileById(localMusic.getSongId());
            if (musicCloudFile != null && musicCloudFile.getCloudInfo() != null) {
                song.setCloudHash(musicCloudFile.getCloudInfo().getHash());
                song.setDisplayName(musicCloudFile.getFileName());
                song.setCloudFileSize(musicCloudFile.getCloudInfo().getFileSize());
                song.setCloudInfo(musicCloudFile.getCloudInfo());
                song.setCloudId(musicCloudFile.getCloudInfo().getId());
            }
        }
        String downLoadPath = SDcardManager.resolvePath("/viper/down_c/default/");
        KGMusic music = song.toKGMusic();
        // The song id is copied onto the KGMusic after conversion, since the KGSong is never given
        // one here.
        music.setSongId(localMusic.getSongId());
        fragment.downloadMusicWithSelector(new KGMusic[]{music}, downLoadPath);
        // Stores this song's file id under key 10043 and clears key 10085, the opposite of
        // downloadList, which stores -1 and the whole list.
        VariableStore.getInstance().putLong(10043, localMusic.getFileId());
        VariableStore.getInstance().putParcelableArray(10085, (Parcelable[]) null);

    }

    private void downloadList(ArrayList<LocalMusic> localMusicList, DelegateFragment fragment) {
        // musics is filled from the front with valid songs only, and valiadLength counts them. A
        // song is skipped when it has no hash and is not cloud music.
        KGMusic[] musics = new KGMusic[localMusicList.size()];
        int valiadLength = 0;

        for (LocalMusic localMusic : localMusicList) {
            if (TextUtils.isEmpty(localMusic.getHash()) && !MusicCloudManager.getInstance().isCloudMusicEntityWithFlag((KGMusic) localMusic, false)) {
                continue;
            }
            musics[valiadLength] = toKGSong(localMusic).toKGMusic();
            musics[valiadLength].setSongId(localMusic.getSongId());
            valiadLength++;
        }

        // For example, four songs with one skipped give valiadLength 3: the partial toast shows
        // and the array is trimmed to three, so no null slot reaches the download. With all songs
        // skipped, nothing is downloaded.
        if (valiadLength == 0) {
            fragment.showToast("第三方歌源，无法下载");
            return;
        } else if (valiadLength < localMusicList.size()) {
            fragment.showToast("部分为第三方歌源，无法下载");
            musics = Arrays.copyOf(musics, valiadLength);
        }

        String downLoadPath = SDcardManager.resolvePath("/viper/down_c/default/");
        VariableStore.getInstance().putLong(10043, -1L);
        // Key 10085 receives the full original list, skipped songs included, not only the songs
        // being downloaded.
        LocalMusic[] audios = new LocalMusic[localMusicList.size()];
        localMusicList.toArray(audios);
        VariableStore.getInstance().putParcelableArray(10085, audios);
        fragment.downloadMusicWithSelector(musics, downLoadPath);
    }

    // 在后台移除所选的全部歌曲
    private void retryDownload() {
        // Unsubscribing first stops an earlier removal from delivering its result after this one
        // starts.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        fragment.showProgressDialog();
        // deleteLocalList runs on an IO thread with retry flag 7 and supportHttp true, and its
        // count is delivered on the main thread.
        subscription = (Subscriber) Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(deleteLocalList(localMusicList, fragment, 7, true));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Integer>() {
                    // The progress dialog is hidden on every path, so it closes whether the
                    // removal returns a count or throws.
                    @Override
                    public void onNext(Integer removedSize) {
                        onRemoveResult(removedSize);
                    }

                    @Override
                    public void onCompleted() {
                        fragment.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fragment.dismissProgressDialog();
                        fragment.showToast(Res_StringRes2.remove_uncached_song_fail);
                    }

                    public void onRemoveResult(Integer removedSize) {
                        fragment.dismissProgressDialog();
                        fragment.showToast(getRemovedTip(removedSize));
                    }

                });
    }

    private KGSong toKGSong(LocalMusic localMusic) {
        // Returns null for a null input; downloadList never passes one, because its loop calls
        // getHash on each entry first.
        if (localMusic == null)
            return null;
        KGSong song = new KGSong("未知来源");
        song.setHash(localMusic.getHash());
        song.setDisplayName(localMusic.getDisplayName());
        song.setSingerName(localMusic.getSingerName());
        song.setBitrate((int) localMusic.getBitrate());
        song.setDuration(localMusic.getDuration());
        song.setMvType((int) localMusic.getMvType());
        song.setSqHash(localMusic.getSqHash());
        song.setSqFileSize(localMusic.getSqFileSize());
        song.setHqHash(localMusic.getHqHash());
        song.setHqFileSize(localMusic.getHqFileSize());
        song.setMvHash(localMusic.getMvHash());
        song.setFeeType((long) (int) localMusic.getFeeType());
        song.setFileId((int) localMusic.getFileId());
        song.setSourceType(1001);
        if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag((KGMusic) localMusic, false)) {
            MusicCloudFile musicCloudFile = MusicCloudManager.getInstance().getCloudFileById(localMusic.getSongId());
            if (musicCloudFile != null && musicCloudFile.getCloudInfo() != null) {
                song.setCloudHash(musicCloudFile.getCloudInfo().getHash());
                song.setDisplayName(musicCloudFile.getFileName());
                song.setCloudFileSize(musicCloudFile.getCloudInfo().getFileSize());
                song.setCloudInfo(musicCloudFile.getCloudInfo());
                song.setCloudId(musicCloudFile.getCloudInfo().getId());
            }
        }
        return song;
    }

    private int deleteLocal(LocalMusic localMusic, DelegateFragment fragment, int retryFlag,
                            boolean supportHttp) {
        // Wraps the song in a one-element list so the single and list paths share deleteLocalList.
        ArrayList<LocalMusic> list = new ArrayList<>();
        list.add(localMusic);
        return deleteLocalList(list, fragment, retryFlag, supportHttp);
    }

    private int deleteLocalList(ArrayList<LocalMusic> localMusicList, DelegateFragment context, int retryFlag,
                                boolean supportHttp) {
        // A null list removes nothing and returns 0; null entries inside the list are skipped by
        // the loop.
        if (localMusicList == null)
            return 0;
        ArrayList<LocalMusic> playingMusicList = new ArrayList<LocalMusic>();
        String filePath = null;
        LocalMusic playingMusic = null;
        for (int i = 0; i < localMusicList.size(); i++) {
            LocalMusic localMusic = localMusicList.get(i);
            if (localMusic == null) {
                continue;
            }
            // The song that PlaybackServiceUtil reports as current is held back in playingMusic
            // and removed from playback separately, after the songs gathered in playingMusicList.
            boolean recover = PlaybackServiceUtil.isCurrentFile(localMusic.getFileId());
            if (recover) {//保留下来一下,最后单独处理
                playingMusic = localMusic;
            } else {
                playingMusicList.add(localMusic);
            }
            // For each non-null song, isTaskStarted is called with the given flags, its download
            // task row is deleted and its track id is dropped from the background service.
            DownloadFacade.isTaskStarted(localMusic.getFileId(), retryFlag, supportHttp);
            DownloadTaskDao.deleteByIdentity(localMusic.getSongId(), localMusic.getFileId(), 0);
            BackgroundServiceUtil.removeTrackId(localMusic.getTrackId());
            String localPath = localMusic.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                // Every KGFile record that shares this local path also gets the isTaskStarted
                // call, not just the song's own file id.
                List<KGFile> files = KGFileDao.queryByPath(localPath);
                if (files != null) {
                    for (KGFile file : files) {
                        DebugLog.print("BLUE","while deleting local music with file delete: foud other file records with same path, we will also delte it  " + file.getFileId() + ", " + file.getFileName());
                        DownloadFacade.isTaskStarted(file.getFileId(), retryFlag, supportHttp);
                    }
                }
            }
        }


        // These songs leave playback in one batch of file ids, and the current song follows in its
        // own call.
        if (playingMusicList.size() > 0) {
            long[] audioIds = new long[playingMusicList.size()];
            for (int i = 0; i < playingMusicList.size(); i++) {
                if (playingMusicList.get(i) == null) {
                    continue;
                }
                audioIds[i] = ((LocalMusic) playingMusicList.get(i)).getFileId();
            }
            PlaybackServiceUtil.removeSongs(audioIds);
        }
        if (playingMusic != null) {
            PlaybackServiceUtil.removeSongs(new long[]{playingMusic.getFileId()});
        }


        // The DAO receives every entry, nulls included, and its result is compared with the list
        // size below to tell full success from partial success.
        LocalMusic[] audios = new LocalMusic[localMusicList.size()];
        localMusicList.toArray(audios);
        int result = LocalMusicDao.deleteLocalMusics(audios);
        // The broadcast needs a result above zero and a non-null first entry. Its _id is the first
        // song's file id, and the id list, with -1 for null entries, is added only when result >
        // 1. For example, three songs with file ids 11, 12 and 13 give _id 11 and the list [11,
        // 12, 13].
        if (result > 0 && localMusicList.get(0) != null) {
            Intent intent = new Intent("com.zaltatro.viper.delete_audio_over");
            intent.putExtra("_id", localMusicList.get(0).getFileId());
            if (result > 1) {
                long idlist[] = new long[audios.length];
                int i = 0;
                for (LocalMusic audio : audios) {
                    if (audio != null) {
                        idlist[i++] = audio.getFileId();
                    } else {
                        idlist[i++] = -1L;
                    }
                }
                intent.putExtra("key_intent_del_file_id_list", idlist);
            }
            BroadcastUtils.send(intent);
        }
        // The local flag is cleared for every song when all rows were deleted, or for the first
        // song on a one-row delete. The path comes from the attached KGFile, or else from a
        // lookup by file id.
        if (result > 0 && (result == 1 || result == localMusicList.size())) {
            // With three songs, result 3 clears all three, result 1 clears only the first, and
            // result 2 skips clearing entirely.
            int clearCount = result == localMusicList.size() ? result : 1;
            for (int i = 0; i < clearCount; i++) {
                LocalMusic localMusic = localMusicList.get(i);
                if (localMusic == null) {
                    continue;
                }
                filePath = null;
                KGFile kgFile;
                if (localMusic.getKGFile() == null) {
                    kgFile = DownloadFacade.getFileById(localMusic.getFileId());
                    if (kgFile != null) {
                        filePath = kgFile.getLocalFilePath();
                    }
                } else {
                    kgFile = localMusic.getKGFile();
                    filePath = kgFile.getLocalFilePath();
                }
                // filePath is reset for each song, so a song whose file cannot be found passes
                // null rather than the previous song's path.
                ScanUtil.LocalFlagCache.removeLocalFlag(filePath);
            }
        }
        if (result > 0 && result == localMusicList.size()) {
            // 只有全部操作执行成功，才清理任务记录
            for (LocalMusic localMusic : localMusicList) {
                DownloadFacade.removeTask(localMusic.getFileId(), FileHolders.localHolder);
            }
        }

        return result;
    }

    @Override
    public void onNegativeClick() {
    }

    /**
     * Option id 0 downloads again and id 1 removes; releaseBlur picks the whole list or only
     * localMusic.
     */
    @Override
    public void onOptionClick(DialogOption option) {
        switch (option.getId()) {
            case 0:// 重新下载
                // Retry dismisses before starting the download, while removal dismisses after its
                // work and toast.
                dismiss();
                if (releaseBlur()) {
                    downloadList(localMusicList, fragment);
                } else {
                    downloadSingle(localMusic, fragment);
                }
                break;
            case 1:// 删除
                if (releaseBlur()) {
                    // The list removal is asynchronous and reports through the observer; the
                    // single removal below runs on this thread.
                    retryDownload();
                } else {// 单首
                    int removedSize = deleteLocal(localMusic, fragment, 7, true);
                    // Only exactly one removed song counts as success; zero shows the failure
                    // message.
                    if (removedSize == 1) {
                        fragment.showToast(getRemovedTip(removedSize));
                    } else {
                        fragment.showToast(Res_StringRes2.remove_uncached_song_fail);
                    }
                }
                dismiss();
                break;
            default:
                break;

        }
    }

}
