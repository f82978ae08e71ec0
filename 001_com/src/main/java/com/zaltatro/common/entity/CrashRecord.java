/*
 * Holds one crash report with its send bookkeeping and builds the report text sent for it. It also
 * tracks a crash total across launches. The current count comes from DisplayUtils and the last
 * stored count is kept in PreferenceHelper. refreshCrashCount stores a newer total and caches the
 * older one in the static lastCrashCount. getCrashCount reads that cache first and only falls back
 * to comparing the stored and current counts when the cache is still zero.
 */
package com.zaltatro.common.entity;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DisplayUtils;

public class CrashRecord
{
    public ErrorInfo errorInfo;
    public int logIndex = -1;
    public int crashType;
    /**
     * 尝试发送的次数。
     */
    public int numTrySend;
    /**
     * 发送状态位。
     * 第6位：发送成功。
     */
    public int statusSend;
    /**
     * Shared by every instance and set only by refreshCrashCount. Zero means no earlier, smaller
     * total has been seen in this process.
     */
    public static int lastCrashCount;

    /**
     * 构造函数
     */
    public CrashRecord()
    {
        this.errorInfo = new ErrorInfo();
    }

    /**
     * 构造函数
     * 
     * @param info
     *            参考ErrorInfo
     */
    public CrashRecord(ErrorInfo info)
    {
        this.errorInfo = info;
    }

    @Override
    public String toString()
    {
        return this.errorInfo + " crashType=" + this.crashType + " numTrySend=" + this.numTrySend + " statusSend="
                + this.statusSend;
    }

    /**
     * 是否发送成功
     * 
     * @return true/false
     */
    public boolean isSendDone()
    {
        // 0x20 is the sixth bit of statusSend, counting from 1. Other bits do not affect this
        // result.
        return (statusSend & 0x20) > 0;
    }

    /**
     * 创建崩溃报告的消息文本。
     * 
     * @param info 信息
     * @return 消息文本
     */
    public static String buildReportText(ErrorInfo info)
    {
        StringBuilder builder = new StringBuilder();
        // The exception info and send-log text are appended with no separator of their own. App
        // version, git version and channel are read from the application context at call time.
        builder.append("value2:").append(info.getValue2()).
                append("; time:").append(info.getTime()).append(info.getExceptionInfo())
                .append(info.getLogSendLog()).append("; classname: ").append(info.getClassName())
                .append("\nfeature: ").append(info.getFeature())
                .append("\ncrashVersion: ").append(String.valueOf(DeviceInfoUtils.getAppVersionCode(KGCommonApplication.getContext())))
                .append("\ngitVersion: ").append(DeviceInfoUtils.getGitVersion())
                .append("\npackageChannel: ").append(DeviceInfoUtils.getChannel(KGCommonApplication.getContext()));
        return builder.toString();
    }

    /**
     * 保存崩溃总次数，仅当尚未保存过（已保存的值为0）时才保存
     *
     * @param currnt 新崩溃次数
     * @return 保存成功的崩溃次数。若保存失败，返回0
     */
    public static int saveCrashCount(int currnt)
    {
        if (currnt <= 0) {
            return 0;
        }
        // A stored count of 0 is treated as "never saved", so only the first positive count is
        // written. Later calls return 0 and leave the stored value alone.
        if (PreferenceHelper.getCrashCount(0) == 0) {
            PreferenceHelper.setCrashCount(currnt);
            return currnt;
        } else {
            return 0;
        }
    }

    /**
     * 比较崩溃总次数，若已保存的次数小于当前的，则记录下来；随后保存当前次数。
     *
     * @return 计算到的崩溃次数
     */
    public static int refreshCrashCount()
    {
        int currnt = DisplayUtils.getCrashCount(KGCommonApplication.getContext());
        // Example: stored 2 and current 5 sets lastCrashCount to 2, passes 2 to clearApmCode, and
        // stores 5. A current count of 0 or 1 stores nothing.
        if (currnt > 1) { // 等于1时不处理
            int saved = PreferenceHelper.getCrashCount(0);
            if (saved > 0 && saved < currnt) { // 等于0表示没有崩溃的
                lastCrashCount = saved;
                CommonServiceUtil2.clearApmCode(lastCrashCount);
            }
            PreferenceHelper.setCrashCount(currnt);
        }
        return currnt;
    }

    /**
     * 获取上次记录的崩溃次数。
     * @return 已记录的崩溃次数；若已保存的次数不小于当前次数，返回0
     */
    public static int getCrashCount() {
        // Example without the cache: stored 3 and current 4 returns 3, while stored 4 and current
        // 4 returns 0.
        if (lastCrashCount > 0) {
            return lastCrashCount;
        }
        int saved = PreferenceHelper.getCrashCount(0);
        if (saved <= 0) {
            return 0;
        } else {
            int currnt = DisplayUtils.getCrashCount(KGCommonApplication.getContext());
            if (currnt > saved) {
                return saved;
            } else {
                return 0;
            }
        }
    }
}
