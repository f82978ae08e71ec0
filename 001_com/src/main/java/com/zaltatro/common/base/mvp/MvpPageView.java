package com.zaltatro.common.base.mvp;

/**
 * Marks an MVP view that is a whole page (a tab) of a paged screen. The pager builds such a page with
 * new, so it is also an CreatableByNew, the mark BaseMvp* layouts ask of a view built with new.
 */
public interface MvpPageView extends MvpView, CreatableByNew {
}
