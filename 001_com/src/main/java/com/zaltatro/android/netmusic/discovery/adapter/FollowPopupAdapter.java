/*
 * Backs a popup list of SpecialMasterInfo entries and marks at most one row as selected. getView
 * reuses rows through a holder stored in the view tag. It fills in the nickname, a
 * collection-count line with optional auth text and a circle-cropped avatar. It then sets
 * selection state by comparing the position with selectedPosition.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.special.master.bean.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.special.widget.PressedWhiteTextView;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

public class FollowPopupAdapter extends AbstractKGAdapter<SpecialMasterInfo> {

    /**
     * -1 matches no position, so no row is marked until a caller sets one.
     */
    private int selectedPosition = -1;

    /**
     * Only updates the field; rows reflect the change the next time getView runs for them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowPopupViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its holder is stored in the
        // tag and cast back out on reuse, which assumes every recycled view came from this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.kg_special_follow_fragment_popup_item,
                    parent, false);
            holder = new FollowPopupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FollowPopupViewHolder) convertView.getTag();
        }
        SpecialMasterInfo info = getItem(position);
        holder.nameText.setText(info.getNickname());
        // The formatted collection total is followed by "个歌单". The auth description is appended
        // after " · " only when non-empty; otherwise the line holds just the count.
        String countText = NumberFormatUtils.formatCount(info.getCollectionTotal()) + "个歌单";
        String desc = info.getAuthInfo();
        if (!TextUtils.isEmpty(desc)) {
            countText += " · " + desc;
        }
        holder.detailText.setText(countText);
        // Only userType 3 shows the auth icon; every other value hides it, so reused rows are
        // reset.
        holder.authIcon.setVisibility(info.getUserType() == 3 ? View.VISIBLE : View.GONE);
        // The avatar is circle-cropped and falls back to the default singer avatar if loading
        // fails.
        com.bumptech.glide.Glide.with(holder.iconImage.getContext()).load(info.getAvatarUrl())
                .error(R.drawable.kg_discovery_singer_avatar_default)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new CircleCropTransformation(holder.iconImage.getContext())})
                .into(holder.iconImage);

        // The selected row hides the "only ta" text and gets selected state, while every other row
        // shows it. Both branches are set each time, so a recycled row never keeps the old state.
        if (position == selectedPosition) {
            holder.onlyTaText.setVisibility(View.GONE);
        } else {
            holder.onlyTaText.setVisibility(View.VISIBLE);
        }
        holder.selectableView.setSelected(position == selectedPosition);
        return convertView;
    }

    private static class FollowPopupViewHolder {

        View selectableView;
        ImageView iconImage;
        ImageView authIcon;
        PressedWhiteTextView nameText;
        PressedWhiteTextView detailText;
        TextView onlyTaText;

        FollowPopupViewHolder(View convertView) {
            selectableView = convertView.findViewById(R.id.selectable_view);
            iconImage = (ImageView) convertView.findViewById(R.id.kg_special_master_item_icon);
            authIcon = (ImageView) convertView.findViewById(R.id.kg_editor_auth_icon_logo);
            nameText = (PressedWhiteTextView) convertView.findViewById(R.id.kg_special_master_item_name);

            detailText = (PressedWhiteTextView) convertView.findViewById(R.id.kg_special_master_item_detail);
            // The secondary-text colour type is set once, when the holder is created, and persists
            // across reuse.
            detailText.setNormalColorType(SkinColorType.SECONDARY_TEXT);
            onlyTaText = (TextView) convertView.findViewById(R.id.kg_special_master_item_only_ta);
        }
    }
}
