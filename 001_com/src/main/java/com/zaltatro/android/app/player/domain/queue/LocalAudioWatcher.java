/*
 * Watches app-local broadcasts for five actions about music packages, membership, purchases and
 * user login or logout. When fee handling is enabled, each such broadcast runs the onChange hook
 * and then sends a local-audio-change intent. The singleton registers its receiver once, when it
 * is first created, and stop unregisters it.
 */
package com.zaltatro.android.app.player.domain.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;

/**
 * 监听音乐包、会员、购买及登录状态变化，并通知本地音频发生变化
 */
public class LocalAudioWatcher {

    /**
     * Declared volatile so that the double-checked lock in getInstance sees a fully constructed
     * instance from any thread.
     */
    private static volatile LocalAudioWatcher instance;

    /**
     * Lazily creates the single instance under a class lock and registers its receiver at once, so
     * the first call starts listening. After stop, the cached instance is returned as is, and
     * calling getInstance again does not register the receiver again.
     */
    public static LocalAudioWatcher getInstance() {
        if (instance == null) {
            synchronized (LocalAudioWatcher.class) {
                if (instance == null) {
                    instance = new LocalAudioWatcher();
                    instance.register();
                }
            }
        }
        return instance;
    }

    /**
     * Empty hook that runs on every accepted broadcast and on notifyChange; it does nothing unless
     * a subclass overrides it.
     */
    public void onChange() {

    }

    /**
     * Runs the hook directly, skipping both the fee check and the local-audio broadcast.
     */
    public void notifyChange(){
        onChange();
    }

    public void stop() {
        unregister();
    }

    /**
     * Null while unregistered; register and unregister use it as their guard, so repeated calls to
     * either one do nothing.
     */
    private MusicChangeReceiver receiver;

    private void register() {
        if (receiver == null) {
            receiver = new MusicChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.viper.action.music_package_state_change");
            filter.addAction("com.zaltatro.viper.action.vip_state_change");
            filter.addAction("com.zaltatro.viper.action.buy_music_success");
            filter.addAction("com.zaltatro.viper.user_login_success");
            filter.addAction("com.zaltatro.viper.user_logout");
            BroadcastUtils.registerLocal(receiver, filter);
        }
    }

    private void unregister() {
        if (receiver != null) {
            BroadcastUtils.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class MusicChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With fees disabled, a broadcast is ignored completely: neither the hook nor the
            // rebroadcast happens.
            if (!MusicFeeHelper.isFeeEnabled()) {
                return;
            }
            onChange();
            //通知本地音频发生变化
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.local_audio_change"));
        }
    }
}
