/*
 * Holds a DelegateFragment and an AdPlayCallback for subclasses such as AdPlayController, plus a
 * private MessageDialog field that starts as null.
 */
package com.zaltatro.android.ads.feev4.controller;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

public class AdFragmentHolder {
    protected DelegateFragment fragment;
    protected AdPlayCallback callback;
    private MessageDialog dialog = null;

}
