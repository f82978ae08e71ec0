package com.lordaren.fireeye.crash.comm.upload;

import android.content.Context;

import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper;
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfResponsePkg;
import com.lordaren.fireeye.lib.base.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One upload of the crash module: posts the encoded request (gzipped when asked) to its url, and to
 * the backup url when that fails, then decodes the server's PerfResponsePkg (a result of 0 is a
 * success). The upload time and the bytes used go to UploadManager; the listener hears start and
 * end.
 */
public class UploadTask implements Runnable {

    private static final int TIMEOUT_MS = 30000;
    private static final int ZIP_TYPE_GZIP = 2;

    private final int uploadId;
    private final int cmd;
    private final byte[] data;
    private final String url;
    private final String backupUrl;
    private final UploadListener listener;
    private final boolean zipData;
    private final boolean isRiskPkg;
    private final int afterUploadCmd;
    private final int retryTimes;
    private final Map<String, String> headers;

    public UploadTask(Context context, int uploadId, int cmd, byte[] data, String url, String backupUrl,
                      UploadListener listener, boolean zipData, boolean isRiskPkg) {
        this(context, uploadId, cmd, data, url, backupUrl, listener, zipData, 0, 0, isRiskPkg, null);
    }

    public UploadTask(Context context, int uploadId, int cmd, byte[] data, String url, String backupUrl,
                      UploadListener listener, boolean zipData, int afterUploadCmd, int retryTimes, boolean isRiskPkg,
                      Map<String, String> headers) {
        this.uploadId = uploadId;
        this.cmd = cmd;
        this.data = data;
        this.url = url;
        this.backupUrl = backupUrl;
        this.listener = listener;
        this.zipData = zipData;
        this.afterUploadCmd = afterUploadCmd;
        this.retryTimes = retryTimes;
        this.isRiskPkg = isRiskPkg;
        this.headers = headers;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onUploadStart(cmd);
        }
        byte[] body = data == null ? new byte[0] : data;
        if (zipData) {
            byte[] zipped = Utils.zipData(body, ZIP_TYPE_GZIP);
            if (zipped != null) {
                body = zipped;
            }
        }
        long[] received = new long[1];
        PerfResponsePkg response = null;
        String errMsg = null;
        int attempts = 0;
        String[] urls = backupUrl == null || backupUrl.equals(url) ? new String[]{url} : new String[]{url, backupUrl};
        long sent = 0;
        for (int i = 0; i <= retryTimes && response == null; i++) {
            for (String target : urls) {
                if (target == null) {
                    continue;
                }
                attempts++;
                sent += body.length;
                try {
                    response = post(target, body, received);
                    errMsg = response == null ? "response is null or can't be decoded" : null;
                } catch (Throwable t) {
                    errMsg = t.toString();
                    if (!ELog.warn(t)) {
                        t.printStackTrace();
                    }
                }
                if (response != null) {
                    break;
                }
            }
        }
        boolean suc = response != null && response.result == 0;
        if (response != null && !suc) {
            errMsg = "server result " + response.result;
        }
        ELog.debug("[UploadTask] cmd %d after %d attempts: %b, next cmd %d, risk %b", cmd, attempts, suc, afterUploadCmd, isRiskPkg);
        UploadManager manager = UploadManager.getInstance();
        if (manager != null) {
            if (suc) {
                manager.setLastUpTime(uploadId, System.currentTimeMillis());
            }
            manager.saveTotalNetConsume(manager.loadTotalNetConsume(isRiskPkg) + sent + received[0], isRiskPkg);
        }
        if (listener != null) {
            listener.onUploadEnd(cmd, response, sent, received[0], suc, errMsg);
        }
    }

    private PerfResponsePkg post(String target, byte[] body, long[] received) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.flush();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ELog.warn("[UploadTask] %s answered %d", target, connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, count);
            }
            in.close();
            byte[] answer = buffer.toByteArray();
            received[0] += answer.length;
            if (zipData) {
                answer = Utils.unzipData(answer, ZIP_TYPE_GZIP);
            }
            return ProtocolHelper.decode2JceStruct(answer, PerfResponsePkg.class);
        } finally {
            connection.disconnect();
        }
    }
}
