/*
 * Loads the homepage banner entity and hands it to a HomeBannerListener, either fresh through
 * execute3 or from the stored copy through loadCached, chosen by isCache. One callback serves both
 * paths. On the non-cache path it records in ApmReporter whether the data came from cache. A null
 * entity becomes a protocol error, and errors that carry a status code go to the listener's
 * four-argument onError.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvMainBannerEntity;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultListener;

public class HomeBannerRequest extends BaseRequest{
    /**
     * Assigned on every loadBanner call rather than in the constructor, so it is null until the
     * first load.
     */
    private ConfigKey configKey2;
    
    public HomeBannerRequest(Context context) {
        super(context);
    }

    public void loadBanner(final HomeBannerListener listener,final boolean isCache) {

        
        configKey2 = KtvConfigKeys.homepageBannerListV02Url;
        final String url = KtvUrlBuilder.buildHomepageUrl(configKey2);
        
        ResultListener<KtvMainBannerEntity> callback = new ResultListener<KtvMainBannerEntity>(KtvMainBannerEntity.class) {
            @Override
            public void onSuccess(KtvMainBannerEntity data, boolean fromCache) {
                // Only the non-cache path reports to APM. "para" is "1" when the base class says
                // the data came from cache and "2" otherwise.
                if(!isCache) {
                    if (fromCache) {
                        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER,"para","1");
                    } else {
                        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER,"para","2");
                    }
                    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER, true);
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER, -2L);
                }
                if (listener != null) {
                    if(data!=null) {
                        listener.onSuccess(data);
                    } else {
                        // A null entity is not passed on as success. It goes through this
                        // callback's own onError, so the listener gets rspCode -1 with
                        // ErrorType.protocol.
                        this.onError(-1, "获取上架banner信息失败", ErrorType.protocol);
                    }
                    
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (listener != null) {
                    listener.onError(rspCode, msg, errorType);
                }
            }
            
            // Forwards the extra status code, which the three-argument onError has no room for.
            @Override
            public void deliverError(int rspCode, String msg, ErrorType errorType,int statusCode) {
                if (listener != null) {
                    listener.onError(rspCode, msg, errorType,statusCode);
                }
            }
        };
        //请求状态
        callback.setStatusCode(1);
        if(!isCache) {
            super.execute3(configKey2, url, callback);
        } else {
            // The callback is set before loadCached because that call takes only the key.
            super.setCallback(callback);
            loadCached(configKey2);
        }
    }

    public interface HomeBannerListener{
        public void onSuccess(KtvMainBannerEntity entity);

        public void onError(int rspCode, String msg, ErrorType errorType);
        
        public void onError(int rspCode, String msg, ErrorType errorType,int statusCode);
    } 
    
    @Override
    protected boolean allowWifiPrompt() {
        return false;
        
    };
    

    @Override
    protected boolean useCacheFirst() {
        return true;
    }
    
    @Override
    protected ApmDataEnum getApmEnum() {
        return ApmDataEnum.APM_KTV_HOMEPAGE_BANNER;
    }

}
