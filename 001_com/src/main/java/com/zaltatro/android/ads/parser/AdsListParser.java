/*
 * Decodes UTF-8 JSON ad responses made of a status and a data array into AdsEntity objects.
 * parseAdsList keeps every usable item, while parseAdById returns the first item whose id matches.
 * Both return null for an empty body or a status of 0. On malformed JSON the list parser returns a
 * result flagged failed, but the id lookup returns null.
 */
package com.zaltatro.android.ads.parser;

import com.zaltatro.android.ads.model.AdsEntity;
import com.zaltatro.android.ads.model.AdsListResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsListParser {
    public AdsListResult parseAdsList(byte[] data) {
        AdsListResult listResult = new AdsListResult();
        // The result object created above is dropped here, so empty or null input yields null
        // rather than a failed result, and callers must handle that.
        if (data == null || data.length == 0) {
            return null;
        }
        String jsonStr;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        try {
            JSONObject content = new JSONObject(jsonStr);
            int status = content.optInt("status");
            // optInt reads a missing status as 0, so a missing status is treated the same as an
            // explicit 0.
            if (status == 0) {
                return null;
            }
            List<AdsEntity> items = new ArrayList<AdsEntity>();
            JSONArray jsonData = content.optJSONArray("data");
            if (jsonData != null) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject item = jsonData.optJSONObject(i);
                    // Non-object entries in the array are skipped rather than failing the whole
                    // list.
                    if (item == null) {
                        continue;
                    }
                    AdsEntity entity = new AdsEntity();
                    entity.sort = item.optInt("sort");
                    entity.id = item.optInt("id");
                    entity.imgUrl = item.optString("image");
                    entity.admaster = item.optString("admaster");
                    entity.jumpType = item.optInt("jump_type");
                    entity.title = item.optString("title");
                    entity.jumpUrl = item.optString("url");
                    items.add(entity);
                }
            }
            // A missing data array still counts as success and yields an empty list.
            listResult.failed = false;
            listResult.items = items;
        } catch (JSONException e) {
            e.printStackTrace();
            listResult.failed = true;
        }
        return listResult;
    }

    public AdsEntity parseAdById(byte[] data, int id) {
        AdsEntity entity = new AdsEntity();
        if (data == null || data.length == 0) {
            return null;
        }
        String jsonStr;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        try {
            JSONObject content = new JSONObject(jsonStr);
            int status = content.optInt("status");
            if (status == 0) {
                return null;
            }
            JSONArray jsonData = content.optJSONArray("data");
            if (jsonData != null) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject item = jsonData.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    // One entity is reused and its id is overwritten for each item, but the other
                    // fields are filled only on a match. Asking for id 7 over items with ids 3 and
                    // 7 returns the second item's fields.
                    entity.id = item.optInt("id");
                    if (entity.id == id) {
                        entity.sort = item.optInt("sort");
                        entity.imgUrl = item.optString("image");
                        entity.admaster = item.optString("admaster");
                        entity.jumpType = item.optInt("jump_type");
                        entity.title = item.optString("title");
                        entity.jumpUrl = item.optString("url");
                        return entity;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No match, a missing data array or a JSON error all end here with null.
        return null;
    }
}
