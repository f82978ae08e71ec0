/*
 * Menu entry that toggles the song's favorite state. getIcon and getTitle each call
 * MyFavUtils.isFavorite at that moment, showing the uncollect variants for a song already marked
 * and the collect variants otherwise. activate hands the toggle to the shared MyFavUtils instance
 * with the fragment's page key, a tag derived from the fragment, and the activity's music fees
 * delegate.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.viper.R;

public class FavoriteMenuItem extends MusicMenuItem {

    public FavoriteMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        if(MyFavUtils.isFavorite(music))
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_uncollect);
        else
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_collect);
    }

    @Override
    public String getTitle()
    {
        if(MyFavUtils.isFavorite(music))
            return context.getString(R.string.hw_viper_music_menu_uncollect);
        else
            return context.getString(R.string.hw_viper_music_menu_collect);
    }

    @Override
    public void activate() {
        // The tag is the decimal text of the fragment's hashCode. For example, hash 12345 gives
        // "12345", so calls from the same fragment share a tag.
        String tag = String.valueOf(fragment.hashCode());
        // Throws ClassCastException if the fragment's activity is not an AbsBaseActivity.
        MyFavUtils.getInstance().toggleFavorite(fragment.getPageKey(), music, tag, ((AbsBaseActivity)fragment.getActivity()).getMusicFeesDelegate());
    }
}
