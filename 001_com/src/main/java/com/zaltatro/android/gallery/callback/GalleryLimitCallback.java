package com.zaltatro.android.gallery.callback;

import android.app.Activity;

/** Told when the user's picks do not fit the count limits that the gallery was opened with. */
public interface GalleryLimitCallback {

    /** The user confirmed fewer pictures than minCount; the screen stays open. */
    void onMinNotReached(Activity activity, int minCount);

    /** The user tried to pick more than maxCount pictures; the pick is refused. */
    void onMaxReached(Activity activity, int maxCount);
}
