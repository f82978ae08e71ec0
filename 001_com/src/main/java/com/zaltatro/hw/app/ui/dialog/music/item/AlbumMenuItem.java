package com.zaltatro.hw.app.ui.dialog.music.item;

import com.zaltatro.common.utils.StringUtils;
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
     * The album id text is parsed for the bundle, and an empty or non-numeric id gives 0. The
     * singer id is cast to int, so values beyond int range wrap. Title and title class both take
     * the album name.
     */
    private void openAlbum(KGMusic music){
        Bundle b = new Bundle();
        b.putInt("albumid", StringUtils.parseInt(music.getAlbumId(), 0));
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
