/*
 * Text switcher whose initial text depends on login state and remote config. Before each view is
 * built, it picks the first entry of the config's login benefits list for logged-in users, or of
 * the general benefits list otherwise. It falls back to a string resource when the config is null,
 * the list is null or empty, or the first entry is empty.
 */
package com.zaltatro.hw.app.fragment.repo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.hw.app.ui.view.VerticalTextSwitcher;
import com.zaltatro.viper.R;

public class BenefitsVerticalTextSwitcher extends VerticalTextSwitcher {
    public BenefitsVerticalTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View makeView() {
        // The config is read anew on every makeView call, so each built view reflects the current
        // config and login state.
        ViperConfigEntity viperConfigEntity = new ViperConfigUtils().getConfig();
        if (viperConfigEntity != null) {
            if (UserVipHelper.hasLoginUser()) {
                // Example: with a logged-in user and a list of ["", "B"], the first entry is
                // empty, so the default resource text is used; "B" is never consulted.
                if (viperConfigEntity.getLoginBenefitsTitle() != null && viperConfigEntity.getLoginBenefitsTitle().size() > 0 && !TextUtils.isEmpty(viperConfigEntity.getLoginBenefitsTitle().get(0))) {
                    defaultText = viperConfigEntity.getLoginBenefitsTitle().get(0);
                } else {
                    defaultText = getContext().getString(R.string.viper_login_benefits_default_text);
                }
            } else {
                if (viperConfigEntity.getBenefitsTitle() != null && viperConfigEntity.getBenefitsTitle().size() > 0 && !TextUtils.isEmpty(viperConfigEntity.getBenefitsTitle().get(0))) {
                    defaultText = viperConfigEntity.getBenefitsTitle().get(0);
                } else {
                    defaultText = getContext().getString(R.string.viper_benefits_default_text);
                }
            }
        } else {
            if (UserVipHelper.hasLoginUser()) {
                defaultText = getContext().getString(R.string.viper_login_benefits_default_text);
            } else {
                defaultText = getContext().getString(R.string.viper_benefits_default_text);
            }
        }
        // defaultText is assigned before delegating, so the view built by the base class can pick
        // up the chosen text.
        return super.makeView();
    }
}
