package com.zaltatro.android.monthlyproxy;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * The monthly traffic package's service details, opened from the main screen's service links.
 * Extra "unsub": the user may still unsubscribe, so the page is titled as details and unsubscribe
 * (the main screen's unsubscribe button does it); "unicom_source_key" is the entry the user came
 * from.
 */
public class MonthlyServiceDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean unsub = getIntent().getBooleanExtra("unsub", false);
        setTitle(unsub ? R.string.unicom_unsub_new_link_service_detail_and_unsub
                : R.string.unicom_unsub_new_link_service_detail);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(title);
        TextView explain = new TextView(this);
        explain.setPadding(0, padding, 0, 0);
        explain.setText(Html.fromHtml(getString(R.string.unicom_unsub_new_html_explain)));
        content.addView(explain);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
