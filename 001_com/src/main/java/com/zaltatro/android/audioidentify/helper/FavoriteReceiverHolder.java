/*
 * Keeps one lazily created local broadcast receiver for cloud-music result broadcasts, and reacts
 * only to those tagged identify_operation_fav, the tag AddFavoriteTask passes. Creating the
 * singleton registers the receiver. releaseInstance unregisters it and clears the field, so the
 * next getInstance builds and registers a fresh receiver. On a successful result the receiver
 * broadcasts an audio-list refresh and shows a toast chosen by the result code.
 */
package com.zaltatro.android.audioidentify.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.viper.R;

public class FavoriteReceiverHolder {
    public static volatile FavoriteReceiverHolder instance;
    private FavoriteReceiver receiver;

    private FavoriteReceiverHolder() {
        setupReceiver();
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and the lock makes sure only one receiver is registered.
     */
    public static FavoriteReceiverHolder getInstance() {
        if (instance == null) {
            synchronized (FavoriteReceiverHolder.class) {
                if (instance == null) {
                    instance = new FavoriteReceiverHolder();
                }
            }
        }
        return instance;
    }

    /**
     * After this call, getInstance creates a new holder, and creating it registers a new receiver.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    private void setupReceiver() {
        this.receiver = new FavoriteReceiver();
        register();
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        BroadcastUtils.registerLocal(receiver, intentFilter);
    }

    public void unregister() {
        BroadcastUtils.unregisterReceiver(receiver);
    }

    public void destroy() {
        unregister();
    }

    /**
     * Inner class, so it belongs to the holder that registered it. Its onReceive only filters the
     * intent and unpacks the extras for handleResult.
     */
    private class FavoriteReceiver extends BroadcastReceiver {

        public FavoriteReceiver() {
        }

        /**
         * Failures are dropped. Code 0 shows the added toast, while 2 and 1 show the two
         * fee-related toasts. Any other code still refreshes the audio lists but shows no toast.
         */
        public void handleResult(boolean isSuccess, boolean isShowDialog, int cloudm) {
            if (!isSuccess) {
                return;
            }

            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
            if (cloudm == 0) {
                CustomToast.showIconToastById(KGApplication.getContext(), R.drawable.common_toast_favorite, R.string.add_favourite, 0).show();
            } else if (cloudm == 2) {
                CustomToast.showIconToastById(KGApplication.getContext(), R.drawable.common_toast_fail, R.string.fees_cloud_fail_need_buy, 0).show();
            } else if (cloudm == 1) {
                CustomToast.showIconToastById(KGApplication.getContext(), R.drawable.common_toast_fail, R.string.fees_cloud_success_some_need_buy, 0).show();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // When an extra is missing, the defaults are success, show-dialog and result code 0,
            // so a bare tagged broadcast counts as a plain successful add.
            if ("android.intent.action.cloudmusic.success".equals(intent.getAction()) && intent.getStringExtra("android.intent.action.cloudmusic.success.tag").equals("identify_operation_fav")) {
                handleResult(intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true), intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true), intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0));
            }
        }
    }


}
