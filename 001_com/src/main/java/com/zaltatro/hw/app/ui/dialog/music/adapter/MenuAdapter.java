/*
 * RecyclerView adapter that turns a list of IconEntry menu entries into rows of the music menu
 * dialog. The fragment, dialog and callback given to the constructor are passed unchanged into
 * every MenuHolder it creates, so all rows share them. Each bind hands the holder the entry at
 * that position.
 */
package com.zaltatro.hw.app.ui.dialog.music.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import java.util.List;

import rx.functions.Action1;

public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

    private final DelegateFragment fragment;
    private final List<IconEntry>  items;
    private final MusicMenuDialog  dialog;
    /**
     * Shared by all rows and called after the dialog is dismissed and the entry is activated.
     */
    private final Action1<IconEntry>  callback;

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    @NonNull
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MenuAdapter(DelegateFragment fragment, List<IconEntry> items, MusicMenuDialog dialog, Action1<IconEntry> callback) {
        this.fragment = fragment;
        // The list is kept by reference, not copied, so caller changes show up in getItemCount and
        // binding. RecyclerView only sees them after a notify call.
        this.items    = items;
        this.dialog   = dialog;
        this.callback = callback;
    }

    @NonNull
    public MenuHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(
                LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.hw_viper_music_menu_item, parent, false),
                fragment,
                dialog,
                callback);
    }
    public void bindHolder(@NonNull MenuHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
