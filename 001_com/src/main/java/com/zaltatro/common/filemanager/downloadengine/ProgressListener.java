/*
 * Callback for a cache check by size, id and path, and for task errors.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface ProgressListener {
    boolean checkCache(long fileSize, String fileId , String filePath);
    
    void onTaskError(String path, String errorMsg);
    
}
