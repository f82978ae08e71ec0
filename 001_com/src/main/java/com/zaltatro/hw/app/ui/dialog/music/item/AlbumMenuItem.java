package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.viper.R;

public class AlbumMenuItem extends MusicMenuItem {

    public AlbumMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_album);
    }

    @Override
    public String getTitle()
    {
        return context.getString(R.string.hw_viper_music_menu_album);
    }

    /**
     * Ids are cast to int for the bundle, so values beyond int range wrap, for example 4294967297L
     * becomes 1. Title and title class both take the album name.
     */
    private void openAlbum(KGMusic music){
        Bundle b = new Bundle();
        b.putInt("albumid", (int)music.getAlbumId());
        b.putString("singer", music.getSingerName());
        b.putString("mTitle", music.getAlbumName());
        b.putString("mTitleClass", music.getAlbumName());
        b.putInt("singerid", (int)music.getSingerId());
        fragment.startFragment(AlbumDetailFragment.class, b);
    }

    @Override
    public void activate() {
        openAlbum(music);
    }
}
