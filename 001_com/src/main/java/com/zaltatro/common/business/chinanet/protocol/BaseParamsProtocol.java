/*
 * Base request whose constructor puts the common device parameters into a fresh params table, so
 * subclasses can add their own keys. It defaults to GET with no URL, no tag and no entity.
 * getRequestModuleName and getPostRequestEntity delegate to getTag and getEntity, so subclasses
 * override those two instead.
 */
package com.zaltatro.common.business.chinanet.protocol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class BaseParamsProtocol
  extends BaseProtocol
{
  public BaseParamsProtocol()
  {
    this.params = new Hashtable<>();
    this.params.put("osver", "android" + DisplayUtils.getOsVersion());
    this.params.put("ver", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
    // Spaces are stripped from the model name before it is sent as "machine".
    String str = DisplayUtils.getDeviceModel().replace(" ", "");
    this.params.put("machine", str);
    this.params.put("net", DisplayUtils.getNetworkType(KGCommonApplication.getContext()));
    this.params.put("chnid", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
    this.params.put("plat", Integer.valueOf(1));
  }

  public String getTag()
  {
    return null;
  }

  @Override
  public String getRequestModuleName()
  {
    return getTag();
  }

  @Override
  public String getUrl()
  {
    return null;
  }

  public HttpEntity getEntity()
  {
    return null;
  }

  @Override
  public HttpEntity getPostRequestEntity()
  {
    return getEntity();
  }

  @Override
  public String getMethod()
  {
    return "GET";
  }
}
