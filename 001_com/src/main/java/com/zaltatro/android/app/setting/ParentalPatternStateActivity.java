/*
 * Shows whether teenager mode is on, based on the parental password state: the mode counts as on
 * only when a password is set and not overdue. onCreate reads the launch flag, builds the title
 * bar and binds the views, then paints the state text, state image, validity tip and bullet icons.
 * The button opens ParentalPatternSettingActivity for a result with request code 1, and a reply of
 * ACTIVITY_RESULT_CODE closes this page as well. Event-bus events repaint the page while it is
 * alive, and onResume and onPause tell YoungModeManager whether the page is visible. When a page
 * opened from a dialog closes with the mode still off, onDestroy broadcasts a state-change intent.
 */
package com.zaltatro.android.app.setting;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.event.RefreshStateEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.youngmode.YoungModeManager;

import de.greenrobot.event.EventBus;

/**
 * 青少年模式状态页
 */

public class ParentalPatternStateActivity extends KGSwipeBackActivity {
    private KGImageView stateImage;
    private TextView stateText;
    private TextView warnText;
    private TextView warnContent1;
    private TextView warnContent2;
    private TextView warnContent3;
    private ImageView warnIcon1;
    private ImageView warnIcon2;
    private ImageView warnIcon3;
    private TextView warningTip;
    private KGTransButton switchButton;
    private GradientDrawable closeDrawable;
    private GradientDrawable openDrawable;

    /**
     * Launch source read from ACTION_FLAG. It stays FROM_SOURCE_SETTING (0) when the extra is
     * absent, and only FROM_SOURCE_DIALOG changes what onDestroy does.
     */
    private int actionFlag = 0;

    public static final int FROM_SOURCE_SETTING = 0;
    public static final int FROM_SOURCE_DIALOG = 1;
    /**
     * Result code that ParentalPatternSettingActivity has to return, for request code 1, to make
     * this page finish too.
     */
    public static final int ACTIVITY_RESULT_CODE = 10001;


    public static final String ACTION_FLAG = "action_flag";
    /**
     * Boolean extra that this class only reads from its own intent and forwards unchanged to the
     * setting page.
     */
    public static final String CLOSE_ALL_PAGE = "close_all_page";

    /**
     * Localized mode name, reused to build both the state label and the button label.
     */
    private String modeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_pattern_state);
        // Must be loaded before initTitleBar, which sets it as the page title.
        modeContent = getResources().getString(R.string.kg_common_yound_mode_content);
        EventBusKeys.register(getClassLoader(), ParentalPatternStateActivity.class.getName(), this);
        actionFlag = getIntent().getIntExtra(ACTION_FLAG, 0);
        initTitleBar();
        findViews();
        // findViews has to run first, because refreshState and updateIcons write into the bound
        // views.
        refreshState();
        updateIcons();
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ParentalPatternStateActivity.this, ParentalPatternSettingActivity.class);
                // Forward the flag this page was launched with, or false if it was absent.
                intent.putExtra(CLOSE_ALL_PAGE, getIntent().getBooleanExtra(CLOSE_ALL_PAGE, false));
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void updateIcons() {
        Drawable grayDotDrawable;
        // Same "mode on" test that updateState applies: a password is set and it is not overdue.
        boolean isVipActive = UserVipHelper.hasParentalPassword() && !UserVipHelper.isParentalPatternOverdue();
        ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_TEENAGER_MODE_DAILY_PLAY_TIME);
        if (isVipActive) {
            warnText.setVisibility(View.VISIBLE);
            // mutate gives this drawable its own state, so the blue color filter does not tint
            // other users of the same resource.
            grayDotDrawable = getResources().getDrawable(R.drawable.young_mode_open_rule_icon).mutate();
            grayDotDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.young_mode_text_blue), PorterDuff.Mode.SRC_IN));
        } else {
            warnText.setVisibility(View.VISIBLE);
            // Fallback dot: an 8dp square whose 180 px corner radius is larger than half its side,
            // so it renders as a filled blue circle.
            GradientDrawable dotDrawable = new GradientDrawable();
            grayDotDrawable = dotDrawable;
            dotDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            dotDrawable.setCornerRadius(180);
            dotDrawable.setSize(DisplayUtils.dip2px(getApplicationContext(), 8), DisplayUtils.dip2px(getApplicationContext(), 8));
            dotDrawable.setColor(getResources().getColor(R.color.young_mode_text_blue));
        }
        // One drawable instance is shared by all three bullet icons.
        warnIcon1.setImageDrawable(grayDotDrawable);
        warnIcon2.setImageDrawable(grayDotDrawable);
        warnIcon3.setImageDrawable(grayDotDrawable);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        getTitleDelegate().setSkinEnabled(false);
        initDelegates();
        getTitleDelegate().setTitle(modeContent);
        getTitleDelegate().getTitleTextView().setTextColor(Color.WHITE);
        // Clearing the filter leaves the back arrow in its own colors, since skinning is turned
        // off above.
        getTitleDelegate().getBackImageView().setColorFilter(null);
    }

    private void findViews() {
        stateImage = (KGImageView) findViewById(R.id.parental_fg_normal_pattern_state_img);
        warnText = (TextView) findViewById(R.id.parental_fg_normal_pattern_warn_tv);
        stateText = (TextView) findViewById(R.id.parental_fg_normal_pattern_state_tv);
        warnContent1 = (TextView) findViewById(R.id.parental_fg_normal_pattern_warn_content_tv1);
        warnContent2 = (TextView) findViewById(R.id.parental_fg_normal_pattern_warn_content_tv2);
        warnContent3 = (TextView) findViewById(R.id.parental_fg_normal_pattern_warn_content_tv3);
        warnIcon1 = (ImageView) findViewById(R.id.parental_fg_normal_pattern_warn_content_iv1);
        warnIcon2 = (ImageView) findViewById(R.id.parental_fg_normal_pattern_warn_content_iv2);
        warnIcon3 = (ImageView) findViewById(R.id.parental_fg_normal_pattern_warn_content_iv3);
        switchButton = (KGTransButton) findViewById(R.id.parental_fg_normal_pattern_switch_btn);
        warningTip = (TextView) findViewById(R.id.parental_fg_pwd_warning_tip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // When the page was opened from a dialog and the mode is off on the way out (no password,
        // or an overdue one), send a broadcast about it.
        if (actionFlag == FROM_SOURCE_DIALOG && (!UserVipHelper.hasParentalPassword() || UserVipHelper.isParentalPatternOverdue())) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.parent.pattern.state.changed"));
        }
    }

    private void refreshState() {
        updateState(UserVipHelper.hasParentalPassword(), UserVipHelper.isParentalPatternOverdue());
    }

    /**
     * setPassword and overdue together choose the closed or open look. The tip below depends only
     * on setPassword and the validity period.
     */
    private void updateState(boolean setPassword, boolean overdue) {
        Drawable drawable;
        if (!setPassword || overdue) {
            drawable = getResources().getDrawable(R.drawable.young_mode_close_state);
            stateText.setText(modeContent + "未开启");
            switchButton.setText("开启" + modeContent);
        } else {
            drawable = getResources().getDrawable(R.drawable.young_mode_open_state);
            stateText.setText(modeContent + "已开启");
            switchButton.setText("关闭" + modeContent);
        }
        stateImage.setImageDrawable(drawable);

        // With no password there is no validity tip at all.
        if (setPassword) {
            float periodDays = UserVipHelper.getParentalPeriodFloat();
            // A period of zero or less, or exactly Integer.MAX_VALUE, means there is no expiry, so
            // the tip is hidden. INVISIBLE keeps its layout space.
            if (periodDays <= 0 || periodDays == Integer.MAX_VALUE) { //没有有效期，不显示提示
                warningTip.setVisibility(View.INVISIBLE);
            } else {
                warningTip.setVisibility(View.VISIBLE);
                // Queries UserVipHelper again here instead of using the overdue argument.
                if (UserVipHelper.isParentalPatternOverdue()) {
                    warningTip.setText("密码已过期，请重新开启");
                    warningTip.setTextColor(Color.parseColor("#f34444"));
                } else {
                    int operatorDaysOffSet;
                    float leftDays;
                    // Whole days between the saved set date and now.
                    operatorDaysOffSet = DateFormatUtils.getDaysBetween(UserVipHelper.getParentalSetDateLong(), System.currentTimeMillis());
                    // A negative offset is subtracted, so a period of 7 with an offset of -2 gives
                    // 9 days left.
                    if (operatorDaysOffSet < 0) {
                        leftDays = periodDays - operatorDaysOffSet;
                    } else {
                        // Otherwise the result is the days left, floored at 1 once the offset
                        // reaches the period. A period of 7.5 with offset 3 gives 4.5, shown as 5
                        // after ceil, and an offset of 8 gives 1.
                        leftDays = ((float) operatorDaysOffSet) < periodDays ? periodDays - operatorDaysOffSet : 1;
                    }
                    String leftDaysString = (int) Math.ceil(leftDays) + "天，";

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The prefix and the suffix are five characters each, so the spans below use 5
                    // as a fixed offset. For "5天，" (three characters) the prefix covers 0..5 in
                    // white, the count 5..8 in blue and the suffix 8..13 in white.
                    builder.append("有效期还剩").append(leftDaysString).append("过期需重置");

                    //设置文本样式
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0
                            , 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.young_mode_text_blue)), 5
                            , leftDaysString.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                            5 + leftDaysString.length(), 5 + leftDaysString.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    warningTip.setText(builder);
                }
            }
        } else {
            warningTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created once on first use. The fill color is set again on every call, so callers always get
     * the current skin_common_widget color.
     */
    public GradientDrawable getmCloseDrawable() {
        if (closeDrawable == null) {
            closeDrawable = new GradientDrawable();
            closeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            closeDrawable.setCornerRadius(90);
        }
        closeDrawable.setColor(getResources().getColor(R.color.skin_common_widget));
        return closeDrawable;
    }

    /**
     * Transparent rounded shape built once. Its 1dp stroke color is set again on every call.
     */
    public GradientDrawable getmOpenDrawable() {
        if (openDrawable == null) {
            openDrawable = new GradientDrawable();
            openDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            openDrawable.setCornerRadius(90);
            openDrawable.setColor(Color.TRANSPARENT);
        }
        openDrawable.setStroke(DisplayUtils.dip2px(getApplicationContext(), 1), getResources().getColor(R.color.skin_common_widget));
        return openDrawable;
    }

    /**
     * The mode changed, so both the state block and the bullet icons are repainted.
     */
    public void onEventMainThread(YoungModeChangedEvent e) {
        refreshState();
        updateIcons();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.e("devuser", "ParentalPatternStateChangeEvent:ParentalPatternStateActivity");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings page launched from the button.
        if (requestCode == 1 && resultCode == ACTIVITY_RESULT_CODE) {
            finish();
        }
    }

    /**
     * Only the state block is repainted here; the icons keep their current look.
     */
    public void onEventMainThread(RefreshStateEvent e) {
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause.
        YoungModeManager.setStatePageShowing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YoungModeManager.setStatePageShowing(false);
    }
}
