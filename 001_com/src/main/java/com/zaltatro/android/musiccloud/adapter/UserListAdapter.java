/*
 * Lists cloud accounts from CloudFileInfo entries, each row showing an avatar loaded through the
 * supplied Glide RequestManager, a display name, and a status label shown when getChannels() is 1.
 * setItems replaces the list without refreshing, so callers call notifyDataSetChanged afterwards.
 */
package com.zaltatro.android.musiccloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private Context context;

    private List<CloudFileInfo> items = new ArrayList<>();

    private LayoutInflater inflater;

    private RequestManager requestManager;

    public UserListAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CloudFileInfo> items) {
        // The old list is emptied before the reference is swapped, so the caller's previous list
        // is cleared too, and passing the same list object back in leaves the adapter with no
        // rows.
        if (this.items != null) this.items.clear();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null, which getView checks before binding.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        View view;

        // View holder pattern: child views are found once per inflated row and cached in its tag.
        if (convertView == null) {
            holder = new UserViewHolder();
            view = inflater.inflate(R.layout.baidu_disk_user_list_item, null);
            holder.avatarView = (KGCommonCircularImageView) view.findViewById(R.id.disk_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.disk_name);
            holder.selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
            holder.selectStatusView = (TextView) view.findViewById(R.id.select_status);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
            view = convertView;
        }
        CloudFileInfo item = (CloudFileInfo) getItem(position);
        if (item != null) {
            // An avatar URL from getLyricPath is loaded with a bordered crop and falls back to the
            // default icon on error; an empty path sets the default icon directly so a recycled
            // row does not keep an earlier avatar.
            if (!StringUtils.isEmpty(item.getLyricPath())) {
                requestManager.load(item.getLyricPath())
                        .transform(new BitmapTransformation[] {new BorderedCropTransformation(context)})
                        .error(R.drawable.viper_special_user_default_icon).into(holder.avatarView);
            } else {
                holder.avatarView.setImageResource(R.drawable.viper_special_user_default_icon);
            }
            // Entries with an empty name show a fixed placeholder label instead.
            if (!StringUtils.isEmpty(item.getFilePath())) {
                holder.nameView.setText(item.getFilePath());
            } else {
                holder.nameView.setText("未知");
            }
            // getChannels() of 1 shows the status text and any other value hides it; the select
            // image is INVISIBLE in both branches, keeping its space in the layout.
            if (item.getChannels() == 1) {
                holder.selectStatusView.setVisibility(View.VISIBLE);
                holder.selectImageView.setVisibility(View.INVISIBLE);
            } else {
                holder.selectStatusView.setVisibility(View.INVISIBLE);
                holder.selectImageView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    class UserViewHolder {
        KGCommonCircularImageView avatarView;
        TextView nameView;
        ImageView selectImageView;
        TextView selectStatusView;
    }
}
