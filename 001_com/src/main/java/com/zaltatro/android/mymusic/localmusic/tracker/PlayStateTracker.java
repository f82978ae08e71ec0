package com.zaltatro.android.mymusic.localmusic.tracker;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.zaltatro.android.mymusic.localmusic.LocalMusicFragment;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Follows the playing song for the local song list: when the page comes back (update) and
 * another song plays than when it was last seen, the rows are redrawn and the locate button finds
 * the song again.
 */
public class PlayStateTracker {

    private final LocalMusicFragment fragment;
    private String lastHash;

    public PlayStateTracker(LocalMusicFragment fragment) {
        this.fragment = fragment;
        this.lastHash = PlaybackServiceUtil.getCurrentHash();
    }

    public void update() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.equals(hash, lastHash)) {
            return;
        }
        lastHash = hash;
        BaseAdapter adapter = fragment.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (fragment.getLocationViewDeleagate() != null) {
            fragment.getLocationViewDeleagate().refresh();
        }
    }
}
