/*
 * Calls finish on the fragment when a local logout broadcast arrives. The receiver is registered
 * in onViewCreated and unregistered in onDestroyView, so it listens only while the fragment has a
 * view; subclasses overriding either callback must call super to keep that pairing.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;

public class MZBaseFragment extends DelegateFragment {
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only this one action.
            if ("com.zaltatro.viper.user_logout".equals(intent.getAction()))
                MZBaseFragment.this.finish();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter listenerFilter = new IntentFilter();
        listenerFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(logoutReceiver, listenerFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(logoutReceiver);
    }
}
