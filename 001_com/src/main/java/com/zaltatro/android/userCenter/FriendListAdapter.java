package com.zaltatro.android.userCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a friend list, in the letter order of its FriendListData: each friend's avatar and
 * name. A row's tag is its FollowUser, so the click listener knows which friend was tapped.
 */
public class FriendListAdapter extends BaseAdapter {
    protected final Context context;
    private final View.OnClickListener itemClickListener;
    private final List<FollowUser> items = new ArrayList<FollowUser>();
    private HashMap<String, Integer> letterIndex;
    private FriendListData data;

    public FriendListAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /** Shows the friends of data; null shows none. */
    public void setData(FriendListData data) {
        this.data = data;
        items.clear();
        letterIndex = null;
        if (data != null) {
            if (data.getList() != null) {
                items.addAll(data.getList());
            }
            letterIndex = data.getLetterIndex();
        }
    }

    /** The list last shown (setData); null when none or after clear. */
    public FriendListData getData() {
        return data;
    }

    public void clear() {
        data = null;
        items.clear();
        letterIndex = null;
    }

    /** The first row of that letter's group, or -1 when no friend's name starts with it. */
    public int getPositionForLetter(String letter) {
        if (letterIndex == null || letter == null) {
            return -1;
        }
        Integer position = letterIndex.get(letter);
        if (position == null) {
            position = letterIndex.get(letter.toUpperCase());
        }
        if (position == null) {
            position = letterIndex.get(letter.toLowerCase());
        }
        return position == null ? -1 : position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_user_friend_list_item, parent, false);
        }
        FollowUser friend = items.get(position);
        ((TextView) convertView.findViewById(R.id.friend_item_name)).setText(friend.getNickName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.friend_item_avatar);
        Glide.with(context).load(friend.getPic()).error(R.drawable.icon_user_image_default).into(avatar);
        convertView.setTag(friend);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }
}
