/*
 * Row holder that writes an InfoItem's two strings into the row's two text views on each bind.
 */
package com.zaltatro.hw.app.ui.dialog.music.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.viper.R;

public class InfoHolder extends RecyclerView.ViewHolder {

    public InfoHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Both views are looked up on every bind. The item must be non-null.
     */
    public void bind(InfoItem item) {
        ((TextView)itemView.findViewById(R.id.tv_music_info)).setText(item.getInfo());
        ((TextView)itemView.findViewById(R.id.tv_music_info_name)).setText(item.getInfoName());
    }
}
