/*
 * Merges recorded audio segments into one output file through a shared instance, handing the work
 * to a MediaUtils object and turning its native merge events into MergeSegmentListener callbacks.
 * Starting a merge first stops any previous one, may hand the first segment to native code as an
 * already-open stream instead of a path, and then stores the caller's listener.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.entity.StreamBaseFile;
import com.zaltatro.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaMerge {
	
	/**
	 * Event type codes carried in the type argument of MediaUtils.OnMergeEventListener: 0 carries
	 * progress in arg, 1 ends a segment merge, 2 is received but ignored.
	 */
	private static final int KUTILS_MERGESEGMENT_UPDATE = 0;
	private static final int KUTILS_MERGE_SEGMENT_COMPLETE = 1;
	private static final int KUTILS_MERGE_COMPLETE = 2;
	private static MediaMerge instance;
    MediaUtils mMediaUtils = null;
    private MergeSegmentListener mMergeSegmentListener;
    
    public interface MergeSegmentListener
    {
    	 public void onUpdate(MediaMerge mediaMerge,  int process);
    	 public void onCompletion(MediaMerge mediaMerge);
    }
    
    public MediaMerge()
    {
    	mMediaUtils = new MediaUtils();
    	if (mMediaUtils != null) {
    		mMediaUtils
    				.setOnMergeEventListener(new MediaUtils.OnMergeEventListener() {

    					@Override
    					public void OnMergeEvent(MediaUtils mMediaUtils,
    							int type, int arg) {
    						// Events arrive through the MediaUtils handler, so these listener
    						// callbacks run on the looper thread that handler was built on.
    						switch (type) {
    						case KUTILS_MERGESEGMENT_UPDATE:
    							if (mMergeSegmentListener != null) {
    								mMergeSegmentListener.onUpdate(MediaMerge.this, arg);
    							}
    							break;
    						case KUTILS_MERGE_SEGMENT_COMPLETE:
    							if (mMergeSegmentListener != null) {
    								mMergeSegmentListener.onCompletion(MediaMerge.this);
    							}
    							break;
    						case KUTILS_MERGE_COMPLETE:
    							break;
    						}
    					}
    				});
    	}
    }
    
    /**
     * Creates the shared instance on first use, checking again under the class lock so two threads
     * racing here build only one.
     */
    public static MediaMerge getInstance() 
    {
    	if(instance==null)
    	{
    	    synchronized(MediaMerge.class)
    	    {
    	    	if(instance == null)
    	    	{
    	    		instance = new MediaMerge ();
    	    	}
    	    }
    	}
    	return instance;
    }
    
    public native void mergeFile(String outputFile, ArrayList<FileSegment> segments);
    
    /**
     * 将录音的分段文件合并保存到文件中
     * @param url 保存的文件名
     * @param segments 片段文件列表
     * 第一个片段为本地可用文件时，其 path 置为 null，并设置 streambaseAccompany
     */
    public void mergeSegmentFile(String url, ArrayList<FileSegment> segments, String key, List<RecordController.Interval> intervals, MergeSegmentListener mMergeSegmentListener)
    {
    	stopMergeSegmentFile ();
		if (mMediaUtils != null) {
			// For a first segment whose path is a local or cache file with an available
			// FileManager record, the path is cleared and the record's accompany stream is passed
			// instead, as the javadoc requires; other paths, or unavailable records, leave the
			// segment as it is.
			if (segments.size() >= 1) {
				String path = segments.get(0).path;
				// not http stream
				StreamBaseFile cf = null;
				if ((FileUtils.isLocalFile(path) || FileUtils.isCacheFile(path))) {
					cf = FileManager.getByPath(path);
					if (!cf.isAvailable()) {
						cf = null;
					}
				}
				if (cf != null) {
					segments.get(0).path = null;
					segments.get(0).streambaseAccompany = cf
							.getStreamBaseAccompany();
				}
			}
			mMediaUtils.mergeSegmentFile(url, segments, key, intervals);
    	}
		// The stop call above has already cleared any earlier listener, so only the caller of this
		// merge receives later events.
		this.mMergeSegmentListener = mMergeSegmentListener;
    }
    
    /**
     * Stops the native merge and drops the listener; events handled after this find no listener
     * and are skipped until the next mergeSegmentFile stores one.
     */
    public void stopMergeSegmentFile ()
    {
    	if (mMediaUtils != null) {
			mMediaUtils.stopMergeSegmentFile ();
    	}
		mMergeSegmentListener = null;
    }
	
}
