/*
 * Menu entry that adds the song through the playback service, passing the fragment's page path and
 * the hosting activity's fees delegate.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class NextPlayMenuItem extends MusicMenuItem {

    public NextPlayMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_nextplay);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_nextplay);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void activate() {
        // Any exception is logged and swallowed, including the ClassCastException raised when the
        // host activity is not an AbsBaseActivity, so the tap then has no visible effect.
        try {
            PlaybackServiceUtil.addSong(context, this.music,
                    false, fragment.getPagePath(),
                    ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
