package com.zaltatro.android.app.eq.entity;

import java.util.List;

/** The banners of the effect page. */
public class ViperDownloadResponse {

    private List<ViperDownloadInfo> downloadInfos;

    public void setDownloadInfos(List<ViperDownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
    }
}
