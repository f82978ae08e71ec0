/*
 * Asks the base protocol to request the topic union, using the address stored in ConfigManager2
 * under TOPIC_UNION as the request value. The caller's listener, typed for TopicUnionEntity, is
 * passed through unchanged.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.content.Context;

import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ResultListener;

public class TopicUnionLoader extends BaseProtocol {
    
    public TopicUnionLoader(Context context) {
        super(context);
        // The force-version flag is set once at construction rather than on each load call.
        this.setForceVersionParam(true);
    }
    
    public void loadTopicUnion(ResultListener<TopicUnionEntity> listener){
         super.requestService(FanxingConfigKeys.TOPIC_UNION,ConfigManager2.getInstance().getString(FanxingConfigKeys.TOPIC_UNION)
                 , listener);
    }
   

}
