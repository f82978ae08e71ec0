package com.zaltatro.android.app.common.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

/**
 * A page that shows one list and loads it page by page: while the list is scrolled to its end and
 * more is to come, loadMore runs. The page shows one state at a time: loading (R.id.loading_bar),
 * empty (R.id.common_empty), error (R.id.refresh_bar, a tap retries) or its content. The loading
 * footer sits below the list's rows.
 */
public abstract class AbsListViewLoadMoreFragment extends DelegateFragment {
	/** Holds the loading, empty and error views. */
	protected View stateLayout;
	protected View loadingView;
	protected View emptyView;
	protected View errorView;
	/** The view that holds the list, shown with the content. */
	protected View contentContainer;
	protected ListView contentList;
	protected View loadingFooter;
	/** The progress part of the loading footer. */
	protected View progressFooter;
	private boolean loadFinished;

	/** Binds the state views and makes the loading footer; call once the view exists. */
	protected void initLoadMoreViews() {
		stateLayout = findViewById(R.id.comment_state_layout);
		loadingView = findViewById(R.id.loading_bar);
		emptyView = findViewById(R.id.common_empty);
		errorView = findViewById(R.id.refresh_bar);
		if (errorView != null) {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					retryLoad();
				}
			});
		}
		if (loadingFooter == null) {
			initLoadingFooter();
		}
	}

	protected void initLoadingFooter() {
		loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.kg_comment_detail_loading, null);
		progressFooter = loadingFooter.findViewById(R.id.progress_footer);
	}

	/**
	 * Takes the list and the view that holds it: the loading footer goes below the rows, and
	 * scrolling to the end loads more while there is more.
	 */
	protected void initListView(View contentView, ListView listView) {
		contentContainer = contentView;
		contentList = listView;
		if (stateLayout == null) {
			initLoadMoreViews();
		}
		listView.addFooterView(loadingFooter, null, false);
		loadingFooter.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() >= view.getCount() - 1 && hasMore()) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** Loads the next page; the footer shows while it loads. */
	public abstract void loadMore();

	protected boolean isLoadFinished() {
		return loadFinished;
	}

	protected void setLoadFinished(boolean isFinished) {
		loadFinished = isFinished;
	}

	/** Whether a scroll to the end loads more: while loading is not finished. */
	protected boolean hasMore() {
		return !isLoadFinished();
	}

	protected void setHasMore(boolean has) {
		setLoadFinished(!has);
	}

	/** Starts over from the first page. */
	public void reload() {
		showLoadingView();
	}

	/** The error view's retry. */
	public void retryLoad() {
		reload();
	}

	protected void showLoadingView() {
		showState(loadingView);
	}

	protected void showContentView() {
		showState(null);
	}

	protected void showEmptyView() {
		showState(emptyView);
	}

	protected void showErrorView() {
		showState(errorView);
	}

	private void showState(View shown) {
		View[] states = {loadingView, emptyView, errorView};
		for (View state : states) {
			if (state != null) {
				state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
