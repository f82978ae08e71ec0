/*
 * Turns a singer-list JSON reply into SingerApi.SimilarSingerResult. The data field is read as an
 * array of arrays. Every JSON object inside an inner array becomes one SingerSongEntity appended
 * to singers in order, so [[{a},{b}],[{c}]] yields three singers.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarSingerResponseParser
  extends AbsResponseCallback<SingerApi.SimilarSingerResult>
{
  @Override
  public void getResponseData(SingerApi.SimilarSingerResult result) {
    if ((result == null) || (TextUtils.isEmpty(responseString)))
      return;
    try
    {
      JSONObject jsonObject = new JSONObject(responseString);
      // getString throws if status is missing, which lands in the outer catch and sets success
      // false.
      if (jsonObject.getString("status") == null) return;
      if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {
        // A missing error_code throws here too, so success ends false instead of being left
        // unchanged.
        result.errorCode = jsonObject.getInt("error_code");
        return;
      }

      result.success = true;

      // The list is created before data is read, so a reply with status 1 but no data gives
      // success true and an empty list.
      result.singers = new ArrayList(0);
      try {
        JSONArray dataArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < dataArray.length(); ++i) {
          Object obj = dataArray.get(i);
          // A non-array element stops parsing with return, keeping the singers collected so far
          // and success true.
          if ((obj == null) || (!(obj instanceof JSONArray)))
            return;
          JSONArray array = (JSONArray)obj;
          for (int j = 0; j < array.length(); ++j) {
            obj = array.get(j);
            // Non-object items inside an inner array are skipped one by one; the opt calls below
            // fill absent fields with empty strings or 0.
            if ((obj == null) || (!(obj instanceof JSONObject))) continue;
            JSONObject singerObject = (JSONObject)obj;
            SingerSongEntity singer = new SingerSongEntity();
            singer.setBirthday(singerObject.optString("birthday"));
            singer.setAuthorName(singerObject.optString("author_name"));
            singer.setIntro(singerObject.optString("intro"));
            singer.setSoaring(singerObject.optInt("soaring"));
            singer.setResHash(singerObject.optString("res_hash"));
            singer.setAuthorId(singerObject.optLong("author_id"));
            singer.setSource(singerObject.optInt("source"));
            singer.setAreaId(singerObject.optInt("area_id"));
            singer.updateArea();
            singer.setType(singerObject.optInt("type"));
            singer.setIsPublish(singerObject.optInt("is_publish"));
            singer.setAvatar(singerObject.optString("avatar"));
            singer.setSizableAvatar(singerObject.optString("sizable_avatar"));
            singer.setHeat(singerObject.optInt("heat"));
            singer.setPinyinInitial(singerObject.optString("pinyin_initial"));
            singer.setSoaringOffset(singerObject.optInt("soaring_offset"));
            singer.setHeatOffset(singerObject.optInt("heat_offset"));
            result.singers.add(singer);
          }
        }
      }
      catch (JSONException e)
      {
        // JSON errors inside data are only logged; success stays true with whatever singers were
        // added before the error.
        if (DebugLog.isDebug) {
          DebugLog.debug("SimilarSingerResponsePackage", "解析data字段异常，服务端返回-" + responseString);
        }
      }
    } catch (Exception e) {
      result.success = false;
      e.printStackTrace();
    }
  }
}
