// Stand-in for the kuqun (group voice room) plug-in's room opener: the plug-in is not in this program, so there is no room to open and nothing opens.
package com.zaltatro.android.kuqun;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class KuqunHelper {

    public static void openKuqun(AbsFrameworkFragment fragment, String kuqunId) {
    }
}
