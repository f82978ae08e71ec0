package com.zaltatro.framework.musicfees.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.protocol.balance.WalletBalanceProtocol;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.viper.R;

/**
 * The user's wallet: its balance, asked anew from the wallet service on opening and shown again
 * whenever a recharge changes it, and the way on to recharging it.
 */
public class WalletInfoActivity extends KGSwipeBackActivity {

    private TextView balanceText;

    private final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBalance();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_wallet_info_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.wallet_info_title);
        getTitleDelegate().setMenuVisible(false);

        balanceText = (TextView) findViewById(R.id.kg_wallet_info_balance);
        findViewById(R.id.kg_wallet_info_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletInfoActivity.this, WalletRechargeActivity.class));
            }
        });
        showBalance();
        BroadcastUtils.registerLocal(balanceReceiver, new IntentFilter("com.zaltatro.viper.action.wallet_balance_change"));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new WalletBalanceProtocol().requestBalance(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBalance();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(balanceReceiver);
    }

    private void showBalance() {
        balanceText.setText(getString(R.string.wallet_recharge_balance, UserVipHelper.getWalletBalance()));
    }
}
