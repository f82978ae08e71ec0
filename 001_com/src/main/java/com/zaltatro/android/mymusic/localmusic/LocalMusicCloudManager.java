/*
 * Gathers the cloud-upload steps for local songs behind one process-wide instance. uploadFiles
 * checks network, service and login, converts the chosen cloud files to LocalMusic and finds which
 * of them are already in the cloud. It then either asks the user through showDuplicateDialog or
 * goes straight on. Both paths compare the summed local file sizes with the remaining cloud space,
 * repeat the network and login check, report to the UploadCallback and pass the list to
 * MusicCloudUploadManager. In the duplicate dialog the user can drop existing songs through
 * removeExisting; when every song already exists, that choice deletes the songs that have a cloud
 * id instead of uploading.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.ItemState;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.scan.FileTypeUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 集中处理本地歌曲云端相关业务。
 */
public class LocalMusicCloudManager {

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder{
        public static LocalMusicCloudManager INSTANCE = new LocalMusicCloudManager();
    }

    public static LocalMusicCloudManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocalMusicCloudManager(){

    }


    /**
     * Passes the list straight to MusicCloudUploadManager and does no network, login or capacity
     * check itself.
     */
    public void upload(List<LocalMusic> list, SongSelection songSelection, MusicCloudUploadManager.UploadCallback callback) {
        MusicCloudUploadManager.getInstance().uploadLocalMusicWithCallback(list, songSelection, callback);
    }

    /**
     * 上传之前需要验证网络
     * @param delegateFragment
     * @return
     */
    public boolean checkNetworkAndLogin(DelegateFragment delegateFragment) {
        // The checks run in order and stop at the first failure: no network shows a toast, a
        // cleared service flag shows the offline dialog, and no logged-in user opens the login
        // page; the result is true only if all three pass.
        if (!NetworkUtils.isAvailable(delegateFragment.getContext())) {
            delegateFragment.showToast("未找到可用的网络连接");
            return false;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showOfflineDialog(delegateFragment.getContext());
            return false;
        }
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(delegateFragment.getContext(), false, "");
            return false;
        }
        return true;
    }

    /**
     * Wraps the single file in a list so that single and batch uploads go through the same checks.
     */
    public void uploadFile(final DelegateFragment delegateFragment, MusicCloudFile cloudFile,
                           final MusicCloudUploadManager.UploadCallback callback,
                           final SongSelection songSelection) {
        List<MusicCloudFile> list = new ArrayList<MusicCloudFile>();
        list.add(cloudFile);
        uploadFiles(delegateFragment, list, callback, songSelection);
    }

    public void uploadFiles(final DelegateFragment delegateFragment, final List<MusicCloudFile> list,
                            final MusicCloudUploadManager.UploadCallback callback,
                            final SongSelection songSelection) {
        // A failure here returns without calling the callback; the user has already seen a toast,
        // dialog or login page.
        if (!checkNetworkAndLogin(delegateFragment)) {
            return;
        }
        if (list != null && !list.isEmpty()) {

            // Only this copy is iterated; the later filtering in the dialog acts on
            // localMusicList, never on the caller's list.
            List<MusicCloudFile> files = new ArrayList<>(list);
            List<LocalMusic> localMusicList = new ArrayList<LocalMusic>();

            for (MusicCloudFile musicCloudFile : files) {
                localMusicList.add(MusicCloudFile.toLocalMusic(musicCloudFile));
            }

            //是否需要检查重复性
            List<Long> existences = new ArrayList<Long>();//符合条件的fileID
            // Collects the file ids of songs that isCloudMusicWithoutSync reports as already in
            // the cloud.
            for (LocalMusic localMusic : localMusicList) {
                boolean has = MusicCloudManager.getInstance().isCloudMusicWithoutSync((KGMusic) localMusic);
                if (has) {
                    existences.add(localMusic.getFileId());
                }
            }

            // The dialog appears only when at least one song is already in the cloud and the first
            // song's cloud id is 0 or less; otherwise every song goes on to the capacity check
            // directly.
            boolean needToCheckExistence = !existences.isEmpty() && localMusicList.get(0).getCloudId() <= 0;

            if (needToCheckExistence) {
                showDuplicateDialog(delegateFragment.getContext(), localMusicList, existences, new UploadConfirmListener() {
                    @Override
                    public void onConfirmed(List<LocalMusic> list, int used) {
                        // The list here is whatever the dialog passed: either all songs or only
                        // the new ones. Running out of space reports -3, with a toast for VIP
                        // users and a capacity tip for everyone else.
                        if (getInstance().checkOverRemainStorage(list)) {
                            if (callback != null) {
                                callback.onError(-3);
                            }
                            //弹出容量不足提示。
                            if (UserVipHelper.isVipValid()) {
                                //会员用户容量不足，只弹出 toast 提示。
                                delegateFragment.showToast("可用容量已满");
                            } else {
                                //非会员用户容量不足，弹出提示对话框。
                                CloudCapacityHelper.getInstance().showCapacityTip(delegateFragment, 2);
                            }
                        } else {
                            // Checked again because the user may have waited on the dialog; a
                            // failure reports -2.
                            if (!checkNetworkAndLogin(delegateFragment)) {
                                if (callback != null) {
                                    callback.onError(-2);
                                }
                                return;
                            }
                            // onFinish is called before upload starts, so it marks the end of the
                            // checks, not of the upload.
                            if (callback != null) {
                                callback.onFinish();
                            }
                            //上传
                            upload(list, songSelection, callback);
                        }
                    }
                });
            } else {
                // On this path, running out of space is reported to the callback as -2.
                if (getInstance().checkOverRemainStorage(localMusicList)) {
                    if (callback != null) {
                        callback.onError(-2);
                    }
                    //弹出容量不足提示。
                    if (UserVipHelper.isVipValid()) {
                        //会员用户容量不足，只弹出 toast 提示。
                        delegateFragment.showToast("可用容量已满");
                    } else {
                        //非会员用户容量不足，弹出提示对话框。
                        CloudCapacityHelper.getInstance().showCapacityTip(delegateFragment, 2);
                    }
                } else {
                    if (!checkNetworkAndLogin(delegateFragment)) {
                        if (callback != null) {
                            callback.onError(-2);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                    //上传
                    upload(localMusicList, songSelection, callback);
                }
            }
        }
    }

    /**
     * 检查可用容量
     *
     * @param musicList
     * @return
     */
    public boolean checkOverRemainStorage(List<LocalMusic> musicList) {
        // Only non-null album candidates with cloud info and an existing local file add to the
        // size. For example, files of 4 MB and 6 MB against 8 MB remaining give true; an empty
        // list gives true only if the remaining space is negative.
        long needUploadSize = 0l;
        for (LocalMusic myMusic : musicList) {
            if (myMusic != null && myMusic.isAlbumCandidate() && myMusic.getCloudInfo() != null) {
                String localPath = myMusic.getCloudInfo().getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        needUploadSize += file.length();
                    }
                }
            }
        }
        long remainSize = MusicCloudManager.getInstance().getRemainingSpace();
        if (DebugLog.isDebug) {
            DebugLog.log("LocalMusicCloudManager", "checkOverRemainStorage remainSize: " + remainSize + " needUploadSize: " + needUploadSize);
        }
        return remainSize < needUploadSize;
    }

    /**
     * 移除已存在于云端的文件
     *
     * @param isclear
     * @param data
     * @param existences
     */
    public void removeExisting(boolean isclear, List<LocalMusic> data, List<Long> existences) {
        // Does nothing unless isclear is true; otherwise removes, in place, each entry whose file
        // id is in existences.
        if (isclear) {
            Iterator<LocalMusic> controlIterator = data.listIterator();
            while (controlIterator.hasNext()) {
                LocalMusic currentValue = (LocalMusic) controlIterator.next();
                if (existences.contains(currentValue.getFileId())) {//如果存在于云端
                    controlIterator.remove();
                }
            }
        }
    }

    /**
     * 弹出提示对话框
     *
     * @param context
     * @param localMusicList
     * @param existFileIds
     * @param listener
     */
    public void showDuplicateDialog(Context context, final List<LocalMusic> localMusicList, final List<Long> existFileIds, final UploadConfirmListener listener) {
        // size counts the songs already in the cloud and total counts all songs; when the two are
        // equal nothing new is left, which changes both the message and what the negative button
        // does.
        final int size = existFileIds.size();
        final int total = localMusicList.size();

        final MessageDialog dialog = new MessageDialog(context);
        if (total == size) {
            if(size == 1){
                dialog.setMessage("该歌曲已存在，继续上传将替换原文件。");
            }else {
                dialog.setMessage(size + "首歌曲已存在，继续上传将替换原文件。");
            }
            dialog.setNegativeText("");
        } else {
            dialog.setMessage(size + "首歌曲已存在，继续上传将替换原文件。");
            dialog.setNegativeText("只上传新文件");
        }
        dialog.setPositiveText("");
        dialog.setTitleVisible(false);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Confirms the whole list, duplicates included, so existing cloud files get
                // replaced; the count comes from countUploadable.
                int count = countUploadable(localMusicList);
                if (listener != null) {
                    listener.onConfirmed(localMusicList, count);
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onNegativeClick() {
                // When every song already exists, nothing is uploaded: each song with a cloud id
                // is passed to LocalMusicDeleter, its cloud file record is deleted by dlink, and a
                // PageInfo2 and an ItemState event are posted on EventBus; the listener is not
                // called.
                if (total == size) {

                    for (LocalMusic m : localMusicList) {
                        if (m != null && m.getCloudId() > 0) {
                            LocalMusicDeleter.deleteLocalMusic(new LocalMusic[]{m});
                            MusicCloudFileDao.deleteByDlink(m.getDlink());
                            PageInfo2 invent = new PageInfo2();
                            invent.total = 5;
                            EventBus.getDefault().post(invent);
                            EventBus.getDefault().post(new ItemState(true, m.getDlink(), -1));
                        }
                    }
                } else {
                    // Otherwise the duplicates are removed from localMusicList in place, and only
                    // the remaining new songs are confirmed.
                    removeExisting(true, localMusicList, existFileIds);
                    final int okLocalCounts = countUploadable(localMusicList);
                    if (listener != null) {
                        listener.onConfirmed(localMusicList, okLocalCounts);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Album candidates count only if their path is an audio path, while null entries and
     * non-candidates always count; for example, one audio candidate, one non-audio candidate and
     * one non-candidate give 2.
     */
    private int countUploadable(List<LocalMusic> list) {
        int count = 0;
        for (LocalMusic local : list) {
            if (local != null && local.isAlbumCandidate()) {
                if (FileTypeUtils.isAudioPath(local.getFilePath())) {
                    count++;
                }
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows the given message in a dialog with no title and no click listener.
     */
    public void showMessageDialog(Context context, String message) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setButtonMode(1);
        dialog.setPositiveText("");
        dialog.setTitleVisible(false);
        dialog.show();
    }

    /**
     * Receives the songs to upload and the count from countUploadable.
     */
    public interface UploadConfirmListener {
        void onConfirmed(List<LocalMusic> list, int used);
    }
}
