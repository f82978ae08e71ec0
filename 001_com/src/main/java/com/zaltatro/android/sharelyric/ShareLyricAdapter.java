package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The lyric lines to pick from: one row a line, its translation (when one is shown) below it.
 * Tapping a row selects or unselects it; the portrait card takes at most LyricTextUtil.MAX_LINES
 * lines, so on that tab a further pick is refused with a tip.
 */
class ShareLyricAdapter extends BaseAdapter {

    interface Callback {
        void onSelectedCountChanged(int count);
    }

    private final Context context;
    private final Callback callback;
    private String[] originLines = new String[0];
    private String[] translatedLines = new String[0];
    private Set<Integer> selectedRows = new HashSet<Integer>();

    ShareLyricAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The lines and their translations (an empty array when none is shown); rows keep their picks. */
    void setLyrics(String[] origin, String[] translated) {
        originLines = origin == null ? new String[0] : origin;
        translatedLines = translated == null ? new String[0] : translated;
    }

    /**
     * The text each row shares, by row: the line, followed by its translation when one is shown.
     */
    String[] getLyrics() {
        String[] lyrics = new String[originLines.length];
        for (int i = 0; i < originLines.length; i++) {
            String translation = getTranslation(i);
            lyrics[i] = TextUtils.isEmpty(translation) ? originLines[i] : originLines[i] + " " + translation;
        }
        return lyrics;
    }

    private String getTranslation(int row) {
        return row < translatedLines.length ? translatedLines[row] : null;
    }

    Set<Integer> getSelectedRows() {
        return selectedRows;
    }

    void setSelectedRows(Set<Integer> rows) {
        selectedRows = rows == null ? new HashSet<Integer>() : rows;
    }

    /** The row that shows translated line index: rows follow the lines, within the list. */
    int convertRowIndex(int index) {
        return Math.max(0, Math.min(index, originLines.length - 1));
    }

    /**
     * Selects or unselects the row. On the portrait tab a row beyond LyricTextUtil.MAX_LINES picks
     * is refused with the max-line tip.
     */
    void toggleRow(int row, View rowView, boolean portraitTab) {
        if (selectedRows.contains(row)) {
            selectedRows.remove(row);
        } else if (portraitTab && selectedRows.size() >= LyricTextUtil.MAX_LINES) {
            ToastUtils.show(context, R.string.share_lyric_max_line_tip);
            return;
        } else {
            selectedRows.add(row);
        }
        if (rowView != null) {
            bindSelection(rowView, row);
        }
        callback.onSelectedCountChanged(selectedRows.size());
    }

    private void bindSelection(View rowView, int row) {
        rowView.setBackgroundColor(selectedRows.contains(row)
                ? context.getResources().getColor(R.color.share_lyric_selected_item_color) : 0);
    }

    @Override
    public int getCount() {
        return originLines.length;
    }

    @Override
    public String getItem(int position) {
        return originLines[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            holder = new ViewHolder();
            holder.line = new TextView(context);
            holder.line.setTextAppearance(context, R.style.ShareLyricPicLine);
            holder.line.setGravity(Gravity.CENTER);
            holder.translation = new TextView(context);
            holder.translation.setTextAppearance(context, R.style.ShareLyricPicLine);
            holder.translation.setGravity(Gravity.CENTER);
            row.addView(holder.line);
            row.addView(holder.translation);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.line.setText(originLines[position]);
        String translation = getTranslation(position);
        holder.translation.setText(translation);
        holder.translation.setVisibility(TextUtils.isEmpty(translation) ? View.GONE : View.VISIBLE);
        bindSelection(convertView, position);
        return convertView;
    }

    private static class ViewHolder {
        TextView line;
        TextView translation;
    }
}
