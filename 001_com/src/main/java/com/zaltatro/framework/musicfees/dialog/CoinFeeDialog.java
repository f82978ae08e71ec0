/*
 * Coin-purchase variant of the fee dialog. It sets a buy-button text and a message, and it turns
 * the positive click and any onResult into a request through the delegate task for multiple × 100
 * coins. Negative, download and cancel clicks turn into cancelTask. getFeeType reports the value
 * last given to setSelectedValue, which is -1 until then.
 */
package com.zaltatro.framework.musicfees.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.framework.musicfees.ui.delegatetask.core.contract.DelegateTaskContract;
import com.zaltatro.viper.R;

public class CoinFeeDialog extends BaseFeeDialog {

    /**
     * The default of 2 gives a request for 200 coins; the shorter constructor also passes 2.
     */
    private int multiple = 2;
    private int selectedValue = -1;

    public CoinFeeDialog(Context context, DelegateTaskContract delegateTask) {
        this(context, 2, delegateTask);
    }


    public CoinFeeDialog(Context context, int multiple, DelegateTaskContract delegateTask) {
        super(context, delegateTask);
        this.multiple = multiple;
        // Texts are set after the base constructor, which does not apply them, and onCreate's
        // refreshViews later shows them.
        initTexts();
    }

    protected void initTexts() {
        this.positiveText = getContext().getString(R.string.kg_music_pkg_download_coin_buy_text_v2);
        this.title = getContext().getString(R.string.kg_music_pkg_download_local_mp3_msg);
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.common_viper_default_icon;
    }

    @Override
    protected void onPositiveClick(View view) {
        super.onPositiveClick(view);
        buyCoins(multiple * 100);
    }

    @Override
    protected void onNegativeClick(View view) {
        super.onNegativeClick(view);
        if (this.delegateTask != null) {
            this.delegateTask.cancelTask();
        }
    }

    @Override
    protected void onDownloadClick(View view) {
        super.onDownloadClick(view);
        if (this.delegateTask != null) {
            this.delegateTask.cancelTask();
        }
    }

    /**
     * Replaces the VIP screen launch with the coin purchase. So onResult, for example after an ad
     * tap with no ad info or with jump type 4 or 5, also buys, and the code is ignored.
     */
    @Override
    protected void reportResult(int code) {
        buyCoins(this.multiple * 100);
    }

    @Override
    protected void onCancelClick(View view) {
        // Runs after the shared listener has already dismissed the dialog.
        super.onCancelClick(view);
        if (this.delegateTask != null) {
            this.delegateTask.cancelTask();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Does nothing without a delegate task; the report code comes from the inherited
     * getReportCode.
     */
    public void buyCoins(int coins) {
        if (this.delegateTask != null) {
            this.delegateTask.buy(coins, getReportCode());
        }
    }

    @Override
    public int getFeeType() {
        return this.selectedValue;
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }
}
