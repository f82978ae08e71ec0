/*
 * Decorates another media module so that room-entry requests carry launch metadata: the four entry
 * methods stamp the call timestamp, cold-boot flag and Oat flag onto the parameters before
 * delegating, while getBatchStream passes straight through. The three values come from setters
 * called after construction, so they must be set before any entry call; until then they hold 0 and
 * false.
 */
package com.zaltatro.fanxing.media.wrapper;

import android.content.Context;

import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.media.IFanxingMediaModule;

import java.util.List;

import rx.Observable;

/**
 * 需求
 * 1、需要获得直播模块的所有接口
 * 2、统一设置EnterParam的CallTimeStamp、ColdBoot、Oat属性
 */
public class FanxingMediaModuleWrapper implements IFanxingMediaModule {
    /**
     * Delegate that receives every call; the constructor does not check it for null.
     */
    private IFanxingMediaModule fanxingMediaModule;
    private long callTimeStamp;
    private boolean isColdBoot;
    private boolean isOat;

    public FanxingMediaModuleWrapper(IFanxingMediaModule fanxingMediaModule) {
        this.fanxingMediaModule = fanxingMediaModule;
    }

    @Override
    public Observable<Boolean> enterLiveRoomAsObservable(Context context, EnterParams.Marker param) {
        appendBuilder(param);
        return fanxingMediaModule.enterLiveRoomAsObservable(context, param);
    }

    @Override
    public void enterLiveRoom(Context context, EnterParams.Marker param) {
        appendBuilder(param);
        fanxingMediaModule.enterLiveRoom(context, param);
    }

    @Override
    public Observable<Boolean> handleEnterJson(Context context, final EnterParams.JsonParams params) {
        appendBuilder(params);
        return fanxingMediaModule.handleEnterJson(context, params);
    }

    @Override
    public Observable<Boolean> handleEnterUrl(Context context, final EnterParams.UrlParams params) {
        appendBuilder(params);
        return fanxingMediaModule.handleEnterUrl(context, params);
    }

    @Override
    public void getBatchStream(Context context, int flowId, List<Integer> status) {
        fanxingMediaModule.getBatchStream(context, flowId, status);
    }

    /**
     * Only BaseParams instances that do not yet report a call timestamp are filled in, so values a
     * caller already set are kept; other Marker types pass through unchanged. All three values are
     * written together in one chained call.
     */
    private void appendBuilder(EnterParams.Marker param) {
        if (param instanceof EnterParams.BaseParams && !((EnterParams.BaseParams) param).hasCallTimeStamp()) {
            ((EnterParams.BaseParams) param).setCallTimeStamp(callTimeStamp).setColdBoot(isColdBoot).setOat(isOat);
        }
    }


    /**
     * Read by appendBuilder on each later entry call; params that were already delegated are not
     * touched.
     */
    public void setCallTimeStamp(long time) {
        callTimeStamp = time;
    }


    public void setColdBoot(boolean coldBoot) {
        isColdBoot = coldBoot;
    }

    public void setOat(boolean oat) {
        isOat = oat;
    }

    public long getCallTimeStamp() {
        return callTimeStamp;
    }

    public boolean isColdBoot() {
        return isColdBoot;
    }

    public boolean isOat() {
        return isOat;
    }
}
