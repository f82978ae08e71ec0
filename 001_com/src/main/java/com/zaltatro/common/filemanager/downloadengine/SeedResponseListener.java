/*
 * Callback handed each SeedResponseInfo that its caller delivers.
 */
package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.entity.SeedResponseInfo;

public interface SeedResponseListener {
    void onSeedResponse(SeedResponseInfo info);
}
