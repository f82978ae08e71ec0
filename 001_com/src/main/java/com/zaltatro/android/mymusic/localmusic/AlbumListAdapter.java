/*
 * Binds album rows from SongEntity items: each row shows a title, a subtitle made of the track
 * count plus an optional singer, and a cover loaded through Glide. getView reuses row views
 * through the ViewHolder2 tag, and the data comes from the base adapter's getItem and dataList.
 * Callers can pass precomputed highlighted text through setHighlightMap, and getView uses it in
 * place of the plain title and singer.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

public class AlbumListAdapter extends AbstractKGAdapter<SongEntity> {

    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    /**
     * Keyed by song id. Each list holds the highlighted title at index 0 and the highlighted
     * singer at index 1, so a list needs at least two entries. When the map is null or has no
     * entry for an id, the plain text is shown.
     */
    private HashMap<Long, List<SpannableString>> highlightMap;

    public AlbumListAdapter(DelegateFragment object, String searchKeyword) {
        super();
        context = object.getContext();
        fragment = object;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder as its tag, so only new views inflate
        // the layout and look up their child views.
        ViewHolder2 holder = null;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder2();
            view = inflater.inflate(R.layout.kg_album_list_item, parent, false);
            holder.title = (TextView) view.findViewById(androidx.media.R.id.line1);
            holder.cover = (ImageView) view.findViewById(androidx.media.R.id.icon);
            holder.subtitle = (TextView) view.findViewById(R.id.line4);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        // 绑定数据
        SongEntity item = getItem(position);
        SpannableString titleString = null, singerString = null;
        if (highlightMap != null) {
            List<SpannableString> strings = highlightMap.get(item.getId());
            if (strings != null) {
                titleString = strings.get(0);
                singerString = strings.get(1);
            }
        }
        holder.title.setText(titleString != null ? titleString : item.getTitle());
        // The subtitle starts as the track count followed by "首", for example 12 tracks gives
        // "12首". " | singer" is appended only when the singer is non-empty, and the highlighted
        // singer is used when one exists.
        holder.subtitle.setText(item.getTrackCount() + "首");
        if (!TextUtils.isEmpty(item.getSinger())) {
            holder.subtitle.append(" | ");
            holder.subtitle.append(singerString != null ? singerString : item.getSinger());
        }
        // Size argument 3 picks the cover size. Glide caches all variants on disk and falls back
        // to the default background when loading fails.
        String imgUrl = DisplayUtils.getSizedImageUrl(context, item.getImageUrl(), 3, false);
        Glide.with(fragment).load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.viper_special_default_bg2)
                .into(holder.cover);
        return view;
    }

    @Override
    public int getCount() {
        // A null or empty data list both count as zero rows.
        if (dataList == null || dataList.size() <= 0)
            return 0;
        else
            return dataList.size();
    }

    /**
     * The map is only read inside getView, so new highlights appear on rows as they are next
     * bound.
     */
    public void setHighlightMap(HashMap<Long, List<SpannableString>> highlightMap) {
        this.highlightMap = highlightMap;
    }

    static class ViewHolder2 {
        TextView title, subtitle;
        ImageView cover;
    }
}
