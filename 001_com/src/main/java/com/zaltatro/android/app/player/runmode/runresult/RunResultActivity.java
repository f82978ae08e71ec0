/*
 * Shows the summary screen after a run: distance, duration, speed and beats per minute, the songs
 * played, a map of the route and the user's avatar. onCreate binds the views, loads the avatar,
 * then populateViews reads the result data, fills the texts and song list and creates the AMap
 * view. When the map finishes loading, onMapLoaded draws the route from RunModePlayer's locations
 * and schedules a map screenshot, which onMapScreenShot retries until one succeeds; gym mode shows
 * a default picture instead. Clicks go through onClick to share the result, queue the songs, or
 * pick a new picture via the camera, the album and a crop step handled in onActivityResult. A
 * lazily created presenter does playback, image display and closing, and onDestroy releases it and
 * clears RunModePlayer's run data.
 */
package com.zaltatro.android.app.player.runmode.runresult;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.BitmapUtils3;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.runmode.RunModeImageView;
import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.android.app.player.runmode.common.MapViewWithoutLogo;
import com.zaltatro.android.app.player.runmode.player.RunModePlayer;
import com.zaltatro.android.app.player.runmode.runresult.contract.RunResultController;
import com.zaltatro.android.app.player.runmode.runresult.contract.RunResultView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.netmusic.radio.runner.RunningConstants;
import com.zaltatro.android.netmusic.radio.runner.RunnerMapHelper;
import com.zaltatro.common.constant.AppConstants;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Date;

public class RunResultActivity extends KGSwipeBackActivity implements View.OnClickListener, AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, RunResultView {
    /**
     * Beats per minute from the extras or saved state; shown through a format string and passed on
     * to the share screen.
     */
    private int bpm;
    private KGRecyclerView songList;
    private FrameLayout shareContainer;
    private RunnerResultSongAdapter songAdapter;
    private MapViewWithoutLogo mapView;
    private RunModeImageView routePicView;
    private AMap map;
    /**
     * The run's songs. Set from saved state in loadResultData, otherwise from
     * RunModePlayer.getRunPlaylist in populateViews. Null or empty leads to the empty-list view,
     * and every song-dependent branch checks for that first.
     */
    private KGMusicWrapper[] songs;
    private RelativeLayout distanceLayout;
    /**
     * The bundle given to onCreate. Kept because loadResultData, populateViews and
     * mapView.onCreate all read it later; null means a fresh launch.
     */
    private Bundle savedState;
    private OptionListDialog imagePickerDialog;
    /**
     * True when the audio settings report the run was not outside. It is only set inside
     * loadResultData, so it holds false until populateViews has run. In gym mode no route
     * screenshot is taken and a default picture replaces the map.
     */
    private boolean isGym;
    /**
     * distance, speed and duration arrive as ready-made strings and are shown and forwarded
     * without parsing.
     */
    private String distance;
    private String speed;
    private String duration;


    private KGTransButton shareButton;

    private KGCommonCircularImageView avatarView;

    private ImageView changePicView;

    private TextView titleView;

    private CustomFontTextView distanceText;
    private CustomFontTextView distanceDataText;

    private CustomFontTextView durationText;
    private TextView durationLabel;

    private CustomFontTextView speedText;
    private TextView speedLabel;

    private CustomFontTextView bpmText;
    private TextView bpmLabel;

    /**
     * Set by the first screenshot callback whose state reports success. Once true, later callbacks
     * do nothing, and failed attempts are only retried while it is false.
     */
    private boolean screenShotDone = false;

    /**
     * Picture file handed to the share screen. It starts at the outdoor route image path, becomes
     * the gym path in gym mode, and is replaced by the path returned from the crop step.
     */
    private String imagePath = RunningConstants.IMAGE_PATH;

    private View normalModeView;
    private TextView tipsText;
    private TextView tipsText2;

    /**
     * Formatted distance phrase, built in populateViews and reused inside the song tip strings.
     */
    private String distanceTips;

    /**
     * Created lazily; read it through getPresenter unless getPresenter has already run in the same
     * method.
     */
    private RunResultController presenter;

    private KGTransImageView closeButton;
    private RelativeLayout resultLayout;

    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_runmode_result_fragment);
        savedState = savedInstanceState;
        initTitleBar();
        // avatarView is only looked up in bindViews, which initTitleBar calls at its end, so this
        // call has to come after initTitleBar.
        loadAvatar();
        // populateViews also sets isGym and creates the map, so the gym check below has to come
        // after it.
        populateViews();
        // 请勿删除下句
        setSwipeBackEnable(false);
        // Gym runs have no route, so the default drawable replaces the map and is also written as
        // a PNG to the gym image path; that way the path sent to the share screen points at a real
        // file.
        if (isGym) {
            imagePath = AppConstants.GYM_IMAGE_PATH;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playlist_default_icon);
            showRoutePicture(bitmap, false);
            com.zaltatro.common.utils.ImageUtil.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.PNG);
        }

        if (DebugLog.isDebug) {
            DebugLog.d("RunnerResultFragment", "savedInstanceState is null: " + (savedInstanceState == null));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mapView.onDestroy pairs with the mapView.onCreate in initMap. The map is cleared and
        // both fields are dropped together, and only when both exist.
        super.onDestroy();
        if (mapView != null && map != null) {
            mapView.onDestroy();
            map.clear();
            mapView = null;
            map = null;
        }
        // Releases the title delegate that initTitleBar enabled.
        getTitleDelegate().release();

        // The run's start and end points, route and songs are read through RunModePlayer. They
        // are cleared only when this screen goes away.
        clearRunData();
        releasePresenter();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored. Close and back share one path,
     * share opens RunShareActivity, the play-later button queues songs, and change picture opens
     * the picture dialog.
     */
    public void onClickImplOnRunResultActivity(View v) {
        if (v != null) {
            int id = v.getId();
            if (R.id.close_iv == id) {
                onCloseRequested();
            } else if (R.id.share_btn == id) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_SHARE_CLICK));
                Bundle data = new Bundle();
                // The share screen gets up to three leading songs, the full array, a count that is
                // 0 when songs is null, the result strings, bpm, and imagePath, or an empty string
                // when imagePath is empty.
                data.putParcelableArrayList("run_result_top3_music", getTopThreeSongs());
                data.putParcelableArray("run_result_song_list", songs);
                data.putInt("run_result_total_music_count", songs != null ? songs.length : 0);
                data.putString("run_result_duration", duration);
                data.putString("run_result_distance", distance);
                data.putInt("run_result_bpm", bpm);
                data.putString("run_result_speed", speed);
                data.putString("run_img_path", TextUtils.isEmpty(imagePath) ? "" : imagePath);
                Intent shareIntent = new Intent(context, RunShareActivity.class);
                shareIntent.putExtras(data);
                startActivity(shareIntent);
            } else if (R.id.btn_play_later == id) {

                // With no songs or no adapter the click does nothing; the adapter exists only when
                // songs was non-empty in populateViews.
                if (songs == null || (songs != null && songs.length <= 0) || songAdapter == null) {
                    return;
                }

                // An adapter holding nothing shows a toast. Otherwise the adapter's current songs,
                // not the songs field, are added to the playback queue.
                if (songAdapter.getCount() <= 0) {
                    ToastUtils.show(getBaseActivity(), R.string.select_audio_to_insert);
                } else {
                    KGMusicWrapper[] songs = songAdapter.getSongs();
                    if (songs != null && songs.length > 0) {
                        PlaybackServiceUtil.addSongs(getBaseActivity(), songAdapter.getSongs(), false, false,
                                true, getBaseActivity().getMusicFeesDelegate());
                    }
                    setShareEnabled(false);
                }
            } else if (R.id.change_pic == id){
                if (DebugLog.isDebug) {
                    DebugLog.d("zhpu_run", "change pic");
                }
                // The picture that is finally chosen comes back through onActivityResult or
                // through the dialog's default option.
                showPhotoDialog();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_CHANGE_PIC_CLICK));

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 11: 相册, 12: 拍照, 13: 裁剪
        if (data == null) {
            // 异常情况处理
            if (requestCode == 12 && FileUtils.exists(CameraUtils.capturePath)) {
                Intent it = CameraUtils.createIntent(getBaseActivity(), CropImage.class);
                it.setData(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                startActivityForResult(it, 13);
                CameraUtils.photoTaken = false;
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11: {
                    Intent it = CameraUtils.createIntent(getBaseActivity(), CropImage.class);
                    it.setData(data.getData());
                    startActivityForResult(it, 13);
                    break;
                }
                case 12:
                    // The camera result goes on to the crop step only when both the photoTaken
                    // flag and the capture file are present.
                    if (CameraUtils.photoTaken && FileUtils.exists(CameraUtils.capturePath)) {
                        Intent it2 = CameraUtils.createIntent(getBaseActivity(), CropImage.class);
                        it2.setData(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                        startActivityForResult(it2, 13);
                        CameraUtils.photoTaken = false;
                    }
                    break;
                case 13: {
                    // The crop screen returns the saved file path in the "data" extra; it becomes
                    // imagePath and is shown through the presenter as a non-default image.
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        imagePath = extra.getString("data");
                        showImage(imagePath, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; like the close button, it asks the presenter
        // to prepare and show a closing dialog.
        onCloseRequested();
    }

    @Override
    public void onMapLoaded() {
        if (DebugLog.isDebug) {
            DebugLog.d("RunnerResultFragment", "onMapLoaded");
        }
        // 在地图加载完成后，绘制运动路线
        if (DisplayUtils.isNetworkAvailable(getBaseActivity()) && LoginManager.isLoggedIn()) {
            AMapLocation start = RunModePlayer.getStartLocation(getBaseActivity());
            AMapLocation end = RunModePlayer.getEndLocation(getBaseActivity());

            // Both end points are needed for the two markers; if either is missing nothing is
            // drawn.
            if (start != null && end != null) {

                if (DebugLog.isDebug) {
                    DebugLog.d("RunnerResultFragment", "onMapLoaded succ");
                }

                com.amap.api.maps.model.LatLng startLatLng = new LatLng(start.getLatitude(), start.getLongitude());
                com.amap.api.maps.model.LatLng endLatLng = new LatLng(end.getLatitude(), end.getLongitude());

                ArrayList<com.amap.api.maps.model.LatLng> routePoints = RunModePlayer.getRoutePoints(getBaseActivity());

                // Bounds are computed before the point count is checked, but they are used only in
                // the branch with at least two points.
                LatLngBounds bounds = RunnerMapHelper.getBounds(routePoints);

                // 添加坐标点
                RunnerMapHelper.addMarker(map, startLatLng, R.drawable.start_postion);
                RunnerMapHelper.addMarker(map, endLatLng, R.drawable.end_position);
                // 绘制线条
                RunnerMapHelper.drawRoute(map, routePoints);
                // 移动地图,没有所有点
                if (routePoints != null && routePoints.size() > 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            RunnerMapHelper.toLatLng(RunModePlayer.getStartLocation(getBaseActivity())), 18.0f));
                }

                // The screenshot is requested only after the markers, the route and the camera
                // move have been issued.
                scheduleScreenShot();
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.d("RunnerResultFragment", "onMapLoaded error");
                }
            }

        }

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        if (DebugLog.isDebug) {
            DebugLog.d("RunnerResultFragment", "onMapScreenShot1");
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int state) {
        if (DebugLog.isDebug) {
            DebugLog.d("RunnerResultFragment", "onMapScreenShot2");
        }
        // Any state other than success schedules another attempt, and this goes on for each failed
        // callback until one succeeds.
        if (!screenShotDone) {
            // 1 表示截屏成功
            if (state == 1) {

                if (DebugLog.isDebug) {
                    DebugLog.d("RunnerResultFragment", "onMapScreenShot success");
                }

                // The flag is set before the bitmap is checked, so a null or recycled bitmap on a
                // successful state ends the attempts without saving anything.
                screenShotDone = true;
                if (bitmap != null && !bitmap.isRecycled()) {
                    RunnerMapHelper.saveScreenShot(getBaseActivity(), bitmap);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("RunnerResultFragment", "onMapScreenShot bmp is null");
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.d("RunnerResultFragment", "onMapScreenShot failed");
                }
                scheduleScreenShot();

            }
        }
    }

    @Override
    public AbsBaseActivity getBaseActivity() {
        return this;
    }

    public void setShareEnabled(boolean enabled) {

    }

    @Override
    public void setSongPlaying(boolean playing) {
        // Before the adapter exists, or when the song list was empty, the playing state is
        // dropped.
        if (songAdapter != null) {
            songAdapter.setPlaying(playing);
        }
    }

    @Override
    public void onSongsChanged(KGMusic[] song, String intent) {

    }

    @Override
    public void showRoutePicture(Bitmap bitmap, boolean show) {
        mapView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        routePicView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            routePicView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys loadResultData reads back. songs may already hold the RunModePlayer
        // list here, so a restored screen does not need RunModePlayer for its songs. imagePath and
        // isGym are not saved; isGym is recomputed from settings.
        super.onSaveInstanceState(outState);
        outState.putString("run_result_duration", duration);
        outState.putString("run_result_distance", distance);
        outState.putInt("run_result_bpm", bpm);
        outState.putString("run_result_speed", speed);
        outState.putParcelableArray("run_result_song_list", songs);

    }

    private void loadResultData() {
        // A fresh launch reads the intent extras and traces the show event. A restored launch
        // reads saved state, so the event is not traced again. The song list comes only from saved
        // state; on a fresh launch songs stays null and populateViews falls back to
        // RunModePlayer.
        if (savedState == null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                duration = args.getString("run_result_duration");
                distance = args.getString("run_result_distance");
                bpm = args.getInt("run_result_bpm");
                speed = args.getString("run_result_speed");
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_SHOW));
            }
        } else {
            duration = savedState.getString("run_result_duration");
            distance = savedState.getString("run_result_distance");
            bpm = savedState.getInt("run_result_bpm");
            speed = savedState.getString("run_result_speed");
            Parcelable[] pr = savedState.getParcelableArray("run_result_song_list");
            // A missing or empty saved array leaves songs null, which sends populateViews to the
            // RunModePlayer fallback.
            if (pr != null && pr.length > 0) {
                songs = new KGMusicWrapper[pr.length];
                // getParcelableArray returns a Parcelable[], so each element is cast on its own
                // into a new KGMusicWrapper array.
                for (int i = 0; i < pr.length; i++) {
                    songs[i] = (KGMusicWrapper) pr[i];
                }
            }
        }

        // Read from settings on every load rather than taken from the extras or saved state.
        isGym = !AudioSettingsPreferences.getInstance().isOutsideRunMode();

    }

    /**
     * Builds the presenter on first use with this activity as its view, so any caller gets a
     * non-null controller.
     */
    private RunResultController getPresenter() {
        if (presenter == null) {
            presenter = new RunResultControllerImpl(this);
        }
        return presenter;
    }

    private void scheduleScreenShot() {
        // Gym mode never takes a screenshot. Otherwise the request runs 250 ms later on the map
        // view's message queue, and its result arrives in onMapScreenShot because this activity is
        // passed as the listener.
        if (!isGym) {
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RunnerMapHelper.takeScreenShot(map, mapView, RunResultActivity.this);
                }
            }, 250);

        }

    }

    /**
     * Sets up a transparent title bar with no menu, search, back button or shadow. The back
     * listener does nothing, so leaving the screen goes only through the close button or the back
     * key.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.transparent);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        findViewById(R.id.common_title_bar_btn_back).setVisibility(View.GONE);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {

            }
        });
        findViewById(R.id.common_titile_shadow).setVisibility(View.INVISIBLE);
        // Binds every view field. Everything called after initTitleBar relies on these fields.
        bindViews();
    }

    private void bindViews() {
        // Each findViewById cast assumes the layout's view types; a mismatch throws
        // ClassCastException during onCreate.
        resultLayout = (RelativeLayout) findViewById(R.id.runmode_result_lly);
        closeButton = (KGTransImageView) findViewById(R.id.close_iv);
        distanceDataText = (CustomFontTextView) findViewById(R.id.distance_data);

        avatarView = (KGCommonCircularImageView) findViewById(R.id.user_avatar_civ);

        titleView = (TextView) findViewById(R.id.title_tv);
        distanceText = (CustomFontTextView) findViewById(R.id.distance_tv);
        changePicView = (ImageView) findViewById(R.id.change_pic);
        changePicView.setOnClickListener(this);


        mapView = (MapViewWithoutLogo) findViewById(R.id.run_route_mv);
        routePicView = (RunModeImageView) findViewById(R.id.run_route_pic);

        durationText = (CustomFontTextView) findViewById(R.id.duration_tv);
        speedText = (CustomFontTextView) findViewById(R.id.speed_tv);
        bpmText = (CustomFontTextView) findViewById(R.id.bpm_tv);

        durationLabel = (TextView) findViewById(R.id.duration_label_tv);
        speedLabel = (TextView) findViewById(R.id.speed_label_tv);
        bpmLabel = (TextView) findViewById(R.id.bpm_label_tv);

        normalModeView = findViewById(R.id.normal_mode_fly);
        tipsText = (TextView) normalModeView.findViewById(R.id.tips_tv);
        tipsText2 = (TextView) normalModeView.findViewById(R.id.tips_tv2);
        shareButton= (KGTransButton) findViewById(R.id.share_btn);
        shareContainer = (FrameLayout) findViewById(R.id.share_fly);

        songList = (KGRecyclerView) findViewById(R.id.song_rv);
        songList.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));

        // The footer is inflated without a parent and added as a list footer before any adapter is
        // set.
        footerView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.kg_runmode_songlist_footer_view, null);
        songList.addFooterView(footerView);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The share button starts disabled, and the play-later handler calls
        // setShareEnabled(false) as well.
        setShareEnabled(false);

        distanceLayout = (RelativeLayout) findViewById(R.id.relative_layout_result_distance);

        songList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener(){
            // Pauses whatever is playing, then asks the presenter to play the tapped song.
            // songAdapter is non-null here because the list only has items when populateViews
            // created the adapter.
            public void handleItemClick(KGRecyclerView rv, View v, int position, long id) {
                // 点击后停止音乐
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                }
                getPresenter().playSong(songAdapter.getSong(position), position);
                // 资源ID 运行结果歌曲列表点击播放数
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_SONG_PLAY));
            }

            @Override
            public void onItemClick(KGRecyclerView rv, View v, int position, long id) {
                // Failures in the data collector are swallowed so the click is still handled.
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable t) {
                }

                handleItemClick(rv,v,position,id);

            }
        });

        // Posting defers the margin change until after layout, when speedText has a real width
        // instead of 0.
        speedText.post(new Runnable() {
            @Override
            public void run() {
                adjustLayoutMargins();

            }
        });


    }


    private void initMap() {
        // The saved bundle must reach the map view before getMap is called. The load listener is
        // set here, before the map can report that it has loaded.
        mapView.onCreate(savedState);
        map = mapView.getMap();
        map.setOnMapLoadedListener(this);
        disableMapGestures();

        addBlackOverlay();
    }

    /**
     * The map becomes a static picture: no gestures, no zoom or scale controls, no compass and no
     * location button.
     */
    private void disableMapGestures() {
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
    }

    private void releasePresenter() {
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Stretches a 50 by 50 black bitmap over bounds from (-89, -179) to (90, 179), nearly the
     * whole globe, at 0.65 transparency and z-index 10, so the map tiles appear dimmed.
     */
    private void addBlackOverlay() {
        Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.parseColor("#000000"));
        LatLngBounds bounds = new LatLngBounds(new com.amap.api.maps.model.LatLng(-89,
                -179), new com.amap.api.maps.model.LatLng(90, 179));

        map.addGroundOverlay(new GroundOverlayOptions()
                .transparency(0.65f)
                .zIndex(10.0f)
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(bmp)));
    }

    /**
     * The parameter shadows the field, so the field is assigned explicitly before the presenter
     * displays the image.
     */
    private void showImage(String imagePath, boolean defaultImage) {
        this.imagePath = imagePath;
        getPresenter().showImage(imagePath, defaultImage);
    }

    public void showPhotoDialog() {

        // A dialog still on screen is dismissed so that only one picker is ever open.
        if (imagePickerDialog != null && imagePickerDialog.isShowing()) {
            imagePickerDialog.dismiss();
        }

        // The option index decides the action: 0 restores the default picture, 1 opens the camera,
        // 2 opens the album. The first label depends on isGym.
        imagePickerDialog = new OptionListDialog(
                getBaseActivity(),
                new CharSequence[]{
                        getString(isGym ? R.string.kg_run_mode_share_gym : R.string.kg_run_mode_share_out),
                        "拍照", "相册"}, new CharSequence[]{"0", "1", "2"},
                -1);
        imagePickerDialog.setTitle("选择图片");
        imagePickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                switch (which) {
                    case 0:
                        // Gym mode resets imagePath and shows the default drawable again; its file
                        // was already written in onCreate. Outdoor mode shows the route image path
                        // through the presenter as a default image.
                        if (isGym) {
                            imagePath = AppConstants.GYM_IMAGE_PATH;
                            showRoutePicture(BitmapFactory.decodeResource(getResources(), R.drawable.playlist_default_icon), false);
                        } else {
                            showImage(RunningConstants.IMAGE_PATH, true);
                        }

                        // 资源ID 运行结果图选择样式个数
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_PIC_DEFAULT));
                        break;
                    case 1:
                        // Without a camera only a toast is shown. If no activity can take the
                        // photo, ActivityNotFoundException is caught and a toast appears instead
                        // of a crash. A taken photo returns with request code 12.
                        if (DeviceUtils.hasCamera(context)) {
                            try {
                                CameraUtils.takePhoto(RunResultActivity.this);
                                // 资源ID 运行结果图选择重新拍摄次数
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_PIC_CAMERA));
                            } catch (ActivityNotFoundException ex) {
                                if (DebugLog.isDebug)
                                    DebugLog.e(ex);
                                ToastUtils.showToast(getBaseActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                            }
                        } else {
                            ToastUtils.showToast(getBaseActivity(), false,
                                    getString(R.string.kg_edit_information_select_camera_fail));
                        }
                        break;
                    case 2:
                        // The album result returns with request code 11 and is then sent on to the
                        // crop step.
                        CameraUtils.openAlbum(RunResultActivity.this);
                        // 资源ID 运行结果图选择相册个数
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseActivity(), EasyTraceKeys.RUN_RESULT_PIC_GALLERY));
                        break;
                }
                // The dialog closes after every option, including ones that only show a toast.
                imagePickerDialog.dismiss();
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {

                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable t) {
                }

                handleItemClick(parent, view, pos, id);

            }
        });
        imagePickerDialog.show();
    }

    private void clearRunData() {
        RunModePlayer.clearData();
    }

    /**
     * Sets the left margin of the distance block and the date text so both start where the centred
     * speed text starts in its third of the screen. Example: screen 1080 px, speed text 200 px
     * gives (360 - 200) / 2 = 80 px. A speed text wider than a third of the screen gives a
     * negative margin. The casts assume both views sit in a LinearLayout.
     */
    private void adjustLayoutMargins() {
        int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        int speedWidth = speedText.getWidth();
        int left = (screenWidth / 3 - speedWidth) / 2;
        if (DebugLog.isDebug) {
            DebugLog.w("RunnerResultFragment", "hhhh left " + left);
        }
        ((LinearLayout.LayoutParams) distanceLayout.getLayoutParams()).setMargins(left, 0, 0, 0);
        ((LinearLayout.LayoutParams) distanceDataText.getLayoutParams()).setMargins(left, 0, 0, 0);

    }

    private void showEmptySongList() {

        if (DebugLog.isDebug) {
            DebugLog.d("RunnerResultFragment", "showEmptySongListView");
        }

        // The empty text is shown, the edit bar is hidden but keeps its space, and the list is
        // removed from the layout.
        findViewById(R.id.songlist_empty_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_bar_view).setVisibility(View.INVISIBLE);

        songList.setVisibility(View.GONE);
    }

    /**
     * Measures with a throwaway TextView, so the int size is read as sp and scaled for the device.
     * The paint is fetched before setTextSize but is the same object, so the new size applies. The
     * width in pixels is truncated to an int.
     */
    private int measureTextWidth(Context context, String text, int textSizeSp) {
        TextView textView = new TextView(context);
        final Paint paint = textView.getPaint();
        textView.setTextSize(textSizeSp);
        return (int) paint.measureText(text);
    }

    /**
     * Splits the first song's display name with getAllHosts and returns element 1. It needs songs
     * to have at least one element, and it is only called inside the non-empty branch of
     * populateViews.
     */
    private String getFirstSongArtist() {
        String songName = songs[0].getDisplayName();
        String[] names = BackgroundServiceUtil.getAllHosts(songName);
        return names[1];
    }

    private void populateViews() {
        // Every field read below is filled by loadResultData, so it has to run first.
        loadResultData();
        // Both dates come from the current clock, not from the run data: the title uses yyyy-MM-dd
        // and the date label yyyy/MM/dd.
        String currentDate = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
        String title = String.format(getResources().getString(R.string.kg_runmode_result_title_tips),
                currentDate);

        titleView.setText(title);

        String dateForData = DateFormatUtils.format(new Date(), "yyyy/MM/dd");
        distanceDataText.setText(dateForData);

        distanceTips = String.format(getString(R.string.kg_runmode_result_distance_tips), distance);
        distanceText.setText(distanceTips);
        durationText.setText(duration);
        speedText.setText(speed);
        String bpmTips = String.format(getResources().getString(R.string.run_mode_no_bpm), bpm);
        bpmText.setText(bpmTips);

        // songs is still null on a fresh launch, or after a restore that held no songs. In both
        // cases the list comes from RunModePlayer.
        if (songs == null) {
            songs = RunModePlayer.getRunPlaylist();
        }

        if (songs != null && songs.length > 0) {
            songAdapter = new RunnerResultSongAdapter(getBaseActivity());
            songAdapter.setSongs(songs);
            songAdapter.setRecyclerView(songList);
            songList.setAdapter(songAdapter);
            // Only a restored screen marks which of its songs are in the current playback queue.
            if (savedState != null) {
                songAdapter.setPlayingSongs(PlaybackServiceUtil.getQueue());
            }

            String tips1 = "";
            String tips2 = "";
            int size = songs.length;
            // One song and several songs use different strings; only the several-song version
            // includes the count.
            if (size == 1) {
                tips1 = String.format(getResources().getString(R.string.kg_runmode_result_song_total_tips_only_one1),
                        getFirstSongArtist());
                tips2 = String.format(getResources().getString(R.string.kg_runmode_result_song_total_tips_only_one2),
                        distanceTips);

            } else {
                tips1 = String.format(getResources().getString(R.string.kg_runmode_result_song_total_tips1), getFirstSongArtist());
                tips2 = String.format(getResources().getString(R.string.kg_runmode_result_song_total_tips2), size, distanceTips);
            }
            // Both tip widths are measured at 13 sp so they can be compared with the container
            // width once it is laid out.
            final int tips2Width = measureTextWidth(getBaseActivity(), tips2, 13);
            tipsText.setText(tips1);
            tipsText2.setText(tips2);
            final String firstLine = tips1;
            tipsText.post(new Runnable() {
                @Override
                public void run() {
                    int width = normalModeView.getWidth();
                    int tips1Width = measureTextWidth(getBaseActivity(), firstLine, 13);
                    RelativeLayout.LayoutParams tips1Params = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
                    if (tips1Width + tips2Width >= width) {
                        tipsText.setPadding(0, 0, tips2Width, 0);

                        if (DebugLog.isDebug) {
                            DebugLog.d("zhpu_layout", ((tipsText.getLayout() != null)) + "");
                        }
                        // getLayout can be null before the text has been laid out, in which case
                        // the view's full text is measured instead.
                        String lastLineText = tipsText.getLayout() != null ? tipsText.getLayout().getText().toString() : tipsText.getText().toString();

                        tips1Params.width = measureTextWidth(getBaseActivity(), lastLineText, 13) + tips2Width;
                        tipsText.setLayoutParams(tips1Params);
                        tipsText2.setVisibility(View.VISIBLE);
                    } else {
                        tipsText2.setVisibility(View.GONE);
                        if (songs.length != 1) {
                            tipsText.setText(String.format(getString(R.string.kg_runmode_result_song_total_tips_all), getFirstSongArtist(), songs.length, distanceTips));
                        } else {
                            tipsText.setText(String.format(getString(R.string.kg_runmode_result_song_total_tips_only_one_all), getFirstSongArtist(), distanceTips));

                        }
                    }
                }
            });

        } else {
            showEmptySongList();
        }
        // The map is created even in gym mode; onCreate then hides it behind the default picture.
        initMap();
    }

    private void loadAvatar() {
        Bitmap avatarBitmap = null;
        String avatarPath = null;
        // The avatar file is read only when an SD card is present. A missing path, a missing file
        // or a failed decode falls back to the default drawable.
        if (DisplayUtils.hasSDCard()) {
            avatarPath = CommonSettingPrefs.getInstance().getUserImageSavePath();
            if (!TextUtils.isEmpty(avatarPath) && FileUtils.exists(avatarPath)) {
                try {
                    avatarBitmap = BitmapUtils3.decodeFile(avatarPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        } else {
            avatarView.setImageResource(R.drawable.kg_run_mode_default);
        }
    }

    private ArrayList<KGMusicWrapper> getTopThreeSongs() {
        ArrayList<KGMusicWrapper> tops = null;
        // Returns null when songs is null, an empty list for an empty array, and otherwise up to
        // the first three songs in order.
        if (songs != null && songs.length >= 0) {
            tops = new ArrayList<KGMusicWrapper>();
            for (int i = 0; i < songs.length; i++) {
                if (i >= 3) {
                    break;
                } else {
                    tops.add(songs[i]);
                }
            }
        }
        return tops;
    }

    private void onCloseRequested() {

        // getPresenter guarantees the presenter exists, which is what makes it safe to use the
        // field directly on the next line.
        getPresenter().prepareClose();

        presenter.createCloseDialog().show();

    }

    @Override
    public void onClick(View v) {
        // Errors from the data collector are swallowed so the click is still dispatched.
        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable t) {
        }
        onClickImplOnRunResultActivity(v);
    }
}
