/*
 * Keeps per-banner exposure counts in a file-backed list and decides how each new exposure is
 * reported. recordExposure sends it live through markOnline when the network allows, and otherwise
 * countOffline adds one to the banner's saved count. markOnline merges the current banner into a
 * freshly loaded copy of the cache and dispatches the whole list as one BannerExposureUploadTask.
 * On success removeUploaded subtracts what was sent from a second fresh load; on failure only the
 * current banner is counted offline. Entries are matched by itemId, and each step loads and saves
 * the whole list.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.core.PersistentListCache;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页banner曝光数据的本地存储，保存在rec_banner_statistics.dat中
 */
public class BannerExposureStore extends PersistentListCache<BannerExposureItem> {

    public BannerExposureStore() {
        super("rec_banner_statistics.dat");
    }

    public interface BannerStoreCallback {
        void onSuccess();

        void onFailure();
    }


    @Override
    protected String serialize(List<BannerExposureItem> data) throws JSONException {
        JSONArray array = new JSONArray();
        for (BannerExposureItem exposureItem : data) {
            JSONObject object = new JSONObject();
            object.put("ID", exposureItem.itemId);
            object.put("TITLE", exposureItem.title);
            object.put("COUNT", exposureItem.offlineCount);
            array.put(object);
        }
        return array.toString();
    }

    @Override
    protected List<BannerExposureItem> deserialize(String content) throws JSONException {
        // A missing or empty file yields an empty list rather than a parse error.
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<BannerExposureItem>(1);
        }
        JSONArray jsonArray = new JSONArray(content);
        List<BannerExposureItem> items = new ArrayList<BannerExposureItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            BannerExposureItem item = new BannerExposureItem();
            JSONObject object = jsonArray.getJSONObject(i);
            // getInt and getString throw JSONException when a key is absent, so one malformed
            // entry fails the whole load.
            item.itemId = object.getInt("ID");
            item.title = object.getString("TITLE");
            item.offlineCount = object.getInt("COUNT");
            items.add(item);
        }
        return items;
    }

    /**
     * 标记为在线曝光并连同本地缓存一起上传到后台，上传成功则从缓存中扣除已上传的次数，失败则记录到offlineCount中
     */
    public void markOnline(final BannerExposureItem item) {
        // This is a working copy: the banner merged below is not saved before the upload, so only
        // the upload sees it.
        final List<BannerExposureItem> exposureItems = loadList();
        if (item != null) {
            boolean hasSameItem = false;
            // The loop stops at the first match, so the flag is true only when this banner is
            // already cached.
            for (BannerExposureItem info : exposureItems) {
                if (info.itemId == item.itemId) {
                    hasSameItem = true;
                    info.onlineCount = 1;
                    break;
                } else {
                    hasSameItem = false;
                }
            }
            // A new entry starts with offlineCount 0, so a success subtracts nothing for it.
            // Example: cache {id 5, count 2} and banner 7 upload [5: off 2, on 0] and [7: off 0,
            // on 1].
            if (!hasSameItem) {
                BannerExposureItem info = new BannerExposureItem();
                info.itemId = item.itemId;
                info.title = item.title;
                info.onlineCount = 1;
                exposureItems.add(info);
            }
        }

        // The same list object goes to the task and to removeUploaded, so the counts subtracted
        // are exactly the counts sent.
        uploadItems(exposureItems, KGApplication.getContext(), new BannerStoreCallback() {
            @Override
            public void onSuccess() {
                removeUploaded(exposureItems);
            }

            @Override
            public void onFailure() {
                if (item != null) {
                    // Failure leaves the cached counts in place and adds one for the current
                    // banner only.
                    countOffline(item);
                }
            }
        });
    }

    /**
     * 累加离线曝光次数并保存到本地
     */
    public void countOffline(BannerExposureItem item) {
        // item must be non-null, since its itemId is read without a check.
        List<BannerExposureItem> exposureItems = loadList();
        boolean hasSameItem = false;
        for (BannerExposureItem info : exposureItems) {
            if (info.itemId == item.itemId) {
                info.offlineCount += 1;
                hasSameItem = true;
                break;
            }
            hasSameItem = false;
        }
        // An unseen banner gets a new entry with offlineCount 1 and onlineCount 0.
        if (!hasSameItem) {
            BannerExposureItem info = new BannerExposureItem();
            info.itemId = item.itemId;
            info.title = item.title;
            info.offlineCount += 1;
            exposureItems.add(info);
        }

        saveList(exposureItems);
    }

    /**
     * 记录曝光：满足网络条件时立即上传，否则计入离线次数
     */
    public void recordExposure(BannerExposureItem exposureInfo) {
        // Uploads only when isBlockedByOfflineMode is false and a network is available. Otherwise the
        // exposure is counted offline.
        if (!NetworkUtils.isBlockedByOfflineMode(KGApplication.getContext()) && DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            markOnline(exposureInfo);
        } else {
            countOffline(exposureInfo);
        }
    }


    /**
     * Reloads the cache so counts saved after the upload began are kept. Example: 2 were sent and
     * the file now holds 3 for that id, so 1 stays; entries at 0 or below are dropped and an empty
     * result deletes the file.
     */
    private void removeUploaded(List<BannerExposureItem> uploaded) {
        List<BannerExposureItem> remaining = new ArrayList<BannerExposureItem>();
        for (BannerExposureItem info : loadList()) {
            for (BannerExposureItem sent : uploaded) {
                if (sent.itemId == info.itemId) {
                    info.offlineCount -= sent.offlineCount;
                    break;
                }
            }
            if (info.offlineCount > 0) {
                remaining.add(info);
            }
        }
        if (remaining.isEmpty()) {
            deleteFile();
        } else {
            saveList(remaining);
        }
    }

    private void uploadItems(List<BannerExposureItem> exposureItems, Context context, final BannerStoreCallback callback) {
        // The task keeps the list and the callback, and calls the callback from its handleResponse
        // or onError.
        StatisticsDispatcher.dispatch(new BannerExposureUploadTask(context, exposureItems, callback));
    }
}
