/*
 * Fetches the online listener count for a list of channels and writes it back into those Channel
 * objects. fetch posts every channel's fmid and fmtype as one form field and then applies the
 * reply to the same list that was passed to the constructor. The request and the callback are
 * inner classes that share that list, so the list must not be replaced or resized while a fetch
 * runs.
 */
package com.zaltatro.framework.netmusic.radio;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOnlineUsers
{
    private ArrayList<Channel> channels;
    private boolean            enabled      = true;
    private Context            context;

    public ChannelOnlineUsers(Context context, ArrayList<Channel> channels) {
        this.channels = channels;
        this.context = context;
    }

    /**
     * 获取电台在线用户数量
     */
    public void fetch(boolean enable) {
        this.enabled = enable;
        OnlineUsersRequest request = new OnlineUsersRequest();
        OnlineUsersCallback callback = new OnlineUsersCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        // Any exception from the request or from parsing, including the RuntimeException the
        // callback throws on bad JSON, empties the shared channel list.
        try {
            executor.execute(request, callback);
            callback.getResponseData(channels);
        } catch (Exception e) {
            channels.clear();
            e.printStackTrace();
        }
    }

    /**
     * 电台在线用户数据解析
     */
    private class OnlineUsersCallback extends AbsResponseCallback<ArrayList<Channel>> {

        /**
         * Updates the caller's channels in place; an empty body or a status other than 1 leaves
         * every channel unchanged.
         */
        @Override
        public void getResponseData(ArrayList<Channel> channels) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject jobj = new JSONObject(responseString);
                int status = jobj.getInt("status");
                if (status != 1) {
                    return;
                }
                JSONObject data = jobj.getJSONObject("data");
                JSONArray array = data.getJSONArray("info");

                // Each info entry must contain fmid, fmtype and online_user as integers; a missing
                // field throws JSONException and ends the whole parse.
                for (int i = 0; i < array.length(); i++) {
                    int fmid = array.getJSONObject(i).getInt("fmid");
                    int fmtype = array.getJSONObject(i).getInt("fmtype");
                    int online_user = array.getJSONObject(i).getInt("online_user");
                    // Linear search for the first channel with the same fmid and fmtype; later
                    // duplicates are not updated, and entries with no matching channel are
                    // ignored.
                    for (int j = 0; j < channels.size(); j++) {
                        Channel channel = channels.get(j);
                        if (channel.getFmid() == fmid && channel.getFmtype() == fmtype) {
                            // Stored as a string, so a count of 57 becomes "57".
                            channel.setOnlineUsers(online_user + "");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // Rethrown unchecked so that fetch's catch clears the list instead of leaving it
                // partly updated.
                throw new RuntimeException(e);
            }
        }
    }

    private class OnlineUsersRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RADIOMODULE_URL_ONLINEUSER;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        /**
         * Sends one form field, "fminfo", holding a JSON array such as [{"fmid":5,"fmtype":2}],
         * with one object per channel in list order.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            List<NameValuePair> formLists = new ArrayList<NameValuePair>();
            // With no channel list there is nothing to ask for, so no body is produced.
            if (channels == null) {
                return null;
            }
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < channels.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put("fmid", channels.get(i).getFmid());
                    json.put("fmtype", channels.get(i).getFmtype());
                    array.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            formLists.add(new BasicNameValuePair("fminfo", array.toString()));
            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(formLists, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            return entity;
        }

    }
}
