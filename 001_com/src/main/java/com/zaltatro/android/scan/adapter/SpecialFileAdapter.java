package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The special files a scan set aside, one checkbox row each: the name shown for the file (its
 * file name until a recognition renames it) over its path. Selected rows are kept as positions
 * in ascending order, since the scan screen removes them from its own list by index.
 */
public class SpecialFileAdapter extends AbstractKGAdapter<SpecialFileInfo> {

	private Context context;
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	public SpecialFileAdapter(Context context, List<SpecialFileInfo> files) {
		super(files);
		this.context = context;
	}

	public List<SpecialFileInfo> getItems() {
		return dataList;
	}

	/**
	 * A new list starts with nothing selected: the old positions point into the old list.
	 */
	@Override
	public void setData(List<SpecialFileInfo> data) {
		selectedPositions.clear();
		super.setData(data);
	}

	public ArrayList<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	public int getSelectedCount() {
		return selectedPositions.size();
	}

	/** The row of the index-th selected item. */
	public int getSelectedPosition(int index) {
		return selectedPositions.get(index);
	}

	public boolean isSelected(int position) {
		return selectedPositions.contains(position);
	}

	public void select(int position) {
		if (position >= 0 && position < getCount() && !isSelected(position)) {
			selectedPositions.add(position);
			Collections.sort(selectedPositions);
			notifyDataSetChanged();
		}
	}

	public void unselect(int position) {
		if (selectedPositions.remove(Integer.valueOf(position))) {
			notifyDataSetChanged();
		}
	}

	public void selectAll() {
		selectedPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			selectedPositions.add(i);
		}
		notifyDataSetChanged();
	}

	public void unselectAll() {
		selectedPositions.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kg_localogicdelete_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.deleteItem_checkbox);
			holder.nameText = (TextView) convertView.findViewById(R.id.musicName_tv);
			holder.pathText = (TextView) convertView.findViewById(R.id.singerName_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpecialFileInfo file = getItem(position);
		String name = file.getName();
		if (TextUtils.isEmpty(name)) {
			name = FileUtils.getFileName(file.getPath());
		}
		holder.nameText.setText(name);
		holder.pathText.setText(file.getPath());
		// Rows are clicked as a whole; the box only shows the state.
		holder.checkBox.setClickable(false);
		holder.checkBox.setChecked(isSelected(position));
		return convertView;
	}

	static class ViewHolder {
		SkinCustomCheckbox checkBox;
		TextView nameText;
		TextView pathText;
	}
}
