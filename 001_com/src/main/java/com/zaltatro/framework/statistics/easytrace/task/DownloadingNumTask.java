package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * The daily count of downloads still in the download list: all of them ("total") and those not
 * counted for the download quota ("fee"), under the names the reporter logs them with.
 */
public class DownloadingNumTask extends EasyTraceTask {

    public DownloadingNumTask(Context context, int total, int fee) {
        super(context, EasyTraceIds.DOWNLOAD_ALL);
        put("total", String.valueOf(total));
        put("fee", String.valueOf(fee));
    }
}
