/*
 * Renders one collapsible row per singer group, with checkbox, arrow, title, song count and a
 * circular avatar. Singer metadata lives in singerMap, filled by setSingers (replace) or
 * addSingers (merge). Each bound row looks its singer up through findSinger, which normalizes the
 * name. A matched tag of type one shows the settled badge and narrows the title. A non-empty tag
 * name is loaded as the avatar URL, otherwise a default image is loaded. setGroups keeps expanded
 * state across refreshes, keyed by singer name.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.ArtistNameNormalizer;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

public class SingerListAdapter extends MagicEyeGroupAdapter {

    /**
     * Caches a row's child views on the row's tag so recycled rows skip findViewById.
     */
    class SingerViewHolder{
        View checkboxContainer;
        TextView titleView;
        ImageView iconView;
        ImageView arrowView;
        TextView line2View;
        TextView settledView;
        SkinCustomPartialCheckbox checkBox;
    }

    /**
     * Keys are normalized artist names when filled through addSingers; findSinger normalizes the
     * name it looks up.
     */
    private HashMap<String, TagInfo> singerMap = new HashMap<String, TagInfo>();

    /**
     * Title width limit when the settled badge is shown: screen width minus 145 dp, fixed at
     * construction. Example at density 3 on a 1080 px screen: 1080 - 435 = 645 px.
     */
    private int nameMaxWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dipToPx(KGApplication.getContext(), 145.0F);
    /**
     * Added back when the badge is hidden, e.g. 111 px at density 3, giving 756 px in the example
     * above.
     */
    private int extraWidth = DisplayUtils.dipToPx(KGApplication.getContext(), 37.0F);

    private HashMap<Long, List<SpannableString>> highlightMap;

    /**
     * When true the arrow gets the 36 dp right margin, otherwise 18 dp.
     */
    private boolean compact;

    private int marginWide;
    private int marginNarrow;

    public SingerListAdapter(MagicEyeBaseFragment fragment) {
        super(fragment);
        marginWide = DisplayUtils.dipToPx(fragment.getContext(), 36.0F);
        marginNarrow = DisplayUtils.dipToPx(fragment.getContext(), 18.0F);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Replaces all entries with the given map's mappings; keys are stored as given, so they must
     * already be normalized for findSinger to match.
     */
    public void setSingers(HashMap<String, TagInfo> map) {
        singerMap.clear();
        singerMap.putAll(map);
    }

    /**
     * Entries are keyed by normalized tag value. A later entry with the same value overwrites an earlier one.
     */
    public void addSingers(List<TagInfo> list) {
        for (TagInfo tagInfo : list) {
            singerMap.put(ArtistNameNormalizer.normalize(tagInfo.getTagValue()), tagInfo);
        }
    }

    @Override
    protected View getGroupView(int position, View convertView, ViewGroup parent) {
        SingerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SingerViewHolder();
            convertView = inflater.inflate(R.layout.kg_magic_eye_singer_list_item, parent, false);
            viewHolder.checkboxContainer = convertView.findViewById(R.id.checkbox_container);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.iconView = convertView.findViewById(androidx.media.R.id.icon);
            viewHolder.titleView = convertView.findViewById(androidx.media.R.id.line1);
            viewHolder.line2View = convertView.findViewById(R.id.line2);
            viewHolder.settledView = convertView.findViewById(R.id.text_view_singer_settled);
            viewHolder.arrowView = convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SingerViewHolder) convertView.getTag();
        }

        MagicEyeBaseFragment.SongGroupItem item = (MagicEyeBaseFragment.SongGroupItem) getItem(position);
        SongEntity song = item.song;
        String name = song.getName();
        // Selection is counted per singer name rather than by an id, and drives both checkbox and
        // subtitle.
        int selectedSong = LocalMusicEditModeManager.getInstance().getSelectedCountByGroup(name);
        bindCheckBox(viewHolder.checkboxContainer, viewHolder.checkBox, item, selectedSong);

        bindArrow(viewHolder.arrowView, item.expanded);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.arrowView.getLayoutParams();
        if (compact) {
            params.rightMargin = marginWide;
        } else {
            params.rightMargin = marginNarrow;
        }
        viewHolder.arrowView.setLayoutParams(params);

        String subTitle = "";
        CharSequence title = name;
        List<SpannableString> hList = highlightMap != null ? highlightMap.get(song.getId()) : null;
        if (hList != null) {
            // Only the title highlight at index 0 is used; a null entry keeps the plain name.
            title = hList.get(0) == null ? name : hList.get(0);
        }
        viewHolder.titleView.setText(title);
        // Same count format as albums, e.g. "8首，已选2首", with no artist part.
        subTitle = item.getSongCount() + "首";
        if (selectedSong > 0) {
            subTitle = subTitle + "，已选" + selectedSong + "首";
        }
        viewHolder.line2View.setText(subTitle);

        viewHolder.iconView.setTag(name);

        TagInfo tagInfo = findSinger(song.getName());

        // Every branch sets both width and badge visibility, so a recycled row never keeps the
        // previous singer's state.
        if (tagInfo != null) {
            if (tagInfo.isTagTypeOne()) {
                viewHolder.titleView.setMaxWidth(nameMaxWidth);
                viewHolder.settledView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setMaxWidth(nameMaxWidth + extraWidth);
                viewHolder.settledView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.titleView.setMaxWidth(nameMaxWidth + extraWidth);
            viewHolder.settledView.setVisibility(View.GONE);
        }

        if (tagInfo != null) {
            if (!TextUtils.isEmpty(tagInfo.getTagName())) {
                // The tag name holds an image URL template whose {size} placeholder becomes 150; a
                // failed load shows the default singer image.
                com.bumptech.glide.Glide.with(fragment).load(tagInfo.getTagName().replace("{size}", "150"))
                        .error(R.drawable.icon_singer_image_default)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                        .fitCenter()
                        .into(viewHolder.iconView);
            } else {
                // Without an image URL the default drawable still goes through Glide with the same
                // circle crop, so the look matches and the view's earlier request is replaced.
                com.bumptech.glide.Glide.with(fragment).load(Integer.valueOf(R.drawable.icon_singer_image_default))
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                        .fitCenter()
                        .into(viewHolder.iconView);
            }
        } else {
            com.bumptech.glide.Glide.with(fragment).load(Integer.valueOf(R.drawable.icon_singer_image_default))
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                    .fitCenter()
                    .into(viewHolder.iconView);
        }

        return convertView;
    }

    /**
     * Returns null when no entry matches the normalized name.
     */
    public TagInfo findSinger(String singerName) {
        String name = ArtistNameNormalizer.normalize(singerName);
        TagInfo tagInfo = singerMap.get(name);
        return tagInfo;
    }

    @Override
    public void setGroups(List<? extends GroupItem> list) {
        // Expanded state is matched by singer name, and this runs before super.setGroups while the
        // old groups are still readable.
        keepExpandStatus(groups, (List) list, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                return ((MagicEyeBaseFragment.SongGroupItem)item).song.getName();
            }
        });
        super.setGroups(list);
    }

    /**
     * Keyed by song id; null disables highlighting.
     */
    public void setHighlights(HashMap<Long, List<SpannableString>> highlights) {
        this.highlightMap = highlights;
    }

}
