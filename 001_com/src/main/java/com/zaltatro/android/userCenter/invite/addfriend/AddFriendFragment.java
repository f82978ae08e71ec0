/*
 * Runs the add-friend screen. It lists pending friend applications ("fans") and phone contacts,
 * and lets the user accept an application, follow a contact, search, or open the contact-invite
 * screen. onActivityCreated loads the fans through FriendActionHelper, and only when that result
 * arrives is a FriendAddPresenter created and attached. The presenter then loads contacts if
 * READ_CONTACTS is granted and answers through the View2 callbacks such as showContacts and
 * showEmptyView. A push callback registered under "friend" reloads the fans when a friend message
 * arrives, and the skipListRefresh and hasNewFriend flags carry the effect of a follow until pause
 * and destroy.
 */
package com.zaltatro.android.userCenter.invite.addfriend;

import com.zaltatro.framework.events.EventBusKeys;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.base.error.FanxingErrorException;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.friend.remark.FriendRemark;
import com.zaltatro.android.kuqun.permission.PermissionUtil;
import com.zaltatro.android.msgcenter.MessageaApplyFriendFragment;
import com.zaltatro.android.userCenter.FriendActionHelper;
import com.zaltatro.android.userCenter.event.FriendAddedEvent;
import com.zaltatro.android.userCenter.invite.AddFriendAdapter;
import com.zaltatro.android.userCenter.invite.InviteActionListener;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.InviteNavigator;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.NickNameEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.database.contact.RegisterUserDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's view, as the adapter's action listener for contact buttons, and as its
 * item click listener for accepting friend applications.
 */
public class AddFriendFragment extends DelegateFragment implements InviteContract.View2, InviteActionListener, BaseListAdapter.OnItemClickListener {
    /**
     * Stays null until loadFriendList's callback calls initPresenter, unless setPresenter is
     * called first, so the presenter-backed callbacks assume that first fan load has finished.
     */
    private FriendAddPresenter presenter;
    /**
     * Owns fan loading, friend accepting and message marking; loadFriendList and refreshFriendList
     * call resetState after each load result.
     */
    private FriendActionHelper contactHelper = new FriendActionHelper();
    private AddFriendAdapter adapter;
    private ListView contactListView;
    private RelativeLayout recommendLayout;
    private View loadingView;
    private View emptyView;
    private TextView tipsText;
    private View refreshView;
    /**
     * Kept so onDestroyView can unregister the same instance that onViewCreated registered under
     * "friend".
     */
    private FriendMsgCallback msgCallback = null;
    /**
     * Set by any contact follow; onDestroy then posts a FriendAddedEvent so other screens can
     * reload.
     */
    private boolean hasNewFriend = false;
    /**
     * Set after a contact follow and cleared on pause; while true, updateFriendList ignores every
     * call, so presenter reloads do not rebuild the visible contact list.
     */
    private boolean skipListRefresh = false;
    @Override
    public void setPresenter(InviteContract.Presenter presenter) {
        // Goes through bindPresenter, so a presenter that is not a FriendAddPresenter fails there
        // with a ClassCastException.
        bindPresenter((InviteContract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.ADD_FRIEND_PAGE_ENTER));
        try {
            // Registration failures are only printed, so the screen still opens without the
            // NickNameEvent updates.
            EventBusKeys.register(getContext().getClassLoader(), AddFriendFragment.class.getName(), this);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_user_center_add_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactListView = (ListView) view.findViewById(R.id.list_view_unfollow_contact);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_recommend_friend);
        loadingView = view.findViewById(R.id.loading_view);
        // The phone-contact entry checks READ_CONTACTS on each click and shows the same settings
        // dialog as the initial load when it is missing.
        view.findViewById(R.id.relative_layout_mobile_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MOBILE_CONTACT));

                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.CLICK_MOBILE_CONTACT_ENTRY));

                if (hasContactPermission()) {
                    NavigationUtils.startInviteContact((AbsFrameworkFragment) AddFriendFragment.this);
                } else {
                    showPermissionDeniedDialog();
                }
            }
        });
        refreshView = view.findViewById(R.id.refresh_view);
        refreshView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button does nothing unless the presenter reports contacts as
                // accessible; otherwise it reruns the full local-then-server contact load.
                if (!presenter.canLoadFromServer()){
                    return ;
                }
                presenter.loadData();
            }
        });
        view.findViewById(R.id.skin_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_SEARCH_FRIEND));
                NavigationUtils.startSearchFriend((AbsFrameworkFragment) AddFriendFragment.this);
            }
        });
        emptyView = findViewById(R.id.v_emtpy);
        tipsText = (TextView) findViewById(R.id.show_tips);
        // The tip text is set and made visible here, while emptyView's own visibility is decided
        // later by updateFriendList.
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.friend_list_no_new_friend_so_far);
        adapter = new AddFriendAdapter(this);
        contactListView.setAdapter(adapter);
        adapter.setActionListener(this);
        adapter.setItemClickListener(this);
        // The callback holds this fragment through a WeakReference and is registered for pushes on
        // the "friend" channel.
        msgCallback = new FriendMsgCallback(this);
        MsgManager.getInstance().registerPushCallback("friend", msgCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the logged-in user's new-contact flags each time the view is torn down, so those
        // contacts are no longer marked new on the next visit.
        RegisterUserDao.clearNewFlags(UserVipHelper.getLoginUserId());
        if (presenter != null) {
            // Lets the presenter drop its pending subscriptions, so a load finishing after the
            // view is gone does not reach the destroyed views.
            presenter.unsubscribe();
        }
        if (msgCallback != null){
            MsgManager.getInstance().unregisterPushCallback("friend", msgCallback);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTitleBar();

        // The title bar is set up before loading, and this load is the only path in this class
        // that leads to initPresenter.
        loadFriendList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted once here rather than on every follow, so listeners reload at most once per
        // visit.
        if (hasNewFriend){
            EventBus.getDefault().post(new FriendAddedEvent());
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pausing ends the freeze started by onAddContact, so the next contact result after
        // returning redraws the list.
        skipListRefresh = false;
    }

    /**
     * Replaces the adapter's fan items with the result and then starts the contact load; any later
     * fan reload goes through refreshFriendList instead.
     */
    private void loadFriendList(){
        this.contactHelper.loadFriendFans(new LoginCallback<ArrayList<FriendFansEntity>, Void>() {
            @Override
            public void onResult(ArrayList<FriendFansEntity> entities) {
                // Clearing first means a second call replaces the fan section rather than
                // duplicating it.
                adapter.clearFriendItems();
                adapter.addFriendItems(entities);
                adapter.notifyDataSetChanged();
                contactHelper.resetState();
                // Each call binds a new FriendAddPresenter, so this runs only once per created
                // activity.
                initPresenter();
            }
        });
    }

    /**
     * Appends without clearing; FriendMsgCallback clears the fan items itself before calling this,
     * so no duplicates appear.
     */
    private void refreshFriendList(){
        this.contactHelper.loadFriendFans(new LoginCallback<ArrayList<FriendFansEntity>, Void>() {
            @Override
            public void onResult(ArrayList<FriendFansEntity> entities) {
                adapter.addFriendItems(entities);
                adapter.notifyDataSetChanged();
                contactHelper.resetState();
            }
        });
    }

    private void initPresenter() {
        // The presenter must be bound and attached before loadData, because loadData calls back
        // into view.showLoading at once.
        bindPresenter(new FriendAddPresenter());
        presenter.attachView(this);
        loadContactsOrAskPermission();
    }

    /**
     * Without READ_CONTACTS no load runs at all, and the dialog is the only result until the user
     * changes the setting.
     */
    private void loadContactsOrAskPermission() {
        if (hasContactPermission()) {
            presenter.loadData();
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * Explains that the contact list cannot be read; the positive button opens the system settings
     * page, the negative button closes this screen.
     */
    private void showPermissionDeniedDialog() {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle("无法访问通讯录");
        dialog.setMessage("无法获取你的通讯录权限或数据，\n请检查权限设置并打开！");
        dialog.setPositiveText("去设置");
        dialog.setNegativeText("取消");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // Opens the app's own details page in system settings, where the user can grant
                // the contacts permission; the "package:" URI selects this app.
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivity(localIntent);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
                // Cancel closes the whole fragment, since the screen has nothing to show without
                // contacts.
                finish();
            }
        });
        dialog.show();
    }

    private boolean hasContactPermission() {
        return PermissionUtil.hasOwnPermission(getContext(), Manifest.permission.READ_CONTACTS);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setExtraLeftVisible(false);
        getTitleDelegate().setSubTitleVisible(false);
        getTitleDelegate().setTitle(getResources().getString(R.string.invite_title_add_friend));
    }


    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    @Override
    public void showLoading() {
        // Delegates the loading state to the base fragment's first-start wait and leaves
        // loadingView as it is.
        waitForFragmentFirstStart();
    }

    @Override
    public void hideLoading() {
        // Makes loadingView visible and hides refreshView; the presenter calls it right before
        // falling back to the server load and when a load fails.
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public void showContacts(List<ContactItem> contactItems) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.VISIBLE);
        // The list is copied, so the self-filtering in updateFriendList never changes the list
        // later passed to the presenter.
        updateFriendList(new ArrayList<ContactItem>(contactItems));
        // The presenter receives the unfiltered list, including the logged-in user if present.
        presenter.setContacts(contactItems);
    }

    @Override
    public void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        // An empty result shows the refresh button, so the user can retry the contact load.
        refreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        // Passing null skips the list rebuild and only resets loading, empty and recommend
        // visibility from the adapter's current count.
        updateFriendList(null);
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError() {
        // Guarded so repeated error callbacks do not stack progress dialogs; hideNetworkError
        // removes it.
        if (!getContext().isProgressDialogShowing()) {
            getContext().showProgressDialog();
        }
    }

    @Override
    public void hideNetworkError() {
        getContext().dismissProgressDialog();
    }

    @Override
    public void showError(String message) {
        getContext().showToast(message);
    }

    @Override
    public void showInviteDialog() {
        DisplayUtils.showInviteDialog(getContext());
    }

    @Override
    public void dismissInviteDialog() {

    }

    @Override
    public void showFriendInfo(ContactItem item) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showFansMap(HashMap<Long, OpusInfo> map) {
        if (adapter != null) {
            adapter.addOpusInfos(map);
        }
    }

    @Override
    public void onContactClick(ContactItem contact) {
        // Contacts without user info are not registered users, so they have no profile to open.
        if (contact == null || contact.getUserInfo() == null) {
            return;
        }
        long uid = contact.getUserInfo().getUserId();
        String nickName = contact.getUserInfo().getNickname();
        FriendRemarkHelper.openRemark(AddFriendFragment.this, uid, contact.getRemark(), nickName);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_CONTACT_USER));
    }

    @Override
    public void onAddContact(ContactItem contact) {
        // Two events are reported for one follow: a click trace, and a follow event with a source
        // label reported against the activity.
        ItemTask task = new ItemTask(getContext(), EasyTraceIds.CLICK_ADD_CONTACT);
        task.setSource(getSourcePath());
        BackgroundServiceUtil.trackTask(task);
        ItemTask task2 = new ItemTask(getContext(), EasyTraceIds.ADD_CONTACT_FOLLOW);
        task2.setSource(getSourcePath());
        task2.setSvar1("全网");
        BackgroundServiceUtil.reportEasyTrace(task2, getActivity());
        presenter.addContact(contact);
        // Both flags are set after the presenter starts the follow, so the follow's refresh leaves
        // the list as it stands until the next pause.
        hasNewFriend = true;
        skipListRefresh = true;
    }

    @Override
    public void onInviteAll() {
        finish();
    }

    @Override
    public void onSearchContact(ContactItem contact) {
        // Search results open with source 6 and a search-entry label, the same values onFansClick
        // uses.
        InviteNavigator.navigateToContact(this, contact, 6, "搜索入口");

    }

    @Override
    public void onFansClick(FriendFansEntity entity) {
        InviteNavigator.navigateToFans(this, entity, 6, "搜索入口");
    }

    @Override
    public void onUserClick(FriendFansEntity entity) {
        if (entity!=null) {
            // A fan's displayName is passed where onContactClick passes the contact remark.
            FriendRemarkHelper.openRemark(AddFriendFragment.this, entity.uid, entity.displayName, entity.nickname);
        }
    }

    @Override
    public void onContactIgnore(ContactItem contact) {

    }

    /**
     * Delivered on the main thread by the event bus; it records the renamed user's new name in the
     * adapter so the rows show it at once.
     */
    public void onEventMainThread(NickNameEvent event) {
        if(event!=null) {
            final FriendRemark item = new FriendRemark(event.userId, event.nickName);
            adapter.setRemarkInfo(item);
            adapter.notifyDataSetChanged();
        }
    }

    public void bindPresenter(InviteContract.Presenter presenter) {
        // The cast requires a FriendAddPresenter.
        this.presenter = (FriendAddPresenter) presenter;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onSkip() {

    }


    /**
     * Replaces the contact section and then picks which of the list, empty and loading views to
     * show from the adapter's total count.
     */
    public void updateFriendList(ArrayList<ContactItem> entities) {
        // Returns before any visibility change too, so loading and empty views stay as they are
        // during the freeze.
        if (skipListRefresh){
            return;
        }
        if (entities != null){
            //去掉当前登录用户自己
            ArrayList<ContactItem> selfRemoveArrays = new ArrayList<>();
            for (ContactItem item : entities){
                // Drops the logged-in user's own entry; entries with null user info, and null
                // entries, are kept. For example [A uid 5, B uid = login id] leaves only A.
                if (item != null && item.getUserInfo() != null && item.getUserInfo().getUserId() == UserVipHelper.getLoginUserId()){
                    continue;
                }
                selfRemoveArrays.add(item);
            }
            this.adapter.clearContactItems();
            this.adapter.addContactItems(selfRemoveArrays);
            this.adapter.notifyDataSetChanged();
        }

        // Uses the count of all adapter items, so pending fan applications alone still keep the
        // list visible when no contacts remain.
        if (this.adapter != null && this.adapter.getCount() > 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        CommonServiceUtil2.trace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_ACCEPT_FRIEND));
        // The trace is sent before the network check, so offline clicks are still counted.
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            showToast(R.string.comm_no_network);
            return;
        }

        Object object = adapter.getItem(position);
        // Only fan-application rows are accepted by click; contact rows act through their own
        // listener callbacks.
        if (object == null || !(object instanceof FriendFansEntity)) {
            return;
        }
        final FriendFansEntity friend = (FriendFansEntity) object;

        // The callback captures friend, and both handlers update that adapter item rather than the
        // returned data.
        contactHelper.addFriend(friend, new LoginCallback<FriendFansEntity, FanxingErrorException>() {

            @Override
            public void onResult(FriendFansEntity data) {
                onAddSuccess(data);
            }

            @Override
            public void onError(FanxingErrorException e) {
                onAddError(e);
            }

            // A null result is ignored. Otherwise the friend is posted as followed (state 1) on
            // the event bus, which makes FriendAddPresenter update its stored follow status and
            // reload.
            public void onAddSuccess(FriendFansEntity data) {
                if (data == null) {
                    return;
                }
                // A remark replaces the display name, cut to its first 10 characters; a
                // 12-character remark keeps 10, and that name is saved through FriendRemarkHelper
                // with no fragment.
                if (!TextUtils.isEmpty(friend.remark)) {
                    friend.displayName = friend.remark;
                    if (friend.displayName.length() > 10) {
                        friend.displayName = friend.displayName.substring(0, 10);
                    }
                    FriendRemarkHelper.openRemark(null, friend.uid, friend.displayName);
                }

                // 添加好友成功
                EventBus.getDefault().post(new FollowChangedEvent2(friend.uid, 1, 3));
                // Marks the application message read so the row turns done without reloading the
                // fans.
                markMsgDone(friend);
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = friend.uid;
                // Records relation 3 for this user in the message center's stored relationships,
                // the same value passed as the event's third argument above.
                entity.relation = 3;
                MsgParser.saveRelationship(entity);
                showToast(getString(R.string.friend_list_added_sb_as_friend, "" + data.nickname));
            }

            public void onAddError(FanxingErrorException exception) {
                if (exception == null) {
                    return;
                }
                // The error text is shown as given; a null message shows "null", because it is
                // concatenated.
                showToast("" + exception.getMessage());

                // For this one error code the application is also marked done, as on success, so
                // the row stops offering the accept action.
                if (exception.getErrorCode() == 31710) {
                    markMsgDone(friend);
                }
            }
        });
    }

    /**
     * The done flag is set only after the server confirms the read, and only while the adapter
     * exists.
     */
    private void markMsgDone(final FriendFansEntity friend) {
        contactHelper.markMsgRead(friend.msgid, new LoginCallback<Void, Void>() {
            @Override
            public void onResult(Void entries) {
                if (adapter != null && friend != null) {
                    friend.isMsgDone = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Holds the fragment weakly, so a callback still registered in MsgManager does not keep
     * a destroyed fragment reachable through this field.
     */
    private class FriendMsgCallback extends MsgCallback {

        /**
         * Read afresh on each push; a cleared reference makes onNewMsgs return 0 without doing
         * anything.
         */
        private WeakReference<AddFriendFragment> fragmentRef;

        public FriendMsgCallback(AddFriendFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public int onNewMsgs(MsgEntity[] msgArr, boolean isRetJsonValid, int returnCode) throws RemoteException {
            AddFriendFragment fragment = (AddFriendFragment) this.fragmentRef.get();
            if (fragment == null) {
                return 0;
            }

            if (msgArr != null && msgArr.length > 0) {
                boolean isHasFriendMsg = false;
                List<MsgEntity> messages = new ArrayList();
                MsgEntity[] entities = msgArr;
                int length = msgArr.length;

                // Each message is recorded for statistics under "friend"; only message type 501
                // triggers the fan reload below.
                for (int index = 0; index < length; ++index) {
                    MsgEntity entity = entities[index];
                    messages.add(entity);
                    MsgStatistics.record("friend", entity.msgid);
                    if (entity.msgtype == 501){
                        isHasFriendMsg = true;
                    }
                }

                // The refresh event is posted for any non-empty batch, with or without a type-501
                // message.
                EventBus.getDefault().post(new MsgRefreshEvent(true));
                //如果有新增好友加入,刷新好友列表
                if (isHasFriendMsg) {
                    if (adapter != null) {
                        // Clears the fan section first because refreshFriendList only appends.
                        adapter.clearFriendItems();
                    }
                    AddFriendFragment.this.refreshFriendList();
                }

            }
            // The return code depends on whether the application-list fragment is the current
            // fragment: 3 if it is, 1 otherwise; an empty batch still reaches this line.
            return fragment.getCurrentFragment() instanceof MessageaApplyFriendFragment ? 3 : 1;

        }
    }
}
