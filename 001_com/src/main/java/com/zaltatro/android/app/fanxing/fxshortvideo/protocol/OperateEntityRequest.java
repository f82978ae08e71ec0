/*
 * Requests the operate entry for an area and city code from a config-defined endpoint, and
 * remembers the last codes so the presenter can skip repeat requests. isAreaChanged compares new
 * codes with the stored pair, setArea and requestOperate update it, and requestOperate sends the
 * codes with the forced version parameter, passing the parsed entity or error to a ResultCallback.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

public class OperateEntityRequest extends BaseProtocol {
    /**
     * Last area and city codes recorded by setArea or requestOperate; they start empty.
     */
    private String area_code = "";
    private String city_code = "";

    public OperateEntityRequest(Context context) {
        super(context);
    }

    public void setArea(String area_code, String city_code) {
        this.area_code = area_code;
        this.city_code = city_code;
    }

    /**
     * Returns false when both inputs are empty, so an unknown location never triggers a request.
     * Null inputs and stored values are treated as "". Example: stored ("10", "") and input ("10",
     * null) compare equal, so the result is false.
     */
    public boolean isAreaChanged(String area_code, String city_code) {
        if (TextUtils.isEmpty(area_code) && TextUtils.isEmpty(city_code)) {
            return false;
        }
        if (city_code == null) {
            city_code = "";
        }
        if (area_code == null) {
            area_code = "";
        }
        return !area_code.equals(this.area_code == null ? "" : this.area_code) || !city_code.equals(this.city_code == null ? "" : this.city_code);
    }

    public void requestOperate(String area_code, String city_code, final ResultCallback<ShortVideoOperateEntity> listener) {
        // The codes are stored before the request is sent, so after a failure the same codes no
        // longer count as a change and are not requested again.
        this.area_code = area_code;
        this.city_code = city_code;
        putParam("area_code", area_code);
        putParam("city_code", city_code);
        setForceVersionParam(true);
        ConfigKey key = ListenConfigKeys.showMvShortvideoCityEntry;
        String value = ConfigManager2.getInstance().getString(key);
        super.requestService(key, value, new ResultListener<ShortVideoOperateEntity>(ShortVideoOperateEntity.class) {
            @Override
            public void onError(int error_code, String msg, ErrorResponse err) {
                if (listener != null) {
                    listener.onFail(error_code, msg);
                }
            }

            @Override
            public void deliver(ShortVideoOperateEntity response, long execute_time) {
                // A null listener drops both success and error results.
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        });
    }
}
