/*
 * Routes named events, a class name plus a method name and optionally an int, to ICallback
 * receivers. Every event goes to the application's own callback, and depending on which process is
 * running, it can also go to a support or fore callback stored by the static setters. Dispatch
 * errors, including RemoteException from cross-process calls, are caught and printed, so callers
 * never see them. ReflectCallback is a receiving end that turns such an event into a reflective
 * call on a new instance of the named class.
 */
package com.zaltatro.common.callback;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

public class CallbackHolder {
	/**
	 * Both fields are static and stay null until the matching setter runs; every dispatch method
	 * skips a null one.
	 */
	private static ICallback supportCallback;
	private static ICallback foreCallback;

	/** 
	 * 设置 support process 回调对象
	 */	
	public static void setSupportCallback(ICallback callback){
		supportCallback = callback;
	}

	/** 
	 * 设置 fore process 回调对象
	 */
	public static void setForeCallback(ICallback callback){
		foreCallback = callback;
	}
	
	/**
	 * 返回 fore process 回调对象
	 * @return foreCallback
	 */
	public static ICallback getForeCallback(){
		return foreCallback;
	}
	
	/**
	 * 接收当前进程事件
	 * @param className
	 * @param methodName
	 */
	public static void dispatchEvent(String className, String methodName) {
		try {
			// The application callback is called first, in any process; if it throws, the
			// process-specific callback below is skipped because both calls share this try.
			KGCommonApplication.getCallback().onEvent(className, methodName);
			// Support is checked before fore, so at most one of the two stored callbacks gets the
			// event.
			if (KGCommonApplication.isSupportProcess() && supportCallback != null) {
				supportCallback.onEvent(className, methodName);
			} else if(KGCommonApplication.isForeProcess() && foreCallback != null) {
				foreCallback.onEvent(className, methodName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收foreProcess的事件
	 * @param className
	 * @param methodName
	 */
	public static void dispatchForeEvent(String className, String methodName) {
		try {
			// Unlike dispatchEvent, this does not call the application callback, and nothing
			// happens outside the fore process.
			if(KGCommonApplication.isForeProcess() && foreCallback != null) {
				foreCallback.onEvent(className, methodName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 接收当前进程事件
	 * @param className
	 * @param methodName
	 * @param arg1Int
	 */
	public static void dispatchEventWithValue(String className, String methodName, int arg1Int){
		try {
			KGCommonApplication.getCallback().onEventWithValue(className, methodName, arg1Int);
			if (KGCommonApplication.isSupportProcess() && supportCallback != null) {
				supportCallback.onEventWithValue(className, methodName, arg1Int);
			} else if(KGCommonApplication.isForeProcess() && foreCallback != null) {
				foreCallback.onEventWithValue(className, methodName, arg1Int);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收foreProcess的事件
	 * @param className
	 * @param methodName
	 */
	public static void dispatchForeEventWithValue(String className, String methodName, int arg1Int) {
		try {
			if(KGCommonApplication.isForeProcess() && foreCallback != null) {
				foreCallback.onEventWithValue(className, methodName, arg1Int);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收supportProcess的事件
	 * @param className
	 * @param methodName
	 */
	public static void dispatchSupportEventWithValue(String className, String methodName, int arg1Int) {
		try {
			// Support-only counterpart of dispatchForeEventWithValue; the application callback is
			// not called.
			if(KGCommonApplication.isSupportProcess() && supportCallback != null) {
				supportCallback.onEventWithValue(className, methodName, arg1Int);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过反射执行
	 *
	 */
	public static final class ReflectCallback extends ICallback.ICallbackStub {

		/**
		 * Looks up a public no-argument method, inherited ones included, then creates an instance
		 * through the class's no-argument constructor and calls the method on it. Empty names do
		 * nothing, and any lookup or invocation failure is printed rather than passed back.
		 */
		@Override
		public void onEvent(final String className, final String methodName) throws RemoteException {
			if (DebugLog.enabled) DebugLog.log("CallbackHolder", "className:" + className + " methodName:" + methodName);
			if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
				try {	
					final Class<?>clz = Class.forName(className);
					Method method = clz.getMethod(methodName);
					Object obj = clz.newInstance();
					method.invoke(obj);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onEventWithValue(final String className, final String methodName, int arg1Int) throws RemoteException {
			if (DebugLog.enabled) DebugLog.log("CallbackHolder", "className:" + className + " methodName:" + methodName + " arg1Int:" + arg1Int);
			if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
				try {	
					final Class<?>clz = Class.forName(className);
					// getDeclaredMethod finds only methods declared in the class itself, and their
					// single parameter must be typed Integer, not int; arg1Int is boxed when it is
					// passed to invoke.
					Method method = clz.getDeclaredMethod(methodName, Integer.class);
					Object obj = clz.newInstance();
					method.invoke(obj, arg1Int);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
