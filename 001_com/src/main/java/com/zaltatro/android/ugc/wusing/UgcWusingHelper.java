package com.zaltatro.android.ugc.wusing;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

/**
 * The sing-platform (Wusing) upload that the user page offers instead of the app's own song
 * upload, when the server config switches it on and names its page.
 */
public class UgcWusingHelper {

    /** On only when the server config sends 1. */
    static final ConfigKey WUSING_UPLOAD_SWITCH = new ConfigKey("listen.switchparam.wusing_upload");
    /** The address of the upload page. */
    static final ConfigKey WUSING_UPLOAD_URL = new ConfigKey("listen.ugc.url.wusing_upload");

    public static boolean isAvailable() {
        return ConfigManager2.getInstance().getInt(WUSING_UPLOAD_SWITCH) == 1
                && !TextUtils.isEmpty(ConfigManager2.getInstance().getString(WUSING_UPLOAD_URL));
    }

    /** Opens the upload page in the app's web page. */
    public static void openWusing(AbsFrameworkFragment fragment) {
        String url = ConfigManager2.getInstance().getString(WUSING_UPLOAD_URL);
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
