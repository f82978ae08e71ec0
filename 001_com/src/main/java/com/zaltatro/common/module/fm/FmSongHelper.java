package com.zaltatro.common.module.fm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.hw.app.ui.dialog.music.MusicInfoDialog;

/**
 * What the FM play page does with the song a radio is playing (the recognised song): download it,
 * keep it among the favourites, show its details and its singer's picture.
 */
public class FmSongHelper {

    private static final String FAV_TAG = "FM";

    private FmSongHelper() {
    }

    /** Downloads the song into the default download folder, through the activity's quality selector. */
    public static void download(Activity activity, KGSong song) {
        if (song != null && activity instanceof AbsBaseActivity) {
            ((AbsBaseActivity) activity).downloadMusicWithSelector(song, SDcardManager.resolvePath("/viper/down_c/default/"));
        }
    }

    public static boolean isFavorite(Context context, KGSong song) {
        return song != null && MyFavUtils.isFavorite(song.toKGMusic());
    }

    public static void addFavorite(Context context, KGSong song) {
        if (song != null) {
            MyFavUtils.getInstance().addFavorite(0, song.toKGMusic(), FAV_TAG, null);
        }
    }

    public static void removeFavorite(Context context, KGSong song) {
        if (song != null) {
            MyFavUtils.getInstance().removeFavorite(0, song.getHash(), FAV_TAG, null);
        }
    }

    /** Shows the song's info dialog over the page on screen. */
    public static void showSongDetail(Activity activity, AbsFrameworkFragment fragment, KGSong song) {
        if (song != null && fragment instanceof DelegateFragment) {
            MusicInfoDialog.open(activity, (DelegateFragment) fragment, song.toKGMusic());
        }
    }

    /**
     * The singer's picture when it is at hand; otherwise null, and the picture is fetched and put
     * into the view when it comes.
     */
    public static Bitmap loadSingerImage(Context context, KGSong song, final ImageView view) {
        if (song == null) {
            return null;
        }
        return new AvatarImageLoader(context).loadAvatarBitmap(true, false, song.getDisplayName(), song.getHash(), 0,
                new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap result, String imageUrl) {
                        if (result != null && view != null) {
                            view.setImageBitmap(result);
                        }
                    }
                }, 0);
    }
}
