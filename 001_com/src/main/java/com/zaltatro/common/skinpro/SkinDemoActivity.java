package com.zaltatro.common.skinpro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * The debug view of the skin in use (opened by a long press on the slide menu's skin centre while
 * debugging): one row a skin colour type, its name written on the colour the skin gives it.
 */
public class SkinDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (SkinColorType type : SkinColorType.values()) {
            int color = SkinEngine.getInstance().getColorByType(type);
            TextView row = new TextView(this);
            row.setPadding(padding, padding, padding, padding);
            row.setText(type.name() + "  #" + Integer.toHexString(color));
            row.setBackgroundColor(color);
            // dark text on light colours, white on dark ones, so each name stays readable
            int light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
            row.setTextColor(light > 128000 ? Color.BLACK : Color.WHITE);
            list.addView(row);
        }
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
