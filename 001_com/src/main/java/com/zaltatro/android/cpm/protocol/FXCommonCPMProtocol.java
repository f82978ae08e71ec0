/*
 * Builds one synchronous GET request for the push ad and fills a result object from the JSON
 * reply. request collects platform, version, device id, user id, app id and client time, adds an
 * MD5 signature, and runs the request through RequestExecutor2. ResultHandler then parses
 * responseString and copies data, status and error_code into the instance's result. Parsing tries
 * Gson on the whole reply first and falls back to reading only status and error_code.
 */
package com.zaltatro.android.cpm.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.cpm.model.FXCommonCPMModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责构造参数,发起请求并解析返回的数据
 */
public class FXCommonCPMProtocol {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Never null, and request returns it even when the call or parsing fails; data then stays null
     * and status 0, which the controller's status == 1 check rejects.
     */
    private FXCommonPushADRequestResult result = new FXCommonPushADRequestResult();


    /**
     * 构造请求
     * 请求
     * 返回参数解析
     */
    public FXCommonPushADRequestResult request() {
        //1.请求
        PushAdRequest pushAdRequest = new PushAdRequest();
        ResponseCallback resultHandler = new ResultHandler();
        //已经是子线程了,下面操作也就是在子线程中进行 的
        //2.setupParam 数据
        Context context = KGCommonApplication.getContext();
        // The app id is sent as a parameter, while the app key is only used inside the signature.
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        long version = DisplayUtils.getVersionCode(context);
        // Seconds since the epoch; it is sent and also signed.
        long clientTime = System.currentTimeMillis() / 1000;

        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("plat", DisplayUtils.getPlatform(context));
        param.put("version", version);
        param.put("mid", DisplayUtils.getMid(context));
        param.put("userid", UserVipHelper.getLoginUserId());
        param.put("appid", appId);
        param.put("clienttime", clientTime);
        // The signature source takes the same appid, version and clienttime that go in the
        // parameters, plus the app key that is not sent.
        String source = DisplayUtils.buildSignSource(appId, appKey, version, clientTime);
        String key = new Md5Helper().getMd5(source);
        param.put("key", key);

        pushAdRequest.setParams(param);
        //3.设置请求
        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        try {
            //4.设置handle(返回和回调)
            requestExecutor.request(pushAdRequest, resultHandler);//同步执行
            // Called after the executor returns, to copy the parsed reply into result; an
            // exception from either call is printed and leaves result as it was.
            resultHandler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Gson is tried first; if it throws, the reply is read as a JSONObject and only status and
     * error_code are kept with data left null, and if that also fails null is returned.
     */
    private FXCommonPushADRequestResult parseResult(String json) {
        FXCommonPushADRequestResult result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(json, FXCommonPushADRequestResult.class);
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                int error_code = jsonObject.getInt("error_code");
                result = new FXCommonPushADRequestResult();
                result.status = status;
                result.error_code = error_code;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 实例化请求
     */
    private class PushAdRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            // The request URL is taken from this config key.
            return AppConfigKeys.LISTEN_ADMODULE_URL_MOBILE_WINDOW;
        }

        @Override
        public String getRequestModuleName() {
            // Uses the outer class's simple name as the module name.
            return tag;
        }


        @Override
        public HttpEntity getPostRequestEntity() {
            // No body is sent; the parameters set through setParams go with the GET request.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }


    private class ResultHandler extends AbsResponseCallback<FXCommonCPMProtocol.FXCommonPushADRequestResult> {
        /**
         * 请求返回的数据判断
         */
        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // The reply must pass the JSON checker before it is handled.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(FXCommonCPMProtocol.FXCommonPushADRequestResult protocolResult) {
            if (DebugLog.isDebug) {
                DebugLog.d("cwtfxad 接收到的结果:" + responseString);
            }
            // protocolResult must be non-null; request always passes its own field.
            ErrorReporter.checkNotNull(protocolResult);
            FXCommonCPMProtocol.FXCommonPushADRequestResult result =
                    FXCommonCPMProtocol.this.parseResult(responseString);
            if (result != null) {
                protocolResult.data = result.data;
                protocolResult.status = result.status;
                protocolResult.error_code = result.error_code;
            } else {
                // When parsing gives null, the failure goes to ErrorReporter and protocolResult
                // keeps its earlier values.
                ErrorReporter.fail();
            }
        }
    }

    /**
     * Gson fills these public fields from the reply keys data, status and error_code; the
     * controller treats status 1 with a non-empty data list as success.
     */
    public class FXCommonPushADRequestResult implements PtcBaseEntity {

        public ArrayList<FXCommonCPMModel> data;
        public int status;
        public int error_code;
    }
}
