/*
 * Fragment base offering a refreshData hook that does nothing by default.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.android.common.delegate.DelegateFragment;

public abstract class ViperSingleSongBaseFragment  extends DelegateFragment{
    public void refreshData(){};
}
