/*
 * Tracks which kind of player owns playback as a stack of integer ids, with the top entry as the
 * current owner. When KGCommonApplication.isSupportProcess is true, pushOwner and popOwner edit
 * the local stack and getOwner peeks at it; otherwise each call goes to BackgroundServiceUtil
 * instead. Each local push or removal that changes the stack calls onDismiss on every callback in
 * the static list. getOwnerName maps an id to a fixed name string.
 */
package com.zaltatro.common.playcontrol;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public class PlayerOwner {
	/**
	 * Synchronized on the singleton, as are the local stack methods, so pushes and removals from
	 * several threads run one at a time.
	 */
	public synchronized void pushOwner(int listener)
	{
		if(KGCommonApplication.isSupportProcess()) {
			pushOwnerLocal(listener);
		} else {
			BackgroundServiceUtil.setVolume(listener);
		}
	}

	/**
	 * The owner stack itself, as the background service keeps it (its binder's pushOwner/popOwner/getOwner act
	 * on it in the process the service runs in).
	 */
	public synchronized void pushOwnerLocal(int listener) {
		// Any exception from the stack, the broadcasts or the callbacks is swallowed; callbacks
		// after the failing one are skipped and the caller sees no error.
		try {
			// Pushing the id that is already on top changes nothing and sends no callbacks.
			if (!owners.isEmpty() && listener == getOwner())
				return;
			// Evaluated before the stack changes. It is true only when FM owned playback and MUSIC
			// is taking over, and only then are the two broadcasts below sent.
			boolean dismissStatusBar = (getOwner() == FM && listener== MUSIC);
			//先case 然后删除，再底下push
			int index=owners.indexOf(listener);
			//如果没有再一底下
			if(-1 == index) {
				// An id not yet on the stack goes on top, and an id lower down is moved to the
				// top, so each id appears at most once. With FM over MUSIC, pushing MUSIC leaves
				// MUSIC over FM.
				owners.push(listener);
			}
			//如果包含先删除再说
			else {
				// remove(int) removes by position here and returns the Integer, which is then
				// pushed back on top.
				int remove = owners.remove(index);
				owners.push(remove);
			}
			if (dismissStatusBar) {
				BroadcastUtils
						.send(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
				BroadcastUtils
						.send(new Intent(
								"com.zaltatro.android.music.musicservicecommand.change_avatar"));

			}
	
			if(DebugLog.isDebug)
				DebugLog.logError(tag, "pushOwner: " + listener);
	
			for (NotificationCallback c : listeners) {
				if (c != null) {
					c.onDismiss();
				}
			}
		}catch (Exception e){

		}
	}

	public synchronized void popOwner(int listener)
	{
		if(KGCommonApplication.isSupportProcess()) {
			removeOwnerLocal(listener);
		} else {
			BackgroundServiceUtil.setSpeed(listener);
		}
	}

	/**
	 * Removes the id wherever it sits, so if it was on top the id below becomes owner. An absent
	 * id returns without notifying callbacks.
	 */
	public synchronized void removeOwnerLocal(int listener) {
		try {
			//先case 然后删除
			int index=owners.indexOf(listener);;
			//如果包含先删除再说
			if(-1 != index) {
				owners.remove(index);
			}else {
				// 列表转了一圈，也没找到这个owner，返回
				return;
			}

			if (DebugLog.isDebug)
				DebugLog.logError(tag, "removeOwner: " + listener);

			for (NotificationCallback c : listeners) {
				if (c != null) {
					c.onDismiss();
				}
			}
		}catch (Exception e){

		}
	}

	public synchronized int getOwnerLocal() {
		// An empty stack yields 0, the same value as MUSIC.
		return owners.isEmpty() ? 0 : owners.peek();
	}

	/**
	 * In the local case, an empty stack or an EmptyStackException from peek yields 0; otherwise
	 * the value comes from BackgroundServiceUtil.getListenerCount.
	 */
	public int getOwner() {
		int ret=0;
		if(KGCommonApplication.isSupportProcess())
		{
			if (!owners.isEmpty()) {
				try {
					ret = owners.peek();
				}catch (EmptyStackException e){
					e.printStackTrace();
				}
				return ret;
			}
		}
		else
		{
			ret = BackgroundServiceUtil.getListenerCount();
		}

		return ret;
	}

	
	/**
	 * Shared by all instances; addListener ignores a callback already present.
	 */
	static ArrayList<NotificationCallback> listeners = new ArrayList<NotificationCallback>();
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static  volatile PlayerOwner instance=new PlayerOwner();
	private PlayerOwner() {
	}
	public static PlayerOwner getInstance() {
		// The callback list is static and created when the class loads, so it is shared by every
		// caller.
		if (listeners == null) {
			listeners = new ArrayList<NotificationCallback>();
		}
		return instance;
	}

	public void addListener(NotificationCallback callback) {

		if (listeners != null && !listeners.contains(callback))
			listeners.add(callback);
	}

	public void removeListener(NotificationCallback callback) {

		if (listeners != null && listeners.contains(callback))
			listeners.remove(callback);
	}

	

	/**
	 * Owner ids from bottom to top; the top is the current owner.
	 */
	private Stack<Integer>owners=new Stack<Integer>();
	
	private final static int NOTHING = -1;
	private final static int MUSIC=0;
	private final static int KTV_RECORD=4;
	private final static int  FM = 1;
	private final static int RINGTONE = 2;
	private final static int KTV_LISTEN = 3;
	private final static int FX =5;
	private final static int MV =6;
	private final static int MINE_RING = 7;
	private final static String tag = "PlayerOwner";
	
	
	/**
	 * Ids outside the listed constants, like NOTHING, map to "none".
	 */
	public static String getOwnerName(int owner) {
		if(owner == NOTHING) {
			return "none";
		}
		else if(owner == MUSIC) {
			return "KgAudio";
		}
		else if(owner == FM) {
			return "Kgfm";
		}
		else if(owner == RINGTONE) {
			return "Kgringtone";
		}
		else if(owner == KTV_LISTEN) {
			return "Kgktv_ting";
		}
		else if(owner == KTV_RECORD) {
			return "Kgktv_record";
		}
		else if(owner == FX) {
			return "Kgfanxing";
		}
		else if(owner == MV) {
			return "Kgmv";
		}
		else if (owner == MINE_RING){
			return "Kgringtone_make";
		}
		return "none";
	}
	
}
