package com.zaltatro.common.filemanager.downloadengine;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How urgently the engine serves a download, as the job ranks its holders: 0 is the most urgent,
 * 3 the least.
 */
@IntDef({0, 1, 2, 3})
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadSpeedPriority {
}
