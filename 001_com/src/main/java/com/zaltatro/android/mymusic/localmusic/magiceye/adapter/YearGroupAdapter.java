/*
 * Builds the header row for each publish-year group in the magic-eye list of local songs. Each row
 * shows a short year label, the full key, the song count and the group's checkbox and arrow.
 * getGroupView reads the group's selection count from LocalMusicEditModeManager, which drives both
 * the checkbox and the count text. getYearText reduces the group's sortKey to a two-character
 * label, or "?" when the year is unknown. setGroups carries expand flags over from the old groups
 * to the new ones by sortKey before replacing them.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeYearFragment;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.viper.R;

import java.util.List;

public class YearGroupAdapter extends MagicEyeGroupAdapter {
    private Typeface typeface;
    /**
     * 0 means the label width has not been measured yet. It is measured once from the first group
     * row bound and then reused for "?" labels.
     */
    private int yearTextWidth = 0;
    /**
     * Field initializers run after the superclass constructor, so this reads context as the parent
     * constructor left it.
     */
    public final String unknownYearText = this.context.getString(R.string.local_music_edit_mode_publish_year_unknown);

    public YearGroupAdapter(MagicEyeBaseFragment ui) {
        super(ui);
    }

    /**
     * Applies only to rows bound afterwards. While it is null, rows keep their existing typefaces.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    protected View getGroupView(int nGroupPos, View convertView, ViewGroup parent) {
        ViewHolder2 view;
        if (convertView == null) {
            view = new ViewHolder2();
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.kg_magic_eye_year_group_item, parent, false);
            view.yearIconText = (TextView) convertView.findViewById(R.id.year_icon_text);
            view.yearIcon = (TextView) convertView.findViewById(R.id.year_icon);
            view.checkboxContainer = convertView.findViewById(R.id.checkbox_container);
            view.checkBox = (SkinCustomPartialCheckbox) convertView.findViewById(R.id.checkBox);
            view.yearName = (TextView) convertView.findViewById(R.id.year_name);
            view.countText = (TextView) convertView.findViewById(R.id.count);
            view.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(view);
        } else {
            view = (ViewHolder2) convertView.getTag();
        }
        MagicEyeYearFragment.YearItem groupItem = (MagicEyeYearFragment.YearItem) getItem(nGroupPos);
        // Looked up by the group's sortKey. A count above 0 also adds the selected-count suffix to
        // the count text.
        int selectedCount = LocalMusicEditModeManager.getInstance().getSelectedCountByAlbum(groupItem.sortKey);
        bindCheckBox(view.checkboxContainer, view.checkBox, groupItem, selectedCount);
        bindArrow(view.arrow, groupItem.expanded);
        String yearText = getYearText(groupItem.sortKey);
        view.yearIconText.setText(yearText);
        // The identity check skips setTypeface when the view already uses this Typeface object.
        if (this.typeface != null) {
            if (this.typeface != view.yearIconText.getTypeface()) {
                view.yearIconText.setTypeface(this.typeface);
            }
            if (this.typeface != view.yearIcon.getTypeface()) {
                view.yearIcon.setTypeface(this.typeface);
            }
        }
        if (this.yearTextWidth == 0) {
            // Mode 0 is UNSPECIFIED, so the label is measured at its natural size. The result
            // reflects the text of whichever row is bound first.
            view.yearIconText.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            this.yearTextWidth = view.yearIconText.getMeasuredWidth();
        }
        ViewGroup.LayoutParams layoutParams = view.yearIconText.getLayoutParams();
        // Known years use -2, WRAP_CONTENT. A "?" label gets the stored width and gravity 5,
        // RIGHT, so it sits right-aligned in a box as wide as the first measured label.
        if (!"?".equals(yearText)) {
            layoutParams.width = -2;
        } else if (this.yearTextWidth != 0) {
            layoutParams.width = this.yearTextWidth;
            view.yearIconText.setGravity(5);
        }
        view.yearName.setText(groupItem.sortKey);
        int songCount = groupItem.getSongCount();
        String str = this.context.getString(R.string.numofsongs, new Object[]{String.valueOf(songCount)});
        if (selectedCount > 0) {
            str = str + "，已选" + selectedCount + "首";
        }
        view.countText.setText(str);
        return convertView;
    }

    /**
     * Returns "?" for an empty key or the unknown-year string. A four-character key keeps its last
     * two characters. Other keys are parsed from characters 2–3 and rounded down to the decade.
     */
    private String getYearText(String sortKey) {
        if (TextUtils.isEmpty(sortKey) || this.unknownYearText.equals(sortKey)) {
            return "?";
        }
        String yearString = sortKey.trim();
        // Example: "1998" gives "98".
        if (yearString.length() == 4) {
            return yearString.substring(2, 4);
        }
        int year = -1;
        // Example: "1987-1989" gives 87, which rounds to "80". A key shorter than four characters
        // throws inside substring; the catch leaves year at -1.
        try {
            year = Integer.parseInt(yearString.substring(2, 4));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (year >= 0) {
            // %02d keeps the leading zero. For example, digits "05" give 5, then 0, then "00".
            return String.format("%02d", new Object[]{Integer.valueOf(year - (year % 10))});
        }
        // Reached only when characters 2–3 could not be parsed as an int.
        return null;
    }

    @Override
    public void setGroups(List<? extends GroupItem> groups) {
        // Has to run before super.setGroups, while this.groups still holds the old groups whose
        // expand flags are being copied.
        keepExpandStatus(this.groups, (List) groups, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                return ((MagicEyeYearFragment.YearItem) item).sortKey;
            }
        });
        super.setGroups(groups);
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row is bound without calling
     * findViewById again.
     */
    class ViewHolder2 {
        View checkboxContainer;
        SkinCustomPartialCheckbox checkBox;
        ImageView arrow;
        TextView yearIcon;
        TextView yearIconText;
        TextView yearName;
        TextView countText;

        ViewHolder2() {
        }
    }
}
