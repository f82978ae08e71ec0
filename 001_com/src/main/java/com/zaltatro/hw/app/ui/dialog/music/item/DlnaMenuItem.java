/*
 * Menu entry for sending playback to a DLNA device. Its icon, title and title color are read from
 * PlaybackServiceUtil on each call. When a DLNA device is connected, the row shows the on icon,
 * the device name and the connected color. Otherwise it shows the plain icon, the plain label and
 * the default color from MusicMenuItem. activate refuses with a toast while USB output is
 * connected and otherwise opens the DLNA panel.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.app.player.domain.dlna.DlnaController;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class DlnaMenuItem extends MusicMenuItem {

    public DlnaMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        if(PlaybackServiceUtil.isDlnaConnected())
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_dlna_on);
        else
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_dlna);
    }

    @Override
    public int getLayoutRes() {
        // The connected color reuses the USB on-text color resource.
        if(PlaybackServiceUtil.isDlnaConnected())
            return context.getResources().getColor(R.color.hw_viper_menu_usb_on_txt);
        else
            return super.getLayoutRes();
    }

    @Override
    public String getTitle()
    {
        if(PlaybackServiceUtil.isDlnaConnected())
            return PlaybackServiceUtil.getDlnaDeviceName();
        else
            return context.getString(R.string.hw_viper_music_menu_dlna);
    }

    @Override
    public void activate() {
        // The USB check comes first, so the panel is never opened while USB is connected.
        if(PlaybackServiceUtil.isUsbConnected()) {
            ToastUtils.showToast(context, R.string.hw_viper_no_dlna_in_usb);
            return;
        }
        DlnaController.getInstance().showPanel();
    }
}
