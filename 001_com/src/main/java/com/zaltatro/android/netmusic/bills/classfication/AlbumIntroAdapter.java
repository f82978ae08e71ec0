package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album info tab of OldAlbumDetailFragment: one text row per known album field (name,
 * language, publisher, publish date, type, introduction), empty fields left out.
 */
public class AlbumIntroAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> rows = new ArrayList<>();

    public AlbumIntroAdapter(Context context) {
        this.context = context;
    }

    public void setAlbumInfo(String name, String language, String company, String date, String type,
                             String intro) {
        rows.clear();
        addRow("\u4e13\u8f91\u540d\uff1a", name);
        addRow("\u8bed\u79cd\uff1a", language);
        if (!TextUtils.isEmpty(company)) {
            rows.add(context.getString(R.string.fees_musicmall_publish_company, company));
        }
        if (!TextUtils.isEmpty(date)) {
            rows.add(context.getString(R.string.fees_musicmall_publish_time, date));
        }
        addRow("\u7c7b\u578b\uff1a", type);
        addRow("\u7b80\u4ecb\uff1a", intro);
    }

    private void addRow(String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            rows.add(label + value);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String getItem(int position) {
        return rows.get(position);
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
            textView = new TextView(parent.getContext());
            int padding = SystemUtils.dip2px(parent.getContext(), 15);
            textView.setPadding(padding, padding / 3, padding, padding / 3);
        }
        textView.setText(getItem(position));
        return textView;
    }
}
