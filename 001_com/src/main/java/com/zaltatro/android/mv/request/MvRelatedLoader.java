/*
 * Fetches MVs related to a given video. fetchRelated stores the video id, hash and author-name
 * choice in loader fields, then runs RelatedRequest and RelatedParser through RequestExecutor2.
 * The request posts the signed client fields plus the user id and the video. The parser turns the
 * response into MV objects added to the caller's list and records whether the server reported
 * data, which isDataAvailable then returns.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvRelatedLoader
{
  private int videoId;
  private String videoHash;
  private boolean hasData;
  private boolean useUserName;
  /**
   * Supplies the version code and device id for the request body.
   */
  private Context context;

  public MvRelatedLoader(Context context)
  {
    this.hasData = false;
    this.useUserName = false;
    this.context = context;
  }

  /**
   * Returns a new list, empty rather than null when the request fails or the response has no
   * usable entries. A failed execute is only logged, and parsing still runs on whatever response
   * text the parser holds.
   */
  public ArrayList<MV> fetchRelated(String sourceHash, int videoId, String videoHash, boolean useUserName)
  {
    this.videoId = videoId;
    this.videoHash = videoHash;
    this.useUserName = useUserName;

    ArrayList arrayMV = new ArrayList();
    RelatedRequest mvRelatedRequest = new RelatedRequest();
    RelatedParser parser = new RelatedParser(sourceHash);
    RequestExecutor2 executor = RequestExecutor2.create();
    try
    {
      executor.execute(mvRelatedRequest, parser);
    }
    catch (Exception exception1)
    {
      if (DebugLog.isDebug)
        DebugLog.e("syd", "exception:" + exception1.toString());
    }
    parser.getResponseData(arrayMV);
    return arrayMV;
  }

  public boolean isDataAvailable()
  {
    // True only after a response whose status was non-zero, even if its data list was empty.
    return this.hasData;
  }

  class RelatedRequest extends ProtocolRequest
  {
    RelatedRequest()
    {
    }

    public ConfigKey getConfigKey()
    {
      // The endpoint is identified by this config key rather than by a URL string.
      return AppConfigKeys.LISTEN_MVMODULE_URL_RELATEDVIDEO;
    }

    public HttpEntity getPostRequestEntity()
    {
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      StringEntity pStringEntity = null;
      try
      {
        String APPID = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String APPKEY = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        String CLIENT_VERSION = String.valueOf(DisplayUtils.getVersionCode(MvRelatedLoader.this.context));
        String MID = StringUtils.toMid(DisplayUtils.getDeviceId(MvRelatedLoader.this.context));
        String CLIENT_TIME = String.valueOf(System.currentTimeMillis() / 1000L);
        long userId = UserVipHelper.getUserId();
        // Signed the same way as BaseMvRequest, with the MD5 of appid, appkey, version and seconds
        // joined together; userid is sent but is not part of the signature.
        String signatureString = APPID + APPKEY + CLIENT_VERSION + CLIENT_TIME;
        Md5Helper md5 = new Md5Helper();
        String KEY = md5.getMd5(signatureString);

        jsonObject.put("appid", APPID);
        jsonObject.put("clientver", CLIENT_VERSION);
        jsonObject.put("mid", MID);
        jsonObject.put("clienttime", CLIENT_TIME);
        jsonObject.put("key", KEY);
        jsonObject.put("userid", userId);

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("video_id", MvRelatedLoader.this.videoId);
        jsonObject2.put("video_hash", MvRelatedLoader.this.videoHash);
        jsonArray.put(jsonObject2);
        jsonObject.put("data", jsonArray);
      }
      catch (JSONException e)
      {
        // If a put fails, the fields added before it are still serialized and sent.
        e.printStackTrace();
      }

      String str = jsonObject.toString();
      try
      {
        pStringEntity = new StringEntity(str, "UTF-8");
        pStringEntity.setContentType("application/json");
      }
      catch (UnsupportedEncodingException e)
      {
        if (DebugLog.isDebug)
          DebugLog.info("BLUE", "JsonRequestPackage MV Related getPostRequestEntity error");
        e.printStackTrace();
      }

      return pStringEntity;
    }

    public String getRequestType()
    {
      return "POST";
    }

    public String getRequestModuleName()
    {
      return "MVRelated";
    }

    public String getGetRequestParams()
    {
      return null;
    }
  }

  class RelatedParser extends AbsResponseCallback<ArrayList<MV>>
  {
    private String sourceHash;

    public RelatedParser(String hash)
    {
      this.sourceHash = hash;
    }

      @Override
      public void getResponseData(ArrayList<MV> mvArrayList) {
          // Reset first so that a true left by an earlier fetch on this loader does not survive an
          // empty or failed response.
          MvRelatedLoader.this.hasData = false;
          JSONObject root;
          if (TextUtils.isEmpty(responseString)) {
              return;
          }
          try {
              if (DebugLog.isDebug)
                  DebugLog.debug("syd", "MVRelatedProtocol - getResponseData");

              root = new JSONObject(responseString);
              // getInt throws when status is missing or not a number; the outer catch absorbs
              // this, leaving hasData false and the list empty.
              int stat = root.getInt("status");
              if (stat == 0)
                  return;
              else
                  MvRelatedLoader.this.hasData = true;

              JSONArray arrayMain = root.getJSONArray("data");
              JSONArray array;

              int size = arrayMain.length();
              if (size > 0) {
                  // data is an array of arrays; only its first inner array holds the related MVs.
                  array = arrayMain.getJSONArray(0);
                  size = array.length();
                  if (size > 0) {
                      for (int index = 0; index < size; ++index) {
                          try {
                              // Only getJSONObject can throw here, for a non-object element. That
                              // element is skipped and the loop moves on to the next index.
                              JSONObject objectMV = array.getJSONObject(index);
                              // Each MV is tagged with the source hash given to fetchRelated.
                              MV mv = new MV(this.sourceHash);
                              // The opt getters yield 0 or an empty string for missing fields, so
                              // an MV is added even when most fields are absent.
                              mv.setVideoId(objectMV.optInt("video_id"));
                              mv.setVideoName(objectMV.optString("video_name"));
                              // The author comes from user_name or author_name, depending on the
                              // flag passed to fetchRelated.
                              if (MvRelatedLoader.this.useUserName) {
                                  mv.setAuthorName(objectMV.optString("user_name"));
                              } else {
                                  mv.setAuthorName(objectMV.optString("author_name"));
                              }
                              mv.setThumb(objectMV.optString("thumb"));
                              mv.setTrack(objectMV.optInt("track"));
                              mv.setSdHash(objectMV.optString("sd_hash"));
                              mv.setIntro(objectMV.optString("intro"));
                              mv.setRemark(objectMV.optString("remark"));
                              // The thumb value also serves as the cover URL.
                              mv.setCoverUrl(objectMV.optString("thumb"));
                              mv.setUserId(objectMV.optLong("user_id"));
                              mv.setLdHash(objectMV.optString("ld_hash"));
                              mvArrayList.add(mv);
                          } catch (JSONException e) {
                              if (DebugLog.isDebug)
                                  DebugLog.debug("mvrelated", "相关MV数据格式解析错误");
                          }
                      }
                  }
              }
          } catch (JSONException e) {
              // a malformed response leaves the list as parsed so far
          }
      }
  }
}
