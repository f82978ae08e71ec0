/*
 * Loads a concert playbill as lists grouped by key, using up to two requests to the URL stored
 * under CONCERT_PLAYBILL. requestPlaybill sends a page-0 request. If its items, counted across all
 * keys by countItems, reach pageSize, the callback gets them directly. Otherwise, including when
 * page 0 fails or doesn't parse, a merge request fetches page 1 and joins page 0's lists into it
 * key by key. The outer instance only holds the context that both inner requests are built with,
 * and each request is a new BaseProtocol object.
 */
package com.zaltatro.fanxing.kugoulive.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.kugoulive.entity.KugouLivePlaybillEntity;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

import java.util.List;
import java.util.Map;

public class PlaybillRequest
{
    /**
     * Adds onPageParsed, which the merge request calls once page 1 parses, before onSuccess.
     */
    public static interface PlaybillCallback<T>
        extends ResultCallback<T>
    {

        public abstract void onPageParsed();
    }

    /**
     * Sends the page-0 request and decides whether a page-1 request is needed.
     */
    private class PlaybillFirstPageRequest extends BaseProtocol
    {

        public void requestFirstPage(final PlaybillCallback<Map<String, List<KugouLivePlaybillEntity>>> callback, final int concertType, final int pageSize)
        {
            ConfigKey configkey = FanxingConfigKeys.CONCERT_PLAYBILL;
            String url = ConfigManager2.getInstance().getString(configkey);
            setForceVersionParam(true);
            putParam("concertType", Integer.valueOf(concertType));
            // The first request always asks for page 0.
            putParam("page", Integer.valueOf(0));
            putParam("pageSize", Integer.valueOf(pageSize));
            super.requestService(configkey, url, new ResultListener<String>(String.class) {

                @Override
                public void deliver(String json, long lastModified)
                {
                    Map<String, List<KugouLivePlaybillEntity>> map = null;
                    try
                    {
                        if (callback != null && !TextUtils.isEmpty(json))
                        {
                            // The TypeToken carries the full generic type, so Gson builds a map of
                            // entity lists instead of raw maps.
                            map = new Gson().fromJson(json, new TypeToken<Map<String, List<KugouLivePlaybillEntity>>>() {

                            }.getType());
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    // A short first page is topped up with the next page
                    if (PlaybillRequest.this.countItems(map) >= pageSize)
                    {
                        callback.onSuccess(map);
                    } else
                    {
                        // Page 0's map, possibly null, becomes the merge request's previous map.
                        new PlaybillMergeRequest(PlaybillRequest.this.context, map).requestPage(callback, concertType, pageSize);
                    }
                }

                @Override
                public void onError(int code, String message, ErrorResponse errorresponse)
                {
                    // Without page 0 there is nothing to fall back on, so a page-1 failure reaches
                    // onFailure.
                    new PlaybillMergeRequest(PlaybillRequest.this.context, null).requestPage(callback, concertType, pageSize);
                }

            });
        }

        public PlaybillFirstPageRequest(Context context)
        {
            super(context);
        }
    }

    /**
     * Sends the page-1 request and combines it with the page-0 map it was built with.
     */
    private class PlaybillMergeRequest extends BaseProtocol
    {

        public void requestPage(final PlaybillCallback<Map<String, List<KugouLivePlaybillEntity>>> callback, int concertType, int pageSize)
        {
            ConfigKey configkey = FanxingConfigKeys.CONCERT_PLAYBILL;
            String url = ConfigManager2.getInstance().getString(configkey);
            setForceVersionParam(true);
            putParam("concertType", Integer.valueOf(concertType));
            // The page number is fixed at 1, and times is sent as 0.
            putParam("page", Integer.valueOf(1));
            putParam("pageSize", Integer.valueOf(pageSize));
            putParam("times", Integer.valueOf(0));
            super.requestService(configkey, url, new ResultListener<String>(String.class) {

                @Override
                public void deliver(String json, long lastModified)
                {
                    Map<String, List<KugouLivePlaybillEntity>> map = null;
                    try
                    {
                        if (callback != null && !TextUtils.isEmpty(json))
                        {
                            map = new Gson().fromJson(json, new TypeToken<Map<String, List<KugouLivePlaybillEntity>>>() {

                            }.getType());
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    // If page 1 is empty or fails to parse, onSuccess gets page 0's items as they
                    // are.
                    if (map != null)
                    {
                        if (callback != null)
                        {
                            callback.onPageParsed();
                        }
                        // Merge the items of the previous page into this one, key by key
                        if (PlaybillMergeRequest.this.previous != null)
                        {
                            // Page-0 items are appended after page 1's in the page-1 lists. For
                            // page 1 {"a":[x]} and page 0 {"a":[y],"b":[z]}, the result is
                            // {"a":[x,y],"b":[z]}.
                            for (Map.Entry<String, List<KugouLivePlaybillEntity>> entry : PlaybillMergeRequest.this.previous.entrySet())
                            {
                                if (map.get(entry.getKey()) != null)
                                {
                                    map.get(entry.getKey()).addAll(entry.getValue());
                                    continue;
                                }
                                map.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    if (callback != null)
                    {
                        // When page 1 gave no map, the page-0 map is delivered, which may itself
                        // be null.
                        callback.onSuccess(map != null ? map : PlaybillMergeRequest.this.previous);
                    }
                }

                @Override
                public void onError(int code, String message, ErrorResponse errorresponse)
                {
                    // A page-1 error still reports success if page 0 produced a map. onFailure is
                    // used only when there is none.
                    if (callback != null && PlaybillMergeRequest.this.previous != null)
                    {
                        callback.onSuccess(PlaybillMergeRequest.this.previous);
                    } else if (callback != null)
                    {
                        callback.onFailure(code, message, errorresponse);
                    }
                }

            });
        }

        /**
         * Page-0 result handed over by the first request; null when page 0 failed or didn't parse.
         */
        private Map<String, List<KugouLivePlaybillEntity>> previous;

        public PlaybillMergeRequest(Context context, Map<String, List<KugouLivePlaybillEntity>> map)
        {
            super(context);
            previous = map;
        }
    }


    public PlaybillRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Sums list sizes across all keys, skipping null lists. A null map counts 0; for example,
     * lists of 3, null and 4 give 7.
     */
    private int countItems(Map<String, List<KugouLivePlaybillEntity>> map)
    {
        int count = 0;
        if (map != null)
        {
            for (Map.Entry<String, List<KugouLivePlaybillEntity>> entry : map.entrySet())
            {
                List<KugouLivePlaybillEntity> value = entry.getValue();
                if (value != null)
                {
                    count += value.size();
                }
            }

        }
        return count;
    }

    /**
     * The concert type and page size apply to both pages.
     */
    public void requestPlaybill(PlaybillCallback<Map<String, List<KugouLivePlaybillEntity>>> playbillcallback, int concertType, int pageSize)
    {
        (new PlaybillFirstPageRequest(context)).requestFirstPage(playbillcallback, concertType, pageSize);
    }

    /**
     * Passed to both inner requests as their BaseProtocol context.
     */
    private Context context;
}
