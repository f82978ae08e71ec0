/*
 * Fetches one page of an MV category list by type, page and pagesize. It parses the page with
 * MvPageCache, which also caches page 1 for the types that have a cache path. fetchNewClasses
 * stores type and page on the fetcher, then executes the GET. It then asks the handler, also
 * registered as the network listener, to parse the captured bytes into a new MvListResponse. The
 * handler times the request on the fetcher's fields and reports the duration once a success code
 * was seen.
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

public class NewClassFetcher {

    private String cacheKey;
    private Context context;
    /**
     * Built with caching on, so a successful, changed first page is written to the type's cache
     * file.
     */
    private MvPageCache parser;

    public class NewClassRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MvNewClass";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenMvmoduleUrlList;
        }
    }

    public class NewClassResponseHandler extends AbsResponseCallback<MvListResponse> implements
            NetworkListener {
        private byte[] data;

        public NewClassResponseHandler(String cacheKey) {
            // Writes the fetcher's own cacheKey; fetchNewClasses passes that same value.
            NewClassFetcher.this.cacheKey = cacheKey;
        }

        @Override
        public void getResponseData(MvListResponse result) {
            // Reads the type and page set by fetchNewClasses. A missing or unparsable response
            // sets hasMore to true and leaves the list unset.
            MvListResponse r = parser.parseMvList(type, data, page);
            if (r != null) {
                result.setTotal(r.getTotal());
                result.setMvList(r.getMvList());
            } else {
                result.setHasMore(true);
            }
        }

        @Override
        public void setContent(byte[] byteArray) {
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
            // Dispatches only when a 200 or 206 stamped an end time later than this start. For
            // example, start 2000 and end 2450 give 450 ms.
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

    private int page;

    private int type;

    public NewClassFetcher(Context context, String cacheKey) {
        super();
        this.cacheKey = cacheKey;
        this.context = context;
        this.parser = new MvPageCache(true, this.context, this.cacheKey);
    }

    /**
     * 请求MV信息
     *
     * @param type
     * @param page
     * @param pageSize
     * @return
     */
    public MvListResponse fetchNewClasses(int type, int page, int pageSize) {
        // Both must be stored before execute. The handler reads them when parsing, and MvPageCache
        // uses them to pick the cache file and to decide whether to write it.
        this.page = page;
        this.type = type;
        MvListResponse response = new MvListResponse();
        Hashtable<String, Object> params = new Hashtable<String, Object>(0);
        params.put("type", type);
        params.put("page", page);
        params.put("pagesize", pageSize);
        NewClassRequest request = new NewClassRequest();
        NewClassResponseHandler responseHandler = new NewClassResponseHandler(cacheKey);
        RequestExecutor2 executor = RequestExecutor2.create();

        request.setParams(params);

        executor.setNetworkListener((NetworkListener) responseHandler);
        try {
            // Exceptions are swallowed, and parsing still runs on whatever bytes were received.
            executor.execute(request, responseHandler);
        } catch (Exception e) {

        }
        responseHandler.getResponseData(response);

        return response;
    }
}
