/*
 * Contract for entering a live room from JSON parameters, a URL or a marker, and for a batch
 * stream call by type and id list. The Observable methods report a Boolean result to subscribers,
 * while enterLiveRoom and getBatchStream return nothing.
 */
package com.zaltatro.fanxing.media;

import android.content.Context;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.enterproxy.EnterParams;

import java.util.List;

import rx.Observable;

/**
 * media module，进直播间相关接口
 */
public interface IFanxingMediaModule extends PtcBaseEntity {


    Observable<Boolean> handleEnterJson(Context context, EnterParams.JsonParams params);

    Observable<Boolean> handleEnterUrl(Context context, EnterParams.UrlParams params);

    void enterLiveRoom(Context context, EnterParams.Marker marker);

    Observable<Boolean> enterLiveRoomAsObservable(Context context, EnterParams.Marker marker);


    void getBatchStream(Context context, int type, List<Integer> ids);
}
