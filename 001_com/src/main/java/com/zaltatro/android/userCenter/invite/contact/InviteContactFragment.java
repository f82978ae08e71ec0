package com.zaltatro.android.userCenter.invite.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.invite.AddFriendAdapter;
import com.zaltatro.android.userCenter.invite.InviteActionListener;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.InviteNavigator;
import com.zaltatro.android.userCenter.invite.addfriend.FriendAddPresenter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.RegisterUserDao;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

/**
 * The phone contacts who have an account: each row opens the contact's page or follows it. The
 * contacts come from the contact data manager through the same presenter as the add-friend page.
 * With "clear_new_status", leaving the page clears the contacts' "new" markers.
 */
public class InviteContactFragment extends DelegateFragment implements InviteContract.View2, InviteActionListener {
    private FriendAddPresenter presenter;
    private AddFriendAdapter adapter;
    private View loadingView;
    private View emptyView;
    private View networkErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_user_invite_contact_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.invite_contact_loading);
        emptyView = view.findViewById(R.id.invite_contact_empty);
        networkErrorView = view.findViewById(R.id.invite_contact_network_error);
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        adapter = new AddFriendAdapter(this);
        adapter.setActionListener(this);
        ((ListView) view.findViewById(R.id.invite_contact_list)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("通讯录好友");
        setPresenter(new FriendAddPresenter());
        presenter.loadData();
    }

    @Override
    public void setPresenter(InviteContract.Presenter presenter) {
        this.presenter = (FriendAddPresenter) presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getArguments() != null && getArguments().getBoolean("clear_new_status", false)) {
            RegisterUserDao.clearNewFlags(UserVipHelper.getLoginUserId());
        }
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void showLoading() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showContacts(List<ContactItem> contacts) {
        hideLoading();
        hideNetworkError();
        adapter.clearContactItems();
        adapter.addContactItems(contacts);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /** A contact's follow state changed: its row is drawn again. */
    @Override
    public void showFriendInfo(ContactItem item) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFansMap(HashMap<Long, OpusInfo> fansMap) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void showEmptyView() {
        hideLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError() {
        hideLoading();
        networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkError() {
        networkErrorView.setVisibility(View.GONE);
    }

    /** The page has no invite dialog of its own. */
    @Override
    public void showInviteDialog() {
    }

    @Override
    public void dismissInviteDialog() {
    }

    @Override
    public void onRefresh() {
        hideNetworkError();
        presenter.loadData();
    }

    /** The contacts come in one list, so there is no more to load. */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onInviteAll() {
        finish();
    }

    @Override
    public void onSkip() {
        finish();
    }

    /** A contact's remark button: its page, where the remark is edited. */
    @Override
    public void onContactClick(ContactItem contact) {
        InviteNavigator.navigateToContact(this, contact, 6, "通讯录好友");
    }

    @Override
    public void onAddContact(ContactItem contact) {
        presenter.addContact(contact);
    }

    @Override
    public void onContactIgnore(ContactItem contact) {
    }

    @Override
    public void onSearchContact(ContactItem contact) {
        InviteNavigator.navigateToContact(this, contact, 6, "通讯录好友");
    }

    @Override
    public void onFansClick(FriendFansEntity entity) {
        InviteNavigator.navigateToFans(this, entity, 6, "通讯录好友");
    }

    @Override
    public void onUserClick(FriendFansEntity entity) {
        InviteNavigator.navigateToFans(this, entity, 6, "通讯录好友");
    }
}
