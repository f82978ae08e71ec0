/*
 * Menu entry that downloads the song. Its icon and title switch to the downloaded variants when
 * the song reports isDownloaded. activate behaves the same in both states, passing the fragment
 * the song and a storage path resolved from a fixed relative folder.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.viper.R;

public class DownloadMenuItem extends MusicMenuItem {

    public DownloadMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        if(music.isDownloaded())
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_downloaded);
        else
            return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_download);
    }

    @Override
    public String getTitle() {
        if(music.isDownloaded())
            return context.getString(R.string.hw_viper_music_menu_downloaded);
        else
            return context.getString(R.string.hw_viper_music_menu_download);
    }

    @Override
    public void activate() {
        // The path is resolved on each activation rather than once per item, and the folder text
        // is fixed.
        String path = SDcardManager.resolvePath("/viper/down_c/default/");
        fragment.downloadMusicWithSelector(music, path);
    }
}
