/*
 * Base for media session support whose hooks do nothing here: getToken returns null, isSupported
 * returns true, and the position, metadata and stop callbacks are empty for subclasses to
 * override. Only release changes state, clearing the component name and the pending intent.
 */
package com.zaltatro.framework.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.HashMap;

/**
 * Helper of mediaSession
 */
public class MediaSessionHelper {
	protected ComponentName componentName = null;
	protected PendingIntent pendingIntent = null;
	protected Context context;
	public static int STATE_PLAYING = 1;
	public static int STATE_PAUSED = 2;
	public static int STATE_STOPPED = 3;
	public static int STATE_BUFFERING = 4;
	public static int STATE_ERROR = 5;
	public static int STATE_COMPLETED = 6;
	/**
	 * STATE_NONE is left at the default 0. These state values are public static but not final, so
	 * any code can reassign them.
	 */
	public static int STATE_NONE;
	protected MediaSessionHelper(Context context,String tag,ComponentName componentName, PendingIntent pendingIntent) {
		this.context = context;
		this.componentName = componentName;
		this.pendingIntent = pendingIntent;
	}
	public MediaSessionCompat.Token getToken() {
		return null;
	};
    protected void onPositionChanged(final int state, final long position) {
    }
    protected boolean isSupported() {
		return true;
	}
    /**
     * release mediasession resources.
     */
    protected void release() {
    	componentName = null;
		pendingIntent = null;
	};
	
	
	public void onMetadataChanged(HashMap<Integer, Object> metaData) {
		
	}

	public void onStop() {
		
	}

}
