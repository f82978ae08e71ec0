package com.zaltatro.android.app.fanxing.hourrank;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Loads the live hall's hour-rank entry (HourRankFirstInfo) from the address that
 * FanxingConfigKeys.HOUR_RANK_FIRST names.
 */
public class HourRankRequester extends BaseProtocol {

    public HourRankRequester(Context context) {
        super(context);
    }

    public void request(final HourRankCallback callback) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.HOUR_RANK_FIRST);
        super.requestService(FanxingConfigKeys.HOUR_RANK_FIRST, url,
                new ResultListener<HourRankFirstInfo>(HourRankFirstInfo.class) {
                    @Override
                    public void deliver(HourRankFirstInfo info, long lastModified) {
                        if (callback != null) {
                            callback.onLoaded(info);
                        }
                    }

                    @Override
                    public void onError(int code, String message, ErrorResponse type) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    public interface HourRankCallback {
        void onLoaded(HourRankFirstInfo info);

        void onFailed();
    }
}
