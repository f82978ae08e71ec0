package com.zaltatro.android.setting.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;

/**
 * The privacy settings page: one row for each system permission the app uses, with whether it is
 * granted. A row's title opens PrivacySettingDetailActivity, which tells what the permission is used
 * for; its state opens the app's system settings, where the user grants or withdraws it.
 */
public class PrivacySettingActivity extends KGSwipeBackActivity {

    /** The titles PrivacySettingDetailActivity knows, in the order shown. */
    private static final String[] TITLES = {"文件存储和访问功能", "电话信息", "相机功能", "悬浮窗功能", "位置功能"};

    private final TextView[] stateViews = new TextView[TITLES.length];
    private String enterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterType = getIntent().getStringExtra(PrivacySettingDetailActivity.ENTER_TYPE);
        setContentView(buildContent());
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("隐私设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have changed a permission in the system settings meanwhile.
        for (int i = 0; i < TITLES.length; i++) {
            stateViews[i].setText(isGranted(i) ? "已开启" : "去设置");
        }
    }

    private View buildContent() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TITLES.length; i++) {
            final String title = TITLES[i];
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            TextView titleView = new TextView(this);
            titleView.setText(title);
            row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PrivacySettingActivity.this, PrivacySettingDetailActivity.class);
                    intent.putExtra(PrivacySettingDetailActivity.ENTER_TITLE, title);
                    intent.putExtra(PrivacySettingDetailActivity.ENTER_TYPE, enterType);
                    startActivity(intent);
                }
            });

            TextView stateView = new TextView(this);
            row.addView(stateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSettings();
                }
            });
            stateViews[i] = stateView;
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        return scrollView;
    }

    private boolean isGranted(int index) {
        switch (index) {
            case 0:
                return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            case 1:
                return hasPermission(Manifest.permission.READ_PHONE_STATE);
            case 2:
                return hasPermission(Manifest.permission.CAMERA);
            case 3:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
            default:
                return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private boolean hasPermission(String permission) {
        return checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
