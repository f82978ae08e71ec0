package com.zaltatro.android.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.database.contact.UserContact;
import com.zaltatro.ktv.framework.common.util.SignUtil;
import com.zaltatro.ktv.framework.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestOpusRequester {
    
    class OpusResult {
        HashMap<Long, OpusInfo> opusMap;
    }
    
    
    public HashMap<Long, OpusInfo> requestOpusMap(List<UserContact> contactList) {
        
        int appId = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenUsersdkparamAppid);
        String token = UserVipHelper.getTokenOrCloud();
        String deviceID = CommonSettingPrefs.getInstance().getUuid();
        String version = String.valueOf(DeviceUtils.getDeviceCode(KGCommonApplication.getContext()));
        String channel = DisplayUtils.getChannelId(KGCommonApplication.getContext());
        Md5Helper md5 = new Md5Helper();
        String device2 = md5.getMd5(DeviceUtils.getDeviceMacId(KGCommonApplication.getContext()), "utf-8");
        
        int pageSize = contactList.size();
        HashMap<Long, OpusInfo> opusEntityMap = new HashMap<Long, OpusInfo>();
        if (pageSize <= 0) {
            return opusEntityMap;
        }
        int w = pageSize / 20;
        int page = pageSize % 20 > 0 ? w + 1 : w;
        
        List<String> playeridList = null;
        
        for (int i = 0; i < page; i++) {
            int start = i * 20;
            int end = (pageSize - start) < 20 ? pageSize : start + 20;
            List<UserContact> sub = contactList.subList(start, end);
            playeridList = new ArrayList<String>();
            for (UserContact entity : sub) {
                playeridList.add(String.valueOf(entity.getPlayerId()));
            }
            
            Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());
            params.put("appid", appId);
            params.put("token", token);
            params.put("pid", StringUtil.getFirstPositive());
            params.put("version", version);
            params.put("platform", 1);
            params.put("device", deviceID);
            params.put("times", System.currentTimeMillis());
            params.put("channel", channel);
            params.put("device2", device2);
            
            // player ids are separated by the BEL control character
            String playeridStr = join(playeridList, String.valueOf('\u0007'));
            OpusResponseHandler handler = new OpusResponseHandler();
            params.put("playerIdList", playeridStr);
            params.put("sign", SignUtil.signParams(params));
            
            try {
                OpusRequest request = new OpusRequest(params);
                RequestExecutor2.create().execute(request, (ResponseCallback) handler);
                OpusResult result = new OpusResult();
                handler.getResponseData(result);
                
                if ((result.opusMap != null) && (result.opusMap.size() > 0)) {
                    opusEntityMap.putAll(result.opusMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opusEntityMap;
    }
    
    
    class OpusRequest extends ProtocolRequest {
        private Map params;
        
        public OpusRequest(Map params) {
            this.params = params;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.ktvEventUrlAddressBookFriendLastOpusList;
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            Set<String> keys = params.keySet();
            for (String key : new TreeSet<String>(keys)) {
                nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nvps, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
        
        @Override
        public String getRequestType() {
            return "POST";
        }
        
        @Override
        public String getRequestModuleName() {
            return "KtvContactsUserLatestOpusProtocol";
        }
        
        @Override
        public String getGetRequestParams() {
            
            return "";
        }
    }
    
    class OpusResponseHandler extends
            AbsResponseCallback<OpusResult> implements
            NetworkListener {
        
        @Override
        public void getResponseData(OpusResult result) {
            parseOpus(responseString, result);
        }
        
        /**
         * 解析协议返回的内容
         */
        private void parseOpus(String data, OpusResult result) {
            if (TextUtils.isEmpty(data) || (result == null)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                HashMap<Long, OpusInfo> opusMap = new HashMap<Long, OpusInfo>();
                if (json.has("data")) {
                    JSONArray data_array = json.optJSONArray("data");
                    if (data_array != null) {
                        if (data_array.length() > 0) {
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject opus_json = data_array.optJSONObject(i);
                                OpusInfo opusEntity = new OpusInfo();
                                opusEntity.setOpusId(opus_json.optLong("opusId"));
                                opusEntity.setOpusHash(opus_json.optString("opusHash"));
                                opusEntity.setOpusName(opus_json.optString("opusName"));
                                opusEntity.setPlayerId((long) opus_json.optInt("playerId"));
                                opusEntity.setSex(opus_json.optInt("sex"));
                                opusMap.put(opusEntity.getPlayerId(), opusEntity);
                            }
                        }
                    }
                }
                result.opusMap = opusMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onRequestEnd() {
            
        }
        
        @Override
        public void onReadStart() {
            
        }
        
        @Override
        public void onConnectSuccess() {
            
        }
        
        @Override
        public void onResponseCode(int percent) {
            
        }
        
        @Override
        public void onRequestStart() {
            
        }
        
    }

    private <T> String join(List<T> elements, String separator) {
        StringBuilder sb = new StringBuilder();
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            sb.append(elements.get(i));
            if (i < size - 1) {
                sb.append(separator);
            }
        }    
        return sb.toString();
    }
}
