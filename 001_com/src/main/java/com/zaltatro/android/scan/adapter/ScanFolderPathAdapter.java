/*
 * Lists file or folder paths, each with an icon, a name and a checkbox. Selection is a separate
 * list of paths, and getView checks each row's box against it. Each checkbox is tagged with its
 * row's path, so the click listener passed in receives the path through the view it is given.
 * selectPath and deselectPath change the selection without redrawing the list.
 */
package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImageView;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;

public class ScanFolderPathAdapter extends AbstractKGAdapter<String> {

	/**
	 * May hold a path more than once, since selectPath does not check for duplicates; remove drops
	 * one copy, so a path added twice stays checked after a single deselectPath.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>(0);

	private LayoutInflater inflater;
	private Context context;
	private View.OnClickListener clickListener;

	/**
	 * A value of -1, or any value not above zero, keeps the checkbox drawable from the layout.
	 */
	int checkboxDrawable = -1;
	private boolean showFileName;

	public ScanFolderPathAdapter(Context context, ArrayList<String> items,
			View.OnClickListener clickListener) {
		super(items);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.clickListener = clickListener;
	}

	public ScanFolderPathAdapter(Context context, ArrayList<String> items,
			View.OnClickListener clickListener, boolean showFileName) {
		this(context, items, clickListener);
		this.showFileName = showFileName;
	}

	public void setCheckboxDrawable(int id){
		checkboxDrawable = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderPathViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scan_folder_path_item, null);

			holder = new FolderPathViewHolder();
			holder.iconView = (SkinBasicIconImageView)convertView
					.findViewById(R.id.scan_folder_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.scan_folder_text);
			holder.checkBox = (CheckBox)convertView
					.findViewById(R.id.scan_folder_checkbox);
			// The listener is attached once per inflated view; recycled rows keep it, and only the
			// tag changes.
			holder.checkBox.setOnClickListener(clickListener);

			holder.divider = convertView.findViewById(R.id.scan_folder_item_divier);
			holder.divider2 = convertView.findViewById(R.id.scan_folder_item_divier2);

			convertView.setTag(holder);
		} else {
			holder = (FolderPathViewHolder) convertView.getTag();
		}

		String path = getItem(position);

		// FileHelper2 is used as a java.io.File here, and only its isDirectory result is read.
		File nextFile = new FileHelper2(path);

		// Both the folder icon and the music icon are tinted with this skin color.
		int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);

		if (nextFile.isDirectory()) {// 文件夹使用文件夹图标
			Drawable drawable = context.getResources().getDrawable(R.drawable.local_folder_list_item_pressed);
			holder.iconView.setIcon(drawable, basicColor);
		} else { // 文件使用本地音乐图标
			Drawable drawable = context.getResources().getDrawable(R.drawable.skin_iamge_ic_local_music);
			holder.iconView.setIcon(drawable, basicColor);
		}
		if (position == getCount() - 1 ) { //是否最後一个
			holder.divider.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.VISIBLE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider2.setVisibility(View.GONE);
		}
		String displayedPath = path;
		if(showFileName) {
			// Keeps the text after the last slash: "/music/a.mp3" shows "a.mp3". A path with no
			// slash gives -1 + 1 = 0, so the whole path is shown.
			displayedPath = path.substring(path.lastIndexOf("/") + 1, path.length());
		}
		holder.nameText.setText(displayedPath);
		if(checkboxDrawable>0){
			holder.checkBox.setButtonDrawable(this.checkboxDrawable);
		}
		// contains compares with equals, so a selected path must match the item string exactly.
		holder.checkBox.setChecked(selectedPaths.contains(path));
		holder.checkBox.setTag(path);
		return convertView;
	}

	class FolderPathViewHolder {
		SkinBasicIconImageView iconView;
		TextView nameText;
		CheckBox checkBox;
		View divider;
		View divider2;
	}

	public void selectPath(String path) {
		if(!TextUtils.isEmpty(path)) {
			selectedPaths.add(path);
		}
	}

	public void deselectPath(String path) {
		selectedPaths.remove(path);
	}

	public void addNewItem(String path) {
		if(!TextUtils.isEmpty(path)) {
			addItem(path);
		}
	}

	public ArrayList<String> getAllItems() {
		return getDataList();
	}

	/**
	 * Appends the paths to the item list through addData; selectedPaths is left as it is.
	 */
	public void selectPaths(ArrayList<String> paths) {
		if(paths != null) {
			addData(paths);
		}
	}

	/**
	 * Returns the live list, so changes made through it alter what getView checks.
	 */
	public ArrayList<String> getSelectedPaths() {
		return selectedPaths;
	}

	/**
	 * Only the items are cleared; selectedPaths keeps its entries until clearSelection.
	 */
	public void clearAll() {
		clearData();
	}

	public void selectAllPaths() {
		// Replaces the selection with every current item, which drops duplicates and any path no
		// longer listed.
		selectedPaths.clear();
		selectedPaths.addAll(getDataList());
	}

	public void clearSelection() {
		selectedPaths.clear();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setShowFileName(boolean showFileName) {
		this.showFileName = showFileName;
	}
}
