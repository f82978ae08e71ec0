/*
 * Reports which playlist items became visible in a list each time scrolling stops. On idle, the UI
 * thread estimates the visible range from fixed screen dimensions and posts it, with the adapter,
 * to a background HandlerThread. The handler there walks those adapter positions and keeps only
 * BillsClassificationItem entries whose special id has not yet been reported under the current
 * source. It sends them as one comma-separated trace event. setSource and reset clear the reported
 * ids, and release stops the thread.
 */
package com.zaltatro.android.netmusic.search.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SpecialExposureCollector implements AbsListView.OnScrollListener {
    private ListView listView;
    private Handler handler;
    private StringBuilder builder;
    private String source;
    /**
     * Special ids already reported under the current source; each is sent at most once until
     * setSource or reset.
     */
    private ArrayList<Integer> exposedIds;

    private int thresholdPx;       //一个item的“有效可见阈值”，一般指72dp对应的像素长度;
    private int statusBarHeight = 0;
    private int titleBarHeight;    //标题高度
    private int swipeTabHeight;    //tab 高度
    private int screenHeight;

    private int usableHeight;      //当前可用的高度，用于推算可见item的数量
    private int itemHeight;        //播放条高度

    //更新复用数据
    private int visibleCount;
    private int firstVisible;

    private final int MSG_COLLECT = 1;

    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;


    public SpecialExposureCollector(ListView listView,String source){
        builder = new StringBuilder();
        this.listView = listView;
        // Each instance starts its own background thread, which runs until release quits its
        // looper.
        HandlerThread ht = new HandlerThread("SearchSpecialExposureCollector", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new Handler(ht.getLooper(), callback);
        readDimensions();
        setSource(source);
    }

    @Override
    public  void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Only a stop in scrolling triggers collection.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            collectVisible();
        }
    }

    @Override
    public  void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
    }

    /**
     * release the resource.
     */
    public void release(){
        // Pending collection messages are dropped first, so none run after the looper is asked to
        // quit.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    /**
     * 读取界面各项尺寸
     */
    private void readDimensions() {
        itemHeight = KGApplication.getContext().getResources()
                .getDimensionPixelSize(R.dimen.kg_playing_bar_min_height);
        titleBarHeight = KGApplication.getContext().getResources()
                .getDimensionPixelSize(R.dimen.common_title_bar_height);
        screenHeight = DeviceUtils.getScreenHeight(KGCommonApplication.getContext());
        swipeTabHeight = KGApplication.getContext().getResources()
                .getDimensionPixelSize(R.dimen.kg_common_swip_tab_height);
        // The status bar height is subtracted only on SDK 19 and above; below that it counts as 0.
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        } else {
            statusBarHeight = 0;
        }
        thresholdPx = DeviceUtils.dpToPx(KGCommonApplication.getContext(),72);
        // The height left for list rows after the status bar, title bar, tab strip and playing
        // bar.
        usableHeight =  screenHeight - (statusBarHeight + titleBarHeight + swipeTabHeight + itemHeight);
    }

    public void setSource(String source){
        this.source = source;
        // A fresh list forgets all reported ids, so items seen under the old source are reported
        // again.
        this.exposedIds = new ArrayList<>(30);
        builder = new StringBuilder();
    }

    /** Starts over under the same source: items already reported may be reported again. */
    public void reset() {
        setSource(source);
    }

    public void collectVisible() {
        updateVisibleRange();
        // The first position, count and adapter travel in the message, so the background thread
        // does not read the list view.
        handler.obtainMessage(MSG_COLLECT,firstVisible,visibleCount,listView.getAdapter()).sendToTarget();
    }

    /**
     * 更新界面上可见的item范围
     */
    private void updateVisibleRange() {
        //第一个可见Item
        View v = listView.getChildAt(0);      //可见的第一个
        // Without a child, the previous range is kept and collectVisible sends it again.
        if (null == v) return;
        int firstPosition = listView.getFirstVisiblePosition();
        int itemTop = v.getTop() + thresholdPx;
        visibleCount = 0;
        // Counts how many thresholdPx steps below the first row's top plus one threshold still fit
        // in usableHeight, then adds one for the first row. Example: usableHeight 1500,
        // thresholdPx 216, top -50 gives itemTop 166. Steps fit while 166 + n*216 < 1500, so n
        // reaches 7 and visibleCount is 8.
        while(usableHeight > itemTop + visibleCount * thresholdPx){
            visibleCount++;
        }
        visibleCount = visibleCount+1;                         //因为第一个并没有算进去 所以我们+1;
        firstVisible = firstPosition;
        DebugLog.d("SearchSpecialExposureCollector","visibleCount:" + visibleCount + " firstPosition:" + firstVisible);
    }


    private Handler.Callback callback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what != MSG_COLLECT) return false;
            ListAdapter adapter = (ListAdapter)msg.obj;
            // The shared builder is emptied before each run.
            builder.delete(0, builder.length());
            if (adapter == null) return false;
            int firstPosition = msg.arg1;
            int visibleCount = msg.arg2;
            // At the very top of the list, one more position is checked.
            if(firstPosition == 0) visibleCount ++;
            int size = adapter.getCount();
            for (int i = 0; i < visibleCount; i++) {
                int position = firstPosition + i;
                // Positions past the adapter's count are skipped, so a short list is read only up
                // to its end.
                if(position < size){
                    Object item = adapter.getItem(firstPosition + i);
                    appendSpecialId(item,builder);
                }
            }
            // 去除最后一个,
            String text = builder.toString();
            if(!TextUtils.isEmpty(text)){
                // Drops the trailing comma, so "101,205," becomes "101,205". No event is sent when
                // nothing new was seen.
                text = text.substring(0, text.length() - 1);
                EasyTraceTask taskTwo = new EasyTraceTask(KGApplication.getContext(),EasyTraceIds.SEARCH_SPECIAL_EXPOSURE);
                taskTwo.setSource(source+"/歌单");
                taskTwo.setSvar1(text);
                BackgroundServiceUtil.trackTask(taskTwo);
            }
            return true;
        }
    };

    private void appendSpecialId(Object item,StringBuilder builder){
        // Nulls and non-playlist items are skipped, and an id already reported adds nothing.
        if(item == null ||!(item instanceof BillsClassificationItem)) return;
        BillsClassificationItem specialItem = (BillsClassificationItem)item;
        if(!exposedIds.contains(specialItem.getSpecialId())){
            if(DebugLog.isDebugEnabled()){
                DebugLog.e("SearchSpecialExposureCollector","Special type:" + source + ", add special item:" + specialItem.getSpecialName());
            }
            exposedIds.add(specialItem.getSpecialId());
            builder.append(specialItem.getSpecialId());
            builder.append(",");
        }
    }
}
