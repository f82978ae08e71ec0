/*
 * Gives callers the hosting DelegateFragment and its Context without depending on a concrete
 * fragment class.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;

public interface FragmentHost {

    DelegateFragment getFragment();

    Context getContext();
}
