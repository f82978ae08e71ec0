/*
 * Keeps ad exposure counts in a file-backed list and uploads them with ExposureUploadTask of type
 * 7. recordExposure picks markOnline when the network allows and countOffline otherwise.
 * markOnline merges the current ad into a fresh copy of the cache and uploads the whole list. On
 * success removeUploaded subtracts the sent offline counts from a reloaded cache, and the result
 * is saved, or the file is deleted when it is empty; on failure the current ad is counted offline.
 * writeFile forwards a text to Countly's onExpose and uses no local list.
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

public class SongListAdExposureStore extends PersistentListCache<ExposureItem> {

    public SongListAdExposureStore() {
        super("songlist_bottom_ad_statistics.dat");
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
        // Empty or missing content yields an empty list.
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<ExposureItem>(1);
        }
        JSONArray jsonArray = new JSONArray(content);
        List<ExposureItem> items = new ArrayList<ExposureItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ExposureItem item = new ExposureItem();
            JSONObject object = jsonArray.getJSONObject(i);
            // A missing key throws JSONException from getInt or getString, which fails the whole
            // load.
            item.itemId = object.getInt("ID");
            item.title = object.getString("TITLE");
            item.offlineCount = object.getInt("COUNT");
            items.add(item);
        }
        return items;
    }

    /**
     * Sends the cache plus this item. Success removes the uploaded counts, and failure counts only this item
     * offline.
     */
    public void markOnline(final ExposureItem item) {
        // The entry merged below lives only in this copy until the upload result arrives.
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
            // The loop breaks on the first match, so the flag is true only if the ad is cached; a
            // new entry has offlineCount 0 and onlineCount 1.
            if (!hasSameItem) {
                ExposureItem info = new ExposureItem();
                info.itemId = item.itemId;
                info.title = item.title;
                info.onlineCount = 1;
                exposureItems.add(info);
            }
        }

        // The list passed here is the same one subtracted on success, so exactly the sent counts
        // come off.
        uploadItems(exposureItems, KGApplication.getContext(), new ExposureUploadTask.UploadCallback() {
            @Override
            public void onSuccess() {
                if (DebugLog.DEBUG) {
                    DebugLog.log("jdoe", "歌单底部广告曝光统计-成功");
                }
                // Success drops only the counts that were part of this upload.
                List<ExposureItem> left = removeUploaded(loadList(), exposureItems);
                if (left.isEmpty()) {
                    deleteFile();
                } else {
                    saveList(left);
                }
            }

            @Override
            public void onFailure() {
                if (DebugLog.DEBUG) {
                    DebugLog.log("jdoe", "歌单底部广告曝光统计-失败");
                }
                // countOffline reads item.itemId, so this path expects a non-null item.
                countOffline(item);
            }
        });
    }

    /**
     * 累加离线曝光次数并保存到本地
     */
    public void countOffline(ExposureItem item) {
        // item must be non-null; an unseen id gets a new entry with offlineCount 1, and the whole
        // list is saved.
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
        // Nothing is stored; empty or null text is ignored, and Countly receives the text only for
        // playback types 1, 2 and 3.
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


    /**
     * Changes offlineCount on the entries of current in place and saves nothing; the caller saves
     * or deletes. Example: current holds 5 for id 3 and 2 were sent, so 3 remains; entries at 0 or
     * below are dropped, and ids absent from uploaded keep their full count.
     */
    private List<ExposureItem> removeUploaded(List<ExposureItem> current, List<ExposureItem> uploaded) {
        List<ExposureItem> left = new ArrayList<ExposureItem>();
        for (ExposureItem info : current) {
            for (ExposureItem sent : uploaded) {
                if (sent.itemId == info.itemId) {
                    info.offlineCount -= sent.offlineCount;
                    break;
                }
            }
            if (info.offlineCount > 0) {
                left.add(info);
            }
        }
        return left;
    }

    private void uploadItems(List<ExposureItem> exposureItems, Context context, final ExposureUploadTask.UploadCallback callback) {
        // 7 is sent as the type parameter by ExposureUploadTask.prepare.
        StatisticsDispatcher.dispatch(new ExposureUploadTask(context, exposureItems, callback, 7));
    }
}
