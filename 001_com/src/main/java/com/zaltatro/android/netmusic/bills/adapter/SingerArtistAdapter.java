/*
 * Shows singers as list rows with a name, an info line and a circle-cropped head image loaded by
 * Glide. getView reuses the holder kept in a recycled row's tag, or inflates a new row and caches
 * its views there. The type given to the constructor is only stored and returned by getType and
 * has no effect on rendering.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

public class SingerArtistAdapter extends BaseListAdapter<SingerInfo> {
    private LayoutInflater inflater;
    private Context context;
    private int type;
    private Fragment fragment;

    public SingerArtistAdapter(Fragment fragment, int type) {
        // The fragment must be attached when the adapter is built, because its activity is used at
        // once to get the inflater.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ArtistViewHolder holder;
        if (view == null) {
            holder = new ArtistViewHolder();
            view = inflater
                    .inflate(R.layout.singer_type_artist_list_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.singer_type_artist_name);
            holder.infoText = (TextView) view
                    .findViewById(R.id.singer_type_artist_info);
            holder.headImage = (ImageView) view.findViewById(R.id.singer_head_img);
            
            view.setTag(holder);
        } else {
            holder = (ArtistViewHolder) view.getTag();
        }
        SingerInfo item = getItem(position);
        holder.nameText.setText(item.name);
        holder.infoText.setText(item.info);
        // A null imgUrl is passed to Glide as an empty string instead of being sized, and the
        // error drawable is what shows when a load fails.
        String imgUrl = item.imgUrl == null ? "" : DisplayUtils.getSizedImageUrl(
                context, item.imgUrl, 4, false);
        // Glide is tied to the fragment's lifecycle, and the transformation crops the loaded
        // bitmap to a circle.
        Glide.with(fragment).load(
                imgUrl).error(R.drawable.icon_singer_image_default)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)}).into(holder.headImage);
        return view;
    }

    // 优化ListView 加快滚动速度，避免重复创建

    class ArtistViewHolder {
        TextView nameText;

        TextView infoText;

        ImageView headImage;
    }

}
