/*
 * Reads and writes one TrashCanData object per user in a CacheManager rooted at the trash-can
 * cache path. The key is the logged-in user id, or a fixed key for users who are not logged in.
 * Saving fills in a missing name with the device id. Loading returns null on any failure,
 * including a stored object of another type.
 */
package com.zaltatro.android.app.player.trashcan;

import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

public class TrashCanStore {
    public final String key = CommonConstants.TRASH_CAN_CACHE_PATH;

    public TrashCanData load() {
        try {
            TrashCanData data = (TrashCanData) getStore().getAsObject(getUserKey());
            if (DebugLog.isDebug) DebugLog.log("读取数据");
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.isDebug) DebugLog.log("出错了");
            return null;
        }
    }

    public void save(TrashCanData data) {
        // Null data is ignored and nothing is written.
        if (data == null) {
            return;
        }
        if (StringUtils.isEmpty(data.getName())) {
            data.setName(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        }
        getStore().put(getUserKey(), data);
    }

    private CacheManager getStore() {
        // This runs on every load and save, so a directory that was removed is created again
        // before the cache is opened.
        FileUtils.createDirectory(key);
        return CacheManager.get(new FileHelper2(key));
    }

    // Users who are not logged in share one fixed key
    private String getUserKey() {
        return UserVipHelper.hasLoginUser() ? String.valueOf(UserVipHelper.getLoginUserId()) : "-120850112";
    }
}
