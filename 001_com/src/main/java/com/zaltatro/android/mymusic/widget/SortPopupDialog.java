/*
 * Bottom dialog with three fixed sort options, descending, ascending and custom, that marks the
 * current one and passes any tap to a single click listener before closing. The listener receives
 * the tapped option's row view, so it tells options apart by view id.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.widget.SkinBaseCommonText;
import com.zaltatro.viper.R;

public class SortPopupDialog extends BottomDialog implements View.OnClickListener {

	private TextView title = (TextView) this.getCustomContent().findViewById(
			R.id.common_botton_dialog_titleview);
	/**
	 * Field initializers run after the superclass constructor, so this layout is inflated before
	 * the constructor body adds it.
	 */
	private View itemLayout = getLayoutInflater().inflate(R.layout.kg_base_sort_select_layout,null);
	private int sortedType;
	private View.OnClickListener onClickListener;

	@Override
	protected View initLayout() {
		return getLayoutInflater().inflate(
				R.layout.comm_bottom_dialog_title_layout, null);
	}

	// sort types: 1 ascending, 2 descending, 3 custom
	public SortPopupDialog(Context context, int sortType,
			View.OnClickListener onClickListener2) {
		super(context);
		addBodyViews(new View[]{itemLayout});
		this.sortedType = sortType;
		this.onClickListener = onClickListener2;
		releaseBlur();
		bindOption(itemLayout, R.id.pop_menu_sorted_by_desc,
				sortedType == 2);
		bindOption(itemLayout, R.id.pop_menu_sorted_by_asc,
				sortedType == 1);
		bindOption(itemLayout, R.id.pop_menu_sorted_by_custom,
				sortedType == 3);
	}

	public void setTitleText(CharSequence text) {
		this.title.setText(text);
	}

	/**
	 * Only stores the type; the shown flag is updated by calling releaseBlur afterwards.
	 */
	public void setSortType(int sortedType) {
		this.sortedType = sortedType;
	}

	public void releaseBlur() {
		ImageButton button = null;
		// Types outside 1 to 3 find no flag, so no row is marked.
		switch (sortedType) {
		case 2:
			button = (ImageButton) itemLayout
					.findViewById(R.id.pop_menu_sorted_by_desc_flag);
		break;
		case 1:
			button = (ImageButton) itemLayout
					.findViewById(R.id.pop_menu_sorted_by_asc_flag);
		break;
		case 3:
			button = (ImageButton) itemLayout
					.findViewById(R.id.pop_menu_sorted_by_custom_flag);
		break;
		}
		if(button != null){
			button.setVisibility(View.VISIBLE);
			button.setSelected(true);
		}
	}

	private void bindOption(View view, int rootViewId, boolean isSelected) {
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(rootViewId);
		layout.setOnClickListener(this);
		// Only the row's first child is checked, and only a skinned text is marked selected.
		if (layout.getChildCount() > 0) {
			View child = layout.getChildAt(0);
			if (child != null&& (child instanceof SkinBaseCommonText)) {
				((SkinBaseCommonText) child).setViewSelected(isSelected);
			}
		}
	}

	public void onClick(View v) {

		if (this.onClickListener != null) {
			onClickListener.onClick(v);
		}
		// Dismisses even when no listener is set.
		if (this.isShowing()) {
			dismiss();
		}
	}
}
