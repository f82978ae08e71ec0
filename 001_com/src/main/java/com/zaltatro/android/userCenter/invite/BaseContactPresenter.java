package com.zaltatro.android.userCenter.invite;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.framework.database.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of a page that lists the user's phone contacts who have accounts. loadData reads the
 * contacts anew (NewContactDataManager: read, upload, fetch the registered ones) and shows them
 * once that finishes; addContact follows a contact's account. While attached it also receives the
 * EventBus events its subclass subscribes to.
 */
public abstract class BaseContactPresenter implements InviteContract.Presenter, NewContactDataManager.ContactListener {
    protected InviteContract.View2 view;
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /** The contacts the page shows now. */
    private List<ContactItem> contacts = new ArrayList<>();

    /** Whether the contacts may be read and sent to the server. */
    protected abstract boolean canLoadFromServer();

    protected abstract boolean canShowContacts();

    /** The contacts as stored, read off the main thread. */
    protected abstract List<ContactItem> getContactItems();

    /** Called when the presenter lets go of its page. */
    protected abstract void onReset();

    /** Shows one contact whose follow state changed. */
    protected abstract void showContact(ContactItem contactItem);

    @Override
    public void attachView(InviteContract.View2 view) {
        this.view = view;
        NewContactDataManager.getInstance().addListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Ends the pending loads and stops listening; the page calls it when its view goes. */
    public void unsubscribe() {
        subscriptions.clear();
        NewContactDataManager.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        onReset();
    }

    /** Reads the contacts anew; onFinished or onError follows. */
    public void loadData() {
        if (view == null || !canLoadFromServer()) {
            return;
        }
        view.showLoading();
        NewContactDataManager.getInstance().loadContacts();
    }

    /** Shows the stored contacts again, for example after a follow change. */
    public void reloadContacts() {
        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<ContactItem>>() {
                    @Override
                    public List<ContactItem> call(Object o) {
                        return getContactItems();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContactItem>>() {
                    @Override
                    public void call(List<ContactItem> items) {
                        show(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.showError("网络异常，请稍后重试");
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onFinished() {
        if (view != null) {
            view.hideLoading();
        }
        reloadContacts();
    }

    @Override
    public void onError(Throwable error) {
        if (view != null) {
            view.hideLoading();
            view.showNetworkError();
        }
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts != null ? contacts : new ArrayList<ContactItem>();
    }

    /** Follows the contact's account and shows the contact followed when that succeeds. */
    public void addContact(final ContactItem contact) {
        if (contact == null || contact.getUserInfo() == null) {
            return;
        }
        Subscription subscription = Observable.just(contact.getUserInfo().getUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long userId) {
                        return new UserRelationApi().requestFollowState(0, userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        if (result != null && result.isSuccess()) {
                            contact.getUserInfo().setFollowed(true);
                            showContact(contact);
                        } else if (view != null) {
                            view.showError("关注失败，请稍后重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.showError("关注失败，请稍后重试");
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /** Whether the app may read the phone's contacts. */
    public boolean isContactsAccessible() {
        return ContextCompat.checkSelfPermission(KGCommonApplication.getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void show(List<ContactItem> items) {
        if (view == null) {
            return;
        }
        if (!canShowContacts() || items == null || items.isEmpty()) {
            view.showEmptyView();
            return;
        }
        view.hideEmptyView();
        contacts = items;
        view.showContacts(items);
    }
}
