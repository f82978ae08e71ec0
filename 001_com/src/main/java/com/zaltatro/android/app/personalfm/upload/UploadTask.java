package com.zaltatro.android.app.personalfm.upload;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.personalfm.model.newmodel.NewUploadDataModel;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the personal FM's pending history (the songs collected, stored, downloaded, played or
 * thrown away, see NewUploadDataModel) to the recommendation service, BATCH_SIZE models a
 * request. A failed batch is sent again after RETRY_INTERVAL ms, at most MAX_RETRY times in a
 * row; the callback then hears whether every model was reported, and how the last request went.
 */
public class UploadTask extends RetryLoopTask {

    public interface UploadCallback {
        void onResult(boolean result, NetTaskInfo apmInfo);
    }

    private static final int BATCH_SIZE = 50;
    private static final int MAX_RETRY = 3;
    private static final int RETRY_INTERVAL = 3000;

    private final Context context;
    private final List<NewUploadDataModel> models;
    private final String tag;
    /** The first model not reported yet. */
    private int next;
    private boolean batchFailed;
    private NetTaskInfo lastInfo;
    private UploadCallback callback;

    /** startIndex: the first model of the list to report. */
    public UploadTask(Context context, List<NewUploadDataModel> models, int startIndex, String tag) {
        this.context = context;
        this.models = models;
        this.next = startIndex;
        this.tag = tag;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    private boolean isDone() {
        return models == null || next >= models.size();
    }

    @Override
    protected boolean hasPending() {
        return !batchFailed && !isDone();
    }

    @Override
    protected void processPending() {
        int end = Math.min(next + BATCH_SIZE, models.size());
        JSONArray batch = new JSONArray();
        for (int i = next; i < end; i++) {
            JSONObject item = models.get(i).toJson();
            if (item != null) {
                batch.put(item);
            }
        }
        if (sendBatch(batch)) {
            next = end;
        } else {
            batchFailed = true;
        }
    }

    /** Reached after a failed batch, or once every model is reported. */
    @Override
    protected void onPendingMissing() {
        if (batchFailed) {
            // The batch goes out again after the retry interval.
            batchFailed = false;
        } else {
            stop();
        }
    }

    @Override
    protected boolean shouldResetRetry() {
        return !batchFailed;
    }

    @Override
    protected int getMaxRetry() {
        return MAX_RETRY;
    }

    @Override
    protected int getRetryInterval() {
        return RETRY_INTERVAL;
    }

    @Override
    protected void onExit() {
        if (DebugLog.isDebug) {
            DebugLog.debug("UploadTask" + tag, "reported " + next + " of " + (models == null ? 0 : models.size()));
        }
        if (callback != null) {
            callback.onResult(isDone(), lastInfo);
        }
    }

    private boolean sendBatch(JSONArray batch) {
        ReportParser parser = new ReportParser();
        try {
            RequestExecutor2.create().request(new ReportRequest(buildBody(batch)), parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastInfo = parser.taskInfo;
        String text = parser.getResponseText();
        if (text == null) {
            return false;
        }
        try {
            return new JSONObject(text).optInt("status") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The client fields every request of the service carries, and the batch. */
    private JSONObject buildBody(JSONArray batch) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(context));
        String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("appid", appid == null ? "" : appid);
        params.put("clientver", clientver);
        params.put("platform", "android");
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("mid", StringUtils.toMid(DisplayUtils.getDeviceId(context)));
        params.put("clienttime", clienttime);
        params.put("key", Md5Helper.getMd5(appid + appkey + clientver + clienttime));
        params.put("mode", AudioSettingsPreferences.getInstance().getPersonalFmMode() == 1282 ? "peak" : "normal");
        JSONObject body = RequestBodyEncoder.toJson(params);
        try {
            body.put("client_playlist", batch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private static class ReportParser extends ApmListener<Object> {
        NetTaskInfo taskInfo;

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.taskInfo = netTaskInfo;
        }

        @Override
        public void getResponseData(Object result) {
        }
    }

    private static class ReportRequest extends ProtocolRequest {
        private final JSONObject body;

        ReportRequest(JSONObject body) {
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_FM_PERSONAL_REPORT_HISTORY;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(body.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
