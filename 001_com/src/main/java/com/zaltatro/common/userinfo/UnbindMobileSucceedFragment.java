/*
 * Shows the unbind-succeeded screen. It clears the stored bound phone in settings and in the VIP
 * helper, records a statistic and broadcasts a refresh request. The title-bar back and skip
 * buttons both close the screen, and the bind button closes it and opens SetOrBindPhoneActivity.
 * Listeners and the broadcast are set up in onViewCreated, which runs before onActivityCreated
 * sets the final title and clears the stored phone.
 */
package com.zaltatro.common.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class UnbindMobileSucceedFragment extends CommonBaseAccountFragment {

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_mobile_unbind_succeed_fragment, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        findViewById(R.id.kg_login_title_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.common_title_bar_text)).setText(R.string.kg_userinfo_verify_mobile_title);

        // Skip is made visible in code and records its own statistic before closing, so it can be
        // told apart from the title-bar back button, which records nothing.
        final View btn_skip = findViewById(R.id.btn_skip);
        btn_skip.setVisibility(View.VISIBLE);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.UNBIND_MOBILE_SKIP_CLICK));
                finish();
            }
        });

        findViewById(R.id.btn_bind_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.UNBIND_MOBILE_BIND_CLICK));
                // The screen closes, then the bind-phone screen opens with no extras, so that
                // screen gets no is_from or is_jump_once values.
                finish();
                Intent intent = new Intent(getActivity(), SetOrBindPhoneActivity.class);
                startActivity(intent);
            }
        });

        // Sent each time the view is created, so recreating the view sends the refresh request
        // again.
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.refresh_request"));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the verify title set in onViewCreated, because this callback runs after it.
        setTitleText(getString(R.string.kg_userinfo_bind_mobile_unbind_title_succeed));
        // Storing null clears the key under which BindMobileSucceedFragment stores the bound
        // number.
        CommonSettingPrefs.getInstance().putString("user_bind_phone", null);
        UserVipHelper.setBindPhone(null);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.UNBIND_MOBILE_SUCCEED_SHOW));
    }

}
