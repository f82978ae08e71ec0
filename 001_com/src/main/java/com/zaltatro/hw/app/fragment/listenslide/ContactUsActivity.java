/*
 * Shows a contact page under a swipe-back title bar: after the title is set, initContent fills the
 * official-website and customer-service QQ rows from string resources.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.viper.R;

public class ContactUsActivity extends KGSwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_contact_us_activity);
        initTitleBar();
        initContent();
    }

    /**
     * The title delegate is enabled and initialized before the title and menu visibility are set
     * on it.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.hw_about_contact_us);
        getTitleDelegate().setMenuVisible(false);
    }

    private void initContent() {
        Resources res = getResources();
        TextView officialWebsiteContent = (TextView) findViewById(R.id.hw_about_official_website_content);
        // TextView.setLetterSpacing exists only from API 21, so older devices show the website
        // text with default spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            officialWebsiteContent.setLetterSpacing(0.1f);
        }
        officialWebsiteContent.setText(res.getString(R.string.about_url));
        TextView customerServiceQQNumberContent = (TextView) findViewById(R.id.hw_about_customer_service_qq_content);
        customerServiceQQNumberContent.setText(res.getString(R.string.hw_about_customer_service_qq_content));
    }
}
