package com.zaltatro.android.userCenter.visitors.listener;

/**
 * Loads a profile's visitors page by page for VisitorsFragment.
 */
public interface VisitorsPresenter {

    void setGuestId(long guestId);

    /** Loads the next page, while more pages follow. */
    void loadData();

    /** Opens the page of the visitor in the row. */
    void onItemClick(int position);

    void release();
}
