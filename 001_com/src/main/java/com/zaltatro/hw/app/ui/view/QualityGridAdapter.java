package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.hw.biz.update.KeyValuePair;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the online quality grid: each shows a quality's name (the pair's key) and its size
 * per song (the value); the cell at the selected position is shown selected.
 */
public class QualityGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<KeyValuePair> data = new ArrayList<>();
    private int selectedPosition = -1;

    public QualityGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<KeyValuePair> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.viper_quality_grid_item, parent, false);
        }
        KeyValuePair item = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_quality_name)).setText(item.getKey());
        ((TextView) convertView.findViewById(R.id.tv_quality_info)).setText(item.getValue());
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
