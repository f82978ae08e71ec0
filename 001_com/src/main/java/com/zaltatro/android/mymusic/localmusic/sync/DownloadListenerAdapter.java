/*
 * Provides a no-op implementation of the FileEventListener binder stub, so a listener can override
 * only the file and download callbacks it needs. Each callback here ignores its arguments and
 * returns without throwing.
 */
package com.zaltatro.android.mymusic.localmusic.sync;

import android.os.RemoteException;

import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Extending Stub makes instances binder objects that can be handed across processes through the
 * FileEventListener interface.
 */
public class DownloadListenerAdapter extends FileEventListener.Stub {
    @Override
    public void onFileStateChanged(String key, KGFile file, int state, int[] reserved) throws RemoteException {

    }

    @Override
    public void onDownloadProgress(String key, KGFile file, int state, int[] reserved, int loadedLength, int totalLength, DownloadStatistics stat) throws RemoteException {

    }

    @Override
    public void onDownloadStateChanged(String src, KGFile file, int state, int[] reserved, int failedLevel, DownloadStatistics stat) throws RemoteException {

    }

    @Override
    public void onDownloadFinished(String src, KGFile file, int[] reserved, int failedLevel, boolean loginInvalid, DownloadStatistics stat) throws RemoteException {

    }

    @Override
    public void onBatchResult(int totalCount, String[] successKeys, String[] failedKeys) throws RemoteException {

    }
}
