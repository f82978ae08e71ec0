/*
 * Binds a list of recommended users into RecyclerView rows, capped at 20. Each row shows an
 * avatar, a name, either an address line or a description, an auth badge and a follow button. Each
 * row stores the user id as a Long tag on its clickable views. One shared click listener reads the
 * tag back, looks the user up in the list and forwards follow-button and avatar taps to a
 * RecFollowCardListener. All rows share one rounded GradientDrawable background, which applySkin
 * recolors in place before a full rebind. updateFollowState changes a user's followed flag and
 * redraws, so the button state tracks the list.
 */
package com.zaltatro.android.userCenter.recommend;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterRecFollowAdapter extends RecyclerView.Adapter<UserCenterRecFollowAdapter.FollowViewHolder>
        implements SkinAware {

    private Context context;
    private List<RecUserInfo> users = new ArrayList<>();
    private RecFollowCardView.RecFollowCardListener followListener;

    private GradientDrawable itemBackground;
    private int edgeMargin;
    private int innerMargin;

    /**
     * Copies into the existing list rather than adopting the caller's list, unless the field is
     * null.
     */
    public void setUsers(List<RecUserInfo> users) {
        if (this.users != null) {
            this.users.clear();
            this.users.addAll(users);
        } else {
            this.users = users;
        }
        notifyDataSetChanged();
    }

    public void clearUsers() {
        if (this.users != null) {
            this.users.clear();
        }
    }

    public void setFollowListener(RecFollowCardView.RecFollowCardListener followListener) {
        this.followListener = followListener;
    }

    public UserCenterRecFollowAdapter(Context context) {
        this.context = context;
        // Margins are converted from dp once: 12dp at the list's outer edges and 8dp between rows.
        edgeMargin = DisplayUtils.dip2px(KGApplication.getContext(), 12.0F);
        innerMargin = DisplayUtils.dip2px(KGApplication.getContext(), 8.0F);
        // With itemBackground still null, this builds the drawable without calling
        // notifyDataSetChanged. It must run before any FollowViewHolder is created, since holders
        // take the background in their constructor.
        refreshBackground();
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public FollowViewHolder createItemView(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kg_newest_usercenter_rec_follow_list_item, parent, false));
    }

    public void bindItem(FollowViewHolder holder, int position) {
        final RecUserInfo userInfo = users.get(position);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.rootView.getLayoutParams();
        // The left margin is edgeMargin for position 0 and innerMargin otherwise; the right margin
        // is edgeMargin only for the last user. Example with three users: positions 0, 1 and 2 get
        // left margins of 12dp, 8dp and 8dp and right margins of 0, 0 and 12dp, in pixels after
        // conversion.
        layoutParams.setMargins(
                position == 0 ? edgeMargin : innerMargin,
                0, position == users.size() - 1 ? edgeMargin : 0, 0);

        long userId = userInfo.getUserId();

        // Only auth type 3 shows the badge; every other value hides it.
        holder.authLogoView.setVisibility(
                userInfo.getAuthType() == 3 ? View.VISIBLE : View.GONE);

        holder.nameView.setText(userInfo.getNickName());

        // An address name takes priority: it shows the contacts row and hides the description.
        // Without one, only the contacts row is hidden.
        if (!TextUtils.isEmpty(userInfo.getAddrName())) {
            holder.contactsView.setText(userInfo.getAddrName());
            holder.contactsLayout.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.contactsLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userInfo.getDescription())) {
            holder.descView.setText(userInfo.getDescription());
        }

        // clickListener reads these tags back to identify the user, so they must be set on every
        // bind because holders are reused.
        holder.nameLayout.setTag(userId);
        holder.headView.setTag(userId);
        holder.followButton.setTag(userId);
        holder.followButton.setFollowed(userInfo.isFollowed());

        Glide.with(context).load(userInfo.getPic())
                .error(R.drawable.kg_discovery_singer_avatar_default).into(holder.headView);
    }

    @Override
    public int getItemCount() {
        // Caps the shown rows at 20; for a 25-user list, positions 20 to 24 are never bound.
        return users == null ? 0 : Math.min(users.size(), 20);
    }

    @Override
    public void applySkin() {
        refreshBackground();
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View contentView;

        View authLogoView;

        View nameLayout;
        TextView descView;
        FollowTextView followButton;
        KGCommonCircularImageView headView;

        TextView nameView;

        View contactsLayout;
        TextView contactsView;

        public FollowViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            contentView = itemView.findViewById(R.id.kg_flow_rec_follow_content);

            authLogoView = itemView.findViewById(R.id.kg_editor_auth_icon_logo);

            nameLayout = itemView.findViewById(R.id.kg_user_center_rec_follow_user_name_layout);
            descView = (TextView) itemView.findViewById(R.id.kg_user_center_rec_follow_user_dsc);
            followButton = (FollowTextView) itemView.findViewById(R.id.kg_user_center_rec_follow_btn);
            headView = (KGCommonCircularImageView) itemView.findViewById(R.id.kg_user_center_rec_follow_user_head);

            nameView = (TextView) itemView.findViewById(R.id.kg_user_center_rec_follow_user_name);

            contactsLayout = itemView.findViewById(R.id.kg_user_center_contacts_layout);
            contactsView = (TextView) itemView.findViewById(R.id.kg_user_center_contacts);

            // Every row gets the same drawable instance, which is why refreshBackground can
            // recolor it once for all rows.
            rootView.setBackgroundDrawable(itemBackground);

            followButton.setOnClickListener(clickListener);
            headView.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // view tags hold the user id as a Long (see bindItem)
            Object tag = v.getTag();
            // A follow tap is ignored when the user is not in the list or is already followed;
            // otherwise onUserClick gets the id narrowed to int. An avatar tap goes to onUnfollow
            // with the same narrowing. A zero id ends either path before the listener is called.
            if (v.getId() == R.id.kg_user_center_rec_follow_btn) {
                RecUserInfo userInfo = findUserById((Long) tag);
                if (userInfo == null || userInfo.isFollowed()) {
                    return;
                }
                if (followListener != null) {
                    if (tag == null || (Long) tag == 0) {
                        return;
                    }
                    followListener.onUserClick(((Long) tag).intValue());
                }
            } else if (v.getId() == R.id.kg_user_center_rec_follow_user_head) {
                if (tag == null || (Long) tag == 0) {
                    return;
                }
                if (followListener != null) {
                    followListener.onUnfollow(((Long) tag).intValue());
                }
            }
        }
    };

    /**
     * Updates only the first user with a matching id, then rebinds every row even when no id
     * matched.
     */
    public void updateFollowState(long userId, boolean followed) {
        if (users != null && users.size() > 0) {
            for (RecUserInfo item : users) {
                if (item.getUserId() == userId) {
                    item.setFollowed(followed);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    private RecUserInfo findUserById(long userId) {
        if (users != null && users.size() > 0) {
            for (RecUserInfo item : users) {
                if (item.getUserId() == userId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The first call, from the constructor, builds a 5dp rounded rectangle with the MSG_BOX skin
     * color and a 1px stroke in the LINE color. Later calls recolor that same instance and rebind
     * all rows so the new colors show.
     */
    private void refreshBackground() {
        if (itemBackground != null) {
            itemBackground.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX));
            itemBackground.setStroke(1, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
            itemBackground.invalidateSelf();
            notifyDataSetChanged();
        } else {
            itemBackground = new GradientDrawable();
            itemBackground.setShape(GradientDrawable.RECTANGLE);
            int corner = DisplayUtils.dip2px(KGApplication.getContext(), 5.0F);
            itemBackground.setCornerRadius(corner);

            itemBackground.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX));
            itemBackground.setStroke(1, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        }
    }
}
