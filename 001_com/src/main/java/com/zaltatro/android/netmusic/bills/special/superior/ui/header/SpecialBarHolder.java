/*
 * Wraps the list header bar found inside a given root view and switches it between a play mode and
 * an edit mode. The constructor looks up the child views once, routes the play bar, multi-select,
 * cancel, checkbox area and edit-entry clicks to the one listener the caller passes, and ends in
 * play mode. showPlayMode and showEditMode flip the same views in opposite directions and read two
 * flags. setEditModeVisible applies its flag at once. setCancelVisible only records its flag, so
 * it must be called before the showEditMode it should affect.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.viper.R;

public class SpecialBarHolder
{
	public View                rootView;
	public View                headerBar;
	public View                listHeaderBar;
	public View                favView;
	public View                playBar;
	public TextView            songCountText;
	public TextView            titleCountText;
	public CheckBox            selectAllCheckBox;
	/**
	 * Caller-supplied listener that receives the clicks from the play bar, multi-select button,
	 * cancel button, checkbox area and edit-mode entry.
	 */
	public View.OnClickListener clickListener;
	public View                editModeBar;
	public View                playIcon;
	public View                cancelBtn;
	public View                checkboxLayout;
	private View editModeView;
	/**
	 * Whether the edit-mode entry shows while in play mode; false until setEditModeVisible, and
	 * reapplied by every showPlayMode.
	 */
	private boolean editModeVisible;

	public SpecialBarHolder(View rootView, View.OnClickListener clickListener)
	{
		this.rootView = rootView;
		this.clickListener = clickListener;
		headerBar = rootView.findViewById(R.id.special_bar_header);
		listHeaderBar = rootView.findViewById(R.id.common_list_header_bar);
		editModeBar = rootView.findViewById(R.id.common_list_editmodebar_id);
		// Consumes clicks so they do not reach the views behind the bar
		View.OnClickListener oclBtnCheck = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		};
		playBar = rootView.findViewById(R.id.list_common_bar_header_play);
		favView = rootView.findViewById(R.id.fl_fav);
		playIcon = rootView.findViewById(R.id.ic_list_common_bar_header_play);
		songCountText = (TextView) rootView.findViewById(R.id.tv_list_common_bar_header_song_count);
		editModeView = rootView.findViewById(R.id.list_common_bar_header_editmode);
		this.rootView.setOnClickListener(oclBtnCheck);
		headerBar.setOnClickListener(oclBtnCheck);
		editModeBar.setOnClickListener(oclBtnCheck);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.bar_checkbox);
		titleCountText = (TextView) rootView.findViewById(R.id.common_title_count_text);
		cancelBtn = rootView.findViewById(R.id.list_common_bar_header_cancel);
		checkboxLayout = rootView.findViewById(R.id.common_editmode_bar_checkbox_layout);
		multiSelectBtn = rootView.findViewById(R.id.list_common_bar_multi_selected_btn);
		multiSelectText = (TextView) rootView.findViewById(R.id.list_common_bar_multi_tv);
		multiSelectIcon = rootView.findViewById(R.id.list_common_bar_multi_iv);
		songCountText.getPaint().setFakeBoldText(true);
		// The multi-select button may be missing from the layout, so its listener is attached only
		// when found; cancelBtn, checkboxLayout, playBar and editModeView are used directly here
		// and must exist.
		if (multiSelectBtn != null)
			multiSelectBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		checkboxLayout.setOnClickListener(clickListener);
		playBar.setOnClickListener(clickListener);
		editModeView.setOnClickListener(clickListener);

		// Stores the play icon as a tag on the play bar under the icon's own id, so code holding
		// only the bar can fetch the icon with getTag and that id.
		playBar.setTag(R.id.ic_list_common_bar_header_play, playIcon);
		// The bar opens with the multi-select button shown where the layout has it, and the
		// edit-mode entry hidden until setEditModeVisible.
		showPlayMode();
	}

	public void setSelectAllHint(boolean edit)
	{
	}

	/** The list's song count, shown in the bar (as the album list's setSongCount shows it). */
	public void setSongCount(int count)
	{
		// String.valueOf is needed because setText with a bare int would be read as a string
		// resource id.
		songCountText.setText(String.valueOf(count));
	}

	public void setEditModeVisible(boolean visible)
	{
		// The flag is remembered as well as applied, so a later showPlayMode restores the same
		// visibility.
		editModeVisible = visible;
		updateEditModeBar(editModeVisible);
	}

	public void setCancelVisible(boolean visible)
	{
		// Nothing changes on screen here; play mode always hides the cancel button, and
		// showEditMode reads this flag.
		cancelVisible = visible;
	}

	public void updateEditModeBar(boolean show)
	{
		if (editModeView != null)
			editModeView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setHeaderBarVisible(boolean visible)
	{
		if (visible)
		{
			headerBar.setVisibility(View.VISIBLE);

		} else
		{
			// INVISIBLE rather than GONE keeps the header's space in the layout, so the content
			// below does not shift.
			headerBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 取消被选中的歌曲，都做反选
	 */
	public void showPlayMode()
	{
		playBar.setVisibility(View.VISIBLE);
		editModeBar.setVisibility(View.GONE);
		if (favView != null)
			favView.setVisibility(View.VISIBLE);
		// The select-all box is reset on entering play mode, not in showEditMode, so each edit
		// session opens unchecked.
		selectAllCheckBox.setChecked(false);
		if (editModeView != null)
			editModeView.setVisibility(editModeVisible ? View.VISIBLE : View.GONE);
		if (cancelBtn != null)
			cancelBtn.setVisibility(View.GONE);

		if (multiSelectBtn != null)
			multiSelectBtn.setVisibility(multiSelectVisible ? View.VISIBLE : View.GONE);
	}

	public void showEditMode()
	{
		playBar.setVisibility(View.GONE);
		if (favView != null)
			favView.setVisibility(View.GONE);
		editModeBar.setVisibility(View.VISIBLE);
		if (editModeView != null)
			editModeView.setVisibility(View.GONE);
		if (cancelBtn != null)
			cancelBtn.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);

		if (multiSelectBtn != null)
			multiSelectBtn.setVisibility(View.GONE);
	}

	////////多选编辑/////////
	public View      multiSelectBtn;
	private TextView multiSelectText;
	private View     multiSelectIcon;
	/**
	 * Play mode shows the multi-select button; edit mode shows the cancel button once
	 * setCancelVisible sets its flag.
	 */
	private boolean  multiSelectVisible = true, cancelVisible;
}
