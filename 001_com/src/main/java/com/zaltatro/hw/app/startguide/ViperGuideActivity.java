/*
 * Shows a five-page swipeable intro guide and closes itself once the user leaves it. onCreate
 * finds the views, builds one page per entry of the parallel image and text arrays, and adds a
 * page listener that swaps the skip and start buttons and the indicator image as pages change.
 * Tapping either button marks the guide as confirmed in the settings. The activity then either
 * sends the user to Wi-Fi settings when offline, or returns RESULT_OK with a login flag, before
 * finishing. The back key needs two presses within two seconds to exit the app.
 */
package com.zaltatro.hw.app.startguide;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class ViperGuideActivity extends DelegateActivity implements View.OnClickListener {
    /**
     * Extra key set to true on the result intent when the guide closes while a network is
     * available.
     */
    public static final String TO_FIRST_LOGIN_ACTIVITY = "to_first_login_activity";
    public static final int FROM_MAIN = 2;

    /**
     * Page images; setupViewPager reads INTRO_TITLES and INTRO_SUBTITLES at the same index, so
     * those arrays must be at least this long.
     */
    private static final int[] GUIDE_IMAGES = new int[]{
            R.drawable.hw_guide_item_1,
            R.drawable.hw_guide_item_2,
            R.drawable.hw_guide_item_3,
            R.drawable.hw_guide_item_4,
            R.drawable.hw_guide_item_5
    };

    private static final int[] INTRO_TITLES = new int[]{
            R.string.hw_guide_intro1_1,
            R.string.hw_guide_intro1_2,
            R.string.hw_guide_intro1_3,
            R.string.hw_guide_intro1_4,
            R.string.hw_guide_intro1_5
    };

    private static final int[] INTRO_SUBTITLES = new int[]{
            R.string.hw_guide_intro2_1,
            R.string.hw_guide_intro2_2,
            R.string.hw_guide_intro2_3,
            R.string.hw_guide_intro2_4,
            R.string.hw_guide_intro2_5
    };

    /**
     * Indicator drawables, one per page, chosen by the page index modulo this array's length.
     */
    private static final int[] INDICATOR_IMAGES = new int[]{
            R.drawable.hw_guide_indicator_1,
            R.drawable.hw_guide_indicator_2,
            R.drawable.hw_guide_indicator_3,
            R.drawable.hw_guide_indicator_4,
            R.drawable.hw_guide_indicator_5
    };

    private ViewPager viewPager;
    private View skipButton;
    private View startButton;
    private ImageView indicatorView;
    private View mainLayout;
    /**
     * Time of the last back press in milliseconds, zero until the first press; read and updated by
     * onKeyDown.
     */
    private long lastBackPressTime;
    /**
     * Result code set when a child activity with request code 1 returns result code 1.
     */
    public static final int HIFI_EXCHANGE_SUCCESS = 3;
    /**
     * Page views built once and reused by the pager adapter, whose page count is this list's size.
     */
    private List<View> pageViews = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_guide_activity);
        // initViews must run first because fitStatusBar and setupViewPager both read the fields it
        // fills.
        initViews();
        if (mainLayout!=null){
            DisplayUtils.fitStatusBar(mainLayout, this);
        }

        setupViewPager();
    }

    private void initViews() {
        KGTransButton btnStart = findViewById(R.id.btn_start);
        mainLayout = findViewById(R.id.main_layout);
        viewPager = findViewById(R.id.vp_guide);
        skipButton = findViewById(R.id.skip);
        startButton = findViewById(R.id.btn_start);
        indicatorView = findViewById(R.id.img_indicator);

        // Both buttons share this activity's onClick, which handles them the same way.
        btnStart.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RegBaseFragment.BROADCAST_ACTION);
        intentFilter.addAction(RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION);
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
    }

    private View createPageView(int imageResId, int introTitleResId, int introSubtitleResId) {
        // Inflated with no parent because the pager adapter adds the view to its container later.
        View view = getLayoutInflater().inflate(R.layout.viper_guide_activity_vp_item, null);
        ImageView imageView = view.findViewById(R.id.img_item);
        TextView titleTextView = view.findViewById(R.id.intro1);
        TextView subtitleTextView = view.findViewById(R.id.intro2);
        imageView.setImageResource(imageResId);
        titleTextView.setText(introTitleResId);
        subtitleTextView.setText(introSubtitleResId);
        return view;
    }

    private void setupViewPager() {
        // Nothing is set up when the layout has no pager view.
        if (viewPager == null) {
            return;
        }

        // Pages are built only while the list is empty, so a second call reuses the existing views
        // instead of adding duplicates.
        if (pageViews.size() <= 0) {
            for (int idx = 0; idx < GUIDE_IMAGES.length; idx++) {
                View view = createPageView(GUIDE_IMAGES[idx], INTRO_TITLES[idx], INTRO_SUBTITLES[idx]);
                pageViews.add(view);
            }
        }

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view itself serves as the page key, which is why isViewFromObject
                // compares by identity.
                View childView = pageViews.get(position);
                container.addView(childView);
                return childView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        });

        // Both onPageSelected overloads route to updatePageControls; scroll callbacks are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {

            @Override
            public void onPageSelected(int position, boolean arg1) {
                updatePageControls(position);
            }

            @Override
            public void onPageSelected(int position) {
                updatePageControls(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        viewPager.setCurrentItem(0);
    }

    private void updatePageControls(int position) {
        // With five pages, position 4 gives index 4, the last page, so skip hides and start shows;
        // position 7 gives 7 % 5 = 2, so skip shows and the third indicator is used.
        final int pageIndex = position % pageViews.size();
        // The index > 0 check means a one-page guide keeps the skip button rather than switching
        // to the start button.
        if (pageIndex > 0 && pageIndex == pageViews.size() - 1) {
            this.skipButton.setVisibility(View.INVISIBLE);
            this.startButton.setVisibility(View.VISIBLE);
        } else {
            this.skipButton.setVisibility(View.VISIBLE);
            this.startButton.setVisibility(View.INVISIBLE);
        }
        int idx = pageIndex % INDICATOR_IMAGES.length;
        indicatorView.setImageResource(INDICATOR_IMAGES[idx]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_start || id == R.id.skip) {
            // The guide is marked confirmed before the network check, so it counts as seen on both
            // paths.
            SettingPreferences.getInstance().setConfirmGuideVersion33(true);
            // Offline, the user is sent to Wi-Fi settings and no result is set; online, the result
            // carries the login flag.
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(getString(R.string.network_settings_tips));
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } else {
                Intent intent = new Intent();
                intent.putExtra(TO_FIRST_LOGIN_ACTIVITY, true);
                setResult(RESULT_OK, intent);
            }
            // Reached in both branches, so the guide always closes after a tap.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug("ViperGuideActivity", "resultCode:" + resultCode);
        switch (requestCode) {
            case 1:
                // Only result code 1 sets HIFI_EXCHANGE_SUCCESS, but any result for request code 1
                // closes the guide.
                if (resultCode == 1) {
                    DebugLog.debug("ViperGuideActivity", "getVipRequestCode:");
                    setResult(HIFI_EXCHANGE_SUCCESS);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    //点击两次后退退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // A second press less than 2000 ms after the last one exits the app; presses at 10000
            // and 11500 exit, while presses at 10000 and 12500 only show the toast again and
            // restart the window.
            if (time - lastBackPressTime < 2000) {
                KGCommonApplication.exit();
                return true;
            }
            ToastUtils.show(getActivity(), "再按一次返回桌面");
            lastBackPressTime = time;
            // Every back press is consumed, so the default back handling never closes this
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
