/*
 * Keeps ad exposure counts in a file-backed list and reports them like the banner store, using
 * ExposureUploadTask with type 6. recordExposure chooses between markOnline, which merges the
 * current ad into a fresh copy of the cache and uploads the whole list, and countOffline, which
 * adds one to the ad's saved count. On success the sent offline counts are subtracted from a
 * reloaded cache; on failure only the current ad is counted offline. writeFile is separate: it
 * forwards a text to Countly's onExpose and touches no local list.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;
import android.text.TextUtils;

import cn.com.pridevel.mobile.tracking.api.Countly;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.core.PersistentListCache;
import com.zaltatro.common.player.core.decoder.DecoderTypeDetector;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页底部广告曝光数据的本地存储
 */
public class BottomAdExposureStore extends PersistentListCache<ExposureItem> {

    public BottomAdExposureStore() {
        super("rec_bottom_ad_statistics.dat");
    }

    @Override
    protected String serialize(List<ExposureItem> data) throws JSONException {
        JSONArray array = new JSONArray();
        for (ExposureItem exposureItem : data) {
            JSONObject object = new JSONObject();
            object.put("ID", exposureItem.itemId);
            object.put("TITLE", exposureItem.title);
            object.put("COUNT", exposureItem.offlineCount);
            array.put(object);
        }
        return array.toString();
    }

    @Override
    protected List<ExposureItem> deserialize(String content) throws JSONException {
        // Empty or missing content gives an empty list.
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<ExposureItem>(1);
        }
        JSONArray jsonArray = new JSONArray(content);
        List<ExposureItem> items = new ArrayList<ExposureItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ExposureItem item = new ExposureItem();
            JSONObject object = jsonArray.getJSONObject(i);
            // A missing key makes getInt or getString throw JSONException, failing the whole load.
            item.itemId = object.getInt("ID");
            item.title = object.getString("TITLE");
            item.offlineCount = object.getInt("COUNT");
            items.add(item);
        }
        return items;
    }

    /**
     * 标记为在线曝光并连同本地缓存一起上传到后台，上传成功则删除缓存，失败则记录到offlineCount中
     */
    public void markOnline(final ExposureItem item) {
        // The merged ad below is kept in memory only; nothing is saved until the upload result
        // arrives.
        final List<ExposureItem> exposureItems = loadList();
        if (item != null) {
            boolean hasSameItem = false;
            for (ExposureItem info : exposureItems) {
                if (info.itemId == item.itemId) {
                    hasSameItem = true;
                    info.onlineCount = 1;
                    break;
                } else {
                    hasSameItem = false;
                }
            }
            // A new entry has offlineCount 0 and onlineCount 1, so success subtracts nothing for
            // it.
            if (!hasSameItem) {
                ExposureItem info = new ExposureItem();
                info.itemId = item.itemId;
                info.title = item.title;
                info.onlineCount = 1;
                exposureItems.add(info);
            }
        }

        // exposureItems is both the upload payload and the list subtracted on success.
        uploadItems(exposureItems, KGApplication.getContext(), new ExposureUploadTask.UploadCallback() {
            @Override
            public void onSuccess() {
                if (DebugLog.DEBUG) {
                    DebugLog.log("jdoe", "推荐页底部广告曝光统计-成功");
                }
                // Success drops the counts that were sent; counts saved since the upload began are kept.
                List<ExposureItem> remaining = new ArrayList<ExposureItem>();
                for (ExposureItem saved : loadList()) {
                    for (ExposureItem sent : exposureItems) {
                        // Example: 4 sent for id 9 while the file now holds 5 leaves 1; ids not in
                        // the upload keep their full count.
                        if (sent.itemId == saved.itemId) {
                            saved.offlineCount -= sent.offlineCount;
                            break;
                        }
                    }
                    if (saved.offlineCount > 0) {
                        remaining.add(saved);
                    }
                }
                // An empty remainder deletes the file instead of saving an empty array.
                if (remaining.isEmpty()) {
                    deleteFile();
                } else {
                    saveList(remaining);
                }
            }

            @Override
            public void onFailure() {
                if (item != null) {
                    // Cached counts are left as they were; only the current ad gains one offline
                    // count.
                    countOffline(item);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("jdoe", "推荐页底部广告曝光统计-失败");
                }
            }
        });
    }

    /**
     * 累加离线曝光次数并保存到本地
     */
    public void countOffline(ExposureItem item) {
        // item is read without a null check, so it must be non-null.
        List<ExposureItem> exposureItems = loadList();
        boolean hasSameItem = false;
        for (ExposureItem info : exposureItems) {
            if (info.itemId == item.itemId) {
                info.offlineCount += 1;
                hasSameItem = true;

                if (DebugLog.DEBUG) {
                    DebugLog.log("jdoe", "推荐页底部广告曝光统计, id@" + info.itemId + " offlineCount@" + info.offlineCount);
                }
                break;
            }
            hasSameItem = false;
        }
        // The flag is true only after a match, since the loop breaks there; an unseen ad gets a
        // new entry with offlineCount 1.
        if (!hasSameItem) {
            ExposureItem info = new ExposureItem();
            info.itemId = item.itemId;
            info.title = item.title;
            info.offlineCount += 1;
            exposureItems.add(info);
        }

        saveList(exposureItems);
    }

    /**
     * 在播放类型为1、2、3时通过Countly上报曝光
     */
    public void writeFile(String textOfT4) {
        // Nothing is stored locally; empty or null text is ignored, and other text reaches Countly
        // only when the playback type is 1, 2 or 3.
        if (TextUtils.isEmpty(textOfT4)) {
            return;
        }
        int currentPlaybackType = DecoderTypeDetector.getPlaybackType();
        if (currentPlaybackType == 1
                || currentPlaybackType == 2
                || currentPlaybackType == 3) {
            //去调用接口
            Countly.sharedInstance().onExpose(textOfT4);
        }

    }

    /**
     * 记录曝光：满足网络条件时立即上传，否则计入离线次数
     */
    public void recordExposure(ExposureItem exposureInfo) {
        // Uploads only when isBlockedByOfflineMode is false and a network is available. Otherwise the
        // exposure is counted offline.
        if (!NetworkUtils.isBlockedByOfflineMode(KGApplication.getContext()) && DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            markOnline(exposureInfo);
        } else {
            countOffline(exposureInfo);
        }
    }


    private void uploadItems(List<ExposureItem> exposureItems, Context context, final ExposureUploadTask.UploadCallback callback) {
        // 6 is sent as the type parameter by ExposureUploadTask.prepare.
        StatisticsDispatcher.dispatch(new ExposureUploadTask(context, exposureItems, callback, 6));
    }
}
