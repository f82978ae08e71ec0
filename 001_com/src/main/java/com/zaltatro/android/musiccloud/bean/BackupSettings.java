/*
 * Serializable record of backup choices: selected song keys, selected ids and four switches
 * (local, cloud, flow, package). The availability checks combine a switch with
 * MusicCloudUtils.isCloudSupported(). The selection checks also need flowEnabled or a Wi-Fi
 * connection reported by DisplayUtils.isWifiConnected. updateSelection edits the key set from a
 * BackupMusicItem, and getSelectedKeys and getSelectedIds return the stored sets themselves, so a
 * caller's edits change this object.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.Serializable;
import java.util.HashSet;

public class BackupSettings implements Serializable {

    private HashSet<String> selectedKeys = new HashSet<>();
    private HashSet<Integer> selectedIds = new HashSet<>();
    private boolean localEnabled;//本地备份
    private boolean cloudEnabled;//云同步
    private boolean flowEnabled;
    private boolean packageEnabled;//有音乐包

    public BackupSettings() {
    }

    public boolean isCloudAvailable() {
        return cloudEnabled && MusicCloudUtils.isCloudSupported();
    }

    public boolean isLocalAvailable() {
        return localEnabled && MusicCloudUtils.isCloudSupported();
    }

    public void setLocalEnabled(boolean enabled) {
        this.localEnabled = enabled;
    }

    public void setCloudEnabled(boolean enabled) {
        this.cloudEnabled = enabled;
    }

    public boolean isFlowEnabled() {
        return flowEnabled;
    }

    public void setFlowEnabled(boolean flowEnabled) {
        this.flowEnabled = flowEnabled;
    }

    public void setPackageEnabled(boolean packageEnabled) {
        this.packageEnabled = packageEnabled;
    }

    //返回false代表设置无效
    public boolean updateSelection(BackupMusicItem musicItem) {
        // Deselecting while exactly one key is held is refused with false, so the set is never
        // emptied this way. Selecting adds the key, and a duplicate key leaves the HashSet
        // unchanged but still returns true.
        if (!musicItem.isSelected()) {
            if (selectedKeys.size() == 1) {
                return false;
            } else {
                selectedKeys.remove(musicItem.getMusic().getKey());
            }
        } else {
            selectedKeys.add(musicItem.getMusic().getKey());
        }
        return true;
    }

    public int getSelectedCount() {
        // Counts keys only while local backup is on; with it off the result is 0 even if keys are
        // still stored.
        if (localEnabled) {
            return selectedKeys.size();
        } else {
            return 0;
        }
    }


    public HashSet<Integer> getSelectedIds() {
        return selectedIds;
    }

    public HashSet<String> getSelectedKeys() {
        return selectedKeys;
    }

    /**
     * True only when local backup is on, flowEnabled or DisplayUtils.isWifiConnected holds, and the key is in
     * the set.
     */
    public boolean isKeySelected(String key) {
        return localEnabled && (flowEnabled || DisplayUtils.isWifiConnected(KGCommonApplication.getContext())) && selectedKeys.contains(key);
    }

    public boolean isIdSelected(int id) {
        // Same rule as isKeySelected, applied to cloud sync: cloudEnabled plus flow or Wi-Fi,
        // checked against the id set instead of the key set.
        return cloudEnabled && (flowEnabled || DisplayUtils.isWifiConnected(KGCommonApplication.getContext())) && selectedIds.contains(id);
    }

    public boolean isAvailable() {
        return (cloudEnabled || localEnabled) && MusicCloudUtils.isCloudSupported();
    }

}
