/*
 * Popup menu that hangs below an anchor view and lists action items as rows inside the container
 * found in its inflated layout. Callers set the item layout, gravity and listeners, then call
 * showAt or showWithOffset, which compute the anchor rectangle before positioning. layoutPopup and
 * showActionItems override KGPopupWindow to measure and place the content and to build the rows.
 * Each row carries its MenuItem as its view tag, and a click passes it to the listener given at
 * construction. Subclasses steer selection, indicators, width wrapping and icon tint through
 * protected hooks that return neutral defaults here.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * 自定义的弹出窗
 */
public class TitleQuickActionWindow extends KGPopupWindow {

	private OnShowListener onShowListener;
	private boolean dividerEnabled = true;
	Integer[] itemBackgrounds = {
			ResourceIds.DrawableRes2.list_selector_default,
			ResourceIds.DrawableRes2.list_selector_pressed};
	private int popupHeightLimit = -1;
	private TitleMenuItemClickListener itemClickListener;
	private ViewGroup itemContainer;
	/**
	 * -1 means no override: rows inflate action_item, or action_dividing_item for items whose
	 * layout id names it. Any other value is inflated for every row.
	 */
	private int itemLayoutRes = -1;
	private Resources resources;
	/**
	 * -1 makes createDivider fall back to viper_play_mode_line_color.
	 */
	private int dividerColorRes = -1;
	private int highlightIndex = -1;
	/**
	 * Horizontal part of the popup gravity; layoutPopup always ORs in Gravity.TOP.
	 */
	private int gravity = Gravity.RIGHT;

	/**
	 * The container lookup needs the content layout set first. The listener may be null, and then
	 * a click can only dismiss the window.
	 */
	public TitleQuickActionWindow(Context context,TitleMenuItemClickListener itemClickListener) {
		super(context);
		setContentLayout(ResourceIds.Layout2.title_menu_dialog);
		itemContainer = (ViewGroup)findViewById(ResourceIds.Id.content);
		this.itemClickListener = itemClickListener;
		resources = context.getResources();
	}

	public void setItemLayoutRes(int itemLayoutRes) {
		this.itemLayoutRes = itemLayoutRes;
	}

	@Override
	protected void layoutPopup(Rect anchor, View popup) {
		//先用容器测量这个popup,保证popup的宽高合理（不宽也不窄）
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setLayoutParams(layoutParams);
		// The width spec is either the raw WRAP_CONTENT value or exactly the display width less 50
		// px, e.g. 1080 → 1030 px. The height is always WRAP_CONTENT.
		popup.measure(shouldWrapWidth() ? ViewGroup.LayoutParams.WRAP_CONTENT : View.MeasureSpec.makeMeasureSpec(getDisplayWidth() - 50, View.MeasureSpec.EXACTLY), ViewGroup.LayoutParams.WRAP_CONTENT);
		setPopupGravity(gravity | Gravity.TOP);
		setYOffset(anchor.bottom, false);
	}

	/**
	 * 显示窗口
	 *
	 * @param anchorView anchor view.
	 */
	public void showAt(View anchorView) {
		// Must run first, because showAtRightEdge reads anchorRect.
		computeAnchorRect(anchorView);
		showAtRightEdge(anchorView);
	}

	/**
	 * Lines the popup up with the anchor's right edge. With wrapped width the x passed is the
	 * anchor's right edge minus the measured width plus 8 dp, e.g. 1000 − 400 + 24 (8 dp at 3x) =
	 * 624. Otherwise getPopupHeight() is subtracted instead of a measured width, so overriding that
	 * method also moves the popup sideways.
	 */
	private void showAtRightEdge(View anchorView) {
		if (shouldWrapWidth()) {
			// Relies on the width from the content view's last measure.
			setWidth(getContentView().getMeasuredWidth());
			showAtAnchor(anchorView, (anchorRect.right - getContentView().getMeasuredWidth() + DeviceUtils.dpToPx(getContext(), 8.0F)));
		} else {
			showAtAnchor(anchorView, (anchorRect.right - getPopupHeight() + DeviceUtils.dpToPx(getContext(), 8.0F)));
		}
	}

	/**
	 * Like {@link #showAt(View)}, with the popup's top yOffset pixels below the anchor's bottom
	 * edge instead of right at it.
	 */
	public void showWithOffset(View anchorView, int yOffset) {
		computeAnchorRect(anchorView);
		setYOffset(yOffset, true);
		showAtRightEdge(anchorView);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setOnShowListener(OnShowListener onShowListener) {
		this.onShowListener = onShowListener;
	}

	@Override
	protected void onShown() {
		if (onShowListener != null) {
			onShowListener.onShow();
		}
	}

	protected int getPopupHeight() {
		return resources.getDimensionPixelSize(ResourceIds.DimenIds.hw_300px_height);
	}

	/**将菜单项显示在内容区域中*/
	@Override
	protected void showActionItems(ArrayList<ActionItem> actionItmeList) {
		// Rows are rebuilt from scratch on each call, so earlier rows and dividers are dropped.
		itemContainer.removeAllViews();
		int len = actionItmeList.size();
		// One shared params object sized to title_menu_item_height goes to every clickable row.
		// Dividing rows get no params here, so the container supplies its defaults when they are
		// added.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(ResourceIds.DimenIds.title_menu_item_height));
		for (int i = 0; i < len; i++) {
			ActionItem actionItem = actionItmeList.get(i);
			LinearLayout item;
			// A custom item layout wins over both built-in layouts. It must have a LinearLayout
			// root holding menu_item_text, because the cast and the text lookup assume both.
			if (itemLayoutRes != -1) {
				item = (LinearLayout) LayoutInflater.from(getContext()).inflate(itemLayoutRes, null);
			} else if (ResourceIds.Layout2.action_dividing_item == actionItem.getLayoutId()) {
				item = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.action_dividing_item, null);
			}else {
				item = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.action_item, null);
			}
			SkinBasicIconText txt = item.findViewById(ResourceIds.Id.menu_item_text);
			txt.setText(actionItem.getTitle());
			txt.setPadding(resources.getDimensionPixelSize(ResourceIds.DimenIds.hw_14px_height), 0, 0, 0);
			Drawable d = actionItem.getIcon();
			// The -1 from the default getSelectedIndex() matches no row, so nothing is marked
			// selected.
			if (getSelectedIndex() == i)
				txt.setSelected(true);
			if (null != d) {
				// The icon bounds add the hw_14px_height size to both the minimum width and the
				// minimum height, e.g. a 48×48 icon with a 14 px extra is drawn at 62×62.
				d.setBounds(0, 0, d.getMinimumWidth() + resources.getDimensionPixelSize(ResourceIds.DimenIds.hw_14px_height), d.getMinimumHeight() + resources.getDimensionPixelSize(ResourceIds.DimenIds.hw_14px_height));
				txt.setCompoundDrawables(d, null, null, null);
				// Tinting and applySkin happen only on rows that have an icon.
				if (usePrimaryTextColor()) {
					txt.setTintColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 0.3f);
				}
				txt.applySkin();
			}

			SkinCommonTransBtn indicator = (SkinCommonTransBtn)item.findViewById(ResourceIds.Id.indicator);
			// The indicator view is optional in the row layout. When present, it shows
			// getIndicatorRes(i) or is hidden.
			if (hasIndicator()) {
				if (null != indicator){
					indicator.setVisibility(View.VISIBLE);
					indicator.setImageResource(getIndicatorRes(i));
				}
				if (getSelectedIndex() == i)
					txt.setSelected(true);
			}else {
				if (null != indicator){
					indicator.setVisibility(View.GONE);
				}
			}
			View clickView = item.findViewById(ResourceIds.Id.menu_item_layout);
			if (null != clickView) {
				if (getSelectedIndex() == i)
					clickView.setSelected(true);
				// Backgrounds follow position: index 0 takes the first-item shape even when it is
				// also the last, index len-1 takes the last-item one, and all others take the
				// middle one.
				if (i == 0)
					clickView.setBackgroundResource(ResourceIds.DrawableRes2.bg_player_mode_firstitem);
				else if (i == len - 1) {
					clickView.setBackgroundResource(ResourceIds.DrawableRes2.bg_player_mode_lastitem);
				} else {
					clickView.setBackgroundResource(ResourceIds.DrawableRes2.bg_player_mode_seconditem);
				}
			}
			// The click handler reads the MenuItem back from this tag rather than capturing
			// actionItem.
			item.setTag(actionItem.getMenuItem());

			if (ResourceIds.Layout2.action_dividing_item != actionItem.getLayoutId()) {
				item.setLayoutParams(layoutParams);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != itemClickListener) {
							// Listeners of the sub-interface also receive the window, and for them
							// onMenuItemClick is not called.
							if (itemClickListener instanceof TitleMenuItemClickListener2) {
								((TitleMenuItemClickListener2) itemClickListener).onMenuItemClickInWindow(TitleQuickActionWindow.this, (MenuItem) v.getTag());
							} else {
								itemClickListener.onMenuItemClick((MenuItem) v.getTag());
							}
						}
						if (isDismissOnClick())
							dismiss();
					}
				});
			}
			itemContainer.addView(item);
			// Dividers follow each non-dividing row except the final one, so three plain rows get
			// two dividers. A dividing item adds none after itself.
			if (isDividerEnabled() && ResourceIds.Layout2.action_dividing_item != actionItem.getLayoutId()) {  //不是最后一个item
				if (i != len - 1) {
					itemContainer.addView(createDivider());
				}
			}

		}
	}

	@Override
	protected void onPreShow() {
	}

	@Override
	protected void onPostShow() {
	}

	@Override
	protected void setupAnimationStyle() {
		setAnimationStyle(ResourceIds.StyleIds.TitleMenuAnimation);
	}

	protected boolean isDividerEnabled() {
		return dividerEnabled;
	}

	private View createDivider() {
		View view = new View(getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		if (dividerColorRes != -1) {
			view.setBackgroundColor(getContext().getResources().getColor(dividerColorRes));
		} else {
			view.setBackgroundColor(getContext().getResources().getColor(ResourceIds.ColorIds.viper_play_mode_line_color));
		}
		return view;
	}

	/**
	 * When true, layoutPopup measures with WRAP_CONTENT and showAtRightEdge sizes the window to
	 * the measured width.
	 */
	public boolean shouldWrapWidth() {
		return false;
	}

	protected int getSelectedIndex() {
		return -1;
	}

	protected int getIndicatorRes(int index) {
		return android.R.color.transparent;
	}

	protected boolean hasIndicator() {
		return false;
	}

	protected boolean usePrimaryTextColor() {
		return false;
	}

	/**
	 * 内容显示监听器
	 */
	public interface OnShowListener {
		/**
		 * 当新内容在该对话框上显示时调用
		 */
		void onShow();
	}

	/**
	 * 菜单项的点击监听器
	 */
	public interface TitleMenuItemClickListener {
		public void onMenuItemClick(MenuItem item);
	}

	/**
	 * 菜单项的点击监听器2
	 */
	public interface TitleMenuItemClickListener2 extends TitleMenuItemClickListener{
		public void onMenuItemClickInWindow(TitleQuickActionWindow win, MenuItem item);
	}
}
