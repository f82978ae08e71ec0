package com.zaltatro.android.recentweek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who looked at the recent week: avatar, name, sex and when they came. The list is
 * read-only, so the row's delete control stays hidden.
 */
public class RecentWeekVisitorListAdapter extends BaseAdapter {
    private final Context context;
    private Fragment fragment;
    private List<UserListEntry> visitors;

    public RecentWeekVisitorListAdapter(Context context, List<UserListEntry> visitors, Fragment fragment) {
        this.context = context;
        this.visitors = visitors;
        this.fragment = fragment;
    }

    public void setData(List<UserListEntry> visitors) {
        this.visitors = visitors;
        notifyDataSetChanged();
    }

    /** Drops the page: no more images load for it. */
    public void release() {
        fragment = null;
    }

    @Override
    public int getCount() {
        return visitors == null ? 0 : visitors.size();
    }

    @Override
    public UserListEntry getItem(int position) {
        return visitors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_user_visitors_item_layout, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        UserListEntry visitor = getItem(position);
        if (fragment != null) {
            Glide.with(fragment).load(visitor.getPic()).error(R.drawable.icon_user_image_default).into(holder.avatar);
        }
        holder.name.setText(visitor.getNickName());
        holder.sex.setSex(visitor.getSex());
        holder.time.setText(CommentTimeFormatter.getInstance().format(visitor.getTime()));
        return convertView;
    }

    private static class Holder {
        final KGCommonCircularImageView avatar;
        final TextView name;
        final KGSexImageView sex;
        final TextView time;

        Holder(View row) {
            avatar = (KGCommonCircularImageView) row.findViewById(R.id.friend_icon);
            name = (TextView) row.findViewById(R.id.nick_name_text);
            sex = (KGSexImageView) row.findViewById(R.id.kg_friend_sex);
            time = (TextView) row.findViewById(R.id.source_text);
            row.findViewById(R.id.kg_user_guest_del_visitor_contain).setVisibility(View.GONE);
        }
    }
}
