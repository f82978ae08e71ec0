package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.BaseFlowAdapter2;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.BigCoverAdapter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.BottomLineBinder;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.DynamicMvAdapter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.DynamicTextAdapter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.FlowAdapterHost;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.MultiCoverAdapter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.SingleCoverAdapter;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.SpecialListAdapter;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The discovery feed. Cards (types 4 to 9) are drawn by the card adapter of their type; the
 * list's own rows carry no FlowBean: 1 the followed-users row (the header view), 2 the "new
 * content" row that a tap turns into a refresh, 3 the recommended-users row (the footer view).
 * The own rows keep their place among the cards when the cards change.
 */
public class DiscoveryFlowAdapter extends BaseAdapter implements SkinAware {
    public static final int TYPE_REC_FOLLOW = 1;
    public static final int TYPE_RECORD = 2;
    public static final int TYPE_REC_ADDRESS_FOLLOW = 3;

    private final FlowAdapterHost host;
    private final SparseArray<BaseFlowAdapter2> cardAdapters = new SparseArray<>();
    private final BottomLineBinder lineBinder = new BottomLineBinder();

    private final ArrayList<FlowItem> cards = new ArrayList<>();
    private final ArrayList<FlowItem> items = new ArrayList<>();
    private final List<Long> followedIds = new ArrayList<>();
    private final List<Long> newlyFollowedIds = new ArrayList<>();

    private View headerView;
    private View footerView;
    private int recFollowIndex = Integer.MIN_VALUE;
    private int recAddressFollowIndex = Integer.MIN_VALUE;
    private int unreadCount;

    public DiscoveryFlowAdapter(DelegateFragment fragment, RequestManager requestManager) {
        host = new FlowAdapterHost(fragment, this, requestManager);
        cardAdapters.put(4, new SingleCoverAdapter(host));
        cardAdapters.put(5, new MultiCoverAdapter(host));
        cardAdapters.put(6, new BigCoverAdapter(host));
        cardAdapters.put(7, new SpecialListAdapter(host));
        cardAdapters.put(8, new DynamicTextAdapter(host));
        cardAdapters.put(9, new DynamicMvAdapter(host));
    }

    /** The rows as shown, own rows included. */
    public ArrayList<FlowItem> getItems() {
        return items;
    }

    /** Replaces all cards (a fresh load). */
    public void replaceItems(List<FlowItem> newItems) {
        cards.clear();
        if (newItems != null) {
            cards.addAll(newItems);
        }
        rebuild();
    }

    /** Puts newer cards on top; a card already shown moves up with its new content. */
    public void setItems(List<FlowItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        Set<String> keys = new HashSet<>();
        for (FlowItem item : newItems) {
            keys.add(keyOf(item));
        }
        ArrayList<FlowItem> merged = new ArrayList<>(newItems);
        for (FlowItem item : cards) {
            if (!keys.contains(keyOf(item))) {
                merged.add(item);
            }
        }
        cards.clear();
        cards.addAll(merged);
        rebuild();
    }

    /** Adds older cards at the end (loading more). */
    public void appendItems(List<FlowItem> newItems) {
        if (newItems != null) {
            cards.addAll(newItems);
        }
        rebuild();
    }

    /** The first count cards, for the memory cache. */
    public ArrayList<FlowItem> getTopItems(int count) {
        ArrayList<FlowItem> top = new ArrayList<>();
        for (int i = 0; i < cards.size() && i < count; i++) {
            top.add(cards.get(i));
        }
        return top;
    }

    /** The newest card's bean, from which newer content is asked for; null with no card. */
    public FlowBean findFirstCardItem() {
        for (FlowItem item : cards) {
            if (item instanceof BaseItem) {
                return ((BaseItem) item).getInfo();
            }
        }
        return null;
    }

    /** The oldest card's bean, after which more is loaded; null with no card. */
    public FlowBean findLastCardItem() {
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (cards.get(i) instanceof BaseItem) {
                return ((BaseItem) cards.get(i)).getInfo();
            }
        }
        return null;
    }

    /**
     * The count of new content since the last visit: above 0 the "new content" row shows it on
     * top, 0 removes the row, below 0 (nothing known) leaves it as it is.
     */
    public void setUnreadCount(int count) {
        if (count < 0) {
            return;
        }
        unreadCount = count;
        rebuild();
        notifyDataSetChanged();
    }

    /** Drops the "new content" row; true when it was shown. */
    public boolean removeRecordItem() {
        boolean shown = unreadCount > 0;
        unreadCount = 0;
        rebuild();
        return shown;
    }

    /** Places the followed-users row at index, or removes it with Integer.MIN_VALUE; true on a change. */
    public boolean setRecFollowIndex(int index) {
        if (recFollowIndex == index) {
            return false;
        }
        recFollowIndex = index;
        rebuild();
        return true;
    }

    /** Places the recommended-users row at index; true on a change. */
    public boolean setRecAddressFollowIndex(int index) {
        if (recAddressFollowIndex == index) {
            return false;
        }
        recAddressFollowIndex = index;
        rebuild();
        return true;
    }

    /** Removes the recommended-users row; true when it was placed. */
    public boolean removeRecAddressFollowItem() {
        return setRecAddressFollowIndex(Integer.MIN_VALUE);
    }

    /** The followed-users view drawn in row type 1. */
    public void setHeaderView(View view) {
        headerView = view;
    }

    /** The recommended-users view drawn in row type 3. */
    public void setFooterView(View view) {
        footerView = view;
    }

    /** This adapter is done: it gives its shared views back and forgets the follow states. */
    public void complete() {
        headerView = null;
        footerView = null;
        followedIds.clear();
        newlyFollowedIds.clear();
    }

    public List<Long> getFollowedIds() {
        return followedIds;
    }

    /** Users followed from a card now, whose button stays shown in its followed state. */
    public List<Long> getNewlyFollowedIds() {
        return newlyFollowedIds;
    }

    public void setFollowedIds(List<Long> ids) {
        followedIds.clear();
        if (ids != null) {
            followedIds.addAll(ids);
        }
    }

    public void addFollowedId(long userId) {
        if (!followedIds.contains(userId)) {
            followedIds.add(userId);
        }
    }

    public void addNewlyFollowedId(long userId) {
        if (!newlyFollowedIds.contains(userId)) {
            newlyFollowedIds.add(userId);
        }
    }

    public void removeFollowedId(long userId) {
        followedIds.remove(Long.valueOf(userId));
    }

    public void removePendingFollowId(long userId) {
        newlyFollowedIds.remove(Long.valueOf(userId));
    }

    private static String keyOf(FlowItem item) {
        if (item instanceof BaseItem && ((BaseItem) item).getInfo() != null) {
            return ((BaseItem) item).getInfo().getSummary();
        }
        return String.valueOf(System.identityHashCode(item));
    }

    /** Lays the own rows among the cards; a row whose index lies past the cards is not shown. */
    private void rebuild() {
        items.clear();
        items.addAll(cards);
        if (recAddressFollowIndex >= 0 && recAddressFollowIndex <= items.size()) {
            items.add(recAddressFollowIndex, new FlowItem(TYPE_REC_ADDRESS_FOLLOW));
        }
        if (recFollowIndex >= 0 && recFollowIndex <= items.size()) {
            items.add(recFollowIndex, new FlowItem(TYPE_REC_FOLLOW));
        }
        if (unreadCount > 0) {
            items.add(0, new FlowItem(TYPE_RECORD));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FlowItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).getType();
        return type >= 0 && type < 10 ? type : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowItem item = items.get(position);
        int type = item.getType();
        View view;
        if (type == TYPE_REC_FOLLOW || type == TYPE_REC_ADDRESS_FOLLOW) {
            view = type == TYPE_REC_FOLLOW ? headerView : footerView;
            if (view == null) {
                view = convertView instanceof Space ? convertView : new Space(parent);
            }
        } else if (type == TYPE_RECORD) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : createRecordView(parent);
            text.setText(unreadCount + "条新内容，点击刷新");
            view = text;
        } else {
            BaseFlowAdapter2 card = cardAdapters.get(type);
            if (card == null || !(item instanceof BaseItem)) {
                view = convertView instanceof Space ? convertView : new Space(parent);
            } else {
                view = convertView != null && !(convertView instanceof Space) ? convertView : card.createView(parent);
                card.bindData(view, ((BaseItem) item).getInfo());
                lineBinder.bind(view, item, position + 1 < items.size() ? items.get(position + 1) : null);
            }
        }
        // The fragment's item click reads the row's FlowItem from the tag.
        view.setTag(item);
        return view;
    }

    private TextView createRecordView(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        int padding = DisplayUtils.dip2px(parent.getContext(), 12.0F);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        return text;
    }

    @Override
    public void applySkin() {
        host.applySkin();
        notifyDataSetChanged();
    }

    /** An empty row for a row whose view is not there (yet). */
    private static class Space extends View {
        Space(ViewGroup parent) {
            super(parent.getContext());
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }
}
