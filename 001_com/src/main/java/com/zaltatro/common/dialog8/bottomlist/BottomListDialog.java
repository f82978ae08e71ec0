/*
 * Shows a list of strings in a bottom dialog where each tapped row toggles a check mark, so
 * several rows can be checked at once. The constructor inflates the list body and sets this dialog
 * as the click listener. Rows only appear after setItems attaches the adapter. onItemClick keeps
 * the set of checked positions in checkedPositions and asks the adapter to redraw. getView reads
 * that list to show or hide each row's mark, hides the divider on the last row, and tints the icon
 * either with textColor in night mode or with the skin's widget color.
 */
package com.zaltatro.common.dialog8.bottomlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing items for user selection; clicking an item toggles its check mark.
 */
public class BottomListDialog extends PlaylistDialog implements AdapterView.OnItemClickListener {
    protected ListView listView = null;
    private String[] items = null;
    /**
     * Holds the positions that are checked now; a row shows its mark when its position is in this
     * list. No duplicates arise, because onItemClick removes a position that is already present
     * instead of adding it again.
     */
    protected List<Integer> checkedPositions = new ArrayList<Integer>();
    protected ItemAdapter adapter;
    protected int textColor;
    private View titleLayout;
    private TextView titleText;

    /**
     *
     * @param context the context.
     * @param items - the dialog items
     */
    public BottomListDialog(Context context, String[] items) {
        super(context);

        View bodyLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_list_dialog_layout, null);

        addBodyViews(new View[]{bodyLayout});
        listView = bodyLayout.findViewById(ResourceIds.ViewIds.common_dialog_list);
        this.items = items;
        // The adapter is created here but attached only in setItems, so the list shows no rows
        // until setItems is called.
        adapter = new ItemAdapter();
        listView.setOnItemClickListener(this);
    }

    /**
     * Replaces the backing array and re-attaches the same adapter so the list rebuilds its rows
     * from the new array. checkedPositions is left as it is, so positions checked before still
     * count against the new items.
     */
    public void setItems(String[] items) {
        this.items = items;
        listView.setAdapter(adapter);
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
    }

    @Override
    protected View initLayout() {
        titleLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_dialog_title_layout, null);
        // Keeps the title view from the inflated header so the dialog can change its text later.
        titleText = titleLayout.findViewById(ResourceIds.ViewIds.common_botton_dialog_titleview);
        return titleLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Boxing matters here: with an Integer, List.remove(Object) deletes that value, while
        // remove(int) would delete by index; with checked [5, 2] and a tap on row 2, the value 2
        // goes, not the third element.
        Integer intPosition = position;
        if (checkedPositions.contains(intPosition)) {
            // Uncheck it.
            checkedPositions.remove(intPosition);
        } else {
            // Check it.
            checkedPositions.add(intPosition);
        }
        // Redraws the visible rows so getView reads the updated checkedPositions.
        adapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * When true, rows use textColor for the title and the icon tint and a fixed divider color;
         * when false, only the icon is tinted, with the skin's common widget color.
         */
        boolean nightMode = false;

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;
            View view;
            // A row is inflated only when the list offers none to reuse, and its child views are
            // cached in a ViewHolder2 tag so later binds skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder2();
                view = getLayoutInflater().inflate(ResourceIds.Layout2.ringtone_list_buttom_dialog_item, null);
                holder.title = (TextView) view.findViewById(ResourceIds.ViewIds.item_title);
                holder.radio = (SkinBasicIconImageView) view.findViewById(ResourceIds.ViewIds.item_rb);
                holder.divider = view.findViewById(ResourceIds.ViewIds.kg_list_dialog_divider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder2) view.getTag();
            }

            holder.title.setText(items[position]);
            holder.radio.setTag(new Integer(position)); // Tag it

            if (checkedPositions.contains(position)) {
                holder.radio.setVisibility(View.VISIBLE);
            } else {
                holder.radio.setVisibility(View.GONE);
            }
            // Only the last row hides its divider; with 3 items that is position 2.
            if (position == items.length - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            Resources res = getContext().getResources();
            Drawable drawable = res.getDrawable(ResourceIds.DrawableIds.kg_bottom_dialog_selected);
            if (nightMode) {
                holder.divider.setBackgroundResource(ResourceIds.ColorIds.player_dialog_hint);
                holder.title.setTextColor(textColor);
                holder.radio.setIcon(drawable, textColor);
            } else {
                holder.radio.setIcon(drawable,
                        SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            }

            return view;
        }

    }
    static class ViewHolder2 {
        TextView title;
        SkinBasicIconImageView radio;
        View divider;
    }
}
