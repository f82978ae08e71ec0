/*
 * Turns collected events into database rows, and rebuilds cached page-event lists before they are
 * uploaded. insertDataList serialises each event to protobuf, tags it with a type name, time and
 * app version, and bulk-inserts the rows through CacheStore. Before its first batch it calls
 * saveLastHiddenPage, which writes one synthetic hidden-page row for the last shown page found in
 * the backup cache. On the read side, loadCachedData and loadUnsentData pass each DataCache
 * through rebuildPageList. That method pairs each show event with a hidden event for the page
 * before it and may hold the final shown page back. Start times and a sent flag live in
 * SettingPreferences, and the stored start time is where rebuildPageList begins its launch
 * boundary.
 */
package com.zaltatro.common.datacollect.cache;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.protobuf.MessageLite;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.cache.entry.CacheIndex;
import com.zaltatro.common.datacollect.cache.entry.DataCache;
import com.zaltatro.common.datacollect.monitor.BackEventCounter;
import com.zaltatro.common.datacollect.pair.PairManager;
import com.zaltatro.common.datacollect.pair.vo.UploadPairBean;
import com.zaltatro.common.datacollect.senter.vo.AppStateVo;
import com.zaltatro.common.datacollect.senter.vo.FileOperateVo;
import com.zaltatro.common.datacollect.senter.vo.PageDataListVo;
import com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo;
import com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.datacollect.event.PageEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataCollectCache {

    /**
     * Must be volatile for the double-checked locking in getInstance, so another thread never sees
     * a reference to a half-built object.
     */
    private static volatile DataCollectCache instance;
    private static String TAG = "DataCollectCache";
    /**
     * Set to true once the synthetic hidden row has been written, or once no show event was found,
     * so the scan in saveLastHiddenPage runs to completion at most once per instance; nothing in
     * this class resets it.
     */
    boolean lastHiddenSaved = false;

    private DataCollectCache() {
    }

    public static DataCollectCache getInstance() {
        if (instance == null) {
            synchronized (DataCollectCache.class) {
                if (instance == null) {
                    instance = new DataCollectCache();
                }
            }
        }
        return instance;
    }

    /**
     * Only in the foreground process, picks the latest show event from the backup cache and
     * inserts a copy with the mapped type id plus 10000; rebuildPageList later treats any id above
     * 10000 as a hidden event carried over from the previous launch.
     */
    public void saveLastHiddenPage() {

        if (!KGCommonApplication.isForeProcess()) {
            return;
        }

        if (lastHiddenSaved) {
            return;
        }

        // An empty backup list leaves lastShowData null, which takes the early-return branch
        // below.
        List<PageDataListVo.PageData> pageDataBakList1 = CacheStore.getInstance().getBackupCache().buildPageDatas().getPageDataList();
        //依次匹配，找出时间最晚的展示界面
        PageDataListVo.PageData lastShowData = null;
        // Only a strictly greater time replaces the kept event, so among show events with equal
        // times the first one in list order wins.
        for (PageDataListVo.PageData pd : pageDataBakList1) {
            if (!PageEvent.isPageShowCode(pd.getTypeId())) {
                continue;
            }
            if (lastShowData == null) {
                lastShowData = pd;
            } else {
                if (!PageEvent.isPageShowCode(pd.getTypeId())) {
                    continue;
                }
                if (pd.getTime() > lastShowData.getTime()) {
                    lastShowData = pd;
                }
            }
        }

        // With no show event to hide, the scan is marked done so later batches skip it.
        if (lastShowData == null) {
            DebugLog.d("siganid", "找不到最后一个展示页面");
            lastHiddenSaved = true;
            return;
        }

        DebugLog.d("siganid", "找到最后一个展示页面");


        DebugLog.d("siganid", "找不到最后一个隐藏页面");
        long saveBytCheckTime = SettingPreferences.getInstance().getDataCollectSaveLivePoint();
        DebugLog.d("siganid", "上一次打点的时间：" + saveBytCheckTime);
        // The hidden time is the larger of the last checkpoint and the show time: with a
        // checkpoint of 1000 and a show at 1500 the row gets 1500, while a show at 800 gets 1000.
        if (lastShowData.getTime() > saveBytCheckTime) {
            DebugLog.d("siganid", "展示时间比打点事件大：" + lastShowData.getTime());
            saveBytCheckTime = lastShowData.getTime();
        }

        //隐藏事件的时间取上一次打点时间与展示时间中较大者
        PageDataListVo.PageData hiddenPathData = PageDataListVo.PageData.newBuilder(lastShowData)
                .setTypeId(PageEvent.mapToEventCode(lastShowData.getTypeId()) + 10000).setTime(saveBytCheckTime).build();
        // Every other field of the show event, including its path, is copied unchanged into the
        // synthetic row.
        CacheStore.getInstance().insertData("PAGE_TYPE_VALUE", hiddenPathData.toByteArray(), hiddenPathData.getTime(), "");

        DebugLog.d("siganid", "补最后一个隐藏页面:" + hiddenPathData.getPath() + " time:" + hiddenPathData.getTime());

        // This is reached only after insertData returns, so if the insert throws, the flag stays
        // false and the next batch tries again.
        lastHiddenSaved = true;
    }

    /**
     * Builds one ContentValues row per convertible event and sends all of them to CacheStore in a
     * single bulkInsert at the end; an empty or fully filtered list still makes that call, with an
     * empty array.
     */
    public void insertDataList(ArrayList<DataEvent> dataList) {

        // Runs on every batch, but once it has completed it returns at once.
        saveLastHiddenPage();
        ArrayList<ContentValues> contents = new ArrayList<ContentValues>();

        for (DataEvent data : dataList) {
            DebugLog.d(TAG, "add to cache size= " + getCacheSize());

            MessageLite message;
            message = data.toProto();

            if (message == null) {
                // A null message skips only that event; the rest of the batch is still inserted.
                continue;
            }

            String pairInfo = null;
            // Pairing JSON is built only for uploadable events while PairManager is enabled;
            // otherwise pairInfo stays null and no pair_bean column is written.
            if (data.isUploadable() && PairManager.getInstance().isEnabled()) {
                pairInfo = toPairJson(data);
            }

            byte[] bytes = message.toByteArray();
            String typeName = "";
            String pageName = null;
            long time = 0;
            // A message of any class not listed here keeps an empty typeName and a time of 0, so
            // the check below drops it.
            if (message instanceof ViewSlideDataListVo.ViewSlideData) {
                ViewSlideDataListVo.ViewSlideData viewSlideData = (ViewSlideDataListVo.ViewSlideData) message;
                typeName = "SLIDE_TYPE_VALUE";
                time = viewSlideData.getTime();
            } else if (message instanceof ViewClickDataListVo.ViewClickData) {
                ViewClickDataListVo.ViewClickData viewClickData = (ViewClickDataListVo.ViewClickData) message;
                typeName = "VIEW_TYPE_VALUE";
                time = viewClickData.getTime();
            } else if (message instanceof PageDataListVo.PageData) {
                PageDataListVo.PageData pageData = (PageDataListVo.PageData) message;
                // The page path column is filled only when the source event is a PageEvent, even
                // though other events may also produce PageData.
                if (data instanceof PageEvent) {
                    pageName = ((PageEvent) (data)).getPath();
                }
                typeName = "PAGE_TYPE_VALUE";
                time = pageData.getTime();
            } else if (message instanceof ViewListBSDataListVo.ViewListBSData) {
                ViewListBSDataListVo.ViewListBSData viewListBSData = (ViewListBSDataListVo.ViewListBSData) message;
                typeName = "SCROLL_TYPE_VALUE";
                time = viewListBSData.getTime();
            } else if (message instanceof PlayerOperationVo.PlayerOperationData) {
                PlayerOperationVo.PlayerOperationData playerOperationData = (PlayerOperationVo.PlayerOperationData) message;
                typeName = "PLAYER_TYPE_VALUE";
                time = playerOperationData.getTime();
            } else if (message instanceof AppStateVo.KGAppAppendInfoData) {
                AppStateVo.KGAppAppendInfoData kgAppAppendInfoData = (AppStateVo.KGAppAppendInfoData) message;
                typeName = "APP_STATE_TYPE_VALUE";
                time = kgAppAppendInfoData.getTime();
            }else if (message instanceof FileOperateVo.FileOperateData) {
                FileOperateVo.FileOperateData fileOperateData = (FileOperateVo.FileOperateData) message;
                typeName = "FILE_OPERATE_TYPE_VALUE";
                time = fileOperateData.getTime();
            }
            // Rows need non-empty bytes and a non-zero time; for example, a message whose time is
            // 0 is silently skipped.
            if (bytes.length != 0 && time != 0) {
                ContentValues values = new ContentValues();
                values.put("type", typeName);
                values.put("data", bytes);
                values.put("time", time);
                // The per-row app version is what lets rebuildPageList compare
                // CacheStore.getDataVersion with the running version code.
                values.put("app_version", SystemUtils.getAppVersionCode(KGCommonApplication.getContext()));
                if (pageName != null) {
                    values.put("page_path", pageName);
                }
                if (pairInfo != null) {
                    values.put("pair_bean", pairInfo);
                }
                contents.add(values);
            }

        }

        DebugLog.d("siganid", "插入到数据库");
        CacheStore.getInstance().bulkInsert(contents.toArray(new ContentValues[contents.size()]));
    }

    /**
     * Returns the Gson JSON of the event's upload bean, or null when the event supplies none.
     */
    private String toPairJson(DataEvent data) {

        UploadPairBean uploadPairBean = data.toUploadBean();
        if (uploadPairBean != null) {
            Gson gson = new Gson();
            String uploadPairBeanStr = gson.toJson(uploadPairBean);
            return uploadPairBeanStr;
        }
        return null;
    }

    public long getCacheSize() {
        return CacheStore.getInstance().getCount();
    }

    /**
     * For each cache index, loads the rows from its first id to its last id, rebuilds the page
     * list, and stamps the index key as the last upload time. Loads that return null are skipped.
     * If rebuilding throws, the data loaded before the rebuild is still added.
     */
    public ArrayList<DataCache> loadCachedData() {
        ArrayList<CacheIndex> allCacheIndexList = CacheStore.getInstance().getAllIndexes();
        ArrayList<DataCache> dataCacheArrayList = new ArrayList<DataCache>();
        for (CacheIndex cacheIndex : allCacheIndexList) {
            DataCache data = CacheStore.getInstance().loadCache(cacheIndex.getFirstId(), cacheIndex.getLastId());
            if (data == null) {
                continue;
            }
            try {
                data = rebuildPageList(data);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.d("siganid", "去重错误了");

            }
            data.setLastUploadTime(cacheIndex.getKey());
            dataCacheArrayList.add(data);
        }
        return dataCacheArrayList;

    }

    /**
     * Walks the page list and sorts entries into show events (with lastPath filled in), lifecycle
     * and carried-over entries, derived hidden events, and the rest. Each show after the first
     * creates a hidden event for the previous shown page, timed at the new show, except across a
     * launch boundary; a background event with id 12 also hides the current page. The input
     * object's builder is then cleared and refilled, and that same object is returned.
     */
    private DataCache rebuildPageList(DataCache cacheData) {
        DebugLog.d("siganid", "开始处理");
        DataCache dataCache = cacheData;
        dataCache.sortAndLogPages();


        //处理后新的纯展示path列表
        List<PageDataListVo.PageData> showPageDatas = new ArrayList<PageDataListVo.PageData>();
        //新的隐藏path数据
        List<PageDataListVo.PageData> hiddenPageDatasCopy = new ArrayList<PageDataListVo.PageData>();
        //非path数据，如点击数据
        List<PageDataListVo.PageData> other = new ArrayList<PageDataListVo.PageData>();
        //生命周期事件及上次启动补的隐藏事件
        List<PageDataListVo.PageData> others = new ArrayList<PageDataListVo.PageData>();
        PageDataListVo.PageData lastShowData = null;
        //初始化程序启动时间
        long appStartTime = DataCollectCache.getInstance().getStartTime();
        //上一个展示页面
        PageDataListVo.PageData previousShowData = null;

        for (int k = 0; k < dataCache.buildPageDatas().getPageDataCount(); k++) {
            PageDataListVo.PageData pageData = dataCache.buildPageDatas().getPageData(k);
            // Keeps an unmodified copy of each show event, so when the loop ends it holds the last
            // show in list order, before any lastPath rewrite.
            if (PageEvent.isPageShowCode(pageData.getTypeId())) {
                lastShowData = PageDataListVo.PageData.newBuilder(pageData).build();
            }
            //第一个展示页面单独处理
            if (PageEvent.isPageShowCode(pageData.getTypeId()) && previousShowData == null) {
                DebugLog.d("siganid", "这里二次执行了");
                //如果他的上一次浏览为空，则加上默认值
                showPageDatas.add(pageData.getLastPath() == 0
                        ? pageData.toBuilder().setLastPath("无前路径".hashCode()).build() : pageData);
                previousShowData = pageData;
            } else if (PageEvent.isPageShowCode(pageData.getTypeId()) && previousShowData != null) {
                // Example: the previous show is at 900, the launch is at 1000, and this show is at
                // 1100. Since 900 < 1000 < 1100, no hidden event is made for the page shown at
                // 900.
                if (previousShowData.getTime() < appStartTime && pageData.getTime() > appStartTime) {
                    //本次启动后的第一个展示页面，不生成上一个页面的隐藏事件
                    if (pageData.getLastPath() == 0) {
                        //获取最后一次展示时，如果他的上一次浏览为空，则加上默认值
                        pageData = pageData.toBuilder().setLastPath("无前路径".hashCode()).build();
                    }
                    showPageDatas.add(pageData);
                    DebugLog.d("siganid", "当前展示页面是单次启动的第一个界面：" + pageData.getPath() + " time：" + pageData.getTime());
                } else {

                    // Example: page A is shown at 100 and page B at 250. This produces a hidden A
                    // at 250, and B's lastPath becomes A's path.
                    PageDataListVo.PageData hiddenPageData = PageDataListVo.PageData.newBuilder(previousShowData)
                            .setTypeId(PageEvent.mapToEventCode(previousShowData.getTypeId())).setTime(pageData.getTime()).build();

                    hiddenPageDatasCopy.add(hiddenPageData);
                    pageData = pageData.toBuilder().setLastPath(previousShowData.getPath()).build();
                    if(pageData.getTypeId() == 5) {
                        DebugLog.d("siganid", "这里开始添加web页面");
                    }
                    showPageDatas.add(pageData);
                }

                // This always holds the most recent show event seen so far.
                previousShowData = pageData;

            } else if (PageEvent.isAppLifecycleCode(pageData.getTypeId()) || pageData.getTypeId() > 10000) {
                //生命周期事件，以及上次启动补的隐藏事件
                others.add(pageData);
                if (pageData.getTypeId() == 10) {
                    //启动事件
                    appStartTime = pageData.getTime();
                    DebugLog.d("siganid", "设置app的启动时间：" + appStartTime);
                }

                // A background event hides the page shown before it, at the background event's own
                // time; with no earlier show, nothing is added.
                if (pageData.getTypeId() == 12 && previousShowData != null) {
                    DebugLog.d("siganid", "在程序后台时 添加前一个页面的隐藏界面：" + previousShowData.getPath() + "time：" + pageData.getTime());
                    //程序进入后台时,添加之前展示界面的隐藏界面
                    PageDataListVo.PageData hiddenPageData = PageDataListVo.PageData.newBuilder(previousShowData)
                            .setTypeId(PageEvent.mapToEventCode(previousShowData.getTypeId())).setTime(pageData.getTime()).build();
                    hiddenPageDatasCopy.add(hiddenPageData);
                } else if (pageData.getTypeId() > 10000) {
                    DebugLog.d("siganid", "把上次启动的最后一个隐藏界面 添加到待发送隐藏列表：" + pageData.getPath() + "time：" + pageData.getTime() + " id：" + pageData.getTypeId());
                    // A carried-over row has its 10000 offset removed, and the rest is passed
                    // through mapToEventCode again. It keeps its time, and its raw form is taken
                    // back out of others, so only the converted copy is sent.
                    PageDataListVo.PageData hiddenPageData = PageDataListVo.PageData.newBuilder(pageData)
                            .setTypeId(PageEvent.mapToEventCode(pageData.getTypeId() - 10000)).setTime(pageData.getTime()).build();
                    hiddenPageDatasCopy.add(hiddenPageData);
                    others.remove(pageData);
                }

            } else if (!PageEvent.isPageShowCode(pageData.getTypeId()) && !PageEvent.isAppLifecycleCode(pageData.getTypeId())) {
                //非path数据
                other.add(pageData);
            }
        }

        //有展示页面，且隐藏列表中没有最后一个展示页面的隐藏事件
        if (showPageDatas.size() > 0 && !containsHiddenEvent(hiddenPageDatasCopy, lastShowData)) {
            //只有本版本的数据才保留最后一个展示页面
            if (CacheStore.getInstance().getDataVersion() == SystemUtils.getAppVersionCode(KGCommonApplication.getContext())) {
                // Reaching this point means showPageDatas is non-empty, so at least one show was
                // seen and lastShowData is not null.
                removeLastPage(showPageDatas, lastShowData, dataCache);
            } else {
                DebugLog.d("siganid", "非本版本数据最后一个页面展示立即发送不做保留");
            }
        }

        //去掉已经生成的list项
        dataCache.getPageBuilder().clearPageData();
        //将处理过的展示页面和其他页面添加回去
        dataCache.getPageBuilder().addAllPageData(showPageDatas);
        dataCache.getPageBuilder().addAllPageData(others);
        //将生成的隐藏事件添加起来
        dataCache.getPageBuilder().addAllPageData(hiddenPageDatasCopy);
        DebugLog.d("siganid", "处理后");
        dataCache.sortAndLogPages();

        return dataCache;
    }

    /**
     * Returns true when some hidden event has the same path as the last show and a time equal to
     * or later than it; paths are compared as numbers. For example, a show of path P at 500 is
     * matched by a hidden P at 500 or at 600, but not at 499.
     */
    boolean containsHiddenEvent(List<PageDataListVo.PageData> hiddenPageData, PageDataListVo.PageData lastPageData) {
        for (PageDataListVo.PageData hiddenPageDatum : hiddenPageData) {
            if (hiddenPageDatum.getTime() >= lastPageData.getTime() && hiddenPageDatum.getPath() == lastPageData.getPath()) {
                DebugLog.d("siganid", "当前隐藏列表有包含最后一个展示页面的隐藏事件");
                return true;
            }
        }
        DebugLog.d("siganid", "当前隐藏列表没有包含最后一个展示页面的隐藏事件");
        return false;
    }

    /**
     * lastShowData is the unmodified copy, so its bytes hash the same way as the entry loaded from
     * the cache, which is what the id lookup needs. The list's last element is compared field by
     * field instead, because its lastPath may have been rewritten. The caller guarantees the list
     * is non-empty.
     */
    void removeLastPage(List<PageDataListVo.PageData> showPageDatas, PageDataListVo.PageData lastShowData, DataCache dataCache) {
        //以数据内容的hashcode关联缓存中的id
        Long id = dataCache.getLongsById().get(Arrays.hashCode(lastShowData.toByteArray()));

        PageDataListVo.PageData last = showPageDatas.get(showPageDatas.size() - 1);
        if (last.getTypeId() == lastShowData.getTypeId() && last.getPath() == lastShowData.getPath() && last.getTime() == lastShowData.getTime()) {
            showPageDatas.remove(last);
        }

        DebugLog.d("siganid", "最后一个的id：" + id + "path:" + lastShowData.getPath());
        DebugLog.d("siganid", "showPageDatas.size：" + showPageDatas.size());
        //从id列表中移除，该条数据不删除
        dataCache.getTimestamps().remove(id);
        DebugLog.d("siganid", "移除最后一个id不删除：" + id + "path:" + lastShowData.getPath());
    }


    /**
     * Loads via loadCache with both ids 0 and rebuilds the page list, returning null only when
     * nothing was loaded. If rebuilding throws, the data as loaded is returned. Any remaining
     * timestamps are reported as the unsent count.
     */
    public DataCache loadUnsentData() {
        DataCache dataCache = CacheStore.getInstance().loadCache(0, 0);
        if (dataCache == null) {
            return null;
        }

        try {
            dataCache = rebuildPageList(dataCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //记录未发送数据的条数
        if (dataCache != null && dataCache.getTimestamps().size() > 0) {
            BackEventCounter.getInstance().recordUnsentCount(dataCache.getTimestamps().size());
        }

        return dataCache;
    }

    public void setStartTime(long startTime) {
        SettingPreferences.getInstance().putLong("data_collect_starttime", startTime);
    }

    /**
     * With nothing stored, this falls back to the current clock, so repeated calls can return
     * different values.
     */
    public long getStartTime() {
        return SettingPreferences.getInstance().getLong("data_collect_starttime", System.currentTimeMillis());
    }

    public void setLastStartTime(long lastStartTime) {
        SettingPreferences.getInstance().putLong("data_collect_last_starttime", lastStartTime);
    }


    public long getLastStartTime() {
        // Same fallback to the current clock as getStartTime, under a separate key.
        return SettingPreferences.getInstance().getLong("data_collect_last_starttime", System.currentTimeMillis());
    }

    public void setStartTimeSent(boolean sent) {
        SettingPreferences.getInstance().putBoolean("data_collect_starttime_has_sent", sent);
    }

    public boolean isStartTimeSent() {

        // Defaults to false until setStartTimeSent stores a value.
        return SettingPreferences.getInstance().getBoolean("data_collect_starttime_has_sent", false);

    }
}
