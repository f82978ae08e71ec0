package com.zaltatro.hw.biz.repo.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.biz.repo.MagazineRepository;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;
import com.zaltatro.hw.biz.repo.response.JsonDataFlagResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐杂志协议。A page that loaded once is kept for the process; when the same page fails to load
 * later (not a timeout), the kept copy answers and fromCache tells so.
 */
public class MagazineApi implements MagazineRepository {
    private static final String TAG = "MagazineApi";

    /** Whether the latest fetchMagazines answer came from the kept copy instead of the network. */
    public static volatile boolean fromCache = false;

    private static final Map<String, List<MagazineEntity>> pages = new HashMap<>();
    private static final Gson gson = new Gson();

    @Override
    public List<MagazineEntity> fetchMagazines(int page, int pageSize, int category,
                                               CancellableRequest.RequestListener listener, long requestId)
            throws ConnectTimeoutException {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("category", category);
        params.put("page", page);
        params.put("pagesize", pageSize);
        MagazineRequest request = new MagazineRequest(ListenConfigKeys.listenHifiMagazineList, params);
        request.setRequestId(requestId);
        if (listener != null) {
            listener.onRequest(request);
        }
        String key = category + "_" + page + "_" + pageSize;
        try {
            String data = execute(request);
            if (data != null) {
                List<MagazineEntity> list = new ArrayList<>();
                JSONArray array = new JSONObject(data).optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        MagazineEntity entity = gson.fromJson(array.getString(i), MagazineEntity.class);
                        if (entity != null) {
                            list.add(entity);
                        }
                    }
                }
                synchronized (pages) {
                    pages.put(key, list);
                }
                fromCache = false;
                return list;
            }
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        synchronized (pages) {
            List<MagazineEntity> kept = pages.get(key);
            fromCache = kept != null;
            return kept == null ? new ArrayList<MagazineEntity>() : new ArrayList<>(kept);
        }
    }

    @Override
    public MagazineEntity fetchMagazine(int specialId, String clientVersion, String channelId) throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("specialid", specialId);
        params.put("version", clientVersion);
        params.put("channel", channelId);
        String data = execute(new MagazineRequest(AppConfigKeys.LISTEN_HIFI_MAGAZINE_RELATION, params));
        return TextUtils.isEmpty(data) ? null : gson.fromJson(data, MagazineEntity.class);
    }

    /** Sends the signed request; the reply's data when its status is 1, else null. */
    private static String execute(MagazineRequest request) throws Exception {
        Context context = KGCommonApplication.getContext();
        Hashtable<String, Object> params = request.getParams();
        params.put("appid", DisplayUtils.getAppId());
        params.put("clientver", DisplayUtils.getClientVersion(context));
        params.put("clienttime", System.currentTimeMillis() / 1000);
        params.put("mid", DisplayUtils.getMid(context));
        params.put("signature", CommonUtils.signParamsTable(DisplayUtils.getSignKey(), params));
        JsonDataFlagResponse response = new JsonDataFlagResponse();
        try {
            RequestExecutor2.create().execute(request, response);
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        }
        response.getResponseData(null);
        return response.status == 1 ? response.data : null;
    }

    private static class MagazineRequest extends CancellableRequest {
        private final ConfigKey configKey;

        MagazineRequest(ConfigKey configKey, Hashtable<String, Object> params) {
            this.configKey = configKey;
            setParams(params);
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "magazine";
        }

        @Override
        public ConfigKey getConfigKey() {
            return configKey;
        }
    }
}
