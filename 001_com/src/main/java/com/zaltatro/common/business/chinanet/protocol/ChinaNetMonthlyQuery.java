/*
 * Queries the monthly subscription state for a phone number and fills a ChinaNetMonthlyResult from
 * the JSON reply. MonthlyQueryProtocol adds the number as "simno" to the device parameters from
 * BaseParamsProtocol and reads its URL from ConfigManager2. After RequestExecutor2 has run the
 * request, MonthlyResponseHandler copies the status, error and subscription fields into the
 * result. Failures are only logged, so callers can receive a result with some or all fields unset.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.chinanet.entity.ChinaNetMonthlyResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ChinaNetMonthlyQuery
{
  public ChinaNetMonthlyResult queryMonthly(String phone)
  {
    // The result is created first inside the try, so an exception from execute still returns that
    // empty object; null comes back only if creating the result itself throws.
    ChinaNetMonthlyResult monthlyResult = null;
    MonthlyQueryProtocol protocol = new MonthlyQueryProtocol(phone);
    ResponseCallback handler = new MonthlyResponseHandler();
    try
    {
      monthlyResult = new ChinaNetMonthlyResult();
      RequestExecutor2.createWithFlag(true).execute(protocol, handler);
      handler.getResponseData(monthlyResult);
    }
    catch (Exception e)
    {
      if (DebugLog.isDebug) {
        DebugLog.logException("QueryChianNetMonthlyProtocol", "QueryChianNetMonthlyProtocol:" + e.toString());
      }
    }
    return monthlyResult;
  }

  class MonthlyQueryProtocol extends BaseParamsProtocol {
    MonthlyQueryProtocol(String simNo) {
      // The superclass constructor has already run, so params already holds the device keys when
      // "simno" is added.
      this.simNo = simNo;
      this.params.put("simno", simNo);
    }
    String simNo;

    @Override
    public String getTag()
    {
      // An empty tag, which BaseParamsProtocol also returns as the request module name.
      return "";
    }

    @Override
    public String getUrl()
    {
      return ConfigManager2.getInstance().getString(
              ListenConfigKeys.listenTelecomUrlPackageStatus);
    }

    @Override
    public HttpEntity getEntity()
    {
      return null;
    }
  }

  class MonthlyResponseHandler extends AbsResponseCallback<ChinaNetMonthlyResult> { MonthlyResponseHandler() {
    }

    @Override
    public void getResponseData(ChinaNetMonthlyResult result) {
      if (result != null)
        if (!TextUtils.isEmpty(this.responseString)) {
          // Declared outside the try so that a reply without "data" leaves the subscription fields
          // null, and the emptiness checks below then skip them.
          String status = null;
          String errCode = null;
          String error = null;
          String callNumber = null;
          String productId = null;
          String subscribeTime = null;
          String unsubscribeTime = null;
          String stat = null;
          try {
            JSONObject json = new JSONObject(this.responseString);
            if(json.optString("returnCode") == null){
              if (DebugLog.isDebug) {
                DebugLog.logError("QueryChianNetMonthlyProtocol", "服务器返回数据出错");
              }
              return;
            }
            status = json.optString("status");
            errCode = json.optString("errcode");
            error = json.optString("error");
            // optJSONObject returns null instead of throwing when "data" is absent, so a reply
            // without it still sets status, errcode and error.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
              callNumber = data.optString("callNumber");
              productId = data.optString("product_id");
              subscribeTime = data.optString("subscribe_time");
              unsubscribeTime = data.optString("unsubscribe_time");
              stat = data.optString("stat");
            }
            // optString yields an empty string for a missing key, so only fields present and
            // non-empty in the reply overwrite the result's values.
            if (!TextUtils.isEmpty(status)) {
              result.setStatus(status);
            }

            if (!TextUtils.isEmpty(errCode)) {
              result.setErrCode(errCode);
            }

            if (!TextUtils.isEmpty(error)) {
              result.setError(error);
            }

            if (!TextUtils.isEmpty(callNumber)) {
              result.setCallNumber(callNumber);
            }

            if (!TextUtils.isEmpty(productId)) {
              result.setProductId(productId);
            }

            if (!TextUtils.isEmpty(subscribeTime)) {
              result.setSubscribeTime(subscribeTime);
            }

            if (!TextUtils.isEmpty(unsubscribeTime)) {
              result.setUnsubscribeTime(unsubscribeTime);
            }

            if (!TextUtils.isEmpty(stat))
              result.setStat(stat);
          }
          catch (Exception e)
          {
            // Unlike ChinaNet4GQuery, a parse error sets no failure flag on the result; it is only
            // printed, and fields set before the error remain.
            e.printStackTrace();
          }
        }
    }
  }
}
