package com.zaltatro.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items of a Menu as a grid of icon and title (a list row's quick menu). The
 * menu is read again on each setMenu and notifyDataSetChanged, so changes to its items show after
 * a notify. A disabled item is dimmed and does not take clicks.
 */
public class MenuAdapter2 extends BaseAdapter {

    private final LayoutInflater inflater;
    private Menu menu;
    private final List<MenuItem> items = new ArrayList<>();

    public MenuAdapter2(Context context) {
        this(context, null);
    }

    public MenuAdapter2(Context context, Menu menu) {
        this.inflater = LayoutInflater.from(context);
        setMenu(menu);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        items.clear();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    items.add(item);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.menu_grid_item, parent, false);
        }
        MenuItem item = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.menu_grid_item_icon);
        TextView title = (TextView) view.findViewById(R.id.menu_grid_item_title);
        icon.setImageDrawable(item.getIcon());
        title.setText(item.getTitle());
        view.setEnabled(item.isEnabled());
        view.setAlpha(item.isEnabled() ? 1f : 0.3f);
        return view;
    }
}
