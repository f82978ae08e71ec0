/*
 * Runs voice recording through the shared recorder player as one process-wide instance.
 * startRecord picks the output format from the name's extension, pauses other players' volume,
 * arms a stop timer and records into a numbered temp segment. stopRecord, called by the caller or
 * by the timer, renames one segment into place or merges several. It then reports completion at
 * once for AMR, or converts the PCM file and reports from the convert listener. Recorder events
 * reach recordListener and are forwarded to the status callback. startRtmpRecord and
 * stopRtmpRecord form a separate live path with no timer, segments or completion report.
 */
package com.zaltatro.framework.service.record;

import com.zaltatro.framework.service.c.PlayStatusCallback;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.common.player.manager.AudioFileUtils;
import com.zaltatro.common.player.manager.BaseRecorderManager;
import com.zaltatro.common.player.manager.EmptyBufferCallback;
import com.zaltatro.common.player.manager.IMediaConvertStateListener;
import com.zaltatro.common.player.manager.RecordStateListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音硬件与player联系的类
 * 
 */
public class RecordManager extends BaseRecorderManager {

	/**
	 * volatile, so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile RecordManager instance;

	private Context context;

	private PlayStatusCallback statusCallback;

	/**
	 * The segment being recorded now; stopRecord appends it to segments before the rename or
	 * merge.
	 */
	private FileSegment currentSegment = null;

	private ArrayList<FileSegment> segments = new ArrayList<FileSegment>();

	private String outputPath = null;

	private String recordDir = null;

	/**
	 * Number of the next temp file. It starts at 1 and returns to 1 on reset and stop, so temp
	 * names repeat across recordings.
	 */
	private int segmentIndex = 1;

	private long recordStartTime;

	private Timer stopTimer = null;
	private TimerTask stopTask = null;

	private String recordPath;

	/**
	 * Both flags start true and are set false only by startRecord and startRtmpRecord. stopped
	 * keeps the stop methods from running twice.
	 */
	private boolean recordFinished = true;

	private boolean stopped = true;

	public RecordManager(Context context) {
		this.context = context;
		segments = new ArrayList<FileSegment>();
		addListener(recordListener);

		PlayControl.getInstance().registerMember(this);
	}

	public static RecordManager getInstance() {
		if (instance == null) {
			synchronized (RecordManager.class) {
				if (instance == null) {
					instance = new RecordManager(KGCommonApplication.getContext());
				}
			}
		}

		return instance;
	}

	public void setStatusCallback(PlayStatusCallback statusCallback) {
		this.statusCallback = statusCallback;
	}

	/**
	 * 开始录制的方法
	 * 
	 * @param recordName
	 * @param timeOut
	 */
	public void startRecord(String recordName, long timeOut) {
		PlaybackServiceUtil.setSortOrder(true, 3);
		// resetRecord resumes other players' volume and sets both flags true, so the flag changes
		// and the volume pause must come after it.
		resetRecord();
		stopped = false;
		recordFinished = false;

		PlayControl.getInstance().askOthersPauseVolume(this);

		// timeOut is a delay in milliseconds; when it expires, the timer thread calls stopRecord.
		scheduleStop(timeOut);

		int formattype;
		// The name must be at least four characters long, or substring throws. Example:
		// "/a/song.m4a" records format 8 to "/a/song.m4a.pcm"; "/a/song.amr" records format 4 to
		// itself; "/a/song" records format 4 to "/a/song.amr".
		String extension = recordName.substring(recordName.length() - 4,
				recordName.length());
		if (extension.equals(".m4a")) {
			formattype = 8;
			recordPath = recordName + ".pcm";
		} else if (extension.equals(".amr")) {
			formattype = 4;
			recordPath = recordName;
		} else {
			formattype = 4;
			recordPath = recordName + ".amr";
		}
		
		// Headset mode is 1 while a wired headset is plugged in, otherwise 0.
		getPlayer().getRecordController().setHeadsetMode(DeviceUtils.isWiredHeadsetOn(context)?1:0);
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager",
					"player service startKGRecord: " + recordPath);
		}

		// 伴奏开始结束时间可以以毫秒为单位，进行传入
        startRecordWithRange(null, 0, 0, this.recordPath, formattype);
	}
	
    /**
     * dest must contain a '/', since lastIndexOf otherwise gives -1 and substring(0, -1) throws.
     * The recorder writes to a temp segment in dest's folder; dest itself is filled only when
     * stopRecord renames or merges.
     */
    public void startRecordWithRange(String path, long accompany_start, long accompany_end, String dest, int type) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("KGRecordManager", "player service startRecordWithAccStartEnd aac: " + path + " accompanyStartMs: " + accompany_start + " accompanyEndMs: " + accompany_end + " path: " + dest + " format: " + type);
        }
        outputPath = dest;
        recordDir = dest.substring(0, dest.lastIndexOf('/'));
        FileUtils.makeDirs(recordDir);

        currentSegment = new FileSegment(generateRecordPath(segmentIndex));
        segmentIndex++;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playRange(path, accompany_start, accompany_end, currentSegment.path, type);
        setPendingStart(true);

        start();
    }
	
	

	// 重置录音硬件
	public synchronized void resetRecord() {
		// Synchronized on the same object as stopRecord and the timer task, so a reset cannot
		// interleave with a stop.
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager", "resetKGRecord()");
		}

		super.resume();
		currentSegment = null;
		segments.clear();
		segmentIndex = 1;
		recordFinished = true;
		stopped = true;
		cancelTimers();

		PlayControl.getInstance().askOthersResumeVolume(this);
	}


	/** 停止录音的方法 */
	public synchronized void stopRecord() {
		
		// A second stop, from the timer or from the caller, returns at once because the first one
		// set stopped.
		if(stopped){
			return;
		}

		 stopped = true;
		cancelTimers();

		try{
		Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager", "stopKGRecord()");
		}
		// Unless getPosition() reports 8, the segments are finalized: with none, nothing is
		// written; one is renamed to outputPath; several are merged into it.
		if (getPosition() != 8) {
			if (currentSegment != null) {
				segments.add(currentSegment);
			}

			if (segments.size() == 1) {
				super.resume();
				FileHelper2 file = new FileHelper2(segments.get(0).path);
				file.renameTo(new FileHelper2(outputPath));
			} else if (segments.size() > 1) {
				super.resume();
				AudioFileUtils.mergeFiles(outputPath, segments);
			}
		}
		// Segment state is cleared even when getPosition() was 8.
		segments.clear();
		currentSegment = null;
		segmentIndex = 1;

		if (StringUtils.isEmpty(recordPath)) {
			return;
		}

		// The ending of recordPath decides what follows. ".amr" completes at once. ".pcm" starts a
		// conversion to the same name without the extension and trims recordPath to that name, so
		// the completeRecord call made when conversion finishes reports the final file. Example:
		// "/a/song.m4a.pcm" becomes "/a/song.m4a".
		if (recordPath.substring(recordPath.length() - 4, recordPath.length())
				.equals(".amr")) {
			completeRecord();
		} else if (recordPath
				.substring(recordPath.length() - 4, recordPath.length())
				.equals(".pcm")) {
			startConvert(recordPath,
					recordPath.substring(0, recordPath.length() - 4));
			recordPath = recordPath.substring(0, recordPath.length() - 4);
		}

	}

	/**
	 * 录音完成通知
	 */
	public void completeRecord() {
		// The duration is wall-clock milliseconds since recordStartTime, which recordListener's
		// onRecordStop sets. A RemoteException from the callback is only logged.
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager", "recordComplete");
		}

		recordFinished = true;

		if (statusCallback != null) {
			try {
				statusCallback.onKGRecordComplete(System.currentTimeMillis()
						- recordStartTime, recordPath);
			} catch (RemoteException e) {
				if (DebugLog.enabled) {
					DebugLog.logDebug("KGRecordManager", "RemoteException = " + e.getMessage());
				}
			}
		}
		
		if (PlaybackServiceUtil.isMainPlayerActive() && PlaybackServiceUtil.needRestoreQueueAfterRecord()) {
			PlaybackServiceUtil.setQueueItem(PlaybackServiceUtil.getEqPreset(), 2);
		}
		PlayControl.getInstance().askOthersResumeVolume(this);
	}

	/**
	 * 开始录音转换操作
	 * 
	 * @param from
	 * @param to
	 */
	public void startConvert(String from, String to) {
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager", "startConvert sourcePath = " + from
					+ ", destPath = " + to);
		}
		// The listener is removed again in onConvertFinish, just before completeRecord.
		AudioFileUtils.addConvertListener(convertListener);
		AudioFileUtils.sendFileEvent(from, to);
	}
	
	private String generateRecordPath(int segmentIndex) {
		
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager", "generateRecordPath = " + recordDir
					+ "/kugoukuqunrecordtemp_" + segmentIndex);
		}
		
		// Example: with segmentIndex 2, this gives a file in recordDir whose name ends in "_2".
		return recordDir + "/kugoukuqunrecordtemp_" + segmentIndex;
	}

	private void scheduleStop(long time) {
		cancelTimers();

		// A new Timer is built for each recording because a cancelled Timer cannot schedule again.
		stopTimer = new Timer();
		stopTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (RecordManager.this) {
					// A task cancelled after it had already fired can still reach this point.
					// Comparing it with the current stopTask under the same lock keeps an old
					// timer from stopping a newer recording.
					if (stopTask == this) {
						stopRecord();
					}
				}
			}

		};

		stopTimer.schedule(stopTask, time);
	}

	private void cancelTimers() {
		if (stopTimer != null) {
			stopTimer.cancel();
			stopTimer = null;
		}
		if (stopTask != null) {
			stopTask.cancel();
			stopTask = null;
		}
	}
	
	/**
	 * 返回是否已录制完成
	 * @return : true 完成录制
	 */
	public boolean isRecordFinished(){
		return recordFinished;
	}

	
	private RecordStateListener recordListener = new EmptyBufferCallback() {

		@Override
		public void onRecordStop() throws RemoteException {

			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "onStartRecord()");
			}
			// Start time that completeRecord uses to compute the duration.
			recordStartTime = System.currentTimeMillis();
			
			
			if (statusCallback != null) {
				try {
					statusCallback.onKGRecordStart();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRecordUpdate(int what, int extra)
				throws RemoteException {

			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "onInfo() what = " + what
						+ ", extra = " + extra);
			}
			
			
			
			if (statusCallback != null) {
				try {
					statusCallback.onKGRecordInfo(what, extra);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRecordProgress(int what, int extra)
				throws RemoteException {

			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "onError what = " + what
						+ ", extra = " + extra);
			}
			
			// On a recorder error both flags go true, so a later stopRecord returns at once and
			// isRecordFinished reports true.
			stopped = true;
			recordFinished = true;
			
			if(PlaybackServiceUtil.isServiceConnected()){
				// Other players' volume comes back only while the service is connected and reports
				// the volume as paused by recording.
				if(PlaybackServiceUtil.isVolumePausedByRecord()){
					PlayControl.getInstance().askOthersResumeVolume(RecordManager.this);
				}
			}

			if (statusCallback != null) {
				try {
					statusCallback.onKGRecordError(what, extra);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onRecordPause() throws RemoteException {
			pause();
		}

		@Override
		public void onRecordStart() throws RemoteException {
			
		}

		@Override
		public void onRecordFinish() throws RemoteException {
			
		}
	};
	

	// 负责录音管理系统内部的事件转换
	private IMediaConvertStateListener convertListener = new IMediaConvertStateListener.Stub() {

		@Override
		public void onConvertStart() throws RemoteException {

			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "mediaConvertStateListener onPrepared");
			}
		}

		@Override
		public void onConvertFinish() throws RemoteException {

			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "mediaConvertStateListener onComplection");
			}

			AudioFileUtils.removeConvertListener(convertListener);
			completeRecord();
		}

		@Override
		public void onConvertProgress(int what, int extra) throws RemoteException {
			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "mediaConvertStateListener onError what = "
						+ what + ", extra = " + extra);
			}
			// On a conversion error only the other players' volume comes back. completeRecord is
			// not called, so recordFinished stays false and no completion reaches statusCallback.
			PlayControl.getInstance().askOthersResumeVolume(
					RecordManager.this);
		}

	};

	
	@Override
	public void onAskStop(PlayControl control) {
		
		// With a non-zero owner, the keep-playing setting switches the sort order instead of
		// stopping; otherwise the base class handles the stop. With owner 0, the recorder stops
		// only if the main player is inactive and keep-playing is off; otherwise the request is
		// ignored.
		if(PlayerOwner.getInstance().getOwner() != 0){
			if(PlaybackServiceUtil.isKeepPlayingDuringRecord()){
				PlaybackServiceUtil.setSortOrder(false, 1);
			}else{
				super.onAskStop(control);
			}
		}else {
			if(!PlaybackServiceUtil.isMainPlayerActive()&&!PlaybackServiceUtil.isKeepPlayingDuringRecord()){
				super.onAskStop(control);
			}
		}

	}
	
	
    private boolean isNativeAudioRecordDevice() {

    	String model = DeviceInfoMonitor.getModel();
    	String manufacturer = Build.MANUFACTURER;
    	if (DebugLog.enabled) {
            DebugLog.logDebug("KGRecordManager", "isUsedNativeAudioRecord  MODEL: " + model + " MANUFACTURER:" + manufacturer);
        }

        // True only for one model string and one manufacturer string, each matched in all-upper or
        // all-lower case; mixed-case values fail.
        return (model.equals("SM-G9280") || model.equals("sm-g9280")) && (manufacturer.equals("samsung") || manufacturer.equals("SAMSUNG"));
    }
	/**
	 *  rtmp 实时录音
	 * @param recordName
	 */
	public void startRtmpRecord(String recordName) {
		resetRecord();
		// Other players' volume is paused only outside earphone mode, and the same check sets the
		// headset mode below.
		if (!DisplayUtils.isEarphoneMode(context)) {
			PlayControl.getInstance().askOthersPauseVolume(this);
		}
		stopped = false;
		recordFinished = false;
		recordPath = recordName;
		
		getPlayer().getRecordController().setHeadsetMode(DisplayUtils.isEarphoneMode(context)?1:0);
		
		if (DebugLog.enabled) {
			DebugLog.logDebug("KGRecordManager",
					"player service startKGRecord: " + recordPath);
		}
		// On the matched device the recorder starts directly from a RecordParam. Elsewhere it uses
		// the range-based start with format 2 and no accompaniment path.
		if (isNativeAudioRecordDevice()) {
			RecordController.RecordParam param = new RecordController.RecordParam();
			param.recordtype = 1;
			param.formattype = 2;
			param.destpath = recordPath;
			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "startRTMPRecord recordtype:" + param.recordtype);
			}
			
			startWithData(param);
		} else {
			if (DebugLog.enabled) {
				DebugLog.logDebug("KGRecordManager", "startRTMPRecord old setRecordPath function");
			}
			playRange(null, 0, 0, recordPath, 2);
			setPendingStart(true);

			start();
		}
		
		
		// The record-player monitor is attached here and detached in stopRtmpRecord.
		com.zaltatro.framework.service.RecordPlayerMonitor.getInstance().attach(getPlayer().getNativePlayer());
	}

	public void stopRtmpRecord() {
		
		// Unlike stopRecord, this neither cancels a timer nor reports completion to
		// statusCallback. It detaches the monitor, resumes the base recorder and marks the
		// recording finished.
		if(stopped){
			return;
		}

		 stopped = true;

		try{
		Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		com.zaltatro.framework.service.RecordPlayerMonitor.getInstance().detach(getPlayer().getNativePlayer());
		super.resume();
		recordFinished = true;
		PlayControl.getInstance().askOthersResumeVolume(this);
	}


	
	
	@Override
	public boolean registerSession(){
	 	return true;	
	}

	
	
}
