package com.zaltatro.common.statistics.cscc;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.senter.CsccUploader;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;

import java.util.Hashtable;

/**
 * The CSCC statistics channel: a record (CsccEntity) goes to the statistics server as one upload
 * of the data collector's uploader, and its callback is told the server's answer or the failure.
 * A record that may only go over Wi-Fi waits in CsccQueue while the device is off Wi-Fi.
 */
public class CsccManager {

    /** The platform number that the channel's requests are signed with (Android). */
    private static final long PLATFORM = 1;

    private static volatile CsccManager instance;

    public static CsccManager getInstance() {
        if (instance == null) {
            synchronized (CsccManager.class) {
                if (instance == null) {
                    instance = new CsccManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the record now; true when the server took it. With onlyWifi and no Wi-Fi the record
     * is queued for the next flush instead, and false is returned.
     */
    public boolean upload(CsccEntity entity, boolean onlyWifi) {
        if (entity == null) {
            return false;
        }
        if (onlyWifi && !NetworkUtils.isWifi(KGCommonApplication.getContext())) {
            CsccQueue.offer(entity);
            return false;
        }
        byte[] data = entity.toBytes();
        if (data == null || data.length == 0) {
            entity.reportFailure("empty record");
            return false;
        }
        CsccUploader.CsccResult result = new CsccUploader().uploadStats(data, true, PLATFORM,
                DisplayUtils.getVersionCode(KGCommonApplication.getContext()),
                new Hashtable<String, String>(), entity.getCode());
        boolean success = result.message == null && result.status == 1;
        if (success) {
            entity.report(result.toString());
        } else {
            entity.reportFailure(result.message != null ? result.message : result.toString());
        }
        return success;
    }

    /**
     * The channel's cipher and its key are not in the app (the key is hidden), so the bytes go as
     * they are.
     */
    public byte[] encrypt(byte[] data) {
        return data;
    }

    /**
     * The session cookie that the channel's sign-in hands out. The app has no sign-in request of
     * the channel, so there is none ("").
     */
    public String getCookie() {
        return "";
    }
}
