package com.zaltatro.android.netmusic.bills.special.collect.view;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A screen that shows a playlist's collectors through SpecialCollectAvatarHolder: the holder opens
 * the collector list from its fragment.
 */
public interface CollectView extends FragmentHost {

    /** The fragment that hosts the collector avatars. */
    DelegateFragment getHostFragment();
}
