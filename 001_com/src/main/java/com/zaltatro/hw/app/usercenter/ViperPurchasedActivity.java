/*
 * Shows the user's purchased-assets screen: on creation it puts a MyAssetMainFragment, given the
 * logged-in user id as a string uid argument, into the layout's fragment container, and it reports
 * resume events to analytics.
 */
package com.zaltatro.hw.app.usercenter;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.viper.R;

public class ViperPurchasedActivity extends KGSwipeBackActivity
{
    private MyAssetMainFragment assetFragment;
    /**
     * Being static, it outlives each activity instance and holds the application context set in
     * onCreate.
     */
    private static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.e("ViperPurchasedActivity", "onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initAssetFragment();
        appContext = getApplicationContext();
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(16);
    }

    @Override
    protected void onResume()
    {
        UmengUtils.onResume(this);
        super.onResume();
    }

    private void initAssetFragment()
    {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(UserVipHelper.getLoginUserId()));
        assetFragment = new MyAssetMainFragment();
        assetFragment.setArguments(bundle);
        // replace runs on every onCreate, recreation included, so each time a new fragment takes
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, assetFragment).commit();
    }
}
