/*
 * Shows a run's track on a full-screen AMap map, in one of two modes chosen in initViews by
 * PlaybackServiceUtil.isRunnerRunning. In run mode, stats refresh every second from RunModePlayer.
 * Once the map loads, onMapLoaded places markers, the saved polyline and the camera, then
 * registers a TrackLocationCallback that extends the track as fixes arrive. Otherwise the activity
 * starts its own location client, and onLocationChanged moves a start marker and the camera to
 * each successful fix. The map view's lifecycle follows the activity's, and onDestroy unregisters
 * the callback, cancels the Rx subscriptions and stops the client.
 */
package com.zaltatro.android.app.player.runmode.map;

import com.zaltatro.common.utils.DisplayUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.android.app.player.runmode.common.RunTimeFormatter;
import com.zaltatro.android.app.player.runmode.player.RunModePlayer;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.netmusic.radio.runner.RunnerMapHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapViewActivity extends KGSwipeBackActivity implements AMapLocationListener, AMap.OnMapLoadedListener {

    private TextureMapView mapView;
    private TextView durationLabel;
    private TextView speedLabel;
    private TextView bpmLabel;
    private ImageView locationButton;
    private ImageView endButton;
    private CustomFontTextView durationText;
    private CustomFontTextView speedText;
    private CustomFontTextView bpmText;
    /**
     * Taken from mapView in initMap, which onCreate calls after initViews; view callbacks that use
     * it only run later.
     */
    private AMap aMap;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Filled only by this activity's own location client, so it stays null in run mode; the locate
     * button falls back to it outside run mode.
     */
    private AMapLocation lastLocation;
    private Subscription statsTimerSubscription;
    private Subscription locationSubscription;
    private Subscription mapLoadSubscription;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Created only in run mode by initPolyline; onMapLoaded and TrackLocationCallback draw the
     * track with it.
     */
    private PolylineOptions polylineOptions;
    /**
     * Assigned only in onMapLoaded when a run has track points; otherwise it is still null when
     * onDestroy unregisters it.
     */
    private MapLocationCallback mapLocationReceiver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.run_map_fragment);
        initViews();
        // The map is set up after initViews, so the polyline options and stat views already exist
        // when onMapLoaded fires.
        initMap(bundle);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBackgroundColor(getResources().getColor(R.color.transparent));
        getTitleDelegate().setTitle("运动轨迹");
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setRightButtonVisible(false);
        adjustTitleBar();
        setSwipeBackEnable(false);
    }

    /**
     * Stretches the title frame across the bar and centres the title text inside it.
     */
    private void adjustTitleBar() {
        FrameLayout titleTextFrame = (FrameLayout) findViewById(R.id.common_title_bar_text_frame);
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) titleTextFrame.getLayoutParams();
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is set equal to the left margin, so the text is centred between equal
        // insets; for example, a left margin of 48 gives 48 on both sides.
        frameParams.setMargins(frameParams.leftMargin,frameParams.topMargin,frameParams.leftMargin,frameParams.bottomMargin);
        titleTextFrame.setLayoutParams(frameParams);
        TextView titleText = (TextView) findViewById(R.id.common_title_bar_text);
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        textParams.gravity = Gravity.CENTER;
        titleText.setLayoutParams(textParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before super.onDestroy, while the activity is still intact.
        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroy();
        getTitleDelegate().release();
        // Unregistering here stops RunModePlayer from delivering fixes to a map that is being
        // torn down.
        RunModePlayer.unregisterMapLocationCallback(mapLocationReceiver);
        lastLocation = null;
        if (endMarker != null) {
            endMarker.destroy();
        }
        if (startMarker != null) {
            startMarker.destroy();
            startMarker = null;
        }

        // Clearing the map removes overlays that have no field of their own, such as the start
        // marker added in onMapLoaded and the drawn polyline.
        if (aMap != null) {
            aMap.clear();
        }

        // Cancelling these drops any main-thread action still pending, so it can't touch the map
        // after teardown.
        if (statsTimerSubscription != null && !statsTimerSubscription.isUnsubscribed()) {
            statsTimerSubscription.unsubscribe();
        }

        if (mapLoadSubscription != null && !mapLoadSubscription.isUnsubscribed()) {
            mapLoadSubscription.unsubscribe();
        }

        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }

        // The client exists only outside run mode.
        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位客户端
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onLocationChanged(final AMapLocation location) {

        // The io-thread map step does no work; the chain only moves handling of the fix onto the
        // main thread, where marker and camera calls are made. Each fix replaces
        // locationSubscription, so onDestroy cancels only the latest one.
        locationSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A failed fix only shows a toast, and with the 5-second interval this can happen
                // again on each failed attempt.
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    lastLocation = location;
                    if (DebugLog.enabled) {
                        DebugLog.log("tracker_map", "location is success");
                    }
                    if (startMarker != null) {
                        startMarker.setPosition(RunnerMapHelper.toLatLng(location));
                    } else {
                        startMarker = RunnerMapHelper.addMarker(aMap, RunnerMapHelper.toLatLng(location), R.drawable.start_postion);
                    }

                    // The camera recentres at zoom 18 on every successful fix.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(location), 18));

                } else {
                    ToastUtils.show(getContext(), "定位失败");
                }
            }
        });
    }

    @Override
    public void onMapLoaded() {
        // Same thread hop as onLocationChanged: the io step is empty, and the drawing runs on the
        // main thread.
        mapLoadSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Nothing is drawn and no callback is registered unless a run is active and
                // already has at least one track point.
                if (RunModePlayer.isRunning() && !RunModePlayer.getTrackPoints(getContext()).isEmpty()) {
                    if (endMarker != null) {
                        endMarker.setPosition(RunnerMapHelper.toLatLng(RunModePlayer.getEndPoint(getContext())));
                    } else {
                        endMarker = RunnerMapHelper.addMarker(aMap, RunnerMapHelper.toLatLng(RunModePlayer.getEndPoint(getContext())), R.drawable.end_position);
                    }
                    // This start marker is kept in no field, so only aMap.clear in onDestroy
                    // removes it.
                    RunnerMapHelper.addMarker(aMap, RunnerMapHelper.toLatLng(RunModePlayer.getStartPoint(getContext())), R.drawable.start_postion);

                    // With two or more points, the camera fits their bounds with 50 px padding.
                    // With one point, or when getBounds returns null, it centres on the start
                    // point at zoom 18.
                    if (RunModePlayer.getTrackPoints(getContext()).size() > 1) {
                        LatLngBounds latLngBounds = RunnerMapHelper.getBounds(RunModePlayer.getTrackPoints(getContext()));
                        if (latLngBounds != null) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
                        } else {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(RunModePlayer.getStartPoint(getContext())), 18));
                        }
                    } else {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(RunModePlayer.getStartPoint(getContext())), 18));
                    }

                    // The stored track is drawn only once the first fix has been consumed; before
                    // that, TrackLocationCallback adds the start marker when the first fix
                    // arrives.
                    if (!RunModePlayer.isFirstLocation()) {
                        RunnerMapHelper.drawPolyline(aMap, polylineOptions, RunModePlayer.getTrackPoints(getContext()));
                    }

                    // The end marker is passed in so the callback can move it on each later fix.
                    mapLocationReceiver = new TrackLocationCallback(MapViewActivity.this, aMap, endMarker, polylineOptions);
                    RunModePlayer.registerMapLocationCallback(mapLocationReceiver);

                    if (DebugLog.enabled) {
                        DebugLog.log("tracker_location", "map is loaded");
                    }
                }
            }
        });
    }

    private void initViews() {
        durationText = (CustomFontTextView) findViewById(R.id.duration_tv);
        speedText = (CustomFontTextView) findViewById(R.id.speed_tv);
        bpmText = (CustomFontTextView) findViewById(R.id.bpm_tv);
        durationLabel = (TextView) findViewById(R.id.duration_label_tv);
        speedLabel = (TextView) findViewById(R.id.speed_label_tv);
        bpmLabel = (TextView) findViewById(R.id.bpm_label_tv);

        // In run mode the track and stats come from RunModePlayer. Otherwise this activity runs
        // its own high-accuracy client every 5 seconds, and lastLocation is filled only from that
        // client.
        if (PlaybackServiceUtil.isRunnerRunning()) {
            // startStatsTimer adds a timer only when the run isn't paused.
            startStatsTimer();

            initPolyline();
        } else {
            locationClient = new AMapLocationClient(getContext());
            locationOption = new AMapLocationClientOption();
            if (DebugLog.enabled) {
                DebugLog.log("tracker_client", this.getClass().getName() + " " + locationClient.toString());
            }
            // 设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.
                    Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            locationOption.setInterval(5 * 1000);
            // 设置返回地址信息
            locationOption.setNeedAddress(true);
            // 设置定位监听
            locationClient.setLocationListener(MapViewActivity.this);
            // 给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }

        // Posted so the stats are filled once even when no timer runs, as for a paused run;
        // outside run mode updateRunStats does nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateRunStats();
            }
        });

        locationButton = (ImageView) findViewById(R.id.iv_location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceKeys.RUN_MAP_LOCATE_CLICK));
                // In run mode, two or more points fit the camera to the track, one point centres
                // on the start at zoom 18, and an empty track leaves the camera as it is. Outside
                // run mode the camera moves only after the first successful fix.
                if (PlaybackServiceUtil.isRunnerRunning()) {
                    if (RunModePlayer.getTrackPoints(getContext()).size() > 1) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(RunnerMapHelper.getBounds(RunModePlayer.getTrackPoints(getContext())), 50));
                    } else if (RunModePlayer.getTrackPoints(getContext()).size() == 1) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(RunModePlayer.getStartPoint(getContext())), 18));
                    }
                } else if (lastLocation != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(lastLocation), 18));
                }
            }
        });

        endButton = (ImageView) findViewById(R.id.iv_end);

        // Posted so the button's layout params are read after it is laid out; its top margin
        // becomes the status-bar height, and -1 is RelativeLayout.TRUE for the top-alignment rule.
        endButton.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) endButton.getLayoutParams();
                int he = DisplayUtils.getStatusBarHeight(KGApplication.getContext());

                params.topMargin = he;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                if (DebugLog.enabled) {
                    DebugLog.log("tracker_height", "he : " + he);
                }

                endButton.setLayoutParams(params);
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceKeys.RUN_MAP_CLOSE_CLICK));
                finish();
            }
        });
    }

    private void initMap(Bundle bundle) {
        // The saved bundle goes to the map view before the map is taken from it.
        mapView = (TextureMapView) findViewById(R.id.run_map);
        mapView.onCreate(bundle);

        if (DebugLog.enabled) {
            DebugLog.log("3dmap", "mMapView.onCreate");
        }

        aMap = mapView.getMap();
        // Must be set before the map finishes loading, or onMapLoaded, which draws the run track,
        // never fires.
        aMap.setOnMapLoadedListener(this);
        configureMapUi();
        addTransparentOverlay();
    }

    private void addTransparentOverlay() {
        // A 50x50 black bitmap is stretched over bounds from latitude -89 to 90 and longitude -179
        // to 179, at 0.65 transparency and zIndex 10, the same zIndex as the track polyline.
        Bitmap output = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        output.eraseColor(Color.parseColor("#000000"));
        LatLngBounds bounds = new LatLngBounds(new LatLng(-89, -179), new LatLng(90, 179));
        aMap.addGroundOverlay(new GroundOverlayOptions()
                .transparency(0.65f)
                .zIndex(10)
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(output)));
    }

    private void configureMapUi() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 不显示定位按钮
        aMap.setMyLocationEnabled(true); //显示定位层
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放控制按钮
    }

    private void updateRunStats() {
        if (PlaybackServiceUtil.isRunnerRunning()) {
            // Elapsed time is in milliseconds and goes to formatTime as whole seconds; for
            // example, 125000 ms becomes 125.
            durationText.setText(RunTimeFormatter.formatTime((int) (RunModePlayer.getElapsedTime(false) / 1000)));
            speedText.setText(String.valueOf(RunModePlayer.getPaceText(false)));
            // The step count is filled into the run_mode_no_bpm format string.
            bpmText.setText(String.format(getString(R.string.run_mode_no_bpm), RunModePlayer.getStepCount(false)));
        }
    }

    private void startStatsTimer() {
        if (!RunModePlayer.isRunPaused()) {
            // An initial delay of 0 gives one refresh at once, then one every 1000 ms, each
            // delivered on the main thread. A run that is paused when the activity opens gets no
            // timer, so its stats stay at the one-time posted values.
            statsTimerSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onTick(aLong);
                        }

                        // The tick count passed in is ignored; each tick only refreshes the stats.
                        public void onTick(Long millisUntilFinished) {
                            updateRunStats();
                        }


                    });
        }
    }

    private void initPolyline() {
        // Width 12 and zIndex 10 place the track at the same zIndex as the dark overlay from
        // addTransparentOverlay.
        polylineOptions = new PolylineOptions();
        polylineOptions.width(12);
        polylineOptions.zIndex(10);
        polylineOptions.color(Color.parseColor("#ff7626"));
    }

    // holds the activity and map weakly so the registered callback does not leak them
    private static class TrackLocationCallback extends MapLocationCallback {
        /**
         * All four references are weak, so the callback can run after any of these objects is
         * collected; onLocationUpdate checks them first.
         */
        private WeakReference<MapViewActivity> activityRef;
        private WeakReference<AMap> mapRef;
        private WeakReference<Marker> markerRef;
        private WeakReference<PolylineOptions> polylineRef;

        public TrackLocationCallback(MapViewActivity activity, AMap map, Marker marker, PolylineOptions options) {
            activityRef = new WeakReference<>(activity);
            mapRef = new WeakReference<>(map);
            markerRef = new WeakReference<>(marker);
            polylineRef = new WeakReference<>(options);
        }

        /**
         * Does nothing when the activity, map or polyline has been collected. Otherwise all map
         * work is posted to the activity's UI thread.
         */
        @Override
        public void onLocationUpdate(final KGMaplocation location) throws RemoteException {
            super.onLocationUpdate(location);
            final MapViewActivity activity = activityRef.get();
            final AMap map = mapRef.get();
            final PolylineOptions polyline = polylineRef.get();
            final Marker marker = markerRef.get();
            if (activity != null && map != null && polyline != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only fixes with error code 0 are drawn; every fix is still logged when
                        // debugging is on.
                        if (location.getErrorCode() == 0) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            // The first fix of a run clears RunModePlayer's first-location flag,
                            // places the start marker and centres on it. Each later fix moves the
                            // end marker and appends a point to the polyline.
                            if (RunModePlayer.isFirstLocation()) {
                                RunModePlayer.setFirstLocation(false);
                                RunnerMapHelper.addMarker(map, latLng, R.drawable.start_postion);
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                            } else {
                                marker.setPosition(latLng);
                                RunnerMapHelper.addPolylinePoint(map, polyline, latLng);
                            }

                            // After each drawn fix, the camera fits the bounds of all stored track
                            // points with 50 px padding. If getBounds returns null, it centres on
                            // the start point at zoom 18 instead.
                            LatLngBounds latLngBounds = RunnerMapHelper.getBounds(RunModePlayer.getTrackPoints(activity));
                            if (latLngBounds != null) {
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
                            } else {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(RunnerMapHelper.toLatLng(RunModePlayer.getStartPoint(activity)), 18));
                            }
                        }

                        if (DebugLog.enabled) {
                            DebugLog.log("tracker_location_change", location.toString());
                        }
                    }
                });
            }
        }
    }
}
