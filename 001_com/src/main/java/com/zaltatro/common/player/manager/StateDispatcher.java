/*
 * Delivers state events and listener changes through one background HandlerThread, so listeners
 * are called on that thread rather than on the caller's. dispatchState*, addListener and
 * removeListener only post messages, and the handler applies them in posting order, so an event
 * posted after addListener reaches the new listener. Binder-backed listeners are kept in a map
 * keyed by their IBinder, and other listeners are kept in a list. Subclasses supply
 * dispatchToListener to turn a StateEvent into a concrete callback, and may override onDispatched
 * to act once every listener has been called.
 */
package com.zaltatro.common.player.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class StateDispatcher<T> {

	/**
	 * Event payload; the meaning of type, arg1, arg2 and text is left to the subclass's
	 * dispatchToListener.
	 */
	public static class StateEvent{
		public int type;
		public int arg1;
		public int arg2;
		public String text;
		
		public StateEvent(int type){
			this.type = type;
		}
		
		public StateEvent(int type, int arg1, int arg2, String text){
			this.type = type;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.text = text;
		}
	}
	
	private List<T> listeners = new ArrayList<T>();
	private HandlerThread handlerThread = new HandlerThread("StateDispatcher");
	
	private class DispatchHandler extends Handler{
		private DispatchHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// A RemoteException from one listener is logged and the loop moves on, so the
			// remaining listeners still receive the event; plain listeners are served before
			// binder ones.
			case DISPATCH_STATE:
				StateEvent event = (StateEvent)msg.obj;
				synchronized (listeners) {
					for(T listener:listeners){
						try {
							dispatchToListener(listener, event);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					for(Iterator<IBinder> iterator = binderListeners.keySet().iterator(); iterator.hasNext();){
						try {
							IBinder binder = iterator.next();
							T listener = binderListeners.get(binder);
							if(listener != null){
								dispatchToListener(listener, event);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				
				onDispatched(event);
				break;
			case ADD_LISTENER:
				synchronized(listeners){
					if(DebugLog.isDebug)
						DebugLog.log("StateDispatcher", "add listener:" + msg.obj);
					// Binder listeners are keyed by asBinder(), so adding the same remote object
					// again replaces its entry instead of duplicating it; plain listeners are
					// deduplicated with contains().
					if(msg.obj instanceof IInterface){
						IBinder binder  = ((IInterface)msg.obj).asBinder();
						binderListeners.put(binder, (T) msg.obj);
					}
					else if(!listeners.contains(msg.obj))
						listeners.add((T) msg.obj);
					
					if(DebugLog.isDebug)
						DebugLog.log("StateDispatcher", "listeners:size=" + (binderListeners.size() + listeners.size()));
				}
				break;
			case REMOVE_LISTENER:
				synchronized(listeners){
					if(DebugLog.isDebug)
						DebugLog.log("StateDispatcher", "remove listener:" + msg.obj);
					if(msg.obj instanceof IInterface){
						IBinder binder  = ((IInterface)msg.obj).asBinder();
						binderListeners.remove(binder);
					}
					else
						listeners.remove(msg.obj);
					
					if(DebugLog.isDebug)
						DebugLog.log("StateDispatcher", "listeners:size=" + (binderListeners.size() + listeners.size()));
				}
				break;
			}
		}
	}
	
	private DispatchHandler handler;
	private HashMap<IBinder, T> binderListeners;
	
	/**
	 * The thread must be started before getLooper(), which waits until the thread's looper exists.
	 */
	public StateDispatcher(){
		handlerThread.start();
		handler = new DispatchHandler(handlerThread.getLooper());
		this.binderListeners = new HashMap<IBinder, T>();
	}
	
	private static final int DISPATCH_STATE = 1024 * 4;
	private static final int ADD_LISTENER = 1024 * 4 + 1;
	private static final int REMOVE_LISTENER = 1024 * 4 + 2;
	
	public void dispatchState(int type){
		handler.obtainMessage(DISPATCH_STATE, new StateEvent(type)).sendToTarget();
	}
	public void dispatchStateWithArgs(int type, int arg1, int arg2){
		handler.obtainMessage(DISPATCH_STATE, new StateEvent(type, arg1, arg2, null)).sendToTarget();
	}
	public void dispatchStateWithText(int type, int arg1, int arg2, String text){
		handler.obtainMessage(DISPATCH_STATE, new StateEvent(type, arg1, arg2, text)).sendToTarget();
	}
	
	public void addListener(T listener){
		handler.obtainMessage(ADD_LISTENER, listener).sendToTarget();
	}
	
	public void removeListener(T listener){
		handler.obtainMessage(REMOVE_LISTENER, listener).sendToTarget();
	}
	
	protected abstract void dispatchToListener(T listener, StateEvent event) throws RemoteException;
	/**
	 * Runs on the dispatch thread after every listener has received the event; the default does
	 * nothing.
	 */
	protected void onDispatched(StateEvent event) {
	};
}
