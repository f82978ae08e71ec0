/*
 * Supplies the three first-level live categories from three sources in turn: the in-memory list, a
 * Gson-serialised file cache, and a network fetch on a new thread. One process-wide instance owns
 * the list and refills it in place, so the listener gets the same list object each time. A fetched
 * result is written to the file cache before the main thread copies it into memory, so the next
 * call can start from the file.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.protocol.LiveListFetcher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.util.FileCache;

import java.util.ArrayList;
import java.util.List;

public class FirstClasssifyDataHelper {
    /**
     * Read once at class load from the config manager; both reads and writes of the category cache
     * use this file name.
     */
    private static final String CACHE_KEY = ConfigManager2.getInstance().getString(FanxingConfigKeys.firstClassifyCacheKey);
    private static FirstClasssifyDataHelper instance;
    /**
     * Shared by every listener; its contents change whenever a newer source arrives.
     */
    private List<FanxingRoomInfo> classifys = new ArrayList();

    /**
     * Gives the cached JSON its shape, with the list stored under the field name indexClassifys.
     */
    class LocalCacheData implements PtcBaseEntity {
        public List<FanxingRoomInfo> indexClassifys;

        public List<FanxingRoomInfo> getIndexClassifys() {
            return this.indexClassifys;
        }
    }

    public interface OnClassifysLoadListener {
        void onLoaded(List<FanxingRoomInfo> list);
    }

    private FirstClasssifyDataHelper() {
    }

    public static FirstClasssifyDataHelper getInstance() {
        if (instance == null) {
            instance = new FirstClasssifyDataHelper();
        }
        return instance;
    }

    /**
     * The listener may be called up to three times: with the in-memory list, with the file-cached
     * list, and on the main thread after a background fetch with the fetched list. Every call passes the same list
     * object, which is refilled in place.
     */
    public void loadClassifys(final Context context, final OnClassifysLoadListener listener) {
        if (hasCachedClassifys().booleanValue() && listener != null) {
            listener.onLoaded(this.classifys);
        }
        List<FanxingRoomInfo> list = readLocalClassifys(context);
        // only a complete set of three categories is used
        if (list != null && list.size() == 3) {
            this.classifys.clear();
            this.classifys.addAll(list);
            if (listener != null) {
                listener.onLoaded(this.classifys);
            }
        }
        new Thread(new Runnable() {
            public void run() {
                LiveListFetcher.LiveListResult result = new LiveListFetcher().fetch();
                // A null result, a null list or any count other than three leaves memory and file
                // untouched and skips the callback.
                if (result != null && result.getItems() != null && result.getItems().size() == 3) {
                    final List<FanxingRoomInfo> items = result.getItems();
                    // Saved on the background thread, before the in-memory list is replaced on the
                    // main thread.
                    FirstClasssifyDataHelper.this.saveLocalClassifys(context, items);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            FirstClasssifyDataHelper.this.classifys.clear();
                            FirstClasssifyDataHelper.this.classifys.addAll(items);
                            if (listener != null) {
                                // This call runs on the main thread.
                                listener.onLoaded(FirstClasssifyDataHelper.this.classifys);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private Boolean hasCachedClassifys() {
        return this.classifys != null && this.classifys.size() > 0;
    }

    private List<FanxingRoomInfo> readLocalClassifys(Context context) {
        // A missing or unparsable cache gives null here, which the caller treats the same as
        // having no cache.
        LocalCacheData data = readCache(context, CACHE_KEY, LocalCacheData.class);
        if (data == null) {
            return null;
        }
        return data.getIndexClassifys();
    }

    private void saveLocalClassifys(Context context, List<FanxingRoomInfo> list) {
        LocalCacheData cacheData = new LocalCacheData();
        cacheData.indexClassifys = list;
        putCache(context, CACHE_KEY, cacheData);
    }

    <T> T readCache(Context context, String fileName, Class<T> clazz) {
        // Any exception while reading or parsing is printed and turned into null rather than
        // thrown.
        try {
            return new Gson().fromJson(FileCache.getInstance(context).read(fileName), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    void putCache(Context context, String fileName, Object data) {
        // A null object writes nothing; any other object is serialised with Gson and written
        // through FileCache.
        if (data != null) {
            FileCache.getInstance(context).write(FileCache.getInstance(context).toStream(new Gson().toJson(data)), fileName);
        }
    }
}
