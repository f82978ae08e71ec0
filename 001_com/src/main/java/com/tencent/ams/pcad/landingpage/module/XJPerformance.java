/*
 * Exposes the engine's performance tracking to Hippy script code. Each method looks up the
 * DynamicAd for the calling engine id and rejects with 400 when it is missing. getPerformance
 * returns the ad's performance map, while mark and measure pass names to the Performance instance
 * and resolve with an empty map.
 */
package com.tencent.ams.pcad.landingpage.module;

import com.tencent.ams.pcad.landingpage.DynamicAd;
import com.tencent.ams.pcad.landingpage.DynamicAdInstanceManager;
import com.tencent.ams.pcad.landingpage.performance.Performance;
import com.tencent.ams.pcad.landingpage.utils.DynamicAdUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = XJPerformance.CLASSNAME)
public class XJPerformance extends HippyNativeModuleBase {

    public static final String CLASSNAME = "XJPerformance";

    public XJPerformance(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "getPerformance")
    public void getPerformance(HippyMap req, Promise promise) {
        // Guard shared by all three methods: a missing context, request or promise returns without
        // settling the promise.
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        // getPerformance reads a prepared HippyMap from the ad, whereas mark and measure need the
        // Performance object from getPerformanceInstance.
        HippyMap performance = dynamicAd.getPerformance();
        if (performance == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Performance Error", promise);
            return;
        }

        promise.resolve(performance);
    }

    @HippyMethod(name = "mark")
    public void mark(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        Performance performance = dynamicAd.getPerformanceInstance();
        if (performance == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Performance Error", promise);
            return;
        }

        // The mark name is passed without an emptiness check; Performance decides how a null or
        // empty name is handled.
        String mark = req.getString("name");
        performance.mark(mark);
        promise.resolve(new HippyMap());
    }

    @HippyMethod(name = "measure")
    public void measure(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        Performance performance = dynamicAd.getPerformanceInstance();
        if (performance == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Performance Error", promise);
            return;
        }

        // All three names are passed on unchecked, in the order measure name, start mark, end
        // mark; the promise resolves empty and carries no measured value.
        String measure = req.getString("name");
        String startMark = req.getString("startMark");
        String endMark = req.getString("endMark");
        performance.measure(measure, startMark, endMark);
        promise.resolve(new HippyMap());
    }
}
