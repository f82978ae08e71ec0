package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.hw.biz.repo.entity.TagItem;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * One row of album filter tags; the tag at the selected position is drawn in the selected color.
 */
public class TagListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TagItem> tags;
    private int selectedPosition;

    public TagListAdapter(Context context, List<TagItem> tags) {
        this.context = context;
        this.tags = tags;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        textView.setText(tags.get(position).getName());
        textView.setTextColor(context.getResources().getColor(position == selectedPosition
                ? R.color.list_item_selected_txt_color : R.color.hw_album_tags_title_default));
        return textView;
    }
}
