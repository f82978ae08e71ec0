/*
 * Asks a server whether a phone number is on 4G and turns the JSON reply into a ChinaNet4GResult.
 * query4G builds a Net4GQueryProtocol for the number and executes it through RequestExecutor2 with
 * a Net4GResponseHandler. It then has the handler copy fields from its response string into the
 * result, which is returned whether or not the request succeeded.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.chinanet.entity.ChinaNet4GResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ChinaNet4GQuery
{
  public ChinaNet4GResult query4G(String callNumber)
  {
    ChinaNet4GResult result = new ChinaNet4GResult();
    Net4GQueryProtocol protocol = new Net4GQueryProtocol(callNumber);
    ResponseCallback handler = new Net4GResponseHandler();
    // The failure flag starts false. It becomes true here when execute throws, or inside the
    // handler when the reply cannot be parsed. The result object is returned in every case, never
    // null.
    result.setRequestFailed(false);
    try
    {
      RequestExecutor2.createWithFlag(true).execute(protocol, handler);
      handler.getResponseData(result);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result.setRequestFailed(true);
    }

    return result;
  }

  public class Net4GResponseHandler extends AbsResponseCallback<ChinaNet4GResult> { public Net4GResponseHandler() {
    }
    @Override
    public void getResponseData(ChinaNet4GResult result) { if (result != null)
        if (!TextUtils.isEmpty(this.responseString))
          try {
            JSONObject json = new JSONObject(this.responseString);
            String status = json.optString("status");
            String errCode = json.optString("errcode");
            String error = json.optString("error");
            // Unlike the other lookups this uses getJSONObject, which throws when "data" is
            // missing or not an object. That lands in the catch below, marks the request failed
            // and also skips the status, errcode and error fields.
            JSONObject data = json.getJSONObject("data");
            String user_4G = data.optString("user_4G");
            if (!TextUtils.isEmpty(status))
              result.setStatus(status);
            if (!TextUtils.isEmpty(errCode))
              result.setErrCode(errCode);
            if (!TextUtils.isEmpty(error))
              result.setError(error);
            if (!TextUtils.isEmpty(user_4G))
              result.setUser4G(user_4G);
          }
          catch (Exception e)
          {
            result.setRequestFailed(true);
            if (DebugLog.isDebug)
              DebugLog.logException("QueryChinaNet4GProtocol", new StringBuilder().append("").append(e.toString()).toString());
          }
    }
  }

  public class Net4GQueryProtocol extends BaseProtocol { String callNumber;

    public Net4GQueryProtocol(String callNumber) {
      this.callNumber = callNumber;
      // Builds its own params table with only the number and plat=1, not the device parameters
      // BaseParamsProtocol adds.
      this.params = new Hashtable<>();
      this.params.put("callNumber", callNumber);
      this.params.put("plat", Integer.valueOf(1));
    }

    @Override
    public String getUrl()
    {
      return ConfigManager2.getInstance().getString(
              ListenConfigKeys.listenTelecomUrlPackageNettype);
    }

    @Override
    public String getRequestModuleName()
    {
      return "chianNet";
    }

    @Override
    public HttpEntity getPostRequestEntity()
    {
      return null;
    }

    @Override
    public String getMethod()
    {
      return "GET";
    }
  }
}
