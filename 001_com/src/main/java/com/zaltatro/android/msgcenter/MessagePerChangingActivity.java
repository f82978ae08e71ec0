package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.msgcenter.notify.PermissionGuideHelper;

/**
 * Guides the user to the phone's own settings that let messages show on the lock screen: the
 * steps and picture for the phone's system (SYSTEM_TYPE, a PermissionGuideHelper rom code), and a
 * button that opens those settings.
 */
public class MessagePerChangingActivity extends KGSwipeBackActivity {

    /** Extra: the rom code of PermissionGuideHelper.getRomVersionCode. */
    public static final String SYSTEM_TYPE = "system_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int systemType = getIntent().getIntExtra(SYSTEM_TYPE, 0);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(PermissionGuideHelper.createPermissionView(this,
                PermissionGuideHelper.createPermissionInfo(false, systemType)));
        Button openButton = new Button(this);
        openButton.setText("去设置");
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionGuideHelper.openPermissionSettings(MessagePerChangingActivity.this, systemType);
            }
        });
        content.addView(openButton);
        setContentView(content);
    }
}
