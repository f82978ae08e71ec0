/*
 * Menu entry that adds its one song to a playlist. activate first stores a single-song search
 * snapshot, keyed by the fragment's class name, in the shared SearchResultCache. It then asks
 * KGSystemUtil to add the song. The cache write always happens before the add call.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistMenuItem extends MusicMenuItem {

    public AddToPlaylistMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_addplaylist);
    }

    @Override
    public String getTitle()
    {
        return context.getString(R.string.hw_viper_music_menu_addplaylist);
    }

    @Override
    public void activate() {
        // A one-element list, so the snapshot holds only this song.
        List<KGMusic> songs = new ArrayList<KGMusic>();
        songs.add(music);
        SearchResultCache.SearchSnapshot snapshot = new SearchResultCache.SearchSnapshot(fragment.getClass().getName(), songs);
        SearchResultCache.getInstance().setCachedResult(snapshot);
        // Throws ClassCastException if the fragment's activity is not an AbsBaseActivity.
        KGSystemUtil.addToPlayList((AbsBaseActivity)fragment.getActivity(), music, -1L, "");
    }
}
