/*
 * Static factories build FileHolder values that pair a FileHolderType value with a tag string, so
 * callers share the same holder shapes for MV download, play, flow play and local scan.
 */
package com.zaltatro.common.filemanager.entity.mv;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

public class MvFileHolders {

    /**
     * Lower-cases with the default locale and passes null through unchanged.
     */
    public static String toLowerCaseOrNull(String str) {
        return str != null ? str.toLowerCase() : str;
    }

    /**
     * 生成 Mv 下载 Holder
     */
    public static FileHolder mvDownloadHolder(String filekey) {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), filekey);
    }

    /**
     * 生成 Mv 播放 Holder
     */
    public static FileHolder mvPlayHolder(boolean isAd) {
        // Non-ad plays get an empty tag; flowPlayHolder reuses this same play type and tells
        // itself apart only by its own tag string.
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue(), isAd ? "MV_AD" : "");
    }

    /**
     * 生成流量播放Mv Holder
     */
    public static FileHolder flowPlayHolder() {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue(),"FLOW_VIDEO_PLAY_TAG");
    }

    /**
     * 生成Mv 本地扫描 Holder
     */
    public static FileHolder mvScanHolder() {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getValue(), "MV_SCAN");
    }


}
