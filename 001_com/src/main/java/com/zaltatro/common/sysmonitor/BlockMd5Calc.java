/*
 * Computes a file's MD5 one block at a time, so the caller can spread the work over many calls.
 * Call start(path) first, then call readBlock until it returns true, then call getMd5 for the
 * lowercase hex digest. reset reopens the same file and begins a new digest. The digest, streams
 * and read buffer are kept and reused across runs.
 */
package com.zaltatro.common.sysmonitor;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class BlockMd5Calc {
	private MessageDigest digest = null;
	private FileInputStream fileStream = null;
	private BufferedInputStream bufferedStream = null;
	private byte[] buffer = null;
	
	private int bufferSize = 0;
	private int readSize = 0;
	private String filePath;
	private boolean finished = false;
	
	/**
	 * Non-positive sizes fall back to an 8 KiB stream buffer and a 4 KiB read block.
	 */
	public BlockMd5Calc(int buffer, int readBlockSize) {
		bufferSize = buffer;
		readSize = readBlockSize;
		if(bufferSize <= 0)
			bufferSize = 8 * 1024;
		if(readSize <= 0)
			readSize = 4 * 1024;
	}
	
	public void reset() {
		if(null != digest)
			digest.reset();
		finished = false;
		closeStreams();
		openStreams();
	}
	
	private void closeStreams() {
		try {
			if(null != bufferedStream) {
				bufferedStream.close();
				bufferedStream = null;
			}
			if(null != fileStream) {
				fileStream.close();
				fileStream = null;
			}
		} catch(Exception e) {
			DebugLog.log("MD5BlockCalc", e.toString());
		}
	}
	
	private void openStreams() {
		try {
			if(null == fileStream )
				fileStream = new FileInputStream(filePath);
			
			if(null == bufferedStream)
				bufferedStream = new BufferedInputStream(fileStream, bufferSize);
		} catch(Exception e) {
			DebugLog.log("MD5BlockCalc", e.toString());
		}	
	}
	
	/**
	 * Returns false if the path does not exist, MD5 is unavailable or the file cannot be opened.
	 * The read buffer is allocated once, at readSize bytes.
	 */
	public boolean start(String path) {
		 if(!FileUtils.exists(path))
			 return false;
		 
		 filePath = path;
		 
		try {
			if(null == digest)
				digest = MessageDigest.getInstance("MD5");
		} catch(Exception e) {
			DebugLog.log("MD5BlockCalc", e.toString());
			return false;
		}
		
		closeStreams();
		
		openStreams();
		
		if(null == fileStream)
			return false;
		
		if(null == buffer)
			buffer = new byte[readSize];
		
		return true;
	}
	
	public boolean readBlock() {
		synchronized (this) {
			// Returning true when start has not succeeded, or on a read error, ends the caller's
			// loop.
			if(null == digest || null == fileStream || null == bufferedStream || null == buffer) {
				return true;
			}
			
			int readCnt = 0;
			try {
				readCnt = bufferedStream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			
			if(readCnt > 0) {
				digest.update(buffer, 0, readCnt);
			}
			
			// A short read or -1 marks the end. With readSize 4096, a 10000-byte file reads 4096,
			// 4096 and 1808 bytes and finishes on the third call, while an 8192-byte file needs a
			// third call that returns -1.
			finished = (readCnt < readSize);
			if(finished)
				closeStreams();
		}
		
		return finished;
	}
	
	private String toHex(byte[] bytes) {
		char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for(int i = 0; i < bytes.length; i++) {
			// Each byte becomes two lowercase hex digits, high nibble first: 0x3A gives "3a".
			sb.append(HEX_CHARS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_CHARS[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	public String getMd5() {
		if(!finished)
			return "";
		// digest() also resets the digest, so a second call without a new run returns the MD5 of
		// no data.
		return toHex(digest.digest());
	}
}
