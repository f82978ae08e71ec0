package com.zaltatro.android.cpm.view;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * A page that hosts the pushed ad popup: the fragment it belongs to (the live tab's navigation
 * page, when the popup may show).
 */
public interface AdHostView {

    AbsFrameworkFragment getHostFragment();
}
