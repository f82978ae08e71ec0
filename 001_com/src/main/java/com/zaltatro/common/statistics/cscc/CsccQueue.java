package com.zaltatro.common.statistics.cscc;

import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records of the CSCC channel that wait for a Wi-Fi upload (CsccManager.upload with onlyWifi off
 * Wi-Fi). The statistics flush takes them all out and sends them before its own record.
 */
public class CsccQueue {

    private static final ConcurrentLinkedQueue<CsccEntity> queue = new ConcurrentLinkedQueue<>();

    public static void offer(CsccEntity entity) {
        if (entity != null) {
            queue.offer(entity);
        }
    }

    /** The oldest waiting record, null when none waits. */
    public static CsccEntity poll() {
        return queue.poll();
    }
}
