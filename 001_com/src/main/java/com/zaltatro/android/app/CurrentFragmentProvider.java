/*
 * Lets a caller ask for the framework fragment currently on show.
 */
package com.zaltatro.android.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

public interface CurrentFragmentProvider {

    AbsFrameworkFragment getCurrentFragment();
}
