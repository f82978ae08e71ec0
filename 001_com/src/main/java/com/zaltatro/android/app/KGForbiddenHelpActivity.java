package com.zaltatro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The "定位有误？" page of the forbidden dialog (ForbiddenDelegate): says why a song (help_str 0)
 * or an MV (help_str 1) is not available where the user's network places them, and opens the
 * feedback page for a wrong location.
 */
public class KGForbiddenHelpActivity extends KGSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int helpType = getIntent().getIntExtra("help_str", 0);
        String content = helpType == 1 ? "该MV" : "该歌曲";

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dip2px(this, 16);
        layout.setPadding(padding, padding, padding, padding);

        TextView helpText = new TextView(this);
        helpText.setText("根据你当前网络所在的地区，" + content + "暂时无法在此提供。"
                + "\n如果地区判断有误，请提交反馈，我们会尽快核实处理。");
        layout.addView(helpText);

        Button feedbackButton = new Button(this);
        feedbackButton.setText("反馈");
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KGForbiddenHelpActivity.this, FeedBackFragment.class);
                intent.putExtra("canSwipe", true);
                intent.putExtra("isFromForbiddenHelp", true);
                startActivity(intent);
            }
        });
        layout.addView(feedbackButton);
        setContentView(layout);
    }
}
