package com.zaltatro.android.common.delegate;

import android.view.View;

/**
 * A search delegate whose search bar is not the page's own R.id.search_bar_id but one the page
 * wraps into its list (a header), handed in with bindSearchView.
 */
public class SearchDelegateWrap extends SearchDelegate {

	public SearchDelegateWrap(DelegateFragment fragment, SearchCallback callback, int searchFilterId) {
		super(fragment, callback, searchFilterId);
	}

	/** The bar that holds the search box (R.id.search_edit) and its clear button. */
	public void bindSearchView(View searchBar) {
		bindSearchBar(searchBar);
	}
}
