package com.zaltatro.android.common.delegate;

import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;

/**
 * 列表delegate: finds the fragment's list (android.R.id.list) and hands its clicks, long clicks,
 * selections and row menu clicks to the fragment's ListDelegateCallback.
 */
public class ListDelegate implements MenuItemActionListener {

	public interface ListDelegateCallback {
		void onItemClick(ListView listView, View view, int position, long id);

		void onMenuItemClick(MenuItem item, int position, View view);

		/** Pages that take no long clicks leave them to the list. */
		default boolean onItemLongClick(int position) {
			return false;
		}

		default void onItemSelected(int position) {
		}
	}

	protected final DelegateFragment fragment;
	/** May be null when the delegate was made only to carry the edit or search delegate. */
	public final ListDelegateCallback callback;
	private ListView listView;
	/** The view that holds the list when it is not the fragment's own, as for a tab page. */
	private View rootView;
	private EditModeDelegate editModeDelegate;
	private SearchDelegate searchDelegate;

	public ListDelegate(DelegateFragment fragment, ListDelegateCallback callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	/** Makes init() find the list in the given view instead of the fragment's views. */
	public void bindView(View root) {
		rootView = root;
	}

	/** Binds the delegate to a page view that holds its list and starts its edit mode there. */
	public void bind(DelegateFragment fragment, EditModeDelegate.EditModeCallback callback, ListDelegate listDelegate,
			View root) {
		bindView(root);
		initEditModeDelegate(fragment, callback, listDelegate, root);
	}

	public void init() {
		listView = (ListView) (rootView != null ? rootView.findViewById(android.R.id.list)
				: fragment.findViewById(android.R.id.list));
		if (listView == null) {
			return;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListDelegate.this.onItemClick((ListView) parent, view, position, id);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return callback != null && callback.onItemLongClick(position);
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null) {
					callback.onItemSelected(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * While the edit mode is on, the edit delegate takes the row clicks; it passes back the ones it
	 * does not handle itself.
	 */
	public void onItemClick(ListView list, View view, int position, long id) {
		if (callback != null) {
			callback.onItemClick(list, view, position, id);
		}
	}

	/** Row menus call this with the chosen item; adapters take the delegate as their menu listener. */
	@Override
	public void onMenuItemClick(MenuItem item, int position, View view) {
		if (callback != null) {
			callback.onMenuItemClick(item, position, view);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public void addFooterView(View footer) {
		if (listView != null) {
			listView.addFooterView(footer);
		}
	}

	public void addFooterView(View footer, Object data, boolean isSelectable) {
		if (listView != null) {
			listView.addFooterView(footer, data, isSelectable);
		}
	}

	public void removeFooterView(View footer) {
		if (listView != null) {
			listView.removeFooterView(footer);
		}
	}

	/** Sets the adapter on the list if it isn't there yet, else tells the list its data changed. */
	public void refreshAdapter(BaseAdapter adapter) {
		if (listView == null || adapter == null) {
			return;
		}
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void notifyDataChanged(BaseAdapter adapter) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	public void initEditModeDelegate(DelegateFragment fragment, EditModeDelegate.EditModeCallback callback,
			ListDelegate listDelegate) {
		editModeDelegate = new EditModeDelegate(fragment, callback, listDelegate);
	}

	/**
	 * The edit bar is found by its id in the fragment's views when the edit delegate inits, so the
	 * given bar layout needs no extra handling here.
	 */
	public void initEditModeDelegate(DelegateFragment fragment, EditModeDelegate.EditModeCallback callback,
			ListDelegate listDelegate, View editBaseBarLayout) {
		initEditModeDelegate(fragment, callback, listDelegate);
	}

	public EditModeDelegate getEditModeDelegate() {
		return editModeDelegate;
	}

	public void initSearchDelegate(DelegateFragment fragment, SearchDelegate.SearchCallback callback, int searchFilterId) {
		searchDelegate = new SearchDelegate(fragment, callback, searchFilterId);
	}

	public SearchDelegate getSearchDelegate() {
		return searchDelegate;
	}

	/** Rows take their colours from the skin when they are drawn again. */
	public void onSkinColorChanged() {
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	public void onDestroyView() {
		if (listView != null) {
			listView.setOnScrollListener((AbsListView.OnScrollListener) null);
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
			listView.setOnItemSelectedListener(null);
		}
	}
}
