/*
 * Drives the nearby screen's location calls. Each public action runs one protocol request on an
 * RxJava io thread, switches back to the Android main thread for the result, and registers the
 * subscription with a RequestManager so cancelTasks can stop all pending ones. The presenter owns
 * a single LocationInfo that callers fill through getLocationInfo and that the upload and clear
 * requests read. hideLocation first asks whether the position is hidden and only uploads when it
 * is not; a successful upload clears needUpload and markNeedUpload sets it again.
 */
package com.zaltatro.android.musiccircle.nearby;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.kuqun.kuqunchat.entity.LocationInfo;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationPresenter {
    static String TAG = "MusicZoneLocationPresenter";
    private IMusicZoneNearbyView view;
    private RequestManager taskManager;
    /**
     * Created once in the constructor and never replaced. The coordinates written into the
     * instance returned by getLocationInfo are therefore the ones the io-thread requests send.
     */
    private LocationInfo locationInfo;
    /**
     * Starts true. It is set false only by an upload with status 1, in the main-thread callback,
     * and set true again by markNeedUpload.
     */
    private boolean needUpload = true;


    public LocationPresenter(IMusicZoneNearbyView view) {
        this.view = view;
        taskManager = RequestManager.create();
        locationInfo = new LocationInfo();
    }

    /**
     * Cancels every subscription added by uploadLocation, hideLocation and clearLocation. A
     * cancelled request's main-thread callback is not delivered, so needUpload and the view keep
     * their current state.
     */
    public void cancelTasks() {
        if (taskManager != null) {
            taskManager.cancelAll();
        }
    }

    public void release() {

    }

    public void markNeedUpload() {
        needUpload = true;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }


    public void uploadLocation() {
        // Only upload when at least one coordinate is known
        if (!(locationInfo.getLongitude() != 0 || locationInfo.getLatitude() != 0))
            return;
        // Observable.just(null) only starts the chain. observeOn(io) moves the protocol call off
        // the main thread, and the second observeOn brings the result back to the main thread,
        // where needUpload is written.
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, LocationUploadProtocol.LocationUploadResult>() {
                    @Override
                    public LocationUploadProtocol.LocationUploadResult call(Object o) {
                        LocationUploadProtocol protocol = new LocationUploadProtocol();
                        LocationUploadProtocol.LocationUploadResult result = protocol.uploadLocation(locationInfo);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LocationUploadProtocol.LocationUploadResult>() {
                    @Override
                    public void call(LocationUploadProtocol.LocationUploadResult result) {
                        // The protocol always returns an object, so a failed request arrives with
                        // status 0 and takes the second branch, which only logs errorCode.
                        // needUpload stays true, so a later call still uploads.
                        if (result != null && result.status == 1) {
                            DebugLog.e(TAG, "上报地理位置成功");
                            needUpload = false;
                        } else if (result != null) {
                            DebugLog.e(TAG, "失败原因" + result.errorCode);
                        }
                    }
                });
        taskManager.add(subscription);
    }


    public void hideLocation() {
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, HideLocationProtocol.HideLocationResult>() {
                    @Override
                    public HideLocationProtocol.HideLocationResult call(Object o) {
                        HideLocationProtocol protocol = new HideLocationProtocol();
                        HideLocationProtocol.HideLocationResult result = protocol.fetchHideLocation();
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HideLocationProtocol.HideLocationResult>() {
                    @Override
                    public void call(HideLocationProtocol.HideLocationResult result) {
                        // posHide 1 means hidden and nothing is uploaded. Any other value,
                        // including the 0 left by a failed fetch, falls through to uploadLocation,
                        // which then runs as a second, chained request.
                        if (result != null && result.posHide == 1) {
                            DebugLog.e(TAG, "隐藏了地理位置");

                        } else {
                            uploadLocation();
                        }
                    }
                });
        taskManager.add(subscription);
    }

    /**
     * Sends the current coordinates through LocationReportProtocol and passes 1 to the view on
     * status 1, otherwise 0. The view gets exactly one callback per request unless the request is
     * cancelled.
     */
    public void clearLocation() {
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, LocationReportProtocol.LocationReportResult>() {
                    @Override
                    public LocationReportProtocol.LocationReportResult call(Object o) {
                        LocationReportProtocol protocol = new LocationReportProtocol();
                        LocationReportProtocol.LocationReportResult result = protocol.reportLocation(locationInfo);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LocationReportProtocol.LocationReportResult>() {
                    @Override
                    public void call(LocationReportProtocol.LocationReportResult result) {
                        if (result != null && result.status == 1) {
                            DebugLog.e(TAG, "清除地理位置成功");
                            view.onClearLocationResult(1);

                        } else {
                            view.onClearLocationResult(0);
                        }
                    }
                });
        taskManager.add(subscription);
    }
}
