/*
 * Hosts one web fragment in a layout container and relays the activity lifecycle and activity
 * results to it. The fragment's arguments are the intent extras with two flags added; when there
 * are no extras, no arguments are set. If a web fragment is already in the container, as after
 * recreation, that one is kept and the freshly built one is dropped. Activity results go first to
 * the ActivityResultHelper singleton, and only results it does not handle reach the fragment.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.viper.R;

public class KGFlexoWebActivity extends KGSwipeBackActivity{
    KGFelxoWebFragment fragment;
    public final static String SOURCE = "source";
    public static final String EXTRA_NEED_KEYBOARD = "extra_need_keyboard";
    public static final String EXTRA_FROM_ACCOUNT_APPEAL = "extra_from_account_appeal";

    @SuppressWarnings("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_web_activity);
        fragment = new KGFelxoWebFragment();
        fragment.setInvokeFragmentFirstStartBySelf();
        Bundle args = getIntent().getExtras();
        if(null != args){
        	args.putBoolean("web_activity", true);
        	args.putBoolean("felxo_fragment_has_menu", false);
        	fragment.setArguments(args);
        	// Either of the two keyboard-related extras attaches the soft keyboard helper; these
        	// keys match EXTRA_FROM_ACCOUNT_APPEAL and EXTRA_NEED_KEYBOARD.
        	if(args.getBoolean("extra_from_account_appeal")){
        		SoftKeyboardHelper.attach(getActivity());
        	}
        	if(args.getBoolean("extra_need_keyboard")){
        		SoftKeyboardHelper.attach(getActivity());
        	}
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reusing the attached fragment avoids stacking a second web fragment in the same
        // container; the new fragment built above is discarded here.
        if (fragmentManager.findFragmentById(R.id.kg_flexo_web_layout) instanceof KGFelxoWebFragment) {
            fragment = (KGFelxoWebFragment) fragmentManager.findFragmentById(R.id.kg_flexo_web_layout);
            fragment.setInvokeFragmentFirstStartBySelf();
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.kg_flexo_web_layout,fragment,null);
        ft.commitAllowingStateLoss();
    }

    //使用fragment来管理
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each lifecycle step calls super first and then forwards to the fragment's own handler,
     * whether the fragment is the new one or the reused one.
     */
    @Override
    protected void onResume() {
        super.onResume();
			if(fragment!=null) {
				fragment.onFragmentResume();
			}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning early keeps a result that the helper handled from also reaching the fragment.
		if(ActivityResultHelper.getInstance().handleActivityResult(requestCode, resultCode, data)){
			return;
		}
		if(fragment!=null){
			fragment.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public void finish() {
		super.finish();
    }

   @SuppressWarnings("NewApi")
	public void setStatusBarForFullPage(boolean isContainTitle) {
        // On API 19 and above the status bar becomes translucent; the navigation bar is made
        // translucent too only when isContainTitle is false.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(!isContainTitle) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        else if (Build.VERSION.SDK_INT >= 21){
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

    }

	@SuppressWarnings("NewApi")
	public void removeStatusBarForFullPage() {
        // Clears both translucent flags that setStatusBarForFullPage can add.
        if (Build.VERSION.SDK_INT >= 19){
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= 21){
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

    }

}
