/*
 * Opens a local song for ringtone editing. Fee-free files go straight to
 * PlaybackServiceUtil.downloadSong with the fee callback. Other files are decrypted on an IO
 * thread and then opened on the main thread: high-quality files in RingtoneDialog, the rest in the
 * local record-and-DIY editor. The pipeline is bound to the fragment's DESTROY_VIEW event, so a
 * result that arrives after the view is destroyed opens nothing.
 */
package com.zaltatro.framework.musicfees.task.ringtone;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.menu.RingtoneDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.musicfees.privilege.MusicFeeChecker;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalMusicPlayer {

    private DelegateFragment fragment;
    private FeeCallback feeDelegate;

    public LocalMusicPlayer(DelegateFragment fragment, FeeCallback feeDelegate) {
        this.fragment = fragment;
        this.feeDelegate = feeDelegate;
    }

    public void play(LocalMusic data) {
        KGFile defaultFile = data.getKGFile();
        // The free check uses the file as stored in the LocalMusic, before any decryption.
        if (MusicFeeChecker.isFeeFreeFile(defaultFile)) {
            PlaybackServiceUtil.downloadSong(KGSong.fromLocalMusic(data), defaultFile, feeDelegate);
        } else {
            decryptAndNavigate(fragment, defaultFile);
        }
    }

    private void decryptAndNavigate(final DelegateFragment fragment, KGFile file) {
        Observable.just(file).map(new Func1<KGFile, KGFile>() {
            @Override
            public KGFile call(KGFile file) {
                // The decrypt choice here is made again on the returned file in the subscriber,
                // where a decryptSQFile result already carries super quality.
                return MusicFeeChecker.isHighQualityFile(file) ?
                        FileDecryptor.decryptSQFile(file) : FileDecryptor.decryptNormalFile(file);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.fragment.bindUntilEvent(LifecycleEvent2.DESTROY_VIEW)).cast(KGFile.class)
                .subscribe(new Action1<KGFile>() {
                    @Override
                    public void call(KGFile kgFile) {
                        // This check runs on the prepared file, which for a decrypted normal file
                        // is a copy with the new path and size.
                        if (MusicFeeChecker.isHighQualityFile(kgFile)) {
                            new RingtoneDialog(fragment.getActivity(), kgFile).show();
                        } else {
                            // 普通文件直接跳转特效编辑
                            NavigationUtils.startRecordAndDiyFromLocal(fragment, kgFile, false);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The file could not be prepared, so nothing is opened.
                    }
                });
    }
}
