package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.viper.R;

/**
 * Section of a user page with the user's self-introduction (signature). It hides while the user
 * has none.
 */
public class HeaderView extends GuestBaseHeader {
    private TextView signatureText;

    public HeaderView(Context context, long uid) {
        super(context, R.layout.kg_user_info_guest_main_fragment_header_info, uid);
        registerSection(4, headerView);
        signatureText = (TextView) rootView.findViewById(R.id.guest_info_signature);
        headerView.setVisibility(View.GONE);
    }

    public void setGuestInfo(GuestUserInfoEntity info) {
        String signature = info != null ? info.getSignature() : null;
        if (TextUtils.isEmpty(signature)) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        signatureText.setText(signature);
    }
}
