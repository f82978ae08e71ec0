/*
 * Asks the base protocol to request the first-song square, using the address stored in
 * ConfigManager2 under FIRST_SONG_SQUARE as the request value. The caller's listener, typed for
 * FirstSongSquare, is handed to the request unchanged.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.content.Context;

import com.zaltatro.android.app.fanxing.entity.FirstSongSquare;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ResultListener;

public class FirstSongSquareLoader extends BaseProtocol {
    
    public FirstSongSquareLoader(Context context) {
        super(context);
    }

    public void loadFirstSongSquare(ResultListener<FirstSongSquare> listener){
        // The force-version flag is set on every call, just before the request, rather than once
        // in the constructor as TopicUnionLoader does.
        setForceVersionParam(true);
         super.requestService(FanxingConfigKeys.FIRST_SONG_SQUARE,ConfigManager2.getInstance().getString(FanxingConfigKeys.FIRST_SONG_SQUARE)
                 , listener);
    }

}
