/*
 * Binds a list of AvatarSource entries to list rows, each showing a description, a circle-cropped
 * image and a divider line. getView reuses recycled rows through a ViewHolder2 kept in the view's
 * tag, so each row's child views are looked up only once. Images are loaded with Glide, which
 * falls back to a default icon when an entry has no URL or when loading fails.
 */
package com.zaltatro.android.userCenter.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.List;

public class AvatarListAdapter extends BaseAdapter {
    
    private Context context;
    
    private LayoutInflater inflater;
    
    private List<AvatarSource> items;
    
    public AvatarListAdapter(List<AvatarSource> data, Context ctx) {
        this.items = data;
        this.context = ctx;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getView, which reads items
        // directly, is not reached.
        return (items == null) ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }
    
    public AvatarSource getItemAt(int position) {
        return items == null ? null : items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id matches the same entry only while the
        // list is unchanged.
        return position;
    }
    
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View ret;
        ViewHolder2 holder;
        // Only a fresh row is inflated and has its child views found; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder2();
            View view = inflater.inflate(R.layout.list_other_avatar_source_item, parent, false);
            holder.description = (TextView) view.findViewById(R.id.text_view_other_avatar_description);
            holder.image = (ImageView) view.findViewById(R.id.image_view_other_avatar_source);
            holder.divider = view.findViewById(R.id.view_divider_line);
            view.setTag(holder);
            ret = view;
        } else {
            ret = convertView;
            holder = (ViewHolder2) ret.getTag();
        }
        AvatarSource entity = items.get(position);
        holder.description.setText(entity.getDescription());
        String imgUrl = entity.getImageUrl();
        // Both branches apply the same circle crop, so rows with and without a URL look alike; an
        // empty or null URL goes straight to the default icon instead of starting a network load.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(imgUrl).fitCenter()
                    .error(R.drawable.icon_user_image_default)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                    .into(holder.image);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.icon_user_image_default))
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                    .into(holder.image);
        }
        // Only the last row hides its divider. Every other row must set it back to visible,
        // because a recycled view that was last may now sit higher up; with 3 items, position 2
        // hides it and positions 0 and 1 show it.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return ret;
    }
    
    private class ViewHolder2 {
        TextView description;
        ImageView image;
        View divider;
    }
}
