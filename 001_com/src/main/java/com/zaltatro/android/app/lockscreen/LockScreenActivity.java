package com.zaltatro.android.app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

/**
 * The app's lock screen page, which the playback service starts when the screen goes off while a song plays and the
 * lock-screen setting is on: shows the playing song's name and singer over the device's lock screen, with its
 * play/pause and next controls.
 */
public class LockScreenActivity extends AbsFrameworkActivity implements View.OnClickListener {

    /** Whether a lock screen page is open (the player page reads it). */
    public static boolean sIsAlived;

    private TextView songName;
    private TextView singerName;
    private TextView playPause;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsAlived = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_screen_activity);
        songName = (TextView) findViewById(R.id.lock_screen_song_name);
        singerName = (TextView) findViewById(R.id.lock_screen_singer_name);
        playPause = (TextView) findViewById(R.id.lock_screen_play_pause);
        playPause.setOnClickListener(this);
        findViewById(R.id.lock_screen_next).setOnClickListener(this);
        IntentFilter filter = new IntentFilter("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(receiver, filter);
        refresh();
    }

    private void refresh() {
        songName.setText(PlaybackServiceUtil.getCurrentSongName());
        singerName.setText(PlaybackServiceUtil.getArtistName());
        playPause.setText(PlaybackServiceUtil.isPlaying() ? R.string.tv_pause : R.string.btn_play);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lock_screen_next) {
            PlaybackServiceUtil.next();
        } else if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastUtils.unregisterReceiver(receiver);
        sIsAlived = false;
        super.onDestroy();
    }
}
