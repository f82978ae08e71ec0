/*
 * Renders the header rows for songs grouped by language label, using MagicEyeGroupAdapter for row
 * positions, song rows, and checkbox and arrow binding. getGroupView picks an icon from a fixed
 * table of labels, falls back to a generic drawable, and shows the song count plus the selected
 * count. setGroups carries each group's false expanded flag over from the previous list by group
 * key before the base class replaces the list.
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
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeLanguageFragment;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.fanxing.util.FxSkinImageView;
import com.zaltatro.viper.R;

import java.util.List;

public class LanguageGroupAdapter extends MagicEyeGroupAdapter {

    public LanguageGroupAdapter(MagicEyeBaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached in a holder set as the tag; a recycled row
        // reads that holder back.
        LanguageViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new LanguageViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.kg_magic_eye_tq_and_lan_group_item, parent, false);
            holder.groupIcon = (FxSkinImageView) view.findViewById(R.id.group_icon);
            holder.checkboxContainer = view.findViewById(R.id.checkbox_container);
            holder.checkBox = (SkinCustomPartialCheckbox) view.findViewById(R.id.checkBox);
            holder.nameView = (TextView) view.findViewById(R.id.group_name);
            holder.countView = (TextView) view.findViewById(R.id.count);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LanguageViewHolder) view.getTag();
        }

        // The position is a row index from getView; the base getItem resolves it to this group
        // because getItemViewType reported a header there.
        MagicEyeLanguageFragment.LanguageEntry group =
                (MagicEyeLanguageFragment.LanguageEntry) getItem(groupPosition);

        // bind view contents
        int selectedCount = LocalMusicEditModeManager.getInstance().getSelectedCountByLanguage(group.languageName);
        // The selection count comes from the edit-mode manager by language label: 0 leaves the box
        // unchecked, the full song count checks it, and anything in between shows a partial mark.
        bindCheckBox(holder.checkboxContainer, holder.checkBox, group, selectedCount);
        bindArrow(holder.arrow, group.expanded);
        int resId = getLanguageIcon(group.languageName);
        // An unmatched label returns -1 and gets the generic drawable, the same one the table
        // gives its catch-all label.
        if (resId != -1) {
            holder.groupIcon.setImageResource(resId);
        } else {
            holder.groupIcon.setImageResource(R.drawable.magic_eye_music_language_other);
        }

        holder.nameView.setText(group.languageName);
        int songCount = group.getSongCount();
        String songCountString = context.getString(R.string.numofsongs, String.valueOf(songCount));
        // The suffix appears only when at least one song of this language is selected, for example
        // 3 selected of 10.
        if (selectedCount > 0) {
            songCountString += "，已选" + selectedCount + "首";
        }
        holder.countView.setText(songCountString);

        return view;
    }


    @Override
    public void setGroups(List<? extends GroupItem> groups) {
        // This runs before super.setGroups, so this.groups still holds the previous groups. A
        // rebuilt group with the same getKey keeps a false expanded flag from that list.
        keepExpandStatus(this.groups, (List<GroupItem>) groups, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                return item.getKey();
            }
        });
        super.setGroups(groups);
    }

    /**
     * Maps a fixed set of language labels to drawables and returns -1 for any other label. The
     * switch compares whole strings, so group names must match a case exactly.
     */
    private int getLanguageIcon(String language) {
        int resId;
        switch (language) {
            case "国语":
                resId = R.drawable.magic_eye_music_language_guo;
                break;
            case "粤语":
                resId = R.drawable.magic_eye_music_language_yue;
                break;
            case "闽南语":
                resId = R.drawable.magic_eye_music_language_min;
                break;
            case "英语":
                resId = R.drawable.magic_eye_music_language_eng;
                break;
            case "日语":
                resId = R.drawable.magic_eye_music_language_jpa;
                break;
            case "韩语":
                resId = R.drawable.magic_eye_music_language_kor;
                break;
            case "法语":
                resId = R.drawable.magic_eye_music_language_fra;
                break;
            case "泰语":
                resId = R.drawable.magic_eye_music_language_tha;
                break;
            case "纯音乐":
                resId = R.drawable.magic_eye_music_language_absolute;
                break;
            case "伴奏":
                resId = R.drawable.magic_eye_music_language_accompaniment;
                break;
            case "其它语言":
                resId = R.drawable.magic_eye_music_language_other;
                break;
            // -1 is the value getGroupView checks for before using the fallback drawable.
            default:
                resId = -1;
                break;

        }
        return resId;
    }
    /**
     * Caches the header row's views so a recycled row skips the lookups.
     */
    class LanguageViewHolder {
        ImageView groupIcon;
        View checkboxContainer;
        SkinCustomPartialCheckbox checkBox;
        TextView nameView;
        TextView countView;
        ImageView arrow;
    }

}
