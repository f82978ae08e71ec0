/*
 * Fetches a count through NewCountRequest and passes it to a Callback2 as a plain int. Success
 * with a null count and any failure both report 0, so the callback never sees null or an error
 * code.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.NewCountRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;

public class ShortVideoCountModel implements ShortVideoDataSource {
    private Callback2 callback;
    private NewCountRequest service;

    public ShortVideoCountModel(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void load() {
        // The request object is created on the first load with the application context and reused
        // by every later load.
        if (service == null) {
            service = new NewCountRequest(KGCommonApplication.getContext());
        }
        service.requestNewCount(new ResultCallback<Integer>() {

            @Override
            public void onSuccess(Integer count) {
                if (callback != null) {
                    callback.onResult(count == null ? 0 : count);
                }
            }

            @Override
            public void onFail(int errorCode, String error) {
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        });
    }

    /** Drops the callback, so a request still in flight reports nothing. */
    @Override
    public void release() {
        callback = null;
    }

    public interface Callback2 {
        void onResult(int count);
    }
}
