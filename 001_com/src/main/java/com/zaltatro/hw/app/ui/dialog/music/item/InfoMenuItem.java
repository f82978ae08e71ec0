/*
 * Menu entry that gathers technical audio details for the song and then opens the music info
 * dialog. The lookup runs on an io thread. If the song is the one currently in the player, its
 * info comes from the player; otherwise a local file for the song is located and probed. The
 * result arrives on the main thread, is copied onto the KGMusic (sample rate, bit depth, bitrate,
 * channels, format), and the dialog is opened with that song.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.ui.dialog.music.MusicInfoDialog;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoMenuItem extends MusicMenuItem {

    public InfoMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_info);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_info);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
        Observable.create(new Observable.OnSubscribe<AudioInfo>() {
            @Override
            public void call(Subscriber<? super AudioInfo> subscriber) {
                // Stays null when neither source yields info; null is still emitted, so the dialog
                // opens anyway.
                AudioInfo audioInfo = null;
                // 正在播放的歌曲直接取播放器中的音频信息，否则读取本地文件
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                // The player's song counts as this one only when the music ids are equal.
                if (wrapper != null && wrapper.getMusicId() == music.getMusicId()) {
                    audioInfo = PlaybackServiceUtil.getCurrentAudioInfo();
                } else {
                    ScanUtil.LocalFileMatch localFileMatch = ScanUtil.findLocalFileInfo(music.getDisplayName(), music.getHash());
                    // The quality reported by the scan match is passed as the only quality to
                    // choose a file for.
                    KGFile localFile = AudioPlaybackUtils.getKGFileToPlay(music,
                            new AudioQuality[]{AudioQuality.fromCode(localFileMatch.quality)});
                    // Only a file that passes the local check is probed for audio info; otherwise
                    // audioInfo stays null.
                    if (ScanUtil.checkLocalFile(localFile, false)) {
                        audioInfo = PlaybackServiceUtil.getAudioInfo(localFile.getFilePath());
                    }
                }
                // Exactly one value is emitted and then completion, so onNext below runs once per
                // activation.
                subscriber.onNext(audioInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<AudioInfo>() {
                    @Override
                    public void onNext(AudioInfo audioInfo) {
                        super.onNext(audioInfo);
                        // With null info the song's existing fields are left unchanged and the
                        // dialog shows them as they are.
                        if (audioInfo != null) {
                            music.setSampleRate(audioInfo.getSampleRate());
                            music.setBitDepth(audioInfo.getBitDepth());
                            music.setBitrate(audioInfo.getBitrate());
                            music.setChannels(audioInfo.getChannels());
                            music.setMimeType(audioInfo.getFormat());
                        }
                        // Runs on the main thread after the fields are set, so the dialog sees the
                        // updated values.
                        MusicInfoDialog.open(fragment.getContext(), fragment, music);
                    }
                });
    }
}
