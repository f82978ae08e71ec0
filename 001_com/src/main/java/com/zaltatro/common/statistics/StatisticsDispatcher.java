/*
 * Routes statistics senders by the CSCC upload method configured for their key: a local run
 * through the sender itself, a remote upload as a CsccEntity, or both. The three dispatch variants
 * differ in where the local run happens and which remote path they take. sendRequest and
 * sendRequestDirect build the same entity and hand the response text back to the sender through
 * setContent.
 */
package com.zaltatro.common.statistics;

import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.cscc.CsccConfig;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class StatisticsDispatcher {

    /**
     * Dispatches by CSCC mode: 0 queues locally, 1 uploads through the service, 2 does both.
     * Senders whose shouldSendImmediately() is true run on a new thread instead of the queue.
     *
     * @param stats the statistics to send; null is ignored
     */
    public static void dispatch(StatisticsSender stats) {
        if (stats != null) {
            int state = CsccConfig.getUploadMethod(stats.getConfigKey());
            if (state == 0 || state == 2) {
                if (stats.shouldSendImmediately()) {
                    // Skips the queue: runs at once on its own thread.
                    new Thread(stats, "StatisticsImmediate").start();
                } else {
                    StatisticsQueue.getInstance().post(stats);
                }
            }
            if (state == 1 || state == 2) {
                sendRequest(stats, false);
            }
        }
    }

    /**
     * Works like dispatch, but runs the local part on the calling thread and passes true as the
     * isPOST flag to the service upload.
     */
    public static void dispatchSync(StatisticsSender stats) {
        if (stats != null) {
            int state = CsccConfig.getUploadMethod(stats.getConfigKey());
            if (state == 0 || state == 2) {
                stats.run();
            }
            if (state == 1 || state == 2) {
                sendRequest(stats, true);
            }
        }
    }


    /**
     * Same as dispatchSync except that the remote part goes through CsccUploader.flushAndUpload
     * instead of the common service.
     */
    public static void dispatchWithCallback(StatisticsSender stats) {
        if (stats != null) {
            int state = CsccConfig.getUploadMethod(stats.getConfigKey());
            if (state == 0 || state == 2) {
                stats.run();
            }
            if (state == 1 || state == 2) {
                sendRequestDirect(stats, true);
            }
        }
    }


    /**
     * Uploads a prebuilt entity with the callback it carries; null is ignored.
     */
    public static void sendEntity(CsccEntity entity, boolean isPOST) {
        if (entity != null) {
            CommonServiceUtil2.uploadCsccData(entity, entity.getCallback(), isPOST);
        }
    }

    private static void sendRequest(final StatisticsSender stats, boolean isPOST) {
        // Without a network, the sender gets "network error" right away, and neither prepareOnce
        // nor the upload runs.
        if (!NetworkUtils.isAvailable(KGCommonApplication.getContext())) {
            stats.setContent("network error".getBytes());
            return;
        }

        // The result arrives through this binder callback and is stored as the sender's content; a
        // null result sets the content to null.
        ICsccCallback callback = new ICsccCallback.Stub() {
            @Override
            public void onResult(String res) throws RemoteException {
                stats.setContent(res != null ? res.getBytes() : null);
            }
        };
        boolean needResp = stats.isNeedResponse();
        // Prepared (once) before the POST body is serialized.
        stats.prepareOnce();
        byte[] bytes = null;
        // Only POST senders get a body, serialized from the HttpEntity; an IOException leaves
        // bytes null, so the request goes out without one.
        if (stats.getMethod().equalsIgnoreCase("POST")) {
            HttpEntity httpEntity = stats.getPostRequestEntity();
            if (httpEntity != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    httpEntity.writeTo(baos);
                    bytes = baos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The isPOST flag passed below comes from the caller and is separate from the sender's own
        // method string.
        CsccEntity csccEntity = new CsccEntity(stats.getConfigKey().id, callback, stats.getMethod(), stats.getUrl(), bytes, stats.getHeaders(), needResp);
        CommonServiceUtil2.uploadCsccData(csccEntity, callback, isPOST);
    }

    /**
     * Mirrors sendRequest step for step, including the network check and body building; only the
     * final upload call differs.
     */
    private static void sendRequestDirect(final StatisticsSender stats, boolean isPOST) {
        if (!NetworkUtils.isAvailable(KGCommonApplication.getContext())) {
            stats.setContent("network error".getBytes());
            return;
        }

        ICsccCallback callback = new ICsccCallback.Stub() {
            @Override
            public void onResult(String res) throws RemoteException {
                stats.setContent(res != null ? res.getBytes() : null);
            }
        };
        boolean needResp = stats.isNeedResponse();
        stats.prepareOnce();
        byte[] bytes = null;
        if (stats.getMethod().equalsIgnoreCase("POST")) {
            HttpEntity httpEntity = stats.getPostRequestEntity();
            if (httpEntity != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    httpEntity.writeTo(baos);
                    bytes = baos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        CsccEntity csccEntity = new CsccEntity(stats.getConfigKey().id, callback, stats.getMethod(), stats.getUrl(), bytes, stats.getHeaders(), needResp);
        CsccUploader.flushAndUpload(csccEntity, callback, isPOST);
    }

    /**
     * Delegates to StatisticsQueue's flush; senders posted by dispatch wait on that queue.
     */
    public static void flush() {
        StatisticsQueue.getInstance().flush();
    }
}
