/*
 * Wraps a RecordPlayer, starts recordings of a player session and relays the player's events to
 * one replaceable listener. create loads the native library and builds the player, and returns
 * null if either step fails. startRecordInRange resets the per-run fields; innerListener forwards
 * every event, marks readiness for getProgress, and turns completion into an error when an earlier
 * info event stored a nonzero value.
 */
package com.zaltatro.common.player.manager;

import androidx.annotation.IntRange;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kgplayer.RecordPlayer;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;

public class RecordManager {
	
	private RecordPlayer player;
	private KGPlayer.EventListener listener;
	private boolean finished;
	private int state = 0;
	/**
	 * Each callback reads the listener field once into a local, so a concurrent setListener(null)
	 * cannot clear it between the null check and the call.
	 */
	private final KGPlayer.EventListener innerListener = new KGPlayer.EventListener() {
		
		@Override
		public void onBufferingUpdate(KGPlayer kgPlayer, int position) {
			
			KGPlayer.EventListener stl = listener;
			if( stl != null ) {
				stl.onBufferingUpdate(kgPlayer, position);
			}
		}
		
		@Override
		public void onCompletion(KGPlayer kgPlayer) {
			
			KGPlayer.EventListener stl = listener;
			// Example: if onInfo stored extra 5 for the tracked code, completion reaches the
			// listener as onError with the fixed code and 5 as its last argument; with state 0 it
			// reaches the listener as a normal onCompletion.
			int state = getState();
			if( stl != null ) {
				// a stored info code turns the completion into an error report
				if (state != 0) {
					stl.onError(kgPlayer, 1919250281, state);
				} else {
					stl.onCompletion(kgPlayer);
				}
			}
		}
		
		@Override
		public void onError(KGPlayer kgPlayer, int buffer, int requestId) {
			
			KGPlayer.EventListener stl = listener;
			if( stl != null ) {
				stl.onError(kgPlayer, buffer, requestId);
			}
		}
		
		@Override
		public void onInfo(KGPlayer kgPlayer, int i, int extra) {
			
			// remember the extra value of this info code, reported on completion
			if( i == 1701080937) {
				state = extra;
			}
			
			KGPlayer.EventListener stl = listener;
			if( stl != null ) {
				stl.onInfo(kgPlayer, i, extra);
			}
		}
		
		@Override
		public void onErrorDetail(KGPlayer kgPlayer, int position, int duration, String detailErrorInfo) {
			
			KGPlayer.EventListener stl = listener;
			if( stl != null ) {
				stl.onErrorDetail(kgPlayer, position, duration, detailErrorInfo);
			}
		}
		
		@Override
		public void onPrepared(KGPlayer kgPlayer) {
			
			KGPlayer.EventListener stl = listener;
			// Set before notifying, so a listener calling getProgress from onPrepared already gets
			// real progress.
			finished = true;
			if( stl != null ) {
				stl.onPrepared(kgPlayer);
			}
			// pauseOnEnd starts as true, so by default preparation is followed directly by
			// player.start().
			if(pauseOnEnd) {
				player.start();
			}
		}
		
		@Override
		public void onSeekComplete(KGPlayer kgPlayer) {
			
			KGPlayer.EventListener stl = listener;
			if( stl != null ) {
				stl.onSeekComplete(kgPlayer);
			}
		}
		
	};
	
	private boolean pauseOnEnd = true;
	
	/**
	 * Callers must check for null, which is returned instead of a manager without a working
	 * player.
	 */
	public static RecordManager create() {
		
		RecordManager ins = new RecordManager();
		if( ! ins.initPlayer() ) {
			return null;
		}
		return ins;
	}
	
	protected boolean initPlayer() {
		
		if( !LibraryManager.loadLibrary() ) {
			return false;
		}
		
		player = RecordPlayer.create(KGCommonApplication.getContext());
		
		if( player == null ) {
			return false;
		}
		
		player.setEventListener(innerListener);
		return true;
	}
	
	public int startRecord(PlayerSession mediaRef, AudioTypeInfo conf) {
		return startRecordInRange(mediaRef, 0, 0, conf);	
	}
	
	public int startRecordInRange(PlayerSession mediaRef,
			@IntRange(from = 0) long startMS, @IntRange(from = 0) long  endMS, AudioTypeInfo conf) {
		
		int error = -1;
		// Stops any run in progress first; clearing finished and state then makes progress read 0
		// and keeps a stale info value from turning the next completion into an error.
		player.stop();
		
		finished = false;
		
		state = 0;
		// Recording starts, and 0 is returned, only when conf is non-null and saves to a WAV file;
		// in every other case nothing is recorded and -1 is returned.
		if( conf != null && conf.isSaveToWavFile() ) {
			
			player.record(mediaRef, startMS, endMS, conf);
			
			error = 0;
		}
		
		return error;
	}
	
	public void pause() {
		
		player.pause();
	}
	
	public void resume() {
		
		player.stop();
	}
	
	public void setListener(KGPlayer.EventListener listener) {
		this.listener = listener;
	}
	
	public void release() {
		
		// Clears the field before stopping, so a second release finds null and does nothing.
		RecordPlayer kgPlayer = player;
		player = null;
		
		if( kgPlayer != null ) {
			kgPlayer.stop();
			kgPlayer.release();
		}
	}
	
	/**
	 * Progress in units of 1/10000 of the duration.
	 */
	public int getProgress() {
		
		// Example: at 30000 ms of a 120000 ms duration, the result is 30000 * 10000 / 120000 =
		// 2500. The long multiplication keeps large positions from overflowing int, and an
		// unprepared player or a duration of zero or less gives 0.
		if( finished ) {
			long totalMs = player.getDuration();
			if (totalMs > 0) {
				return (int) (player.getCurrentPosition() * 10000L / totalMs);
			}
		}
		
		return 0;
	}
	
	public int getState() {
		return state;
	}
	
}
