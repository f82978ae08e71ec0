package com.zaltatro.android.musiccircle.fragment.contract;

import android.view.View;

/**
 * Handles the clicks on the items of a music zone list page and ends its requests when the page
 * goes.
 */
public interface MusicZoneItemCallback {

    void onClick(View view);

    void onDestroy();
}
