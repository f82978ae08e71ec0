/*
 * Java side of a native media utility that merges files and segments, relaying native progress
 * events to a Java listener on a looper thread. The constructor picks a Handler looper and
 * registers a weak reference to itself with native code. Native code later calls
 * postEventFromNative, which posts a message; handleMessage forwards it to OnMergeEventListener
 * only while the native context is still set.
 */
package com.zaltatro.common.player.kugouplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

	private static final String TAG = "KugouPlayer";

	private long mNativeContext; // accessed by native methods
	private EventHandler mEventHandler = null;

	private static final int KUTILS_MERGE_EVENT = 0;

	private OnMergeEventListener mOnMergeEventListener;

	public MediaUtils() {

		Looper looper;
		// Events are delivered on the constructing thread's looper when it has one, else on the
		// main looper; with neither, postEventFromNative drops them.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		// Passing a weak reference lets this object be collected while native code holds its
		// handle; finalize then calls _release.
		native_setup(new WeakReference<MediaUtils>(this));

	}

	@Override
	protected void finalize() throws Throwable {

		_release();
	}

	public interface OnMergeEventListener {
		public void OnMergeEvent(MediaUtils mMediaUtils, int type, int arg);
	}

	public void setOnMergeEventListener(OnMergeEventListener listener) {
		mOnMergeEventListener = listener;
	}

	private class EventHandler extends Handler {
		private MediaUtils mMediaUtils;

		public EventHandler(MediaUtils mMediaUtils, Looper looper) {
			super(looper);
			this.mMediaUtils = mMediaUtils;
		}

		@Override
		public void handleMessage(Message msg) {

			// A zero native context means the native state is gone, so queued events are dropped
			// instead of reaching the listener.
			if (mMediaUtils.mNativeContext == 0) {
				Log.w(TAG, "MediaUtils native context went away!");
				return;
			}

			switch (msg.what) {
			case KUTILS_MERGE_EVENT:
				if (mOnMergeEventListener != null) {
					mOnMergeEventListener.OnMergeEvent(mMediaUtils, msg.arg1,
							msg.arg2);
				}
				break;
			default:
				break;
			}

		}
	}

	@SuppressWarnings("unchecked")
	private static void postEventFromNative(Object mediautilsObj, int what,
			int arg1, int arg2) {

		// Returns early if the object has been collected, then queues what, arg1 and arg2
		// unchanged; for a merge event arg1 becomes the listener's type and arg2 its arg.
		MediaUtils mediautils = ((WeakReference<MediaUtils>) mediautilsObj)
				.get();
		if (mediautils == null) {
			return;
		}

		if (mediautils.mEventHandler != null) {
			Message m = mediautils.mEventHandler
					.obtainMessage(what, arg1, arg2);
			mediautils.mEventHandler.sendMessage(m);
		}
	}

	public native void _release();

	public native void mergeFileSync(String outputFile,
			ArrayList<FileSegment> segments);

	public native void mergeSegmentFile(String outputFile,
			ArrayList<FileSegment> segments, String key,
			List<RecordController.Interval> intervals);

	public native void stopMergeFile();

	public native void stopMergeSegmentFile();

	private native void native_setup(Object weakMediaUtils);
}
