/*
 * Adds a player-style entry to a track's music menu: it shows an icon and title from resources
 * with an empty subtitle, and on activation opens a PlayerSelectDialog for the menu's track.
 */
package com.zaltatro.android.app.player.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.app.player.dialog.PlayerSelectDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.hw.app.ui.dialog.music.item.MusicMenuItem;
import com.zaltatro.viper.R;

public class PlayerStyleMenuItem extends MusicMenuItem {
    public PlayerStyleMenuItem(Context context, DelegateFragment delegateFragment, KGMusic music) {
        super(context, delegateFragment, music);
    }

    @Override
    public Drawable getIcon() {
        // Uses the single-argument Resources.getDrawable, which loads the drawable without
        // applying a theme.
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_player_style);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_player_style);
    }

    @Override
    public String getSubtitle() {
        // Returns an empty string rather than null, so the subtitle is always blank text.
        return "";
    }

    @Override
    public void activate() {
        // Each activation builds a new dialog for the menu's track.
        new PlayerSelectDialog(context, this.music).show();
    }
}
