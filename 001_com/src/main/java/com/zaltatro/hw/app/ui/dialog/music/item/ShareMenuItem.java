/*
 * Menu entry that shares the song. Activation delegates to the static shareMusic, which takes any
 * FragmentActivity and can be called without a menu item.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.viper.R;

public class ShareMenuItem extends MusicMenuItem {


    public ShareMenuItem(Context context, DelegateFragment fragment,
                         KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_share);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_share);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
        shareMusic(fragment.getActivity(), music);
    }

    /**
     * 分享
     */
    public static void shareMusic(FragmentActivity activity, KGMusic mKGMusic) {
        // The checks run in order: without network only a toast is shown; without login only the
        // login dialog is shown. The share is built and sent only when both pass.
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(activity);
            return;
        }
        ShareSong song = ShareSong.fromMusic(mKGMusic);
        // statSource and statExtra are fixed values set on every share sent through this method,
        // after the ShareSong is built from the song.
        song.statSource = "14";
        song.statExtra = "1";
        ShareHelper.shareSongTo(activity, song, null);
    }
}
