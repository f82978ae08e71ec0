/*
 * Shows local songs as rows of title, singer and a checkbox, used to pick songs for deletion.
 * Check state is kept by row position in a SparseArray, separate from the song list. getView only
 * reads that state, and callers change it through the live map that getCheckedPositions returns.
 */
package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class DeleteMusicAdapter  extends AbstractKGAdapter<LocalMusic>  {

	private Context context;
	/**
	 * Keyed by list position, not by song, so if the list is replaced or reordered the entries
	 * still point at the same indexes.
	 */
	private SparseArray<Boolean> checkedPositions = new SparseArray<Boolean>();

	public DeleteMusicAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LocalMusic music = dataList.get(position);

		DeleteItemViewHolder holder;
		if (convertView == null) {
			holder = new DeleteItemViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.kg_localogicdelete_item, null,
					false);

			holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.deleteItem_checkbox);
			holder.musicNameText = (TextView)convertView.findViewById(R.id.musicName_tv);
			holder.singerNameText = (TextView)convertView.findViewById(R.id.singerName_tv);
			
			convertView.setTag(holder);
		} else {

			holder = (DeleteItemViewHolder) convertView.getTag();
		}
		
		holder.musicNameText.setSingleLine();
		holder.musicNameText.setEllipsize(TextUtils.TruncateAt.END);
		holder.musicNameText.setText(music.getSongName());
		
		holder.singerNameText.setSingleLine();
		holder.singerNameText.setEllipsize(TextUtils.TruncateAt.END);
		holder.singerNameText.setText(music.getSingerName());

		// A missing entry counts as unchecked. Both branches set the box because a recycled row
		// keeps its former state: with only position 3 mapped to true, row 3 is checked and a view
		// reused for row 4 is cleared.
		Boolean checked = checkedPositions.get(position);
		if (checked != null && checked) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	public SparseArray<Boolean> getCheckedPositions() {
		return checkedPositions;
	}

	class DeleteItemViewHolder {
		SkinCustomCheckbox checkBox;
		TextView musicNameText;
		TextView singerNameText;
	}
}
