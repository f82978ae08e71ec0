/*
 * Binds each LocalMusic to a recycled row with its name, size text, checkbox and state label.
 * Check marks come from the caller's checkedPositions, looked up by position on each bind.
 * disabledIds is tested in both getView and isEnabled, so a disabled row both looks unselectable
 * and is treated as unclickable by the list. Both collections are only read here; the caller
 * changes them and then refreshes the list.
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
import com.zaltatro.resources.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checkable list of local songs. Rows whose size value is in disabledIds are shown as
 * unselectable.
 */
public class SelectSongAdapter extends AbstractKGAdapter<LocalMusic> {
	private Context context;
	private HashSet<Long> disabledIds;
	private LayoutInflater inflater;
	/**
	 * Positions of checked rows, not ids; contains() compares autoboxed Integer values with a
	 * linear scan.
	 */
	private ArrayList<Integer> checkedPositions;
	
	public SelectSongAdapter(Context context, ArrayList<Integer> checkedPositions, HashSet<Long> disabledIds){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.checkedPositions = checkedPositions;
		this.disabledIds = disabledIds;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SongViewHolder holder;
		// A null convertView means a fresh row: inflate it and cache its child views in a holder
		// tag so that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new SongViewHolder();
			convertView = inflater.inflate(R.layout.kg_wifi_transfer_select_song_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.song_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.song_size);
			holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.check_song);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}
		final LocalMusic song = getItem(position);
		holder.nameView.setText(song.getDisplayName());
		if("m4a".equalsIgnoreCase(song.getKGFile().getExtension())){
			holder.sizeView.setText(song.getKGFile().getSizeText());
		} else {
			holder.sizeView.setText(song.getKGFile().getSizeText());
		}
		
		// Disabled rows never consult checkedPositions.
		if(disabledIds.contains(song.getSize())){
			holder.checkBox.setIsNotCheck(true);
			holder.checkBox.setEnabled(false);
			holder.stateView.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still carry another song's disabled checkbox, check mark or
			// visible state label, so each of these is reset on both branches.
			holder.checkBox.setEnabled(true);
			if(checkedPositions.contains(position)){
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.stateView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		LocalMusic item = getItem(position);
		if(disabledIds.contains(item.getSize())){
			return false;
		}
		return super.isEnabled(position);
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each row instead of assuming that every
	 * row is enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row reports id 0, so rows are told apart only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	static final class SongViewHolder {
		TextView nameView;
		TextView sizeView;
		SkinCustomCheckbox checkBox;
		TextView stateView;
	}

}
