/*
 * Singleton that appends retry-statistics lines to a rotating java.util.logging file set under
 * LOG_DIR and later packs those files into one gzip archive. Construction makes sure LOG_DIR is a
 * directory, then initLogger picks a base name and attaches a FileHandler. It reuses the stem of
 * an existing "stat" file, or builds one from today's date. moveLogsToGzip detaches the handler,
 * compresses and deletes the rotated files, then reinitializes the logger. The shared lock keeps
 * logging and archiving from overlapping.
 */
package com.zaltatro.common.network.retrystatics;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class RetryStatLogger {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile RetryStatLogger instance;

	private Logger logger;

	private Object lock = new Object();

	private FileHandler fileHandler;

	public static String currentLogName;

	public static final String LOG_DIR = CommonConstants.ROOT_DIR + ".retrystatics/";

	private RetryStatLogger() {
		super();

		FileHelper2 fileHelper = new FileHelper2(LOG_DIR);
		if(!fileHelper.exists()){
			fileHelper.mkdirs();
		}
		else {
			if(!fileHelper.isDirectory()){
				// A plain file occupying the directory path is deleted so that mkdirs can create
				// the directory.
				FileUtils.deleteFileWithMode(fileHelper, 3);
				fileHelper.mkdirs();
			}
		}

		initLogger();
	}

	public static RetryStatLogger getInstance() {
		if (instance == null) {
			synchronized (RetryStatLogger.class) {
				if (instance == null) {
					instance = new RetryStatLogger();
				}
			}
		}
		return instance;
	}

	private void chooseLogName() {
		FileHelper2 file = new FileHelper2(LOG_DIR);
		if (file.exists() && file.isDirectory()) {
			boolean found = false;
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isFile()) {
                    if(!f.getName().contains("stat")){
                        continue;
                    }
					String fileName = f.getName();
                    if (DebugLog.isDebug) {
                        DebugLog.log("BLUE", "file name is " + fileName);
                    }
					// FileHandler names its files stem plus ".N", so the part before the first dot
					// is the stem to reuse.
					String[] namePtns = fileName.split("\\.");
					if(namePtns != null && namePtns.length >= 2){
						if(namePtns[0].startsWith("stat")){
                            if (DebugLog.isDebug) {
                                DebugLog.log("BLUE", "using old log file name");
                            }
							currentLogName = namePtns[0];
							found = true;
							break;
						}
					}
				}
			}
			
			if(!found){
				if (DebugLog.isDebug) {
					DebugLog.log("BLUE", "old log file does not exist, using name of today");
				}
				currentLogName = buildTodayLogName();
			}
		}
	}
	
	/**
	 * Calendar.MONTH is zero-based, so the month part is one less than the usual month number.
	 */
	private static String buildTodayLogName(){
		Calendar calendar = Calendar.getInstance();
		return "stat-" + calendar.get(Calendar.YEAR)
        + "-" + calendar.get(Calendar.MONTH)
        + "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void initLogger() {
		chooseLogName();

		synchronized (lock) {

			logger = Logger.getLogger("com.zaltatro.android.log.retrystatics");
			Formatter formatter = new Formatter() {
				@Override
				public String format(LogRecord r) {
					// Only the raw message and a newline are written, with no timestamp or level.
					return r.getMessage() + "\n";
				}
			};
			try {
				// With a count above one and no %g in the pattern, FileHandler appends ".%g",
				// giving generations .0 to .2 of up to 102400 bytes each, opened in append mode.
				fileHandler = new FileHandler(LOG_DIR + currentLogName,
						102400, 3, true);
				fileHandler.setFormatter(formatter);
				logger.addHandler(fileHandler);
			} catch (IOException e) {
	            if (DebugLog.isDebug) {
	                DebugLog.log("BLUE", "fileHandler failed, " + e.getMessage());
	            }
				e.printStackTrace();
			}
			logger.setLevel(Level.ALL);
		}
	}

	public void log(String msg) {
		synchronized (lock) {
			logger.fine(msg);
		}
	}

	public static boolean hasPendingLogs() {
		boolean hasNewLog = false;
		FileHelper2 file = new FileHelper2(LOG_DIR);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; ++i) {
					File f = files[i];
					if (f.getName().startsWith("stat")) {
						String logDateName = buildTodayLogName();
						// The trailing dot keeps today's files out. If today's stem ends in "-1",
						// a bare prefix test would also match a stem ending in "-12". Empty files
						// are not counted.
						if (!f.getName().startsWith(logDateName + ".")
								&& f.length() > 0) {
							hasNewLog = true;
						}
					}
				}
			}
		}
		return hasNewLog;
	}

	public void moveLogsToGzip() {
		synchronized (lock) {
			if (DebugLog.isDebug) {
				DebugLog.log("BLUE", "moveLogToGzFile");
			}

			if (fileHandler != null) {
				// Closing first flushes the handler's output and releases its files before they
				// are read.
				fileHandler.close();
				logger.removeHandler(fileHandler);
			}

			// The file handler rotates over 3 numbered files
			List<File> items = new ArrayList<File>();
			// Generations are collected from 2 down to 0; since FileHandler keeps the newest
			// output in .0, the archive holds the oldest text first.
			for (int i = 3; i > 0; --i) {
				File sourceFile = new FileHelper2(LOG_DIR + currentLogName + "."
						+ (i - 1));
				if (sourceFile.exists() && sourceFile.isFile()) {
					items.add(sourceFile);
				}
			}

			// Any earlier archive is removed, so the new one holds only this pass's logs.
			deleteGzipFile();

			File targetFile = new FileHelper2(LOG_DIR + "retrystatics.gz");

			FileOutputStream fos = null;
			GZIPOutputStream gos = null;
			FileInputStream fis = null;
			BufferedInputStream bis = null;

			try {
				targetFile.createNewFile();
				fos = new FileOutputStream(targetFile);
				gos = new GZIPOutputStream(new BufferedOutputStream(fos));

				byte[] buf = new byte[1024];
				for (File item : items) {
					fis = new FileInputStream(item);
					bis = new BufferedInputStream(fis);

					int len = 0;
					while ((len = bis.read(buf, 0, buf.length)) > 0) {
						gos.write(buf, 0, len);
					}

					bis.close();
					
					if (DebugLog.isDebug) {
						DebugLog.log("BLUE", "file " + item.getName()
								+ " written");
					}
					
					// FileHandler's lock file for this generation is removed together with the
					// generation's data.
					FileHelper2 lock = new FileHelper2(item.getAbsoluteFile()+".lck");
					if(lock.exists()){
						FileUtils.deleteFile(lock);
						if (DebugLog.isDebug) {
							DebugLog.log("BLUE", "lock file deleted, " + lock.getName());
						}
					}

				}
				gos.close();
				// Sources are deleted only after the archive closes without error; an IOException
				// skips this, leaving them for a later pass.
				for (File item : items) {
					FileUtils.deleteFile(item);
				}

			} catch (IOException e) {
	            if (DebugLog.isDebug) {
	                DebugLog.log("BLUE", "zip file exception " + e.getMessage());
	            }
				e.printStackTrace();
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					if (fis != null) {
						fis.close();
					}
					if (gos != null) {
						gos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// chooseLogName runs again, reusing the stem of any remaining stat file, or today's
			// name when none is left.
			initLogger();
		}
	}

	public void deleteGzipFile() {
		FileUtils.deletePath(LOG_DIR + "retrystatics.gz");
	}

}
