/*
 * Hosts the run-result share screen. On creation it takes the launching intent's extras, inflates
 * the share layout and puts a PlayerRunShareFragment carrying those extras into the fragment_share
 * container. Activity results that reach this activity are passed on to that fragment.
 */
package com.zaltatro.android.app.player.runmode.runresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zaltatro.android.app.player.runmode.PlayerRunShareFragment;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.viper.R;

public class RunShareActivity extends KGSwipeBackActivity {

    private AbsFrameworkFragment fragment;
    private Bundle arguments;

    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are null when the intent carries none, and they are handed to the fragment as
        // they are.
        arguments = getIntent().getExtras();
        setContentView(R.layout.run_mode_share);
        showShareFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once showShareFragment has set the fragment, which onCreate
        // does.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void showShareFragment() {
        fragment = createShareFragment();
        if (fragment == null) {
            fragment = new PlayerRunShareFragment();
        }
        fragmentManager = getSupportFragmentManager();
        // If the commit throws, the stack trace is only printed and the container stays without a
        // fragment.
        try {
            fragmentManager.beginTransaction().replace(R.id.fragment_share, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbsFrameworkFragment createShareFragment() {
        PlayerRunShareFragment pFragment = new PlayerRunShareFragment();
        pFragment.setArguments(arguments);
        return pFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
