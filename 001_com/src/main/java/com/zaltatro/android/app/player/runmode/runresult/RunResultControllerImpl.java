package com.zaltatro.android.app.player.runmode.runresult;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.android.app.player.runmode.runresult.contract.RunResultController;
import com.zaltatro.android.app.player.runmode.runresult.contract.RunResultView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Drives the run result screen: plays a song of the run's list and follows its play state, loads
 * the chosen picture off the main thread, and asks before the screen closes.
 */
public class RunResultControllerImpl implements RunResultController {

    private final RunResultView view;
    private Subscription imageSubscription;
    private String playingHash;

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.setSongPlaying(playingHash != null && PlaybackServiceUtil.isPlaying()
                    && playingHash.equals(PlaybackServiceUtil.getCurrentHash()));
        }
    };

    public RunResultControllerImpl(RunResultView view) {
        this.view = view;
        IntentFilter filter = new IntentFilter("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.metachanged");
        BroadcastUtils.registerLocal(playStateReceiver, filter);
    }

    @Override
    public void playSong(KGMusicWrapper song, int position) {
        if (song == null) {
            return;
        }
        playingHash = song.getHash();
        PlaybackServiceUtil.playAll(view.getBaseActivity(), new KGMusicWrapper[]{song}, 0, -1L, false,
                view.getBaseActivity().getMusicFeesDelegate());
    }

    @Override
    public void showImage(final String imagePath, boolean defaultImage) {
        if (defaultImage) {
            view.showRoutePicture(null, true);
            return;
        }
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
        imageSubscription = Observable.just(imagePath).subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        return BitmapFactory.decodeFile(path);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null) {
                            view.showRoutePicture(bitmap, false);
                        }
                    }
                });
    }

    @Override
    public void prepareClose() {
        if (playingHash != null && playingHash.equals(PlaybackServiceUtil.getCurrentHash())
                && PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
    }

    @Override
    public Dialog createCloseDialog() {
        MessageDialog dialog = new MessageDialog(view.getBaseActivity());
        dialog.setButtonMode(2);
        dialog.setMessageRes(R.string.kg_runmode_result_close_tips);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                view.getBaseActivity().finish();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        return dialog;
    }

    @Override
    public void release() {
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
        BroadcastUtils.unregisterReceiver(playStateReceiver);
    }
}
