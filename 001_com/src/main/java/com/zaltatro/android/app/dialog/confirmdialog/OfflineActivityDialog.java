/*
 * Shows a dialog-style activity that lets the user clear the OFFLINE_MODE setting. Cancel just
 * closes it. OK clears the preference, calls NetworkUtils.releaseServices, toasts, broadcasts the
 * net-mode change and closes. A third button, btnUnicom, is revealed only under proxy-period
 * conditions and reuses OK before broadcasting its own action.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.settings.OfflinePreferences;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 此界面用于提醒用户关闭仅WiFi模式
 */
public class OfflineActivityDialog extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offline_setting_activity);

        initViews();
    }

    private void initViews() {
        TextView text = (TextView) findViewById(R.id.offline_text);
        text.setText("当前非WiFi网络，继续使用需关闭仅WiFi联网功能。");

        TextView title = (TextView) findViewById(R.id.common_dialog_title_text);
        title.setText("提示");
        // The title text is set but the title view is hidden, so the dialog shows only the
        // message.
        title.setVisibility(View.GONE);

        Button btnCancle = (Button) findViewById(R.id.common_dialog_btn_cancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnOk = (Button) findViewById(R.id.common_dialog_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the stored flag off.
                OfflinePreferences.getInstance().putBoolean("OFFLINE_MODE", false);
                NetworkUtils.releaseServices();
                ToastUtils.showToast(OfflineActivityDialog.this, "已恢复联网模式");
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.net_mode_changed"));
                finish();
            }
        });

        // Cancel and OK are wired before this block, so a failure while setting up the optional
        // button is logged in debug builds and leaves those two working.
        try {
            Button btnUnicom = (Button) findViewById(R.id.common_dialog_btn_unicom);
            // Revealed only while the period is valid and the proxy is neither enabled nor
            // ordered; the exposure is reported with code 64.
            if (PeriodUtils.isPeriodValid() && !UnicomProxyHelper.isProxyEnabled() && !UnicomProxyHelper.isProxyOrdered()) {
                btnUnicom.setVisibility(View.VISIBLE);

                findViewById(R.id.common_dialog_btn_unicom_layout).setVisibility(View.VISIBLE);
                StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 64));
            }

            // The listener is attached whether or not the button was made visible.
            btnUnicom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btnOk = (Button) findViewById(R.id.common_dialog_btn_ok);
                    // Runs OK's listener, so the preference is cleared and finish is requested;
                    // the buy broadcast and the report with code 65 still go out, because finish
                    // does not stop this method.
                    btnOk.performClick();
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action_unicom_go_to_buy"));
                    StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 65));
                }
            });
        } catch (Throwable e) {
            if (DebugLog.isDebug) {
                DebugLog.logMessage(e.toString());
            }
        }
    }
}
