/*
 * Opens the wallet recharge screen through an implicit intent action. It passes song count, total
 * fees, album name, a prompt flag and a charge entry id as extras. The shorter overload sends 0 as
 * the entry id.
 */
package com.zaltatro.framework.musicfees.vip2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @Descrip 钱包充值跳转处理类
 */

public class WalletRechargeLauncher {

    public static void startWalletRecharge(Context context, int songNum,
                                           float totalFees, String albumName, boolean showPrompt) {
        startWalletRecharge(context, songNum, totalFees, albumName, 0, showPrompt);
    }

    public static void startWalletRecharge(Context context, int songNum,
                                           float totalFees, String albumName, int musicFeesFrom, boolean showPrompt) {
        Bundle bundle = new Bundle();
        bundle.putFloat("total_fees", totalFees);
        bundle.putInt("song_num", songNum);
        // The key is spelled "ablum_name", and the receiving screen must read that exact key.
        bundle.putString("ablum_name", albumName);
        bundle.putBoolean("is_show_prompt", showPrompt);
        bundle.putInt("charge_enter_id", musicFeesFrom);
        final Intent intent = new Intent(
                "com.zaltatro.viper.action_start_wallet_recharge_simple_activity");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
