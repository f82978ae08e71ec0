/*
 * Long-lived background service that, when created, starts traffic monitoring, the netgate
 * managers, statistics and CSCC handles, the fee module and a song scanner, and listens for login,
 * logout and SIM-state broadcasts. Other components reach it through a binder whose methods mostly
 * forward to singletons or to the service-owned SongScanner: plugin loading, file scanning and
 * saving downloaded music, APM timing records, trace and CSCC uploads, cloud-music lookups and the
 * favourite playlist loader. Many binder methods catch any exception, report it to ErrorLogger and
 * return a fallback such as false, 0, -1, -2 or null. The binder reads fields assigned in
 * onCreate, which Android runs before onBind. An exit action sent to onStartCommand stops
 * downloads, unbinds and stops the service.
 */
package com.zaltatro.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.common.utils.ViperSongPrivilegeUtil;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.AvatarApmData;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.apm.DataCollectApmEntity;
import com.zaltatro.common.apm.ForeProcessApmReporter;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.ApmRemoteRecorder;
import com.zaltatro.common.apm.performance.PerformanceApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.entity.CrashRecord;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.notification.FileNotifier;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.network.NetworkStatus;
import com.zaltatro.common.network.netgate.NetgateConfigManager;
import com.zaltatro.common.network.netgate.NetgateInitializer;
import com.zaltatro.common.network.netgate.NetgateIpManager;
import com.zaltatro.common.network.traffic.TrafficMonitor;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.statistics.EasyTraceService;
import com.zaltatro.common.statistics.cscc.CsccManager;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.easytrace.TraceUploader;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.framework.mirrordata.MirrorDataHelper;
import com.zaltatro.framework.mirrordata.dto.MirrorCallback;
import com.zaltatro.framework.scan.SongScanner;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * 后台运行服务
 * 
 */
public class KGCommonService extends Service {

	/**
	 * Timer started in the constructor, so the first logCost in onCreate measures the gap between
	 * instantiation and the start of onCreate.
	 */
	private CostLogger logger = new CostLogger("KGCommonService");

    public KGCommonService() {
    	logger.start();
    }

	@Override
	public void onCreate() {
		logger.logCost("onCreate start");
		if (DebugLog.enabled) {
			DebugLog.error("exit::KGCommonServiceonCreate", "==========begin==========");
		}
		super.onCreate();
		//开启网络流量监控
		TrafficMonitor.getInstance().start();
		// backgroundHelper holds the flag that the binder's setEnabled writes and getState reads
		// back.
		backgroundHelper = new CheckIpLogStore(this);
		// Registered through the local broadcast helper for exactly the three actions below, so
		// UserStateReceiver only sees logout, login success and SIM status change; onDestroy
		// unregisters this same instance.
		userStateReceiver = new UserStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.user_logout");
		filter.addAction("com.zaltatro.viper.user_login_success");
		filter.addAction("com.zaltatro.viper.action_standrad_sim_status_change");
        BroadcastUtils.registerLocal(userStateReceiver, filter);

        // Kept in fields because the binder's trace and CSCC methods use them, and onDestroy stops
        // statisticsManager.
        statisticsManager = EasyTraceService.getInstance(KGCommonService.this);
        csccManager = CsccManager.getInstance();
		// Starts the netgate IP manager, loads the netgate config and then initializes netgate, in
		// that order.
		NetgateIpManager.getInstance().start();
        NetgateConfigManager.getInstance().init();
        NetgateInitializer.init();
        
		// Announces that the common service has been created; it goes out after the statistics and
		// netgate setup and before the fee module and scanner are started.
		BroadcastUtils.send(new Intent("com.zaltatro.android.action.common_service_created"));
		
		// 启动收费模块
    	FeeTaskManager.getInstance().start();

    	// Built with the application context rather than the service; it backs most scanning
    	// binder methods and is released in onDestroy.
    	fileScanner = new SongScanner(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent in) {
    	if (DebugLog.enabled) {
			DebugLog.error("exit::KGCommonServiceonBind", "==========begin==========");
        }
    	// Every bind receives the same binder instance, created together with the service.
    	return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The exit action clears and stops all downloads, unbinds the application context from
    	// this service and stops it; START_NOT_STICKY asks the system not to recreate the service
    	// after it is killed.
    	if (intent != null && intent.getAction() != null) {
        	if (intent.getAction().equals("intent_action_exit_app")) {
				stopFileServices();
				CommonServiceUtil2.unbindFromService(KGCommonApplication.getContext());
    			stopSelf();
    			return START_NOT_STICKY;
    		}
        }

        // For any other intent NotificationHelper gets the first chance; only when it declines and
        // the action is the file-notify action are the intent extras handed to FileNotifier.
        if (intent != null) {
            if (!NotificationHelper.getInstance().shouldHandle(this, intent)) {
                if ("com.zaltatro.android.ACTION_SERVICE_FILE_NOTIFY".equals(intent.getAction())) {
                    FileNotifier.getInstance().deliverNotification(intent.getExtras());
                }
            }
        }
    	// Every start, exit or not, returns START_NOT_STICKY.
    	return START_NOT_STICKY;
    }

	/**
	 * 服务停止是 下载的停止
	 */
	private void stopFileServices(){
		// All download tasks are cleared first and then stopped.
		DownloadFacade.clearAllTasksAlt();
		DownloadFacade.stopAllTasks();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the service as exited through CommonServiceUtil2 before undoing onCreate's
        // receiver registration, statistics service, fee module and scanner.
        CommonServiceUtil2.setExited(true);
        BroadcastUtils.unregisterReceiver(userStateReceiver);
        statisticsManager.stop();

    	FeeTaskManager.getInstance().stop();

    	fileScanner.release();
    }

    /**
     * 退出登录时清除用户数据，并上报当前用户状态
     */
    class UserStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matched with endsWith; on logout the remember-password setting is turned off and
            // user data is cleared before the state report below.
            if (intent.getAction().endsWith("com.zaltatro.viper.user_logout")) {
                CommonSettingPrefs.getInstance().setLoveRememberPwd(false);
                UserVipHelper.clearUserData();
            }

            // Runs for all three actions, so login and SIM changes are reported too; the login
            // info is read after any clearing above, and the user name is sent as the token
            // together with user id and VIP level.
            UserInfo userInfo = UserVipHelper.getLoginInfo();
            long userid = userInfo.userId;
            String token = userInfo.userName;
            int vipType = UserVipHelper.getVipLevel();
            BackgroundServiceUtil.reportEvent(userid, vipType, token);
        }
    }

    /**
     * Binder stub returned by onBind; when called from another process these methods run on binder
     * threads, and each forwards to a singleton or to a field of the enclosing service.
     */
    class BackgroundServiceBinder extends CommonService.Stub {

		@Override
		public boolean isCached(String arg) throws RemoteException {
			// Loads the plugin module named by arg through FmModuleLoader and returns its result;
			// any exception is reported and yields false.
			try {
				// 加载插件
				return FmModuleLoader.getInstance(KGCommonService.this.getApplicationContext()).loadModule(PluginModule.fromModuleName(arg));
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return false;
		}

		@Override
		public boolean isBlocked(String arg) throws RemoteException {
			// Asks the Small plugin framework whether the bundle named arg is installed;
			// exceptions are not caught here.
			return net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.fromName(arg));
		}

        @Override
        public void setEnabled(boolean arg) throws RemoteException {
            try {
                // Stores arg as the flag that getState reads back.
                backgroundHelper.writeFlag(arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public int getState() throws RemoteException {
            try {
                // -1 is the fallback when reading the flag throws.
                return backgroundHelper.readFlag();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return -1;
        }

        @Override
        public void pause() throws RemoteException {
            try {
				// Only writes a debug log line when debug logging is on; flush below does the
				// same.
				if (DebugLog.enabled)
					DebugLog.info("exit", "background service release");
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public void flush() throws RemoteException {
            try {
				if (DebugLog.enabled)
					DebugLog.info("exit", "background service restart");
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public boolean setFavorite(String arg, boolean arg0) throws RemoteException {
            // Passes both arguments unchanged to the SD-card support delegate and returns its
            // result.
            return SDcardManager.getInstance().getSupportDelegate().switchSDcard(arg, arg0);
        }

        @Override
        public void registerMirrorCallback(MirrorCallback arg) throws RemoteException {
            try {
                // Registers the callback with MirrorDataHelper; failures are reported, not thrown.
                MirrorDataHelper.register(arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public void setSourceType(int arg) throws RemoteException {
            // Applies arg as the skin colour.
            SkinUtils.applyColor(arg);
        }

        @Override
        public void setLevel(int arg) throws RemoteException {
            // Stores arg in the static last-crash count, visible to code in this process.
            CrashRecord.lastCrashCount = arg;
        }

        @Override
        public void reset() throws RemoteException {
            // Refreshes this process's foreground flag in ErrorReporter and the offline-mode block
            // flag in NetworkStatus from current state.
            ErrorReporter.setForeProcess(KGCommonApplication.isForeProcess());
            NetworkStatus.getInstance().setBlockedByOfflineMode(NetworkUtils.isBlockedByOfflineMode(KGCommonApplication.getContext()));
        }

        @Override
        public void setEntryFlag(String s, String s1, boolean b) throws RemoteException {

        }

        @Override
        public void setStringFlag(String arg, String arg1, boolean arg2)
                throws RemoteException {
            try {
                // The third argument is always passed as false; arg2 becomes the fourth.
                ProcessInfo.getInstance().log(arg, arg1, false, arg2);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public SpecialFileInfo[] getSpecialFiles() throws RemoteException {
            try {
            	// Returns null when the scanner throws, so callers must handle a null array.
            	return fileScanner.getSpecialFiles();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return null;
        }

        @Override
        public void init() throws RemoteException {
            try {
            	// Clears the scanner's special-file list; isRunning reports whether any remain.
            	fileScanner.clearSpecialFiles();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public boolean isRunning() throws RemoteException {
            try {
            	return fileScanner.hasSpecialFiles();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            return false;
        }

        @Override
        public int getSize() throws RemoteException {
            try {
            	// Commits the ids queued by updateRecord and returns the scanner's count; 0 when
            	// that throws.
            	return fileScanner.commitPendingDeletes(getApplicationContext());
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return 0;
        }

        @Override
        public void setModes(boolean arg, boolean arg0) throws RemoteException {
            try {
            	// Flushes pending songs first and then clears special files only when arg is
            	// false. Example: setModes(false, true) flushes with true and then clears;
            	// setModes(true, false) flushes with false and keeps them.
            	fileScanner.flushPendingSongs(arg0);
                if (!arg)
                	fileScanner.clearSpecialFiles();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

        }

        @Override
        public void updateRecord(long arg, String arg1, String arg0)
                throws RemoteException {
            try {
            	// Queues a pending delete; nothing is committed until getSize calls
            	// commitPendingDeletes.
            	fileScanner.addPendingDeleteId(arg, arg1, arg0);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public long insertFile(KGMusic arg, KGFile arg0)
                throws RemoteException {
            try {
            	// The scanner takes the file before the music object, the reverse of this method's
            	// parameter order; 0 is returned when saving throws.
            	return fileScanner.onDownloadComplete(arg0, arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return 0;
        }

        @Override
        public long insertFileAt(KGMusic arg, KGFile arg0, int arg1)
                throws RemoteException {
            try {
            	// Same argument swap as insertFile, with arg1 passed as the final argument.
            	return fileScanner.saveDownloadedMusic(arg0, arg, arg1);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return 0;
        }

        @Override
        public void setFlags(boolean arg, boolean arg0) throws RemoteException {
            try {
            	// Forwards both flags to requestScanEnd unchanged.
            	fileScanner.requestScanEnd(arg, arg0);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public int saveOptions(String arg, boolean arg0, boolean arg1,
                               boolean arg2, boolean arg3) throws RemoteException {

        	// Unlike its neighbours this call is not wrapped, so scanner exceptions reach the
        	// caller.
        	return fileScanner.scanFile(arg,arg0,arg1,arg2,arg3);
        }

        @Override
        public void refresh() throws RemoteException {
            try {
            	// Triggers a rescan of the PC file list.
            	fileScanner.rescanPcFileList();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public void removeKey(String arg) throws RemoteException {
            try {
            	// Starts an asynchronous scan of path arg and returns without waiting.
            	fileScanner.scanPathAsync(arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public long addTask(String arg, boolean arg0, boolean arg1,
                            boolean arg2) throws RemoteException {
            try {
				// Returns the scanner's result for a single file, or 0 when it throws.
				return fileScanner.scanSingleFile(arg, arg0, arg1, arg2);
			} catch (Exception e) {
            	ErrorLogger.report(e);
			}
            return 0;
        }

        @Override
        public long getLongValue(String arg) throws RemoteException {
            try {
				// Quick single-file scan; 0 on failure.
				return fileScanner.scanSingleFileQuick(arg);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
            return 0;
        }

        @Override
        public int lookupCode(String arg, String arg0) throws RemoteException {
            try {
				// Returns the special-file scan code, or 0 on failure.
				return fileScanner.scanSpecialFile(arg, arg0);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
            return 0;
        }

        @Override
        public void setPosition(int arg) throws RemoteException {
            try {
                // Records arg as the current performance scene.
                PerformanceApm.getInstance().recordScene(arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public boolean exists(String arg) throws RemoteException {
            try {
                // A new TraceUploader is made for every call; its uploadText result is logged and
                // returned, and false is returned when it throws.
                TraceUploader traceUploader = new TraceUploader();
                boolean isTimeOut = traceUploader.uploadText(arg);
                DebugLog.log("siganid", "sent at time：" + isTimeOut + "content：" + arg);
                return isTimeOut;
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return false;
        }

        @Override
        public void removeItem(String arg) throws RemoteException {
            try {
                // When statisticsManager is null the trace is dropped without error.
                if (statisticsManager != null)
                    statisticsManager.enqueueTrace(arg);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }

        @Override
        public boolean isReady() throws RemoteException {
            try {
                // Returns false only when the statistics manager exists and reports itself
                // disabled; a null manager or an exception both yield true.
                if (statisticsManager != null)
                    return statisticsManager.isEnabled();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return true;
        }

        @Override
        public void reportCscc(CsccEntity entity, ICsccCallback cb, boolean sync)
                throws RemoteException {
            // The callback is attached to the entity before upload, and sync is passed through to
            // csccManager.
            entity.setCallback(cb);
            csccManager.upload(entity, sync);
        }

        @Override
        public void deleteFile(String arg) throws RemoteException {
            // Starts a foreground APM record for key arg; putStrings, putThreeStrings, markRead,
            // setIntValue and putPair below add to or finish records in the same
            // ApmForegroundModel.
            ApmForegroundModel.getInstance().begin(arg);
		}

		@Override
		public String getNameOf(String arg) throws RemoteException {
            // This and the next five methods forward straight to ApmRemoteRecorder without
            // exception handling.
            return ApmRemoteRecorder.getInstance().lookup(arg);
		}

		@Override
		public void setAlias(String arg, String arg0) throws RemoteException {
		    ApmRemoteRecorder.getInstance().addTimedParam(arg, arg0);
		}

        @Override
        public void removeEntryWithValue(String key, String subKey, String value)
                throws RemoteException {
            ApmRemoteRecorder.getInstance().store(key, subKey, value);
        }

        @Override
        public void notifyChange(String key)
                throws RemoteException {
            ApmRemoteRecorder.getInstance().complete(key);
        }

        @Override
        public String getStringValue(String key, int id)
                throws RemoteException {
            return ApmRemoteRecorder.getInstance().lookupWithState(key, id);
        }

        @Override
        public void addItem(String key, String subKey)
                throws RemoteException {
            ApmRemoteRecorder.getInstance().addParamOrComplete(key, subKey);
        }

        @Override
        public boolean canPlay(KGMusic paramKGMusic) throws RemoteException {
            // Checks the music entity against the cloud manager with the flag fixed to false.
            return MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(paramKGMusic,
                    false);
        }

        @Override
        public boolean canOpenFile(KGFile paramKGFile)
                throws RemoteException {
            // Decides from the file's path alone.
            return MusicCloudManager.getInstance().isCloudSongByPath(paramKGFile.getFilePath());
        }

        @Override
        public MusicCloudInfo findCloudInfo(String paramString)
                throws RemoteException {
            // Looks up cloud info by file path; getCloudInfo below does the same by id.
            return MusicCloudManager.getInstance().getCloudInfoByPath(paramString);
        }

        @Override
        public MusicCloudInfo getCloudInfo(long paramLong) throws RemoteException {
            return MusicCloudManager.getInstance().getCloudInfoById(paramLong);
        }

        @Override
        public void putStrings(String key, String subKey)
                throws RemoteException {
            ApmForegroundModel.getInstance().addParam(key, subKey);
        }

        @Override
        public void putThreeStrings(String key, String subKey, String value)
                throws RemoteException {
            ApmForegroundModel.getInstance().addBusinessParam(key, subKey, value);
        }

        @Override
        public void markRead(String key)
                throws RemoteException {
            ApmForegroundModel.getInstance().finish(key);
        }

        @Override
        public void setIntValue(String key, int id)
                throws RemoteException {
            ApmForegroundModel.getInstance().beginWithState(key, id);
        }

        @Override
        public void putPair(String key, String value)
                throws RemoteException {
            ApmForegroundModel.getInstance().addParamOrFinish(key, value);
        }
        
        @Override
		public void recordApmValue(ApmDataEnum dataEnum, long value, int type)
				throws RemoteException {
        	
        	// -2 表示使用当前时间
        	if (-2L == value) {
        		// A value of -2 is replaced by elapsedRealtime, so recordApmValue(e, -2, 1) starts
        		// the record at the current time since boot.
        		value = SystemClock.elapsedRealtime();
        	}
        	
        	// type selects the reporter call: 1, 5 and 13 start a record, 2 finishes, 3 updates, 4
        	// stops and 14 checkpoints at value; 10 and 11 set success true and false, 15 and 16
        	// set interrupted true and false, 8 removes, 9 and 12 clear, and value is unused for
        	// these.
        	switch (type) {
			case 1:
				ForeProcessApmReporter.getInstance().startRecord(dataEnum, value);
				break;
			case 2:
				ForeProcessApmReporter.getInstance().finishRecord(dataEnum, value);
				break;
			case 3:
				ForeProcessApmReporter.getInstance().updateRecord(dataEnum, value);
				break;
			case 4:
				ForeProcessApmReporter.getInstance().stopRecord(dataEnum, value);
				break;
			case 5:
				ForeProcessApmReporter.getInstance().startRecord(dataEnum, value);
				break;
			case 13:
				ForeProcessApmReporter.getInstance().startRecord(dataEnum, value);
				break;
			case 10:
				ForeProcessApmReporter.getInstance().setSuccess(dataEnum, true);
				break;
			case 11:
				ForeProcessApmReporter.getInstance().setSuccess(dataEnum, false);
				break;
			case 8:
				ForeProcessApmReporter.getInstance().removeRecord(dataEnum);
				break;
			case 9:
				ForeProcessApmReporter.getInstance().clearRecord(dataEnum);
				break;
			case 12:
				ForeProcessApmReporter.getInstance().clearRecord(dataEnum);
				break;
			case 14:
				ForeProcessApmReporter.getInstance().checkpoint(dataEnum, value);
				break;
			case 15:
				ForeProcessApmReporter.getInstance().setInterrupted(dataEnum, true);
				break;
			case 16:
				ForeProcessApmReporter.getInstance().setInterrupted(dataEnum, false);
				break;

			default:
				// Any unlisted type, such as 0, 6 or 7, resets the whole reporter rather than
				// touching dataEnum.
				ForeProcessApmReporter.getInstance().reset();
				break;
			}

		}

		@Override
		public void recordApmText(ApmDataEnum arg, String arg0, String arg1)
				throws RemoteException {
			try {
				// Records two text values against arg; failures are reported, not thrown.
				ForeProcessApmReporter.getInstance().recordText(arg, arg0, arg1);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void recordApmBundle(ApmDataEnum arg, Bundle arg0)
				throws RemoteException {
			try {
				// Records the bundle against arg.
				ForeProcessApmReporter.getInstance().recordBundle(arg, arg0);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public long getApmValue(ApmDataEnum arg) throws RemoteException {
			try {
				return ForeProcessApmReporter.getInstance().getValue(arg);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			// -2 is the fallback when the lookup throws, the same number recordApmValue reads as
			// the current time.
			return -2L;
		}

		@Override
		public boolean isApmEnabled(ApmDataEnum arg) throws RemoteException {
			try {
				// false when the check throws.
				return ForeProcessApmReporter.getInstance().isEnabled(arg);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return false;
		}

		@Override
		public boolean shouldReport(ApmDataEnum arg) throws RemoteException {
			try {
				// false when the check throws.
				return ForeProcessApmReporter.getInstance().shouldReport(arg);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return false;
		}
		
		@Override
		public void removeEntry(String arg, String arg0)
				throws RemoteException {
			try {
				// Stores arg0 under key arg in the reporter's key-value data.
				ForeProcessApmReporter.getInstance().putKeyValue(arg, arg0);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void setFlag(int type, boolean isOpen) throws RemoteException {
			try {
				// Passes type and isOpen to the reporter's setFlag.
				ForeProcessApmReporter.getInstance().setFlag(type, isOpen);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void reportNetQuality(NetQualityEntity netQualityEntity)
				throws RemoteException {
			try {
				// Forwards the network-quality entity to the reporter.
				ForeProcessApmReporter.getInstance().reportNetQuality(netQualityEntity);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void reportDataCollect(DataCollectApmEntity dataCollectEntity)
				throws RemoteException {
			try {
				// Forwards the data-collect entity to the reporter.
				ForeProcessApmReporter.getInstance().reportDataCollect(dataCollectEntity);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void recordApmEvent(int id, long time, int masterId,
				ApmDataEnum dataId, int action) throws RemoteException {
			try {
				// Ends the avatar full-screen record for id with the given time, master id, data
				// id and action.
				AvatarFullScreenApm.getInstance().endData(id,time,masterId,dataId,action);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public void putParam(int id, String key, String value)
				throws RemoteException {
			try {
				// Adds a key-value pair to record id.
				AvatarFullScreenApm.getInstance().addKeyValue(id,key,value);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
		}

		@Override
		public int getCountOf(long thisCount,int source) throws RemoteException {
			try {
				// Starts album-photo tracking and returns its int result, or 0 when it throws.
				return AvatarFullScreenApm.getInstance().startAlbumPhoto(thisCount,source);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return 0;
		}

		@Override
		public int getIndexOf(long oldCount,int source)
				throws RemoteException {
			try {
				// Starts full-screen photo tracking; 0 on failure.
				return AvatarFullScreenApm.getInstance().startFullscreenPhoto(oldCount,source);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return 0;
		}

		@Override
		public AvatarApmData getAvatarData(int id,long newStartTime, long startTime)
				throws RemoteException {
			try {
				// Returns the updated data, or null when the update throws.
				return AvatarFullScreenApm.getInstance().updateTimes(id,newStartTime,startTime);
			} catch (Exception e) {
				ErrorLogger.report(e);
			}
			return null;
		}

		@Override
		public void sync() throws RemoteException {
			// This and the next four methods call FavPlaylistLoader statics directly, without
			// exception handling.
			FavPlaylistLoader.clear();
		}

		@Override
		public void addSongs(KGSong[] paramArrayOfKGSong, boolean paramBoolean) throws RemoteException {
			FavPlaylistLoader.addSongs(paramArrayOfKGSong, paramBoolean);
		}

		@Override
		public void resume() throws RemoteException {
			FavPlaylistLoader.resume();
		}

		@Override
		public KGSong getCurrentSong() throws RemoteException {
			return FavPlaylistLoader.currentSong();
		}

		@Override
		public int getIndex() throws RemoteException {
			return FavPlaylistLoader.currentIndex();
		}

		@Override
		public boolean canPlayWrapper(KGMusicWrapper wrapper) throws RemoteException {
			// Checks the wrapper's privilege using the application context.
			return ViperSongPrivilegeUtil.checkViperPrivilege(KGCommonService.this.getApplicationContext(), wrapper);
		}
	}

    /**
     * Assigned in onCreate; used by setEnabled and getState.
     */
    private CheckIpLogStore backgroundHelper;
    /**
     * Assigned in onCreate and stopped in onDestroy; the trace binder methods null-check it.
     */
    private EasyTraceService statisticsManager;
    /**
     * Assigned in onCreate; used by reportCscc.
     */
    private CsccManager csccManager;
    /**
     * Created at the end of onCreate and released in onDestroy.
     */
    private SongScanner fileScanner;

    /**
     * Kept so that onDestroy unregisters the same receiver instance registered in onCreate.
     */
    private UserStateReceiver userStateReceiver;
    /**
     * Created with the service, before onCreate runs, and returned by every onBind.
     */
    private final IBinder binder = new BackgroundServiceBinder();
}
