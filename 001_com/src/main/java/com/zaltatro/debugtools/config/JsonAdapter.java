/*
 * Shows a JSON array of configuration entries, each an object whose "first" field is the key and
 * "second" the value, one row per entry. Rows display only the key, a tap hands key and value to a
 * PropertyListener, and findPosition with setSelectedPosition lets the owner highlight a search
 * match. The adapter never redraws itself, so callers notify after changing the selection.
 */
package com.zaltatro.debugtools.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.ResourceIds;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonAdapter extends RecyclerView.Adapter<JsonAdapter.ViewHolder> {

    private Context context;
    @Nullable
    private JSONArray jsonArray;
    @Nullable
    private PropertyListener listener;

    /**
     * Index of the highlighted row, or -1 for none; it changes only through setSelectedPosition.
     */
    private int selectedPosition = -1;

    public JsonAdapter(@NonNull Context context,
                       @Nullable JSONArray jsonArray,
                       @Nullable PropertyListener listener) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(ResourceIds.Layout2.json_item_adapter, parent, false));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && jsonArray != null) {
                    int pos = viewHolder.getAdapterPosition();
                    try {
                        // Both fields are read with optString, so a missing key or value arrives
                        // as an empty string; an element that is not a JSON object throws and the
                        // tap is dropped after printing the trace.
                        String key = jsonArray.getJSONObject(pos).optString("first");
                        String value = jsonArray.getJSONObject(pos).optString("second");
                        listener.onPropertyClick(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (jsonArray != null) {
            try {
                // Passing false makes every row show "{...}" in the value column; the value itself
                // is not displayed in the list.
                holder.setProperty(jsonArray.getJSONObject(position).optString("first"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The highlight is set on every bind, so a recycled row that was previously selected loses
        // its gray background.
        boolean highlighted = (position == selectedPosition);
        holder.setHighlighted(highlighted);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    @Override
    public int getItemCount() {
        if (jsonArray != null) {
            return jsonArray.length();
        }

        return 0;
    }

    public interface PropertyListener {
        void onPropertyClick(@NonNull String key, @NonNull String value);
    }

    // Case-insensitive search for the first key containing the query, from startIndex on
    int findPosition(@NonNull String query, int startIndex) {
        // Lowercasing both sides makes the match case-insensitive: with keys [NetTimeout, Log,
        // netRetry], query "NET" from 0 returns 0 and from 1 returns 2. A startIndex at or past
        // the end returns -1 without looping.
        if (TextUtils.isEmpty(query) || null == jsonArray)
            return -1;

        query = query.toLowerCase();
        int jsonSize = jsonArray.length();
        for (int i = startIndex; i < jsonSize; i++) {
            try {
                String str = jsonArray.getJSONObject(i).optString("first", "");
                // Entries with an empty or missing key never match.
                if (!TextUtils.isEmpty(str) && str.toLowerCase().contains(query)) {
                    return i;
                }
            } catch (JSONException e) {
                // A non-object element ends the scan and returns -1, even if later entries would
                // match.
                e.printStackTrace();
                break;
            }
        }

        return -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView propertyView;
        private TextView valueView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            propertyView = itemView.findViewById(ResourceIds.Id.tv_property);
            valueView = itemView.findViewById(ResourceIds.Id.tv_value);
        }

        public void setProperty(@Nullable String property, boolean isArray) {
            propertyView.setText(property);
            if (isArray)
                valueView.setText("[...]");
            else
                valueView.setText("{...}");
        }

        public void setHighlighted(boolean highlighted) {
            // Gray marks the search match; every other row is reset to transparent.
            itemView.setBackgroundColor(highlighted? Color.GRAY: Color.TRANSPARENT);
        }
    }
}
