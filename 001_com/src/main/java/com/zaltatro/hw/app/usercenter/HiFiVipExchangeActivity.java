/*
 * Hosts HiFiVipExchangeFragment full screen with the exchange page URL, which is read from
 * ConfigManager2 once when the class loads. Intent extras are copied into the fragment arguments
 * together with that URL, the title and a flag that hides the title menu. When FROM_GUIDE is true
 * the swipe-back gesture is disabled. The back key first steps through the page's history.
 */
package com.zaltatro.hw.app.usercenter;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 兑换码兑换页面
 */

public class HiFiVipExchangeActivity extends KGSwipeBackActivity {
    private static final String exchangeUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipExchange);
    public static final String FROM_GUIDE = "from_guide";
    private WebView webView;
    private HiFiVipExchangeFragment exchangeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("web_url", exchangeUrl);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putString("web_title", getString(R.string.get_vip_privilege));
        if (bundle != null && bundle.getBoolean(FROM_GUIDE)) {
            swipeBackLayout.setEnableGesture(false);
        }

        exchangeFragment = new HiFiVipExchangeFragment();
        exchangeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                exchangeFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exchangeFragment != null) {
            // Fetched here rather than in onCreate because commit() only schedules the fragment
            // transaction. The field stays null until the fragment exposes its WebView.
            webView = exchangeFragment.getWebView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves through web history while any remains; only then does default handling
            // close the activity.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
