/*
 * Shows a fixed list of report reasons with at most one marked as selected. The caller sets the
 * selected index and must then refresh the list itself, since the setter does not notify the view.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;

public class ReportReasonAdapter extends BaseAdapter {
    Context context;
    String[] reasons = {"垃圾广告", "色情、骚扰", "诽谤辱骂", "血腥暴力", "欺诈", "违法行为(涉毒、暴恐、违禁品)"};
    /**
     * -1 means no reason is chosen, so no row shows the check mark.
     */
    int selectedPosition = -1;

    public ReportReasonAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        return reasons.length;
    }

    @Override
    public Object getItem(int position) {
        return reasons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder viewHolder = null;
        // Rows are recycled, and the holder kept in the view's tag avoids repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.kg_report_list_item, null);
            viewHolder = new ReportViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(ResourceIds.Id.tv_content);
            viewHolder.checkBox = (ImageButton) convertView.findViewById(ResourceIds.Id.iv_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportViewHolder) convertView.getTag();
        }
        viewHolder.contentText.setText(reasons[position]);
        // Both branches set visibility and selection, so a recycled row never keeps a stale mark;
        // INVISIBLE keeps the row's layout width.
        if (position == selectedPosition) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.contentText.setSelected(true);
        } else {
            viewHolder.contentText.setSelected(false);
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    class ReportViewHolder {
        TextView contentText;
        ImageButton checkBox;
    }

    /**
     * Any int is accepted; an index with no matching row simply marks nothing.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
