/*
 * RecyclerView adapter that shows a fixed list of InfoItem rows, each inflated from the music info
 * item layout. The constructor copies the given items into its own list, so later additions or
 * removals in the caller's list do not reach the adapter. The RecyclerView overrides just forward
 * to createHolder and bindHolder, and InfoHolder fills each row from its item.
 */
package com.zaltatro.hw.app.ui.dialog.music.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoHolder> {

    private final List<InfoItem> items = new ArrayList<InfoItem>();

    @Override
    public void onBindViewHolder(@NonNull InfoHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    @NonNull
    public InfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InfoAdapter(List<InfoItem> items) {
        // addAll throws a NullPointerException if items is null.
        this.items.addAll(items);
    }

    @NonNull
    public InfoHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing parent
        // still lets the row's layout params apply.
        return new InfoHolder(
                LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.hw_viper_dialog_music_info_item, parent, false));
    }
    public void bindHolder(@NonNull InfoHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
