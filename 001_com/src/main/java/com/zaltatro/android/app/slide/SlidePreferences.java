package com.zaltatro.android.app.slide;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * Preferences of the side menu's login flow, such as "login_type": LoginPresenter stores 0 after
 * an offline login and 1 once an online login has succeeded; the side menu reads it to log in
 * again when the network comes back after an offline login.
 */
public class SlidePreferences extends BasePreferences {
    private static volatile SlidePreferences instance;

    private SlidePreferences(String prefFileName) {
        super(prefFileName);
    }

    public static synchronized SlidePreferences getInstance() {
        if (instance == null) {
            instance = new SlidePreferences("slide_preferences");
        }
        return instance;
    }
}
