package com.zaltatro.framework.musicfees.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.viper.R;

/**
 * The wallet recharge screen: shows the wallet balance, takes the amount (in yuan) to add, which
 * starts at the intent's "total_fees" when a purchase sent the user here, and goes on to the pay
 * screen, which recharges the wallet through the channel the user picks there.
 */
public class WalletRechargeActivity extends KGSwipeBackActivity {

    private TextView balanceText;
    private EditText amountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_wallet_recharge_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.wallet_recharge_title);
        getTitleDelegate().setMenuVisible(false);

        balanceText = (TextView) findViewById(R.id.kg_wallet_recharge_balance);
        amountEdit = (EditText) findViewById(R.id.kg_wallet_recharge_amount);
        float totalFees = getIntent().getFloatExtra("total_fees", 0);
        if (totalFees > 0) {
            amountEdit.setText(FeeChecker.formatPrice(totalFees));
        }
        findViewById(R.id.kg_wallet_recharge_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        balanceText.setText(getString(R.string.wallet_recharge_balance, UserVipHelper.getWalletBalance()));
    }

    private void goToPay() {
        float amount = parseAmount(amountEdit.getText().toString());
        if (amount <= 0) {
            showToast(R.string.wallet_recharge_invalid_amount);
            return;
        }
        Intent intent = new Intent(this, UserPayMathodFragment.class);
        intent.putExtra("is_wallet_recharge", true);
        intent.putExtra("total_fees", amount);
        intent.putExtra("charge_enter_id", getIntent().getIntExtra("charge_enter_id", 0));
        startActivity(intent);
        finish();
    }

    private static float parseAmount(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
