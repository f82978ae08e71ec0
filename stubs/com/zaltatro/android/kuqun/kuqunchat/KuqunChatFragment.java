// Stand-in for the kuqun (group voice room) plug-in's room chat screen: the plug-in is not in this program, so the screen shows nothing and closes as soon as it is started.
package com.zaltatro.android.kuqun.kuqunchat;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class KuqunChatFragment extends AbsFrameworkFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        finish();
    }
}
