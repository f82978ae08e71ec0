package com.zaltatro.android.userCenter.photo.protocol;

import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a user's photo wall: {"status", "error_code", "data": {"total", "list": [{"url",
 * "type", "sort"}]}}.
 */
public class PhotoListProtocol {
    public static final int PAGE_SIZE = 30;

    public static class PhotoListResult {
        private int status;
        private int errorCode;
        private int totalCount;
        private int loadedCount;
        private final List<PhotoItem> photos = new ArrayList<>();

        public boolean isSuccess() {
            return status == 1;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<PhotoItem> getPhotoList() {
            return photos;
        }

        /** Whether pages after this one hold more photos. */
        public boolean hasMore() {
            return !photos.isEmpty() && loadedCount < totalCount;
        }
    }

    public PhotoListResult request(final long userId, final int page) {
        PhotoListResult result = new PhotoListResult();
        JSONObject reply = new PhotoRequest() {
            @Override
            protected ConfigKey getConfigKey() {
                return ListenConfigKeys.listenUcenterUrlGetPhotos;
            }

            @Override
            protected void putFields(JSONObject body) throws Exception {
                body.put("t_userid", userId);
                body.put("page", page);
                body.put("pagesize", PAGE_SIZE);
            }
        }.send();
        if (reply == null) {
            return result;
        }
        result.status = reply.optInt("status");
        result.errorCode = reply.optInt("error_code");
        JSONObject data = reply.optJSONObject("data");
        if (result.status != 1 || data == null) {
            return result;
        }
        result.totalCount = data.optInt("total");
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
            result.photos.add(photo);
        }
        result.loadedCount = (page - 1) * PAGE_SIZE + result.photos.size();
        return result;
    }
}
