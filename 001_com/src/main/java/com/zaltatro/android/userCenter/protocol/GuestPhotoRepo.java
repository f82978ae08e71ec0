package com.zaltatro.android.userCenter.protocol;

import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.userCenter.photo.protocol.PhotoRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the photos shown on a profile page: {"status", "error_code", "data": {"total",
 * "visible", "list": [{"url", "type", "sort"}]}}, the photo wall's list format.
 */
public class GuestPhotoRepo {

    public static GuestPhotoInfo fetchPhotos(final long userId) {
        GuestPhotoInfo info = new GuestPhotoInfo();
        JSONObject reply = new PhotoRequest() {
            @Override
            protected ConfigKey getConfigKey() {
                return ListenConfigKeys.listenUcenterUrlGetTopPhotos;
            }

            @Override
            protected void putFields(JSONObject body) throws Exception {
                body.put("t_userid", userId);
            }
        }.send();
        if (reply != null) {
            parse(info, reply.toString());
        }
        return info;
    }

    /** Reads an answer (fresh or cached) into info. */
    public static void parse(GuestPhotoInfo info, String json) {
        try {
            JSONObject reply = new JSONObject(json);
            info.json = json;
            info.setStatus(reply.optInt("status"));
            info.setErrorCode(reply.optInt("error_code"));
            JSONObject data = reply.optJSONObject("data");
            if (data == null) {
                return;
            }
            info.setCount(data.optInt("total"));
            info.setVisible(data.optInt("visible", 1) == 1);
            JSONArray list = data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                PhotoItem photo = new PhotoItem();
                photo.setUrl(item.optString("url"));
                photo.setType(item.optInt("type"));
                photo.setSortIndex(item.optInt("sort"));
                info.getPhotos().add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
