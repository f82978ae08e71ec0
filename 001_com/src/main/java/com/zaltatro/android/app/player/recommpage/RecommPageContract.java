/*
 * Declares the view operations a presenter uses to drive the recommendation tab: filtering and
 * redisplaying cards, switching among loading, error and empty states, and querying card
 * visibility.
 */
package com.zaltatro.android.app.player.recommpage;

import com.zaltatro.android.app.player.recommpage.adapter.PlayerRecommPageCardAdapter;

public class RecommPageContract {

    public interface TabView2 {
        public void refreshCards();

        public void showLoading();

        public void onPageShown(boolean userVisible);

        public void showRefreshError();

        public void showEmpty();

        public boolean hasNoVisibleCards();

        public PlayerRecommPageCardAdapter getCardsAdapter();
    }
}
