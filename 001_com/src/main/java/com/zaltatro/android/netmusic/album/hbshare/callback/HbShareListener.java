package com.zaltatro.android.netmusic.album.hbshare.callback;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareInfo;

/**
 * The page that hosts a red packet entry (HbShareHelper): it names the singer whose red packets
 * are offered and gives the fragment the entry works in.
 */
public interface HbShareListener {
    HbShareInfo getShareInfo();

    DelegateFragment getFragment();
}
