/*
 * Menu entry for exclusive USB audio output. Its icon reflects three states, and activation opens
 * ExclusiveUsbOutputActivity.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.ExclusiveUsbOutputActivity;
import com.zaltatro.viper.R;

public class UsbMenuItem extends MusicMenuItem {

    public UsbMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        // Active USB output takes priority over the saved setting: the connected icon shows even
        // when the preference is off.
        if (PlaybackServiceUtil.isUsbOutput()) {
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_usb_connected);
        }
        // usb独占判定逻辑
        if (AudioSettingsPreferences.getInstance().isUsbOut()) {
            // With no active USB output, the icon follows the stored USB-out preference: the "on"
            // icon when it is set, the plain icon otherwise.
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_usb_on);
        } else {
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_usb);
        }
    }

    @Override
    public int getLayoutRes() {
        if (PlaybackServiceUtil.isUsbOutput()) {
            return context.getResources().getColor(R.color.hw_viper_menu_usb_on_txt);
        }
        return super.getLayoutRes();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_usb);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
        // The intent carries canSwipe=true and is started from the item's own context.
        Intent intent = new Intent(context, ExclusiveUsbOutputActivity.class);
        intent.putExtra("canSwipe", true);
        context.startActivity(intent);
    }
}
