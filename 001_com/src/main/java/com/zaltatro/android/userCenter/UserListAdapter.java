package com.zaltatro.android.userCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The rows of a follow, fan or friend list (ListPageLoadFragmentBase): avatar, name and, for a
 * star, its authentication text. On one's own list a user shows under the remark given to them.
 */
public class UserListAdapter extends BaseAdapter {
    private final DelegateFragment fragment;
    private final RequestManager imageLoader;
    private final ArrayList<FollowUser> users = new ArrayList<FollowUser>();
    private StarStatusApi.StarStatusResult starStatus;
    private boolean self;
    private int idType = -1;

    /** requestManager null loads the avatars through the fragment's own Glide manager. */
    public UserListAdapter(DelegateFragment fragment, RequestManager requestManager) {
        this.fragment = fragment;
        this.imageLoader = requestManager != null ? requestManager : Glide.with(fragment);
    }

    /** Whether the list is the logged-in user's own. */
    public void setSelf(boolean self) {
        this.self = self;
    }

    /** The id type the list was requested with (-1: none). */
    public void setIdType(int idType) {
        this.idType = idType;
    }

    public void setData(FollowListResult result) {
        users.clear();
        appendData(result);
    }

    public void appendData(FollowListResult result) {
        if (result != null && result.getList() != null) {
            users.addAll(result.getList());
        }
        notifyDataSetChanged();
    }

    /** Keeps the star status of the loaded users, adding to what earlier pages brought. */
    public void updateStarStatus(StarStatusApi.StarStatusResult result) {
        if (starStatus == null) {
            starStatus = result;
        } else {
            starStatus.items.putAll(result.items);
        }
        notifyDataSetChanged();
    }

    public void release() {
        users.clear();
        starStatus = null;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public FollowUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_list_item, parent, false);
            convertView.findViewById(R.id.position_icon).setVisibility(View.GONE);
        }
        FollowUser user = users.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.img_fans_item_head);
        TextView name = (TextView) convertView.findViewById(R.id.txt_fans_item_name);
        TextView auth = (TextView) convertView.findViewById(R.id.txt_fans_item_rank);
        imageLoader.load(user.getPic()).error(R.drawable.icon_user_image_default).into(avatar);
        name.setText(self ? user.getDisplayName() : user.getNickname());
        if (starStatus != null && starStatus.isStar(user.getUserId())) {
            auth.setVisibility(View.VISIBLE);
            auth.setText(starStatus.getAuthInfo(user.getUserId()));
        } else {
            auth.setVisibility(View.GONE);
        }
        return convertView;
    }
}
