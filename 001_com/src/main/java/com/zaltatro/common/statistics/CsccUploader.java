/*
 * Uploads every entity waiting in CsccQueue, each with the callback it already carries and without
 * the Wi-Fi-only restriction. It then uploads the caller's entity with the caller's callback and
 * Wi-Fi flag, so the caller's record goes out last.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.statistics.cscc.CsccManager;
import com.zaltatro.common.statistics.cscc.CsccQueue;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.request.StatReporter;

/**
* cscc上传
*/
class CsccUploader {

    /**
     * 将队列中的全部数据上传，最后上传传入的数据
     * @param keepCallback 最后一条数据的回调
     */
    public static void flushAndUpload(CsccEntity keepEntity, ICsccCallback keepCallback, boolean onlyWifi) {
        try {

            CsccEntity o;

            // 全部取出上传
            while ((o = CsccQueue.poll()) != null) {
                uploadEntity(o, o.getCallback(), false);
            }

            uploadEntity(keepEntity, keepCallback, onlyWifi);
        } catch (Exception e) {
            // An exception stops the drain: entities already polled are gone from the queue and
            // the rest stay queued. If the exception is thrown while draining, keepEntity is not
            // uploaded.
            StatReporter.getInstance().reportError(e);

        }
    }

    private static void uploadEntity(CsccEntity entity, ICsccCallback callback, boolean onlyWifi) {
        entity.setCallback(callback);
        CsccManager.getInstance().upload(entity, onlyWifi);
    }
}
