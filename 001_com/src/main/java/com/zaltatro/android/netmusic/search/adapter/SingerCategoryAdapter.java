/*
 * Shows a list of singer categories, one row per SingerCategory. Callers fill the list through
 * replaceItems. getView sets each row's title and header, footer and divider visibility from the
 * item, attaches the item's own click listener, and stores the item id as a keyed tag for that
 * listener to read. The last row swaps its normal footer for a second footer.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SingerCategoryAdapter extends BaseAdapter {

	/**
	 * The constructor creates this list, so the null checks below only guard the accessors.
	 */
	private ArrayList<SingerCategory> items;
    private Context context;
    private LayoutInflater inflater;
    
    public SingerCategoryAdapter(Context paramContext) {
        context = paramContext;
        items = new ArrayList<SingerCategory>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


	@Override
	public int getCount() {
		return items != null? items.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public SingerCategory getItemAt(int position) {
		return items != null? items.get(position): null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder2 viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.search_singer_category_item, parent, false);
			viewHolder = new ViewHolder2();
			viewHolder.titleView = ((TextView) view.findViewById(R.id.discovery_singer_item_title));
			viewHolder.headerView = view.findViewById(R.id.discovery_singer_item_header);
			viewHolder.footerView = view.findViewById(R.id.discovery_singer_item_footer);
			viewHolder.footer2View = view.findViewById(R.id.discovery_singer_item_footer2);
			viewHolder.dividerView = view.findViewById(R.id.discovery_singer_item_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = ((ViewHolder2) view.getTag());
		}
		SingerCategory item = getItemAt(position);
		// Reset first, because a recycled row may have been the old last row with footer2 visible.
		viewHolder.footer2View.setVisibility(View.GONE);

		view.setOnClickListener(item.clickListener);
		// A keyed tag, so it does not replace the ViewHolder2 stored as the plain tag.
		view.setTag(R.id.discovery_singer_item_title, item.id);
		viewHolder.titleView.setText(item.title);
		viewHolder.headerView.setVisibility(item.showHeader ? View.VISIBLE: View.GONE);
		viewHolder.footerView.setVisibility(item.showFooter ? View.VISIBLE: View.GONE);
		viewHolder.dividerView.setVisibility(item.showDivider ? View.VISIBLE: View.GONE);
		// For the last row this overrides the item's showFooter.
		if (position == getCount() - 1) {
			viewHolder.footerView.setVisibility(View.GONE);
			viewHolder.footer2View.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Copies the given list into the existing one. The adapter does not call notifyDataSetChanged
	 * itself, so the caller must; a null argument throws.
	 */
	public void replaceItems(ArrayList<SingerCategory> paramList) {
		items.clear();
		items.addAll(paramList);
	}
	
	private static class ViewHolder2 {
		TextView titleView;
		View headerView;
		View footerView;
		View footer2View;
		View dividerView;
	}
	
}
