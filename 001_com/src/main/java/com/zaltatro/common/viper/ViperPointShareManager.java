/*
 * Limits the share-points request to one per local calendar day for each logged-in user.
 * tryAwardToday compares the stored time of the last recorded request with today and, if they
 * differ, sends the request on a background thread. After a reply with success or error code
 * 20016, the time is stored under a key built from the user id, in a cache directory under the
 * app's files dir.
 */
package com.zaltatro.common.viper;

import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ThreadUtil2;

public class ViperPointShareManager {

    private static volatile ViperPointShareManager instance;

    /**
     * Double-checked locking on the volatile field creates one instance.
     */
    public static ViperPointShareManager getInstance() {
        if(instance==null){
            synchronized (ViperPointShareManager.class) {
                if(instance==null) {
                    instance = new ViperPointShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when a request was already recorded today; false means a background upload has
     * been started, not that it succeeded.
     */
    public boolean tryAwardToday(){
        long time = readLastShareTime();
        boolean isSameDay = isSameDay(time);
        if(isSameDay){
            if(DebugLog.isDebug){
                DebugLog.debug("ViperPointAddByShare","今天增加过点数 -- return ");
            }
        }else{
            ThreadUtil2.runInBackground(new Runnable() {
                @Override
                public void run() {
                    uploadSharePoints();
                }
            });
        }
        return isSameDay;
    }

    private void uploadSharePoints(){
        try {
            ViperPointResult result = new ViperPointRequester().requestPoints();
            if(result!=null){
                // Either outcome records the current time, so later calls on the same day skip the
                // request; any other reply leaves no record and the next call tries again.
                if(result.isSuccess() || result.getErrorCode()==20016){
                    long time = DisplayUtils.getCurrentTimeMillis();
                    getCache().put(DisplayUtils.concat(UserVipHelper.getLoginUserId(), "viper_point_add_by_share_last_time"),String.valueOf(time));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A new CacheManager on the same directory is built on each call.
     */
    private CacheManager getCache() {
        FileHelper2 h = new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "ViperPointAddByShare");
        return CacheManager.fromDir(h);
    }

    private long readLastShareTime(){
        try {
            long time;
            String timeStr = getCache().getAsString(DisplayUtils.concat(UserVipHelper.getLoginUserId(), "viper_point_add_by_share_last_time"));
            if(!TextUtils.isEmpty(timeStr)){
                time = Long.parseLong(timeStr);
            }else{
                // When this directory holds no value, the same key is read from the default cache
                // and, if found, copied here so later reads find it directly.
                CacheManager sysCache = CacheManager.getDefault(KGCommonApplication.getContext());
                String oldTimeStr = sysCache.getAsString(DisplayUtils.concat(UserVipHelper.getLoginUserId(), "viper_point_add_by_share_last_time"));//取老的数据
                if(!TextUtils.isEmpty(oldTimeStr)){
                    getCache().put(DisplayUtils.concat(UserVipHelper.getLoginUserId(), "viper_point_add_by_share_last_time"),oldTimeStr);//存进自己的目录
                }
                // If neither cache has a value, parseLong on null or empty text throws
                // NumberFormatException and -1 is returned, which falls on a past day, so a
                // request is sent.
                time = Long.parseLong(oldTimeStr);
            }

            if(DebugLog.isLoggable()){
                DebugLog.debug("ViperPointAddByShare","上次请求时间： "+time+"\n"+"是否今天 = "+isSameDay(time));
            }

            return time;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Compares year, month and day of month in the default time zone: a last time of 23:50 and a
     * current time of 00:10 the next day differ in day, so it returns false.
     */
    private boolean isSameDay(long sourTime){
        Time t=new Time();
        t.set(sourTime);
        int year=t.year;
        int month=t.month;
        int day=t.monthDay;
        t.set(DisplayUtils.getCurrentTimeMillis());
        return year==t.year && month==t.month && day==t.monthDay;
    }

}
