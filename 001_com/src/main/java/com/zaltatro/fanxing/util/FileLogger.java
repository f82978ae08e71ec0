/*
 * Appends text lines to a file in a directory, creating the folder and file when needed, and
 * reports IO failures to an optional listener. The constructor opens the writer at once. log
 * passes non-empty text to writeLog, which writes and flushes each line while holding the static
 * writeLock, so writes from every instance are serialized. The state field controls writing: 0
 * until an open succeeds, 2 while open, and 3 after close.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

	/**日志缓冲中间件*/
	private BufferedWriter writer;
	/**出错日志log标签*/
	private final static String logTag = "t";
    /**日志文件夹路径*/
    private String dirPath;
    /**文件名*/
    private String fileName;
    /**
     * 0 until openWriter succeeds, 2 while the writer is open, 3 after close; lines are written
     * only at 2.
     */
    private int state;
	public static final Object writeLock = new Object();

	/**
	 * 日志接口回调
	 */
	private ErrorListener listener;
	public interface ErrorListener{
		/**IO出错回调*/
		public void onError(int type, Exception e, FileLogger log);
	}


	/**
	 * Logs into dirPath + fileName, appending to what the file holds; IO errors go to the listener,
	 * or close the logger when there is none.
	 */
	public FileLogger(String dirPath, String fileName, ErrorListener listener) {
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.listener = listener;
		openWriter();
	}

	/**
	 * Returns true once the writer is open. The path is plain concatenation, so dirPath needs a
	 * trailing separator, as in "/logs/" + "a.txt". A non-directory at dirPath is deleted first so
	 * mkdirs can create the folder. A failed open leaves state unchanged and reports type 1 to the
	 * listener.
	 */
	private boolean openWriter(){
		if(TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)){
			Log.e(logTag,"create failed mDirOfFile: " + dirPath + 
					"; mNameOfFile: " + fileName );
			return false;
		}
		synchronized (writeLock) {
			boolean isDone = false;
			File dir = new File(dirPath);
			if(!dir.isDirectory()){
				dir.delete();
			}
			if(!dir.exists()){
				dir.mkdirs();
			}
			File file = new File(dirPath + fileName);
			try{
				if(!file.exists()){
					isDone = file.createNewFile();
					if(!isDone){
						Log.e(logTag + "create", "file createNewFile failed, return false");
					}
				}else{
					isDone = true;
				}
				if(isDone){
					if(writer != null){
						writer.close();
					}
					// Opens in append mode so earlier content is kept; any previous writer was
					// closed just before this.
					FileWriter writer1 = new FileWriter(file,true);
					writer = new BufferedWriter(writer1);
					state = 2;
				}
			}catch( IOException e){
				isDone = false;
				Log.e(logTag + "create","IO Exception " + e.toString());
				if(null != listener){
					listener.onError(1, e, this);
				}
				if(null != writer){
					try {
						writer.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					writer = null;
				}
			}
			return isDone;
		}
	}
	
	public void log(String data){
		if(2 != state || TextUtils.isEmpty(data)){
			return;
		}
		writeLog(data);
	}
	/**
	 * 写日志到文件
	 */
	private void writeLog(String content){
		if(2 != state || TextUtils.isEmpty(content)){
			return;
		}
		BufferedWriter writerRef = writer;
		// With no writer present this line is dropped and a reopen is tried; a later call writes
		// if that reopen succeeded.
		if(null == writerRef){
			openWriter();
			return;
		}
		synchronized (writeLock) {
			try {
				writerRef.write(content + "\n");

				// Flushing after every line keeps the file current at the cost of one disk write
				// per call.
				writerRef.flush();
			} catch (IOException e) {
				Log.e(logTag + "writeLog", e.toString());
				// Type 2 marks write errors. With no listener the logger closes, and later calls
				// return early at the state check.
				if(null != listener){
					listener.onError(2, e, this);
				}else{
					//说明不具备错误处理能力, 直接关闭
					close();
				}
			} 
		}
	}
	public void close(){
		synchronized (writeLock) {
			// State 3 makes log and writeLog return early from now on.
			state = 3;
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(logTag + "close", e.toString());
				}
				writer = null;
			}
			listener = null;
			Log.e(logTag,"close mBufferedWriter "+writer);
		}
	}
}
