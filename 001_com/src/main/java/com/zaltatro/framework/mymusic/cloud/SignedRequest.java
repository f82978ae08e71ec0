/*
 * Signs cloud requests by extending the parent's parameter preparation: after the parent has
 * filled requestParams, it reads the request body, lets subclasses add fields, adds the stored
 * last-area pair when the module URL matches, fixes dfid to a dash, and signs the whole map with
 * the body last.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.util.EntityUtils;

public abstract class SignedRequest extends CloudRequest {

    /**
     * 修改请求加入signature字段的方法 be interceptor
     */
    @Override
    protected void prepareParams() {
        super.prepareParams();
        String mEntity = "";
        if (getRequestEntity() != null) {
            try {
                mEntity = EntityUtils.toString(getRequestEntity(), "utf-8");
            } catch (IOException e) {
                DebugLog.logException(e);
            }
        }
		appendParams(requestParams);
        addLastAreaInfo(requestParams);
        // Unlike ProtocolRequest, dfid is always a dash here.
        requestParams.put("dfid", "-");
        requestParams.put("signature", buildSignature(requestParams, mEntity));
    }

    public void addLastAreaInfo( Hashtable<String, Object> params) {
        boolean isMatchModuleCloud = matchesConfigValue(getModuleUrl());
        if (!isMatchModuleCloud) {
            return;
        }
        String lastArea = VariableStore.getInstance().getString(183,"");
        long lastTime  = VariableStore.getInstance().getLong(184,0L);
        // Area and time are sent only together, and only when the area is non-empty and the time
        // positive.
        if(!TextUtils.isEmpty(lastArea) && lastTime > 0){
            params.put("last_area", lastArea);
            params.put("last_time", lastTime);
        }
    }

    /**
     * 子类可通过实现本方法把非默认必传项添加到set列表中
     *
     */
    public void appendParams(Hashtable<String, Object> params) {
    }
}
