/*
 * Hosts two swipe tabs, paid songs and digital albums, inside a titled page. currentPage is
 * 1-based, while swipe positions are 0-based. reportPageStat stores the page and sends tracking
 * events. Child fragments report their song and album counts through the listener methods, and
 * changed counts are posted to the UI thread as new tab titles. A local logout broadcast closes
 * the page. Back, a slide to the right and screen-state changes all call refreshEditMode on the
 * song tab.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.fragment.BaseSwipeTabFragment;
import com.zaltatro.android.mymusic.widget.MineTabView;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMyFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MyAssetMainFragment extends BaseSwipeTabFragment implements OnPositionChangedListener,
		OnValueChangedListener {

	/**
	 * 1 is the songs tab and 2 is the albums tab; the swipe position is always currentPage - 1.
	 */
	private int currentPage;
	private MyAssetSongFragment songFragment;
	private AlbumStoreMyFragment albumFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_myasset_main_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		registerLogoutReceiver();
		readArguments();
		reportPageStat(currentPage);
		// For example, default_page 2 selects swipe position 1, the albums tab.
		getSwipeDelegate().setCurrentItem(currentPage - 1, false);
	}

	private void readArguments() {
		// Missing or absent default_page falls back to 1; the arguments bundle itself must be
		// present.
		currentPage = getArguments().getInt("default_page", 1);
	}

	private void registerLogoutReceiver() {
		IntentFilter logoutIntentFilter = new IntentFilter();
		logoutIntentFilter.addAction("com.zaltatro.viper.user_logout");
		BroadcastUtils.registerLocal(logoutReceiver, logoutIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (logoutReceiver != null) {
			BroadcastUtils.unregisterReceiver(logoutReceiver);
		}
	}

	@Override
	public void onPositionChanged(int position) {
		switchPage(position);
	}

	public void switchPage(int position) {
		// Reselecting the current tab does nothing. Positions other than 0 and 1 neither refresh
		// nor change currentPage.
		if (position == (currentPage - 1)) {
			return;
		} else if (position == 0) {
			reportPageStat(1);
			if (songFragment != null)
				songFragment.refreshIfShown();
        } else if (position == 1) {
			reportPageStat(2);
            // Leaving the songs tab also calls refreshEditMode on the song fragment.
            if (songFragment != null)
                songFragment.refreshEditMode();
            if (albumFragment != null)
				albumFragment.refreshIfShown();
		}
	}

	/**
	 * 上报页面统计
	 */
	private void reportPageStat(int position) {
		// Stored before the switch, so any value, including one with no tracking case, becomes the
		// current page.
		currentPage = position;
		switch (position) {
		case 1:
			// Page 1 sends one tab-click event. Page 2 sends a tab-click event and an
			// album-tab-show event.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MY_ASSET_TAB_CLICK).setSvar1("付费单曲"));
			break;
		case 2:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MY_ASSET_TAB_CLICK).setSvar1("数字专辑"));
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MY_ASSET_ALBUM_TAB_SHOW));
			break;
		default:
			break;
		}
	}

	private void setupIndicator() {
		Context context = getContext();

		if (context == null)
			return;

		Bitmap indicator = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_viper_icon_tab_indicator);
		// The decoded icon is scaled to 24 by 2 dp. The original is recycled once the scaled copy
		// exists, since only the copy is kept.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(indicator, DisplayUtils.dip2px(24.0F), DisplayUtils.dip2px(2.0F), true);
		indicator.recycle();
		getSwipeDelegate().getSwipeTabView().setIndicatorBitmap(scaledBitmap);
		getSwipeDelegate().getSwipeTabView().setIndicatorPaddingBottom(DisplayUtils.dip2px(8.0F));
	}
	/**
	 * 设置标签View
	 */
	private void setupTabView() {
		getSwipeDelegate().getSwipeTabView().setTabViewProvider(new TabViewProvider() {
			@Override
			public TabView createTabView(ViewParent parent, SwipeTabView.TabItem tab) {
				AbsBaseActivity context = getContext();

				// With no context, no tab view is created and null is returned.
				if (context == null)
					return null;

				MineTabView mineTabView = new MineTabView(context);
				mineTabView.setTabItem(tab.title.toString());

				return mineTabView;
			}
		});
		getSwipeDelegate().getSwipeTabView().setTabContainerGravity(Gravity.BOTTOM);
	}

	@Override
	protected void setupSwipeTabs() {
		// The provider is set before the base setup builds the tabs, the tab views are refreshed
		// after it, and the indicator is applied last.
		setupTabView();
		super.setupSwipeTabs();
		getSwipeDelegate().getSwipeTabView().updateTabViews();

		setupIndicator();
	}

	/**
	 * 装配音乐tab页面
	 */
	@Override
	public SwipeDelegate.SwipeTabBuilder buildTabs() {
		final SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();

		// The tags used here match those passed to addTab, so an existing fragment with the same
		// tag is reused instead of a new one.
		songFragment = (MyAssetSongFragment) findOrCreateFragment(MyAssetKubiSongFragment.class, "fg_tg_my_asset_kubisong");
		albumFragment = (AlbumStoreMyFragment) findOrCreateFragment(AlbumStoreMyFragment.class, "fg_tg_my_asset_album");

		// Both children receive the same bundle. from_personal_center is copied only when it is
		// true, and is_from_asset_music is always false.
		Bundle args = new Bundle();
		args.putBoolean("is_from_asset_music", false);
		if (getArguments().containsKey("from_personal_center") && getArguments().getBoolean("from_personal_center", false)) {
			args.putBoolean("from_personal_center", true);
		}

		// 设置fragment参数
		albumFragment.setArguments(args);
		songFragment.setArguments(args);

		builder.addTab(songFragment, getString(R.string.hw_viper_single_music), "fg_tg_my_asset_kubisong");
		builder.addTab(albumFragment, getString(R.string.hw_viper_single_album), "fg_tg_my_asset_album");

		return builder;
	}

	/**
	 * Last counts reported by the children; titles are reposted only when one of them changes.
	 */
	private int albumCount = 0;
	private int songCount = 0;

	/**
	 * A positive count uses the formatted title with the number; zero or less uses the plain
	 * title. For example, (5, 0) gives the song title with 5 and the plain album title, in tab
	 * order.
	 */
	protected void updateTabTitles(int songCount, int albumCount) {
		ArrayList<String> indicators = new ArrayList<String>();

        if (songCount > 0) {
            indicators.add(getString(R.string.kg_localmusic_tab_song, songCount));
        } else {
            indicators.add(getString(R.string.hw_viper_single_music));
        }

        if (albumCount > 0) {
            indicators.add(getString(R.string.kg_localmusic_tab_album, albumCount));
        } else {
            indicators.add(getString(R.string.hw_viper_single_album));
        }
		getSwipeDelegate().setTabTitles(indicators);
	}

	protected void postTabTitles(final int songCount, final int albumCount) {
		// Posted to the UI thread, so count callbacks can arrive from any thread.
		ThreadUtil2.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTabTitles(songCount, albumCount);
			}
		});
	}


	/**
	 * Registered locally in onViewCreated and unregistered in onDestroy.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	public boolean hasFinishAnim() {
		return false;
	}

	@Override
	public boolean hasMenu() {
		return true;
	}

	@Override
	public void initTitleBar() {
		DisplayUtils.setStatusBarHeight(findViewById(R.id.v_statusbar), getActivity());
		((TextView) findViewById(R.id.tv_title)).setText(getContext().getString(R.string.fees_title_myassets));

		// Leaving by the back button first resets the song tab's edit mode.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songFragment != null) {
					songFragment.refreshEditMode();
				}
				finish();
			}
		});
		ImageView imgMenu =  (ImageView) findViewById(R.id.iv_menu);
		imgMenu.setVisibility(View.GONE);
	}

	@Override
	public void onSlideCallback(boolean isSlideToRight) {
		super.onSlideCallback(isSlideToRight);
		if (isSlideToRight && songFragment != null) {
			songFragment.refreshEditMode();
		}
	}

	@Override
	public String getSourcePath() {
		StringBuilder builder = new StringBuilder();
		// For example, currentPage 2 gives the fixed prefix followed by the singer_album string;
		// pages other than 1 and 2 end in an empty suffix.
		if (currentPage == 1) {
			builder.append("单曲");
		} else if (currentPage == 2) {
			builder.append(getResources().getString(R.string.singer_album));
		}
		return "/个人信息/我购买的音乐/" + builder.toString();
	}

	@Override
	public int getThisPage() {
		return 39;
	}

	@Override
	public void onScreenStateChanged(int flag) {
		super.onScreenStateChanged(flag);
        if (songFragment != null) {
            songFragment.refreshEditMode();
        }
	}

	@Override
	public void onAlbumCountChanged(int count) {
		// A repeated album count is ignored, so no title update is posted.
		if (albumCount == count) return;
		albumCount = count;
		postTabTitles(songCount, albumCount);
	}

	/** The song page reports its song total through OnValueChangedListener. */
	@Override
	public void onValueChanged(int value) {
		onSongCountChanged(value);
	}

	@Override
	public void onSongCountChanged(int count) {
		// A repeated song count is ignored, so no title update is posted.
		if (songCount == count) return;
		songCount = count;
		postTabTitles(songCount, albumCount);
	}

    @Override
    public void onLoadFinished() {

    }
}
