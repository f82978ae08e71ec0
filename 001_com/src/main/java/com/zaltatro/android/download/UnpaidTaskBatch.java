package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending downloads of one Wi-Fi pass that still have to be bought (fee state 4), handed
 * from WifiDownloadChecker.checkAndDownload to purchaseBatch. The two lists are parallel: infos
 * holds, at the same index, the task's downloading entry or null when it has none.
 */
public class UnpaidTaskBatch {

    public final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public final List<KGDownloadingInfo> infos = new ArrayList<KGDownloadingInfo>();
}
