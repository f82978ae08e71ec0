package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.viper.R;

import java.util.List;

/**
 * One page of the player's more-menu: the entries in rows of a fixed number of columns, each
 * built from the given item layout with the entry's icon, title and subtitle. A disabled entry is
 * shown disabled, and a click goes to the entry. The menu builds a fresh page on every refresh,
 * so an entry's changed subtitle shows on the next one.
 */
public class MenuItemGrid extends LinearLayout {
    private int columns = 1;
    private int rows = 1;

    public MenuItemGrid(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Entries beyond columns times rows are not shown. */
    public void setGridSize(int columns, int rows) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }

    public void setItems(List<PlayerMenuItem> items, int itemLayoutRes) {
        removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        int count = Math.min(items.size(), columns * rows);
        for (int i = 0; i < count; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // Every row has all its cells, so the entries of a short last row keep the width
                // of the others.
                row.setWeightSum(columns);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View itemView = inflater.inflate(itemLayoutRes, row, false);
            bindItem(itemView, items.get(i));
            row.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void bindItem(View itemView, final PlayerMenuItem item) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.player_menu_item_icon);
        TextView title = (TextView) itemView.findViewById(R.id.player_menu_item_title);
        TextView subTitle = (TextView) itemView.findViewById(R.id.player_menu_item_subtitle);
        if (item.getIconBitmap() != null) {
            icon.setImageBitmap(item.getIconBitmap());
        } else {
            icon.setImageResource(item.getIconRes());
        }
        title.setText(item.getTitleRes());
        if (TextUtils.isEmpty(item.getSubTitle())) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(item.getSubTitle());
        }
        icon.setEnabled(item.isEnable());
        title.setEnabled(item.isEnable());
        subTitle.setEnabled(item.isEnable());
        itemView.setEnabled(item.isEnable());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.performClick(v);
            }
        });
    }
}
