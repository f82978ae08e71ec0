/*
 * Builds the shared JSON body for POST requests to the MV module. At construction it reads the app
 * id and key from configuration, the app version code, a device-derived mid and the current time
 * in seconds, then signs them with an MD5 digest and stores the result in params.
 * getPostRequestEntity serializes params as UTF-8. Subclasses add fields to params or override the
 * entity and URL.
 */
package com.zaltatro.android.mv.request;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMvRequest implements NetworkRequest2
{
  /**
   * Runs once per instance, so clienttime and key reflect when the request object was created, not
   * when it is sent.
   */
  JSONObject params = buildParams();

  @Override
  public String getRequestType()
  {
    return "POST";
  }

  @Override
  public String getRequestModuleName()
  {
    return "MV";
  }

  @Override
  public String getUrl()
  {
    return null;
  }

  @Override
  public String getGetRequestParams()
  {
    return null;
  }

  @Override
  public Header[] getHeaders()
  {
    return null;
  }

  @Override
  public HttpEntity getPostRequestEntity()
  {
    StringEntity stringEntity = null;
    try
    {
      stringEntity = new StringEntity(params.toString(), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return stringEntity;
  }

  /**
   * The key is the MD5 of appid, appkey, version and time joined with no separator; for example,
   * ids A and K, version 100 and time 50 give md5 of "AK10050". On JSONException this returns
   * null, and the field initializer then leaves params null.
   */
  protected JSONObject buildParams()
  {
    String APPID = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
    String APPKEY = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
    String CLIENT_VERSION = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
    String MID = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
    String CLIENT_TIME = String.valueOf(System.currentTimeMillis() / 1000L);
    String signatureString = APPID + APPKEY + CLIENT_VERSION + CLIENT_TIME;
    Md5Helper md5 = new Md5Helper();
    String KEY = md5.getMd5(signatureString);

    try
    {
      params = new JSONObject();
      params.put("appid", APPID);
      params.put("clientver", CLIENT_VERSION);
      params.put("mid", MID);
      params.put("clienttime", CLIENT_TIME);
      params.put("key", KEY);
      return params;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
