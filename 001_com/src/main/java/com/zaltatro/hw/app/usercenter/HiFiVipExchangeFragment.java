/*
 * Shows the exchange-code web page inside HiFiVipExchangeActivity. The FROM_GUIDE argument picks
 * the title bar. In guide mode the back button is hidden and the feedback slot, labelled with
 * step_over, closes the activity; otherwise a back listener closes it. When the page reports flag
 * 165, VIP info is refreshed, and success is signalled by activity result 1 in guide mode or by a
 * toast otherwise.
 */
package com.zaltatro.hw.app.usercenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

public class HiFiVipExchangeFragment extends KGFelxoWebFragment {

    private boolean fromGuide = false;

    @Override
    public void initTitleDelegates() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setCustomVisible(false);
        getTitleDelegate().setSearchVisible(false);
        if (fromGuide) {
            getTitleDelegate().setTitle(getString(R.string.get_vip_privilege));
            getTitleDelegate().setBackVisibility(View.GONE);
            getTitleDelegate().setFeedbackVisible(true);
            getTitleDelegate().getFeedbackText().setText(getString(R.string.step_over));
            getTitleDelegate().setFeedbackListener(new TitleBarDelegate.FeedbackListener() {
                @Override
                public void onFeedbackClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            getTitleDelegate().setTitle(getString(R.string.use_exchange_code));
            getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
                @Override
                public void onBackClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before super.onViewCreated so fromGuide already holds the argument value for the
        // rest of view setup. Without arguments it stays false.
        if (getArguments() != null) {
            fromGuide = getArguments().getBoolean(HiFiVipExchangeActivity.FROM_GUIDE, false);
        }
        DebugLog.log("HiFiVipExchangeFragment", "isFromGuide:" + fromGuide);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String onWebCallback(int flag) {
        DebugLog.log("HiFiVipExchangeFragment", "code:" + flag);
        if (flag == 165) {
            onExchangeSuccess();
        }
        // Flag 165 is still passed to super after the success handling, so the base class sees it
        // as well.
        return super.onWebCallback(flag);
    }

    @Override
    public String onWebCallbackWithData(int flag, String args) {
        return super.onWebCallbackWithData(flag, args);
    }

    private void onExchangeSuccess() {
        ViperVipInfoUtils.refreshVipInfo();
        if (fromGuide) {
            // Result code 1 tells the launching screen that the exchange succeeded. No toast is
            // shown in guide mode.
            getActivity().setResult(1);
        } else {
            ToastUtils.showText(getContext(), getString(R.string.exchange_success));
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

}
