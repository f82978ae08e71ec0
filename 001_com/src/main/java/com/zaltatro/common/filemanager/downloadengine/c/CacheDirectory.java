package com.zaltatro.common.filemanager.downloadengine.c;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.DownloadLog;

import java.io.File;
import java.net.URLEncoder;

/**
 * Cache Directory Name
 *
 */
public class CacheDirectory {
	
	private String directory;
	
	public void setDirectory(String dir){
		ensureDirectory(dir);
	}
	
	public String getDirectory(){
		return directory;
	}
	
	/**
	 * Builds the cache file path for a url. If baseName is empty, the file name
	 * is taken from the url path.
	 */
	public String buildFileName(String url, String baseName, String ext) {
		// index of path
		int endIndex = url.indexOf('?');
		if (endIndex < 0) {
			endIndex = url.length();
		}
		int startIndex = url.lastIndexOf('/', endIndex);

		if (!TextUtils.isEmpty(baseName)) {
			if(TextUtils.isEmpty(ext)) {
				ext = "";
			} else {
				ext = "_" + ext;
			}
			// get file ext
			int extIndex = url.lastIndexOf('.', endIndex);
			if (startIndex >= 0 && extIndex > startIndex) {
				baseName += ext + url.substring(extIndex, endIndex);
			} else {
				baseName += ext;
			}
		} else {
			// get base file name
			if (startIndex >= 0) {
				baseName = url.substring(startIndex + 1, endIndex);
			} else {
				// use encoded url
				baseName = URLEncoder.encode(url).replace('/', '_'); 
			}
		}

		// resolve
		return resolve(baseName);
	}

	private void ensureDirectory(String s) {
		if (TextUtils.isEmpty(s)) {
			return;
		}
		
		if (s.charAt(s.length() - 1) != '/') {
			s += '/';
		}
		
		File dir = new File(s);
		if (!dir.exists()) {
			if(DownloadLog.isEnabled())DownloadLog.debugWithTag("MVProxy", "MVProxyManager create directory: " + s);
			dir.mkdirs();
		}
		directory = s;
	}

	private String resolve(String baseName) {
	    return getBaseDirectory() + baseName + "";
	}
	
	private String getBaseDirectory() {
		return directory;
	}

}
