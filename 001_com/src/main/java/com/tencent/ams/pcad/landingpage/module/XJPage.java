/*
 * Serves landing-page details to Hippy script code: identifiers and click data from the engine's
 * DynamicAd, page content, and title changes. getPageInfo, getClickInfo and setTitle finish
 * synchronously after looking up the DynamicAd by engine id. getPageData asks the configured
 * page-data loader whether a local copy is valid and, if so, reads that file; otherwise it builds
 * a URL and fetches the data over HTTP. Both loads run on the immediate thread pool and resolve
 * with the text plus a cached flag. Failures reject through handlePromiseError, with 400 for bad
 * input and 404 for failed loads.
 */
package com.tencent.ams.pcad.landingpage.module;

import android.text.TextUtils;

import com.tencent.ams.dsdk.utils.HttpUtils;
import com.tencent.ams.dsdk.utils.WorkThreadManager;
import com.tencent.ams.pcad.landingpage.DynamicAd;
import com.tencent.ams.pcad.landingpage.DynamicAdConfig;
import com.tencent.ams.pcad.landingpage.DynamicAdData;
import com.tencent.ams.pcad.landingpage.DynamicAdInstanceManager;
import com.tencent.ams.pcad.landingpage.provider.DynamicAdPageDataLoader;
import com.tencent.ams.pcad.landingpage.utils.DynamicAdUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = XJPage.CLASSNAME)
public class XJPage extends HippyNativeModuleBase {

    public static final String CLASSNAME = "XJPage";

    public XJPage(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "getPageInfo")
    public void getPageInfo(HippyMap req, Promise promise) {
        // Same guard as the other methods: with no context, request or promise, the call returns
        // without settling the promise.
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        // Missing ad data is reported as an order error rather than an instance error, so the two
        // failed lookups give different messages.
        DynamicAdData data = dynamicAd.getDynamicAdData();
        if (data == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Order Error", promise);
            return;
        }

        // Only the four identifiers are returned; the click fields are served separately by
        // getClickInfo.
        HippyMap pageInfo = new HippyMap();
        pageInfo.pushString("adId", data.adId);
        pageInfo.pushString("pageId", data.pageId);
        pageInfo.pushString("productId", data.productId);
        pageInfo.pushString("channelId", data.channelId);
        promise.resolve(pageInfo);
    }

    @HippyMethod(name = "getPageData")
    public void getPageData(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        // productId and channelId are optional; only adId and pageId must be non-empty.
        String adId = req.getString("adId");
        String pageId = req.getString("pageId");
        String productId = req.getString("productId");
        String channelId = req.getString("channelId");
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(pageId)) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Params Error", promise);
            return;
        }

        DynamicAdPageDataLoader pageDataLoader = DynamicAdConfig.getInstance().getPageDataLoader();
        // Stays false when no loader is configured, which sends the request down the network path.
        // The loader is only used on the true branch, so a null loader never reaches getPageData.
        boolean isPageDataValid = false;
        if (pageDataLoader != null) {
            isPageDataValid = pageDataLoader.checkPageData(adId, pageId, productId, channelId);
        }
        if (isPageDataValid) {
            readPageData(pageDataLoader.getPageData(adId, pageId, productId, channelId), promise);
        } else {
            String pageDataUrl = DynamicAdUtils.buildPageDataUrl(adId, pageId, productId, channelId);
            requestPageData(pageDataUrl, promise);
        }
    }

    @HippyMethod(name = "getClickInfo")
    public void getClickInfo(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        DynamicAdData data = dynamicAd.getDynamicAdData();
        if (data == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Order Error", promise);
            return;
        }

        HippyMap clickInfo = new HippyMap();
        clickInfo.pushString("clickId", data.clickId);
        // The destination link is exposed under the key url.
        clickInfo.pushString("url", data.destLink);
        promise.resolve(clickInfo);
    }

    @HippyMethod(name = "setTitle")
    public void setTitle(HippyMap req, Promise promise) {
        if (mContext == null || req == null || promise == null) {
            return;
        }

        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        if (dynamicAd == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Instance Error", promise);
            return;
        }

        final String title = req.getString("title");
        if (TextUtils.isEmpty(title)) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Title Empty", promise);
            return;
        }

        // changeTitle runs before the empty-map resolve, so the promise reports only that the
        // request was accepted.
        dynamicAd.changeTitle(title);
        promise.resolve(new HippyMap());
    }

    /**
     * An empty URL is rejected at once with 400; otherwise the fetch runs off the calling thread
     * and the promise is settled later from the pool thread.
     */
    private void requestPageData(final String url, final Promise promise) {
        if (TextUtils.isEmpty(url)) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: PageData Url Empty", promise);
            return;
        }

        WorkThreadManager.getInstance().getImmediateThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String data = HttpUtils.getHttpJson(url, 1000, 2);
                HippyMap pageData = new HippyMap();
                // An empty or null body counts as a failed request and rejects with 404.
                if (!TextUtils.isEmpty(data)) {
                    pageData.pushString("pageData", data);
                    // cached false marks data fetched from the network, against true for the file
                    // read below.
                    pageData.pushBoolean("cached", false);
                    promise.resolve(pageData);
                } else {
                    DynamicAdUtils.handlePromiseError(404,
                            "Not Found: PageData HTTP Request Error", promise);
                }
            }
        });
    }

    /**
     * Mirrors requestPageData for a local file: an empty path rejects with 400, otherwise the file
     * is read on the pool.
     */
    private void readPageData(final String filePath, final Promise promise) {
        if (TextUtils.isEmpty(filePath)) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: PageData Path Empty", promise);
            return;
        }

        WorkThreadManager.getInstance().getImmediateThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String data = DynamicAdUtils.readFile(filePath);
                // Only null counts as a read failure, so an empty file still resolves; on the HTTP
                // path an empty body rejects.
                if (data != null) {
                    HippyMap pageData = new HippyMap();
                    pageData.pushString("pageData", data);
                    pageData.pushBoolean("cached", true);
                    promise.resolve(pageData);
                } else {
                    DynamicAdUtils.handlePromiseError(404,
                            "Not Found: PageData Read Error", promise);
                }
            }
        });
    }
}
