/*
 * Sets a ringtone from an online song, a local song, or a task started from an activity. The
 * online and local paths first let songs that may play without fee go to downloadSong. Otherwise
 * they resolve a source file on an IO thread and open an editor on the main thread, bound to the
 * fragment's DESTROY_VIEW event. Those two paths dereference fragment, so they need the fragment
 * constructor; setRingtoneForTask uses activity and needs the activity constructor.
 */
package com.zaltatro.framework.musicfees.task.ringtone;

import android.text.TextUtils;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.menu.RingtoneDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeChecker;
import com.zaltatro.framework.musicfees.task.ringtone.info.RingtoneInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RingtoneSetter<T> extends BaseRingtoneTask<T> {
    private static String tag = "d";

    public RingtoneSetter(AbsBaseActivity activity, T target) {
        super(activity, target);
    }

    public RingtoneSetter(DelegateFragment fragment, FeeCallback feeDelegate, T target) {
        super(fragment, feeDelegate, target);
    }

    /**
     * 设置在线铃声
     */
    public void setRingtoneForOnline() {
        if (DebugLog.isDebug())
            DebugLog.e(tag, "setRingtoneForOnLine[" + ringtoneInfo.toString());

        // When MusicFeeChecker allows play without fee, the song is handed to downloadSong with a
        // null file and the fee callback, and the method ends.
        if (MusicFeeChecker.canPlayWithoutFee(ringtoneInfo.getFeeType(), ringtoneInfo.getPayType(),
                ringtoneInfo.getFailProcess(), ringtoneInfo.getChargeStatus())) {
            PlaybackServiceUtil.downloadSong(ringtoneInfo.getSong(), null, feeDelegate);
            return;
        }

        if (DebugLog.isDebug())
            DebugLog.e(tag, "setRingtoneForOnLine 2");


        // Enabled before either branch. The pipeline below is then bound to the fragment's
        // DESTROY_VIEW event, so a result arriving after the view is destroyed is dropped.
        fragment.enableRxLifeDelegate();
        // Only a chargeable privilege that is not yet purchased reaches the editor flow. Anything
        // else goes to downloadSong with the fee delegate taken from the fragment's context rather
        // than feeDelegate.
        if (FeeChecker.isChargeable(ringtoneInfo.getPrivilege()) && !FeeChecker.isPurchased(ringtoneInfo.getPrivilege())) {
            Observable.just(target)
                    .map(new Func1<T, KGFile>() {
                        @Override
                        public KGFile call(T t) {
                            // 本地已有非无损文件则直接使用
                            KGFile sqfile = RingtoneFileHelper.findNonSuperFile(ringtoneInfo.getHash());
                            if (sqfile != null) {
                                return sqfile;
                            }
                            // With no local non-super file, the info supplies one at
                            // getRingtoneQuality, so a super playback setting asks for high. A
                            // cloud file with a blank path gets it filled from the local scan.
                            KGFile result = ringtoneInfo.getFile(RingtoneFileHelper.getRingtoneQuality());
                            if (ringtoneInfo.isCloud()) {
                                RingtoneFileHelper.fillMissingPath(result);
                            }

                            return result;
                        }
                    })
                    .map(new Func1<KGFile, KGFile>() {
                        @Override
                        public KGFile call(KGFile kgFile) {
                            // 解密铃声文件
                            KGFile decryptedFile = FileDecryptor.decryptNormalFile(kgFile);
                            return decryptedFile;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY_VIEW))
                    .cast(KGFile.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<KGFile>() {
                        @Override
                        public void call(KGFile kgFile) {
                            // An empty or missing path means the file is not on disk. The editor
                            // is then opened only with network available and online mode;
                            // otherwise a toast or the offline dialog ends the flow. A file
                            // present locally skips both checks.
                            if (TextUtils.isEmpty(kgFile.getFilePath()) ||
                                    !FileUtils.isExist(kgFile.getFilePath())) {

                                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                                    fragment.showToast(R.string.no_network);
                                    return;
                                }
                                if (!LoginManager.isOnlineMode()) {
                                    DisplayUtils.showOfflineDialog(fragment.getContext());
                                    return;
                                }
                            }

                            NavigationUtils.startRecordAndDiyOnline(fragment, kgFile,
                                    ringtoneInfo.isCloud());
                        }
                    });
        } else {
            // This two-argument downloadSong call passes no KGFile.
            PlaybackServiceUtil.downloadSong(ringtoneInfo.getSong(), fragment.getContext()
                    .getMusicFeesDelegate());
        }
    }

    /**
     * 设置本地铃声
     */
    public void setRingtoneForLocal() {
        if (DebugLog.isDebug())
            DebugLog.e(tag, "setRingtoneForOnLocal[" + ringtoneInfo.toString());

        if (MusicFeeChecker.canPlayWithoutFee(ringtoneInfo.getFeeType(), ringtoneInfo.getPayType(),
                ringtoneInfo.getFailProcess(), ringtoneInfo.getChargeStatus())) {
            PlaybackServiceUtil.downloadSong(ringtoneInfo.getSong(), null, feeDelegate);
            return;
        }

        if (DebugLog.isDebug())
            DebugLog.e(tag, "setRingtoneForOnLocal 2");

        fragment.enableRxLifeDelegate();
        // Unlike the online path there is no privilege check: every local song that is not free
        // goes through this pipeline.
        Observable.just(target)
                .map(new Func1<T, KGFile>() {
                    @Override
                    public KGFile call(T t) {
                        // 本地已有可用文件则直接使用
                        KGFile sqfile = RingtoneFileHelper.findPlayableFile(ringtoneInfo.getHash());
                        if (sqfile != null) {
                            return sqfile;
                        }
                        // This is the fallback when no usable local record exists; the filter
                        // below decides whether this file is actually on disk.
                        return ringtoneInfo.getFile(RingtoneFileHelper.getRingtoneQuality());
                    }
                }).filter(new Func1<KGFile, Boolean>() {
            // Runs on the IO thread. A file with no local entry triggers downloadSong with the fee
            // callback and is dropped, so the subscriber never sees it. A kept file gets a blank
            // path filled from the scan.
            @Override
            public Boolean call(KGFile kgFile) {
                //文件本地还是存在
                if (!ScanUtil.hasLocalFileEntry(kgFile)) {
                    PlaybackServiceUtil.downloadSong(ringtoneInfo.getSong(), feeDelegate);
                    return false;
                }
                RingtoneFileHelper.fillMissingPath(kgFile);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY_VIEW))
                .cast(KGFile.class)
                .subscribe(new Action1<KGFile>() {
                    @Override
                    public void call(KGFile kgFile) {
                        // 极品文件进特殊编辑器对话框
                        if (MusicFeeChecker.isHighQualityFile(kgFile)) {
                            // 解密无损文件
                            KGFile sqkgFile = FileDecryptor.decryptSQFile(kgFile);
                            // For high-quality files the dialog receives the SQ result, which
                            // comes from the hash-named cache when it exists and is marked super
                            // quality.
                            new RingtoneDialog(fragment.getActivity(), sqkgFile).show();
                        } else {
                            // In both branches decryption happens inside the subscriber, so it
                            // runs on the main thread after observeOn rather than on the IO
                            // scheduler as in the online path.
                            KGFile decryptedFile = FileDecryptor.decryptNormalFile(kgFile);
                            // 普通文件直接跳转特效编辑
                            NavigationUtils.startRecordAndDiyFromLocal(fragment, decryptedFile,
                                    false);
                        }
                    }
                });
    }

    /**
     * Activity variant. It has no free-play or privilege check and is not bound to a lifecycle
     * event. Its source choice and decryption match the online path.
     */
    public void setRingtoneForTask() {
        // Returns without action when the factory produced no info for the target.
        if (ringtoneInfo == null) return;
        Observable.just(ringtoneInfo).map(new Func1<RingtoneInfo, KGFile>() {
            @Override
            public KGFile call(RingtoneInfo t) {
                // A local non-super file is preferred. Otherwise a file at the ringtone quality is
                // taken, with a blank cloud path filled from the scan.
                KGFile sqfile = RingtoneFileHelper.findNonSuperFile(t.getHash());
                if (sqfile != null) {
                    return sqfile;
                }
                KGFile result = t.getFile(RingtoneFileHelper.getRingtoneQuality());
                if (t.isCloud()) {
                    RingtoneFileHelper.fillMissingPath(result);
                }

                return result;
            }
        }).map(new Func1<KGFile, KGFile>() {
            @Override
            public KGFile call(KGFile kgFile) {
                // 解密铃声文件
                KGFile decryptedFile = FileDecryptor.decryptNormalFile(kgFile);
                return decryptedFile;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGFile>() {
                    @Override
                    public void call(KGFile kgFile) {
                        // This applies the same network and online-mode gate as the online path,
                        // using the activity for the toast and the offline dialog.
                        if (TextUtils.isEmpty(kgFile.getFilePath()) ||
                                !FileUtils.isExist(kgFile.getFilePath())) {

                            if (!DisplayUtils.isNetworkAvailable(activity)) {
                                activity.showToast(R.string.no_network);
                                return;
                            }
                            if (!LoginManager.isOnlineMode()) {
                                DisplayUtils.showOfflineDialog(activity);
                                return;
                            }
                        }
                        NavigationUtils.startRecordAndDiyFromActivity(activity, kgFile,
                                ringtoneInfo.isCloud());
                        // After the editor opens, the play-time statistic state is set to 2, and
                        // timing starts again only if playback is active.
                        PlayTimeStatistics.setCurrentState(2);
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlayTimeStatistics.startStatistic();
                        }
                    }
                });
    }

}
