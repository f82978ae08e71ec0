/*
 * Moves a custom Viper sound effect, stored as a file path in AudioSettingsPreferences, into
 * ViperEffectManager once the app version code is above 8708. A synchronous pass uses two
 * preference flags to decide whether this move is pending. A background task then pages through
 * the remote item list and compares each item id with the file name parsed as an integer. A match,
 * an empty page or a file name that is not a number clears the pending flag. A failed fetch leaves
 * the flag set, so the next call tries again.
 */
package com.zaltatro.android.app;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.ViperEffectManager;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.entity.ViperListResponse;
import com.zaltatro.android.app.eq.net.ViperItemFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;

class ViperUpgradeChecker {

    public void checkEqUpgrade() {
        final String path = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
        // With no stored path there is nothing to move, and neither flag is touched.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        boolean needUpgrade = false;
        int nowversion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        boolean isHasUpgrade = AudioSettingsPreferences.getInstance().isViperCheckUpgrade8800();
        if (DebugLog.isDebug) {
            DebugLog.d("rlee", "path=" + path);
        }
        // On the first call on a version above 8708, the check flag is set right away so this
        // branch runs only once. The pending flag carries the work over to later calls until the
        // background task clears it.
        if (!isHasUpgrade && nowversion > 8708) {
            if (DebugLog.isDebug) {
                DebugLog.d("rlee", "old version upgrade new");
            }
            needUpgrade = true;
            AudioSettingsPreferences.getInstance().setViperCheckUpgrade8800(true);
            AudioSettingsPreferences.getInstance().setUpgrade8800(true);
        } else if (AudioSettingsPreferences.getInstance().isUpgrade8800()) {
            if (DebugLog.isDebug) {
                DebugLog.d("rlee", "upgrade new");
            }
            // Later calls try again for as long as an earlier run has left the pending flag set.
            needUpgrade = true;
        }
        if (!needUpgrade) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The path is read again on the worker thread. Its file name must be a plain
                // integer id, or the NumberFormatException handler below runs.
                String path = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
                String filepath = FileUtils.getFileName(path);
                try {
                    int id = Integer.valueOf(filepath);
                    ViperItemFetcher fetcher = new ViperItemFetcher();
                    int page = 1;
                    int perpage = 50;
                    // Requests pages of 50 items, starting at page 1. The loop stops at a match,
                    // at an empty page, or at a null response or item list.
                    while (true) {
                        int[] types = {1};
                        ViperListResponse response = fetcher.fetchViperItems(1, page, perpage, types, true);
                        if (response != null && response.getItems() != null) {

                            // An empty page means no earlier page held the id, so the pending flag
                            // is dropped without adding any effect.
                            if (response.getItems().size() == 0) {
                                if (DebugLog.isDebug) {
                                    DebugLog.d("rlee", "no upgrade");
                                }
                                AudioSettingsPreferences.getInstance().setUpgrade8800(false);
                                break;
                            } else {
                                boolean find = false;
                                for (int i = 0; i < response.getItems().size(); i++) {
                                    ViperItem item = response.getItems().get(i);
                                    if (item.getId() == Integer.valueOf(id)) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.d("rlee", "upgrade success");
                                        }
                                        AudioSettingsPreferences.getInstance().setUpgrade8800(false);
                                        // The stored path is cleared, so the next checkEqUpgrade
                                        // returns at the empty-path check.
                                        AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
                                        // The position is the item's index across all pages. For
                                        // example, the fourth item (i = 3) on page 2 gets (2 - 1)
                                        // * 50 + 3 = 53. The VIP flag is true only when
                                        // getVipType() is 1, and the original file path is kept.
                                        ViperEffectManager.ViperEffect info = new ViperEffectManager.ViperEffect(item.getId(), item.getName(), item.getAuthor(), item.getDescription(), item.getVipType() == 1 ? true : false, path, null, (page - 1) * perpage + i);
                                        ViperEffectManager.getInstance().add(info);
                                        // After the new effect is added, the selection is reset to
                                        // 0 and the effect is switched off.
                                        AudioSettingsPreferences.getInstance().setViperEqSelect(0);
                                        AudioSettingsPreferences.getInstance().setViperEqOpen(false);
                                        find = true;
                                        break;
                                    }
                                }
                                if (find) {
                                    break;
                                }
                            }
                        } else {
                            // The pending flag is not cleared on this path, so the next
                            // checkEqUpgrade call fetches again.
                            if (DebugLog.isDebug) {
                                DebugLog.d("rlee", "upgrade fail");
                            }
                            break;
                        }
                        page++;
                    }
                } catch (NumberFormatException e) {
                    // A file name that is not a number can never match an item. The file is
                    // deleted, and both the pending flag and the stored path are cleared.
                    e.printStackTrace();
                    AudioSettingsPreferences.getInstance().setUpgrade8800(false);
                    FileUtils.deleteFile(path);
                    AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
                }
            }
        });
    }
}
