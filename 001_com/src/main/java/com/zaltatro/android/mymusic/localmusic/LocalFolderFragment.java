/*
 * Shows the local music folders as a list and opens a folder's songs on tap. onCreateView returns
 * an empty FrameLayout. The real layout, footer and click listener are inflated into it later by
 * initFooter, either from a runnable posted two seconds after activity creation or from
 * refreshList, whichever runs first. refreshList fills the adapter from
 * LocalMusicManager.folderEntries, writes the count into the footer and switches between the empty
 * and content views.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.scan.adapter.LocalFolderListAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

public class LocalFolderFragment extends LocalBaseFragment {

	private LocalFolderListAdapter adapter;

	private ListView listView;
	private TextView countView;

	private ViewGroup rootView;
	private LayoutInflater layoutInflater;

	/**
	 * Reset in every onCreateView, so each new root FrameLayout gets its own inflated layout.
	 */
	private boolean viewInflated = false;

	@Override
	public ListView getListView() {
		return listView;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only an empty container is returned here; the inflater is kept so initFooter can inflate
		// the real layout into this root later.
		rootView = new FrameLayout(getContext());
		layoutInflater = inflater;
		viewInflated = false;
		return rootView;
	}

	private void initFooter() {
		// initFooter runs from both the delayed runnable and refreshList, and this flag makes sure
		// the layout, footer and listener are added only once a view.
		if (!viewInflated) {
			layoutInflater.inflate(R.layout.kg_localmusic_folder_fragment,
					rootView);
			initHeader();
			setContentVisible(false);
			viewInflated = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The real layout is inflated lazily, two seconds after creation
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A page left within the two seconds has no view left to set up.
				if (isAlive()) {
					initFooter();
				}
			}
		}, 2000);
	}

	private void initHeader() {

		// listView, countView and adapter stay null until this runs, which is why refreshList
		// calls initFooter before touching them.
		listView = (ListView) findViewById(R.id.local_folder_listview);
		// The footer is inflated with no parent and attached as a list footer; its count_view
		// holds the folder count text.
		View footerView = getLayoutInflater(null).inflate(
				R.layout.list_footer_count_text, null);

		listView.addFooterView(footerView);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		countView = (TextView) footerView.findViewById(R.id.count_view);

		adapter = new LocalFolderListAdapter(getContext());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position adapter.getCount(), so this check stops a footer
				// tap from reaching getItem; with 4 folders, a tap at position 4 is ignored.
				if (position < 0 || position >= adapter.getCount())
					return;
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.FOLDER_ITEM_CLICK)
						.setSource(getSourcePath()));
				Bundle bundle = new Bundle();
				bundle.putInt("activity_index_key", 35);
				SongEntity dataValue = (SongEntity) adapter.getItem(position);

				// A folder entry carries its path in getValue and its label in getDisplayName; the
				// label becomes the title of the next page.
				String folderPath = dataValue.getValue();
				String folderName = dataValue.getDisplayName();

				bundle.putString("title_key", folderName);
				// Classification 3 with the folder path as its value, the same number
				// getSourceType returns; the singer page uses 1 for both.
				bundle.putInt("classification_key", 3);
				bundle.putString("classification_value", folderPath);
				bundle.putString("song_source",
						MediaPathConstants.localMusicPath);
				// Writes into this fragment's own arguments, so it needs the fragment to have been
				// created with a non-null arguments Bundle.
				getArguments().putString("key_custom_identifier", "文件夹");
				startFragment(MyLocalMusicSortedListFragment.class, bundle);
			}
		});
	}

	@Override
	public void refreshList() {
		if (DebugLog.isDebug)
			DebugLog.log("dev_user", "folder----initData");

		initFooter();
		adapter.setData(LocalMusicManager.folderEntries);
		listView.setAdapter(adapter);
		initSearchDelegate();
		// An empty folder list shows the empty view and hides the content; otherwise the reverse.
		if (adapter.getCount() == 0) {
			setEmptyVisible(true);
			setContentVisible(false);
		} else {
			setEmptyVisible(false);
			setContentVisible(true);
		}
	}

	/**
	 * adapter.getCount counts folders only, not the footer row, and the number is formatted into
	 * the kg_folder_count string.
	 */
	public void initSearchDelegate() {
		countView.setText(getContext().getString(R.string.kg_folder_count,
				adapter.getCount()));
	}

	@Override
	public int getSourceType() {
		return 3;
	}
}
