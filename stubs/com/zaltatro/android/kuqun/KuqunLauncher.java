// Stand-in for the kuqun (group voice room) plug-in's room launcher: the plug-in is not in this program, so no room screen opens.
package com.zaltatro.android.kuqun;

import android.os.Bundle;

import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.common.base.AbsFrameworkFragment;

public class KuqunLauncher {

    public static void start(AbsFrameworkFragment fragment, KuqunInfo info, Bundle args, int source) {
    }
}
