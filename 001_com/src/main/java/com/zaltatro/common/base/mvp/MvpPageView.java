package com.zaltatro.common.base.mvp;

/**
 * Marks an MVP view that is a whole page (a tab) of a paged screen.
 */
public interface MvpPageView extends MvpView {
}
