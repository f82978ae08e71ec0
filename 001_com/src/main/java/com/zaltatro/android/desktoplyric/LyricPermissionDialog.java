/*
 * Base dialog that explains how to enable the desktop lyric permission and offers a button that
 * opens a settings screen. Subclasses supply the two tip texts, the preferred settings Intent
 * through releaseBlur, and the choice between the normal tips and the MIUI V6 tips through
 * applyBlur. Whenever releaseBlur gives null, an app-details Settings Intent for this package is
 * used.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.widget.SkinCommonTransButton;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.util.List;

public abstract class LyricPermissionDialog extends PopDialog {
    protected Context context;
    protected View contentView;
    protected ImageView closeButton;
    protected SkinCommonTransButton goToSettingButton;
    protected LinearLayout tipsLayout;
    protected TextView secondaryTipText2;
    protected TextView secondaryTipText1;
    protected TextView primaryTipText;
    protected View miuiTipsContent;
    protected int permissionType;
    protected TextView titleText;
    /**
     * Intent started by the settings button; after construction it holds the subclass Intent or
     * the app-details fallback.
     */
    protected Intent settingsIntent;

    /**
     * The order matters. initIntent must set settingsIntent before initViews picks the button text
     * from it, and setUpContent needs the views that initViews found. The abstract getters
     * therefore run during this constructor.
     */
    public LyricPermissionDialog(Context context, int permissionType) {
        super(context);
        this.context = context;
        this.permissionType = permissionType;
        initIntent();
        initViews();
        setUpContent();
    }

    /**
     * Uses the subclass Intent first, and the app-details Intent when the subclass returns null.
     */
    private void initIntent() {
        // 先用releaseBlur的Intent
        settingsIntent = releaseBlur();
        // 不能处理则使用默认的创建一个
        if (settingsIntent == null) {
            settingsIntent = createDefaultIntent();
        }
    }

    private void initViews() {
        tipsLayout = (LinearLayout) findViewById(R.id.content_tips_ly);
        primaryTipText = (TextView) findViewById(R.id.content_tips_primary_txt);
        titleText = (TextView) findViewById(R.id.content_tips_title);
        secondaryTipText1 = (TextView) findViewById(R.id.content_tips_secondary_txt1);
        secondaryTipText2 = (TextView) findViewById(R.id.content_tips_secondary_txt2);
        miuiTipsContent = findViewById(R.id.lyric_tips_for_miuiv6_content);

        closeButton = (ImageView) findViewById(R.id.dialog_cancel);
        goToSettingButton = (SkinCommonTransButton) findViewById(R.id.btn_go_to_setting);

        // 根据能否跳转设置界面决定按钮文字
        if (canHandleIntent(settingsIntent)) {
            // The button offers to open settings only when some exported activity can receive the
            // Intent. Otherwise it just acknowledges the tips.
            goToSettingButton.setText("立即设置");
        } else {
            goToSettingButton.setText("知道了");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        goToSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any launch. NEW_TASK is set because the context
                // may not be an Activity. onSettingsClicked runs even when no activity was
                // started.
                dismiss();

                if (canHandleIntent(settingsIntent)) {
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingsIntent);
                }

                onSettingsClicked();
            }
        });
    }

    private void setUpContent() {
        // The two contents are mutually exclusive: applyBlur true shows the MIUI V6 content and
        // hides the tips layout, and false does the reverse.
        tipsLayout.setVisibility(applyBlur() ? View.GONE : View.VISIBLE);
        miuiTipsContent.setVisibility(applyBlur() ? View.VISIBLE : View.GONE);

        bindTexts();
        setTitleVisible(false);
        setButtonMode(3);
        clearBodyPadding();
        setPopLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 是否能跳转到设置界面
     */
    protected boolean canHandleIntent(Intent intent) {
        // For a non-null Intent, the result is true only if a default-category match has
        // activityInfo that is exported. An empty result list gives false.
        if (intent != null) {
            List resolveInfoList = InstalledAppListMonitor.queryIntentActivities(context.getPackageManager(), intent
                    , PackageManager.MATCH_DEFAULT_ONLY);
            for (Object aResolveInfoList : resolveInfoList) {
                ResolveInfo info = (ResolveInfo) aResolveInfoList;
                if (info.activityInfo != null && info.activityInfo.exported) {
                    return true;
                }
            }
            return false;
        }

        // 不能处理则使用默认的创建一个
        intent = settingsIntent = createDefaultIntent();
        // A null argument replaces settingsIntent with the app-details Intent as a side effect.
        // The check then needs any match at all, without the exported test.
        List resolveInfoList = InstalledAppListMonitor.queryIntentActivities(context.getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    private void bindTexts() {
        primaryTipText.setText(context.getResources().getString(R.string.dialog_lyric_tips_second_txt));
        secondaryTipText1.setText(getPathToastText());
        secondaryTipText2.setText(getActToastText());
    }

    @Override
    protected View createBodyView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.lyric_tips_content_layout, null);
        return contentView;
    }

    /**
     * 系统方法创建应用默认Intent
     */
    private Intent createDefaultIntent() {
        // App-details Settings screen for this package, addressed with a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * 处理权限路径toast
     */
    protected abstract String getPathToastText();

    /**
     * 操作toast
     */
    protected abstract String getActToastText();

    /**
     * 处理权限intent
     *
     * @return 为null时使用默认的应用详情Intent
     */
    protected abstract Intent releaseBlur();

    /**
     * 设置之后其它操作
     */
    protected void onSettingsClicked() {
    }

    /**
     * @return 是否显示MIUI V6样式的提示内容
     */
    protected abstract boolean applyBlur();
}
