package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

/**
 * Master list of the "关注更多" page: the accounts of each tag (a TopicExtra each, as
 * RelativeListRequest fills it: id, name, avatar url, intro in imageUrl, verified in sort). The
 * follow button carries the row's RelativeListTaggedItem, which the page's follow listener reads.
 */
public class FlowEditorAdapter extends RelativeListAdapter {

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, boolean bottom) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_special_master_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.kg_special_master_item_icon);
            holder.authIcon = (ImageView) view.findViewById(R.id.kg_editor_auth_icon_logo);
            holder.nameView = (TextView) view.findViewById(R.id.kg_special_master_item_name);
            holder.introView = (TextView) view.findViewById(R.id.kg_special_master_item_play_times);
            holder.followButton = (FollowTextView) view.findViewById(R.id.kg_special_master_item_follow_btn);
            holder.bottomLine = view.findViewById(R.id.kg_special_master_item_bottom_line);
            view.setTag(R.id.kg_special_master_item, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag(R.id.kg_special_master_item);
        }
        holder.followButton.setOnClickListener(followClickListener);

        RelativeListItem item = items.get(position);
        TopicExtra topic = (TopicExtra) item.getData();
        holder.nameView.setText(topic.getName());
        holder.introView.setVisibility(TextUtils.isEmpty(topic.getImageUrl()) ? View.GONE : View.VISIBLE);
        holder.introView.setText(topic.getImageUrl());
        holder.authIcon.setVisibility(topic.getSort() == 1 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(bottom ? View.VISIBLE : View.INVISIBLE);
        if (currentUserId == topic.getId()) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setFollowed(followedUsers.get(topic.getId()) != null);
            holder.followButton.setTag(item);
            holder.followButton.setVisibility(View.VISIBLE);
        }
        // The page reads the row's user id from the view's tag.
        view.setTag((int) topic.getId());
        Glide.with(holder.icon.getContext())
                .load(topic.getUrl())
                .error(R.drawable.kg_discovery_singer_avatar_default)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(holder.icon.getContext())})
                .into(holder.icon);
        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        ImageView authIcon;
        TextView nameView;
        TextView introView;
        FollowTextView followButton;
        View bottomLine;
    }
}
