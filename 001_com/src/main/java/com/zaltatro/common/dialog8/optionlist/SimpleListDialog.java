/*
 * Shows a plain list of text rows in a bottom dialog, with a title above it. createBodyViews
 * inflates the list and creates the adapter. setItems then supplies the rows and attaches that
 * adapter, and clicks go to whatever listener the caller sets. The title text can be set directly
 * or from a string resource.
 */
package com.zaltatro.common.dialog8.optionlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SimpleListDialog extends BottomDialog{
    ListView listView;
    private CharSequence[] items = null;
    ItemAdapter adapter;

    View titleLayout;

    TextView titleText = titleLayout.findViewById(ResourceIds.ViewIds.common_botton_dialog_titleview);

    View contentLayout;

    public SimpleListDialog(Context context) {
        super(context);
        // Assumes listView is already assigned when super(context) returns; otherwise this call
        // receives null.
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
    }

    /**
     * The adapter is attached only here, so the list stays empty until items are given; calling
     * again with a new array makes the list rebind its rows.
     */
    public void setItems(CharSequence[] items) {
        this.items = items;
        listView.setAdapter(adapter);
    }

    @Override
    protected View initLayout() {
        titleLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_dialog_title, null);
        return titleLayout;
    }

    @Override
    protected View[] createBodyViews() {
        // The list, its container and the adapter are all created here; setItems and
        // setOnItemClickListener both rely on these fields being set.
        contentLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_list_dialog_layout, null);
        listView = contentLayout.findViewById(ResourceIds.ViewIds.common_dialog_list);
        adapter = new ItemAdapter();
        return new View[]{contentLayout};
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener ls) {
        listView.setOnItemClickListener(ls);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleResId(int resid) {
        // Resolves the string resource through the dialog's context, so it follows that context's
        // configuration.
        titleText.setText(getContext().getResources().getText(resid));
    }

    private class ItemAdapter extends BaseAdapter {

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

            ViewHolder2 viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder2();
                view = getLayoutInflater().inflate(ResourceIds.Layout2.common_dialog_option_row, null);
                viewHolder.hintView = (TextView) view.findViewById(ResourceIds.ViewIds.common_optionhint);
                // The color is read from the skin once, when a row is inflated, so a recycled row
                // keeps the color it got when it was created.
                viewHolder.hintView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder2) view.getTag();
            }

            viewHolder.hintView.setText(items[position]);
            return view;
        }
    }
    static class ViewHolder2 {
        TextView hintView;
    }
}
