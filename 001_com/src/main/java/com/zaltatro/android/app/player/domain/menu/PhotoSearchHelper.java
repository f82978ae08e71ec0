package com.zaltatro.android.app.player.domain.menu;

import android.content.Intent;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.player.domain.avatarpreview.FullAvatarPreviewActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Opens the singer photo search page (FullAvatarPreviewActivity) for the song that is playing: its
 * track and singer names, its hash and its singer's author id. The page searches the singer's
 * photos by name; nothing opens while no song is playing.
 */
public class PhotoSearchHelper {

    public void show(FrameworkActivity activity) {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (activity == null || wrapper == null) {
            return;
        }
        KGMusic music = wrapper.getKGMusic();
        Intent intent = new Intent(activity, FullAvatarPreviewActivity.class);
        intent.putExtra("trackName", PlaybackServiceUtil.getTrackName());
        intent.putExtra("artistName", PlaybackServiceUtil.getArtistName());
        intent.putExtra("hash", PlaybackServiceUtil.getCurrentHash());
        intent.putExtra("authorId", music != null ? (int) music.getAuthorId() : 0);
        activity.startActivity(intent);
    }
}
