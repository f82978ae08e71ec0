/*
 * Static file helpers for the download engine: shared directory path fields, directory creation,
 * byte comparison, a 16-byte header check, rename and copy. hasMagicHeader, renameFile and
 * copyFile catch their own exceptions and report failure as false.
 */
package com.zaltatro.common.filemanager.downloadengine.e;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * These fields start empty; nothing in this class assigns them.
	 */
	public static String tempDir = "";
    public static String cacheDir = "";
    public static String downloadDir = "";
    public static String musicDir = "";
    public static String imageDir = "";
    
    final static byte[] emptyBytes = {};
    
    /**
     * True if the path exists or mkdirs creates it with any missing parents; null gives false. An
     * existing plain file also returns true, since only exists is checked.
     */
    public static boolean ensureDirectory(String dirPath) {
    	if (dirPath == null)
    		return false;
    	
    	File file = new File(dirPath);
    	if (file.exists())
    		return true;
    	
    	return file.mkdirs();
    }
    
    /**
     * Null counts as empty, so null equals a zero-length array. Otherwise lengths must match and
     * bytes are compared in order: {1,2} against {1,3} fails at index 1.
     */
    static boolean bytesEqual(byte[] a1, byte[] a2) {
        int a1length = (a1 == null) ? 0 : a1.length;
        int a2length = (a2 == null) ? 0 : a2.length;
        
        if (a1length != a2length)
            return false;
        
        if (a1length == 0 && a2length == 0)
            return true;
        
        for (int i = 0; i < a1length; i++) {
            if (a1[i] != a2[i]) 
                return false;
        }
        
        return true;
    }
    
    public static boolean hasMagicHeader(String path) {
        if (TextUtils.isEmpty(path)) return false;
        
        FileInputStream stream = null;
        try {
            stream= new FileInputStream(new File(path));
            
            byte [] header = new byte[16];
            // One read may return fewer than 16 bytes, and then the method returns false.
            int count = stream.read(header);
            if (count == 16 && bytesEqual(header, emptyBytes)) {
                return true;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
        	if (stream != null) {
        		try {
        			stream.close();
        		} catch (Exception e) {
        		}
        	}
        }
        
        return false;
    }
    
    // Returns false if either path is empty or the source file does not exist.
    public static boolean renameFile(String from, String to) {
    	if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
    		return false;
    	}
    	
    	boolean bRet = false;
    	try {
    		File file = new File(from);
    		// The result of renameTo is returned; a missing source skips the rename and leaves
    		// false.
    		if (file.exists()) {
    			bRet = file.renameTo(new File(to));    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return bRet;
    }
    
    private static void ensureParentDirectory(String pathName) {
    	File file = new File(pathName);
        if (!file.exists()) {
      	    File parent = file.getParentFile();
      	    if (!parent.exists()) {
      		    parent.mkdirs();
      	    }
        }
    }

    public static boolean copyFile(String srcFile, String desFile) {
    	if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(desFile)) {
    		return false;
    	}
    	
    	BufferedInputStream bis = null;
    	FileOutputStream fos = null;
    	File file = new File(srcFile);
    	// Directories and missing sources are rejected before any stream is opened.
    	if (file.isDirectory() || !file.exists()) {
    		return false;
    	}
    	
        try {
        	File des = new File(desFile);
        	// Missing parent folders and the destination file are created first; an existing
        	// destination is truncated by FileOutputStream and overwritten.
        	if (!des.exists()) {
        		ensureParentDirectory(desFile);
        		des.createNewFile();
        	}
        	
            bis = new BufferedInputStream(new FileInputStream(file));
            fos = new FileOutputStream(des);

            // Copies in 1024-byte chunks until read returns -1, then flushes. Any exception
            // returns false, and the finally block closes both streams.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
        	if (fos != null) {
        		try {
        			fos.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	if (bis != null) {
        		try {
        			bis.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    
}
