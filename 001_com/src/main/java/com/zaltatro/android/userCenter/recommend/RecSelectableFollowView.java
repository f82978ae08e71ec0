/*
 * Shows a card of four selectable recommended users and follows the selected ones in one batch.
 * showList needs at least four users; it fills the slots from the start of the list and keeps the
 * whole list as a queue in pendingUsers. The follow button passes the checked slots' ids to the
 * listener's onFollow. The outcome comes back through updateInviteList, which shows a toast, drops
 * every requested user from the queue and, a second later, rotates the queue and refills the slots
 * from its head. Each selection change recounts checked slots and restyles the button. The card
 * reports onNoMoreUsers when closed or when fewer than four users remain queued.
 */
package com.zaltatro.android.userCenter.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.userCenter.recommend.view.RecommendInviteView;
import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecSelectableFollowView implements RecommendInviteView, SkinAware {

    private View rootView;
    private TextView titleView;
    private FollowTextView followButton;
    private ImageView closeButton;
    private LinearLayout itemContainer;
    /**
     * Four slots; layoutItems fills every entry, and showList and refillItems index 0 to 3
     * directly.
     */
    private UserRecSelectableItemView[] itemViews = new UserRecSelectableItemView[4];
    /**
     * Count of checked slots as of the last updateFollowButton; the follow click relies on it
     * instead of recounting.
     */
    private int selectedCount = 0;
    private Context context;

    /**
     * Copy of the last list given to showList; here it only seeds pendingUsers.
     */
    private List<RecUserInfo> shownUsers = new ArrayList<>();
    /**
     * Users still on offer, in display order; the slots show its first four, followed users are
     * removed, and refills rotate heads to the tail.
     */
    private LinkedList<RecUserInfo> pendingUsers = new LinkedList<>();

    public interface RecSelectableFollowListener {
        void onFollow(long[] userIdList); // 点击关注

        void onFollowRequested(); // 关注请求已返回，不保证全部成功

        void onItemClick(long userId); // 点击单项用户

        void onVisibilityChanged(boolean isVisible); // 可见性变更

        void onNoMoreUsers(); // 无更多后续用户
    }

    private RecSelectableFollowListener listener;

    public RecSelectableFollowView(Context context, ViewGroup container) {
        initView(context, container);
    }

    private void initView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.kg_discovery_flow_list_item_rec_selectable_list, container, false);

        titleView = rootView.findViewById(R.id.kg_flow_rec_selectable_follow_title);
        followButton = rootView.findViewById(R.id.kg_flow_rec_selectable_follow_btn);
        itemContainer = rootView.findViewById(R.id.kg_flow_rec_selectable_follow_item_layout);
        closeButton = rootView.findViewById(R.id.kg_flow_rec_selectable_follow_close);

        closeButton.setOnClickListener(buttonClickListener);
        followButton.setOnClickListener(buttonClickListener);
        this.context = context;
        layoutItems(context);
    }

    private void layoutItems(Context context) {
        itemContainer.removeAllViews();
        int paddingHorizontal = DeviceUtils.dpToPx(rootView.getContext(), 15.0F);
        int[] screenWH = DeviceUtils.getScreenSize(context);
        // Example at density 3 on a 1080 px wide screen: padding is 45 px, itemW = (1080 - 225) /
        // 4 = 213 after integer division, and itemH = 213 + 132 - 27 = 318. Five gaps of 45 plus
        // four items of 213 take 1077 px.
        int itemW = (screenWH[0] - paddingHorizontal * 5) / 4;
        int itemH = itemW + DeviceUtils.dpToPx(rootView.getContext(), 44.0F) - DeviceUtils.dpToPx(rootView.getContext(), 9.0F);
        for (int i = 0; i < itemViews.length; i++) {
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemW, itemH);
            itemLayoutParams.leftMargin = paddingHorizontal;
            // Every slot gets a left margin and only the last also gets a right one, giving the
            // five gaps counted in itemW.
            if (i == itemViews.length - 1) {
                itemLayoutParams.rightMargin = paddingHorizontal;
            }

            UserRecSelectableItemView itemView = new UserRecSelectableItemView(rootView.getContext());
            itemView.setLayoutParams(itemLayoutParams);
            itemContainer.addView(itemView);
            // All slots share itemListener, so a check change in any slot recounts the whole row.
            itemView.setListener(itemListener);
            itemViews[i] = itemView;
        }
        rootView.requestLayout();
    }

    public View getView() {
        return rootView;
    }

    public void setListener(RecSelectableFollowListener listener) {
        this.listener = listener;
    }

    @Override
    public void showList(List<RecUserInfo> userList) {
        // Fewer than four users, for example three, hides the card, since every slot needs a user.
        if (userList == null || userList != null && userList.size() < 4) {
            setVisible(false);
            if (listener != null) {
                listener.onVisibilityChanged(false);
            }
            return;
        }
        setVisible(true);
        shownUsers.clear();
        shownUsers.addAll(userList);
        // pendingUsers is cleared here, so each call replaces the queue with the whole list.
        // The slots show the first 4 entries of userList.
        pendingUsers.clear();
        pendingUsers.addAll(shownUsers);

        for (int i = 0; i < 4; i++) {
            itemViews[i].setRecFollowUser(userList.get(i));
        }
        // Restyles the button to match the slots' check state after the new users are set.
        updateFollowButton();

        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    @Override
    public void setTitle(String title) {
        // The argument is not used; the heading is set to the fixed text below.
        if (titleView != null) {
            titleView.setText("你可能认识的好友");
        }
    }

    public void setVisible(boolean isVisible) {
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /** A skin change redraws the shown users (the page registers the card for skin updates). */
    @Override
    public void applySkin() {
        refresh();
    }

    @Override
    public void refresh() {
        for (UserRecSelectableItemView itemView : itemViews) {
            // Slots without a user are skipped, so only occupied slots are reskinned.
            if (itemView != null && itemView.getCurrentUserInfo() != null) {
                itemView.refreshSkin();
            }
        }
    }

    @Override
    public void updateInviteList(long[] allIdList, long[] invitedIdList, long[] failedList) {
        // onFollowRequested fires first, even when the result arrays are null.
        if (listener != null) {
            listener.onFollowRequested();
        }
        // Any null array counts as a network failure: a toast, and no change to the queue, slots
        // or button.
        if (allIdList == null || invitedIdList == null || failedList == null) {
            ToastUtils.show(context, "网络连接失败，请稍后再试");
            return;
        }

        // Example: 3 requested, 2 followed and 1 failed shows the partial message with 2 and 1. A
        // mismatch where the counts do not add up shows no toast.
        if (allIdList.length == invitedIdList.length) { // 全部关注成功
            ToastUtils.show(context, "关注成功");
        } else if (failedList.length > 0 && allIdList.length == (invitedIdList.length + failedList.length)) { // 部分关注成功
            ToastUtils.show(context, String.format("%d个好友关注成功,%d个好友关注失败", invitedIdList.length, failedList.length));
        }
        // Unless every request failed, the button takes the followed look; if all failed it is
        // disabled instead. refillItems undoes either through updateFollowButton when it refills.
        if (failedList.length != allIdList.length) {
            followButton.setFollowed(true);
        } else {
            followButton.setEnabled(false);
        }
        // Every requested id leaves the queue, failed ones included, so a failed user is not
        // offered again from this queue.
        for (int i = 0; i < allIdList.length; i++) {
            Iterator<RecUserInfo> iterator = pendingUsers.iterator();
            while (iterator.hasNext()) {
                RecUserInfo followUser = iterator.next();
                if (followUser.getUserId() == allIdList[i]) {
                    iterator.remove();
                }
            }
        }

        // After one second the slots refill; the number of requested ids decides how far the queue
        // rotates.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refillItems(4 - allIdList.length);
            }
        }, 1000);
    }

    /**
     * removeN heads move to the tail before the first four are shown. Example: queue A to H with B
     * and C followed becomes A,D,E,F,G,H, then removeN 2 gives E,F,G,H,A,D and the slots show
     * E,F,G,H. With fewer than four queued the slots stay as they are and onNoMoreUsers is called.
     * A removeN of zero or less rotates nothing.
     */
    private void refillItems(int removeN) {
        if (pendingUsers == null || pendingUsers != null && pendingUsers.size() < 4) { // 无法再填充了
            if (listener != null) {
                listener.onNoMoreUsers();
            }
            return;
        }
        for (int i = 0; i < removeN; i++) {
            // shift
            RecUserInfo head = pendingUsers.poll();
            pendingUsers.add(head);
        }
        for (int i = 0; i < 4; i++) {
            itemViews[i].setRecFollowUser(pendingUsers.get(i));
        }
        // The slots now hold different users, so the checked count and button are recomputed.
        updateFollowButton();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close does not hide the card itself; it only reports onNoMoreUsers.
            if (v.getId() == R.id.kg_flow_rec_selectable_follow_close) {
                if (listener != null) {
                    listener.onNoMoreUsers();
                }
            } else if (v.getId() == R.id.kg_flow_rec_selectable_follow_btn) {
                // With nothing selected the click does nothing: no callback and no tracking event.
                if (selectedCount > 0) {
                    List<Long> selectedIds = new ArrayList<>();
                    for (UserRecSelectableItemView itemView : itemViews) {
                        // Check state is read from the slots at click time, so the ids match the
                        // users on screen.
                        if (itemView != null && itemView.isChecked()
                                && itemView.getCurrentUserInfo() != null) {
                            selectedIds.add(itemView.getCurrentUserInfo().getUserId());
                        }
                    }
                    long[] friendIds = new long[selectedIds.size()];
                    for (int i = 0; i < friendIds.length; i++) {
                        friendIds[i] = selectedIds.get(i);
                    }
                    if (listener != null) {
                        listener.onFollow(friendIds);
                    }
                    // The click is tracked even when no listener is set.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                            EasyTraceIds.CLICK_FOLLOW_SELECTED));
                }
            }
        }
    };

    private UserRecSelectableItemView.OnItemSelectListener itemListener = new UserRecSelectableItemView.OnItemSelectListener() {
        @Override
        public void onItemSelectChanged(RecUserInfo user, boolean isSelected) {
            // A selection change only restyles the button; ids are gathered when the follow button
            // is clicked.
            updateFollowButton();
        }

        @Override
        public void onItemClick(RecUserInfo user) {
            if (user != null && listener != null) {
                listener.onItemClick(user.getUserId());
            }
        }
    };

    /**
     * With none checked the button is disabled, at 30% alpha and with the followed flag set; with
     * any checked it is enabled at full alpha and its label carries the count, for example 2. It
     * also clears the followed look that updateInviteList sets.
     */
    private void updateFollowButton() {
        int count = 0;
        for (int i = 0; i < itemViews.length; i++) {
            if (itemViews[i] != null && itemViews[i].isChecked()) {
                count++;
            }
        }
        selectedCount = count;

        if (followButton != null) {
            followButton.setEnabled(count > 0);
            followButton.setFollowed(false);
            followButton.setFollowedFlag(count > 0 ? false : true);
            followButton.setAlpha(count > 0 ? 1f : 0.3f);
            followButton.setText(String.format("关注所选%d人", count));
        }
    }

    @Override
    public void updateFollowState(long userId, int state) {

    }

    @Override
    public void onFollowResult(boolean isSuccess, long userId) {

    }
}
