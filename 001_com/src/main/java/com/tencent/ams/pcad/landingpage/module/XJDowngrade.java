/*
 * Hippy native module that lets script code ask the engine's DynamicAd instance to fall back to
 * its H5 page. The DynamicAd is looked up by the calling engine's id. A missing instance rejects
 * the promise with 400; otherwise the request's error code is passed to downgrade.
 */
package com.tencent.ams.pcad.landingpage.module;

import com.tencent.ams.pcad.landingpage.DynamicAd;
import com.tencent.ams.pcad.landingpage.DynamicAdInstanceManager;
import com.tencent.ams.pcad.landingpage.utils.DynamicAdUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = XJDowngrade.CLASSNAME)
public class XJDowngrade extends HippyNativeModuleBase {

    public static final String CLASSNAME = "XJDowngrade";

    public XJDowngrade(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "downgradeToH5")
    public void downgradeToH5(HippyMap req, Promise promise) {
        // A null context, request or promise ends the call without settling the promise.
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        int errorCode = req.getInt("errorCode");
        // A zero code is replaced with 501, so downgrade never receives zero; for example,
        // errorCode 0 in the request downgrades with 501.
        if (errorCode == 0) {
            errorCode = 501;
        }
        dynamicAd.downgrade(errorCode);
    }
}
