/*
 * Fetches one page of the hot MV list. fetchHotMvs stores the page, builds a GET request with page
 * and pagesize, and runs it through RequestExecutor2. The handler serves as both the response
 * callback and the network listener. fetchHotMvs then has the handler parse the captured bytes
 * with MvListParser into a new MvListResponse. While the request runs, the handler times it on the
 * fetcher's own fields and reports the elapsed milliseconds as a statistics task.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class HotMvFetcher {
    private String cacheKey;
    private MvListParser parser;

    public class HotMvRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MvHot";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenMvmoduleUrlHot;
        }
    }

    public class HotMvResponseHandler extends AbsResponseCallback<MvListResponse> implements NetworkListener {
        private byte[] data;

        public HotMvResponseHandler(String cacheKey) {
            // Writes the enclosing fetcher's cacheKey, not a handler field. fetchHotMvs passes the
            // fetcher's current value, so the value does not change.
            HotMvFetcher.this.cacheKey = cacheKey;
        }

        @Override
        public void getResponseData(MvListResponse result) {
            // Parses with type -1 and the page stored by fetchHotMvs. If no bytes arrived, data is
            // null and the parser returns null. The result then gets no list, and hasMore is set
            // to true instead.
            MvListResponse r = parser.parseMvList(-1, data, page);
            if (r != null) {
                result.setTotal(r.getTotal());
                result.setMvList(r.getMvList());
            } else {
                result.setHasMore(true);
            }
        }

        @Override
        public void setContent(byte[] byteArray) {
            // Null or empty content leaves any earlier data in place rather than clearing it.
            if (byteArray != null && byteArray.length > 0) {
                this.data = byteArray;
            }
        }

        @Override
        public void onRequestStart() {
            requestStartTime = System.currentTimeMillis();
        }

        @Override
        public void onResponseCode(int p) {
            if (p == 200 || p == 206) {
                requestEndTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onRequestEnd() {
            // The positive-difference check skips runs that saw no 200 or 206. In that case end is
            // still 0 or an earlier fetch's time, which is below the new start. Example: start
            // 5000 and end 5320 dispatch 320 ms.
            if (requestEndTime - requestStartTime > 0) {
                long t = requestEndTime - requestStartTime;
                StatisticsDispatcher.dispatch(new SongTimeTask(KGApplication.getContext(), t));
            }
        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onReadStart() {
        }
    }

    private long requestStartTime;

    private long requestEndTime;

    private Context context;

    private int page;

    public HotMvFetcher(Context context, String cacheKey) {
        super();
        this.cacheKey = cacheKey;
        this.context = context;
        this.parser = new MvListParser(true, this.context, this.cacheKey);
    }

    /**
     * 请求MV信息
     *
     * @param page
     * @param pageSize
     * @return
     */
    public MvListResponse fetchHotMvs(int page, int pageSize) {
        // Stored before execute because the handler reads page when parsing.
        this.page = page;
        MvListResponse response = new MvListResponse();
        Hashtable<String, Object> params = new Hashtable<String, Object>(0);
        params.put("page", page);
        params.put("pagesize", pageSize);
        HotMvRequest request = new HotMvRequest();
        HotMvResponseHandler responseHandler = new HotMvResponseHandler(this.cacheKey);
        RequestExecutor2 executor = RequestExecutor2.create();

        request.setParams(params);

        executor.setNetworkListener((NetworkListener) responseHandler);
        // Exceptions from execute are swallowed. The handler still parses, so a failed request
        // yields an empty response with hasMore set.
        try {
            executor.execute(request, responseHandler);
        } catch (Exception e) {
        }
        responseHandler.getResponseData(response);

        return response;
    }
}
