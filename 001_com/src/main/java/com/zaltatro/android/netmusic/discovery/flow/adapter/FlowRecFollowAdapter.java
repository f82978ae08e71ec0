/*
 * Supplies a horizontal list of recommended users that the current user can follow or dismiss. The
 * visible rows are the first 20 entries of the list, and each bound row shows a user's name,
 * avatar and follow state. Follow state comes from a map keyed by user id that callers keep up to
 * date through addFollowed, removeFollowed and clearFollowed. Every clickable view in a row
 * carries the user id as its tag, and one shared listener turns clicks into EventBus FlowValue
 * events, row removal or navigation to another fragment. A single GradientDrawable serves as the
 * background of every row and is recoloured when the skin changes.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowValue;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowEditorListFragment;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FlowRecFollowAdapter extends RecyclerView.Adapter implements SkinAware {
    private ArrayList<TopicExtra> items;
    /**
     * Presence of a key here is the only thing that marks a user as followed when a row is bound.
     */
    private LongSparseArray<FollowUser> followedUsers;

    /**
     * 第一个item的左边距
     */
    private int firstItemMargin;
    /**
     * item的左边距
     */
    private int itemMargin;

    /**
     * One drawable instance is set on every row, so recolouring it updates all rows at once.
     */
    private GradientDrawable backgroundDrawable;

    private RequestManager imageLoader;
    private DiscoveryFlowFragment fragment;
    private CostLogger perfLogger;

    /**
     * refreshSkin runs here so that the background drawable already exists when the first view
     * holder is created.
     */
    public FlowRecFollowAdapter(RequestManager imageLoader, DiscoveryFlowFragment fragment) {
        firstItemMargin = DisplayUtils.dip2px(KGApplication.getContext(), 17f);
        itemMargin = DisplayUtils.dip2px(KGApplication.getContext(), 8f);
        followedUsers = new LongSparseArray<>(1);
        this.imageLoader = imageLoader;
        this.fragment = fragment;
        refreshSkin();
        perfLogger = new CostLogger("FlowRecFollowAdapter");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFollowViewHolder(parent, viewType);
    }

    public FollowViewHolder createFollowViewHolder(ViewGroup parent, int viewType) {
        perfLogger.start();
        FollowViewHolder viewHolder = new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_discovery_flow_list_item_rec_follow_list_item, parent, false));
        perfLogger.logTotalCost("onCreateViewHolder:" + viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollowViewHolder((FollowViewHolder) holder, position);
    }

    /**
     * The first row gets a 17dp left margin and every other row gets 8dp, which is why removing
     * row 0 also rebinds the new first row.
     */
    public void bindFollowViewHolder(FollowViewHolder holder, int position) {
        perfLogger.start();
        ((ViewGroup.MarginLayoutParams) holder.rootView.getLayoutParams()).setMargins(position == 0 ? firstItemMargin : itemMargin, 0, 0, 0);
        TopicExtra item = getItem(position);
        long userId = item.getId();
        // Only a sort value of 3 shows the verification icon; any other value hides it.
        holder.authIcon.setVisibility(item.getSort() == 3 ? View.VISIBLE : View.GONE);
        holder.userName.setText(item.getName());
        holder.userDesc.setText(item.getImageUrl());
        // The id is stored on each clickable view so that the shared listener can tell which user
        // was clicked without knowing the row position.
        holder.closeButton.setTag(userId);
        holder.userNameLayout.setTag(userId);
        holder.userHead.setTag(userId);
        holder.followButton.setTag(userId);
        // The button is reset on every bind because recycled holders keep whatever state they were
        // last given.
        holder.followButton.setFollowed(followedUsers.get(userId) != null);
        // If the avatar fails to load, the default singer avatar is shown instead.
        imageLoader.load(item.getUrl())
                .error(R.drawable.kg_discovery_singer_avatar_default)
                .into(holder.userHead);
        perfLogger.logTotalCost("onBindViewHolder:" + position);
    }

    @Override
    public int getItemCount() {
        // At most 20 rows are shown even if the list is longer; a null list gives 0.
        return (null == items) ? 0 : Math.min(items.size(), 20);
    }

    public TopicExtra getItem(int position) {
        return items.get(position);
    }

    /**
     * A null argument is ignored and the previous list is kept; no notify call is made here, so
     * the caller has to refresh the view itself.
     */
    public void setItems(ArrayList<TopicExtra> items) {
        ErrorReporter.checkThread();
        if (items == null)
            return;
        this.items = items;
    }

    /**
     * 移除项目
     *
     * @return true: 移除了一个
     * false: 没移除
     */
    private boolean removeItemById(long id) {
        ErrorReporter.checkThread();
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (id == getItem(i).getId()) {
                items.remove(i);
                notifyItemRemoved(i);
                if (i == 0) {
                    notifyItemChanged(0);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * These follow-state setters change only the map; visible rows update on their next bind.
     */
    public void removeFollowed(long userId) {
        ErrorReporter.checkThread();
        followedUsers.remove(userId);
    }

    public void addFollowed(FollowUser followUser) {
        ErrorReporter.checkThread();
        followedUsers.put(followUser.getUserId(), followUser);
    }

    public void clearFollowed() {
        ErrorReporter.checkThread();
        followedUsers.clear();
    }

    /**
     * Holds the row's views; the listener and the shared background are attached once here rather
     * than on every bind.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View contentView;
        View authIcon;
        View userNameLayout;
        TextView userDesc;
        FollowTextView followButton;
        KGCommonCircularImageView userHead;
        TextView userName;
        View closeButton;

        public FollowViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(R.id.kg_flow_rec_follow_content);
            authIcon = itemView.findViewById(R.id.kg_editor_auth_icon_logo);
            userNameLayout = itemView.findViewById(R.id.kg_flow_rec_follow_user_name_layout);
            userDesc = (TextView) itemView.findViewById(R.id.kg_flow_rec_follow_user_dsc);
            followButton = (FollowTextView) itemView.findViewById(R.id.kg_flow_rec_follow_btn);
            userHead = (KGCommonCircularImageView) itemView.findViewById(R.id.kg_flow_rec_follow_user_head);
            userName = (TextView) itemView.findViewById(R.id.kg_flow_rec_follow_user_name);
            closeButton = itemView.findViewById(R.id.kg_flow_rec_follow_close_btn);
            closeButton.setOnClickListener(clickListener);
            followButton.setOnClickListener(clickListener);
            userNameLayout.setOnClickListener(clickListener);
            userHead.setOnClickListener(clickListener);
            rootView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Branches on the clicked view's id and reads the user id from the tag that
     * bindFollowViewHolder set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Object tag = v.getTag();
            switch (id) {
                case R.id.kg_flow_rec_follow_btn:
                    // Event type 1 carries the tag as is, so whoever receives it gets the user id.
                    EventBus.getDefault().post(new FlowValue(1, tag));
                    break;
                case R.id.kg_flow_rec_follow_close_btn:
                    // The tag was stored as an autoboxed long, so this cast unboxes it and would
                    // fail if the tag were null.
                    long userId = (long) tag;
                    if (removeItemById(userId)) {
                        // Event 2 is posted only when a row was really removed, and event 4
                        // follows when that removal leaves the list empty.
                        EventBus.getDefault().post(new FlowValue(2, userId));
                        if (getItemCount() == 0) {
                            EventBus.getDefault().post(new FlowValue(4));
                        }
                    }
                    // The delete click is recorded even if no matching row was found.
                    TraceDispatcher.traceRecord(FlowTraceEvent.dogRecommendDeleteClick);
                    break;
                case R.id.kg_flow_rec_follow_more:
                    FragmentLauncher.startFragment(FlowEditorListFragment.class, null);
                    break;
                case R.id.kg_flow_rec_follow_user_head:
                case R.id.kg_flow_rec_follow_user_name_layout:
                    // A missing or zero id opens nothing.
                    if (tag == null || (long) tag == 0)
                        break;
                    Bundle mArgs = new Bundle();
                    mArgs.putLong("guest_user_id", (long) tag);
                    mArgs.putInt("source", 0);
                    mArgs.putString("user_info_source_page", "乐库/星音号");
                    mArgs.putBoolean("flag_new_instance", true);
                    FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, mArgs);
                    // The trace source adds this list's own label to the fragment's source path.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.FLOW_REC_FOLLOW_HEAD_CLICK).setSource
                            (fragment.getSourcePath() + "推荐星音号/头像"));
                    break;
            }
        }
    };

    /**
     * The first call builds a 4dp rounded rectangle. Later calls recolour the same instance and
     * then rebind every row so that the new colours show.
     */
    private void refreshSkin() {
        if (backgroundDrawable != null) {
            backgroundDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX));
            backgroundDrawable.setStroke(1, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
            backgroundDrawable.invalidateSelf();
            notifyDataSetChanged();
        } else {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            int pxCorner = DisplayUtils.dip2px(KGApplication.getContext(), 4f);
            backgroundDrawable.setCornerRadius(pxCorner);
            backgroundDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX));
            backgroundDrawable.setStroke(1, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        }
    }

    @Override
    public void applySkin() {
        refreshSkin();
    }
}
