/*
 * Hosts one web fragment in a layout container and forwards resume, pause and stop to it, in the
 * same way as KGFlexoWebActivity. When the activity is recreated from saved state, the fragment
 * already in the container is reused and is neither re-added nor given new arguments. Otherwise a
 * new fragment gets the intent extras plus two flags and is added.
 */
package com.zaltatro.android.app.flexowebview;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.viper.R;

/**
 *  没有返回手势的web activity类
 *
 */
public class KGFlexoWebNoSwipeActivity extends DelegateActivity {
    public static final String EXTRA_FROM_ACCOUNT_APPEAL = "extra_from_account_appeal";
    KGFelxoWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_web_activity);
        getIntent().getExtras();
        // The container is searched only when there is saved state; the result is cast directly to
        // KGFelxoWebFragment.
        fragment = savedInstanceState != null
                ? (KGFelxoWebFragment) getSupportFragmentManager().findFragmentById(R.id.kg_flexo_web_layout) : null;
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new KGFelxoWebFragment();
        }
        fragment.setInvokeFragmentFirstStartBySelf();
        Bundle args = getIntent().getExtras();
        if(null != args){
            args.putBoolean("web_activity", true);
            args.putBoolean("felxo_fragment_has_menu", false);
            // A restored fragment keeps the arguments it was saved with.
            if (!restored) {
                fragment.setArguments(args);
            }
            // Only the account-appeal extra attaches the soft keyboard helper here, and it does so
            // even for a restored fragment.
            if(args.getBoolean("extra_from_account_appeal")){
                SoftKeyboardHelper.attach(getActivity());
            }
        }
        if (!restored) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.kg_flexo_web_layout,fragment,null);
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(fragment!=null) {
            fragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(fragment!=null) {
            fragment.onFragmentPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(fragment!=null) {
            fragment.onFragmentStop();
        }
    }
}
