/*
 * Bottom sheet that picks a timer length from six options (off, 1, 2, 3 or 5 hours, or a custom
 * hour and minute value), saves it, and broadcasts it as a SyncStamp on the default EventBus. The
 * same index in timeOptionIds, timeOptionLabels and timeOptionMinutes gives a row's view, label
 * and length. selectPosition holds the current index and selectedViewId the matching row id.
 * onCreate binds the rows, restores the saved index and custom time, then refreshes check marks
 * and text colours. A row click, or confirming a nonzero custom time, runs applySelection, which
 * stores the position and length through LoginManager and posts the event, or cancels both when
 * the length is zero.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.sleepcountdown.AlarmTimePickerDialog;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.breakin.model.SyncStamp;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class BreakInAlarmConfigDialog extends BottomDialog {
    private int selectHour;
    /**
     * Starts at -1, but onCreate's call to loadSavedSelection sets it in both of its branches.
     */
    private int selectMinute=-1;
    private int selectPosition;
    private int selectedViewId;
    /**
     * Sized six to match timeOptionIds; bindOptionViews fills each slot, as it does contentTexts.
     */
    private ImageView[] stateFlags = new ImageView[6];
    private TextView[] contentTexts = new TextView[6];
    private int[] timeOptionIds = {
            R.id.select_time_close,
            R.id.select_time_1h,
            R.id.select_time_2h,
            R.id.select_time_3h,
            R.id.select_time_5h,
            R.id.select_time_custom};
    private String[] timeOptionLabels = {
            "关闭", "1小时", "2小时",
            "3小时", "5小时", "自定义"};
    /**
     * Minutes per row. The custom row's Integer.MAX_VALUE is never multiplied, because
     * getRemainMillis handles index 5 first in its custom branch.
     */
    private int[] timeOptionMinutes = {0, 60, 120,
            180, 300, Integer.MAX_VALUE};
    private TextView customTimeText;
    private AlarmTimePickerDialog customTimeDialog;

    public BreakInAlarmConfigDialog(AbsFrameworkFragment fragment) {
        super(fragment.getContext());
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        bindOptionViews();
        loadSavedSelection();
        // Turns the restored index into a row id; releaseBlur then maps that id back to
        // selectPosition and repaints. A saved index of 6 or more leaves selectedViewId at 0, so
        // no row matches and the index is kept as it is.
        if (selectPosition >= 0 && selectPosition < timeOptionIds.length) {
            selectedViewId = timeOptionIds[selectPosition];
        }
        releaseBlur();
        // Only the title and the option rows stay visible; the negative button and the dividers
        // are hidden.
        getNegativeButton().setVisibility(View.GONE);
        hideBottomDivider();
        findViewById(R.id.kg_dialog_bottom_divider_bold).setVisibility(View.GONE);
        findViewById(R.id.titleAreaDivider).setVisibility(View.GONE);
    }

    @Override
    protected void setBackgroundImage(Drawable blur) {
        // Ignores the drawable passed in and always uses the fixed alarm background resource.
        super.setBackgroundImage(getContext().getResources().getDrawable(
                R.drawable.break_in_alarm_dialog_bg));
    }

    private void releaseBlur() {
        for (int i = 0; i < timeOptionIds.length; i++) {
            if (selectedViewId == timeOptionIds[i]) {
                selectPosition = i;
                break;
            }
        }
        refreshViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    private void loadSavedSelection() {
        // A negative saved position, which is what a cancel stores, is shown as the first (off)
        // row.
        selectPosition = LoginManager.getBreakInAlarmPosition();
        if (selectPosition < 0) {
            selectPosition = 0;
        }
        // The custom time is stored in minutes, so 90 gives 1 hour 30 minutes; with nothing
        // stored, the picker defaults to 0 hours 1 minute.
        long customTime = CommonSettingPrefs.getInstance()
                .getBreakInAlarmSelectCustomTime();
        if (customTime > 0) {
            selectHour = (int) (customTime / 60);
            selectMinute = (int) (customTime % 60);
        } else {
            selectHour = 0;
            selectMinute = 1;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.d("BreakInAlarmConfigDialog",
                    "selectPosition:" + selectPosition +
                            " selectCustomTime:" + customTime +
                            " selectHour:" + selectHour +
                            " selectMinute:" + selectMinute +
                            " remainSeconds:" + LoginManager.getBreakInAlarmRemainSeconds());
        }
    }

    private void bindOptionViews() {
        for (int i = 0; i < timeOptionIds.length; i++) {
            View option = findViewById(timeOptionIds[i]);
            TextView content = (TextView) option.findViewById(R.id.select_time_content);
            content.setText(timeOptionLabels[i]);
            contentTexts[i] = content;
            ImageView flag = (ImageView) option.findViewById(R.id.select_time_state_flag);
            stateFlags[i] = flag;
            // Index 5 is the custom row. Only it has the second text line that shows the chosen
            // custom length, and its view with id driver is hidden.
            if (i == 5) {
                customTimeText = (TextView) option.findViewById(R.id.select_time_second_intro);
                option.findViewById(R.id.driver).setVisibility(View.GONE);
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom row does not change the selection directly; it opens the time
                    // picker, and blockClick guards against repeat taps for 500 ms.
                    if (v.getId() == R.id.select_time_custom) {
                        DisplayUtils.blockClick(v, 500);
                        showCustomTimeDialog();
                        BreakInUtils.reportEventWithValue(
                                EasyTraceEvent.EVENT_20157, timeOptionLabels[5]);
                    } else {
                        // The label is read at selectPosition after applySelection has updated it,
                        // so the event carries the newly chosen row.
                        selectedViewId = v.getId();
                        applySelection();
                        refreshViews();
                        BreakInUtils.reportEventWithValue(
                                EasyTraceEvent.EVENT_20157,
                                timeOptionLabels[selectPosition]);
                    }
                }
            });
        }
    }

    private void showCustomTimeDialog() {
        // A new picker is built on each tap, preset to the last custom hour and minute.
        customTimeDialog = new AlarmTimePickerDialog(context);
        customTimeDialog.setTitleRes(R.string.break_in_alarm_custom_title);
        customTimeDialog.setNegativeText("取消");
        customTimeDialog.addOption(new DialogOption("确定"));
        customTimeDialog.setTime(selectHour, selectMinute);
        customTimeDialog.show();
        customTimeDialog.setDialogListener(new DialogListener() {
            @Override
            public void onOptionClick(DialogOption option) {
                onCustomTimeConfirmed();
            }

            @Override
            public void onNegativeClick() {
                customTimeDialog.dismiss();
            }
        });
    }

    private void onCustomTimeConfirmed() {
        if (customTimeDialog != null) {
            int minute = customTimeDialog.getMinute();
            int hour = customTimeDialog.getHour();
            // A 0:00 choice is ignored, leaving the previous selection and the stored time
            // unchanged.
            if (minute > 0 || hour > 0) {
                selectMinute = minute;
                selectHour = hour;
                // Saved in minutes, e.g. 2 hours 15 minutes stores 135, which loadSavedSelection
                // splits back into 2 and 15.
                long customTime = selectHour * 60 + selectMinute;
                CommonSettingPrefs.getInstance()
                        .setBreakInAlarmSelectCustomTime(customTime);
                selectPosition = 5;
                selectedViewId = R.id.select_time_custom;
                applySelection();
                refreshViews();
            }
        }
    }

    /**
     * Visibility values 0 and 8 are View.VISIBLE and View.GONE, so only the flag at selectPosition
     * shows. The selected row's text takes the headline skin colour and the other rows take the
     * primary colour.
     */
    private void refreshViews() {
        int i = 0;
        while (true) {
            if (i < stateFlags.length) {
                ImageView flag = stateFlags[i];
                if (flag != null) {
                    int visibility = 0;
                    if (selectPosition != i) {
                        visibility = 8;
                    }
                    flag.setVisibility(visibility);
                }
                i++;
            } else {
                TextView content;
                for (int j = 0; j < contentTexts.length; j++) {
                    content = contentTexts[j];
                    if (content != null) {
                        SkinEngine instance = SkinEngine.getInstance();
                        content.setTextColor(instance.getColorByType(selectPosition == j
                                ? SkinColorType.HEADLINE_TEXT : SkinColorType.PRIMARY_TEXT));
                    }
                }
                // The custom line shows only minutes when hours are zero, only hours when minutes
                // are zero, and both otherwise, e.g. 1 hour 30 minutes gives 1小时30分钟.
                // customTimeText is set by bindOptionViews, which onCreate runs before any
                // refresh.
                if (selectPosition == 5) {
                    customTimeText.setVisibility(View.VISIBLE);
                    TextView textView = customTimeText;
                    StringBuilder sb = new StringBuilder();
                    String str = "分钟";
                    if (selectHour == 0) {
                        sb.append(selectMinute);
                        sb.append(str);
                    } else if (selectMinute == 0) {
                        sb.append(selectHour);
                        sb.append("小时");
                    } else {
                        sb.append(selectHour);
                        sb.append("小时");
                        sb.append(selectMinute);
                        sb.append(str);
                    }
                    textView.setText(sb.toString());
                    return;
                }
                customTimeText.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Derives the index from selectedViewId, or -1 if no row matches, then either arms or cancels
     * the timer depending on the computed length.
     */
    private void applySelection() {
        int tempPosition = -1;
        for (int i = 0; i < timeOptionIds.length; i++) {
            if (selectedViewId == timeOptionIds[i]) {
                tempPosition = i;
                break;
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.d("BreakInAlarmConfigDialog",
                    "selectPosition:" + selectPosition +
                            " tempPosition:" + tempPosition);
        }
        this.selectPosition = tempPosition;
        // Holds the millisecond count from getRemainMillis, e.g. the 2-hour row gives 120 * 60 *
        // 1000 = 7,200,000; this is the value saved and posted.
        long remainSeconds = (long) getRemainMillis();
        if (DebugLog.isEnabled()) {
            DebugLog.d("BreakInAlarmConfigDialog", "remainSeconds:" + remainSeconds);
        }
        // The off row yields 0 and takes the cancel branch, as does an id that matches no row.
        if (selectPosition >= 0 && remainSeconds > 0) {
            LoginManager.setBreakInAlarmPosition(selectPosition);
            LoginManager.setBreakInAlarmRemainSeconds(remainSeconds);
            EventBus.getDefault().post(
                    new SyncStamp(selectPosition, remainSeconds));
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.d("BreakInAlarmConfigDialog", "取消定时煲机");
            }
            // The toast appears only if a timer was stored before, so choosing off again stays
            // silent.
            if (LoginManager.getBreakInAlarmPosition() >= 0) {
                ToastUtils.showToast(getContext(), "已取消定时煲机");
            }
            // Cancelling stores -1 as the position and posts a SyncStamp with -1;
            // loadSavedSelection later shows that as the off row.
            LoginManager.setBreakInAlarmPosition(-1);
            LoginManager.setBreakInAlarmRemainSeconds(remainSeconds);
            EventBus.getDefault().post(
                    new SyncStamp(-1, remainSeconds));
        }
    }

    private int getRemainMillis() {
        if (DebugLog.isEnabled()) {
            DebugLog.d("BreakInAlarmConfigDialog",
                    "selectPosition:" + selectPosition +
                            " selectHour:" + selectHour +
                            " selectMinute:" + selectMinute);
        }
        if (isCustomSelected()) {
            // Custom length in milliseconds, computed in int arithmetic, e.g. 1 hour 30 minutes
            // gives 90 * 60,000 = 5,400,000.
            return ((selectHour * 60) + selectMinute) * 60 * 1000;
        }
        if (selectPosition >= 0) {
            // For index 0 this is 0, which applySelection treats as a cancel.
            return timeOptionMinutes[selectPosition] * 60 * 1000;
        }
        return 0;
    }

    private boolean isCustomSelected() {
        return selectPosition == 5;
    }

    @Override
    protected View initLayout() {
        // Supplies the title view, inflated from the alarm title layout.
        return getLayoutInflater().inflate(R.layout.break_in_alarm_setting_dialog_title, null);
    }

    @Override
    protected View[] applyBlur() {
        // Supplies the body as a one-element array holding the inflated setting layout.
        return new View[]{getLayoutInflater().inflate(R.layout.break_in_alarm_setting_dialog, null)};
    }
}
