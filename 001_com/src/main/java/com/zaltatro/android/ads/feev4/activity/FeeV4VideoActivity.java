/*
 * Hosts one fragment whose class name arrives in the INNERFRAGMENT_CLASS_NAME intent extra, placed
 * in the fragment_container view. onCreate inflates the layout and builds that fragment, or shows
 * a toast when the extra is missing. initVolumeWindow first looks for a fragment already
 * registered under "inner_fragment_tag". Only when none is found does it create the named class by
 * reflection, give it arguments that turn off the playing bar, and add it under that tag. The tag
 * lookup keeps a second copy from being added.
 */
package com.zaltatro.android.ads.feev4.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

public class FeeV4VideoActivity extends AbsBaseActivity {
    public static final String INNERFRAGMENT_CLASS_NAME = "innerfragment_class_name";
    private DelegateFragment innerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feev4_video_activity);
        if (DisplayUtils.getSdkInt() > 21)
            findViewById(R.id.fragment_container).setSystemUiVisibility(1024);

        if (getIntent().hasExtra(INNERFRAGMENT_CLASS_NAME))
            initVolumeWindow();
        else {
            ToastUtils.show(this, "must deliver INNERFRAGMENT_CLASS_NAME");
        }
    }

    private void initVolumeWindow() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After the activity is recreated, the FragmentManager has already restored the earlier
        // fragment under this tag, so it is reused instead of being created again.
        innerFragment = (DelegateFragment) fragmentManager.findFragmentByTag("inner_fragment_tag");
        if (innerFragment == null) {
            try {
                // Class.newInstance needs a public no-argument constructor. The intent's other
                // extras are not copied into the arguments, so the fragment must read them from
                // the activity's intent itself, as FeeV4PlayVideoFragment does.
                innerFragment = (DelegateFragment) Class.forName(getIntent().getStringExtra(INNERFRAGMENT_CLASS_NAME)).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            innerFragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, innerFragment, "inner_fragment_tag");
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
