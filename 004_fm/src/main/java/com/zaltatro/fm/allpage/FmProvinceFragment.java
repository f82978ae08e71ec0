/*
 * Shows a list of region categories read from the FM database, with one fixed category always
 * placed first. The categories are loaded in onActivityCreated, after onViewCreated has found the
 * list view. They are then handed to a ProvinceAdapter that holds the same list object. When the
 * fragment is opened in location-select mode, tapping a row saves that name as the current city in
 * LocationPreference, sends a location-change broadcast and closes the fragment. In any other
 * mode, taps are only reported to the data collector.
 */
package com.zaltatro.fm.allpage;

import com.zaltatro.common.utils.FileUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.deletate.ModuleDelegateFragment;
import com.zaltatro.common.utils.AssetUtil;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.fm.db.dao.CategoryDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.file.FmFileUtil;
import com.zaltatro.fm.preference.LocationPreference;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FmProvinceFragment extends ModuleDelegateFragment implements AdapterView.OnItemClickListener {
	private ProvinceAdapter adapter;
	private ListView listView;
	private View rootView;
	private ArrayList<Category> categories;
	private boolean locationSelect;
	/**
	 * Sorts by ascending id, and only in the fallback path of loadCategories. For ids 5 and 2 it
	 * returns 1, so 2 comes first.
	 */
	Comparator<Category> categoryComparator = new Comparator<Category>() {
		@Override
		public int compare(Category a, Category b) {
			return (a.getId() > b.getId() ? 1 : -1);
		}
	};

	private RelativeLayout contentLayout;
	private int pendingIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fm_fragment_province, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.fm_province_list);
		listView.setOnItemClickListener(this);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.fm_province_fragment_content);
		// Sets bottom padding to the navigation bar height so the last rows are not covered.
		// onSkinAllChanged applies it again.
		applyContentPadding();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// May return null. Without a list the fixed category is not added and no adapter is set.
		categories = loadCategories();
		Category oCategory = new Category();
		oCategory.setName("国家台");
		oCategory.setId(3);
		oCategory.setType(1);

		Bundle bundle = getArguments();
		// Expects fragment arguments; getArguments() returning null would throw here.
		locationSelect = bundle.getBoolean("fm_location_select", false);

		if (categories != null) {
			String selectionName = bundle.getString("fm_location_name");
			// Added at index 0. The adapter shares this list, so a tapped position indexes the
			// same element in categories and in the adapter.
			categories.add(0, oCategory);
			adapter = new ProvinceAdapter(getActivity(), categories, selectionName);
			if (locationSelect)
				adapter.setShowSelection(true);
			listView.setAdapter(adapter);
		}
		initTitleBar();
	}

	private void initTitleBar() {
		enableTitleDelegate();
		getTitleDelegate().setBackButtonVisible(false);
		initDelegates();
		getTitleDelegate().setTitle("省市台");
		// Tapping the title jumps the list back to its first row.
		getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listView != null && listView.getCount() > 0) {
					listView.setSelection(0);
				}
			}
		});

	}

	/**
	 * If the first query throws, the resource file is deleted, the bundled source.zip asset is
	 * unzipped into the resource directory and the query runs again. An exception on that second
	 * try propagates to the caller.
	 */
	private ArrayList<Category> loadCategories() {
		ArrayList<Category> tList = null;
		try {
			tList = CategoryDao.getInstance().getCategories();
		} catch (Exception e) {
			// Loading failed: restore the bundled resources from source.zip and load again
			FileUtils.deleteFile(FmFileUtil.getResourceFilePath(getActivity()));
			ZipUtil sd = new ZipUtil();
			sd.unzip(AssetUtil.getAsset(getActivity(), "source.zip"), FmFileUtil.getResourceDir(getActivity()) + "/", null);
			tList = CategoryDao.getInstance().getCategories();
			Collections.sort(tList, categoryComparator);
		}
		return tList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adapter.clear() empties the list that this fragment also holds as categories.
		if (adapter != null) {
			adapter.clear();
		}
	}

	/**
	 * Acts only in location-select mode. The matched flag compares the tapped name with the last
	 * stored city before the city is overwritten. For example, with last city "A", tapping "A"
	 * sets matched to true and tapping "B" sets it to false. Either way the tapped name becomes
	 * the city.
	 */
	public void selectCategory(AdapterView<?> parent, View view, int position, long id) {
		if (categories != null) {
			Category oCategory = categories.get(position);
			if (oCategory != null) {
				if (locationSelect) {
					String name = oCategory.getName();
					String lastCity = LocationPreference.getInstance().getLastCity();
					if (name.equals(lastCity)) {
						LocationPreference.getInstance().setCityMatched(true);
					} else {
						LocationPreference.getInstance().setCityMatched(false);
					}
					LocationPreference.getInstance().setCity(name);
					BroadcastUtils.send(new Intent("android.kugou.fm.locatinchange"));
					finish();
				}
			}
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		applyContentPadding();
	}

	private void applyContentPadding() {
		if (contentLayout != null) {
			contentLayout.setPadding(0, 0, 0, NavigationBarCompat.getNavigationBarHeight());
		}
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		// Failures in click statistics are swallowed so the selection below still runs.
		try {
			DataCollector.getForeCollector().onClick(arg1);
		} catch (Throwable throwable) {

		}
		selectCategory(arg0, arg1, arg2, arg3);
	}
}
