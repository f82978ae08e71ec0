/*
 * Measures playback timing for the app's player and sends it as APM records through ApmReporter.
 * One shared monitor keeps a PlayerApmEntity per song. startPreload and prepareNextEntry stamp the
 * click and load-source times on newEntity, moving the older one to prevEntity. loadDataSource
 * builds currentEntity and copies those times when the wrapper matches. createDataSource,
 * onPrepared and the other player callbacks then add SystemClock.elapsedRealtime stamps.
 * reportPlayInfo turns the entity into an APM_PLAY record and clears it. Static fields carry kuqun
 * and buffering state for the other report methods, and most callbacks do nothing in kuqun or
 * runner mode.
 */
package com.zaltatro.framework.service.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.player.PlayQueueRecoverHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.kgplayer.PlayErrorCode;
import com.zaltatro.common.player.kgplayer.PlayerUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.scan.FileScanner;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.ArrayList;

public class PlayerApmMonitor {

	/**
	 * Created lazily by getInstance with double-checked locking on the class object.
	 */
	public static PlayerApmMonitor instance ;
	/**
	 * Entity of the song now being loaded or played. loadDataSource sets it, and it is cleared
	 * after each reportPlayInfo and whenever kuqun is playing at report time.
	 */
	private PlayerApmEntity currentEntity = null ;
	/**
	 * Holds click and load-source times stamped before loadDataSource runs, so they can be copied
	 * onto currentEntity when the wrapper matches.
	 */
	private PlayerApmEntity newEntity = null ;
	/**
	 * The entity that newEntity replaced in prepareNextEntry, so a source loaded one step late
	 * still finds its start times.
	 */
	private PlayerApmEntity prevEntity = null ;
	/**
	 * Set by onPlayToggle while a saved queue is active; while true, the next ordinary toggle
	 * skips its report and clears the flag.
	 */
	private boolean playbackPaused = false;
	/**
	 * Static, so state_1 is "1" only for the first APM_PLAY report in the process and "2"
	 * afterwards.
	 */
	private static boolean firstPlay = true;
	/**
	 * Guards reads and writes of kuqunWrapper in reportKuqunPlay; getLock exposes the same object
	 * to other code.
	 */
	private static final Object lock = new Object();
	/**
	 * Added as image_ver to play and net-play records only when non-empty.
	 */
	public static String imageVer;
	
	//酷群，嵌入式，mv
	public static KGMusicWrapper kuqunWrapper = null;
	/**
	 * Drives state_1 on kuqun records: "1" for the first one, then "2".
	 */
	public static boolean kuqunFirstPlay = true;
	public static long kuqunStartTime = 0;	//开始播放的时间，进引导页，进嵌入mv页等，监听onStart设置
	public static long playStartTime = 0;	//开始播放的时间，播放正式歌曲，监听onStart设置
	/**
	 * reportNetPlay increments this; reportBufferedPlay reports it as buf_cnt and then resets it
	 * to 0.
	 */
	public static int bufferCount = 0; 		//卡顿次数
	public static String bufferState = "2"; //卡顿:1,为卡过:2;
	
	/**
	 * Returns the shared monitor. The synchronized block and second null check stop two threads
	 * from each creating one.
	 */
	public static PlayerApmMonitor getInstance()
	{
		if(instance == null)
		{
			synchronized (PlayerApmMonitor.class) 
			{
				if(instance == null) 
				{
					instance = new PlayerApmMonitor();	
				}
			
			}
		}
		return instance;
	}
	
	/**
	 * After this, the per-song callbacks ignore the song until loadDataSource creates a new
	 * entity.
	 */
	public void clearCurrentEntity()
	{
		currentEntity = null;
	}
	
	/**
	 * Builds and sends one APM_PLAY record for the entity. The result code and what/extra feed
	 * reportTeFs only when the current entity is not finished.
	 */
	public synchronized void reportPlayInfo(PlayerApmEntity playerApm, int apmResult, int what, int extra)
	{
		// While kuqun is playing no normal play record is sent, and the entity is dropped so no
		// later callback reports it.
		if (PlaybackServiceUtil.isKuqunPlaying()) {
			
			clearCurrentEntity();
			return;
		}
		if(playerApm == null)
		{
			return;
		}
		KGMusicWrapper wrapper = playerApm.getWrapper();
		if(wrapper==null)
		{
			return;
		}
		
		// Step 0 is the click time, 1 the load-source time and 3 the create-data-source time. Step
		// 2 is only logged in onPrepared.
		long cliktime = playerApm.getStepStartTime(0);
		long loadSourcetime = playerApm.getStepStartTime(1);
		long createDataSourcetime = playerApm.getStepStartTime(3);
		long playtime = playerApm.getPlayDuration(); 
		long endtime = playerApm.getActionDoneTime();
		boolean isSap = playerApm.isSapFlag();
		int bitrate = wrapper.getBitrate();
		String format = wrapper.getExtName();
		String hash = wrapper.getHash();
		boolean isListenPart = playerApm.isAudition();
		String playState = playerApm.getState();
		String posChecksum = wrapper.getPosChecksum();
		
		// Everything the report needs from playerApm was copied into locals above; the record
		// below uses those copies.
		playerApm.reset();
		
		// A JSON object whose transaction value is itself an escaped JSON string holding the song
		// name and play source.
		String transaction = "{\"transaction\": \"{\\\"songname\\\":\\\"" + wrapper.getDisplayName() + "\\\", \\\"playsource\\\" : \\\"" + wrapper.getPlaySource() + "\\\"}\"}";
		
		KGFile file = wrapper.getKGFile();
		// Defaults used when the wrapper has no KGFile. Quality maps DSD to dff/DSD, Hi-Res to
		// flac/Hi-Res, super to flac/CD, and anything else to mp3/LQ. formatAPM is used only when
		// the wrapper has no extension name.
		String sbr = "LQ";
		String formatAPM = "mp3";
		
		if(file!=null){
			int quality = file.getQualityType();
			if(quality==AudioQuality.QUALITY_DSD.getCode()){
				formatAPM = "dff";
				sbr = "DSD";
			}else if(quality==AudioQuality.QUALITY_HI_RES.getCode()){
				formatAPM = "flac";
				sbr = "Hi-Res";
			}else if(quality==AudioQuality.QUALITY_SUPER.getCode()){
				formatAPM = "flac";
				sbr = "CD";
			}else{
				formatAPM = "mp3";
				sbr = "LQ";
			}
		}
		
		
		if (DebugLog.isDebug) {
			if(!UserVipHelper.isVipLevelLow() && FileUtils.isEncrypted(wrapper.getFilePath())) {
				DebugLog.logInfo("feeslog_playapm", "不是音乐包播放加密文件");
			}
			DebugLog.logError("KGPlayerApmEntity", "name=" + wrapper.getDisplayName() +
						    						", getState_2 = " + playerApm.getState() +
						    						", getExtName = " + playerApm.getWrapper().getExtName() +
						    						", getFilePath = " + playerApm.getWrapper().getFilePath() +
						    						", getMaskOfForceDownload = " + playerApm.getWrapper().getMaskOfForceDownload()
							    						+ ", playsource = " + wrapper.getPlaySource()+ ", transaction =" + transaction+
							    						", isListenPart="+isListenPart);
		}
		
		ApmDataEnum apm = ApmDataEnum.APM_PLAY;
		// The record opens at the click time and is closed by endData with the action-done time
		// stamped in onPrepared or onError.
		ApmReporter.getInstance().startData(apm , cliktime);

		// For an unfinished entity the record is flagged false and gets te, position and fs from
		// the result code, plus the para flag from reportForceDownload.
		if(!this.currentEntity.isFinished()) {
			ApmReporter.getInstance().reportFlag(apm, false);			
			reportTeFs(apm , apmResult, what, extra);
			reportForceDownload( apm , playerApm, wrapper);
		}
		
		if (!TextUtils.isEmpty(imageVer)) {
			ApmReporter.getInstance().addKeyValue(apm, "image_ver", imageVer);
		}
		
		// streamid is "1" when the player holds a stream id for the entity's hash.
		boolean streamid = !TextUtils.isEmpty(PlayerUtil.getInstance().getStreamId(playerApm.getHash()));
		ApmReporter.getInstance().addKeyValue(apm, "streamid", streamid?"1":"0");
		
		ApmReporter.getInstance().addKeyValue(apm, "state_2", playState);
		// sap is 1 when the entity's sap flag is set and 2 otherwise.
		ApmReporter.getInstance().addKeyValue(apm, "sap", String.valueOf(isSap ? 1 : 2));
		ApmReporter.getInstance().addKeyValue(apm, "state_2", playState);
		ApmReporter.getInstance().addKeyValue(apm, "state_3", wrapper.getStateCode()+"");
		ApmReporter.getInstance().addKeyValue(apm, "transaction", transaction);
		// File size in KiB by integer division, e.g. 3,500,000 bytes gives "3417".
		ApmReporter.getInstance().addKeyValue(apm, "ss", ""+wrapper.getFileSize()/1024);
		
		if (isListenPart) {
			ApmReporter.getInstance().addKeyValue(apm, "audition", "1");
		}
		
		// tab is "3" when DLNA is connected at this check. Otherwise a second call to the same
		// check picks "1" or "2".
		if(PlaybackServiceUtil.isDlnaConnected()){
			ApmReporter.getInstance().addKeyValue(apm, "tab", "3");
		}else{
			if(PlaybackServiceUtil.isDlnaConnected()){
				ApmReporter.getInstance().addKeyValue(apm, "tab", "1");
			}else{
				ApmReporter.getInstance().addKeyValue(apm, "tab", "2");
			}
		}
		
		ApmReporter.getInstance().addKeyValue(apm, "sbr", sbr);
        if(!TextUtils.isEmpty(wrapper.getExtName()))
        {
        	ApmReporter.getInstance().addKeyValue(apm, "format", format);
        }else{
        	ApmReporter.getInstance().addKeyValue(apm, "format", formatAPM);
        }
        // privilege is "1" when SongDao reports the hash as charge-free and "2" otherwise. A
        // missing hash is reported as "1".
        if(!TextUtils.isEmpty(hash)){
	        ApmReporter.getInstance().addKeyValue(apm, "hash", hash);
	        String privilege = "1";
	        if (SongDao.isChargeFree(hash)) {
	        	privilege = "1";//免费
			}else {
				privilege = "2";//付费
			}
	        ApmReporter.getInstance().addKeyValue(apm, "privilege", privilege);
        }else{
        	ApmReporter.getInstance().addKeyValue(apm, "privilege", "1");
        }
        ApmReporter.getInstance().addKeyValue(apm, "state_1", firstPlay?"1":"2");
        
        boolean para = false;
        // para1 is "2" only when the file's source type is 20. It is "1" otherwise, including when
        // there is no KGFile.
        if(file!=null && file.getFileSourceType() == 20) {
        	para = true;
        }
        ApmReporter.getInstance().addKeyValue(apm, "para1", para?"2":"1");
        firstPlay = false;
        
        // loadtime and delay are milliseconds from the load-source and create-data-source steps to
        // endtime. An unset step (<= 0) reports 0, and a set step with a non-positive gap reports
        // 1. E.g. a load step of 1000 with endtime 1450 gives 450, and endtime 1000 gives 1.
        long loadsourcekey = endtime-loadSourcetime;
		long createdatasource = endtime-createDataSourcetime;
		if(loadSourcetime<=0){
			loadsourcekey = 0;
    	}else{
    		if(loadsourcekey<=0){
    			loadsourcekey = 1;
    		}
    	}
		if(createDataSourcetime<=0){
			createdatasource = 0;
    	}else{
    		if(createdatasource<=0){
    			createdatasource = 1;
    		}
    	}
			
		ApmReporter.getInstance().addKeyValue(apm, "loadtime", String.valueOf(loadsourcekey));
		ApmReporter.getInstance().addKeyValue(apm, "delay", String.valueOf(createdatasource));
		ApmReporter.getInstance().endData(apm , endtime);

		// Clearing here stops the callbacks from updating the reported entity and stops
		// onPlayToggle from reporting it a second time.
		clearCurrentEntity();
	}
	
	/**
	 * Writes para "1" only when fee type is 3, the force-download mask is non-negative, the user
	 * is not low-level VIP and KGFileDao finds at least one local scan item for the hash and name.
	 * Otherwise it writes "0". It always writes to APM_PLAY, whatever apm is passed.
	 */
	private static void reportForceDownload( ApmDataEnum apm , PlayerApmEntity playerApm, KGMusicWrapper wrapper)
    {
		if (DebugLog.isDebug) {
			FeeLogger.log("feeslog_playapm");
		}
		boolean isForceDownload = false;
		
		long feeType = playerApm.getFeeType();
		if (3L == feeType)
		{
			if (wrapper.getMaskOfForceDownload() >= 0 && !UserVipHelper.isVipLevelLow())
			{
				FileScanner.ScanItem item = new FileScanner.ScanItem();
				item.queryHash = wrapper.getHash();
				item.queryName = wrapper.getDisplayName();
				ArrayList<FileScanner.ScanItem> list = new ArrayList<FileScanner.ScanItem>();
				list.add(item);
				if (DebugLog.isDebug) {
					FeeLogger.log("feeslog_playapm", "1");
				}
				// A database query run on the calling thread while reportPlayInfo holds the
				// monitor lock.
				ArrayList<FileScanner.ScanItem> itemList = KGFileDao.queryScanItems(list, false);
				
				if (DebugLog.isDebug) {
					DebugLog.logError("feeslog_playapm", itemList.toString());
					FeeLogger.log("feeslog_playapm", "2");
				}
				if (null != itemList && itemList.size() > 0)
				{
					isForceDownload = true;
				}
			}
		}
		if (isForceDownload)
		{
			ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_PLAY, "para", "1");//是离线文件强制播放
		} else {
			ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_PLAY, "para", "0");//不是
		}
		if (DebugLog.isDebug) {
			FeeLogger.logDebug("feeslog_playapm", "isForceDownload:" + isForceDownload);
		}
    }

	/**
	 * Has three cases. A code known to PlayErrorCode uses its te and fs with position "08". An
	 * unknown code above 2000 gets E4, position "99" and the code itself as fs, e.g. 2301 gives fs
	 * "2301". Anything else gets E6, position "02" and fs "1000", plus a debug log with what,
	 * extra and the caller's stack.
	 */
	public static void reportTeFs(ApmDataEnum apm , int teCode, int what, int extra)
    {
        PlayErrorCode.Entry errorCodeEntity = PlayErrorCode.fromCode(teCode);
        if (errorCodeEntity != null)
        {
            ApmReporter.getInstance().addKeyValue(apm, "te", errorCodeEntity.getTe().getCode());
            ApmReporter.getInstance().addKeyValue(apm, "position", "08");
            ApmReporter.getInstance().addKeyValue(apm, "fs", String.valueOf(errorCodeEntity.getFs()));

        }
        else if (teCode > 2000)
        {
            ApmReporter.getInstance().addKeyValue(apm, "te", PlayErrorCode.TeType.E4.getCode());
            ApmReporter.getInstance().addKeyValue(apm, "position", "99");
            ApmReporter.getInstance().addKeyValue(apm, "fs", String.valueOf(teCode));

        }
        else
        {
        	ApmReporter.getInstance().addKeyValue(apm, "te", PlayErrorCode.TeType.E6.getCode());
            ApmReporter.getInstance().addKeyValue(apm, "position", "02");
            ApmReporter.getInstance().addKeyValue(apm, "fs", "1000");
            String temp = "addTEFSPO te = " + PlayErrorCode.TeType.E6.getCode() +
					", fs = 1000" +
					", position = 02" +
					", what = " + what +
					", extra = " + extra +
					"\n" +
					DisplayUtils.getStackTraceString(new Throwable());
           if (DebugLog.isDebug)
            {
                DebugLog.log("APM",temp);
            }
        }
    }

	/**
	 * The monitor reportKuqunPlay holds while reading and clearing kuqunWrapper.
	 */
	public static Object getLock() {
		return lock;
	}
	
	/**
	 * Copies kuqunWrapper's fields under the lock, then sends one APM_KUQUN_PLAY record without
	 * calling startData. An ad is flagged true. Any other play is flagged false and gets te/fs
	 * from player_error. The wrapper is cleared afterwards, so each wrapper is reported at most
	 * once here.
	 */
	public synchronized void reportKuqunPlay(boolean isAd, int player_error) 
	{
		
		int sbr = 0;
		String format = "";
		String hash = "";
		boolean hasWapper = false;
		synchronized (getLock())
		{
			if(kuqunWrapper != null)
			{
				sbr = kuqunWrapper.getBitrate();
				format = kuqunWrapper.getExtName();
				hash = kuqunWrapper.getHash();
				hasWapper = true;
			}
		}
		if(hasWapper) {
			ApmDataEnum apm = ApmDataEnum.APM_KUQUN_PLAY;
			if (!isAd) {		
				ApmReporter.getInstance().reportFlag(apm, false);
				reportKuqunTe(player_error);	
			} else {
				ApmReporter.getInstance().reportFlag(apm, true);
			}
			ApmReporter.getInstance().addKeyValue(apm, "sap", "2");
			ApmReporter.getInstance().addKeyValue(apm, "sty", "1");
			ApmReporter.getInstance().addKeyValue(apm, "state_2", "3");
			// The raw bitrate is sent here, while reportNetPlay and reportBufferedPlay pass it
			// through formatBitrate.
			if (sbr > 0) {
				ApmReporter.getInstance().addKeyValue(apm, "sbr", sbr + "");
			}
			if (!TextUtils.isEmpty(format)) {
				ApmReporter.getInstance().addKeyValue(apm, "format", format);
			}
			if (!TextUtils.isEmpty(hash)) {
				ApmReporter.getInstance().addKeyValue(apm, "hash", hash);
				String privilege = "1";
				if (SongDao.isChargeFree(hash)) {
					privilege = "1";// 免费
				} else {
					privilege = "2";// 付费
				}
				ApmReporter.getInstance().addKeyValue(apm, "privilege", privilege);
			} else {
				ApmReporter.getInstance().addKeyValue(apm, "privilege", "1");
			}
			ApmReporter.getInstance().addKeyValue(apm, "state_1", kuqunFirstPlay ? "1" : "2");
			kuqunFirstPlay = false;
			ApmReporter.getInstance().endData(apm , -2);
			synchronized (getLock())
			{
				kuqunWrapper = null;
			}
		}
	}

	/**
	 * what and extra are -1 because kuqun errors carry only the player error code.
	 */
	private void reportKuqunTe(int player_error)
    {
        reportTeFs(ApmDataEnum.APM_KUQUN_PLAY, player_error, -1, -1);
    }
	
	/**
	 * The parameter shadows the static kuqunWrapper. A record is sent only when a wrapper is given
	 * and kuqunStartTime was set. The start time is zeroed afterwards, so each start produces one
	 * record, and bufferCount goes up by one.
	 */
	public void reportNetPlay(KGMusicWrapper kuqunWrapper, ApmDataEnum apm, boolean isAd, String errCodeFS)
	{
		long starttime = PlayerApmMonitor.kuqunStartTime;
		if(kuqunWrapper != null && starttime != 0)
		{
			ApmReporter.getInstance().startData(apm , starttime);
			ApmReporter.getInstance().addKeyValue(apm, "sap", "1");
			if (kuqunWrapper.getBitrate() > 0) {
				ApmReporter.getInstance().addKeyValue(apm, "sbr", formatBitrate(kuqunWrapper.getBitrate()));
			}
			if (!TextUtils.isEmpty(kuqunWrapper.getExtName())) {
				ApmReporter.getInstance().addKeyValue(apm, "format", kuqunWrapper.getExtName());
			}
			
			if (!TextUtils.isEmpty(kuqunWrapper.getHash())) {
				ApmReporter.getInstance().addKeyValue(apm, "hash", kuqunWrapper.getHash());
			}
			if (!TextUtils.isEmpty(imageVer)) {
				ApmReporter.getInstance().addKeyValue(apm, "image_ver", imageVer);
			}
			ApmReporter.getInstance().reportFlag(apm, isAd);
			if (!TextUtils.isEmpty(errCodeFS)) 
			{
				ApmReporter.getInstance().addKeyValue(apm, "fs", errCodeFS);
			}
			ApmReporter.getInstance().endData(apm , -2l);
			PlayerApmMonitor.kuqunStartTime = 0;
			PlayerApmMonitor.bufferCount++;
		}
	}
	
	/**
	 * With isClear, it only resets playStartTime, bufferState and bufferCount. Otherwise it
	 * reports only when a wrapper is given, playStartTime is set and isBufferState is true, and it
	 * resets the same three statics after sending.
	 */
	public void reportBufferedPlay(KGMusicWrapper wrapper, boolean isClear, boolean isBufferState, ApmDataEnum apm, boolean isAd, String fs)
	{
		if (isClear) {

			PlayerApmMonitor.playStartTime = 0;
			PlayerApmMonitor.bufferState = "2";
			PlayerApmMonitor.bufferCount = 0;
			return;
		}

		long starttime = PlayerApmMonitor.playStartTime;
		if(wrapper != null && starttime != 0 && isBufferState)
		{
			ApmReporter.getInstance().startData(apm , starttime);
			ApmReporter.getInstance().addKeyValue(apm, "sap", "1");
			ApmReporter.getInstance().addKeyValue(apm, "ss", ""+wrapper.getFileSize()/1024);
			ApmReporter.getInstance().addKeyValue(apm, "buf_cnt", bufferCount+"");
			ApmReporter.getInstance().addKeyValue(apm, "state_1", PlayerApmMonitor.bufferState);
			if (wrapper.getBitrate() > 0) {
				ApmReporter.getInstance().addKeyValue(apm, "sbr", formatBitrate(wrapper.getBitrate()));
			}
			if (!TextUtils.isEmpty(wrapper.getExtName())) {
				ApmReporter.getInstance().addKeyValue(apm, "format", wrapper.getExtName());
			}
			
			if (!TextUtils.isEmpty(wrapper.getHash())) {
				ApmReporter.getInstance().addKeyValue(apm, "hash", wrapper.getHash());
			}
			ApmReporter.getInstance().reportFlag(apm, isAd);
			if (!TextUtils.isEmpty(fs)) 
			{
				ApmReporter.getInstance().addKeyValue(apm, "fs", fs);
			}
			ApmReporter.getInstance().endData(apm , -2l);
			
			PlayerApmMonitor.playStartTime = 0;
			PlayerApmMonitor.bufferCount = 0;
			PlayerApmMonitor.bufferState = "2";
		}
	}
	
	/**
	 * Values above 10000 are divided by 1000 with integer division, and smaller ones pass through.
	 * Both 320000 and 320 give "320".
	 */
	private String formatBitrate(int bitrateNow)
	{
		if (bitrateNow > 10000) {
			return ""+(bitrateNow/1000);
		} else {
			return "" + bitrateNow;
		}
	}

	/**
	 * Starts the entity's timing and stamps the action-done time that reportPlayInfo uses as the
	 * record's end. The debug log shows the time from each recorded step to now.
	 */
	public synchronized void onPrepared() 
	{
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode() && !RunnerManager.isRunningMode()) {
			currentEntity.startTiming();
			long currentRealTime = SystemClock.elapsedRealtime();
			currentEntity.setActionDoneTime(currentRealTime);
			if (DebugLog.isDebug || DebugLog.isLogEnabled()) {
				AppLog.log("KGPlayerApmEntity", "PrepareMonitorTime AAABB onPreparedDo---totalTime:\t" + (currentEntity.getActionDoneTime() - currentEntity.getStepStartTime(0))
								+ ", loadDataTime:\t" + (currentEntity.getActionDoneTime() - currentEntity.getStepStartTime(1)) + ", realLoadDataTime:\t"
								+ (currentEntity.getActionDoneTime() - currentEntity.getStepStartTime(2) ) + ", qqLoadTime:\t" + (currentEntity.getActionDoneTime() - currentEntity.getStepStartTime(3))
								+ ", loadDataSource -- createDataSource:\t" + (currentEntity.getStepStartTime(3) - currentEntity.getStepStartTime(1)));
			}
		}
	}

	/**
	 * Passes the current time to the entity's onResume.
	 */
	public synchronized void onPlayStart() 
	{
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			long bufferTime = SystemClock.elapsedRealtime();
			currentEntity.onResume(bufferTime);
		}
	}

	/**
	 * Opens a wait interval that onRecover closes when the recovery carries a seek parameter.
	 */
	public synchronized void onSeekStart() 
	{
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			long seekTime = SystemClock.elapsedRealtime();
			currentEntity.markWaitStart(seekTime);
		}
	}

	/**
	 * Unlike the other callbacks, this one checks isKuqunPlaying rather than KGPlayerManager's
	 * kuqun mode.
	 */
	public synchronized void onStartPlay(){
		if(currentEntity != null && !PlaybackServiceUtil.isKuqunPlaying() && !RunnerManager.isRunningMode()) {
			long currentRealTime = SystemClock.elapsedRealtime();
			currentEntity.onStart(currentRealTime);
		}
	}

	/**
	 * With a saved play queue, the toggle restarts the entity's start time and sets playbackPaused
	 * without reporting. Otherwise it reports the current entity with result, what and extra all
	 * 0, unless the previous toggle set playbackPaused, and then clears that flag.
	 */
	public synchronized void onPlayToggle() 
	{
		if (!RunnerManager.isRunningMode() && !KGPlayerManager.getInstance().isKuqunMode())
		{
			if (PlayQueueRecoverHelper.getInstance().isSaved())
			{
				if (currentEntity != null)
				{
					currentEntity.onStart(SystemClock.elapsedRealtime());
				}
				playbackPaused = true;
			}
			else
			{
				if(!playbackPaused && currentEntity!=null && currentEntity.getWrapper() != null) {

					reportPlayInfo(currentEntity, 0, 0, 0);
				}
				playbackPaused = false;
			}
		}
	}

	public synchronized void onStop() {
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode() && !RunnerManager.isRunningMode()) {
			currentEntity.onPause(SystemClock.elapsedRealtime());
		}
	}

	/**
	 * A stall interval opens only when the buffering is reported as loading.
	 */
	public synchronized void onBufferStart(boolean isLoading) 
	{
		if(isLoading && currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode() && !RunnerManager.isRunningMode()) {
			long currentRealTime = SystemClock.elapsedRealtime();
			currentEntity.markStallStart(currentRealTime);
		}
	}

	/**
	 * Closes any open stall, stores the result code and the done time, then reports.
	 * reportPlayInfo clears currentEntity, so later callbacks for this song are ignored.
	 */
	public synchronized void onError(int playResult, int what, int extra) 
	{
		if(this.currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			this.currentEntity.markStallEnd(SystemClock.elapsedRealtime());
			this.currentEntity.setErrorCode(String.valueOf(playResult));
			this.currentEntity.setActionDoneTime(SystemClock.elapsedRealtime());
			reportPlayInfo(this.currentEntity, playResult, what,extra);
		}
	}

	/**
	 * Closes the stall interval opened by onBufferStart(true) when loading is true.
	 */
	public synchronized void onLoading(boolean loading) 
	{
		if(currentEntity != null && loading && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			currentEntity.markStallEnd(SystemClock.elapsedRealtime());
		}
	}

	public synchronized void onRenderStart() 
	{
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			currentEntity.setRenderTime(SystemClock.elapsedRealtime());
		}
	}

	public synchronized void onRecover(boolean hasSeekParam) 
	{
		if(hasSeekParam && currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			currentEntity.markWaitEnd(SystemClock.elapsedRealtime());
		}
	}
	
	/**
	 * Replaces newEntity with a fresh entity carrying only a click time. The old newEntity is not
	 * moved to prevEntity here.
	 */
	public synchronized void startPreload(boolean shouldAddToPlaylist)
	{
		if(!KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			newEntity = new PlayerApmEntity();
			newEntity.setStepStartTime(0, SystemClock.elapsedRealtime());
		}
	}

	/**
	 * If newEntity came from startPreload and has no wrapper yet, it takes this wrapper and keeps
	 * its click time. Otherwise a new entity is created with the click time now, and the old
	 * newEntity moves to prevEntity. Both paths stamp the load-source time and listen flag.
	 */
	public synchronized void prepareNextEntry(KGMusicWrapper wrapper) 
	{
		if(!KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode() && wrapper != null) {
			PlayerApmEntity mNewPlayerApmEntity = this.newEntity;
			if (mNewPlayerApmEntity != null && mNewPlayerApmEntity.getWrapper() == null) {
				mNewPlayerApmEntity.setWrapper(wrapper);
			} else {
			mNewPlayerApmEntity = new PlayerApmEntity(wrapper);
			if (DebugLog.isDebug || DebugLog.isLogEnabled())
			{
				DebugLog.log("Player-APM", "loadDataSourceEntry new KGPlayerApmEntity " + mNewPlayerApmEntity + " <- mNewPlayerApmEntity" + newEntity + " <- mPrePlayerApmEntity" + prevEntity + ",wrapper:" + wrapper.getDisplayName());
			}
			prevEntity = newEntity;
			newEntity = mNewPlayerApmEntity;
			mNewPlayerApmEntity.setStepStartTime(0, SystemClock.elapsedRealtime());
			}

			mNewPlayerApmEntity.setStepStartTime(1, SystemClock.elapsedRealtime());
			mNewPlayerApmEntity.setListenFlag(wrapper.getListenFlag());
		}
	}

	/**
	 * The same wrapper object keeps the existing entity, and a null wrapper clears it. A new
	 * entity copies its click and load-source times from newEntity, then prevEntity, matched by
	 * reference. Failing both, it takes the current time only when the "notSetApmStartT" flag is
	 * allowed. Otherwise those steps stay unset and loadtime reports 0.
	 */
	public synchronized void loadDataSource(KGMusicWrapper wrapper) 
	{
		if (!KGPlayerManager.getInstance().isKuqunMode() && !RunnerManager.isRunningMode()) {
			if (currentEntity != null && currentEntity.getWrapper() == wrapper) {
				return;
			}
			if (wrapper != null) {
				currentEntity = new PlayerApmEntity(wrapper);
				if (DebugLog.isDebug || DebugLog.isLogEnabled()) {
					DebugLog.log("Player-APM", "loadDataSource new KGPlayerApmEntity ,wrapper:" + wrapper.getDisplayName());
				}
				currentEntity.setListenFlag(wrapper.getListenFlag());
				currentEntity.setCreateTime(SystemClock.elapsedRealtime());
				if (newEntity != null && currentEntity.getWrapper() == newEntity.getWrapper()) {
					currentEntity.setStepStartTime(0, newEntity.getStepStartTime(0));
					currentEntity.setStepStartTime(1, newEntity.getStepStartTime(1));
				} else if (prevEntity != null && currentEntity.getWrapper() == prevEntity.getWrapper()) {
					currentEntity.setStepStartTime(0, prevEntity.getStepStartTime(0));
					currentEntity.setStepStartTime(1, prevEntity.getStepStartTime(1));
				} else if (PlayConfigUtil.INSTANCE.isFlagAllowed("notSetApmStartT")) {
					if (DebugLog.isDebug || DebugLog.isLogEnabled()) {
						AppLog.logWarning("Player-APM", "loadDataSource new KGPlayerApmEntity set CLICK and LOADSOURCE time ,wrapper:" + wrapper.getDisplayName());
					}
					currentEntity.setStepStartTime(0, SystemClock.elapsedRealtime());
					currentEntity.setStepStartTime(1, SystemClock.elapsedRealtime());
				} else if (DebugLog.isDebug || DebugLog.isLogEnabled()) {
					AppLog.logWarning("Player-APM", "loadDataSource new KGPlayerApmEntity not set CLICK and LOADSOURCE time ,wrapper:" + wrapper.getDisplayName());
				}

			}else{
				currentEntity = null ;
			}
		}
	}

	/**
	 * Stamps step 3 only when the wrapper is the same object as the current entity's. That step
	 * feeds the delay value in reportPlayInfo.
	 */
	public synchronized void createDataSource(KGMusicWrapper wrapper) 
	{
		if(!KGPlayerManager.getInstance().isKuqunMode()&& !RunnerManager.isRunningMode()) {
			if(currentEntity != null && wrapper != null){
				if(currentEntity.getWrapper() == wrapper){
					if (DebugLog.isDebug || DebugLog.isLogEnabled()) {
						DebugLog.log("Player-APM","PrepareMonitor createDataSource: " + wrapper.getDisplayName());
					}
					currentEntity.setStepStartTime(3, SystemClock.elapsedRealtime());
				}
			}
		}
	}

	/**
	 * Stores the caller's time as the entity's reload start, without reading the clock here.
	 */
	public synchronized void onLoadData(long realLoadTime)
	{
		if(currentEntity != null && !KGPlayerManager.getInstance().isKuqunMode()&&!RunnerManager.isRunningMode()) {
			currentEntity.setReloadStartTime(realLoadTime);
		}
	}

	/** Prepare time (ms) of the source being loaded; the player resets it to 0 for each new source. */
	public long prepareTimeMs;
	/** Where the song plays from, as the player sets it: 1 a local song, 3 an online one (DLNA). */
	private long playFrom;
	/** Where the source is loaded from, as the player sets it (3 for a quality-chosen load). */
	private long loadFrom;
	/** 1 when the source is a complete local file or cache. */
	private long urlType;
	/** The path or url handed to the engine for the song being prepared. */
	private String playPath;

	/**
	 * These setters take the monitor lock, so their writes are ordered with the player callbacks.
	 */
	public synchronized void setPlayFrom(long playFrom) {
		this.playFrom = playFrom;
	}

	public synchronized void setLoadFrom(long loadFrom) {
		this.loadFrom = loadFrom;
	}

	public synchronized void setUrlType(long urlType) {
		this.urlType = urlType;
	}

	public synchronized void setPlayPath(String playPath) {
		this.playPath = playPath;
	}

	/**
	 * Stored as the current entity's image version. The value is dropped when no entity is being
	 * tracked.
	 */
	public synchronized void setRequestId(String requestId) {
		if (currentEntity != null) {
			currentEntity.setImageVer(requestId);
		}
	}
	
}
