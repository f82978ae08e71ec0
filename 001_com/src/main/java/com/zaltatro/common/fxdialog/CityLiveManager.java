/*
 * Polls same-city live-stream data as a process-wide singleton. fetchCityLiveData checks the flags
 * and the login state, runs the request on an IO thread and posts the result as a
 * CityLiveDataEvent on the main thread. It then arms a 30-second CountDownTimer whose finish calls
 * fetch again. Page and tab callbacks stop polling by clearing enabled and store the time of
 * leaving. On return to tab 0 they go through checkRefresh, which fetches at once when the data is
 * stale, forced or a live-room jump is pending, and otherwise restarts the timer.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.common.ad.entity.AdItemWrapper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.fxdialog.entity.CityLiveArtistRoomInfo;
import com.zaltatro.common.fxdialog.entity.CityLiveDataResult;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.fxdialog.event.CityLiveDataEvent;
import com.zaltatro.common.fxdialog.protocol.CityLiveDataRequest;
import com.zaltatro.common.fxdialog.helper.ImageUrlHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.enterproxy.Source;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityLiveManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully built object.
     */
    public static volatile CityLiveManager instance;

    private static final String TAG = "h";
    private Subscription subscription;

    /**
     * Delay from the end of one fetch, success or error, to the next polled fetch.
     */
    private final long tickIntervalMs = 30 * 1000;
    /**
     * Minimum gap of 120000 ms between the stored leave time and now before needsRefresh reports
     * stale data.
     */
    private final long staleThresholdMs = 2 * 60 * 1000;
    private String cityCode;
   private CountDownTimer refreshTimer;

    /**
     * Fetches and timer restarts need both active and enabled; enabled is cleared when the page is
     * hidden or another tab is chosen, and set again by checkRefresh.
     */
    private volatile boolean active = true;
    private volatile boolean loading = false;
    private volatile boolean enabled = true;

    /**
     * True while a tab other than 0 is selected; it blocks the page show/hide handling and keeps
     * the first leave time from being overwritten.
     */
    private boolean leaving = false;
    private String city;
    /**
     * Set by recordLeaveTime and cleared by checkRefresh, so the staleness check runs once per
     * return.
     */
    private boolean firstRefresh;
    /**
     * Holds elapsedRealtime at the moment of leaving, not of the last fetch.
     */
    private long lastRefreshTime;

    private boolean refreshAllowed = true;
    private boolean visibleToUser;
    private int currentTab;
    private boolean forceRefresh;
    private boolean pendingLiveJump;

    public static CityLiveManager getInstance() {
        if (instance == null) {
            synchronized (CityLiveManager.class) {
                if (instance == null) {
                    instance = new CityLiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Always tries a fetch; with active false, fetchCityLiveData does nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
        fetchCityLiveData();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void fetchCityLiveData() {
        if (active && enabled) {

            if (loading) {
                return;
            }
            // These early returns also skip the timer, so polling stops until something calls
            // fetch again.
            if (UserVipHelper.getUserId() <= 0 || !UserVipHelper.hasLoginUser()) {
                return;
            }
            if (TextUtils.isEmpty(getCityCode())) {
                return;
            }
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
            if (DebugLog.isDebug) {
                DebugLog.log("wwhLog", "开始拉取同城直播数据");
            }
            // Cleared only in the result or error callback below, so calls made while a request
            // is in flight are dropped.
            loading = true;
            this.subscription = Observable.just("")
                    .observeOn(Schedulers.io()) // 异步
                    .map(new Func1() {
                        @Override
                        public Object call(Object s) {
                            // Runs on the IO scheduler, so the city code and name are read when
                            // the request starts, not when fetch was called.
                            return new CityLiveDataRequest()
                                    .requestCityLiveData(UserVipHelper.getUserId(), getCityCode(), getCity());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()) // 主线程
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // Both outcomes clear loading and reschedule, so polling continues
                            // after a failed request; the result is still posted if the page was
                            // hidden meanwhile.
                            CityLiveDataResult result = (CityLiveDataResult) o;
                            EventBus.getDefault().post(new CityLiveDataEvent(result));
                            loading = false;
                            scheduleRefreshTimer();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            loading = false;
                            scheduleRefreshTimer();
                        }
                    });
        }
    }


    /**
     * Each call restarts the one shared timer from a full 30 seconds, and only onFinish does work
     * because the tick interval equals the total. When inactive or disabled it cancels the timer
     * instead, which is how polling stops.
     */
    private void scheduleRefreshTimer() {
        if (active && enabled) {
            if (this.refreshTimer == null) {
                this.refreshTimer = new CountDownTimer(tickIntervalMs, tickIntervalMs) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        if(DebugLog.isDebug){
                            DebugLog.log("wwhLog","停止计时，关闭");
                        }
                        fetchCityLiveData();
                    }
                };
            } else {
                this.refreshTimer.cancel();
            }
            this.refreshTimer.start();

        } else {
            if (refreshTimer != null)
                refreshTimer.cancel();
        }

    }

    //直接设定状态不拉取更新
    public void destroy() {
        // Unlike onPageHidden it stores no leave time; the zeroed lastRefreshTime makes
        // needsRefresh true once uptime exceeds two minutes.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        loading = false;
        setLastRefreshTime(0);
        this.enabled = false;
    }

    public String getCity() {
        return this.city;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    public boolean isVisibleToUser() {
        return this.visibleToUser;
    }


    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public boolean needsRefresh() {
        // Example: left at 100000 ms and checked at 230000 ms gives 130000 >= 120000, so true;
        // checked at 200000 ms, only forceRefresh can make it true.
        return SystemClock.elapsedRealtime() - this.lastRefreshTime >= this.staleThresholdMs || forceRefresh;
    }


    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public boolean getRefreshAllowed() {
        return this.refreshAllowed;
    }

    public void setRefreshAllowed(boolean refresh) {
        this.refreshAllowed = refresh;
    }

    /**
     * Disables polling on every call; the leave time is stored only when not already leaving and
     * isTing is true.
     */
    public void onPageHidden(boolean isTing) {
        //停止刷新
        setEnabled(false);
        if (leaving || !isTing) {
            return;
        }
        recordLeaveTime();
    }

    public void onPageShown(boolean isTingFm) {
        if (leaving || !isTingFm) {
            return;
        }
        checkRefresh();
    }


    public void setCurrentTab(int currentTab) {
        if (currentTab != this.currentTab){
            // The field is set before checkRefresh because checkRefresh acts only when currentTab
            // is 0.
            if (currentTab == 0) {
                this.currentTab = currentTab;
                leaving = false;
                checkRefresh();
            } else {
                //跳转到其他tab，记录时间，停止刷新
                if(!leaving){
                    recordLeaveTime();
                }
                leaving = true;
                setEnabled(false);
            }
        }
        this.currentTab = currentTab;
    }

    // 第一次进入页面拉取，其他需要大于指定的时间
    private void checkRefresh() {
        if(DebugLog.isDebug){
            DebugLog.log("wwhLog","check refresh : currentTab :"+currentTab+"--- isFirstRefresh :"+firstRefresh);
        }
        if(currentTab == 0){
            // Re-enabling alone neither fetches nor starts the timer, so with no pending jump and
            // firstRefresh false, polling stays idle.
            setEnabled(true);
            //从直播间跳转回来，强制刷新
            if(pendingLiveJump && isVisibleToUser()){
                if(DebugLog.isDebug){
                    DebugLog.log("wwhLog","jump to live room ,refresh force");
                }
                pendingLiveJump = false;
                setActive(true);
            }else {
                // A pending jump while not visible falls through to here and stays pending; if not
                // stale, forced or visible, only the timer restarts and the next fetch comes after
                // 30 seconds.
                if(firstRefresh){
                    if(needsRefresh() && isVisibleToUser()){
                        setActive(true);
                        forceRefresh = false;
                    }else {
                        scheduleRefreshTimer();
                    }
                    firstRefresh = false;
                }
            }
        }
    }

    private void recordLeaveTime() {
        if(DebugLog.isDebug){
            DebugLog.log("wwhLog","init leave time ,is leave ting :"+leaving);
        }
        if(leaving){
            return;
        }
        setLastRefreshTime(SystemClock.elapsedRealtime());
        firstRefresh = true;
    }


    public String getDisplayCity(Context context) {
        int screenWidth = DisplayUtils.getScreenSize(context)[0];
        // Example: at width 360, a seven-character name ending in 市 loses the suffix, leaving six
        // characters, and then keeps five plus "…"; widths under 320 keep three.
        int cityNameMax = screenWidth >= 320 ? 5 : 3;
        String cityDisplayName = this.city;
        if (cityDisplayName.endsWith("市")) {
            cityDisplayName = cityDisplayName.substring(0, cityDisplayName.length() - 1);
        }
        if (cityDisplayName.length() > cityNameMax) {
            cityDisplayName = cityDisplayName.substring(0, cityNameMax) + "…";
        }
        return cityDisplayName;
    }

    public int randomIndex(int cacheSize, int showSize) {
        // Returns 0 unless showSize is positive and exceeds cacheSize; otherwise a random digit
        // modulo showSize, e.g. 0.73 gives 7 and 7 % 4 = 3 for showSize 4, so results never exceed
        // 9.
        if (showSize <= cacheSize || showSize <= 0) {
            return 0;
        }
        int randomResult = (int) (Math.random() * 10) % showSize;
        return randomResult < showSize ? randomResult : 0;
    }


    public void setPendingLiveJump(boolean pendingLiveJump){
        this.pendingLiveJump = pendingLiveJump;
    }

    public void setForceRefresh(boolean isForce) {
          this.forceRefresh = isForce;
    }


    /**
     * Leaves all flags unchanged, so the next fetch or scheduleRefreshTimer call restarts polling.
     */
    public void cancelTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    @NonNull
    public static AdItemWrapper convertArtist(CityLiveArtistRoomInfo artistRoomInfo) {
        // Copies the identity and room fields, passes the logo through ImageUrlHelper and sets
        // fixed live and online flags with the same-city source, then wraps the item as a non-ad
        // AdItemWrapper.
        FollowItem item = new FollowItem();
        item.kugouId = artistRoomInfo.getKugouId();
        item.userId = artistRoomInfo.getUserId();
        item.nickName = artistRoomInfo.getNickName();
        item.logo = ImageUrlHelper.getImageUrl(artistRoomInfo.getLogo());
        item.roomId = artistRoomInfo.getRoomId();
        item.liveType = artistRoomInfo.getLiveType();
        item.sort = artistRoomInfo.getSort();
        item.setSource(Source.TING_SAME_CITY_LIVE);
        item.status = 1; //直播状态
        item.bubbleType = 1;
        item.roomOnline = 1; //直播间在线
        item.recommendType = artistRoomInfo.getRecommendType();
        item.setDataSource("city_live");
        //封转成广告数据类型
        AdItemWrapper adItemWrapper = new AdItemWrapper();
        adItemWrapper.setItem(item);
        adItemWrapper.setAd(false);
        return adItemWrapper;
    }
}
