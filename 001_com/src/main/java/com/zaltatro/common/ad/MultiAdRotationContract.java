package com.zaltatro.common.ad;

import androidx.annotation.NonNull;

import com.zaltatro.common.ad.entity.AdItemData;
import com.zaltatro.common.ad.entity.AdItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The listen page's bubble, which rotates items of several kinds (ads, followed stars singing
 * live, recommendations, friends' news, games) through a row of slots: the view that shows one
 * item at a time and the presenter that fills the slots and picks the next item.
 */
public interface MultiAdRotationContract {

    interface View {
        /** Shows the item, or nothing for null. */
        void showItem(AdItemWrapper item);

        AdItemWrapper getCurrentItem();

        /** The items that need a signed-in user are gone after a sign-out. */
        void onUserDataCleared();

        /** The followed star shown now has stopped singing live. */
        void setCurrentOffline(boolean offline);
    }

    interface AdPlaybackCallback {
        void setCallback(AdCallback callback);

        void dispatchItem(AdItemWrapper wrapper);

        void updateFxDialog(boolean show);

        void dismissDialog();

        void showNextItem(String lastKey, AdItemWrapper lastAdShown);

        boolean isSameItem(AdItemWrapper adItem);

        boolean isSlotsEmpty();

        void setAutoUpdate(boolean update);

        /** The items of one kind that the place holds now, or null. */
        ArrayList<AdItemWrapper> getItemsByKey(String key);

        void clearUserData();

        void clearOnJump(String key);

        void removeItem(AdItemWrapper wrapper);

        boolean isInteractiveType(@NonNull String key);

        void addData(List<? extends AdItemData> items, boolean replace);

        void setCurrentIndex(int index);
    }
}
