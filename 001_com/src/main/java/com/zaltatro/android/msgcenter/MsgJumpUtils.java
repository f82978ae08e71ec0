package com.zaltatro.android.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.entity.MsgExtra2;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;

/**
 * Jumps out of a message or a user page: opens a web page titled by a string resource.
 */
public class MsgJumpUtils {

    public static void openWebUrl(Context context, String url, int titleResId) {
        if (context == null) {
            return;
        }
        KugouWebUtils.startWebActivity(context, context.getString(titleResId), url);
    }

    /**
     * Opens what a tapped push names. MsgTextUtils.parsePushEntity leaves the push's jump type in
     * count, its params in desc and its title in url; the jump types are the system messages'
     * (SystemMsgAdapter), the params standing where those carry button.url (the page address for
     * 1, the album id for 3). fromType 2 adds the funnel source 2014 to a VIP page, as there.
     */
    public static void jumpFromPush(AbsFrameworkFragment fragment, MsgExtra2 extra, int fromType) {
        if (fragment == null || extra == null || fragment.getActivity() == null) {
            return;
        }
        Context context = fragment.getActivity();
        String params = extra.desc;
        Bundle bundle = new Bundle();
        switch (extra.count) {
            case 1://网页
                if (!TextUtils.isEmpty(params)) {
                    bundle.putString("web_url", params);
                    bundle.putString("web_title", extra.url);
                    FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                }
                break;
            case 3://专辑
                if (!TextUtils.isEmpty(params) && TextUtils.isDigitsOnly(params)) {
                    bundle.putInt("albumid", Integer.parseInt(params));
                    FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
                }
                break;
            case 7://电台
                FragmentLauncher.startFragment(RadioListNewFragment.class, bundle);
                break;
            case 8:
            case 9:
                MainFragmentContainer mainContainer = fragment.getMainFragmentContainer();
                if (mainContainer != null) {
                    mainContainer.selectTab(extra.count == 8 ? 1 : 2);
                }
                FragmentLauncher.showFragment(MainFragmentContainer.class, null);
                break;
            case 10:
                ModuleLauncher.launch((AbsFrameworkActivity) context, 0);
                break;
            case 11://酷群
                ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@CoolGroupMainFragment", bundle);
                break;
            case 12:
                bundle.putString("web_url", "http://events.musicapp.example/2015/html/hardware/hardware.html");
                bundle.putString("web_title", "");
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                break;
            case 13://彩铃
                NavigationUtils.startRingtoneMain(fragment);
                break;
            case 14://VIP
                if (!TextUtils.isEmpty(params)) {
                    Intent intent = new Intent(context, HiFiVipInfoActivity.class);
                    if (2 == fromType) {
                        intent.putExtra("funnel_source_id", 2014);
                    }
                    intent.putExtra("from_type", 1);
                    intent.putExtra("jump_url", params);
                    context.startActivity(intent);
                } else {
                    ActivityNavigator.openVipRechargeWithFunnel(context, 2014);
                }
                break;
            case 15:
                ActivityNavigator.openMonthlyTrafficDefault(context);
                break;
            case 16://资产
                bundle.putString("uid", String.valueOf(UserVipHelper.getLoginUserId()));
                FragmentLauncher.startFragment(MyAssetMainFragment.class, bundle);
                break;
            case 17:
                bundle.putBoolean("from_msg_center", true);
                FragmentLauncher.startFragment(AlbumStoreMainFragment.class, bundle);
                break;
            default:
                Toast.makeText(context, "当前版本暂不支持此消息，请升级后查看。", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
