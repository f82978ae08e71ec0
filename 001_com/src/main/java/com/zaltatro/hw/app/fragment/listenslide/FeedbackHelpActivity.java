/*
 * Shows a help page in a KGFelxoWebFragment, with a bottom bar that opens the feedback form.
 * onCreate adds the fragment. The activity then forwards its resume, pause and stop callbacks and
 * the back key to that fragment.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransRelativeLayout;
import com.zaltatro.viper.R;

public class FeedbackHelpActivity extends KGSwipeBackActivity {

    KGFelxoWebFragment webFragment;
    KGPressedTransRelativeLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_help_activity);
        initWebFragment();
    }

    private void initWebFragment() {
        webFragment = new KGFelxoWebFragment();
        webFragment.setInvokeFragmentFirstStartBySelf();
        // Extras from the launching intent are reused as the fragment's arguments, with web-page
        // flags added. With no extras, the fragment gets no arguments and the keyboard helper is
        // not attached.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            args.putBoolean("web_activity", true);
            args.putBoolean("felxo_fragment_has_menu", false);
            args.putBoolean("can_back_web", false);
            args.putString("from", "");
            webFragment.setArguments(args);
            // SoftKeyboardHelper is attached to this activity only when the caller set
            // extra_need_keyboard.
            if(args.getBoolean("extra_need_keyboard")) {
                SoftKeyboardHelper.attach(getActivity());
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.feedback_help_web_layout, webFragment, null);
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
        // the activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss();

        bottomLayout = (KGPressedTransRelativeLayout) findViewById(R.id.feedback_help_bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FeedBackFragment as an activity, with canSwipe set to false in the
                // intent.
                Intent intent = new Intent(FeedbackHelpActivity.this, FeedBackFragment.class);
                intent.putExtra("canSwipe", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webFragment != null){
            webFragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webFragment != null){
            webFragment.onFragmentPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(webFragment != null){
            webFragment.onFragmentStop();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes entirely to the web fragment, whose return value is reported as the
        // handled flag; super.onKeyDown is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            return webFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
