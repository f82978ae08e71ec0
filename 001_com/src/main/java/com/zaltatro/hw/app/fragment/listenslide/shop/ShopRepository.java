/*
 * Fetches the shop list from the URL held under a config key and turns it into ShopItem objects.
 * fetchShopItems builds signed request parameters and runs a ShopRequest through RequestExecutor2
 * with a ShopResponseHandler. It then asks the handler to parse its stored response text into a
 * ShopResponse. It returns null, not an empty list, when no entries were parsed.
 */
package com.zaltatro.hw.app.fragment.listenslide.shop;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRepository {


    /**
     * A fixed value sent as the keyword parameter on every request.
     */
    private static String keyword = "6d37319f-d923-11e9-a40f-4cd98f3d00ed";

    /**
     * An inner class, not static, so an instance needs a ShopRepository. status is stored but not
     * read here, and items stays null until at least one entry parses.
     */
    public class ShopResponse{
        private int status;
        public List<ShopItem> items;
    }


    public List<ShopItem> fetchShopItems(){
        ShopResponse response = new ShopResponse();
        ShopRequest request = new ShopRequest();
        ShopResponseHandler handler = new ShopResponseHandler();

        // Hashtable throws on null values, so each parameter must be non-null when it is put.
        Hashtable<String, Object> params = new Hashtable(8);

        int appid = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        // The same time string goes into both the signature and clienttime, so the two always
        // agree.
        String time = "" + System.currentTimeMillis();
        int versionCode = CodeUtils.getVersionCode(KGApplication.getContext());
        // request signature over appid, appkey, client version and client time
        String key = Md5Helper.getMd5(appid + appkey + versionCode + time);
        params.put("appid", appid);
        params.put("clientver", versionCode);
        params.put("clienttime", time);
        params.put("keyword",keyword);
        params.put("key", key);
        request.setParams(params);
        // Exceptions from execute are only logged. getResponseData still runs afterwards on whatever
        // the handler holds.
        try {
            RequestExecutor2.create().execute(request,(ResponseCallback) handler);
        }catch (Exception e){
            e.printStackTrace();
        }
        handler.getResponseData(response);
        // Callers must check for null, because an empty or failed response returns null rather
        // than an empty list.
        if (response.items!=null){
            return response.items;
        }
        return null;
    }

   /**
    * Its only job is to name the config key that holds the request URL; the other overrides return
    * null.
    */
   private class ShopRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.shopListUrl;
        }
    }

    public class ShopResponseHandler extends AbsResponseCallback<ShopResponse> {

        /**
         * Parses the raw response text kept by AbsResponseCallback and writes the result into the
         * response passed in.
         */
        @Override
        public void getResponseData(ShopResponse response) {
            List<ShopItem> list = new ArrayList<>();
            String content = getResponseString();
            if (content!=null){
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A missing status defaults to 0, which takes the error branch.
                    int status = jsonObject.optInt("status",0);
                    response.status = status;
                    if (status==1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The value field holds a JSON array encoded as a string, which is why a
                        // second parse follows.
                        String inner = data.optString("value");
                        // A JSONException from here or from the loop leaves response.items
                        // unchanged, because entries are attached only after the whole array has
                        // been read.
                        JSONArray array = new JSONArray(inner);
                        if (array.length()>0){
                            for (int i=0;i<array.length();i++){
                                ShopItem item = new ShopItem();
                               JSONObject album = array.getJSONObject(i);
                               // optString gives "" for a missing field, so items get empty
                               // strings rather than null.
                               String name = album.optString("name");
                               item.setName(name);
                               String link = album.optString("link");
                               item.setLink(link);
                               String img = album.optString("img");
                               item.setImage(img);
                               String ltype = album.optString("link_source");
                               item.setLinkSource(ltype);
                               list.add(item);

                           }

                        }

                        if (list.size()>0){
                            // Appends when items already exist, so parsing twice into the same
                            // response would duplicate the entries.
                            if (response.items==null){
                                response.items = list;
                            }else {
                                response.items.addAll(list);
                            }
                        }

                    }else {
                        if (DebugLog.isDebug) {
                            DebugLog.log("UsbAudioDevicesProtocol", "request error ");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
