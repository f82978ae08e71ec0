package com.zaltatro.common.userCenter.event;

/**
 * Posted when the server has answered a VIP task report: the task's type and id, the tips sent
 * with it, the answer's status and the reward it gives.
 */
public class TaskResultEvent {
    public final int taskType;
    public final int status;
    public final String tips;
    public final int taskId;
    public final int rewardType;
    public final int rewardNum;

    public TaskResultEvent(int taskType, int status, String tips, int taskId, int rewardType, int rewardNum) {
        this.taskType = taskType;
        this.status = status;
        this.tips = tips;
        this.taskId = taskId;
        this.rewardType = rewardType;
        this.rewardNum = rewardNum;
    }
}
