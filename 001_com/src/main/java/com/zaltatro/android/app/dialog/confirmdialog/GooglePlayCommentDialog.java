/*
 * Asks the user to rate this app in the market app and records showing, rating and refusal as
 * trace events. shouldShowRateDialog gates the prompt. show sets the stored flag that makes that
 * check return false afterwards.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class GooglePlayCommentDialog extends ButtonDialog {
    private Context context;
    /**
     * Package of the market app; used both for the installed check and for the launch intent.
     */
    private String marketPackage = "com.android.vending";

    public GooglePlayCommentDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_google_play_comment_activity);
        TextView text = (TextView) findViewById(R.id.message_text);
        text.setText("五星示例音乐五星服务，希望您为示例音乐投上五星好评！");
        setTitleText("给示例音乐好评");
        okButton.setText("去评分");
        cancelButton.setText("残忍的拒绝");
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onOkClick(View v) {
        super.onOkClick(v);
        // Opens the listing of this app's own package, not of the market app.
        openMarketPage(context.getPackageName());
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.GOOGLE_PLAY_COMMENT_RATE));
    }

    @Override
    protected void onCancelClick(View v) {
        super.onCancelClick(v);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.GOOGLE_PLAY_COMMENT_REFUSE));
    }

    private void openMarketPage(String pkgName) {
        // When the package manager gives no launch intent for the market package, the method
        // returns without opening anything; otherwise the intent is retargeted to the URL handler
        // activity with a market details URI.
        Intent marketIntent = InstalledAppListMonitor.getLaunchIntentForPackage(context.getPackageManager(), marketPackage);
        ComponentName comp = new ComponentName(marketPackage, "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        if (marketIntent == null) {
            return;
        }

        marketIntent.setComponent(comp);
        marketIntent.setData(Uri.parse("market://details?id="
                + pkgName));
        context.startActivity(marketIntent);
    }

    @Override
    public void show() {
        super.show();
        SettingPreferences.getInstance().setShowGoolePlayComment(true);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.GOOGLE_PLAY_COMMENT_SHOW));
    }


    public boolean shouldShowRateDialog() {
        // All four must hold: the market app is installed, the prompt is not yet shown, the config
        // switch equals "1", and at least 3 days have passed since install. 3*24*60*60*1000 =
        // 259,200,000 ms, which fits in an int before widening to long.
        return DisplayUtils.isAppInstalled(context, marketPackage)
                && !SettingPreferences.getInstance().isShowGoolePlayComment()
                && ConfigManager2.getInstance().getString(AppConfigKeys.COMMON_SWITCH_GOOGLEPLAYGRADE).equals("1")
                && System.currentTimeMillis() - SettingPreferences.getInstance().getInstallDate() >= 3 * 24 * 60 * 60 * 1000;
    }
}
