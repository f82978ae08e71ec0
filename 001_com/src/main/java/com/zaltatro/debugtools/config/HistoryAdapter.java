/*
 * Displays the saved search queries as text rows and reports the tapped query to a
 * HistoryListener. It reads the list it was given by reference, so the owner calls a notify method
 * after changing that list, as ConfigFragment does after each search.
 */
package com.zaltatro.debugtools.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.ResourceIds;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Context context;
    @Nullable
    private ArrayList<String> history;
    @Nullable
    private HistoryListener listener;

    public HistoryAdapter(@NonNull Context context,
                          @Nullable ArrayList<String> history,
                          @NonNull HistoryListener listener) {
        this.context = context;
        this.history = history;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(ResourceIds.Layout2.history_item_adapter, parent, false));
        // One listener per holder, reading the position when tapped rather than when created,
        // since a recycled row can show a different entry.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && history != null) {
                    int pos = viewHolder.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or before a pending
                    // layout, when no list entry corresponds to it, so the tap is ignored.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String item = history.get(pos);
                    listener.onHistoryListener(item);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (history != null) {
            holder.bindText(history.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        if (history != null) {
            return history.size();
        }

        return 0;
    }

    public interface HistoryListener {
        void onHistoryListener(@NonNull String msg);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(ResourceIds.Id.config_str);
        }

        public void bindText(@NonNull String msg) {
            textView.setText(msg);
        }
    }
}
