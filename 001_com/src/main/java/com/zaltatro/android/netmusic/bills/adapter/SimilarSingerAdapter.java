/*
 * Binds singer entries to list rows that show a photo and a name, reusing recycled rows through a
 * view holder kept as the row's tag. Photos are loaded through Glide tied to the fragment, with a
 * default singer icon on load error. Glide requests for that fragment are resumed both when the
 * adapter is built and after each data change.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.viper.R;

public class SimilarSingerAdapter extends BaseListAdapter<SingerSongEntity> {
    private LayoutInflater inflater;
    private DelegateFragment fragment;

    private class SingerViewHolder {
        public ImageView singerImage;
        public TextView singerName;
    }

    public SimilarSingerAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        com.bumptech.glide.Glide.with(fragment).resumeRequests();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingerViewHolder holder;
        View view;
        // A new row is inflated and its two child views are looked up once; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new SingerViewHolder();
            view = inflater.inflate(R.layout.similar_singer_item, null);
            holder.singerImage = (ImageView) view
                    .findViewById(R.id.singer_img);
            holder.singerName = (TextView) view
                    .findViewById(R.id.singer_name_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SingerViewHolder) view.getTag();
        }

        // With dataList null the view is returned with no data bound.
        if (dataList != null) {
            SingerSongEntity entity = getItem(position);
            String url = getImageUrl(entity);
            // With an empty or null URL no load starts, so the image view is left as it is for
            // this binding.
            if (!TextUtils.isEmpty(url)) {

                holder.singerImage.setTag(url);
                if(DebugLog.isDebug)DebugLog.d("SimilarSingerAdapter","imge not null:"+entity.getSingerName());
                com.bumptech.glide.Glide.with(fragment).load(url).error(R.drawable.icon_singer_image_default).fitCenter().into(holder.singerImage);
            }else{

                if(DebugLog.isDebug)DebugLog.d("SimilarSingerAdapter","imge null:"+entity.getSingerName());
            }
            holder.singerName.setText(entity.getSingerName());
        }
        return view;
    }

    /**
     * Gives null for a null entity, which the caller handles like an empty URL.
     */
    private String getImageUrl(SingerSongEntity entity) {
        String url = null;
        if (entity != null) {
            url = entity.getImageUrl();
        }
        return url;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView for rows that do not
        // exist.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        com.bumptech.glide.Glide.with(fragment).resumeRequests();
    }

}
