/*
 * Shows a run's map screen in one of two modes, chosen once by
 * PlaybackServiceUtil.isRunnerRunning() when the views are built. With a run active, a one-second
 * timer refreshes the duration, pace and step stats unless the run is paused. Once the map loads,
 * the fragment places start and end markers, fits the camera to RunModePlayer's track points,
 * redraws the stored route and registers a MapLocationUpdater that extends the route as new points
 * arrive. Without a run, it starts its own AMapLocationClient and moves a single marker and the
 * camera to each successful fix. Map-load and location callbacks first wait on an io thread for
 * the fragment's first start, then act on the main thread; onDestroyView releases the map view,
 * markers, subscriptions, callback and location client.
 */
package com.zaltatro.android.app.player.runmode.map;

import com.zaltatro.common.utils.DisplayUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zaltatro.android.common.delegate.DelegateFragment;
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

/**
 * Map screen for a run. With run mode on it draws the recorded track from RunModePlayer and
 * refreshes the stats; otherwise it runs its own AMapLocationClient and marks the current
 * position.
 */
public class MapViewFragment extends DelegateFragment implements
		AMapLocationListener, AMap.OnMapLoadedListener {

	private CustomFontTextView durationTv, speedTv;
	private AMap aMap;// 地图对象
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Polyline style shared by RunnerMapHelper and MapLocationUpdater; initRouteOptions builds it
	 * only in run mode, so it stays null otherwise.
	 */
	private PolylineOptions routeOptions;
	/**
	 * Kept so onDestroyView can unregister the same instance from RunModePlayer; it is only set
	 * when the map loads with a non-empty track.
	 */
	private MapLocationCallback mapLocationCallback;
	private TextView durationLabelTv;
	private TextView speedLabelTv;
	private TextView bpmLabelTv;
	private CustomFontTextView bpmTv;
	/**
	 * Latest successful fix in non-run mode, used by the locate button and cleared in
	 * onDestroyView.
	 */
	private AMapLocation lastLocation;
	private ImageView locationButton;
	private ImageView endButton;
	/**
	 * End-of-track marker created in onMapLoaded and handed to MapLocationUpdater, which moves it
	 * on later points.
	 */
	private Marker endMarker;
	private Subscription timerSubscription;
	/**
	 * Current-position marker for non-run mode only; created on the first successful fix, then
	 * moved on each later one.
	 */
	private Marker startMarker;
	private Subscription mapLoadSubscription;
	private Subscription locationSubscription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.run_map_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceKeys.RUN_MAP_SHOW));
		super.onViewCreated(view, savedInstanceState);
		// initViews runs first so the mode-dependent state (timer, route style or location client)
		// exists before the map is created and its load listener attached.
		initViews();
		initMap(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The title delegate must be enabled and initDelegates called before getTitleDelegate() is
		// configured, all before super.onActivityCreated.
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitleBackgroundColor(getResources().getColor(R.color.transparent));
		getTitleDelegate().setTitle("运动轨迹");
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setShadowVisible(false);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	private void initMap(Bundle savedInstanceState) {
		// TextureMapView needs its lifecycle forwarded: onCreate here, onResume and onPause in the
		// matching fragment callbacks, and onDestroy in onDestroyView.
		mapView = (TextureMapView) findViewById(R.id.run_map);
		mapView.onCreate(savedInstanceState);
		if (DebugLog.isDebug) {
			DebugLog.log("zhpu_mapview", "mMapView.onCreate");
		}

		aMap = mapView.getMap();
		// Registered before the rest of the setup so onMapLoaded can start the run-mode drawing
		// once tiles are ready.
		aMap.setOnMapLoadedListener(this);
		configMapUi();
		addBackgroundOverlay();
	}

	private void initViews() {
		durationTv = (CustomFontTextView) findViewById(R.id.duration_tv);
		speedTv = (CustomFontTextView) findViewById(R.id.speed_tv);
		bpmTv = (CustomFontTextView) findViewById(R.id.bpm_tv);
		durationLabelTv = (TextView) findViewById(R.id.duration_label_tv);
		speedLabelTv = (TextView) findViewById(R.id.speed_label_tv);
		bpmLabelTv = (TextView) findViewById(R.id.bpm_label_tv);

		if (PlaybackServiceUtil.isRunnerRunning()) {
			// The route style is built here because onMapLoaded and MapLocationUpdater draw with
			// it.
			startTimer();
			initRouteOptions();
		} else {
			locationClient = new AMapLocationClient(getContext());
			locationOption = new AMapLocationClientOption();
			if (DebugLog.isDebug) {
				DebugLog.log("zhpu_client", getClass().getName() + " "
						+ locationClient.toString());
			}

			// 设置高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// A fix is requested every 5000 ms, each delivered to onLocationChanged.
			locationOption.setInterval(5000);
			locationOption.setNeedAddress(true);

			// The listener and options are set before startLocation so the first fix reaches this
			// fragment.
			locationClient.setLocationListener(this);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}

		// Posted to run once after the current setup, which fills the stats even when the run is
		// paused and no timer is started.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				updateStats();
			}
		});
		locationButton = (ImageView) findViewById(R.id.iv_location);
		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable ignored) {
				}
				/**
				 * BI tag
				 * */
				BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceKeys.RUN_MAP_LOCATE_CLICK));

				// With a run, the camera fits all track points with 50 px padding when there are
				// two or more, zooms to the start point at level 18 when there is exactly one, and
				// stays put when there are none.
				if (PlaybackServiceUtil.isRunnerRunning()) {
					if (RunModePlayer.getTrackPoints(getContext()).size() > 1) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								RunnerMapHelper.getBounds(RunModePlayer
										.getTrackPoints(getContext())), 50));
					} else if (RunModePlayer.getTrackPoints(getContext()).size() == 1) {
						aMap.moveCamera(CameraUpdateFactory
								.newLatLngZoom(
										RunnerMapHelper.toLatLng(RunModePlayer
												.getStartPoint(getContext())), 18f));
					}
				} else {
					// Without a run it recentres on the last successful fix and does nothing
					// before the first one.
					if (lastLocation != null) {
						aMap.moveCamera(CameraUpdateFactory
								.newLatLngZoom(
										RunnerMapHelper.locationToLatLng(lastLocation), 18f));
					}
				}

			}
		});

		endButton = (ImageView) findViewById(R.id.iv_end);
		// Posted so the layout params are in place; the end button is pinned to the parent's top
		// with a top margin equal to the status bar height, e.g. a 72 px status bar gives a 72 px
		// margin.
		endButton.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) endButton
						.getLayoutParams();

				int he = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
				layoutParams.topMargin = he;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				if (DebugLog.isDebug) {
					DebugLog.log("zhpu_height", "he : " + he);
				}
				endButton.setLayoutParams(layoutParams);

			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable ignored) {
				}
				/**
				 * BI tag
				 * */
				BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceKeys.RUN_MAP_END_CLICK));

				finish();
			}
		});

	}

	private void addBackgroundOverlay() {

		// A 50 by 50 black bitmap stretched from latitude -89 to 90 and longitude -179 to 179, at
		// 0.65 transparency and zIndex 10, dims almost the whole base map; the route uses the same
		// zIndex.
		Bitmap emptyBitmap = Bitmap.createBitmap(50, 50,
				Bitmap.Config.ARGB_8888);
		emptyBitmap.eraseColor(Color.parseColor("#000000"));

		LatLngBounds bounds = new LatLngBounds(
				new LatLng(-89.0, -179.0), new LatLng(90.0, 179.0));
		aMap.addGroundOverlay(new GroundOverlayOptions().transparency(0.65f)
				.zIndex(10).positionFromBounds(bounds)
				.image(BitmapDescriptorFactory.fromBitmap(emptyBitmap)));
	}

	/**
	 * 配置地图属性UI
	 */
	private void configMapUi() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	private void updateStats() {
		// Only writes while a run is active, so in non-run mode the stat views keep their layout
		// text.
		if (PlaybackServiceUtil.isRunnerRunning()) {
			// Elapsed time arrives in milliseconds and is cut to whole seconds before formatting,
			// e.g. 125400 ms becomes 125 s.
			durationTv.setText(RunTimeFormatter.formatTime((int) (RunModePlayer
					.getElapsedTime(false) / 1000l)));

			speedTv.setText(String.valueOf(RunModePlayer.getPaceText(false)));

			// The step count is inserted into the run_mode_no_bpm format string.
			bpmTv.setText(String.format(
					getString(R.string.run_mode_no_bpm), RunModePlayer
							.getStepCount(false)));
		}
	}

	@Override
	public void onMapLoaded() {
		// waitForFragmentFirstStart is called on an io thread, and only after it returns does the
		// drawing step run on the main thread; the subscription is kept so onDestroyView can
		// cancel it.
		mapLoadSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {

			@Override
			public Object call(Object t) {
				waitForFragmentFirstStart();
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()) .subscribe(new Action1<Object>() {

			@Override
			public void call(Object t) {
				// Nothing is drawn for an empty track, so no location callback is registered in
				// that case either.
				if (RunModePlayer.isRunning()) {
                    if (!RunModePlayer.getTrackPoints(getContext()).isEmpty()) {
                        // Reuses the end marker if it already exists, otherwise creates it at the
                        // last track point.
                        if (endMarker != null) {
                            endMarker.setPosition(RunnerMapHelper
                                    .toLatLng(RunModePlayer.getEndPoint(getContext())));
                        } else {
                            endMarker = RunnerMapHelper
                                    .addMarker(aMap, RunnerMapHelper.toLatLng(RunModePlayer
                                                    .getEndPoint(getContext())),
                                            R.drawable.end_position);

                        }
                        // The start marker's handle is not kept; aMap.clear() in onDestroyView
                        // removes it with everything else.
                        RunnerMapHelper.addMarker(aMap, RunnerMapHelper
                                        .toLatLng(RunModePlayer.getStartPoint(getContext())),
                                R.drawable.start_postion);

                        // Two or more points fit the camera to their bounds, falling back to the
                        // start point at zoom 18 when getBounds returns null; a single point zooms
                        // straight to the start.
                        if (RunModePlayer.getTrackPoints(getContext()).size() > 1) {
                            LatLngBounds bounds = RunnerMapHelper
                                    .getBounds(RunModePlayer.getTrackPoints(getContext()));

                            if (bounds != null) {
                                aMap.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(bounds, 50));
                            } else {
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        RunnerMapHelper.toLatLng(
                                                RunModePlayer
                                                        .getStartPoint(getContext())), 18f));
                            }
                        } else {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    RunnerMapHelper.toLatLng(
                                            RunModePlayer.getStartPoint(getContext())),
                                    18f));
                        }
                        // Once the first location has been handled, earlier points exist, so the
                        // whole stored track is redrawn; before that, the updater's first fix
                        // places the start marker instead.
                        if (!RunModePlayer.isFirstLocation()) {
                            // 当地图加载完成时
                            // 重新读取历史数据 重新绘制
                            RunnerMapHelper.drawRoute(aMap,
                                    routeOptions, RunModePlayer
                                            .getTrackPoints(getContext()));
                        }
                        // Created after endMarker is set, so the updater gets the marker it moves
                        // on each later fix.
                        mapLocationCallback = new MapLocationUpdater(
                                MapViewFragment.this,
                                aMap,
                                endMarker,
                                routeOptions);
                        RunModePlayer
                                .registerMapLocationCallback(mapLocationCallback);
                        if (DebugLog.isDebug) {
                            DebugLog.log("zhpu_location",
                                    "map is loaded");
                        }
                    }
                }
			}
		});

	}

	@Override
	public void onLocationChanged(final AMapLocation location) {
		// The same io-thread wait as onMapLoaded. Each new fix overwrites locationSubscription, so
		// onDestroyView cancels only the latest pending step.
		locationSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {

			@Override
			public Object call(Object t) {
				waitForFragmentFirstStart();
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Object>() {

			@Override
			public void call(Object t) {
				// Error code 0 marks a successful fix; any other code only shows a toast and
				// leaves lastLocation and the marker unchanged.
				if (location.getErrorCode() == 0) {
					lastLocation = location;
					// 如果定位成功，在地图上标记当前定位点，并将区域移动到当前定位点
					if (DebugLog.isDebug) {
						DebugLog.log("zhpu_map", "location is success");
					}

					// One marker is reused across fixes: it is created on the first success and
					// moved afterwards.
					if (startMarker != null) {
						startMarker.setPosition(RunnerMapHelper
								.locationToLatLng(location));
					} else {
						startMarker = RunnerMapHelper
								.addMarker(aMap, RunnerMapHelper
										.locationToLatLng(location), R.drawable.start_postion);
					}

					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							RunnerMapHelper.locationToLatLng(location), 18f));
				} else {
					ToastUtils.show(getContext(), "定位失败");
				}
				
			}
		});
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Forwarded so the map view pauses and resumes with the fragment.
		mapView.onPause();
		if (DebugLog.isDebug) {
			DebugLog.log("zhpu_mapview", "mMapView.onPause");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		if (DebugLog.isDebug) {
			DebugLog.log("zhpu_mapview", "mMapView.onResume");
		}
	}

	private void startTimer() {
		// The pause state is read only here, so a run paused at startup gets no timer and keeps
		// the single update posted from initViews; otherwise ticks start at 0 ms and repeat every
		// 1000 ms on the main thread.
		if (!RunModePlayer.isRunPaused()) {
			timerSubscription = Observable.interval(0l,
					1000l, TimeUnit.MILLISECONDS).observeOn(
					AndroidSchedulers.mainThread()).subscribe(
							new Action1() {
								
								@Override
								public void call(Object data) {
									// The tick count is ignored; each tick just refreshes the
									// stats.
									updateTimer((Long) data);
								}

								private void updateTimer(Long data) {
									updateStats();
								}
							});
		}
	}

	@Override
	public boolean canSlide() {
		return false;
	}

	private TextureMapView mapView;

	private void initRouteOptions() {
		// Width 12 and zIndex 10, the same layer as the dimming overlay from addBackgroundOverlay.
		routeOptions = new PolylineOptions();
		routeOptions.width(12);
		routeOptions.zIndex(10);
		routeOptions.color(Color.parseColor("#ff7626"));
	}

	/**
	 * Static, and holds everything through weak references, so the callback registered with
	 * RunModePlayer never keeps the fragment, map, route options or end marker alive. It gives up
	 * if the fragment, map or options are gone or the fragment is no longer alive.
	 */
	private static class MapLocationUpdater extends MapLocationCallback {

		private WeakReference<MapViewFragment> fragmentRef;
		private WeakReference<AMap> mapRef;
		private WeakReference<PolylineOptions> optionsRef;
		private WeakReference<Marker> markerRef;

		
		
		public MapLocationUpdater(MapViewFragment fragment, AMap map,
				Marker endMarker, PolylineOptions routeOptions) {
			fragmentRef = new WeakReference<MapViewFragment>(fragment);
			mapRef = new WeakReference<AMap>(map);
			markerRef = new WeakReference<Marker>(endMarker);
			optionsRef = new WeakReference<PolylineOptions>(routeOptions);
		}

		@Override
		public void onLocationUpdate(final KGMaplocation location)
				throws RemoteException {
			// The superclass handler runs before any map work.
			super.onLocationUpdate(location);
			// Each weak reference is read once into a local, so the objects stay reachable for the
			// rest of this call and for the posted Runnable.
			final MapViewFragment fragment = fragmentRef.get();
			final AMap map = mapRef.get();
			final PolylineOptions options = optionsRef.get();
			final Marker marker = markerRef.get();

			// Stops quietly when the fragment is gone or no longer alive, or when the map or route
			// style has been collected.
			if (fragment == null || !fragment.isAlive() || map == null
					|| options == null) {
				return;
			}

			// Map changes are posted through the fragment's runOnUITread rather than made in this
			// callback.
			fragment.runOnUITread(new Runnable() {

				@Override
				public void run() {
					if (location.getErrorCode() == 0) {
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						// The first fix of a run clears the shared first-location flag, places the
						// start marker and zooms to it; later fixes move the end marker and append
						// a route point.
						if (RunModePlayer.isFirstLocation()) {
							RunModePlayer
									.setFirstLocation(false);
							RunnerMapHelper.addMarker(
									map,
									latLng,
									R.drawable.start_postion);

							map.moveCamera(CameraUpdateFactory
									.newLatLngZoom(
											latLng,
											18f));
						} else {
							marker.setPosition(latLng);
							
							RunnerMapHelper.addRoutePoint(
									map, options,
									latLng);
						}

						// After either path the camera is fitted to all track points with 50 px
						// padding, or zoomed to the start point when getBounds returns null, which
						// replaces any camera move made just above.
						LatLngBounds bounds = RunnerMapHelper
								.getBounds(RunModePlayer
										.getTrackPoints(fragment.getContext()));
						if (bounds != null) {
							map.moveCamera(CameraUpdateFactory
									.newLatLngBounds(
											bounds,
											50));
						} else {
							map.moveCamera(CameraUpdateFactory
									.newLatLngZoom(
											RunnerMapHelper
													.toLatLng(RunModePlayer
															.getStartPoint(fragment.getContext())),
											18f));
						}
					}

					if (DebugLog.isDebug) {
						DebugLog.log("zhpu_location_change",
								location.toString());
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		// The map view is destroyed first, then detached from its parent so the view can be
		// released.
		if (mapView != null) {
			mapView.onDestroy();
			if (DebugLog.isDebug) {
				DebugLog.log("zhpu_mapview", "mMapView.onDestroy");
			}
		}
		ViewGroup root = (ViewGroup) mapView.getParent();
		if (root != null) {
			root.removeView(mapView);
		}
		super.onDestroyView();
		// Unregistering stops RunModePlayer from calling the updater after the view is gone.
		RunModePlayer.unregisterMapLocationCallback(mapLocationCallback);
		lastLocation = null;

		// Markers are destroyed and nulled before the map is cleared, so none is reused after a
		// view is recreated.
		if (endMarker != null) {
			endMarker.destroy();
			endMarker = null;
		}

		if (startMarker != null) {
			startMarker.destroy();
			startMarker = null;
		}

		if (aMap != null) {
			aMap.clear();
		}

		// Cancelling these subscriptions stops timer ticks and any pending map-load or location
		// steps from touching the destroyed views.
		if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
			timerSubscription.unsubscribe();
		}

		if (mapLoadSubscription != null && !mapLoadSubscription.isUnsubscribed()) {
			mapLoadSubscription.unsubscribe();
		}
		
		if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
			locationSubscription.unsubscribe();
		}

		// The client is stopped, then destroyed and nulled together with its options, so it is
		// never restarted after destruction.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
}
