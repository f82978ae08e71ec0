/*
 * Renders one collapsible row per album group for the local-music list. Row views are recycled
 * through a holder. Each row shows a checkbox and subtitle built from the count of selected songs
 * for that album id. It also shows an expand arrow whose right margin depends on the compact flag.
 * The title and artist come from search highlights when present, and the cover is loaded with
 * Glide. setGroups carries each album's expanded state over to the new group list, keyed by album
 * id, before replacing the groups.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

public class AlbumListAdapter extends MagicEyeGroupAdapter {

    /**
     * Caches a row's child views on the row's tag so recycled rows skip findViewById.
     */
    static class AlbumViewHolder{
        View checkboxContainer;
        TextView titleView;
        ImageView iconView;
        ImageView arrowView;
        TextView subtitleView;
        SkinCustomPartialCheckbox checkBox;
    }

    private HashMap<Long, List<SpannableString>> highlightMap;

    /**
     * When true the arrow gets the 36 dp right margin, otherwise 18 dp.
     */
    private boolean compact;

    private int marginWide;
    private int marginNarrow;

    public AlbumListAdapter(MagicEyeBaseFragment fragment) {
        super(fragment);
        marginWide = DisplayUtils.dipToPx(fragment.getContext(), 36.0F);
        marginNarrow = DisplayUtils.dipToPx(fragment.getContext(), 18.0F);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    protected View getGroupView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.kg_magic_eye_album_list_item, parent, false);
            viewHolder.checkboxContainer = convertView.findViewById(R.id.checkbox_container);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.titleView = convertView.findViewById(androidx.media.R.id.line1);
            viewHolder.iconView = convertView.findViewById(androidx.media.R.id.icon);
            viewHolder.subtitleView = convertView.findViewById(R.id.line4);
            viewHolder.arrowView = convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // Every group must be a SongGroupItem; its song carries the album's id, name, artist and
        // cover.
        MagicEyeBaseFragment.SongGroupItem item = (MagicEyeBaseFragment.SongGroupItem) getItem(position);
        SongEntity song = item.song;
        long albumId = song.getAlbumId();

        // Selection is counted per album id, and the same number drives both the checkbox and the
        // subtitle.
        int selectedNum = LocalMusicEditModeManager.getInstance().getSelectedCountByAlbumId(albumId);
        bindCheckBox(viewHolder.checkboxContainer, viewHolder.checkBox, item, selectedNum);

        bindArrow(viewHolder.arrowView, item.expanded);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.arrowView.getLayoutParams();
        if (compact) {
            params.rightMargin = marginWide;
        } else {
            params.rightMargin = marginNarrow;
        }
        viewHolder.arrowView.setLayoutParams(params);

        // Example: 12 songs with 3 selected gives "12首，已选3首"; with none selected it stays "12首".
        String subtitle = item.getSongCount() + "首";
        if (selectedNum > 0) {
            //显示已选
            subtitle = subtitle + "，已选" + selectedNum + "首";
        }
        viewHolder.subtitleView.setText(subtitle);

        CharSequence name = null;
        CharSequence artistName = null;
        // A highlight list, looked up by song id, must hold the title at index 0 and the artist at
        // index 1; a null entry falls back to plain text.
        List<SpannableString> hList = highlightMap != null ? highlightMap.get(song.getId()) : null;
        if (hList != null) {
            name = hList.get(0);
            artistName = hList.get(1);
        }

        viewHolder.titleView.setText(name == null ? song.getName() : name);

        String oText = song.getArtistName();
        // The artist part is appended only when the plain artist name is non-empty, turning the
        // example into "12首，已选3首 | artist".
        if (!TextUtils.isEmpty(oText)) {
            viewHolder.subtitleView.append(" | ");
            viewHolder.subtitleView.append(artistName == null ? oText : artistName);
        }

        String coverUrl = DisplayUtils.getSizedImageUrl(context, song.getCoverUrl(), 3, false);
        // On a failed load the default album image is shown.
        com.bumptech.glide.Glide.with(fragment).load(coverUrl).error(R.drawable.kg_localmusic_album_default_img).into(viewHolder.iconView);
        return convertView;
    }

    @Override
    public void setGroups(List<? extends GroupItem> list) {
        // Runs before super.setGroups so it can still read the old groups and keep expanded albums
        // expanded, matched by album id.
        keepExpandStatus(groups, (List) list, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                return ((MagicEyeBaseFragment.SongGroupItem)item).song.getAlbumId();
            }
        });
        super.setGroups(list);
    }

    /**
     * Kept by reference; passing null turns highlighting off.
     */
    public void setHighlights(HashMap<Long, List<SpannableString>> highlights) {
        this.highlightMap = highlights;
    }

}
