/*
 * Relays playback, lyric, lock and music-identify broadcasts to one desk-lyric listener, and
 * forwards direct commands to that listener. A caller stores the listener with the static
 * setListener, which every controller instance shares. It then calls registerReceiver so the inner
 * receiver gets the listed actions; unregisterReceiver undoes that registration and the lyric
 * refresh manager's. onReceive maps each action to a fixed set of listener calls, and every call
 * is skipped while no listener is stored, so broadcasts that arrive before setListener are dropped
 * rather than queued. Show and hide requests for the one-pixel page go to OnePxPageHelper instead
 * of the listener.
 */
package com.zaltatro.framework.service.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zaltatro.android.appwidget.OnePxPageHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class MiniLyricController
{
    /**
     * Used only for OnePxPageHelper.getInstance calls from the receiver; the receiver's onReceive
     * has its own context parameter that shadows this name, so those calls qualify it with
     * MiniLyricController.this.
     */
    private Context context;
    /**
     * Static, so one listener serves every instance: setListener replaces it for all controllers,
     * and setting null turns every notify and forwarding method into a no-op.
     */
    private static MiniLyricListener listener;

    public MiniLyricController(Context context)
    {
        this.context = context;
    }

    private void notifyTrackChanged()
    {
        if (listener != null)
        {
            listener.refreshTitle();
        }
    }

    private void notifyLyricChanged()
    {
        if (listener != null)
        {
            listener.refreshLyric();
        }
    }

    private void notifyPlayerUpdate()
    {
        if (listener != null)
        {
            listener.refreshPlayer();
        }
    }

    private void notifyModeChanged()
    {
        if (listener != null)
        {
            listener.refreshPlayMode();
        }
    }

    private void notifyLyricLoadFailed()
    {
        if (listener != null)
        {
            listener.refreshLyricLoadFailure();
        }
    }

    private void notifyAvatarChanged()
    {
        if (listener != null)
        {
            listener.refreshAvatar();
        }
    }

    public void onServiceStart()
    {
        if (listener != null)
        {
            listener.onServiceStart();
        }
    }

    /**
     * Calls the listener in a fixed order: views first, then player, lyric and title. Unlike the
     * broadcast path, it does not refresh the avatar, the load-failure state or the play mode.
     */
    public void refreshAllViews()
    {
        if (listener != null)
        {
            listener.refreshViews();
            listener.refreshPlayer();
            listener.refreshLyric();
            listener.refreshTitle();
        }
    }

    public void hideMiniLyric()
    {
        if (listener != null)
        {
            listener.hideDeskLyric();
        }
    }

    public void toggleMiniLyric()
    {
        if (listener != null)
        {
            listener.toggleDeskLyric();
        }
    }

    public void setLockState(boolean status)
    {
        if (listener != null)
        {
            listener.setLyricLocked(status);
        }
	}

    // 显示歌手大图
    public void showAvatarFullscreen()
    {
        if (listener != null)
        {
            listener.showAvatarFullscreen();
        }
	}

    // 播放模式发生变化
    public void onPlayModeChanged()
    {
        if (listener != null)
        {
            listener.onPlayModeSwitch();
        }
	}

    // 专辑头像发生变化
    public void onAvatarChanged()
    {
        if (listener != null)
        {
            listener.onAvatarSwitch();
        }
    }

    public void onPlayStateChanged()
    {
        if (listener != null)
        {
            listener.onPlayStateRefresh();
        }
    }

    /**
     * Each branch tests the action by string equality and at most one branch runs per broadcast. A
     * null action or one matched by no branch falls through every test and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // These five actions share the full refresh of player, title, lyric, avatar,
            // load-failure state and play mode, in that order, before any action-specific call
            // below.
            if ("com.zaltatro.android.music.playstatechanged".equals(action) || "com.zaltatro.android.music.playbackend".equals(action) || "com.zaltatro.android.music.avatarfullscreenchanged".equals(action) ||
                    "com.zaltatro.android.music.playmodechanged".equals(action)
                    || "com.zaltatro.android.music.avatarchanged".equals(action))
            {
                if (DebugLog.isDebug)
                    DebugLog.logError("APP_WIDGET_REFRESH_ALL_VIEWS", "onReceive: " + action);

                notifyPlayerUpdate();

                // 刷新歌曲名
                notifyTrackChanged();

                // 刷新歌词
                notifyLyricChanged();

                // 刷新专辑封面
                notifyAvatarChanged();

                // 刷新歌词加载异常
                notifyLyricLoadFailed();

                // 刷新播放模式
                notifyModeChanged();

                // Playback end and play-state change add one or two calls after the shared
                // refresh; the other three actions in the group get only the shared refresh.
                if ("com.zaltatro.android.music.playbackend".equals(action))
                {
                    if (listener != null)
                    {
                        listener.onPlaybackEnd();
                    }
                }

                if ("com.zaltatro.android.music.playstatechanged".equals(action))
                {
                    // 更新播放和暂停按钮状态
                    if (listener != null)
                    {
                        listener.refreshPlayButton();
                    }

                    if(listener!= null){
                        listener.onPlayStateUpdate();
                    }
                }
                
                // Checked after every action in this group, not only play-state changes, so an
                // avatar or mode change while playing also starts the lyric refresh manager;
                // nothing in this branch stops it when playback is paused.
                if(PlaybackServiceUtil.isPlaying()){
                	LyricRefreshManager.getInstance().startRefresh();
                }

            }

            else if ("com.zaltatro.android.music.metachanged".equals(action))
            {

                // A track change only clears the lyric view. The new lyric is shown only when some
                // later call reaches refreshLyric, since this branch does not call it.
                if (listener != null)
                {
                    listener.setBufferPercent(0); // 下一首,重置bufferPercent
                    listener.refreshPlayButton(); // 更换歌曲, 播放/暂停按钮状态也要跟着变
                    listener.clearLyric(); // 下一首要清空歌词显示
                }

            }

            else if ("com.zaltatro.viper.minilyric.islock".equals(action))
            {
                if (listener != null)
                {
                    // 根据Intent中的参数设置是否锁定
                    boolean isLocked = intent.getBooleanExtra("is_lock_extra", false);
                    // The notification flag wins: when it is true, only onLockFromNotification
                    // runs and the lock value read above is ignored. For example, an intent with
                    // is_lock_extra=true and is_from_notification=true never calls setLyricLocked.
                    if (intent.getBooleanExtra("is_from_notification", false))
                    {// 由通知栏触发
                        listener.onLockFromNotification();
                    }
                    else
                    {
                        listener.setLyricLocked(isLocked);
                    }
                }
            }

            else if ("com.zaltatro.android.music.lyrloadfail".equals(action))
            {
                if (listener != null)
                {
                    listener.onLyricLoadFail();
                }
            }

            /****** 接收隐藏桌面歌词的广播****/
            else if ("com.zaltatro.android.music.hideminilyric".equals(action))
            {
                if (DebugLog.isDebug)
                {
                    DebugLog.logDebug("hch-desklyric", "KGWidgetOperation onReceive HIDE_MINILYRIC");
                }
                // Goes through hideMiniLyric, which does its own listener null check.
                hideMiniLyric();
            }
            else if ("com.zaltatro.android.music.minilyric_toggle_button".equals(action))
            {
                if (listener != null)
                {
                    listener.refreshPlayButton();
                }
            }

            else if ("appwidgetupdate1".equals(action) || "appwidgetupdate2".equals(action)
                    || "appwidgetupdate4".equals(action))
            {
                // Same six refreshes as the playback group, but the buffer percent is first reset
                // to 0. No lyric refresh is started and the play button is not refreshed.
                if (listener != null)
                {
                    listener.setBufferPercent(0); // 重置bufferPercent
                }

                if (DebugLog.isDebug)
                    DebugLog.logError("APP_WIDGET_REFRESH_ALL_VIEWS", "onReceive: " + action);

                // 刷新播放时间
                notifyPlayerUpdate();

                // 刷新歌曲名
                notifyTrackChanged();

                // 刷新歌词
                notifyLyricChanged();

                // 刷新专辑封面
                notifyAvatarChanged();

                // 刷新歌词加载异常
                notifyLyricLoadFailed();

                // 刷新播放模式
                notifyModeChanged();

            }

            else if ("com.zaltatro.android.music.toggle_minilyric".equals(action))
            {
                toggleMiniLyric();
            }
            /**
             * 主动更新桌面歌词
             */
            else if ("com.zaltatro.android.music.refresh_minilyric".equals(action))
            {
                // Refreshes only the avatar, the load-failure state and the play mode; title,
                // lyric and player are left as they are.
                notifyAvatarChanged();

                notifyLyricLoadFailed();
				notifyModeChanged();
            }
            else if ("com.zaltatro.viper.app_start".equals(action))
            {
                if (listener != null)
                {
                    // This broadcast always passes false, never true.
                    listener.setAppStarted(false);
                }
            }
            // 显示一像素页面
            else if ("com.zaltatro.android.music.show_one_px_page".equals(action))
            {
                // Uses the context given to the constructor rather than the one the broadcast
                // delivers.
                OnePxPageHelper.getInstance(MiniLyricController.this.context).show();
            }
            // 隐藏一像素页面
            else if ("com.zaltatro.android.music.hide_one_px_page".equals(action))
            {
                OnePxPageHelper.getInstance(MiniLyricController.this.context).hide();
            }
            else if ("com.zaltatro.viper.action.music_identify_start_identify".equals(action))
            {
                if (listener != null)
                {
                    listener.onIdentifyStart();
                }
            }
            else if ("com.zaltatro.viper.action.music_identify_stop_identify".equals(action))
            {
                if (listener != null)
                {
                    listener.onIdentifyStop();
                }
            }
            else if ("com.zaltatro.viper.action.music_identify_identifying".equals(action))
            {
                if (listener != null)
                {
                    // A missing identifytime extra gives 0.
                    int identifyTime = intent.getIntExtra("identifytime",0);
                    listener.updateIdentifyTime(identifyTime);
                }
            }
            else if ("com.zaltatro.viper.action.music_identify_show_result".equals(action))
            {
                if (listener != null)
                {
                    // Missing extras arrive as null for the song, source and path, and as 0 for
                    // the two numbers; all five are passed on unchanged.
                    KGSong result = intent.getParcelableExtra("kgsong");
                    long saveTimeStamp = intent.getLongExtra("saveTimeStamp", 0);
                    double identifySuccessTime = intent.getDoubleExtra("identifySuccessTime", 0);
                    String source = intent.getStringExtra("source");
                    String savePath = intent.getStringExtra("savePath");
                    listener.showIdentifyResult(result, saveTimeStamp,identifySuccessTime,source,savePath);
                }
            }
            else if ("com.zaltatro.viper.action.music_identify_show_fail".equals(action))
            {
                if (listener != null)
                {
                    listener.onIdentifyFail();
                }
            }
            else if ("com.zaltatro.viper.action.music_identify_hide_float_main_view".equals(action))
            {
                if (listener != null)
                {
                    listener.hideIdentifyView();
                }
            }
        }
    };

    /**
     * Must be called before any of these broadcasts can reach the listener; unregisterReceiver is
     * its counterpart.
     */
    public void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.playbackend");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.playmodechanged");
        intentFilter.addAction("com.zaltatro.viper.minilyric.islock");
        intentFilter.addAction("com.zaltatro.android.music.lyrloadfail");
        intentFilter.addAction("com.zaltatro.android.music.hideminilyric");
        intentFilter.addAction("com.zaltatro.android.music.minilyric_toggle_button");
        intentFilter.addAction("com.zaltatro.android.music.minilyricchanged");
        intentFilter.addAction("appwidgetupdate1");
        intentFilter.addAction("appwidgetupdate2");
        intentFilter.addAction("appwidgetupdate4");
        intentFilter.addAction("com.zaltatro.android.music.toggle_minilyric");
        intentFilter.addAction("com.zaltatro.android.music.refresh_minilyric");
        intentFilter.addAction("com.zaltatro.viper.app_start");
        intentFilter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
        intentFilter.addAction("com.zaltatro.android.music.show_one_px_page");
        intentFilter.addAction("com.zaltatro.android.music.hide_one_px_page");

        intentFilter.addAction("com.zaltatro.viper.action.music_identify_start_identify");
        intentFilter.addAction("com.zaltatro.viper.action.music_identify_stop_identify");
        intentFilter.addAction("com.zaltatro.viper.action.music_identify_identifying");
        intentFilter.addAction("com.zaltatro.viper.action.music_identify_show_result");
        intentFilter.addAction("com.zaltatro.viper.action.music_identify_show_fail");
        intentFilter.addAction("com.zaltatro.viper.action.music_identify_hide_float_main_view");

        BroadcastUtils.registerLocal(this.receiver, intentFilter);

        try
		{
			// A NoClassDefFoundError from the lyric refresh manager is only logged in debug
			// builds. The controller's own receiver, registered just above, stays registered even
			// when that manager cannot load.
			LyricRefreshManager.getInstance().registerReceiver();
		}
		catch (NoClassDefFoundError e)
		{
			if (DebugLog.isDebug)
				DebugLog.logMessage(Log.getStackTraceString(e));
		}
    }


    /**
     * Reverses registerReceiver, the controller receiver first and then the lyric refresh
     * manager's; the static listener stays set.
     */
    public void unregisterReceiver()
    {
        BroadcastUtils.unregisterReceiver(this.receiver);
        LyricRefreshManager.getInstance().unregisterReceiver();
    }

    /** Whether a desk lyric listener is kept (the shared one that setListener stores). */
    public boolean isCached()
    {
        return listener != null;
    }

    public void setLocked(boolean isLocked)
    {
        if (listener != null)
        {
            listener.setLocked(isLocked);
        }
    }

    /**
     * The newest call wins for every instance, and passing null detaches the listener.
     */
    public static void setListener(MiniLyricListener lyricListener)
    {
        listener = lyricListener;
    }

    /**
     * Called both from the receiver's broadcast branches and from the controller's forwarding
     * methods. refreshViews, onServiceStart, setLocked, showAvatarFullscreen, onAvatarSwitch,
     * onPlayModeSwitch and onPlayStateRefresh are reached only through those forwarding methods.
     */
    public interface MiniLyricListener
    {
        /**
         * 刷新歌名
         */
        void refreshTitle();

        /**
         * 清除歌词
         */
        void clearLyric();

        /**
         * 刷新歌词显示
         */
        void refreshLyric();

        void refreshPlayer();

        void refreshViews();

        void setAppStarted(boolean isStart);

        /**
         * 设置缓冲百分比
         */
        void setBufferPercent(int percent);

        void refreshPlayButton();

        void refreshAvatar();

        void refreshPlayMode();

        void refreshLyricLoadFailure();

        void onPlayStateUpdate();

        void toggleDeskLyric();

        void hideDeskLyric();

        void onServiceStart();

        void onPlaybackEnd();

        void onLyricLoadFail();

        /**
         * 设置歌词锁定状态
         *
         * @param status
         */
        void setLyricLocked(boolean status);

        /**
         * Separate from setLyricLocked: setLocked is reached only through the controller's
         * setLocked, while setLyricLocked comes from setLockState and from the lock broadcast.
         */
        void setLocked(boolean isLocked);

        /**
         * 显示大头像
         */
        void showAvatarFullscreen();

        void onAvatarSwitch();

        void onPlayModeSwitch();

        void onPlayStateRefresh();
        
        void onIdentifyStart();
        void onIdentifyStop();
        void updateIdentifyTime(int time);
        void showIdentifyResult(KGSong identifyResult, long saveTimeStamp, double identifySuccessTime,String source,String savePath);
        void onIdentifyFail();
        void hideIdentifyView();
        void onLockFromNotification();
    }

}
