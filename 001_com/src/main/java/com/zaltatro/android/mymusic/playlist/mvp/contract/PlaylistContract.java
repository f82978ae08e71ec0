/*
 * Defines the view that a playlist presenter reports comment and play counts to and takes its host
 * fragment from.
 */
package com.zaltatro.android.mymusic.playlist.mvp.contract;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class PlaylistContract {
    public interface  View2{
        DelegateFragment getFragment();
        void onCommentCountLoaded(long count);
        void onPlayCountLoaded(long count);


    }
}
