package com.zaltatro.android.audioidentify;

import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The list page of further identify results that IdentifyMusicAdapter fills; its rows sit in the
 * list of its list delegate.
 */
public class MoreIdentifyFragment extends DelegateFragment {

    public ListView getListView() {
        return getListDelegate().getListView();
    }
}
