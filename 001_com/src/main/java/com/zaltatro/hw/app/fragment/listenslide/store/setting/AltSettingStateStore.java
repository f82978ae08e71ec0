/*
 * Keeps the play quality in SettingPreferences under the song quality option. It converts between
 * PlayQuality and its stored code with fromCode and getCode, and the setter ignores its
 * AudioQuality argument.
 */
package com.zaltatro.hw.app.fragment.listenslide.store.setting;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.fragment.listenslide.store.PlayStateStore;

public class AltSettingStateStore implements PlayStateStore {
    @Override
    public PlayQuality getSongInfo() {
        return PlayQuality.fromCode(SettingPreferences.getInstance().getPlaySongQualityOption());
    }

    @Override
    public void setSongInfo(AudioQuality audioQuality, PlayQuality quality) {
        SettingPreferences.getInstance().setPlaySongQualityOption(quality.getCode());
    }
}
