/*
 * Declares the MVP contract for the contact-invite screen: View2 lists the display and user-action
 * callbacks the screen implements, and Presenter binds to that view through BasePresenter and adds
 * no methods of its own.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.framework.database.contact.ContactItem;

import java.util.HashMap;
import java.util.List;

public interface InviteContract {

    /**
     * Covers loading, empty and network-error states, the invite dialog, and refresh, load-more,
     * invite-all and skip actions.
     */
    interface View2 extends BaseView<Presenter> {
        void showLoading();

        void showFriendInfo(ContactItem item);

        void showFansMap(HashMap<Long, OpusInfo> fansMap);

        void showContacts(List<ContactItem> contacts);

        void showError(String msg);

        void hideLoading();

        void showEmptyView();

        void hideEmptyView();

        void showNetworkError();

        void hideNetworkError();

        void showInviteDialog();

        void dismissInviteDialog();

        void onRefresh();

        void onLoadMore();

        void onInviteAll();

        void onSkip();
    }

    /**
     * Adds nothing beyond BasePresenter typed to View2.
     */
    interface Presenter extends BasePresenter<View2> {

    }

}
