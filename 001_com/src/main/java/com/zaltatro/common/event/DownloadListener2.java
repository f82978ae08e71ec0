/*
 * Five callbacks for download reporting: a batch result with two string arrays, per-file updates
 * carrying a key, state, code array, progress and statistics, a status change without progress,
 * and file events keyed by string.
 */
package com.zaltatro.common.event;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;

public abstract interface DownloadListener2
{
  public abstract void onBatchResult(int result, String[] firstItems, String[] secondItems);
  
  public abstract void onDownloadProgress(KGFile file, String key, int state, int[] codes, int progress, int extra, DownloadStatistics statistics);
  
  public abstract void onDownloadChunk(KGFile file, String key, int state, int[] codes, int progress, DownloadStatistics statistics);
  
  public abstract void onDownloadStatus(KGFile file, int[] codes, int state, DownloadStatistics statistics);
  
  public abstract void onFileEvent(String key, KGFile file, int state, int[] codes);
}
