package com.zaltatro.framework.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The playback service's media session: lock screens, notifications, Bluetooth and car displays read the song
 * and play state from it, and its transport controls go to the player. Metadata comes keyed by
 * MediaSessionHelper's constants: 0 title, 1 album, 2 artist, 3 album artist, 4 duration, 5 cover, 6 lyric line.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP;

    private MediaSessionCompat session;
    private MediaMetadataCompat lastMetadata;
    private PlaybackStateCompat lastState;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Opens the session; a second call keeps the first session. */
    public synchronized void init(Context context, String tag) {
        if (session != null) {
            return;
        }
        session = new MediaSessionCompat(context, tag);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                PlaybackServiceUtil.play();
            }

            @Override
            public void onPause() {
                PlaybackServiceUtil.pause();
            }

            @Override
            public void onSkipToNext() {
                PlaybackServiceUtil.next();
            }

            @Override
            public void onSkipToPrevious() {
                PlaybackServiceUtil.previous();
            }

            @Override
            public void onStop() {
                PlaybackServiceUtil.pause();
            }

            /** Media keys go to the headset handler, which routes them to the player that owns playback. */
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return HeadsetManager.getInstance().handleMediaButton(mediaButtonEvent)
                        || super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
        session.setActive(true);
    }

    public synchronized MediaSessionCompat.Token getSessionToken() {
        return session == null ? null : session.getSessionToken();
    }

    /** state is a PlaybackStateCompat state (2 paused, 3 playing, 6 buffering); position in milliseconds. */
    public synchronized void updatePlaybackState(int state, long position) {
        lastState = new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build();
        if (session != null) {
            session.setPlaybackState(lastState);
        }
    }

    public synchronized void updateMetadata(HashMap<Integer, Object> data) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (Map.Entry<Integer, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            switch (entry.getKey()) {
                case 0:
                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, String.valueOf(value));
                    break;
                case 1:
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, String.valueOf(value));
                    break;
                case 2:
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, String.valueOf(value));
                    break;
                case 3:
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, String.valueOf(value));
                    break;
                case 4:
                    if (value instanceof Number) {
                        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, ((Number) value).longValue());
                    }
                    break;
                case 5:
                    if (value instanceof Bitmap) {
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, (Bitmap) value);
                    }
                    break;
                case 6:
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, String.valueOf(value));
                    break;
                default:
                    break;
            }
        }
        lastMetadata = builder.build();
        if (session != null) {
            session.setMetadata(lastMetadata);
        }
    }

    /** A Bluetooth device came: the session is made active again and shows it the current song and state. */
    public synchronized void onBluetoothConnected() {
        if (session != null) {
            session.setActive(true);
            if (lastMetadata != null) {
                session.setMetadata(lastMetadata);
            }
            if (lastState != null) {
                session.setPlaybackState(lastState);
            }
        }
    }

    /** The Bluetooth device left: while nothing plays, the session steps back so it no longer takes media keys. */
    public synchronized void onBluetoothDisconnected() {
        if (session != null && (lastState == null || lastState.getState() != PlaybackStateCompat.STATE_PLAYING)) {
            session.setActive(false);
        }
    }

    /** The lock screen's media key: toggles between playing and paused. */
    public void onLockScreenKey() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    public synchronized void release() {
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
    }
}
