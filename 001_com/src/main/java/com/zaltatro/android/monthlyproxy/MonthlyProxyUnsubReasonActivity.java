package com.zaltatro.android.monthlyproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Asks why the user unsubscribes from the monthly traffic package. Started for a result by
 * MonthlyProxyMainActivity (request 10010): "unsubscribe" hands back the chosen reason's id
 * ("radiobutton_reason") and the user's own words ("edittext_reason"), which the main screen
 * sends with the unsubscription; leaving the page hands back nothing and nothing is unsubscribed.
 */
public class MonthlyProxyUnsubReasonActivity extends Activity {

    /** The reasons offered; a reason's id is its position from 1. */
    private static final String[] REASONS = {
            "流量不够用", "资费太贵", "不常使用", "网络速度慢", "其他原因"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("请选择退订原因");
        content.addView(title);

        final RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(REASONS[i]);
            group.addView(button);
        }
        group.check(1);
        content.addView(group);

        final EditText suggestion = new EditText(this);
        suggestion.setHint("说说你的建议（选填）");
        content.addView(suggestion);

        Button submit = new Button(this);
        submit.setText("确认退订");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("radiobutton_reason", String.valueOf(group.getCheckedRadioButtonId()));
                data.putExtra("edittext_reason", suggestion.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        content.addView(submit);

        Button cancel = new Button(this);
        cancel.setText("暂不退订");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content.addView(cancel);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
