package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.viper.R;

/**
 * The button that locates the playing song in a list (R.id.location_container): the host is
 * told of its clicks, and the callback scrolls the list to a row.
 */
public class LocationViewDelegate implements View.OnClickListener {

	/** Scrolls a list so that the row at position stands offset pixels below its top. */
	public interface LocationViewCallback {
		void onLocate(int position, int offset);
	}

	/** The page that hosts the locate button. */
	public interface LocationViewHost {
		void onLocationClick(View view);
	}

	/** Locates rows of a plain list view. */
	public static class LocalLocationDelegate implements LocationViewCallback {
		protected final ListView listView;
		protected final ListAdapter adapter;

		public LocalLocationDelegate(ListView listView, ListAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void onLocate(int position, int offset) {
			if (listView != null) {
				listView.setSelectionFromTop(position, offset);
			}
		}
	}

	private final DelegateFragment fragment;
	private final LocationViewCallback callback;
	private final LocationViewHost host;
	/** Which kind of list page this is; the pages pass their own number. */
	private final int scrollViewId;
	private final boolean needAdjustHeight;
	/** Stands in for the fragment's views when the button lies in another view tree. */
	private final View faultToleranceView;
	private View locationView;

	public LocationViewDelegate(DelegateFragment fragment, LocationViewCallback callback, LocationViewHost host,
			int scrollViewId, boolean needAdjustHeight, View faultToleranceView) {
		this.fragment = fragment;
		this.callback = callback;
		this.host = host;
		this.scrollViewId = scrollViewId;
		this.needAdjustHeight = needAdjustHeight;
		this.faultToleranceView = faultToleranceView;
	}

	public void init() {
		locationView = faultToleranceView != null ? faultToleranceView.findViewById(R.id.location_container)
				: fragment.findViewById(R.id.location_container);
		if (locationView != null) {
			locationView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (host != null) {
			host.onLocationClick(v);
		}
	}

	/** Scrolls the list through the callback. */
	public void locate(int position, int offset) {
		if (callback != null) {
			callback.onLocate(position, offset);
		}
	}

	public void hide() {
		if (locationView != null) {
			locationView.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (locationView != null) {
			locationView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isHidden() {
		return locationView == null || locationView.getVisibility() != View.VISIBLE;
	}

	public int getScrollViewId() {
		return scrollViewId;
	}
}
