package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * Asked before one-key volume boost is switched on while the prompt setting is on. Confirming
 * switches the boost on and stops the prompt from showing again; cancelling leaves it off.
 * Callers read the resulting state in their dismiss listener.
 */
public class OneKeyBoostDialog extends MessageDialog {

    public OneKeyBoostDialog(final Activity activity) {
        super(activity);
        setTitle("一键强音");
        setMessage("开启一键强音后音量会明显增大，长时间大音量收听可能损伤听力，确定开启吗？");
        setPositiveText("开启");
        setNegativeText("取消");
        setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                SettingPreferences.getInstance().setShowOnekeyIncreaseVolumnDialog(false);
                AudioPlaybackUtils.setOneKeyBoost(activity, true, false);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }
}
