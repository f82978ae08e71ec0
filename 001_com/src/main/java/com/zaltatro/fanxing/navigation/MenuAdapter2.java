/*
 * Adapter for the navigation menu. It holds the item labels and shows each one as a TextView with
 * an icon drawn above the text. Callers can insert or remove labels, and the views refresh after
 * each change. Icons are chosen by position, with one mapping for the default five items and
 * another for any other count, which expects an extra item at index 2. Every icon is sized to the
 * first icon bitmap decoded in the constructor.
 */
package com.zaltatro.fanxing.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter2 extends BaseAdapter {
	private static final String TAG = "c";
	/**
	 * Caches the label view so recycled rows skip the lookup.
	 */
	class ViewHolder2 {
		public TextView label;
	}
	
	private Context context;
	
	private List<String> menuItems = new ArrayList<String>();
	
	/**
	 * Width and height in pixels of the decoded fx_navigation_i_looked bitmap, applied as the
	 * bounds of every icon.
	 */
	private int iconWidth;
	private int iconHeight;
	
	public MenuAdapter2(Context context){
		this.context = context;
		// Items are added before the bitmap is decoded, so the debug log's getCount already
		// reports 5.
		initMenuItems();		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				ResourceIds.DrawableRes2.fx_navigation_i_looked);
		iconWidth = bm.getWidth();
		iconHeight = bm.getHeight();
	}
	
	private void initMenuItems() {
		// Five default labels; a count of 5 is what bindMenuItem uses to choose its icon mapping.
		String[] items = { "我看过的", "我关注的", "充值星币", "商城", "搜索" };
		if (menuItems == null) {
			menuItems = new ArrayList<String>();
		}
		for (String item : items) {
			menuItems.add(item);
		}
		if (DebugLog.isDebug) {
			DebugLog.d(TAG, "total menu=" + getCount());
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		if (DebugLog.isDebug) {
			DebugLog.d(TAG, "getView -- position=" + position);
		}
		ViewHolder2 mViewHolder;
		View view;
		// A recycled view already carries its ViewHolder2 as a tag; a new view is inflated without
		// a parent and then tagged.
		if (convertView == null) {
			mViewHolder = new ViewHolder2();
			view = LayoutInflater.from(context).inflate(ResourceIds.Layout2.fx_navigation_menu_item,
					null);
			mViewHolder.label = (TextView) ViewHolderUtil.findViewWithCache(
					view, ResourceIds.Id.menu_item_text);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder2) convertView
					.getTag();
		}
		bindMenuItem(mViewHolder.label, position);
		return view;
	}
	
	private void bindMenuItem(TextView tv, int position) {

		Drawable drawable = null;
		// With exactly five items, positions follow the default order. With any other size,
		// position 2 gets the managed icon and later items shift by one. For example, after
		// addMenuItem(label, 2) the recharge item moves to position 3 and keeps its icon.
		if (menuItems.size() == 5) {
			switch (position) {
			// 我看过的
			case 0:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_i_looked);
				break;
			// 我关注的
			case 1:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_i_followed);
				break;
			// 充值星币
			case 2:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_recharge);
				break;
			// 商城
			case 3:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_mall);
				break;
			// 搜索
			case 4:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_search);
				break;
			
			}
		} else {
			switch (position) {
			// 我看过的
			case 0:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_i_looked);
				break;
			// 我关注的
			case 1:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_i_followed);
				break;
			case 2:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_i_managed);
				break;
			// 充值星币
			case 3:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_recharge);
				break;
			// 商城
			case 4:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_mall);
				break;
			// 搜索
			case 5:
				drawable = context.getResources().getDrawable(
						ResourceIds.DrawableRes2.fx_navigation_search);
				break;
			
			}
		}
		// setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are
		// set here first. Placing the drawable in the top slot puts the icon above the label.
		drawable.setBounds(0, 0, iconWidth, iconHeight);
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setText(menuItems.get(position));
	}
	
	/**
	 * Removes the item, shifts later items down and refreshes the list; the position must be in
	 * range or List.remove throws.
	 */
	public void removeMenuItem(int position) {
		menuItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at index i and shifts later items; a sixth item switches bindMenuItem to its
	 * six-entry mapping.
	 */
	public void addMenuItem(String str, int i) {
		menuItems.add(i, str);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

}
