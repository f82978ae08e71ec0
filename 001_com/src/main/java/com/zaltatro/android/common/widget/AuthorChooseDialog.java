/*
 * Builds a bottom-sheet dialog that lists AuthorDetail entries under a title, with a cancel
 * button, and closes when the user touches outside it. The constructor fills the body with a list
 * view backed by AuthorAdapter, which draws each author's name and a right arrow in skin colors.
 * The dialog does not act on a chosen author itself. The caller attaches that handling through
 * setOnItemClickListener after construction, because the list view only exists once the
 * constructor has run.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.sizebottom.SizeBottomDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImageView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.List;

public class AuthorChooseDialog extends SizeBottomDialog {
	private ListView listView;
	protected AuthorAdapter adapter;

	public AuthorChooseDialog(Context context,
			List<AuthorDetail> authorDetails) {
		super(context);
		// This lookup runs after super(context), so the title view must already be in the dialog's
		// content; it comes from the layout that initLayout returns.
		TextView textView = (TextView) this
				.findViewById(R.id.common_botton_dialog_titleview);
		textView.setText(R.string.kg_album_detail_choose_author);
		View listViewLayout = getLayoutInflater().inflate(
				R.layout.comm_bottom_list_dialog_layout, null);
		// The inflated list layout becomes the dialog's body, and the list view is found inside
		// it.
		this.addBodyViews(new View[] { listViewLayout });
		listView = (ListView) listViewLayout
				.findViewById(R.id.common_dialog_list);
		adapter = new AuthorAdapter();
		// The data is set before the adapter is attached, so the list has its rows from the first
		// layout.
		adapter.setData(authorDetails);
		listView.setAdapter(adapter);
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// The list keeps a fixed height instead of wrapping its rows. The params object is changed
		// in place during construction, so the list's first layout already uses this height.
		layoutParams.height = DeviceUtils.dpToPx(context, 288.5F);
		this.setNegativeText("取消");
		// Only the negative button has an action: it dismisses the dialog if it is still showing.
		setDialogListener(new DialogListener() {

			@Override
			public void onNegativeClick() {
				if (isShowing()) {
					dismiss();
				}
			}

			@Override
			public void onOptionClick(DialogOption option) {

			}
		});
		// 點擊 dialog 外圍，dialog 消失
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected View initLayout() {
		return getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout,
				null);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		listView.setOnItemClickListener(onItemClickListener);
	}

    /**
     * Row state comes only from the item, and a null item counts as disabled. The arrow drawable
     * and its tint are read once, when the adapter is built, so a later skin change does not reach
     * the arrow.
     */
    public class AuthorAdapter extends AbstractKGAdapter<AuthorDetail> {
		private Drawable arrowIcon;
		private int iconColor;

		public AuthorAdapter() {
			arrowIcon = AuthorChooseDialog.this.getContext().getResources().getDrawable(
					R.drawable.arrow_toward_right);
			iconColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// A recycled row view is reused, and only a null convertView inflates a new row.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(AuthorChooseDialog.this.getContext());
				view = inflater.inflate(R.layout.kg_album_detail_choose_author_item, null);
			}
			AuthorDetail authorDetail = (AuthorDetail) getItem(index);
			// A null item leaves the row's views as they were inflated or last bound.
			if (authorDetail != null) {
				TextView authorView = (TextView) ViewHolderUtils.findViewCached(
				        view, R.id.author);
				authorView.setText(authorDetail.authorName);
                int color;
                // Enabled rows use the skin's primary text color and disabled rows its disabled
                // text color; the color is read from the skin on every bind.
                if (isEnabled(index)) {
                    color = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
                } else {
                    color = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT);
                }
                authorView.setTextColor(color);
				SkinBasicIconImageView arrowMoreImageView = (SkinBasicIconImageView) ViewHolderUtils
						.findViewCached(
								view, R.id.arrow_toward_right);
				arrowMoreImageView.setIcon(arrowIcon, iconColor);
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			if (getItem(position) == null) {
				return false;
			}

			return true;
		}
	}
}
