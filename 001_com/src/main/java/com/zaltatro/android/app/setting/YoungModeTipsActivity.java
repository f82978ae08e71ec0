/*
 * Shows a prompt that suggests entering young mode and records that it was displayed. `go` raises
 * `YoungModeManager.pauseRequested` before launching and `onDestroy` lowers it, so the flag is set
 * for the prompt's whole lifetime. `onCreate` stores the show time in both preference stores,
 * turns the limit flag on and saves the trigger config value. The finish button and a tap on the
 * root layout only close the prompt, while the jump button opens ParentalPatternStateActivity and
 * then closes it.
 */
package com.zaltatro.android.app.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePreferences;

public class YoungModeTipsActivity extends Activity implements View.OnClickListener {

    public static void go(Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.log("YoungMode", "");
        }
        // Set before `startActivity`, so the flag is already true while the prompt is launching.
        YoungModeManager.pauseRequested = true;
        Intent intent = new Intent(activity, YoungModeTipsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView introView;
    private Button finishButton;
    private KGTransTextView jumpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yong_mode_tip_activity_layout);
        // A touch outside the window also closes the prompt.
        setFinishOnTouchOutside(true);

        initViews();

        // These writes happen on every create, so a recreated activity refreshes the recorded
        // times.
        YoungModePreferences.getInstance().saveTipsDialogTime();
        YoungModePreferences.getInstance().setYoungModeTipTime(System.currentTimeMillis());
        //开启时长限制
        YoungModeManager.setLimitFlag(true);
        //记录青少年弹框出现的时间和config状态
        CommonSettingPrefs.getInstance().setYoungModeTipDialogShowTime(System.currentTimeMillis());
        // The trigger config in force at display time is stored next to the show time.
        CommonSettingPrefs.getInstance().setYoungModeTipDialogShowConfig(ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_YOUNGMODE_TRIGGER_STATUS));
    }

    private void initViews() {
        iconView = findViewById(R.id.dialog_icon);
        titleView = findViewById(R.id.dialog_title);
        introView = findViewById(R.id.dialog_intro);
        finishButton = findViewById(R.id.dialog_finish_btn);
        jumpButton = findViewById(R.id.jump_to_young_mode_btn);
        findViewById(R.id.yong_mode_tip_layout).setOnClickListener(this);
        jumpButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YoungModeManager.pauseRequested = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the root layout is handled the same as the finish button.
        if (id == R.id.dialog_finish_btn || id == R.id.yong_mode_tip_layout) {
            finish();
        } else if (id == R.id.jump_to_young_mode_btn) {
            // Opens the young-mode state screen with the same reuse flags as `go`, then closes the
            // prompt.
            Intent intent = new Intent(this, ParentalPatternStateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
