package com.zaltatro.android.monthlyproxy;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The monthly traffic package's notices (subscription, trial and activation), from
 * NoticeTextProvider; opened by the main screen's notice link.
 */
public class MonthyProxyNoticeActivety extends Activity {

    /** The notice keys in the order they are shown: subscription, trial, activation. */
    private static final String[] KEYS = {"open", "", "active"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        HashMap<String, Spanned> texts = new NoticeTextProvider().load(this);
        for (String key : KEYS) {
            Spanned text = texts.get(key);
            if (text == null) {
                continue;
            }
            TextView view = new TextView(this);
            view.setPadding(0, 0, 0, padding);
            view.setText(text);
            content.addView(view);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
