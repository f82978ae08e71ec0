package com.zaltatro.common.base;

/**
 * A tab page of the live container: besides its PageLifecycle calls, the container refreshes it,
 * tells it its source and whether it reports, which tab is selected, and when it hides or shows.
 */
public interface FragmentEvents extends PageLifecycle {

    void onFragmentRefresh();

    void setSource(String source);

    void setShouldReport(boolean shouldReport);

    void onTabChanged(int index);

    void onHide();

    void onShow();

    void refreshList();
}
