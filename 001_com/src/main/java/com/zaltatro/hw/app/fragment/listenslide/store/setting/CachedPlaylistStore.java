/*
 * Saves the Wi-Fi quality list in SettingPreferences and makes its first entry's code the current
 * Wi-Fi play quality. A PlaylistChangedEvent is posted on the default EventBus only while
 * DisplayUtils reports Wi-Fi as connected.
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

public class CachedPlaylistStore implements PlaylistStore {
    @Override
    public void setPlaylist(List<AudioQuality> list) {
        SettingPreferences.getInstance().saveWifiQualityList(list);
        // list.get(0) needs a non-empty list. An empty list throws IndexOutOfBoundsException after
        // the list has already been saved.
        SettingPreferences.getInstance().setPlayWifiQuality(list.get(0).getCode());
        // The event is posted after both saves, so subscribers that read the preferences see the
        // new values.
        if (DisplayUtils.isWifiConnected(KGApplication.getContext())) { //wi-fi network
            EventBus.getDefault().post(new PlaylistChangedEvent());
        }
    }

    @Override
    public List<AudioQuality> getPlaylist() {
        return SettingPreferences.getInstance().getWifiQualityList();
    }
}
