/*
 * Menu entry that opens the singer detail page for the song. A SingerDetailLoader looks the singer
 * up. Its listener opens the page with the returned id and name, or falls back to an id found from
 * the song's hash, mix id and display name. openSingerDetail builds the arguments bundle, records
 * the page path on the current fragment and in ViperUtils, then starts SingerDetailFragment.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public class SingerMenuItem extends MusicMenuItem {

    /**
     * Holds the loader of the latest request so that a new activation can cancel the previous one.
     */
    private SingerDetailLoader singerLoader;

    public SingerMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_singer);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_singer);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
        loadSingerPage();
    }

    /**
     * 打开歌手
     */
    public void loadSingerPage() {
        // When the network check fails, nothing is loaded.
        if (DisplayUtils.checkNetworkAvailable(context)) {
            if (singerLoader != null) {
                // Any earlier loader is cancelled before the field is overwritten with a new one.
                singerLoader.cancel();
            }
            singerLoader = new SingerDetailLoader();
            singerLoader.setListener(new SingerDetailLoader.SingerDetailListener() {
                @Override
                public void onLoaded(AuthorDetail singer) {
                    if (singer != null) {
                        openSingerDetail(singer.authorId, singer.authorName, "/播放页/更多/歌手页", -1);
                    } else {
                        // Fallback when the loader returns no singer; the page opens only for a
                        // positive id, so a result of 0 or below leaves the tap without effect.
                        int yuekuSingerId = AvatarUtils.findSingerId(music.getHash(), music.getMixId(), music.getDisplayName());
                        if (yuekuSingerId > 0) {
                            openSingerDetail(yuekuSingerId, music.getSingerName(), "/播放页/更多/歌手页", -1);
                        }
                    }
                }
            });
            singerLoader.load((AbsFrameworkActivity) fragment.getActivity(), music);
        }
    }

    private void openSingerDetail(int singerId, String singerName, String customIdentifier, int sortType) {
        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");
        bundle.putString("singer_search", singerName);
        bundle.putInt("singer_id_search", singerId);
        bundle.putBoolean("flag_new_instance", true);
        // A value of -1 means no sort type, and the key is left out of the bundle; both calls in
        // this class pass -1.
        if (sortType != -1) {
            bundle.putInt("singer_song_sort_type", sortType);
        }
        bundle.putParcelable("singer_info", null);
        // The identifier is written into the current fragment's arguments and set in ViperUtils
        // before the new fragment starts.
        fragment.getArguments().putString("key_custom_identifier", customIdentifier);
        ViperUtils.setOverridePath(customIdentifier);
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }
}
