/*
 * Routes headset media-button intents by the current player owner. The play, stop, pause, next and
 * previous callbacks all go to handleIntent, which first drops a pause key when neither the main
 * player nor the FM player is playing. For owners 5, 6 and 7 it rebroadcasts the intent under a
 * headset-control action. For owners 0, 1 and 2 it sends the intent to the playback service as a
 * service command. Intents for any other owner are not forwarded.
 */
package com.zaltatro.framework.service.mediabutton;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.headset.HeadsetIntentHandler;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class MediaButtonIntentHandler extends HeadsetIntentHandler {

	public MediaButtonIntentHandler(Context context) {
        super(context);
        
    }
	
    @Override
    protected void onPlay(Intent intent) {
    	handleIntent(intent);
    }
    
    @Override
    protected void onStop(Intent intent) {
    	handleIntent(intent);
    }
    
    @Override
    protected void onPause(Intent intent) {
    	handleIntent(intent);
    }
    
    @Override
    protected void onNext(Intent intent) {
    	handleIntent(intent);
    }
    
    @Override
    protected void onPrevious(Intent intent) {
    	handleIntent(intent);
    }
	
    private void handleIntent(Intent intent) {
    	String cmd = intent.getStringExtra("command");
    	// -999 is the default when the intent has no keycode extra; it never equals
    	// KEYCODE_MEDIA_PAUSE.
    	int keyCode = intent.getIntExtra("keycode", -999);
		DebugLog.log("KGMediaButtonIntentHandler", "doForIntent: PlaybackServiceUtil.isPlaying() = " + PlaybackServiceUtil.isPlaying() + ", KGFmPlaybackServiceUtil.isPlaying() = " + KGFmPlaybackServiceUtil.isPlaying() + ", intent.getStringExtra(HeadSetCommond.CMDNAME) = " + cmd + ", intent.getStringExtra(HeadSetCommond.KEYCODE) = " + keyCode);

    	if (!PlaybackServiceUtil.isPlaying()) { // 主播放器不是在播放的	
    		if (!KGFmPlaybackServiceUtil.isPlaying()) { // FM播放器也没在放
				// Only a "togglepause" command carrying the pause key is dropped; a togglepause
				// from any other key still passes and can start playback.
				if (cmd != null && cmd.equals("togglepause") && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) { // 都未播放时忽略暂停键
					return;
				}
			}
		}
		
    	int owner = PlayerOwner.getInstance().getOwner();
    	if (owner == 6 || owner == 7 || 
    			owner == 5) {
    		intent.setAction("com.zaltatro.android.action_headset_control");
    		BroadcastUtils.send(intent);
    	} else {
    		if (owner == 1 || owner == 2 
    				|| owner == 0) {
        		// Owner 1 adds a fromFM extra and owner 2 a fromRingtone extra; owner 0 is sent
        		// without either.
        		intent.setClass(getContext(), KugouPlaybackService.class);
        		if (PlayerOwner.getInstance().getOwner() == 1) {
        			intent.putExtra("fromFM", Boolean.valueOf(true));
				} else if (PlayerOwner.getInstance().getOwner() == 2){
        			intent.putExtra("fromRingtone", Boolean.valueOf(true));
				}
        		intent.setAction("com.zaltatro.android.music.musicservicecommand");
        		// startService throws IllegalStateException when Android refuses to start a
        		// service from the background; the command is then printed and lost.
        		try {
        			getContext().startService(intent);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
        	}
    	}
    }
    
}
