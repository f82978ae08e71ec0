package com.zaltatro.framework.musicfees.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;
import com.zaltatro.viper.R;

/**
 * The month choice before a VIP ("recharge" "vip") or music package ("music") purchase of the
 * intent's "type": each choice costs its months at the monthly price that the user's VIP reply
 * offers (UserVipHelper.getWelfarePrice), and goes on to the pay screen, which pays through the
 * channel the user picks there.
 */
public class UserRechargeMonthsSelecteFragment extends KGSwipeBackActivity {
    private static final int[] MONTHS = {1, 3, 6, 12};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_user_recharge_months_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(getTitleRes());
        getTitleDelegate().setMenuVisible(false);

        LinearLayout list = (LinearLayout) findViewById(R.id.kg_user_recharge_months_list);
        for (final int months : MONTHS) {
            Button choice = new Button(this);
            choice.setText(getString(R.string.user_recharge_months_item, months, FeeChecker.formatPrice(getTotalFees(months))));
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPay(months);
                }
            });
            list.addView(choice);
        }
    }

    protected int getTitleRes() {
        return R.string.user_recharge_months_title;
    }

    private float getTotalFees(int months) {
        return months * (float) UserVipHelper.getWelfarePrice();
    }

    private void goToPay(int months) {
        String recharge = getIntent().getStringExtra("recharge");
        int type = getIntent().getIntExtra("type", 0);
        boolean vip = "vip".equals(recharge);
        int renewType = getIntent().getIntExtra(vip ? "renewType" : "rechargeType", 0);
        String name = vip ? VipLevelUtils.getVipName(type) : VipLevelUtils.getPackageName(type);
        Intent intent = new Intent(this, UserPayMathodFragment.class);
        intent.putExtra("recharge", recharge);
        intent.putExtra("vipType", type);
        intent.putExtra("renewType", renewType);
        intent.putExtra("months", months);
        intent.putExtra("total_fees", getTotalFees(months));
        intent.putExtra("buyDesc", getString(R.string.user_recharge_months_desc, name, months));
        intent.putExtra("charge_enter_id", getIntent().getIntExtra("charge_enter_id", 0));
        startActivity(intent);
        finish();
    }
}
