/*
 * Turns NearbyUser items into list rows showing the avatar, the nickname with a sex icon, a
 * rounded distance and the follow state. getView reuses rows through NearbyUserViewHolder, which
 * stores itself as the row's tag. It also tags the avatar and follow views with the row's
 * NearbyUser, so the two listeners passed to the constructor can tell which user was tapped. Each
 * sex icon is loaded once and cached for all rows.
 */
package com.zaltatro.android.musiccircle.nearby;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.musiccircle.widget.SkinFollowTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.viper.R;

public class NearbyUserAdapter extends AbstractKGAdapter<NearbyUser> {

    private Drawable womanDrawable;
    private Drawable manDrawable;
    /**
     * Glide RequestManager supplied by the caller, used to load each avatar.
     */
    private RequestManager imageLoader;

    private View.OnClickListener itemClickListener;
    private View.OnClickListener followClickListener;

    public NearbyUserAdapter(RequestManager imageLoader,
                             View.OnClickListener listener,
                             View.OnClickListener followListener) {
        this.imageLoader = imageLoader;
        this.itemClickListener = listener;
        this.followClickListener = followListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A newly inflated row gets a holder that tags the view in its constructor, so on reuse
        // getTag returns that same holder.
        NearbyUserViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_zone_nearby_item, null);
            holder = new NearbyUserViewHolder(convertView);
        } else {
            holder = (NearbyUserViewHolder) convertView.getTag();
        }

        NearbyUser user = getItem(position);
        // Every bound value is set on each call, because a reused row still shows the previous
        // user's state, tags and listeners.
        holder.followView.setCurrFollowState(user.getFollowState());
        holder.followView.setTag(user);
        holder.followView.setOnClickListener(followClickListener);
        // Distance is shown rounded up to the next 100 m, or to the next km beyond 900 m
        if (user.getDistance() <= 100) {
            holder.distanceView.setText("100m以内");
        } else if (100 < user.getDistance() && user.getDistance() <= 900) {

            // Example: 250 m gives (249 / 100) + 1 = 3, shown as 300m; 900 m gives 9, shown as
            // 900m. Subtracting 1 keeps exact hundreds from rounding up to the next hundred.
            holder.distanceView.setText((((user.getDistance() - 1) / 100) + 1) + "00m以内");

        } else {
            // Example: 901 m gives (900 / 1000) + 1 = 1 and 2500 m gives 3; exact kilometres such
            // as 2000 m stay at 2.
            holder.distanceView.setText((((user.getDistance() - 1) / 1000) + 1) + "公里以内");
        }
        holder.nameView.setText(user.getNickname());

        // The icon is placed to the right of the name; a null drawable leaves that slot empty for
        // an unknown sex.
        holder.nameView.setCompoundDrawables(null, null, getSexDrawable(user.getSex()), null);
        holder.avatarView.setTag(user);
        holder.avatarView.setOnClickListener(itemClickListener);
        // Fills the {size} placeholder with 100 to request that size of the photo, and shows the
        // default user icon if loading fails.
        imageLoader.load(user.getPhotoUrl().replace("{size}", "100"))
                .error(R.drawable.icon_user_image_default)
                .into(holder.avatarView);
        return convertView;
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so each cached drawable is
     * given its intrinsic size once, when first loaded. That same instance is then shared by every
     * row.
     */
    private Drawable getSexDrawable(int sex) {
        if (sex == 1) {
            if (manDrawable == null) {
                manDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.kg_other_userinfo_man);
                manDrawable.setBounds(0, 0, manDrawable.getIntrinsicWidth(), manDrawable.getIntrinsicHeight());
            }
            return manDrawable;
        } else if (sex == 0) {
            if (womanDrawable == null) {
                womanDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.kg_other_userinfo_woman);
                womanDrawable.setBounds(0, 0, womanDrawable.getIntrinsicWidth(), womanDrawable.getIntrinsicHeight());
            }
            return womanDrawable;
        } else {
            return null;
        }
    }

    /**
     * Looks up the row's child views once. Calling setTag first binds the holder to the row, so
     * later getView calls can retrieve it with getTag.
     */
    public static class NearbyUserViewHolder {
        KGCommonCircularImageView avatarView;
        TextView nameView;
        TextView distanceView;
        SkinFollowTextView followView;
        KGSexImageView sexView;

        public NearbyUserViewHolder(View convertView) {
            convertView.setTag(this);
            avatarView = (KGCommonCircularImageView) convertView.findViewById(R.id.imgMusicNearby);
            nameView = (TextView) convertView.findViewById(R.id.txtMusicZoneName);
            distanceView = (TextView) convertView.findViewById(R.id.txtdistance);
            sexView = (KGSexImageView) convertView.findViewById(R.id.kg_friend_sex);
            followView = (SkinFollowTextView) convertView.findViewById(R.id.btn_follow);
        }
    }

}
