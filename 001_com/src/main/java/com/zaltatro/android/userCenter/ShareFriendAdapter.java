package com.zaltatro.android.userCenter;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The friends to share with: a tap on a friend's row asks to share to that friend. A tap on the
 * avatar does the same unless an avatar listener is given.
 */
public class ShareFriendAdapter extends FriendListAdapter {
    private final View.OnClickListener avatarClickListener;

    public ShareFriendAdapter(DelegateFragment fragment, View.OnClickListener itemClickListener,
                              View.OnClickListener avatarClickListener) {
        super(fragment.getActivity(), itemClickListener);
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View avatar = row.findViewById(com.zaltatro.viper.R.id.friend_item_avatar);
        avatar.setTag(row.getTag());
        avatar.setOnClickListener(avatarClickListener);
        avatar.setClickable(avatarClickListener != null);
        return row;
    }
}
