/*
 * Tracks one login user's contact-invite notification and merges it into message-center lists. Two
 * background pipelines, queryInviteState and checkContacts (run from onFinished), load the saved
 * InviteState from FriendNotificationStore, may advance it through applyChange, and deliver it on
 * the main thread, where it replaces the shared state field and triggers a refresh only when it
 * differs. Each accepted change is saved asynchronously by reportState. The message-center hooks
 * addFriendEntry, applyNotificationText, markDismissed and markClosed do nothing until isEnabled
 * holds: a state is loaded, a user is logged in, the state is not closed and its status is not
 * UNKNOWN. At most one pipeline runs at a time, and a request made while one is active is dropped,
 * not queued.
 */
package com.zaltatro.android.userCenter.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.ContactUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds the contact-invite notification state shown in the message center.
 */
public class ContactInviteManager implements NewContactDataManager.ContactListener {

    /**
     * Saved snapshot of the notification for one user, filled by the store callbacks below and
     * moved between statuses only through updateWith.
     */
    private static final class InviteState implements FriendNotificationStore.FriendNotificationCallback,
            Serializable, Cloneable {

        /**
         * Status moves only forward: UNKNOWN to PENDING or PASSED, PENDING to PASSED, and PASSED
         * to PASSED again with a different friend.
         */
        private static final int UNKNOWN = 0;
        private static final int PENDING = 1;
        private static final int PASSED = 2;

        public long userId;
        public int status;
        public long timestamp;
        public boolean dismissed;
        public boolean closed;
        public String friendName;
        public String friendAvatar;
        /**
         * Set per query and read by buildFriendPair; equals does not compare it, reset does not
         * clear it and reportState does not save it, so it lives only on this in-memory instance.
         */
        public boolean skipped;

        /**
         * Integer division drops the milliseconds, e.g. 12,345 ms gives 12 s, matching the
         * second-based addtime and updateTime it is compared with.
         */
        public long getTimeSeconds() {
            return timestamp / 1000;
        }

        /**
         * A fresh instance carries the current login user id, UNKNOWN status and the current time;
         * the loaders use that user id as the key for loadNotification.
         */
        public InviteState() {
            reset();
        }

        /**
         * Compares every saved field except skipped; onStateChanged uses it to decide whether
         * listeners must refresh.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InviteState that = (InviteState) o;
            return userId == that.userId
                    && status == that.status
                    && timestamp == that.timestamp
                    && dismissed == that.dismissed
                    && closed == that.closed
                    && StringUtils.isEqual(friendName, that.friendName)
                    && StringUtils.isEqual(friendAvatar, that.friendAvatar);
        }

        /**
         * Shared by the constructor and onLoadError, so a failed load leaves the same defaults as
         * a new instance.
         */
        private void reset() {
            this.userId = UserVipHelper.getLoginUserId();
            this.status = UNKNOWN;
            this.timestamp = System.currentTimeMillis();
            this.dismissed = false;
            this.closed = false;
            this.friendName = null;
            this.friendAvatar = null;
        }

        public boolean isPending() {
            return !dismissed && status == PENDING;
        }

        /**
         * PENDING gives the welcome text; PASSED gives the joined text only when a friend name is
         * known; any other case returns null, which applyNotificationText treats as "keep the
         * item's own content".
         */
        public String buildNotificationText() {
            Context context = KGCommonApplication.getContext();
            switch (status) {
                case PENDING:
                    return context.getString(ResourceIds.StringRes2.contact_friend_notification_welcome);
                case PASSED:
                    if (!TextUtils.isEmpty(friendName)) {
                        return context.getString(ResourceIds.StringRes2.contact_friend_notification_new_friend_has_joined, friendName);
                    }
                    break;
            }
            return null;
        }

        /**
         * Returns true and restamps the state only for an allowed move, e.g. PENDING with
         * newStatus PASSED and a friend becomes PASSED, but the same call with a null friend is
         * rejected below; any status value outside the three constants never changes.
         */
        public boolean updateWith(int newStatus, ContactItem newFriend) {
            boolean changed = false;
            switch (status) {
                case UNKNOWN:
                    changed = (newStatus != UNKNOWN);
                    break;
                case PENDING:
                    changed = (newStatus != UNKNOWN && newStatus != PENDING);
                    break;
                case PASSED:
                    changed = (newStatus == PASSED && newFriend != null
                            && !(StringUtils.isEqual(friendName, newFriend.getName())
                            && StringUtils.isEqual(friendAvatar, newFriend.getAvatar())));
                    break;
            }
            // Entering PASSED always needs a friend, since its name feeds the notification text.
            if (newStatus == PASSED) {
                changed = changed && newFriend != null;
            }
            // Clearing dismissed and closed makes the new event visible again even if the user
            // closed the previous one.
            if (changed) {
                status = newStatus;
                timestamp = System.currentTimeMillis();
                dismissed = false;
                closed = false;
                friendName = newFriend != null ? newFriend.getName() : null;
                friendAvatar = newFriend != null ? newFriend.getAvatar() : null;
                return true;
            }
            return false;
        }

        /**
         * Store callback that overwrites every saved field with the persisted record.
         */
        @Override
        public void onNotificationLoaded(long userId, int status, long timestamp, boolean dismissed, boolean closed, String friendName, String friendAvatar) {
            this.userId = userId;
            this.status = status;
            this.timestamp = timestamp;
            this.dismissed = dismissed;
            this.closed = closed;
            this.friendName = friendName;
            this.friendAvatar = friendAvatar;
        }

        @Override
        public void onLoadError(Throwable tr) {
            reset();
        }
    }

    /**
     * Created eagerly; all callers share this one manager and its state.
     */
    private static ContactInviteManager instance = new ContactInviteManager();

    public static ContactInviteManager getInstance() {
        return instance;
    }

    /**
     * Null until the first pipeline delivers a result; written only in onStateChanged on the main
     * thread.
     */
    private InviteState state;

    /**
     * Posts a MsgRefreshEvent on the default EventBus and sends a local broadcast so
     * message-center screens rebuild their lists.
     */
    private static void notifyStateChanged() {
        EventBus.getDefault().post(new MsgRefreshEvent(true));
        Intent intent = new Intent("local_broadcasr_action");
        BroadcastUtils.send(intent);

    }

    /**
     * States without a positive user id are not saved. The runnable reads the fields when it runs,
     * so edits made to the same object before then are saved too.
     */
    private static void reportState(final InviteState state) {
        if (state == null || state.userId <= 0) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FriendNotificationStore.saveNotification(state.userId, state.status, state.timestamp, state.dismissed, state.closed, state.friendName, state.friendAvatar);
            }
        });
    }

    private BroadcastReceiver contactReceiver;

    /**
     * Non-null while a pipeline is running; cleared in onCompleted or onError, which observeOn
     * delivers on the main thread.
     */
    private Subscription subscription = null;

    /**
     * Runs when contact loading finishes: loads the saved state, picks the first newly joined
     * contact in the sorted list and tries to move the state to PASSED with it.
     */
    private void checkContacts() {
        Observable<InviteState> observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber<? super InviteState> subscriber = (Subscriber<? super InviteState>) o;
                InviteState fallback = new InviteState();
                FriendNotificationStore.loadNotification(fallback.userId, fallback);
                ContactItem newFriend = null;
                for (ContactItem contact : NewContactDataManager.getInstance().getSortedContacts()) {
                    if (contact != null && contact.getUserContact() != null && contact.getUserContact().isNewlyJoined()) {
                        newFriend = contact;
                        break;
                    }
                }
                // The state is emitted whether or not the transition was accepted, so listeners
                // always receive the stored snapshot.
                if (newFriend != null) {
                    applyChange(InviteState.PASSED, fallback, newFriend);
                }
                subscriber.onNext(fallback);
                subscriber.onCompleted();
            }
        });
        subscribe(observable);
    }

    /**
     * Entry of the pending state.
     */
    public void queryInviteState() {
        // On the io thread, a stored UNKNOWN status with the first-upload flag set triggers a
        // blocking register call; otherwise a state that is not pending asks NewContactDataManager
        // to reload contacts when sync is enabled, and onFinished later runs checkContacts.
        Observable<InviteState> observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber<? super InviteState> subscriber = (Subscriber<? super InviteState>) o;
                InviteState fallback = new InviteState();
                FriendNotificationStore.loadNotification(fallback.userId, fallback);
                if (fallback.status == InviteState.UNKNOWN && SettingPreferences.getInstance().isFirstCheckHasUploadContact()) {
                    ContactRegisterApi api = new ContactRegisterApi();
                    ContactRegisterApi.ContactRegisterResult result = api.registerContacts(UserVipHelper
                            .getLoginUserId());
                    if (result != null) {
                        // Matched contacts move the state to PENDING; an empty answer marks it
                        // skipped and clears the flag so the server is not asked again.
                        if (!CollectionUtils.isNullOrEmpty(result.contacts)) {
                            fallback.skipped = false;
                            applyChange(InviteState.PENDING, fallback, null);
                        } else {
                            fallback.skipped = true;
                            SettingPreferences.getInstance().setFirstCheckHasUploadContact(false);
                        }
                    } else {
                        // A null result means the call threw; the state is skipped for now, but
                        // the flag stays set so the next query retries.
                        fallback.skipped = true;
                    }
                } else if (!fallback.isPending()) {
                    if (ContactUtils.isSyncEnabled()) {
                        NewContactDataManager.getInstance().loadContacts();
                    }
                }
                subscriber.onNext(fallback);
                subscriber.onCompleted();
            }
        });
        subscribe(observable);
    }

    /**
     * Does nothing without a login or before the state is enabled. An active pending state starts
     * a phone-contacts check when sync is off; any other enabled state reloads contacts when sync
     * is on.
     */
    public void refreshPending() {
        ErrorReporter.trace();
        if (!UserVipHelper.hasLoginUser() || !isEnabled()) {
            return;
        }
        boolean contactsSynchronized = ContactUtils.isSyncEnabled();
        if (isStateActive()) {
            if (!contactsSynchronized) {
                ContactUtils.checkPhoneContactsAsync();
            }
        } else {
            if (contactsSynchronized) {
                NewContactDataManager.getInstance().loadContacts();
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Moves onto the main thread before subscribeOnIo so the subscription field and the login
     * check are only touched there.
     */
    private void subscribe(final Observable<InviteState> source) {
        if (isMainThread()) {
            subscribeOnIo(source);
        } else {
            Observable.just((Object) null)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            subscribeOnIo(source);
                        }
                    });
        }
    }

    /**
     * Drops the request if nobody is logged in or a pipeline is already running.
     */
    private void subscribeOnIo(Observable<InviteState> source) {
        ErrorReporter.trace();
        if (!UserVipHelper.hasLoginUser()) {
            // not login yet
            return;
        }
        ErrorReporter.trace();

        if (this.subscription != null) {
            // is subscribing
            return;
        }
        cancelSubscription();
        // The source's blocking work runs on the io scheduler; its result and completion come back
        // on the main thread.
        this.subscription = source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onStateChanged((InviteState) o);
                    }

                    @Override
                    public void onCompleted() {
                        subscription = null;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        subscription = null;
                        if (DebugLog.isDebug) {
                            DebugLog.e(throwable);
                        }
                    }

                    // Always replaces the state; listeners are notified only when the new state is
                    // enabled and differs from the previous one, and a null previous state always
                    // counts as different.
                    public void onStateChanged(InviteState state) {
                        InviteState lastState = ContactInviteManager.this.state;
                        ContactInviteManager.this.state = state;
                        if (isEnabled() && !ContactInviteManager.this.state.equals(lastState)) {
                            notifyStateChanged();
                        }
                    }
                });
    }

    /**
     * Persists only when updateWith accepted the transition.
     */
    private void applyChange(int nextStatus, InviteState state, ContactItem newFriend) {
        if (state.updateWith(nextStatus, newFriend)) {
            reportState(state);
        }
    }

    /**
     * Expects msgs ordered newest-first by addtime and inserts after the leading entries that are
     * strictly newer: for addtimes [50, 40, 30] a new entry at 40 gets index 1, ahead of the
     * existing 40; an empty list gives index 0.
     */
    private static void insertSorted(List<Pair<MsgEntity, Integer>> msgs, final Pair<MsgEntity, Integer> newFriendEntry) {
        int size = msgs.size();
        long time = newFriendEntry.first.addtime;
        // insert after the leading entries that are newer than the new one
        int index = 0;
        int loop = 0;
        while (loop < size) {
            Pair<MsgEntity, Integer> entry = msgs.get(loop);
            if (entry.first.addtime > time) {
                index = loop + 1;
                loop++;
            } else {
                break;
            }
        }
        msgs.add(index, newFriendEntry);
    }

    /**
     * Returns the entry the caller must insert, or null when nothing needs inserting. An existing
     * "friend" entry has its count raised and is either left in place or removed and returned for
     * resorting; with no such entry a new empty message is built.
     */
    private static Pair<MsgEntity, Integer> buildFriendPair(List<Pair<MsgEntity, Integer>> msgs, InviteState state) {
        if (CollectionUtils.isEmpty(msgs)) {
            msgs = new ArrayList<Pair<MsgEntity, Integer>>();
        }
        if (state.skipped) {
            return null;
        }
        Pair<MsgEntity, Integer> newFriendEntry = null;
        long time = state.getTimeSeconds();
        // A dismissed state adds nothing, e.g. an existing count of 3 stays 3 instead of becoming
        // 4.
        int addCount = state.dismissed ? 0 : 1;

        int size = msgs.size();
        for (int loop = 0; loop < size; loop++) {
            Pair<MsgEntity, Integer> entry = msgs.get(loop);
            MsgEntity entity = entry.first;
            // Only the first entry tagged "friend" is considered.
            if (entity.tag.equals("friend")) {
                newFriendEntry = entry;
                int currentCount = newFriendEntry.second + addCount;
                if (entry.second != currentCount) {
                    // Pair fields are final, so a changed count needs a new Pair written back into
                    // the list.
                    newFriendEntry = new Pair<MsgEntity, Integer>(entity, currentCount);
                    msgs.set(loop, newFriendEntry);
                }
                // update time
                if (newFriendEntry.first.addtime < time) {
                    newFriendEntry.first.addtime = time;
                    return msgs.remove(loop);
                } else {
                    return null;
                }
            }
        }

        // A new entry uses the state's time in seconds and a count of 1, or 0 when dismissed.
        newFriendEntry = new Pair<MsgEntity, Integer>(
                MsgEntity.buildEmptyMsg("friend", 0, time, 0, 0, ""),
                addCount);
        return newFriendEntry;
    }

    private boolean isStateActive() {
        return isEnabled() && state.isPending();
    }

    public void addFriendEntry(List<Pair<MsgEntity, Integer>> msgs) {
        if (!isEnabled()) {
            return;
        }
        Pair<MsgEntity, Integer> newFriendEntry = buildFriendPair(msgs, state);
        if (newFriendEntry != null) {
            insertSorted(msgs, newFriendEntry);
        }
    }

    /**
     * Leaves the item alone when it is newer than the state, both in seconds, e.g. updateTime 120
     * against state time 100; a null text also keeps the existing content.
     */
    public void applyNotificationText(MsgCenterItem item) {
        if (!isEnabled()) {
            return;
        }
        long time = state.getTimeSeconds();
        if (item.updateTime > time) {
            return;
        }
        String text = state.buildNotificationText();
        if (!TextUtils.isEmpty(text)) {
            item.content = text;
        }
    }

    /**
     * Saves only on the first dismissal, so repeated calls do not write again.
     */
    public void markDismissed() {
        if (!isEnabled()) {
            return;
        }
        if (!state.dismissed) {
            state.dismissed = true;
            reportState(state);
        }
    }

    /**
     * Closing also dismisses, and once closed isEnabled is false, so every hook stays inactive
     * until updateWith records a new event and clears closed.
     */
    public void markClosed() {
        if (!isEnabled()) {
            return;
        }
        if (!state.closed) {
            state.dismissed = true;
            state.closed = true;
            reportState(state);
        }
    }

    /**
     * Guards every public hook; a null state means no pipeline has finished yet.
     */
    private boolean isEnabled() {
        if (state == null) {
            return false;
        }
        return (UserVipHelper.hasLoginUser()
                && !state.closed
                && state.status != InviteState.UNKNOWN);
    }

    private void cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Stops the running pipeline and detaches this manager from broadcasts and contact-load
     * callbacks.
     */
    public void release() {
        cancelSubscription();
        BroadcastUtils.unregisterReceiver(contactReceiver);
        NewContactDataManager.getInstance().removeListener(this);
    }

    /**
     * Contact loading finished, so look for a newly joined friend.
     */
    @Override
    public void onFinished() {
        checkContacts();
    }

    /**
     * Contact load errors leave the invite state unchanged.
     */
    @Override
    public void onError(Throwable tr) {

    }
}
