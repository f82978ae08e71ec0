package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.desktoplyric.DesktopLyricPermissionActivity;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;

/**
 * Asked when the desktop lyric is switched on in the settings while the system blocks floating
 * windows: the lyric stays off, and the positive button opens the permission guide, whose grant
 * switches it on.
 */
public class DesktopLyrConfirmDialog extends MessageDialog {

    /** The desktop lyric was just switched on but the system blocks its window. */
    public static boolean shouldShow(Context context) {
        return AudioSettingsPreferences.getInstance().isDesktopLyr() && OSType.isOsBlocked(context);
    }

    public DesktopLyrConfirmDialog(final Activity activity) {
        super(activity);
        setTitleVisible(true);
        setTitle("桌面歌词");
        setMessage("显示桌面歌词需要开启悬浮窗权限");
        setButtonMode(2);
        setPositiveText("去开启");
        setNegativeText("取消");
        setClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {
                AudioSettingsPreferences.getInstance().setDesktopLyr(false);
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                AudioSettingsPreferences.getInstance().setDesktopLyr(false);
                activity.startActivity(new Intent(activity, DesktopLyricPermissionActivity.class));
                dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }
}
