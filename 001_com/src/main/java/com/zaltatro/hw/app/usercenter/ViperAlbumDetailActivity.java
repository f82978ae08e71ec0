/*
 * Shows AlbumDetailFragment full screen, passing the launching intent's extras unchanged as its
 * arguments, and sets the window to resize for the soft keyboard.
 */
package com.zaltatro.hw.app.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ViperAlbumDetailActivity extends KGSwipeBackActivity {
    private AlbumDetailFragment albumFragment;
    private static final String TAG = "ViperAlbumDetailFragment";
    private static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.e(TAG, "onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initFragment();
        this.appContext = getApplicationContext();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(this);
        super.onResume();
    }

    private void initFragment() {
        Intent intent = getIntent();
        albumFragment = new AlbumDetailFragment();
        // When the intent carries no extras, the fragment gets null arguments.
        albumFragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, albumFragment).commit();
    }
}
