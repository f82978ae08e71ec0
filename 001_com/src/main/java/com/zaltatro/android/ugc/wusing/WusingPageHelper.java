package com.zaltatro.android.ugc.wusing;

import android.content.Context;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager2;

/**
 * Opens the sing-platform (Wusing) upload page when the server config has it on: in the app's
 * web page over the given fragment, or in its own web activity when there is no fragment.
 */
public class WusingPageHelper {

    /** way names where the page is opened from; it does not change the page. */
    public static void openPage(AbsFrameworkFragment fragment, Context context, String way) {
        if (!UgcWusingHelper.isAvailable()) {
            return;
        }
        if (fragment != null) {
            UgcWusingHelper.openWusing(fragment);
        } else if (context != null) {
            KugouWebUtils.startWebActivity(context, "",
                    ConfigManager2.getInstance().getString(UgcWusingHelper.WUSING_UPLOAD_URL));
        }
    }
}
