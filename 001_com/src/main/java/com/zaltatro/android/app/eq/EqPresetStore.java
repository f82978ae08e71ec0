package com.zaltatro.android.app.eq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sound effect presets that only a VIP member keeps: the viper 3D rotate (-8) and HiFi (-9)
 * modes, the two that EQSettingFragment.handleEqJson refuses to switch on without a VIP level.
 * ListenSlideFragment.removeVipViper resets the effect when the current mode is one of them.
 */
public class EqPresetStore {

    /** One VIP-only preset: its viper mode. */
    public static class Preset {
        public final int mode;

        Preset(int mode) {
            this.mode = mode;
        }
    }

    private static final EqPresetStore INSTANCE = new EqPresetStore();

    private final List<Preset> presets;

    private EqPresetStore() {
        List<Preset> list = new ArrayList<>();
        list.add(new Preset(-8));
        list.add(new Preset(-9));
        presets = Collections.unmodifiableList(list);
    }

    public static EqPresetStore getInstance() {
        return INSTANCE;
    }

    public List<Preset> getPresets() {
        return presets;
    }
}
