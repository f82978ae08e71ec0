/*
 * Entry screen for a local music scan: the user either starts a full scan or opens scan settings,
 * and storage permission is requested before either happens. A full scan starts ScanFragment with
 * the filter setting, scan type 0, the caller's from-type and source path, a start timestamp and
 * the jump flag, unless a scan is already running. A local receiver for ACTION_FINISH lets other
 * screens close this one. The receiver and ScanningView are set up in onCreate and released in
 * onDestroy.
 */
package com.zaltatro.android.scan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.scan.widget.ScanningView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class ScanTypeFragment extends KGSwipeBackActivity  implements View.OnClickListener {

    private View btnScanAll;
    private int fromType = 0; // 1菜单进入
    /**
     * onCreate replaces this with the "key_scan_source_path" extra, which is null when absent, and
     * it is passed on unchanged to ScanFragment.
     */
    private String sourcePath = "";
    public final static int FROM_MENU = 1;
    private final static String TAG = "ScanTypeFragment";
    /**
     * A local broadcast with this action makes this screen finish.
     */
    public final static String ACTION_FINISH = "ScanTypeFragment.finsh";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_type_activity);
        initTitle();
        getTitleDelegate().setTitleRes(R.string.title_scan);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setBackListener(
                new com.zaltatro.android.common.delegate.TitleBarDelegate.BackListener() {
                    @Override
                    public void onBackClick(View v) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(
                                getActivity(), EasyTraceIds.CLICK_SCAN_TYPE_BACK));
                        hideSoftInput();
                        finish();
                    }
                });
        btnScanAll = findViewById(R.id.btn_scan_all);
        findViewById(R.id.scan_setting_icon_text).setOnClickListener(this);
        btnScanAll.setOnClickListener(this);

        // Registered as a local receiver here and unregistered in onDestroy, so it only listens
        // while this activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        BroadcastUtils.registerLocal(stateReceiver, filter);

        fromType = getIntent().getIntExtra("from_type", 0);
        sourcePath = getIntent().getStringExtra("key_scan_source_path");
        // splitPinyin runs once on a background thread with a fixed string and its result is not
        // used, which keeps that work out of onCreate's thread.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                TextConvertUtils.splitPinyin("初始拼音");
            }
        });
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.ENTER_SCAN_TYPE));
        // Paired with ScanningView.release() in onDestroy.
        ScanningView.prepare(getActivity());

    }

    private void initTitle() {
        enableTitleDelegate(null);
        initDelegates();
    }

    private void startScanFragment() {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so ScanFragment
        // can measure elapsed time from it.
        long startTime = SystemClock.elapsedRealtime();
        Intent scanAllIntent = new Intent(this, ScanFragment.class);
        scanAllIntent.putExtra("use_filter", SettingPreferences.getInstance().isFilterTime());
        scanAllIntent.putExtra("key_scan_type", 0);
        scanAllIntent.putExtra("from_type", fromType);
        scanAllIntent.putExtra("key_scan_source_path", sourcePath);
        scanAllIntent.putExtra("startTime", startTime);
        // The caller's flag is passed on, defaulting to true when the caller did not set it.
        scanAllIntent.putExtra("key_can_jump_local_page",getIntent().getBooleanExtra("key_can_jump_local_page",true));
        startActivity(scanAllIntent);
        if(DebugLog.isDebug){
            DebugLog.e("555","startFragment ScanFragment");
        }
    }



    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_scan_all) {
            LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    // If a scan is already running, a tip is shown and no second ScanFragment is
                    // started.
                    if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                        showToast(getString(R.string.scaning_local_music_cancel_tips));
                        return;
                    }
                    startScanFragment();
                }

                @Override
                public void onDenied() {
                    // If storage access is permanently denied, a dialog explains the denial;
                    // otherwise, and also on cancel, a short toast says there is no storage
                    // permission.
                    boolean alwaysDenied = KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS);
                    if (alwaysDenied) {
                        PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_storage_deny_description));
                    } else {
                        ToastUtils.show(getActivity(), "无存储权限");
                    }
                }

                @Override
                public void onCanceled() {
                    ToastUtils.show(getActivity(), "无存储权限");

                }
            }, true);

        } else if (i == R.id.scan_setting_icon_text) {
            LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    // 短时间内禁止重复点击
                    DisplayUtils.preventDoubleClick(v, 500);
                    // Runs only after permission is granted; the view is blocked for 500 ms before
                    // the settings screen opens, with the current fromType passed along.
                    Intent intent = new Intent(ScanTypeFragment.this,
                            ScanSettingFragment.class);
                    intent.putExtra("from_type", fromType);
                    startActivity(intent);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getActivity(), EasyTraceIds.CLICK_SCAN_SETTING));
                }

                @Override
                public void onDenied() {
                    boolean alwaysDenied = KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS);
                    if (alwaysDenied) {
                        PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_storage_deny_description));
                    } else {
                        ToastUtils.show(getActivity(), "无存储权限");
                    }
                }

                @Override
                public void onCanceled() {
                    ToastUtils.show(getActivity(), "无存储权限");

                }
            }, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration and prepare calls made in onCreate.
        BroadcastUtils.unregisterReceiver(stateReceiver);
        ScanningView.release();

    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and any other action are ignored.
            if (intent != null) {
                if (TextUtils.equals(ACTION_FINISH, intent.getAction())) {
                    finish();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed; every other key goes to the default handling.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the UmengUtils.onResume call in onResume.
        UmengUtils.onPause(this);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    public boolean hasPlayingBar() {
        return false;
    }

    public boolean hasMenu(){
        return false;
    }
}
