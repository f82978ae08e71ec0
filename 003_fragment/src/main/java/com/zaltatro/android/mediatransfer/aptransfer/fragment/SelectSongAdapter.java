/*
 * Builds the rows of a list for picking local songs to send, each with a display name, a size text
 * and a checkbox. Two collections supplied by the caller decide each row's state. Song IDs in
 * unavailableIds make the row disabled and show its state label, and list positions in
 * checkedPositions tick the box. The adapter holds those collections as given, so later changes by
 * the caller show up on the next bind, and isEnabled consults the same ID set.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.modulemediatransfer.R;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectSongAdapter extends AbstractKGAdapter<LocalMusic> {

    static final class SelectSongViewHolder {
        TextView songName;
        TextView sizeText;
        SkinCustomCheckbox checkBox;
        TextView stateText;
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds list positions, not song IDs, so the caller must keep it in step with the current item
     * order.
     */
    private ArrayList<Integer> checkedPositions;
    private HashSet<Long> unavailableIds;

    public SelectSongAdapter(Context context, ArrayList<Integer> checkedPositions, HashSet<Long> unavailableIds) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.checkedPositions = checkedPositions;
        this.unavailableIds = unavailableIds;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so nothing can tell rows apart by item ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectSongViewHolder holder;
        // A recycled row keeps its looked-up child views in the tag, so findViewById runs only
        // once per inflated row.
        if (convertView == null) {
            holder = new SelectSongViewHolder();
            convertView = inflater.inflate(R.layout.kg_wifi_transfer_select_song_adapter, null);
            holder.songName = (TextView) convertView.findViewById(R.id.song_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.song_size);
            holder.checkBox = convertView.findViewById(R.id.check_song);
            holder.stateText = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (SelectSongViewHolder) convertView.getTag();
        }
        LocalMusic item = (LocalMusic) getItem(position);
        holder.songName.setText(item.getDisplayName());
        if ("m4a".equalsIgnoreCase(item.getFileInfo().getExtension())) {
            holder.sizeText.setText(item.getFileInfo().getSizeText());
        } else {
            holder.sizeText.setText(item.getFileInfo().getSizeText());
        }
        // Both branches set the enabled state and the label visibility, because a recycled row may
        // still carry the disabled look of another song.
        if (unavailableIds.contains(item.getSongId())) {
            holder.checkBox.setIsNotCheck(true);
            holder.checkBox.setEnabled(false);
            holder.stateText.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setEnabled(true);
            if (checkedPositions.contains(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.stateText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating every row
        // as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // A song whose ID is in unavailableIds cannot be clicked, which matches the disabled
        // checkbox drawn in getView.
        return this.unavailableIds.contains(((LocalMusic) this.getItem(i)).getSongId()) ? false : super.isEnabled(i);
    }

}
