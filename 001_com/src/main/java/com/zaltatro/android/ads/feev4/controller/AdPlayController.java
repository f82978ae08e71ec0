/*
 * Stores the fragment and callback it is given in the fields inherited from AdFragmentHolder.
 */
package com.zaltatro.android.ads.feev4.controller;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class AdPlayController extends AdFragmentHolder {

    public AdPlayController(DelegateFragment fragment, AdPlayCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

}
