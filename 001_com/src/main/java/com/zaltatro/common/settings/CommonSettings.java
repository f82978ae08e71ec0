package com.zaltatro.common.settings;

/** App-wide settings that go with the install: the third-party source the app was installed from. */
public class CommonSettings {

    private static final CommonSettings INSTANCE = new CommonSettings();

    public static CommonSettings getInstance() {
        return INSTANCE;
    }

    /** The third-party install source; "" when none is stored (the startup APM then names none). */
    public String getThirdPartySource() {
        return CommonSettingPrefs.getInstance().getString("third_party_source", "");
    }
}
