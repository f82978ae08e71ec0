/*
 * Hi-Res VIP entry card. setup must be called after construction: it installs the click handler
 * and chooses the avatar, message and tip text. Not-logged-in users get the open-now text with no
 * avatar. Valid VIPs see their end date, or a renewal prompt when fewer than 10 days remain and
 * renew state is 0. Logged-in non-VIPs see a welfare price tip, and their play quality preference
 * is set to low. Messages are drawn with a gradient shader through setVipMessage.
 */
package com.zaltatro.hw.app.fragment.repo.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class VipEntryView extends FrameLayout {

    private ImageView avatarView;
    private TextView tipView, messageView;

    public VipEntryView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VipEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VipEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VipEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflates into this FrameLayout, so the lookups below find the inflated children. Every
     * constructor calls this.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.hw_viper_hires_vip_entry_item_layout, this);
        messageView = findViewById(R.id.tv_hires_vip_message);
        tipView = findViewById(R.id.tv_hires_vip_tip);
        avatarView = findViewById(R.id.iv_user_avatar);
    }

    /**
     * The charge source id is set only for logged-in users, before navigating.
     */
    private void openVipPage(DelegateFragment fragment) {
        if (UserVipHelper.hasLoginUser()) {
            ViperChargeSource.setSourceId(ViperChargeSource.sourceId2001);
        }
        NavigationUtils.startHiFiVipInfoDefault(fragment.getActivity());
    }

    /**
     * Paints the message with a two-colour horizontal-to-diagonal gradient. Before layout, the
     * view width is 0, so the measured text width is used instead. The height is then also 0,
     * which makes the gradient run purely horizontally.
     */
    private void setVipMessage(String content) {
        Context context = getContext();
        int[] colorList = {context.getResources().getColor(R.color.hw_viper_hires_vip_message_color_end),
                context.getResources().getColor(R.color.hw_viper_hires_vip_message_color_start)};
        float[] position = {0, 1};
        int width = messageView.getWidth();
        if (width == 0) {
            width = (int) messageView.getPaint().measureText(content);
        }
        LinearGradient linearGradient = new LinearGradient(0, 0, width, messageView.getHeight(),
                colorList, position, Shader.TileMode.CLAMP);
        messageView.getPaint().setShader(linearGradient);
        messageView.setText(content);

    }

    public void hideAvatar() {
        avatarView.setVisibility(GONE);
    }

    public void setup(DelegateFragment fragment) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is traced only while the avatar is visible: the logged-in case without
                // hideAvatar.
                if (avatarView.getVisibility() == View.VISIBLE) {
                    TraceDispatcher.runTask(new EasyTraceTask(ViperTraceCodes.viperHomeHiresClick));
                }
                openVipPage(fragment);
            }
        });

        Context context = getContext();
        // Users who are not logged in get the open-now tip and the default message, and setup
        // returns before any avatar or VIP logic runs.
        if (!UserVipHelper.hasLoginUser()) {
            avatarView.setVisibility(GONE);
            tipView.setText(R.string.kg_viper_hires_vip_open_now);
            setVipMessage(context.getString(R.string.kg_viper_hires_vip_message));
            return;
        }

        String avatarUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
        avatarView.setVisibility(VISIBLE);
        // The default user icon serves as both placeholder and error image, so a missing or failed
        // URL still shows an avatar.
        Glide.with(context).load(avatarUrl).placeholder(R.drawable.icon_user_image_default).error(R.drawable.icon_user_image_default).into(avatarView);
        if (UserVipHelper.isVipValid()) {
            String vipEndTime = CommonUtils.formatDateOnly(UserVipHelper.getVipEndTime());
            int daysLeft = getDaysLeft();
            // Example: 12 days left shows the standard message and the end-date tip. 3 days with
            // renew state 0 shows the days-left renewal message with 3 substituted. 0 days shows
            // the same-day message.
            if (daysLeft >= 10) {
                setVipMessage(context.getString(R.string.kg_viper_hires_vip_message));
                tipView.setText(context.getString(R.string.hifi_vip_state_text_vip).replace("{days}", vipEndTime));
            } else {
                // Any renew state other than 0 keeps the standard message and end-date tip even
                // under 10 days.
                if (UserVipHelper.getRenewState() == 0) {
                    if (daysLeft == 0) {
                        setVipMessage("会员今天将到期，请及时续费");
                    } else {
                        setVipMessage("{days}天后会员到期，请及时续费".replace("{days}", String.valueOf(daysLeft)));
                    }
                    tipView.setText("立即续费");
                } else {
                    setVipMessage(context.getString(R.string.kg_viper_hires_vip_message));
                    tipView.setText(context.getString(R.string.hifi_vip_state_text_vip).replace("{days}", vipEndTime));
                }
            }
        } else {
            setVipMessage(context.getString(R.string.kg_viper_hires_vip_message));
            // When the user has not had the welfare offer, the price is shown. A price of 0 is
            // replaced by 9, and a price of 6 gives "¥6开通".
            if (UserVipHelper.getUserHadWelfare() == 0) {
                if (UserVipHelper.getWelfarePrice() == 0) {
                    tipView.setText("¥{yuan}开通".replace("{yuan}", "9"));
                } else {
                    tipView.setText("¥{yuan}开通".replace("{yuan}", String.valueOf(UserVipHelper.getWelfarePrice())));
                }
            } else {
                tipView.setText("立即开通");
            }
            // Runs on every setup for logged-in non-VIP users, resetting the saved play quality to
            // the low-quality code.
            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
        }
    }

    /**
     * Feeds the under-10-day check in setup, where a result of 0 selects the same-day message.
     */
    private int getDaysLeft() {
        // 到期时间
        long vipEndTimeFromServer = DateFormatUtils.parseTime(UserVipHelper.getVipEndTime());
        // 相差的天数 = 到期时间 - 今天的时间
        return DateCheckUtils.getDaysBetween(DisplayUtils.getCurrentTime(), vipEndTimeFromServer);
    }

}
