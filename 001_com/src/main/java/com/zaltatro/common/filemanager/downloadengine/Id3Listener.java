/*
 * Callback that receives, per key, an error code and the parsed ID3Data.
 */
package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.entity.ID3Data;

public interface Id3Listener {
    void onId3Parsed(String key, int errorCode, ID3Data id3Data);
}
