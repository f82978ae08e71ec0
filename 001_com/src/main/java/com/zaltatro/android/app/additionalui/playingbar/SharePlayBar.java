/*
 * Self-contained bar for sharing the playing song that inflates its own layout and splits work
 * between two handlers. Public requests post messages to WorkHandler on the caller-supplied
 * looper, which queries the playback service, reads local music from the database or starts a
 * share. Results are posted to UiHandler on the main looper, which updates the wave, loading view,
 * state text, song name and share button. Both handlers hold the bar weakly, so messages that
 * arrive after it has been collected are dropped. The paused and loading flags are written by
 * setters and read on the work looper when the state is computed.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.sharesong.PlayerManager;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.WaveView;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class SharePlayBar {

    private final int layoutId = R.layout.kg_playingbar_sharesong;

    private WaveView waveView;
    private TextView stateText;
    private View loadingView;
    private View shareButton;
    private KGMarqueeTextView3 songNameView;
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    private View rootView;
    private Resources resources;

    /**
     * Written by setPaused and setLoading on the caller's thread, and read inside WorkHandler on
     * the work looper's thread.
     */
    private boolean pausedState;
    private boolean loadingState;

    private static class UiHandler extends Handler {

        /**
         * UiHandler's message codes are separate from WorkHandler's: 5 means a song update here
         * but a play-state update there.
         */
        private static final int MSG_UPDATE_CUR_SONG = 5;
        private static final int MSG_UPDATE_PLAY_STATE = 6;

        private WeakReference<SharePlayBar> owner;

        public UiHandler(SharePlayBar bar) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            SharePlayBar owner = this.owner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {

                case MSG_UPDATE_PLAY_STATE:
                    owner.setPlayState(msg.arg1);
                    break;
                case MSG_UPDATE_CUR_SONG:
                    // A non-String obj leaves the name unchanged, but arg1 still sets the share
                    // button: 1 enables it, and any other value disables it.
                    if (msg.obj != null && msg.obj instanceof String) {
                        owner.setSongName((String) msg.obj);
                    }
                    owner.setShareEnabled(msg.arg1 == 1);
                    break;
            }
        }
    }

    private static class WorkHandler extends Handler {

        private static final int MSG_UPDATE_PLAY_STATE = 5;
        private static final int MSG_SHARE_CUR_SONG = 4;
        private static final int MSG_LOAD_CUR_SONG_NAME = 3;

        private WeakReference<SharePlayBar> owner;

        public WorkHandler(SharePlayBar bar, Looper looper) {
            super(looper);
            owner = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            SharePlayBar owner = this.owner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PLAY_STATE: {

                    // Priority: fav pending gives 2, then paused gives 3, then loading gives 2,
                    // else 1; the values match the cases of setPlayState.
                    boolean favPending = PlaybackServiceUtil.isBuffering();
                    int what;
                    if (favPending) {
                        what = 2;
                    } else if (owner.pausedState) {
                        what = 3;
                    } else if (owner.loadingState) {
                        what = 2;
                    } else {
                        what = 1;
                    }

                    // Dropping any queued state update first means only the latest computed state
                    // reaches the UI.
                    owner.uiHandler.removeMessages(UiHandler.MSG_UPDATE_PLAY_STATE);
                    owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(UiHandler.MSG_UPDATE_PLAY_STATE,
                            what, 0));
                }
                break;

                case MSG_LOAD_CUR_SONG_NAME:
                    owner.loadCurrentSongName();
                    break;

                case MSG_SHARE_CUR_SONG: {
                    // The share runs on the work looper; if there is no current track, only a
                    // debug warning is logged.
                    KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
                    if (currentWrapper != null) {
                        owner.shareSong(currentWrapper);
                    } else if (DebugLog.enabled) {
                        DebugLog.warn("jaylog WorkHandler", "handleMessage --注意- wrapper:null");
                    }
                    break;
                }

            }
        }
    }

    public SharePlayBar(Context context, Looper looper) {

        resources = context.getResources();
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(this, looper);

        // Inflated without a parent, so the caller must attach getView() to a container.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        waveView = (WaveView) rootView.findViewById(R.id.kg_bar_waveView);
        stateText = (TextView) rootView.findViewById(R.id.kg_playing_bar_playstate);
        // The wave uses the skin's common widget colour, read once here; this class does not
        // reapply it on later skin changes.
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        if (DebugLog.enabled) {
            DebugLog.debug("jaylog ChatSharePlayBar", "ChatSharePlayBar --- color:" + color);
        }
        waveView.setNormalColor(color);
        waveView.setPressedEnable(false);
        loadingView = rootView.findViewById(R.id.kg_bar_loadingImg);
        shareButton = rootView.findViewById(R.id.kg_Playbar_selectsong_share);
        songNameView = (KGMarqueeTextView3) rootView.findViewById(R.id.kg_play_bar_song_name);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonServiceUtil2.trace(new ExtendedItemTask(KGApplication.getContext(), CommonEasyTraceIds.CLICK_SHARE_PLAYBAR_SONG));

                requestShareCurrentSong();
            }
        });

        Paint fontmetricsPaint = songNameView.getADemoTV().getPaint();

        Paint.FontMetrics fontMetrics = fontmetricsPaint.getFontMetrics();

        // Descent is the positive distance below the baseline, so using it as the bottom margin
        // raises the wave's bottom edge by that amount; a descent of 5.6 becomes 5 px after the
        // int cast.
        float relativeChange = fontMetrics.descent;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waveView.getLayoutParams();

        layoutParams.bottomMargin = (int) relativeChange;

    }

    public View getView() {
        return rootView;
    }

    public void setPlayState(int state) {
        // State codes come from WorkHandler: 1 shows the wave animating, 2 shows the loading view
        // instead of the wave, and 3 shows the wave stopped; any other value changes nothing.
        switch (state) {
            case 1:
                loadingView.setVisibility(View.INVISIBLE);
                waveView.setVisibility(View.VISIBLE);
                waveView.startWave();
                stateText.setText(resources.getString(R.string.playing_bar_state_playing));
                break;
            case 2:
                waveView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                stateText.setText(resources.getString(R.string.playing_bar_state_pause));
                break;
            case 3:
                loadingView.setVisibility(View.INVISIBLE);
                waveView.setVisibility(View.VISIBLE);
                waveView.stopWave();
                stateText.setText(resources.getString(R.string.playing_bar_state_pause));

                break;
        }

    }

    public void setSongName(String songName) {
        songNameView.setText(songName);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public boolean isViewVisible() {
        // Checks both the bar's own visibility and isShown, so a visible bar inside a hidden
        // ancestor, or one not attached to a window, counts as not visible.
        return rootView != null && rootView.getVisibility() == View.VISIBLE && rootView.isShown();
    }

    public void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    public void setPaused(boolean paused) {

        pausedState = paused;

        // While hidden, the flag is stored but no update is posted; a later refresh() picks it up.
        if (isViewVisible()) {
            requestStateUpdate();
        }

    }

    public void setLoading(boolean loadingState) {
        this.loadingState = loadingState;

        if (isViewVisible()) {
            requestStateUpdate();
        }
    }

    public void refreshSongNameIfShown() {
        if (isViewVisible()) {
            requestSongNameUpdate();
        }
    }

    public void refresh() {
        // Posts both requests whether or not the bar is visible, unlike the setters.
        requestSongNameUpdate();
        requestStateUpdate();
    }

    public void requestStateUpdate() {
        // Removing before sending collapses a burst of requests into one pending state
        // computation.
        workHandler.removeMessages(WorkHandler.MSG_UPDATE_PLAY_STATE);
        workHandler.sendEmptyMessage(WorkHandler.MSG_UPDATE_PLAY_STATE);
    }

    private void requestShareCurrentSong() {
        // Not deduplicated: each click queues its own share.
        workHandler.sendEmptyMessage(WorkHandler.MSG_SHARE_CUR_SONG);
    }

    private void requestSongNameUpdate() {
        workHandler.removeMessages(WorkHandler.MSG_LOAD_CUR_SONG_NAME);
        workHandler.sendEmptyMessage(WorkHandler.MSG_LOAD_CUR_SONG_NAME);
    }

    private void loadCurrentSongName() {
        String text = null;
        int what = 0;
        // While the FM service is buffering, the radio name is shown and what stays 0, so sharing
        // is disabled; otherwise a non-empty song name enables sharing.
        boolean buffering = KGFmPlaybackServiceUtil.isKGFmBuffering();
        if (buffering) {
            RadioEntry currentRadio = FmModuleHelper.getCurrentRadio();
            if (currentRadio != null) {
                text = currentRadio.getRadioName();
            }

        } else {
            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (currentWrapper != null) {
                text = currentWrapper.getSongName();
                what = 1;
            }
        }

        // An empty or missing name falls back to a fixed placeholder and disables sharing.
        if (TextUtils.isEmpty(text)) {
            text = "无播放中歌曲";
            what = 0;
        }

        uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.MSG_UPDATE_CUR_SONG, what, 0, text));
    }

    private void shareSong(KGMusicWrapper music) {
        // A local file takes precedence when the wrapper has a positive local id; if the database
        // row is missing, nothing is shared and the KGMusic branch is not tried.
        if (music.hasLocalMusic() && music.getLocalMusicId() > 0) {
            LocalMusic localMusic = LocalMusicDao.getLocalMusicById(music.getLocalMusicId());
            if (localMusic != null) {
                PlayerManager.getInstance().shareLocalMusic(localMusic, -1);
            }
        } else if (music.hasKGMusic()) {
            KGMusic kgMusic = music.getKGMusic();
            if (kgMusic != null) {
                PlayerManager.getInstance().shareMusic(kgMusic);
            }
        }

    }

}
