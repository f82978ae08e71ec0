/*
 * Binds a list of artist entries to rows that each show a circular artist picture, a name and a
 * song count. Each row's picture depends on artist metadata held in a map that callers refill
 * through updateArtistMap or addArtists. getView looks an entry up by the normalized row name and
 * loads its image URL through Glide. It falls back to a default drawable when there is no entry,
 * no URL or a failed load. Optional highlighted titles, keyed by entry id, replace the plain name
 * once setHighlightSpans has supplied them.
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

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtistListAdapter extends AbstractKGAdapter<SongEntity> {
    private Context context;
    private DelegateFragment fragment;
    /**
     * Optional highlighted titles keyed by entry id; until setHighlightSpans is called this is
     * null and getView shows plain names.
     */
    private HashMap<Long, List<SpannableString>> highlightSpans;
    private LayoutInflater inflater;
    /**
     * Base title width is the screen width less 145 dp; getView adds extraWidth, so titles may
     * span roughly the screen width less 108 dp.
     */
    private int maxTextWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dpToPx(KGApplication.getContext(), 145.0f);
    /**
     * getArtistInfo normalizes the row name before looking it up, so an entry only matches when
     * its key is already in that normalized form.
     */
    private HashMap<String, TagInfo> artistMap = new HashMap<>();
    private int extraWidth = DisplayUtils.dpToPx(KGApplication.getContext(), 37.0f);

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder2 {
        ImageView icon;
        TextView subtitle;
        TextView title;
    }

    /**
     * The inflater comes from the fragment's context, so that context must be available at
     * construction; a null list leaves the adapter empty.
     */
    public ArtistListAdapter(DelegateFragment fragment, ArrayList<SongEntity> list, String tag) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        if (list != null) {
            setData(list);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity id as the row id and falls back to the base id only for a null entry.
        SongEntity item = getItem(position);
        return item != null ? item.getId() : super.getItemId(position);
    }

    /**
     * Replaces the whole map instead of merging into it, and copies keys as given without
     * normalizing them.
     */
    public void updateArtistMap(HashMap<String, TagInfo> tagInfoHashMap) {
        this.artistMap.clear();
        this.artistMap.putAll(tagInfoHashMap);
    }

    /**
     * Merges entries keyed by tag value; a later entry with the same value overwrites the earlier
     * one.
     */
    public void addArtists(List<TagInfo> tagInfoList) {
        for (TagInfo tagInfo : tagInfoList) {
            this.artistMap.put(tagInfo.getTagValue(), tagInfo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        View itemView;
        // A fresh row is inflated and its views cached, while a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder2();
            itemView = this.inflater.inflate(R.layout.kg_artist_list_item, parent, false);
            holder.icon = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
            holder.title = (TextView) itemView.findViewById(androidx.media.R.id.line1);
            holder.subtitle = (TextView) itemView.findViewById(R.id.line2);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
            itemView = convertView;
        }
        SongEntity item = getItem(position);
        String name = item.getName();
        HashMap<Long, List<SpannableString>> spansMap = this.highlightSpans;
        List<SpannableString> spans;
        // Only the first span in the list is read, and a null first span falls back to the plain
        // name.
        if (spansMap != null && (spans = spansMap.get(item.getId())) != null) {
            holder.title.setText(spans.get(0) == null ? name : spans.get(0));
        } else {
            holder.title.setText(name);
        }
        // Tags the icon with the artist name of the row that is currently bound.
        holder.icon.setTag(name);
        TagInfo tagInfo = getArtistInfo(item.getName());
        if (tagInfo != null) {
            holder.title.setMaxWidth(this.maxTextWidth + this.extraWidth);
        } else {
            holder.title.setMaxWidth(this.maxTextWidth + this.extraWidth);
        }
        // Every branch loads into the same ImageView, so a recycled row never keeps the previous
        // artist's picture.
        if (tagInfo != null) {
            // The tag name holds an image URL template whose size placeholder becomes 150 before
            // loading; a failed load shows the default singer drawable.
            if (!TextUtils.isEmpty(tagInfo.getTagName())) {
                com.bumptech.glide.Glide.with(this.fragment).load(tagInfo.getTagName().replace("{size}", "150")).error(R.drawable.icon_singer_image_default)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(this.fragment.getContext())})
                        .fitCenter().into(holder.icon);
            } else {
                com.bumptech.glide.Glide.with(this.fragment).load(Integer.valueOf(R.drawable.icon_singer_image_default))
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(this.fragment.getContext())})
                        .fitCenter().into(holder.icon);
            }
        } else {
            com.bumptech.glide.Glide.with(this.fragment).load(Integer.valueOf(R.drawable.icon_singer_image_default))
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(this.fragment.getContext())})
                    .fitCenter().into(holder.icon);
        }
        // The subtitle is the song count followed by a fixed suffix.
        holder.subtitle.setText(item.getSongCount() + "首");
        return itemView;
    }

    public TagInfo getArtistInfo(String name) {
        // Returns null when no entry matches the normalized name.
        return this.artistMap.get(ArtistNameNormalizer.normalize(name));
    }

    @Override
    public int getCount() {
        // Treats a null data list the same as an empty one and returns 0.
        if (this.dataList != null && this.dataList.size() > 0) {
            return this.dataList.size();
        }
        return 0;
    }

    /**
     * Stores the map as given; it takes effect the next time rows are bound.
     */
    public void setHighlightSpans(HashMap<Long, List<SpannableString>> spans) {
        this.highlightSpans = spans;
    }
}
