/*
 * Binds one row of a list of master users; each row shows an avatar, a nickname, a signature line,
 * an auth badge and a follow button whose state comes from the inherited followedUsers map.
 * getView inflates a new row or reuses convertView, then looks up the row's SpecialMasterInfo in
 * the inherited items list. It resets every view's text and visibility, because a reused row still
 * carries the previous user's state. bindFollowState then picks one of three follow-button states.
 */
package com.zaltatro.android.netmusic.discovery.special.master.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.bean.SpecialMasterInfo;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

public class SpecialMasterAdapter extends RelativeListAdapter {
    /**
     * The holder is stored under a keyed tag, which leaves the view's plain tag free for the user
     * id set further down.
     */
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, boolean bottom) {
        ViewHolder2 holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_special_master_item, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.kg_special_master_item_icon);
            holder.authIcon = (ImageView) view.findViewById(R.id.kg_editor_auth_icon_logo);
            holder.nameView = (TextView) view.findViewById(R.id.kg_special_master_item_name);
            holder.playTimesView = (TextView) view.findViewById(R.id.kg_special_master_item_play_times);
            holder.followButton = (FollowTextView) view.findViewById(R.id.kg_special_master_item_follow_btn);
            holder.bottomLine = view.findViewById(R.id.kg_special_master_item_bottom_line);
            // The listener is attached only once, when the row is inflated. The button's tag is
            // rewritten on every bind, so a reused row always carries the current user's value.
            holder.followButton.setOnClickListener(followClickListener);
            view.setTag(R.id.kg_special_master_item, holder);
        } else {
            view = convertView;
            holder = (ViewHolder2) view.getTag(R.id.kg_special_master_item);
        }

        SpecialMasterInfo masterInfo = (SpecialMasterInfo) items.get(position).getData();

        // A null result means the map has no entry for this user id, and bindFollowState then
        // shows the user as not followed.
        FollowUser follow = followedUsers.get(masterInfo.getUserId());
        holder.nameView.setVisibility(TextUtils.isEmpty(masterInfo.getNickname()) ? View.GONE : View.VISIBLE);
        // The second text line shows the signature, which the parser may have replaced with auth
        // info. Each text view collapses when its string is empty.
        holder.playTimesView.setVisibility(TextUtils.isEmpty(masterInfo.getSignature()) ? View.GONE : View.VISIBLE);
        holder.playTimesView.setText(masterInfo.getSignature());
        holder.nameView.setText(masterInfo.getNickname());
        // Only user type 3 gets the auth badge.
        holder.authIcon.setVisibility(masterInfo.getUserType() == 3 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the row height the same whether or not the divider
        // shows.
        holder.bottomLine.setVisibility(bottom ? View.VISIBLE : View.INVISIBLE);
        bindFollowState(holder, follow, masterInfo);

        // The pages read both tags as Integer.
        view.setTag((int) masterInfo.getUserId());
        // The avatar is loaded with a circle crop, and a failed load shows the default singer
        // avatar instead.
        Glide.with(holder.icon.getContext())
                .load(masterInfo.getAvatarUrl())
                .error(R.drawable.kg_discovery_singer_avatar_default)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(holder.icon.getContext())})
                .into(holder.icon);
        return view;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    class ViewHolder2 {
        ImageView icon;
        ImageView authIcon;
        TextView nameView;
        TextView playTimesView;
        FollowTextView followButton;
        View bottomLine;
    }

    /**
     * There are three cases. If the row's user id equals currentUserId, the button is hidden. If
     * no followed entry exists, the button shows as unfollowed and is tagged with the user id.
     * Otherwise it shows as followed and is tagged 0. Visibility is set in every branch because a
     * reused button may have been hidden before.
     */
    private void bindFollowState(ViewHolder2 holder, FollowUser user, SpecialMasterInfo info) {
        if (currentUserId == info.getUserId()) {
            holder.followButton.setVisibility(View.GONE);
        } else if (user == null) {
            holder.followButton.setTag((int) info.getUserId());
            holder.followButton.setFollowed(false);
            holder.followButton.setVisibility(View.VISIBLE);
        } else {
            holder.followButton.setTag(0);
            holder.followButton.setFollowed(true);
            holder.followButton.setVisibility(View.VISIBLE);
        }
    }
}
