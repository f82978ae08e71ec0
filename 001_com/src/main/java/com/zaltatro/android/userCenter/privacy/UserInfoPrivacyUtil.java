/*
 * Thin wrappers around the privacy fetcher and updater. The update is fire-and-forget: it runs on
 * TaskExecutor and its result is only logged. The query runs on the caller's thread and turns any
 * failed result into -1 visibility values.
 */
package com.zaltatro.android.userCenter.privacy;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;

public class UserInfoPrivacyUtil {

    /***
     * 用户资料可见性异步设置
     * @param infoVisible 资料可见性
     */
    public static void setInfoVisibleAsync(final int infoVisible) {
        if (DebugLog.enabled) {
            DebugLog.debug("samplelog UserInfoPrivacyUtil", "updateUserInfoDetailsPrivacy --- infoVisible:" + infoVisible);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PrivacyInfo info = PrivacyUpdater.setInfoVisible(infoVisible);
                if (DebugLog.enabled) {
                    DebugLog.debug("samplelog UserInfoPrivacyUtil", "run --- 设置结果:" + info.isSuccess());
                }
            }
        });
    }

    /***
     * 获取用户资料可见性设置信息
     * @return 可见性信息: {@link PrivacyInfo}
     */
    public static PrivacyInfo getUserInfoPrivacy() {
        // Runs on the calling thread; only setInfoVisibleAsync hands its work to TaskExecutor.
        PrivacyInfo privacyInfo = PrivacyFetcher.fetch();
        if (!privacyInfo.isSuccess()) {
            // 如果查询失败,资料可见性默认改为-1
            privacyInfo.infoVisible = -1;
            privacyInfo.commentVisible = -1;
        }
        return privacyInfo;
    }
}
