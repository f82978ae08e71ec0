/*
 * Shows splash video by handing this view's surface to the shared MediaPlayerLoader. When the
 * surface is created, it attaches the display, optionally mutes, and starts playback. When the
 * surface is destroyed, it releases the player, so the player's lifetime follows the surface.
 */
package com.zaltatro.android.app.boot;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.app.boot.audio.MediaPlayerLoader;
import com.zaltatro.android.app.boot.startup.SplashManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class VideoPlayDrawer extends SurfaceView implements SurfaceHolder.Callback {

	private String tag;
	protected VideoPlayDrawer(Context context) {
	    super(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    if (DebugLog.isEnabled()){
		DebugLog.error(tag, "VideoPlayDrawer surfaceCreated");
	    }
	    // The holder is set before start, so playback begins with this surface attached.
	    MediaPlayerLoader.getInstance().setDisplay(holder);
	    //设置静音
	    if (DisplayUtils.shouldMuteVideo(getContext())) {
		MediaPlayerLoader.getInstance().setVolume(0.0f);
		SplashManager.getInstance().adExposed = true;
	    }
	    MediaPlayerLoader.getInstance().start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	    if (DebugLog.isEnabled()){
		DebugLog.error(tag, "VideoPlayDrawer surfaceChanged");
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    if (DebugLog.isEnabled()){
		DebugLog.error(tag, "VideoPlayDrawer surfaceDestroyed");
	    }
	    // Releasing here means a recreated surface relies on MediaPlayerLoader to provide a usable
	    // player again.
	    MediaPlayerLoader.getInstance().release();
	}
	
}
