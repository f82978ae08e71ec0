/*
 * Shows a floating task panel with one of three task names, and hides it on close or on a tap
 * through to the HiFi VIP info page. The show state and task type are kept per user in two
 * CacheManager stores under the app's files directory. Their keys are built from the user id and a
 * fixed suffix, and the close time shares the show-state store. The static readers fall back to
 * the default CacheManager and copy any value found there into the dedicated store. Callers
 * persist state with savePanelState and refresh the view with updatePanelUI.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.hw.app.pair.IntPair;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * Hifi任务状态悬浮界面
 */

public class TaskStatusPanel extends PercentRelativeLayout implements View.OnClickListener {
    private View closeButton;
    private View jumpLayout;
    private TextView rewardText;
    private TextView nameText;

    public TaskStatusPanel(Context context) {
        this(context, null);
    }

    public TaskStatusPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskStatusPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.task_stauts_view, this);
        closeButton = findViewById(R.id.ll_task_status_close);
        jumpLayout = findViewById(R.id.task_status_jump_layout);
        rewardText = (TextView) findViewById(R.id.task_reward_text);
        nameText = (TextView) findViewById(R.id.task_name_text);
        closeButton.setOnClickListener(this);
        jumpLayout.setOnClickListener(this);
    }

    /**
     * Type 2 hides the reward text, while types 1 and 3 show it. Any other value leaves the text
     * and visibility unchanged.
     */
    public void bindTaskType(int taskType) {
        if (taskType == 1) {
            rewardText.setVisibility(View.VISIBLE);
            nameText.setText("试听每日推荐");
        }
        if (taskType == 2) {
            rewardText.setVisibility(View.GONE);
            nameText.setText("今日听歌挑战");
        }
        if (taskType == 3) {
            rewardText.setVisibility(View.VISIBLE);
            nameText.setText("首次导入歌单");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_task_status_close) {
            // The show state is written as 0 before the event is posted, so the posted IntPair
            // carries the stored task type together with the state just written.
            getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"), String.valueOf(0));
            PlayerUtils.hideViews(new View[]{this});
            // Stored as epoch milliseconds. updatePanelUI checks whether this falls today and, if
            // so, keeps the panel hidden for the rest of the day.
            getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_close_time"), String.valueOf(DisplayUtils.currentTimeMillis()));
            EventBus.getDefault().post(new IntPair(getTaskType(), getViperTaskStatus()));
        } else if (id == R.id.task_status_jump_layout) {
            ViperChargeSource.setSourceId(ViperChargeSource.sourceId2035);
            NavigationUtils.startHiFiVipInfo(getContext(), "", false);
            // Unlike closing, this stores no close time, so the same-day suppression in
            // updatePanelUI does not apply after a jump.
            getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"), String.valueOf(0));
            PlayerUtils.hideViews(new View[]{this});
        }
    }

    public void updatePanelUI(int taskType, int taskStatus) {
        String closeTime = getViperTaskStatusPanelACache().getAsString(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_close_time"));
        boolean isTodayClose = false;
        // DateUtils.isToday compares the saved milliseconds with the current day. A missing or
        // empty value leaves isTodayClose false.
        if (closeTime != null && !TextUtils.isEmpty(closeTime) && DateUtils.isToday(Long.parseLong(closeTime))) {
            isTodayClose = true;
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskStatusPanel", "updatePanelUI taskType:" + taskType + " getTaskType:" + getTaskType() + " taskStatus:" + taskStatus + " closeTime:" + closeTime + " isTodayClose:" + isTodayClose);
        }
        // The panel is shown only for state 1 when it was not closed today. Otherwise it is hidden
        // only if the type matches the stored one or the state is -1. For example, with stored
        // type 2, a call of (1, 0) changes nothing.
        if (taskStatus == 1 && !isTodayClose) {
            bindTaskType(taskType);
            PlayerUtils.showViews(new View[]{this});
        } else if (taskType == getTaskType() || taskStatus == -1) {
            PlayerUtils.hideViews(new View[]{this});
        }
    }

    /**
     * Each call builds a new CacheManager for this named store, which holds the show state and
     * close time. The task type lives in the other store.
     */
    private static CacheManager getViperTaskStatusPanelACache() {
        return CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "viperTaskStatusPanelACache"));
    }

    private static CacheManager getViperTaskStatusTypeACache() {
        return CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "viperTaskStatusTypeACache"));
    }

    public static int getViperTaskStatus() {
        int viperTaskStatus = 0;
        try {
            String savedState = getViperTaskStatusPanelACache().getAsString(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"));
            // If the dedicated store is empty, the value is read from the default CacheManager,
            // and a non-empty value found there is copied across.
            if (!TextUtils.isEmpty(savedState)) {
                viperTaskStatus = Integer.parseInt(savedState);
            } else {
                String viperStatusValue = CacheManager.getDefault(KGCommonApplication.getContext()).getAsString(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"));
                if (!TextUtils.isEmpty(viperStatusValue)) {
                    getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"), viperStatusValue);
                }
                // When neither store has a value, or the value is not numeric, parsing throws
                // NumberFormatException. The exception is swallowed, so the result stays 0.
                viperTaskStatus = Integer.parseInt(viperStatusValue);
            }
        } catch (NumberFormatException e) {
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskStatusPanel", "上次显示状态： " + viperTaskStatus);
        }
        return viperTaskStatus;
    }

    public static int getTaskType() {
        // Returns -1 when no numeric type is stored in either place. It follows the same fallback
        // and copy path as getViperTaskStatus.
        int taskType = -1;
        try {
            String type = getViperTaskStatusTypeACache().getAsString(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_type"));
            if (!TextUtils.isEmpty(type)) {
                taskType = Integer.parseInt(type);
            } else {
                String typeData = CacheManager.getDefault(KGCommonApplication.getContext()).getAsString(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_type"));
                if (!TextUtils.isEmpty(typeData)) {
                    getViperTaskStatusTypeACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_type"), typeData);
                }
                taskType = Integer.parseInt(typeData);
            }
        } catch (NumberFormatException e) {

        }
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskStatusPanel", "上次显示类型： " + taskType);
        }
        return taskType;
    }

    public static void savePanelState(int taskType, int taskStatus) {
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskStatusPanel", "saveViperTaskStatusPanel taskType:" + taskType + " getTaskType:" + getTaskType() + " taskStatus:" + taskStatus);
        }
        // State 1 stores both the show flag and the type, which moves the panel to the given task.
        if (taskStatus == 1) {
            getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"), String.valueOf(taskStatus));
            getViperTaskStatusTypeACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_type"), String.valueOf(taskType));
        } else {
            // Any other state is stored only when it is 0 and the type matches the stored one. For
            // example, with stored type 3, (3, 0) writes 0, while (2, 0) or a state of -1 is
            // ignored.
            if (taskType == getTaskType() && taskStatus == 0) {//关闭
                getViperTaskStatusPanelACache().put(DisplayUtils.concat(UserVipHelper.getUserId(), "viper_task_status_panel_show"), String.valueOf(taskStatus));
            }
        }
    }
}
