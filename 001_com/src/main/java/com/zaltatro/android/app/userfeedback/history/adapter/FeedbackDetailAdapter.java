package com.zaltatro.android.app.userfeedback.history.adapter;

import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.userfeedback.history.entity.FeedbackMessage;

import java.util.List;

/**
 * The rows of a feedback conversation: each message with its time above it, the user's on the
 * right and the service's on the left. The list is the fragment's own, read as it is now.
 */
public class FeedbackDetailAdapter extends BaseAdapter {

    private final List<FeedbackMessage> messages;

    public FeedbackDetailAdapter(List<FeedbackMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public FeedbackMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    parent.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            holder = new RowHolder();
            holder.time = new TextView(parent.getContext());
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            holder.content = new TextView(parent.getContext());
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            row.addView(holder.time);
            row.addView(holder.content);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        FeedbackMessage message = getItem(position);
        ((LinearLayout) convertView).setGravity(message.isFromMe() ? Gravity.END : Gravity.START);
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getTime()));
        holder.content.setText(message.getContent());
        return convertView;
    }

    private static class RowHolder {
        TextView time;
        TextView content;
    }
}
