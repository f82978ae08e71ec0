/*
 * Saves the 4g quality list in SettingPreferences and stores its first entry's code through
 * setPlay2gQuality. A PlaylistChangedEvent is posted on the default EventBus only while
 * DisplayUtils reports Wi-Fi as not connected.
 */
package com.zaltatro.hw.app.fragment.listenslide.store.setting;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.events.PlaylistChangedEvent;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.fragment.listenslide.store.PlaylistStore;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SavedPlaylistStore implements PlaylistStore {
    @Override
    public void setPlaylist(List<AudioQuality> list) {
        SettingPreferences.getInstance().save4gQualityList(list);
        // list.get(0) needs a non-empty list. An empty list throws IndexOutOfBoundsException after
        // the list has already been saved.
        SettingPreferences.getInstance().setPlay2gQuality(list.get(0).getCode());
        // Posting after both saves means subscribers read the updated preferences.
        if (!DisplayUtils.isWifiConnected(KGApplication.getContext())) { //we are currently on mobile data
            EventBus.getDefault().post(new PlaylistChangedEvent());
        }
    }

    @Override
    public List<AudioQuality> getPlaylist() {
        return SettingPreferences.getInstance().get4gQualityList();
    }
}
