/*
 * Menu entry that opens a purchase web page for the song. activate runs three gates in order:
 * young mode shows its dialog and stops, a missing login opens the login fragment and stops, and a
 * song without a positive album audio id does nothing. Otherwise it builds the URL from a
 * configured base address, or the built-in one, appends the song's ids and hash as query
 * parameters, and opens it in a web fragment titled with this entry's title.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import com.zaltatro.common.utils.StringUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.viper.R;

public class BuySongMenuItem extends MusicMenuItem {

    /**
     * Config key for the purchase page base URL. A null or empty value falls back to the built-in
     * page.
     */
    public static final ConfigKey BUY_SONG_BASE_URL = new ConfigKey("listen.switchparam.buy_song_base_url");

    public BuySongMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_buy_song);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_buy_song);
    }

    @Override
    public String getSubtitle() {
        return context.getString(R.string.hw_viper_music_menu_buy_song_tip);
    }


    @Override
    public void activate() {

        if (YoungModeManager.isYoungModeActive()) {
            YoungModeManager.showYoungModeDialog(context);
            return;
        }

        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(fragment.getActivity(), false, fragment.getSourcePath());
            return;
        }

        long album_audio_id = music.getAlbumAudioId();
        // A zero or negative id returns silently, with no message shown.
        if (album_audio_id <= 0)
            return;

        // Configured purchase page, or the built-in default
        String base_url = ConfigManager2.getInstance().getString(BUY_SONG_BASE_URL);
        if (TextUtils.isEmpty(base_url))
            base_url = "https://activity.example/page/v-1bb9e862/index.html";

        StringBuilder url = new StringBuilder(base_url);
        // The first parameter is joined with '?', so the base URL must not already hold a query
        // string.
        url.append("?album_audio_id=" + album_audio_id);

        // Worked example: album audio id 42 and album id 7 give base?album_audio_id=42&album_id=7.
        // An album id that parses to 0 or below is left out.
        long album_id = StringUtils.parseLong(music.getAlbumId(), 0L);
        if (album_id > 0)
            url.append("&album_id=" + album_id);

        // The hash is appended as is, and only when non-empty.
        String hash = music.getHash();
        if (!TextUtils.isEmpty(hash))
            url.append("&hash=" + hash);

        KugouWebUtils.openWebFragment(getTitle(), url.toString());
    }
}
