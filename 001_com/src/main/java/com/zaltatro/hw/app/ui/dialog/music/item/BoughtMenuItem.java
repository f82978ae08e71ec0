package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.viper.R;

/** The menu entry that says the song is already bought; tapping it does nothing more. */
public class BoughtMenuItem extends MusicMenuItem {

    public BoughtMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_buy_song);
    }

    @Override
    public String getTitle() {
        return "已购买";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
    }
}
