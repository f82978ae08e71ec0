/*
 * Provides the bind-phone screen, which consumes the back key so the user cannot leave it that
 * way, and an entry point that chooses between that screen and a web page. startH5 reads an
 * integer config switch: 0, which is also the default, launches this activity, and any other value
 * opens the web page. The web page opens as a fragment when the context is a framework activity
 * with a delegate and the web fragment class loads; otherwise it opens through the router. Both
 * web routes record that the page was opened.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.statistics.easytrace.AccountTraceCodes;

public class SetOrBindPhoneActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        return new UserInfoSetBindMobileFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 打开绑定手机页面后，屏蔽返回按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void startH5(Context context) {
        int bindPhoneViperAB =  ConfigManager2.getInstance().getInt(ListenConfigKeys.listenViperSwitchparamBindPhoneH5Entry, 0);
        if (bindPhoneViperAB == 0) {
            launchBindActivity(context, false, "is_from_third_login");
        } else {
            TraceDispatcher.traceRecord(AccountTraceCodes.bindPhoneLaunch);
            String url = "https://miniapp.example/node/v2?type=1&id=96&path=%2findex.html%23%2fbindphone";
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            bundle.putString("web_title", "绑定手机" );
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            // The fragment route needs both a framework activity and its delegate. If either is
            // missing, or the class lookup fails, control falls through to the router call below.
            if (context instanceof AbsFrameworkActivity && ((AbsFrameworkActivity)context).getDelegate() != null){
                try {

                    // The class is looked up by name at runtime, so if it is missing the exception
                    // is only logged and the router fallback runs.
                    Class<?> clazz = Class.forName("com.zaltatro.android.app.flexowebview.KGFelxoWebFragment");
                    FragmentLauncher.startFragment((Class) clazz, bundle);
                    BindPhonePageRecord.onBindPageOpened();
                    return;
                } catch (ClassNotFoundException exc) {
                    exc.printStackTrace();
                }
            }
            ServiceRouter.getInstance().navigate(context, "kugou@common@KGFlexoWebActivity", bundle);
            BindPhonePageRecord.onBindPageOpened();
        }
    }

    /**
     * startH5 is the only caller, and it always passes false and is_from_third_login.
     */
    private static void launchBindActivity(Context context, boolean isJumpOnce, String _is_from) {
        Intent intent = new Intent(context, SetOrBindPhoneActivity.class);
        intent.putExtra("is_jump_once", isJumpOnce);
        intent.putExtra("is_from", _is_from);
        context.startActivity(intent);
    }

}
