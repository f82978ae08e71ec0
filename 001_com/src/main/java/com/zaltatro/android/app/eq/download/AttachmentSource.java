package com.zaltatro.android.app.eq.download;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Where the effect files come from: the keys of the downloads that are running (ViperFileDownloader
 * adds and removes them), and the community file that is the effect in use.
 */
public class AttachmentSource {

    private final Set<String> downloadingKeys = Collections.synchronizedSet(new HashSet<String>());

    public boolean isDownloading(String key) {
        return key != null && downloadingKeys.contains(key);
    }

    void onDownloadStarted(String key) {
        downloadingKeys.add(key);
    }

    void onDownloadEnded(String key) {
        downloadingKeys.remove(key);
    }

    /** Whether the community file with this key is the irs or vpf effect in use. */
    public boolean isSameSource(String key) {
        if (key == null) {
            return false;
        }
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        return key.equals(EqManager.getCommunityFileName(prefs.getEqCustomViperPath()))
                || key.equals(EqManager.getCommunityFileName(prefs.getEqCustomViperVpfPath()));
    }
}
