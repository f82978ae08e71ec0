/*
 * Base for GET requests whose parameters live in a table set by setParams. getGetRequestParams
 * joins that table into a query fragment, in key order when a subclass overrides shouldSortParams
 * to return true. The class reports no headers and no retry.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.RetryRequest;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.Header;

public abstract class BaseParamsRequest implements RetryRequest, NetworkRequest2 {

    protected Hashtable<String, Object> params;

    /**
     * 拼接请求参数串
     */
    @Override
    public String getGetRequestParams() {
        if (params == null || params.size() < 0)
            return "";
        // The output starts with '&' and has no trailing one: {a=1, b=2} sorted gives "&a=1&b=2".
        // An empty table gives "" because the lone '&' is deleted. Values are written with
        // String.valueOf and are not URL-encoded. Unsorted order is the Hashtable's iteration
        // order, not insertion order.
        StringBuilder sb = new StringBuilder();
        sb.append("&");
        Set<String> keys = params.keySet();
        if (shouldSortParams()) {
            //key 排序后再组装
            keys = new TreeSet<String>(keys);
        }
        for (String key : keys) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 设置请求参数
     */
    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    @Override
    public Header[] getHeaders() {
        return new Header[0];
    }


    @Override
    public boolean isRetryEnabled() {
        return false;
    }

    /**
     * 是否对param进行排序
     */
    public boolean shouldSortParams() {
        return false;
    }

    // Nothing in the request path reads this; these requests are sent in the clear.
    public boolean isEncryptEnabled() {
        return false;
    }
}
