/*
 * Renders the header rows for songs grouped by audio quality label, on top of
 * MagicEyeGroupAdapter. getGroupView shows a drawable for each recognised quality. For any other
 * label it shows a text placeholder sized to the width measured from the first recognised icon.
 * setGroups carries each group's false expanded flag over by key before the base class replaces
 * the list.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeQualityFragment;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.fanxing.util.FxSkinImageView;
import com.zaltatro.viper.R;

import java.util.List;

public class QualityGroupAdapter extends MagicEyeGroupAdapter {
    /**
     * Width in pixels of a quality icon, measured once and then reused for placeholders; 0 means
     * it has not been measured yet.
     */
    private int iconWidth;
    /**
     * Field initializers run after super(fragment) returns, so context is already set when this
     * string is read.
     */
    public final String unknownLabel = context.getString(R.string.local_music_edit_mode_quality_unknown);
    public QualityGroupAdapter(MagicEyeBaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached in a holder set as the tag; a recycled row
        // reads that holder back.
        QualityViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new QualityViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.kg_magic_eye_tq_and_lan_group_item, parent, false);
            holder.icon = (FxSkinImageView) view.findViewById(R.id.group_icon);
            holder.unknownIcon = (TextView) view.findViewById(R.id.group_unknown_icon);
            holder.checkboxContainer = view.findViewById(R.id.checkbox_container);
            holder.checkBox = (SkinCustomPartialCheckbox) view.findViewById(R.id.checkBox);
            holder.nameView = (TextView) view.findViewById(R.id.group_name);
            holder.countView = (TextView) view.findViewById(R.id.count);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (QualityViewHolder) view.getTag();
        }

        MagicEyeQualityFragment.QualityGroup group =
                (MagicEyeQualityFragment.QualityGroup) getItem(groupPosition);

        // bind view contents
        int selectedCount = LocalMusicEditModeManager.getInstance().getSelectedCountByQuality(group.qualityName);
        // 0 selected leaves the box unchecked, all of the group's songs checks it, and anything in
        // between shows it as partial.
        bindCheckBox(holder.checkboxContainer, holder.checkBox, group, selectedCount);
        bindArrow(holder.arrow, group.expanded);
        int resId = getQualityIcon(group.qualityName);
        // A recognised label shows the drawable and hides the placeholder. Both visibilities are
        // set because the row may be recycled from the other case.
        if (resId != -1) {
            holder.icon.setImageResource(resId);
            holder.icon.setVisibility(View.VISIBLE);
            holder.unknownIcon.setVisibility(View.GONE);
            // Until a known-quality row has been bound, iconWidth stays 0 and placeholders wrap
            // their text. UNSPECIFIED specs give the icon its natural size.
            if (iconWidth == 0) {
                // 测量一次图标宽度，未知音质的占位文字使用相同宽度
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);

                holder.icon.measure(w, h);
                iconWidth = holder.icon.getMeasuredWidth();
            }
        } else {
            // The layout params are edited in place, and the width is written on every bind
            // because iconWidth can change from 0 to a measured value after this row was first
            // used.
            holder.unknownIcon.getLayoutParams().width = iconWidth > 0
                    ? iconWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.unknownIcon.setText("?");
            holder.icon.setVisibility(View.GONE);
            holder.unknownIcon.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(group.qualityName);
        int songCount = group.getSongCount();
        String songCountString = context.getString(R.string.numofsongs, String.valueOf(songCount));
        // The suffix with the selected count appears only when that count is above 0.
        if (selectedCount > 0) {
            songCountString += "，已选" + selectedCount + "首";
        }
        holder.countView.setText(songCountString);

        return view;
    }

    /**
     * Compares the label against the quality constants in order and returns -1 when none match;
     * the high and low labels share one drawable.
     */
    private int getQualityIcon(String quality) {
        int resId;
        if (quality.equals(LocalMusicEditModeManager.qualityDsd)) {
            resId = R.drawable.icon_quality_song_dsd;
        } else if (quality.equals(LocalMusicEditModeManager.qualityHiRes)) {
            resId = R.drawable.icon_quality_song_hires;
        } else if (quality.equals(LocalMusicEditModeManager.qualitySuper)) {
            resId = R.drawable.icon_quality_song_cd;
        } else if (quality.equals(LocalMusicEditModeManager.qualityHighest)) {
            resId = R.drawable.icon_quality_song_hq;
        } else if (quality.equals(LocalMusicEditModeManager.qualityHigh)
                || quality.equals(LocalMusicEditModeManager.qualityLow)) {
            resId = R.drawable.icon_quality_song_lq;
        } else{
            resId = -1;
        }
        return resId;
    }

    @Override
    public void setGroups(List<? extends GroupItem> groups) {
        // This is called before super.setGroups, so this.groups still holds the previous groups;
        // groups are matched by getKey.
        keepExpandStatus(this.groups, (List<GroupItem>) groups, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                return item.getKey();
            }
        });
        super.setGroups(groups);
    }

    /**
     * Caches the header row's views, including the text placeholder that replaces the icon for
     * unrecognised qualities.
     */
    class QualityViewHolder {
        ImageView icon;
        TextView unknownIcon;
        View checkboxContainer;
        SkinCustomPartialCheckbox checkBox;
        TextView nameView;
        TextView countView;
        ImageView arrow;
    }

}
