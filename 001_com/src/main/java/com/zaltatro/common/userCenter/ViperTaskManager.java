/*
 * Reports VIP tasks to the server and reads task ids from the VIP config. setTaskWithTips runs on
 * a background thread. It maps the task type to a status, calls SetTaskProtocol, and posts a
 * TaskResultEvent on the EventBus when a reply arrives. For a listen task with status 1 it also
 * stores the time now for the logged-in user. Each id getter builds a new ViperConfigUtils, reads
 * the config, and uses its constant only when no config is returned.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.event.TaskResultEvent;
import com.zaltatro.common.userCenter.protocol.SetTaskProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ViperConfigUtils;

import de.greenrobot.event.EventBus;

/**
 * ViperTaskManager
 * 豪华VIP任务管理
 */
public class ViperTaskManager {
    private static volatile ViperTaskManager instance;

    public static ViperTaskManager getInstance() {
        if (instance == null) {
            synchronized (ViperTaskManager.class) {
                if (instance == null) {
                    instance = new ViperTaskManager();
                }
            }
        }
        return instance;
    }

    public void setTask(int taskType, int taskId) {
        // Same as setTaskWithTips with empty tips.
        setTaskWithTips(taskType, taskId, "");
    }

    public void setTaskWithTips(final int taskType, final int taskId, final String tips) {
        // Returns at once. The network call and any event happen later on a background thread, so
        // callers get no result directly.
        ThreadUtil2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final SetTaskProtocol setTaskProtocol = new SetTaskProtocol();
                    final boolean isListenTask = taskType == 2;
                    final boolean isNewYearTask = taskType == 4;
                    // Type 2 sends status 1, type 4 sends status 3, and every other type sends 2.
                    // For example, type 7 sends 2.
                    int taskStatus = 2;
                    if (isListenTask) {
                        taskStatus = 1;
                    } else if (isNewYearTask) {
                        taskStatus = 3;
                    }
                    if (DebugLog.isDebug()) {
                        DebugLog.log("ViperSetTask", "taskType:" + taskType + " taskId:" + taskId + " tips:" + tips + " taskStatus:" + taskStatus + " isListenTask:" + isListenTask + " isNewYearTask:" + isNewYearTask);
                    }
                    final SetTaskProtocol.SetTaskResult setTaskResult = setTaskProtocol.setTask(taskId, taskStatus);
                    // A null reply posts no event, so subscribers hear nothing for that task.
                    if (setTaskResult != null) {
                        if (DebugLog.isDebug()) {
                            DebugLog.log("ViperSetTask", "SetTask Success");
                        }
                        // Posted from the background thread. With this EventBus, plain onEvent
                        // handlers run on that thread, not the main thread.
                        EventBus.getDefault().post(new TaskResultEvent(taskType, setTaskResult.getStatus(), tips, taskId, setTaskResult.getRewardType(), setTaskResult.getRewardNum()));
                        // Uses the status from the reply, not the one sent.
                        if (isListenTask && setTaskResult.getStatus() == 1) {
                            CommonSettingPrefs.getInstance().setListenDurationTaskLastShowTime(UserVipHelper.getLoginUserId(), DisplayUtils.getNowMillis());
                        }
                    }
                } catch (Exception ex) {
                    // Any exception is only printed, and no event is posted.
                    ex.printStackTrace();
                }
            }
        });
    }

    public int getDailyBillTaskId() {
        int billing = 32;
        // The fallback value is used only when getConfig returns null. A config that exists always
        // supplies the id, even if that id is 0.
        ViperConfigEntity viperConfigEntity = new ViperConfigUtils().getConfig();
        if (viperConfigEntity != null) {
            billing = viperConfigEntity.getDailyBillTaskId();//获取每日账单任务ID
        }
        return billing;
    }


    public int getListenTaskId() {
        int listenTastId = 31;
        // Reads the config again on each call. Nothing is cached.
        ViperConfigEntity viperConfigEntity = new ViperConfigUtils().getConfig();
        if (viperConfigEntity != null) {
            listenTastId = viperConfigEntity.getListenTaskId();//获取听歌时长的任务id
        }
        return listenTastId;
    }

    public int getImportPlayListTaskId() {
        int importPlayListTaskId = 21;
        ViperConfigEntity viperConfigEntity = new ViperConfigUtils().getConfig();
        if (viperConfigEntity != null) {
            importPlayListTaskId = viperConfigEntity.getImportPlayListTaskId();//导入歌单任务
        }
        return importPlayListTaskId;
    }

    public int getBindPhoneTaskId() {
        int bindPhoneTaskId = 41;
        ViperConfigEntity viperConfigEntity = new ViperConfigUtils().getConfig();
        if (viperConfigEntity != null) {
            bindPhoneTaskId = viperConfigEntity.getBindPhoneTaskId();//手机绑定任务id
        }
        return bindPhoneTaskId;
    }

}
