/*
 * Shows blacklisted users as list rows with avatar, name, sex and a remove control. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag. It puts each row's BlackUser on the
 * remove control's tag, so the one click listener passed to the constructor can tell which user
 * was tapped.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.musiccircle.bean.BlackUser;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.viper.R;

public class BlackUserAdapter extends AbstractKGAdapter<BlackUser> {
    private RequestManager requestManager;
    private View.OnClickListener clickListener;

    public BlackUserAdapter(RequestManager requestManager, View.OnClickListener removeBlackClickListener) {
        this.requestManager = requestManager;
        this.clickListener = removeBlackClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_zone_setting_list_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row always carries a ViewHolder tag, because the ViewHolder constructor
            // sets it on the view it is built from.
            holder = (ViewHolder) convertView.getTag();
        }

        BlackUser bean = getItem(position);
        requestManager.load(bean.user_pic).error(R.drawable.icon_user_image_default).into(holder.avatarView);
        holder.nameView.setText(bean.username);
        holder.sexView.setSex(bean.sex);
        // The tag is reset on every bind, so a recycled remove control points at the user now
        // shown and not at the one it showed before.
        holder.removeView.setTag(bean);
        holder.removeView.setOnClickListener(clickListener);
        return convertView;
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        KGSexImageView sexView;
        TextView removeView;

        public ViewHolder(View view) {
            view.setTag(this);
            nameView = view.findViewById(R.id.userName);
            avatarView = view.findViewById(R.id.userPic);
            removeView = view.findViewById(R.id.userRemove);
            sexView = view.findViewById(R.id.userSex);
        }
    }
}
