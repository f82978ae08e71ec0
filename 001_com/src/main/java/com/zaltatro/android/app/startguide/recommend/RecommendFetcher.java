/*
 * Fetches the recommended app list from a configured URL with a GET request and parses the JSON
 * reply into RecommendItem objects. fetchRecommendApps builds the query parameters, runs a
 * RecommendRequest through RequestExecutor2 with a ListParser callback, and then has the parser
 * fill a fresh list from the response string. RecommendRequest supplies the URL, method, module
 * name and query string; ListParser turns the reply into items.
 */
package com.zaltatro.android.app.startguide.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFetcher
{
    private Context mContext;
    public RecommendFetcher(Context c){
        this.mContext = c;
    }
    
    /**
     * Returns null if execute throws. It returns an empty list when the response is empty, its
     * status is not 1, or parsing fails on the first entry. Otherwise it returns the items parsed
     * before any failure.
     */
    public ArrayList<RecommendItem> fetchRecommendApps(){
        Hashtable<String, String> params = new Hashtable<>();
        params.put("version", "" + DisplayUtils.getVersionCode(KGApplication.getContext()));
        params.put("channel", DisplayUtils.getChannelId(KGApplication.getContext()));
        // all=1 asks for every app, per the Chinese note.
        params.put("all", "1"); //显示所有应用
        ArrayList<RecommendItem> mapps = new ArrayList<RecommendItem>();
        RecommendRequest request = new RecommendRequest(params);
        ResponseCallback parser = new ListParser();
        try {
            RequestExecutor2 executer = RequestExecutor2.create();
            executer.execute(request, parser);
        } catch (Exception e) {
            return null;
        }
        parser.getResponseData(mapps);
        return mapps;
    }
    
    private class ListParser extends AbsResponseCallback<ArrayList<RecommendItem>>
    {
        @Override
        public void getResponseData(ArrayList<RecommendItem> mapps)
        {
            // responseString is filled by the AbsResponseCallback base during execute; when it is
            // empty, the list is left untouched.
            if(TextUtils.isEmpty(responseString)){
                return;
            }
            try
            {
                JSONObject jobj = new JSONObject(responseString);
                if(jobj.getInt("status") == 1)
                {
                    JSONArray jdata = jobj.getJSONObject("data").getJSONArray("info");
                    // Clearing first means only this response's items end up in the list.
                    mapps.clear();
                    for(int j=0; j < jdata.length(); j++)
                    {
                       JSONObject job = jdata.getJSONObject(j);
                       RecommendItem item = new RecommendItem();
                       // getInt and getString throw on a missing key, which ends the loop; items
                       // already added stay in the list.
                       item.id = job.getInt("id");
                       item.name = job.getString("name");
                       item.url = job.getString("url");
                       item.imgUrl = job.getString("imgurl");
                       item.packageName = job.getString("package");
                       item.level = job.getInt("level");
                       // optInt yields 0 when default_checked is absent; iconurl is optional and
                       // stays unset when missing.
                       item.defaultChecked = job.optInt("default_checked");
                       if(job.has("iconurl"))
                        item.iconUrl = job.getString("iconurl");
                       mapps.add(item);
                    }
                }
            } catch (Exception e){
            }
        }
    }
    
    private class RecommendRequest implements NetworkRequest2
    {
        private Hashtable<String, String> params;

        public RecommendRequest(Hashtable<String, String> params)
        {
            this.params = params;
        }

        @Override
        public String getGetRequestParams()
        {
            // Joins params as key=value pairs. For example, {all=1, version=5} becomes
            // "?all=1&version=5" (Hashtable order is not fixed); an empty table gives "".
            if(params.size() > 0)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("?");
                for(String key : params.keySet()){
                    sb.append(key);
                    sb.append("=");
                    sb.append(params.get(key));
                    sb.append("&");
                }
                // Drops the trailing '&' added after the last pair.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
            return "";
        }

        @Override
        public HttpEntity getPostRequestEntity()
        {
            return null;
        }

        @Override
        public Header[] getHeaders()
        {

            return null;
        }

        @Override
        public String getRequestType()
        {
            return "GET";
        }

        @Override
        public String getRequestModuleName()
        {
            return "AppCommend";
        }

        @Override
        public String getUrl()
        {
            // Read from ConfigManager2 on every call, so a config change applies to the next
            // request.
            return ConfigManager2.getInstance().getString(AppConfigKeys.APP_RECOMMEND_URL);
        }
    }
}
