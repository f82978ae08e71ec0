package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.widget.KGPullListView;

/**
 * The list delegate of a page whose list is a KGPullListView (android.R.id.list): a list with a
 * slide header that stretches when pulled, and rows that can be dragged to sort.
 */
public class KGPullListDelegate extends ListDelegate {

	/** Row views that adapters wire themselves report their clicks as clicks on their row. */
	private final View.OnClickListener itemCallback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ListView list = getListView();
			int position = list == null ? ListView.INVALID_POSITION : list.getPositionForView(v);
			if (position != ListView.INVALID_POSITION) {
				onItemClick(list, v, position, list.getItemIdAtPosition(position));
			}
		}
	};

	public KGPullListDelegate(DelegateFragment fragment, ListDelegateCallback callback) {
		super(fragment, callback);
	}

	@Override
	public KGPullListView getListView() {
		return (KGPullListView) super.getListView();
	}

	/** Whether pulling the list down stretches its slide header. */
	public void setPullEnabled(boolean enabled) {
		if (getListView() != null) {
			getListView().setSlideEnable(enabled);
		}
	}

	/** The page's own adapter, without the list's header and footer wrapper. */
	public ListAdapter getAdapter() {
		ListAdapter adapter = getListView() == null ? null : getListView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	public View.OnClickListener getItemCallback() {
		return itemCallback;
	}
}
