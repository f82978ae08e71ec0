/*
 * Holds one shared MediaPlayer for boot audio inside a lazily created, double-checked singleton.
 * The constructor creates the player and installs a prepared listener that starts playback if
 * start() was called before preparation finished. getPlayer() returns a player only while a data
 * source is set, and after release() it recreates the player and prepares it synchronously.
 * releaseAll() also clears the singleton, so the next getInstance() builds a fresh loader and
 * player.
 */
package com.zaltatro.android.app.boot.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

public class MediaPlayerLoader {

	/**
	 * Volatile so the unsynchronized first check in getInstance sees a fully constructed loader.
	 */
	private static volatile MediaPlayerLoader instance = null;

	public static MediaPlayerLoader getInstance() {
		if (instance == null) {
			synchronized (MediaPlayerLoader.class) {
				if (instance == null) {
					instance = new MediaPlayerLoader();
				}
			}
		}
		return instance;
	}

	private final String TAG = "MediaPlayerLoader"; 
	
	private MediaPlayer mediaPlayer;
	private String dataSource;
	private boolean prepared = false;
	private boolean playWhenPrepared = false;

	private MediaPlayerLoader() {
		mediaPlayer = new MediaPlayer();
		if(DebugLog.isDebug()) {
			DebugLog.log("MediaPlayerLoader", "new MediaPlayerLoader and new MediaPlayer");
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				DebugLog.log("unicorn", "OnPreparedListener");
				prepared = true;
				if(playWhenPrepared) {
					if(mediaPlayer != null) {
						mediaPlayer.start();
					}
				}
			}
		});
	}


	public void setDisplay(SurfaceHolder holder) {		
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}
	
	public void release() {
		if(DebugLog.isDebug()) {
			DebugLog.log("MediaPlayerLoader", "release MediaPlayer");
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Keeps dataSource, so getPlayer can rebuild a player from it later.
		mediaPlayer = null;
	}

	public void releaseAll() {
		if(DebugLog.isDebug()) {
			DebugLog.log("MediaPlayerLoader", "releaseAll MediaPlayer");
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		dataSource = null;
		instance = null;
	}
	
	public void start() {
		// Before preparation completes the request is only remembered, and onPrepared starts
		// playback when it arrives.
		if(prepared) {
			if(mediaPlayer != null) {
				mediaPlayer.start();
			}
		} else {
			playWhenPrepared = true;
		}
		
	}
	
	public void setVolume(float volume) {
		if(mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}
	
	public MediaPlayer getPlayer() throws IOException {
		// Returns null while no data source is set. A rebuilt player is prepared on the calling
		// thread, and a setDataSource or prepare failure is passed up as IOException.
		if (TextUtils.isEmpty(dataSource)) {
			return null;
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(dataSource);
			mediaPlayer.prepare();
		}

		return mediaPlayer;
	}
}
