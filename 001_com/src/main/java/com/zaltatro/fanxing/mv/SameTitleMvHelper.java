/*
 * Static entry points for same-title MVs. The first runs a SameTitleMvRequest and forwards its
 * success list, or its error code and message, to the caller's callback. The second obtains the
 * Fanxing module manager asynchronously and opens the MV playback component for a given MV id.
 * Both return at once; results and failures arrive later through callbacks or the error action.
 */
package com.zaltatro.fanxing.mv;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.mv.bean.SameTitleMvInfo;
import com.zaltatro.fanxing.mv.sametitle.SameTitleMvRequest;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Actions;

public class SameTitleMvHelper {

    /**
     * Caller-side callback that mirrors SameTitleMvRequest.Callback2, so callers do not depend on
     * the request class.
     */
    public interface SameTitleCallback {
        void onSuccess(List<SameTitleMvInfo> infos);

        void onError(int code, String message);
    }

    /**
     * 根据标题搜索同名mv
     */
    public static void searchSameTitleMv(final Context context, String title, final SameTitleCallback callback){
        new SameTitleMvRequest(context).requestSameTitle(title,
                new SameTitleMvRequest.Callback2() {
                    @Override
                    public void onSuccess(List<SameTitleMvInfo> mvs) {
                        if (callback != null){
                            callback.onSuccess(mvs);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }
                });

    }

    /**
     * 跳转MV播放页面
     */
    public static void startMvPage(final Context context, long mvId) {
        // The id is passed under the "mv_id" key; the bundle is final so the inner action can
        // reach it.
        final Bundle bundle = new Bundle();
        bundle.putLong("mv_id", mvId);
        // Errors while obtaining the manager and errors while starting the component both go to
        // SimpleErrorAction1; a successful start is ignored through Actions.empty().
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager mgr) {
                mgr.getFanxingTargetWrapper().startFanxingComponentAsObservable("看-酷拍MV播放页", context, bundle, 0)
                        .subscribe(Actions.empty(), new SimpleErrorAction1());
            }
        }, new SimpleErrorAction1());
    }

}
