/*
 * Sends crash records cached as app-private files whose names start with "exprecord". Each file
 * becomes a statistics event (type 24, id 1200015) dispatched through ReportSendPolicy, and the
 * file is then deleted. The work runs on the StatisticsQueue, only when background upload is
 * enabled and the network is available. The static sLock keeps two runs from reading or deleting
 * the same files at once. logError and getLastError separately keep the text of the last logged
 * exception.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;
import android.util.Log;

import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsQueue;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExceptionRecordUploader {
	private static Object sLock = new Object();
	//必须是volatile 不能去掉
	private volatile static ExceptionRecordUploader sInstance = null;
	
	/**
	 * 
	 * 应用程序context对像
	 */
	private final Context context = KGCommonApplication.getContext();

	private ExceptionRecordUploader() {
	}

	/** The message of the last logged failure, null before one. */
	private volatile String lastError;

	/**
	 * Stores the exception's toString text for getLastError, then prints the stack trace.
	 */
	public void logError(Exception e) {
		lastError = String.valueOf(e);
		e.printStackTrace();
	}

	public String getLastError() {
		return lastError;
	}

	private boolean isUploadAllowed() {
		return BackgroundServiceUtil.isUploadEnabled() && DisplayUtils.isNetworkAvailable(context);

	}

	/**
	 * 创建ExceptionRecordUploader 实例,双重锁模式
	 */
	private static synchronized void createInstance() {
		if (sInstance == null) {
			sInstance = new ExceptionRecordUploader();
		}
	}

	/**
	 * The first check runs without a lock. The synchronized createInstance checks again, so two
	 * threads racing past the first check still get a single instance.
	 */
	public static ExceptionRecordUploader getInstance() {
		if (sInstance == null) {
			createInstance();
		}
		return sInstance;
	}

	public void uploadCachedRecords() {
		Runnable uploadTask = new Runnable() {

			@Override
			public void run() {
				if (isUploadAllowed()) {
					// sLock is static, so it serializes every queued run across the process.
					synchronized (sLock) {
						FileInputStream fis = null;
						boolean fileExist = false;
						try {
							String list[] = context.fileList();
							int length = list.length;
							for (int i = 0; i < length; i++) {
								String fileName = list[i];
								// 判断文件名以exprecord开头
								if (fileName.startsWith("exprecord")) {
									File file = context.getFileStreamPath(fileName);
									boolean exist = file.exists();
									if (exist) {
										fis = context.openFileInput(fileName);
										// Reads the file 1024 bytes at a time into one buffer that
										// becomes the event content.
										int len = 0;
										byte[] buf = new byte[1024];
										StringBuffer buffer = new StringBuffer();
										StatisticsEvent event = new StatisticsEvent(24, 1200015);
										while ((len = fis.read(buf)) != -1) {
											try {
												buffer.append(new String(buf, 0, len));
											} catch (OutOfMemoryError error) {
												error.printStackTrace();
												break;
											}
										}
										fis.close();
										// Cleared so the finally block does not close the same
										// stream a second time.
										fis = null;
										event.setContent(buffer.toString());
										fileExist = true;
										StatisticsDispatcher.dispatch(new ReportSendPolicy(context, event));
									}
									// The file is deleted once its event has been handed to the
									// dispatcher.
									if (fileExist) {
										Log.d("EXCEPTIONRECORD", "发送缓存文件成功后删除文件");
										FileUtils.deleteFile(file);
									}
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

			}
		};
		// Only queues the work and returns without waiting for it.
		StatisticsQueue.getInstance().execute(uploadTask);
	}
}
