/*
 * Tracks song ids waiting for a prompt and decides whether any of them is still downloading.
 * Callers collect ids with addSongId, and startPrompt then copies them into a FeeSongPrompt tied
 * to a hash and posts a FeeSongPromptEvent. getPrompt returns that prompt only while at least one
 * of its ids matches a downloading item's mix id, and clears it otherwise. Changes to the id list
 * and the download scan use the class monitor as their lock.
 */
package com.zaltatro.framework.musicfees.prompt;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeeSongPromptMgr {
    private FeeSongPrompt prompt;
    private ArrayList<Long> pendingIds = new ArrayList<>();

    public static FeeSongPromptMgr getInstance() {
        return PromptMgrHolder.INSTANCE;
    }

    private FeeSongPromptMgr() {
    }

    public void addSongId(long songId) {
        synchronized (FeeSongPromptMgr.class) {
            this.pendingIds.add(Long.valueOf(songId));
            return;
        }
    }

    public void clearSongIds() {
        synchronized (FeeSongPromptMgr.class) {
            this.pendingIds.clear();
            return;
        }
    }

    public boolean isFeeSongPending() {
        return hasFeeSong(this.pendingIds);
    }


    /**
     * Returns true when any downloading item's mix id is in ids; for example, ids [10, 20] against
     * downloading mix ids [5, 20] give true. For a user at a low VIP level the scan is skipped and
     * the result is false, so a prompt held for that user is cleared on the next getPrompt.
     */
    private boolean hasFeeSong(ArrayList<Long> ids) {
        boolean result = false;
        if (DebugLog.isDebug) {
            FeeLogger.mark("DownFeeSongPromptMgr_1");
        }
        if (ids == null) {
            return false;
        }
        if (!UserVipHelper.isVipLevelLow()) {
            List<KGDownloadingInfo> downloadingList = DownloadFacade.getDownloadingInfos(DownloadManager.downloadHolder);
            synchronized (FeeSongPromptMgr.class) {
                if (downloadingList != null) {
                    Iterator<KGDownloadingInfo> iterator = downloadingList.iterator();
                    while (iterator.hasNext()) {
                        if (ids.contains(iterator.next().getMixId())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        if (DebugLog.isDebug) {
            FeeLogger.log("DownFeeSongPromptMgr_1", "isHaveFeeSong : " + result);
        }
        return result;
    }

    /**
     * The prompt copies the pending ids as they are now, so later addSongId or clearSongIds calls
     * do not change it. The event is posted after the lock is released.
     */
    public void startPrompt(String hash) {
        synchronized (FeeSongPromptMgr.class) {
            this.prompt = new FeeSongPrompt(hash);
            this.prompt.addIds(this.pendingIds);
        }
        FeeSongPromptEvent event = new FeeSongPromptEvent();
        EventBus.getDefault().post(event);
    }


    /**
     * May return null, either because no prompt was started or because none of its ids is still
     * downloading.
     */
    public FeeSongPrompt getPrompt() {
        if (this.prompt != null) {
            if (!hasFeeSong(this.prompt.getIds())) {
                clearPrompt();
            }
        }
        return prompt;
    }

    public void clearPrompt() {
        this.prompt = null;
    }

    public static boolean isFeeSwitchOn() {
        boolean enabled = true;
        // The switch counts as on only when the config value is 1, which is also the default
        // passed for the key. Any other value, such as 0, turns it off.
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_DOWNLOAD_SONGS_TOP_TOAST, 1) != 1) {
            enabled = false;
        }
        return enabled;
    }

    public static class FeeSongPrompt
    {
        private String hash;
        private ArrayList<Long> ids;

        FeeSongPrompt(String hash) {
            this.hash = hash;
            this.ids = new ArrayList<>();
        }

        /**
         * Null lists are ignored. Ids add to those already present, and duplicates are kept.
         */
        public void addIds(ArrayList<Long> idList) {
            if (idList != null) {
                this.ids.addAll(idList);
            }
        }

        public ArrayList<Long> getIds() {
            return this.ids;
        }

        public String getHash() {
            return this.hash;
        }
    }

    private static class PromptMgrHolder
    {
        private static final FeeSongPromptMgr INSTANCE = new FeeSongPromptMgr();
    }
}
