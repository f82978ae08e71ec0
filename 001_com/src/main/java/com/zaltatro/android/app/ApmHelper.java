/*
 * Thin wrappers over two APM recorders. On ApmForegroundModel a task is begun, given business
 * params and finished; on ApmRemoteRecorder key-value pairs are stored under a task id and later
 * looked up or completed. Four of the six helpers ignore blank ids, while reportKeyValue and
 * reportKeyValueAuto forward whatever they get.
 */
package com.zaltatro.android.app;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillStatus;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.ApmRemoteRecorder;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class ApmHelper {

    /**
     * 上报apm数据，用户事件数据采集
     */
    public static void reportEvent(String taskId){
        // Empty or null task ids are ignored, so begin is never called with one.
        if (!TextUtils.isEmpty(taskId)) {
            ApmForegroundModel.getInstance().begin(taskId);
        }
    }


    /**
     * 读取apm 的暂存的值
     * @param taskId:用户暂存APM数据的taskId
     * @return apm存在缓存中的某个值，taskId为空时返回空
     */
    public static String readApmValue(String taskId){
        // Returns null for a blank id; otherwise it returns whatever lookup gives for that id.
        if (!TextUtils.isEmpty(taskId)) {
            return ApmRemoteRecorder.getInstance().lookup(taskId);
        }
        return null;
    }

    public static void reportBillsState(String taskId, boolean isSuccess, DailyBillStatus dailyBillStatus) {
        if (!TextUtils.isEmpty(taskId) && dailyBillStatus != null) {
            NetTaskInfo netTaskInfo = dailyBillStatus.getNetRecord();
            // Only the one task id checked here is handled; any other non-empty id is ignored, and
            // no task is finished.
            if (taskId.equals("42215")) {
                // state_2 always carries the status. On failure, the error code, the detail and
                // the retry count from the net record are added as te, fs and position.
                ApmForegroundModel.getInstance().addBusinessParam(taskId, "state_2", String.valueOf(dailyBillStatus.getStatus()));
                if (isSuccess) {
                    ApmForegroundModel.getInstance().addBusinessParam(taskId, "state", String.valueOf(1));
                }else{
                    ApmForegroundModel.getInstance().addBusinessParam(taskId, "state", String.valueOf(0));
                    ApmForegroundModel.getInstance().addBusinessParam(taskId, "te", netTaskInfo.getCode());
                    ApmForegroundModel.getInstance().addBusinessParam(taskId, "fs", netTaskInfo.getDetail());
                    ApmForegroundModel.getInstance().addBusinessParam(taskId, "position", String.valueOf(netTaskInfo.getRetryCount()));
                }
                // finish runs on both success and failure, after all params have been added.
                ApmForegroundModel.getInstance().finish(taskId);
            }

        }
    }

    /**
     * 上报apm的key value 值
     * @param taskId:用户暂存APM数据的taskId
     * @param key:上报的数据对应的key
     * @param value:上报的数据对应的value
     */
    public static void reportKeyValue(String taskId, String key, String value){
            // No blank check here, unlike reportEvent.
            ApmForegroundModel.getInstance().addBusinessParam(taskId, key, value);
    }

    /**
     * 暂存apm的key value 值
     * @param taskId:用户暂存APM数据的taskId
     * @param key:上报的数据对应的key
     * @param value:上报的数据对应的value
     */
    public static void reportKeyValueAuto(String taskId, String key, String value){
        // Only stores the pair; nothing here completes the task, which reportNetState does for its
        // own session id.
        ApmRemoteRecorder.getInstance().store(taskId, key, value);
    }



    /**
     * 用于网络请求上报
     *
     * @param parentSessionId:所属的会话id
     * @param taskId:用户暂存APM数据的taskId
     * @param isSuccess:上报的数据，成功还是失败
     * @param netTaskInfo:上报的业务值
     */
    public static void reportNetState(String parentSessionId,String taskId, boolean isSuccess, NetTaskInfo netTaskInfo) {
        if (!TextUtils.isEmpty(parentSessionId) && !TextUtils.isEmpty(taskId) && netTaskInfo != null) {
            // Only the one parent session id checked here is recorded, but the pairs are stored
            // under taskId. Example: success stores state 1 and d from getTime(), then completes;
            // failure stores state 0 plus te, fs, position and d, then completes.
            if (parentSessionId.equals("42216")) {
                if (isSuccess) {
                    ApmRemoteRecorder.getInstance().store(taskId, "state", String.valueOf(1));
                }else{
                    ApmRemoteRecorder.getInstance().store(taskId, "state", String.valueOf(0));
                    ApmRemoteRecorder.getInstance().store(taskId, "te", netTaskInfo.getCode());
                    ApmRemoteRecorder.getInstance().store(taskId, "fs", netTaskInfo.getDetail());
                    ApmRemoteRecorder.getInstance().store(taskId, "position", String.valueOf(netTaskInfo.getRetryCount()));
                }
                ApmRemoteRecorder.getInstance().store(taskId, "d", String.valueOf(netTaskInfo.getTime()));
                ApmRemoteRecorder.getInstance().complete(taskId);
            }
        }
    }


}
