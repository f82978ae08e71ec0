package com.zaltatro.common.datacollect.senter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.cache.entry.FlaggedTime;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the data collector's packets (its CsccEntity sections, packed by CsccPacketBuilder) to the
 * statistics server through CsccUploader. A failed send gives the time of the attempt, under which
 * the caller keeps the records for a later pass; a failure worth retrying also goes to the resend
 * callback with that time.
 */
public class SenderManager {

    /** The platform number that the uploads are signed with (Android), as CsccManager's. */
    private static final long PLATFORM = 1;

    public interface SendCallback {
        /** The packet waits for a resend under id, the time of its first failed attempt. */
        void onResendQueued(long id);
    }

    private static final SenderManager instance = new SenderManager();

    private final AtomicInteger packetId = new AtomicInteger();
    private volatile SendCallback sendCallback;

    public static SenderManager getInstance() {
        return instance;
    }

    /** The callback of the packet being sent; null for none. */
    public void setSendCallback(SendCallback callback) {
        this.sendCallback = callback;
    }

    /** Whether a packet can go now: the network is up. */
    public boolean isAvailable() {
        return NetworkUtils.isConnected(KGCommonApplication.getContext());
    }

    /**
     * Sends the packets in one upload. lastUploadTime is the time of the records' earlier failed
     * attempt, 0 for records never tried. The result's flag is true when the server took them;
     * else its time is the attempt's time (the earlier one when there was one).
     */
    public FlaggedTime send(List<CsccEntity> packets, long lastUploadTime) {
        long attemptTime = lastUploadTime > 0 ? lastUploadTime : System.currentTimeMillis();
        byte[] data = CsccPacketBuilder.buildPacket(packets);
        if (data == null || data.length == 0) {
            return new FlaggedTime(true, 0);
        }
        if (!isAvailable()) {
            return new FlaggedTime(false, attemptTime);
        }
        CsccUploader.CsccResult result = new CsccUploader().uploadStats(data, true, PLATFORM,
                DisplayUtils.getVersionCode(KGCommonApplication.getContext()),
                new Hashtable<String, String>(), packetId.incrementAndGet());
        if (result.message == null && result.status == 1) {
            return new FlaggedTime(true, 0);
        }
        DebugLog.log("siganid", "send failed: " + result);
        SendCallback callback = sendCallback;
        if (callback != null && !result.isPermanentFailure()) {
            callback.onResendQueued(attemptTime);
        }
        return new FlaggedTime(false, attemptTime);
    }
}
