// Stand-in for the live-streaming module's home page shown from the discovery tab: the live module is not in this program, so the page shows nothing and closes as soon as it is started.
package com.zaltatro.fanxing.kugoulive;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class KugouLiveHomePageForMainFragment extends AbsFrameworkFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        finish();
    }
}
