/*
 * Fetches the descriptive record of one category tag by its id. fetchTagTopPic sends a GET with
 * the tag id and apiver 2 to an address read from app config. It then has TagTopPicParser copy the
 * reply's status and data fields into a TagTopPicResult. The result carries the numeric status
 * and, on success, a TagTopPicInfo holding the tag's ids, name, image address and flags.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.BaseParamsRequest;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得分类标签信息
 */
public class DiscoveryTagTopPic {

  private Context context;

  private int tagId;

  public DiscoveryTagTopPic(Context context, int tagId) {

    this.context = context;
    this.tagId = tagId;
  }

  /**
   * Returns null only if the request or parsing throws. Otherwise it returns a result whose info
   * stays null when the reply is empty, has status 0, or lacks data.
   */
  public TagTopPicResult fetchTagTopPic() {

    Hashtable<String, Object> params = new Hashtable<String, Object>(1);
    // Values are boxed Integers; apiver is always 2.
    params.put("id", tagId);
    params.put("apiver", 2);
    TagTopPicProtocol protocol = new TagTopPicProtocol();
    protocol.setParams(params);
    TagTopPicParser parser = new TagTopPicParser();
    TagTopPicResult result = null;
    try {
      RequestExecutor2.create().execute(protocol, parser);
      result = new TagTopPicResult();
      if (DebugLog.enabled) {
        DebugLog.log("tlee", "手机酷狗乐库");
      }
      parser.getResponseData(result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  class TagTopPicProtocol extends BaseParamsRequest {

    /**
     * The address is read from ConfigManager2 on every call instead of through a config key.
     */
    @Override
    public String getUrl() {

      return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAG_INFO);
    }

    @Override
    public HttpEntity getPostRequestEntity() {

      return null;
    }

    @Override
    public String getRequestType() {

      return "GET";
    }

    @Override
    public String getRequestModuleName() {

      return "DiscoveryTagTopPicProtocol";
    }
  }

  class TagTopPicParser extends AbsResponseCallback<TagTopPicResult> {

    @Override
    public void getResponseData(TagTopPicResult entity) {

      // An empty reply leaves status at 0 and info null.
      if (TextUtils.isEmpty(responseString)) return;
      try {
        JSONObject jsonObject = new JSONObject(responseString);
        // optInt gives 0 when status is missing, so a missing status is treated as a failure.
        entity.status = jsonObject.optInt("status");
        if (entity.status == 0) return;
        JSONObject data = jsonObject.optJSONObject("data");
        // Here status can be nonzero while info stays null.
        if (data == null) return;
        TagTopPicResult.TagTopPicInfo info = new TagTopPicResult.TagTopPicInfo();
        // optString yields "" for any missing key, so none of these string fields end up null.
        info.setId(data.optString("id"));
        info.setName(data.optString("name"));
        info.setSongTagId(data.optString("song_tag_id"));
        info.setAlbumTagId(data.optString("album_tag_id"));
        info.setSpecialTagId(data.optString("special_tag_id"));
        info.setImgUrl(data.optString("imgurl"));
        info.setHasChild(data.optInt("has_child"));
        info.setIsNew(data.optInt("is_new"));
        info.setBannerHd(data.optString("banner_hd"));
        entity.info = info;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static class TagTopPicResult {

    public int status;
    public TagTopPicInfo info;

    public static class TagTopPicInfo {

      private String id;
      private String name;
      private String songTagId;
      private String specialTagId;
      private String albumTagId;
      private String imgUrl;
      private String albumCover;
      private int hasChild;
      private int isNew;
      private String bannerHd;

      public void setId(String id) {

        this.id = id;
      }

      public void setName(String name) {

        this.name = name;
      }

      public String getSongTagId() {

        return songTagId;
      }

      public void setSongTagId(String songTagId) {

        this.songTagId = songTagId;
      }

      public String getSpecialTagId() {

        return specialTagId;
      }

      public void setSpecialTagId(String specialTagId) {

        this.specialTagId = specialTagId;
      }

      public String getAlbumTagId() {

        return albumTagId;
      }

      public void setAlbumTagId(String albumTagId) {

        this.albumTagId = albumTagId;
      }

      public void setHasChild(int hasChild) {

        this.hasChild = hasChild;
      }

      public void setIsNew(int isNew) {

        this.isNew = isNew;
      }

      public String getBannerHd() {

        return bannerHd;
      }

      public void setBannerHd(String bannerHd) {

        this.bannerHd = bannerHd;
      }

      public void setImgUrl(String imgUrl) {

        this.imgUrl = imgUrl;
      }

      /**
       * Returns imgUrl, the value parsed from imgurl, not the albumCover field.
       */
      public String getAlbumCover() {

        return imgUrl;
      }

    }
  }

}
