package com.zaltatro.android.chinanet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.viper.R;

/**
 * The telecom (China Net) monthly traffic page: the web page at the intent's "web_url", titled
 * with its "web_title". Opened without them, it shows the traffic package index, as
 * ActivityNavigator's slide entry does.
 */
public class NewMonthlyChinaNetActivity extends KGFelxoWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the base creates its start fragment, which takes the page from mUrl and mtitle.
        Intent intent = getIntent();
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("web_url"))) {
            mUrl = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_FLOW_INDEX);
            mtitle = getString(R.string.monthly_traffic_title);
        }
        super.onCreate(savedInstanceState);
    }
}
