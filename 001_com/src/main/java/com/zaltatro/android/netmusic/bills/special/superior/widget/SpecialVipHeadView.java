/*
 * Header showing favourite counts and a prompt to join the membership. updateVipInfo picks the
 * count text and colour by membership and by album versus playlist, then shows the prompt only to
 * non-members. The prompt's wording depends on coupon and welfare values read from
 * SettingPreferences and UserVipHelper. Tapping the prompt area opens either the coupon membership
 * page or the default HiFi membership page; the latter goes through the fragment given to
 * setFragment.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

/**
 * vip用户的头部信息View
 */
public class SpecialVipHeadView extends LinearLayout implements View.OnClickListener ,SkinAware {
    private View rootView;
    private DelegateFragment fragment;

    private TextView vipCountText;
    private View openVipLayout;
    private TextView openVipTips;

    public SpecialVipHeadView(Context context) {
        super(context);
        initViews();
    }

    public SpecialVipHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpecialVipHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void applySkin() {
    }


    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.kg_special_vip_info_layout, this, true);
        vipCountText = rootView.findViewById(R.id.vip_count_text);
        openVipLayout = rootView.findViewById(R.id.open_vip_layout);
        openVipLayout.setOnClickListener(this);
        openVipTips = rootView.findViewById(R.id.open_vip_tips);
    }

    /**
     * 更新vip信息
     */
    public void updateVipInfo(boolean isAlbum, boolean isVip, long favCount, long vipFavCount) {
        // Non-members see the member count in the end colour, or the no-member title when that
        // count is zero. Members see the album or playlist favourite count in white.
        boolean noVip = !isVip;
        if (vipCountText != null) {
            if (noVip) {
                vipCountText.setTextColor(getContext().getResources().getColor(R.color.viper_special_vip_info_text_end_color));
                if (vipFavCount == 0) {
                    vipCountText.setText(getContext().getString(R.string.kg_playlist_no_vip_count_title));
                } else {
                    vipCountText.setText(getContext().getString(R.string.kg_playlist_vip_count_title, vipFavCount));
                }
            } else {
                vipCountText.setTextColor(getContext().getResources().getColor(R.color.white));
                if (isAlbum) {
                    vipCountText.setText(getContext().getString(R.string.kg_album_fav_count_title, "" + favCount));
                } else {
                    vipCountText.setText(getContext().getString(R.string.kg_playlist_fav_count_title, "" + favCount));
                }
            }
        }
        setOpenVipTips(noVip);
    }

    private void setOpenVipTips(boolean noVip) {
        // Starts from the default prompt text; a stored coupon switches it to the half-price
        // wording. Otherwise, a zero getUserHadWelfare result with a non-zero price shows the bare
        // price, so a result of 0 and a price of 8 give the text 8>.
        int discount = UserVipHelper.getUserHadWelfare();
        int view = UserVipHelper.getWelfarePrice();
        String discountStr = "开通会员畅享";
        if (SettingPreferences.getInstance().hasCoupon()) {
            discountStr = "会员半价开通";
        } else if (discount == 0 && view != 0) {
            discountStr = "" + view + "";
        }
        if (openVipTips != null) {
            // Visible only for non-members, though the text, with its trailing >, is set in either
            // case.
            openVipTips.setVisibility(noVip ? VISIBLE : GONE);
            openVipTips.setText(discountStr + ">");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.open_vip_layout) {
            // Uses the same coupon test as the prompt text, so a half-price prompt leads to the
            // coupon page.
            if (SettingPreferences.getInstance().hasCoupon()) {
                VipInfoLauncher.startVipInfoWithExtContent(getContext(), 0, 1, "", 60, "coupon");

            } else {
                openVipPage();
            }
        }
    }

    private void openVipPage() {
        // Sets the charge source id before navigating, only for a logged-in user.
        if (UserVipHelper.hasLoginUser()) {
            String specialId = "";
            ViperChargeSource.setSourceId(specialId);
        }
        // Needs setFragment to have been called, since it reads the fragment's activity.
        NavigationUtils.startHiFiVipInfoDefault(fragment.getActivity());
    }
}
