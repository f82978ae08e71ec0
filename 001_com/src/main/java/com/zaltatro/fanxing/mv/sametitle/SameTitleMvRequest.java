/*
 * Fetches MVs that share a title. The title is added as a request parameter, the endpoint URL is
 * read from config under SAME_TITLE_MV, and BaseProtocol performs the call. The list result or the
 * error is then handed to Callback2.
 */
package com.zaltatro.fanxing.mv.sametitle;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.mv.bean.SameTitleMvInfo;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ListResultListener;

import java.util.ArrayList;
import java.util.List;

public class SameTitleMvRequest extends BaseProtocol {

    public SameTitleMvRequest(Context context) {
        super(context);
    }

    public interface Callback2 {
        void onSuccess(List<SameTitleMvInfo> mvs);
        void onError(int code, String message);
    }

    public void requestSameTitle(String title, final SameTitleMvRequest.Callback2 callback){
        // Stored as the "title" parameter before requestService is invoked.
        putParam("title", title);
        ConfigKey configKey = FanxingConfigKeys.SAME_TITLE_MV;
        String url = ConfigManager2.getInstance().getString(configKey);
        // The TypeToken captures List<SameTitleMvInfo>, so the listener parses a list rather than
        // a single object.
        super.requestService(configKey, url, new ListResultListener<SameTitleMvInfo>(SameTitleMvInfo.class, new TypeToken<List<SameTitleMvInfo>>() {
        }.getType()) {
            @Override
            public void deliverList(List<SameTitleMvInfo> mvs) {
                if (callback != null){
                    // A null list becomes an empty one, so onSuccess never receives null; with a
                    // null callback nothing happens.
                    if (mvs == null) mvs = new ArrayList<>(0);
                    callback.onSuccess(mvs);
                }
            }

            @Override
            public void onError(int status, String message, ErrorResponse error) {
                if (callback != null){
                    callback.onError(status, message);
                }
            }
        });
    }
}
