/*
 * Opens a URL for Hippy script code by starting an ACTION_VIEW activity from the engine's current
 * DynamicAd activity. The URL scheme is normalized and the intent is resolved to find which
 * package would handle it. When that is another app, or nothing resolves, the intent gets
 * FLAG_ACTIVITY_NEW_TASK. Success resolves true; a missing instance, activity or URL, or any
 * exception, rejects with 400.
 */
package com.tencent.ams.pcad.landingpage.module;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ams.pcad.landingpage.DynamicAd;
import com.tencent.ams.pcad.landingpage.DynamicAdInstanceManager;
import com.tencent.ams.pcad.landingpage.utils.DynamicAdUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = XJRouter.CLASSNAME)
public class XJRouter extends HippyNativeModuleBase {

    public static  final String CLASSNAME = "XJRouter";

    public XJRouter(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "openUrl")
    public void openUrl(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        // The try covers parsing and starting the activity, so failures such as no handler for the
        // URL become an OpenUrl Error rejection instead of escaping to the bridge.
        try {
            Activity activity = dynamicAd.getCurrentActivity();
            if (activity == null) {
                DynamicAdUtils.handlePromiseError(400,
                        "Bad Request: Activity Error", promise);
                return;
            }

            final String urlStr = req.getString("url");
            if (TextUtils.isEmpty(urlStr)) {
                DynamicAdUtils.handlePromiseError(400,
                        "Bad Request: Url Error", promise);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr).normalizeScheme());

            final String ownPackageName = activity.getPackageName();
            final ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
            // Stays empty when nothing resolves, so the comparison below fails and the new-task
            // flag is added.
            String targetPackageName = "";
            if (componentName != null) {
                targetPackageName = componentName.getPackageName();
            }
            // Handlers inside this app open in the current task; any other package gets the
            // new-task flag.
            if (activity == null || !ownPackageName.equals(targetPackageName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            activity.startActivity(intent);

            promise.resolve(true);
        } catch (Exception e) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: OpenUrl Error", promise);
        }
    }
}
