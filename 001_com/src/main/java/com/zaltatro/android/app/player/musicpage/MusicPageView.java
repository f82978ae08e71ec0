package com.zaltatro.android.app.player.musicpage;

import android.view.View;

/** A page of the player's swipe pager: its view, and whether the user sees it now. */
public interface MusicPageView {

    View getView();

    void setUserVisibleHint(boolean userVisible);
}
