/*
 * Shows a card with a title, a close button and a horizontal list of recommended users, and relays
 * user actions to a RecFollowCardListener. showList decides visibility from the list size and
 * builds the UserCenterRecFollowAdapter on first use; later calls only swap the users. Follow
 * results and follow state changes come in from outside and are applied to the adapter by user id.
 * The listener hears about visibility, follow outcomes and closing. Set it before the first
 * showList, because it is handed to the adapter only when the adapter is created.
 */
package com.zaltatro.android.userCenter.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.userCenter.recommend.view.RecFollowCardContract;
import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.viper.R;

import java.util.List;

public class RecFollowCardView implements RecFollowCardContract {

    private View rootView;

    private TextView titleView;
    private ImageView closeView;
    private HScrollFixRecyclerView recyclerView;
    /**
     * Null until the first showList with at least 3 users; refresh, updateFollowState and the
     * close click all skip their adapter work while it is null.
     */
    private UserCenterRecFollowAdapter adapter;

    public interface RecFollowCardListener {
        void onVisibilityChanged(boolean isVisible); // 可见性变更

        void onUserClick(long userId);

        void onFollowResult(boolean isSuccess, String tips); // 关注结果

        void onUnfollow(long userId);

        void onClose(); // 关闭卡片

        void onRefresh();
    }

    private RecFollowCardListener listener;

    public RecFollowCardView(Context context, ViewGroup container) {
        initView(context, container);
    }

    private void initView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.kg_newest_usercenter_rec_follow_list, container, false);

        titleView = rootView.findViewById(R.id.kg_user_center_rec_title);
        closeView = rootView.findViewById(R.id.kg_user_center_rec_close);
        recyclerView = rootView.findViewById(R.id.kg_user_center_rec_follow_list);

        closeView.setOnClickListener(closeClickListener);
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.applySkin();
        }
    }

    @Override
    public void showList(List<RecUserInfo> userList) {
        // Fewer than 3 users, for example 2, hides the card and reports it hidden instead of
        // showing a short row.
        if (userList == null || userList != null && userList.size() < 3) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onVisibilityChanged(false);
            }
            return;
        }

        if (adapter == null) {
            adapter = new UserCenterRecFollowAdapter(rootView.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL
                    , false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setDisallowIntercept(true);
            recyclerView.setAdapter(adapter);
            // The adapter keeps whatever listener is set at this moment; a later setListener does
            // not reach it.
            if (listener != null) {
                adapter.setFollowListener(listener);
            }
        }
        // Later calls with 3 or more users reuse the adapter and only replace its data.
        adapter.setUsers(userList);

        // The listener hears true before the root view is made visible.
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title keeps the text already on screen.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Changes only the view; unlike showList it does not call onVisibilityChanged.
     */
    public void setVisible(boolean isVisible) {
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFollowResult(boolean isSuccess, long userId) {
        // Both branches end in onRefresh, so the listener gets it after every follow attempt,
        // successful or not.
        if (isSuccess) {
            if (adapter != null) {
                // Only success marks the user followed in the adapter; a failure leaves the row as
                // it was.
                adapter.updateFollowState(userId, true);
            }
            if (listener != null) {
                listener.onFollowResult(true, "关注成功");
                listener.onRefresh();
            }
        } else {
            if (listener != null) {
                listener.onFollowResult(false, "关注失败");
                listener.onRefresh();
            }
        }
    }

    @Override
    public void updateFollowState(long userId, int state) {
        // Ignored before the adapter exists or for userId 0.
        if (adapter == null || userId == 0) {
            return;
        }
        // Any other state value, for example 0, changes nothing.
        if (state == 1) { // 关注
            adapter.updateFollowState(userId, true);
        } else if (state == 2) { // 取消关注
            adapter.updateFollowState(userId, false);
        }
    }

    /**
     * Closing clears the adapter's users and hides the card; onClose is called but
     * onVisibilityChanged is not.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter != null) {
                adapter.clearUsers();
            }
            setVisible(false);
            if (listener != null) {
                listener.onClose();
            }
        }
    };

    public void setListener(RecFollowCardListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return rootView;
    }

    /**
     * isShown is false when this view or any ancestor is not VISIBLE, so this can be false even
     * after setVisible(true).
     */
    public boolean isVisible() {
        return rootView != null && rootView.isShown();
    }

}
