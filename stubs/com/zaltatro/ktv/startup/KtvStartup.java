// Stand-in for the karaoke (KTV) plug-in's start-up, which KtvModuleLoader runs once the plug-in's
// classes have loaded: the plug-in is not in this program, so there is nothing to start.
package com.zaltatro.ktv.startup;

import android.content.Context;

public class KtvStartup {

    public static void init(Context context) {
    }
}
