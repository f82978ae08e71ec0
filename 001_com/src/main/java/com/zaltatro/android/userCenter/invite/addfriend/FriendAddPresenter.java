/*
 * Loads the phone contacts shown by AddFriendFragment and keeps them current. loadData first tries
 * NewContactDataManager's sorted contacts off the main thread. When none are found and contacts
 * are accessible, it falls back to the base class's server load; otherwise it shows the empty
 * view. Follow-change and refresh events update the stored follow flags and reload the contacts.
 */
package com.zaltatro.android.userCenter.invite.addfriend;

import com.zaltatro.android.userCenter.event.FriendRefreshEvent;
import com.zaltatro.android.userCenter.invite.BaseContactPresenter;
import com.zaltatro.android.userCenter.invite.NewContactDataManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.RegisterUserDao;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Both permission gates below depend only on isContactsAccessible, so one check decides both the
 * server fallback and whether contacts are shown.
 */
public class FriendAddPresenter extends BaseContactPresenter implements NewContactDataManager.ContactListener{
    
    @Override
    protected boolean canLoadFromServer() {
        return isContactsAccessible();
    }

    @Override
    protected boolean canShowContacts() {
        return isContactsAccessible();
    }

    @Override
    protected List<ContactItem> getContactItems() {
        // Runs on the io thread inside loadData, so the contact manager is read away from the main
        // thread.
        List<ContactItem> contactItems = NewContactDataManager.getInstance().getSortedContacts();
        return contactItems;
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void showContact(ContactItem contactItem) {
        view.showFriendInfo(contactItem);
    }

    @Override
    public void loadData() {
        // The contacts are read on an io thread and delivered on the main thread. view.showLoading
        // runs on the calling thread before the load starts.
        view.showLoading();
        // The subscription is kept in subscriptions so that unsubscribe, called from the
        // fragment's onDestroyView, can cancel it.
        Subscription subscription = Observable.just((Object) null)
                                              .subscribeOn(Schedulers.io())
                                              .map(new Func1<Object, List<ContactItem>>() {
                                                  @Override
                                                  public List<ContactItem> call(Object object) {
                                                      return getContactItems();
                                                  }
                                              })
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(new Action1<List<ContactItem>>() {
                                                  @Override
                                                  public void call(List<ContactItem> contacts) {
                                                      // A null list and an empty list are treated alike:
                                                      // both take the fallback path rather than reaching
                                                      // showContacts.
                                                      if (contacts == null || contacts.isEmpty()) {
                                                          if (canLoadFromServer()) {
                                                              view.hideLoading();
                                                              // Calls the base class's load directly, because
                                                              // this.loadData would start the local read again.
                                                              FriendAddPresenter.super.loadData();
                                                          } else {
                                                              // Without contact access there is nothing to fetch,
                                                              // so the refresh view is shown instead.
                                                              view.showEmptyView();
                                                          }
                                                      } else {
                                                          view.showContacts(contacts);
                                                      }
                                                  }
                                              }, new Action1<Throwable>() {
                                                  @Override
                                                  public void call(Throwable throwable) {
                                                      // Any failure in the local read ends in the empty
                                                      // view with a retry button; the error itself is not
                                                      // shown.
                                                      view.hideLoading();
                                                      view.showEmptyView();
                                                  }
                                              });
        subscriptions.add(subscription);
    }


    //以下监听到各种改变后刷新数据
    public void onEventMainThread(FriendRefreshEvent event) {
        // Handlers follow the event bus's onEventMainThread naming and so run on the main thread;
        // each one ends with a contact reload.
        reloadContacts();
    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        long userId = event.getUserId();
        // State 1 marks the user followed; state 2 marks them unfollowed and also clears their new
        // flag; other states change no stored flags but still reload.
        if (event.getFollowState() == 1) {
            RegisterUserDao.updateFollowStatus(userId, 1, UserVipHelper.getLoginUserId());
        } else if (event.getFollowState() == 2) {
            RegisterUserDao.updateFollowStatus(userId, 0, UserVipHelper.getLoginUserId());
            RegisterUserDao.updateIsNew(userId, 0, UserVipHelper.getLoginUserId());
        }
        reloadContacts();
    }



}
