/*
 * Wires a test panel found under the given view: it displays recent BPM and step count, and its
 * three buttons push an interval to the playback service as the array {1, 1, interval}. The used
 * button sends the typed value. The add and remove buttons change it by 50, send it and write it
 * back to the input, so repeated taps keep stepping from the last result.
 */
package com.zaltatro.android.netmusic.radio.runner.sensor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class DebugPanel {
    private final View testPanel;
    private final TextView recentBpmView;
    private final EditText intervalInput;
    private final View usedButton;
    private final View addButton;
    private final View removeButton;
    private final TextView stepCountView;

    public DebugPanel(View height) {
        testPanel = height.findViewById(R.id.kg_run_test_rl);
        recentBpmView = height.findViewById(R.id.kgrun_debug_tv_recentbpm);
        usedButton = height.findViewById(R.id.btn_kg_run_used);
        intervalInput = height.findViewById(R.id.kg_run_test_interval);
        stepCountView = height.findViewById(R.id.kg_run_tv_debug_stepCount);

        usedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric input makes parseInt throw; the exception is only
                    // printed and nothing is sent.
                    PlaybackServiceUtil.setRunnerRadioIds(
                            new int[]{1, 1, Integer.parseInt(intervalInput.getText().toString().trim())});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addButton = height.findViewById(R.id.btn_kgrun_test_add50);
        removeButton = height.findViewById(R.id.btn_kgrun_test_del50);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Fallback when the input does not parse, so pressing add after a bad entry sends
                // 400.
                int interval = 350;
                try {
                    interval = Integer.parseInt(intervalInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both buttons share this listener; any id other than the add button subtracts.
                if (view.getId() == R.id.btn_kgrun_test_add50) {
                    interval += 50;
                } else {
                    interval -= 50;
                }

                PlaybackServiceUtil.setRunnerRadioIds(
                        new int[]{1, 1, interval});
                // Writing back keeps the input equal to what was sent, e.g. 350 followed by add
                // shows and sends 400.
                intervalInput.setText("" + interval);

            }
        };
        addButton.setOnClickListener(listener);
        removeButton.setOnClickListener(listener);
    }

    public boolean isTestPanelVisible() {
        return testPanel.getVisibility() == View.VISIBLE;
    }

    public void setRecentBpm(String bpmString) {
        recentBpmView.setText(bpmString);
    }

    /**
     * The count is turned into text because setText(int) would treat an int as a resource id.
     */
    public void setStepCount(int stepCount) {
        stepCountView.setText(stepCount + "");
    }
}
