package com.zaltatro.android.netmusic.discovery.relativelist.adapter;

import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItemInfo;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.userCenter.FollowUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The master list of a relative list page: a header row for each tag, then its entries, which the
 * subclass draws. Keeps the follow states of the listed users and the logged-in user's id.
 */
public abstract class RelativeListAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_TAG = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    protected List<RelativeListItem> items = new ArrayList<>();
    protected LongSparseArray<FollowUser> followedUsers = new LongSparseArray<>();
    protected long currentUserId;
    protected View.OnClickListener followClickListener;
    private int headerTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);

    /**
     * Draws the entry at position. bottom is true for the last entry of its tag.
     */
    protected abstract View getView(int position, View convertView, ViewGroup parent, boolean bottom);

    public void setData(ArrayList<RelativeListItem> list) {
        items = list == null ? new ArrayList<RelativeListItem>() : list;
    }

    public RelativeListItem getListItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setFollowStates(LongSparseArray<FollowUser> states) {
        followedUsers = states == null ? new LongSparseArray<FollowUser>() : states;
    }

    public void addFollowUser(FollowUser user) {
        followedUsers.put(user.getUserId(), user);
    }

    public void removeFollowUser(long userId) {
        followedUsers.remove(userId);
    }

    public void setCurrentUserId(long userId) {
        currentUserId = userId;
    }

    public void setOnFollowClickListener(View.OnClickListener listener) {
        followClickListener = listener;
    }

    public void updateSkin() {
        headerTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == RelativeListItem.TYPE_TAG ? VIEW_TYPE_TAG : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeListItem item = items.get(position);
        if (item.getType() != RelativeListItem.TYPE_TAG) {
            boolean bottom = position + 1 >= items.size()
                    || items.get(position + 1).getType() == RelativeListItem.TYPE_TAG;
            return getView(position, convertView, parent, bottom);
        }
        TextView header = convertView instanceof TextView ? (TextView) convertView : createHeaderView(parent);
        RelativeListItemInfo info = (RelativeListItemInfo) item;
        header.setText(info.getRelativeTag() == null ? "" : info.getRelativeTag().getName());
        header.setTextColor(headerTextColor);
        // Header rows are not users: the pages ignore clicks on rows tagged Integer.MIN_VALUE.
        header.setTag(Integer.MIN_VALUE);
        return header;
    }

    private TextView createHeaderView(ViewGroup parent) {
        TextView header = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                parent.getResources().getDisplayMetrics());
        header.setPadding(padding, padding, padding, padding / 2);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return header;
    }
}
