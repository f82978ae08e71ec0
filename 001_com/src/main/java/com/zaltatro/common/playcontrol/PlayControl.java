/*
 * Keeps one process-wide list of playback listeners and relays stop, volume-pause and
 * volume-resume requests from one listener to the others. A player registers through
 * getInstance().registerMember. When it starts playing it calls askOthersStop, which sends
 * onAskStop to each other non-null member unless needsStop exempts the pair, and then passes this
 * object to syncToService. syncToService reports it through ServiceForwarder or
 * BackgroundServiceUtil, depending on KGCommonApplication.isSupportProcess. The member list is
 * shared by all callers, and only getInstance is synchronized.
 */
package com.zaltatro.common.playcontrol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.ServiceForwarder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;

public class PlayControl {
	private final String tag = "PlayControl";
	private static volatile PlayControl instance;

	/**
	 * Members in registration order; registerMember compares by identity, so each object appears
	 * at most once.
	 */
	protected ArrayList<PlayControlListener> members = new ArrayList<PlayControlListener>();

	private PlayControl() {

	}

	/**
	 * Creates the single instance lazily; synchronization makes concurrent first calls get the
	 * same object.
	 */
	public static synchronized PlayControl getInstance() {
		if (instance == null)
			instance = new PlayControl();
		return instance;
	}

	public void registerMember(PlayControlListener member) {
		int i = 0;
		// The scan breaks at the first identical object, so i equals size only when the member was
		// not found; registering the same object twice leaves one entry.
		for (i = 0; i < members.size(); i++) {
			if (members.get(i) == member) {
				try
				{
					if(DebugLog.isDebug)
						DebugLog.log(tag, "registMembers but has same : " + member.getClass().getName() + " :" + member.hashCode());
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
		if (i == members.size()) {
			members.add(member);
			if(DebugLog.isDebug)
				DebugLog.log(tag, "registMembers add success : " + member.getClass().getName() + " :" + member.hashCode());
		}
	}

	public void unregisterMember(PlayControlListener member) {
		// remove uses equals and drops only the first matching entry.
		members.remove(member);
		if(DebugLog.isDebug)
			DebugLog.log(tag, "removeMembers = " + member.getClass().getName()
					+ " :" + member.hashCode());
	}
	
	public void askOthersStop(PlayControlListener asker) {
		if(DebugLog.isDebug)
			DebugLog.log(tag, "askOtherStop from = " + asker.getClass().getName() + " :" + asker.hashCode());
		int i = 0;
		PlayControlListener cur = null;
		for(i = 0; i < members.size(); i ++) {
			cur = members.get(i);
			// Null entries are skipped.
			if(cur == null) continue;
			if(cur != asker) {
				if(needsStop(asker, cur)) {
					if(DebugLog.isDebug)
						DebugLog.log(tag, "PlayControl send askStop event to = "
							+ cur.getClass().getName() + ", hashCode = "
							+ cur.hashCode());
				cur.onAskStop(this);
				}
				else {
					if(DebugLog.isDebug)
						DebugLog.log(tag, "CheckKTVPlayerManager cur = "
								+ cur.getClass().getName() + ", hashCode = "
								+ cur.hashCode() + ", Check = false");
				}
			}
		}
		// Runs after the loop whether or not any member was told to stop.
		syncToService();
	}
	
	public void syncToService() {
		if(KGCommonApplication.isSupportProcess())
		{
			ServiceForwarder.reportItem(this);
		}
		else
		{
			BackgroundServiceUtil.setMode(this);
		}
	}
	
	public void notifyMembers(int asker) {
		// When asker equals this object's own hashCode nothing is sent; otherwise every member,
		// the caller included, gets onAskStop.
		if(hashCode() == asker) {
			return;
		}
		int i = 0;
		for(i = 0; i < members.size(); i ++) {
			   members.get(i).onAskStop(this);
		}
	}
	
	public void askOthersPauseVolume(PlayControlListener asker) {
		if(DebugLog.isDebug)
			DebugLog.log(tag, "askOtherPauseVolume from = " + asker.getClass().getName() + " :" + asker.hashCode());
		int i = 0;
		PlayControlListener cur = null;
		for(i = 0; i < members.size(); i ++) {
			cur = members.get(i);
			// Only the asker is left out, and needsStop is not consulted, so every other member
			// receives the request.
			if(cur != asker) {
				if(DebugLog.isDebug)
					DebugLog.log(tag, "PlayControl send askPauseVolume event to = "
							+ cur.getClass().getName() + ", hashCode = "
							+ cur.hashCode());
				cur.onAskPauseVolume(this);
			}
		}
	}
	
	public void askOthersResumeVolume(PlayControlListener asker) {
		if(DebugLog.isDebug)
			DebugLog.log(tag, "askOtherResumeVolume from = " + asker.getClass().getName() + " :" + asker.hashCode());
		int i = 0;
		PlayControlListener cur = null;
		for(i = 0; i < members.size(); i ++) {
			cur = members.get(i);
			if(cur != asker) {
				if(DebugLog.isDebug)
					DebugLog.log(tag, "PlayControl send askResumeVolume event to = "
							+ cur.getClass().getName() + ", hashCode = "
							+ cur.hashCode());
				cur.onAskResumeVolume(this);
			}
		}
	}
	
	/**
	 * Returns false only when both listeners are non-null, have the same class name, and that name
	 * lies in the KTV framework service package. Two instances of one such service class therefore
	 * do not stop each other, while any other pair, or a null on either side, returns true.
	 */
	private boolean needsStop(PlayControlListener listener1, PlayControlListener listener2) {
		if(null != listener1 && null != listener2) {
			String className1 = listener1.getClass().getName();
			String className2 = listener2.getClass().getName();
			if(className1.equals(className2)&& className1.contains("com.zaltatro.ktv.framework.service") && className2.contains("com.zaltatro.ktv.framework.service")) {
				return false;
			}
			return true;
		}
		return true;
	}
	
}
