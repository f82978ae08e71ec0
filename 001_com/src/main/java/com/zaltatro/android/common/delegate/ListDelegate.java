package com.zaltatro.android.common.delegate;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.viper.R;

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

		/**
		 * Row tests under the names the pages give them. Their bodies answer true for the footer row
		 * and for a song that needs the network, which is the opposite of "clickable"/"menu enabled"
		 * on some pages (TagDetail, DailyBill), so the list takes its clicks and menus whatever these say.
		 */
		default boolean isItemDisabled(int position) {
			return false;
		}

		/** In the edit mode, a row that is not enabled is not checked (as canSelect). */
		default boolean isItemEnabled(int position) {
			return true;
		}

		default boolean isItemClickable(int position) {
			return true;
		}

		default boolean isMenuEnabled(int position) {
			return true;
		}

		default boolean isMenuItemEnabled(int position) {
			return true;
		}

		default boolean isItemMenuEnabled(int position) {
			return true;
		}

		/** In the edit mode, a row that fails one of these is not checked. */
		default boolean canSelect(int position) {
			return true;
		}

		default boolean isItemSelectable(int position) {
			return true;
		}

		default boolean isSelectable(int position) {
			return true;
		}

		/** Long clicks on a row, under the names the pages give them. */
		default void onItemLongPress(int position) {
		}

		default void onItemLongClicked(int position) {
		}

		default boolean onMenuIndex(int position) {
			return false;
		}

		/**
		 * Hooks the pages define that the list itself never reports (scroll, page, selection-count,
		 * dealt-count and row-menu events); their own code calls them.
		 */
		default void onItemChanged(int position) {
		}

		default void onItemChecked(int position) {
		}

		default void onItemDismiss(int position) {
		}

		default void onItemMenuClick(int position) {
		}

		default void onItemMoreClick(int position) {
		}

		default void onItemPressed(int position) {
		}

		default void onListIndex(int position) {
		}

		default void onListScroll(int firstVisibleItem) {
		}

		default void onFirstVisibleItem(int firstVisibleItem) {
		}

		default void onListScrolled(int percent) {
		}

		default void onMenuDismiss(int position) {
		}

		default void onMenuDismissed(int position) {
		}

		default void onTypeChanged(int type) {
		}

		default boolean canSlideItem(int position) {
			return true;
		}

		default void onMenuOpened(int position) {
		}

		/** The row's menu button: the page opens or closes that row's menu. */
		default void onMenuToggle(int position) {
		}

		default void onOpenItemMenu(int position) {
		}

		default void onPageChanged(int page) {
		}

		default void onPositionChanged(int position) {
		}

		default void onScrollIdle(int firstVisibleItem) {
		}

		default void onScrollStateChanged(int scrollState) {
		}

		default void onSelectedCountChanged(int count) {
		}

		default void onSelectionChanged(int count) {
		}

		default void onItemsDealt(int count) {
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
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	/** Row menus pass their clicks on only while this is set. */
	private boolean itemMenuEnabled = true;
	/** The blank last footer that keeps the last rows clear of the playing bar. */
	private View playingBarFooter;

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
		View list = rootView != null ? rootView.findViewById(android.R.id.list) : null;
		attachListView((ListView) (list != null ? list : fragment.findViewById(android.R.id.list)));
	}

	/** Makes the delegate work on the given list: its row clicks, long clicks and selections come here. */
	public void attachListView(ListView list) {
		listView = list;
		if (listView == null) {
			return;
		}
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListDelegate.this.onItemClick((ListView) parent, view, position, id);
			}
		};
		itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback == null) {
					return false;
				}
				callback.onItemLongPress(position);
				callback.onItemLongClicked(position);
				return callback.onItemLongClick(position) | callback.onMenuIndex(position);
			}
		};
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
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

	/** Whether the edit mode may check the row at this list position. */
	public boolean isRowSelectable(int position) {
		return callback == null || callback.canSelect(position) && callback.isItemSelectable(position)
				&& callback.isSelectable(position) && callback.isItemEnabled(position);
	}

	/** The row click listener that the list was given, for adapters that pass row clicks on themselves. */
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return itemClickListener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return itemLongClickListener;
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
		if (callback != null && itemMenuEnabled) {
			callback.onMenuItemClick(item, position, view);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void setItemMenuEnabled(boolean enabled) {
		itemMenuEnabled = enabled;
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

	/** For lists that the page holds beside the delegate's own, as for a tab's page. */
	public void addListFooter(ListView list, View footer) {
		if (list != null && footer != null) {
			list.addFooterView(footer);
		}
	}

	public void removeListFooter(ListView list, View footer) {
		if (list != null && footer != null) {
			list.removeFooterView(footer);
		}
	}

	/**
	 * Adds the blank footer of the playing bar's height as the list's last footer; a footer that
	 * is already there moves to the end, so footers added since stand above it.
	 */
	public void initFooter() {
		if (listView == null) {
			return;
		}
		if (playingBarFooter == null) {
			playingBarFooter = new View(listView.getContext());
			playingBarFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					listView.getResources().getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow)));
		}
		listView.removeFooterView(playingBarFooter);
		listView.addFooterView(playingBarFooter, null, false);
	}

	/** Takes the playing bar's footer off the list, e.g. before other footers go below the rows. */
	public void clearFooter() {
		if (listView != null && playingBarFooter != null) {
			listView.removeFooterView(playingBarFooter);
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
	 * The given layout is the page view that holds the list with its edit bar (a pager page that
	 * is not yet in the fragment's views): init finds the list there.
	 */
	public void initEditModeDelegate(DelegateFragment fragment, EditModeDelegate.EditModeCallback callback,
			ListDelegate listDelegate, View editBaseBarLayout) {
		bindView(editBaseBarLayout);
		initEditModeDelegate(fragment, callback, listDelegate);
	}

	/** Tab pages of one fragment share the first page's edit delegate. */
	public void setEditModeDelegate(EditModeDelegate editModeDelegate) {
		this.editModeDelegate = editModeDelegate;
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
