/*
 * Hosts a five-tab music discovery screen with flow, recommendation, ranking, singer and tag pages
 * in a swipe delegate. It keeps the tab sub-fragments in one array, tracks which tab is current,
 * and passes lifecycle, skin and tab-change events on to them. onActivityCreated reads the
 * arguments, enables the delegates, builds the pages and only then selects the start tab. That
 * order ensures subFragments is filled before selectTab and the title-tap handler index into it.
 * Time on screen runs from a resume to the next pause, using resumeTime and statReported, which
 * the fragment-level and Android-level callbacks share so each visible stretch is reported at most
 * once.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.monthlyproxy.MonthlyProxyManager;
import com.zaltatro.android.netmusic.bills.singer.DiscoverySingerFragment;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.business.unicom.config.UnicomStateManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

@AnimationAccelerate(titleText = "乐库")
public class DiscoveryMainFragment extends DelegateFragment implements
		DelegateListener.OnDelegateListener, DiscoverySubFragmentBase.HostProvider {

	/**
	 * Read from the "isFromMyFav" argument; its only use is turning on scroll-to-top for the
	 * singer tab.
	 */
	private boolean fromMyFav;
	/**
	 * Clamped to 0..4 in onActivityCreated.
	 */
	private int startTab = -1;
	/**
	 * Starts at -1, so the first selectTab call never takes its same-tab early return. Code that
	 * indexes subFragments with this value relies on selectTab having already run.
	 */
	private int currentTab = -1;
	private boolean statReported;
	/**
	 * A value of 0 means no stay-time measurement is running; pause handlers report only while
	 * this is positive.
	 */
	private long resumeTime;
	/** 导航item文字 */
	private int[] navTitleIds = { R.string.kg_discovery_nav_flow,
			R.string.kg_discovery_nav_rec, R.string.kg_discovery_nav_top,
			R.string.kg_discovery_nav_singer, R.string.kg_discovery_nav_tag };

	/**
	 * Tags in the same order as navTitleIds, used to find restored child fragments in the child
	 * fragment manager.
	 */
	private final String[] navKeys = { "kg_discovery_nav_flow",
			"kg_discovery_nav_rec", "kg_discovery_nav_top",
			"kg_discovery_nav_singer", "kg_discovery_nav_tag" };

	/**
	 * Index equals tab position; filled by the get*Fragment helpers during setupSwipePages.
	 */
	private DiscoverySubFragmentBase[] subFragments = new DiscoverySubFragmentBase[navTitleIds.length];
	/**
	 * Cleared per tab in reportTabStat; only tab 4 sends an extra first-show event.
	 */
	private boolean[] tabFirstShow = new boolean[] { true, true, true, true,
			true };

	@Override
	public int getThisPage() {
		return 40;
	}

	@Override
	public int getSubPage() {
		// Returns -1 until a tab has been selected.
		return currentTab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApmForegroundModel.getInstance().begin("42131");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_discovery_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// If a key is missing, isFromMyFav falls back to false and the start tab to getInt's
		// default of 0, which passes the range check below.
		fromMyFav = bundle.getBoolean("isFromMyFav", false);
		startTab = bundle.getInt("key_discovery_main_start_tab");
		// Any out-of-range index, for example 7 or -1, opens the first tab instead.
		if (startTab < 0 || startTab >= navTitleIds.length) {
			startTab = 0;
		}

		enableTitleDelegate();
		enableDownFeeSongFinishDelegate();
		// Passing this registers onPageSelected to receive page changes from the swipe delegate.
		enableSwipeDelegate(this);
		getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {

			@Override
			public void onSearchClick(View view) {
				// 打开搜索
				NavigationUtils.startSearchFragment(DiscoveryMainFragment.this,
						"/乐库/搜索");
			}
		});
		initDelegates();
		getTitleDelegate().setSearchImage(R.drawable.comm_ic_yueku_playlist_search);
		// Pages must exist before selectTab so the tab-change callbacks reach the sub-fragments.
		setupSwipePages(savedInstanceState);
		selectTab(startTab);
		// The pager is moved only for a non-zero start tab, since tab 0 needs no move.
		if (startTab != 0) {
			getSwipeDelegate().setCurrentItem(startTab, false);
		}

		getTitleDelegate().setTitle(getContext().getString(R.string.kg_discovery_title));

		// Tapping the title scrolls the current tab back to the top
		getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

			@Override
			public void onTitleMultiTap(View v) {
				// Resets to the top through the list view if the sub-fragment has one, and
				// otherwise through its own scrollToTop.
				if (subFragments[currentTab] != null) {
					if (subFragments[currentTab].getListView() != null) {
						subFragments[currentTab].getListView().setSelection(0);
					} else {
						subFragments[currentTab].scrollToTop();
					}
				}
			}
		});
		
		MonthlyProxyManager.refresh(this.getContext());
		UnicomStateManager.getInstance(getContext()).release();

	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Only the visible tab gets the resume and page-visible calls; the others stay as they
		// are.
		DiscoverySubFragmentBase subFragment = subFragments[currentTab];
		if (subFragment != null) {
			subFragment.onFragmentResume();
			subFragment.onPageVisible();
		}

		// Starts a new stay-time measurement for this visible stretch.
		statReported = false;
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public void onFragmentPause() {
		for (int i = 0; i < subFragments.length; i++) {
			// Only sub-fragments reporting isAlive are paused.
			if (subFragments[i] != null && subFragments[i].isAlive()) subFragments[i]
					.onFragmentPause();
		}
		super.onFragmentPause();
		// statReported and the zeroed resumeTime keep the later onPause from reporting the same
		// stretch again.
		if (!statReported && resumeTime > 0) {
			statReported = true;
			BackgroundServiceUtil.trackTask(new EasyTraceTask(
					EasyTraceIds.DISCOVERY_STAY_TIME).setIvarr2(String
					.valueOf((System.currentTimeMillis() - resumeTime) / 100 / 10.0)));
			resumeTime = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Timing restarts only when this fragment is the current one, so Android resumes while
		// another page is on top don't start a measurement.
		if (getCurrentFragment() instanceof DiscoveryMainFragment) {
			statReported = false;
			resumeTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getCurrentFragment() instanceof DiscoveryMainFragment) {
			// This does the same report as onFragmentPause, so whichever pause callback comes
			// first sends it.
			if (resumeTime > 0 && !statReported && resumeTime > 0) {
				statReported = true;
				BackgroundServiceUtil.trackTask(new EasyTraceTask(
						EasyTraceIds.DISCOVERY_STAY_TIME).setIvarr2(String
						.valueOf((System.currentTimeMillis() - resumeTime) / 100 / 10.0)));
				resumeTime = 0;
			}
		}
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();

	}

	private void setupSwipePages(Bundle savedInstanceState) {
		// The limit equals the tab count, so all five pages stay alive off screen.
		getSwipeDelegate().setOffscreenPageLimit(navTitleIds.length);
		SwipeDelegate.SwipeTabBuilder fragments = new SwipeDelegate.SwipeTabBuilder();
		// The add order must match the indexes used in navTitleIds, navKeys and subFragments.
		fragments.addTab(getFlowFragment(savedInstanceState),
				getString(navTitleIds[0]), navKeys[0]);
		fragments.addTab(getRecFragment(savedInstanceState),
				getString(navTitleIds[1]), navKeys[1]);
		fragments.addTab(getRankFragment(savedInstanceState),
				getString(navTitleIds[2]), navKeys[2]);
		fragments.addTab(getSingerFragment(savedInstanceState),
				getString(navTitleIds[3]), navKeys[3]);
		fragments.addTab(getTagFragment(savedInstanceState),
				getString(navTitleIds[4]), navKeys[4]);

		getSwipeDelegate().setSwipeEnabled(true);
		getSwipeDelegate().setPages(fragments);

	}

	private DelegateFragment getFlowFragment(Bundle savedInstanceState) {
		// On restore, the helper reuses the child fragment the manager recreated under its navKeys
		// tag. A new one is built only when none was found, and it gets this fragment's arguments.
		if (savedInstanceState != null) {
			subFragments[0] = (DiscoverySubFragmentBase) getChildFragmentManager()
					.findFragmentByTag(navKeys[0]);
		}
		if (subFragments[0] == null) {
			subFragments[0] = new DiscoveryFlowFragment();
			subFragments[0].setArguments(getArguments());
		}
		return subFragments[0];
	}

	private DelegateFragment getRecFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			subFragments[1] = (DiscoverySubFragmentBase) getChildFragmentManager()
					.findFragmentByTag(navKeys[1]);
		}
		if (subFragments[1] == null) {
			subFragments[1] = new DiscoveryRecFragment();
			subFragments[1].setArguments(getArguments());
		}

		return subFragments[1];
	}

	private DelegateFragment getRankFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			subFragments[2] = (DiscoverySubFragmentBase) getChildFragmentManager()
					.findFragmentByTag(navKeys[2]);
		}
		if (subFragments[2] == null) {
			subFragments[2] = new DiscoveryRankFragment();
			subFragments[2].setArguments(getArguments());
		}

		return subFragments[2];
	}

	private DelegateFragment getSingerFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			subFragments[3] = (DiscoverySubFragmentBase) getChildFragmentManager()
					.findFragmentByTag(navKeys[3]);
		}
		if (subFragments[3] == null) {
			subFragments[3] = new DiscoverySingerFragment();
			subFragments[3].setArguments(getArguments());
			// Puts an identifier into the singer tab's arguments bundle.
			subFragments[3].getArguments().putString(
					"key_custom_identifier", "歌手");
		}
		// This applies to both restored and new singer fragments, and only when opened from
		// favourites.
		if (subFragments[3] instanceof DiscoverySingerFragment && fromMyFav) {
			((DiscoverySingerFragment) subFragments[3])
					.setScrollTopEnabled(fromMyFav);
		}
		return subFragments[3];
	}

	private DelegateFragment getTagFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			subFragments[4] = (DiscoverySubFragmentBase) getChildFragmentManager()
					.findFragmentByTag(navKeys[4]);
		}
		if (subFragments[4] == null) {
			subFragments[4] = new DiscoveryTagFragment();
			subFragments[4].setArguments(getArguments());
		}

		return subFragments[4];
	}

	private void selectTab(int tab) {
		// An out-of-range tab is ignored; it is logged only in debug builds.
		if (tab < 0 || tab >= subFragments.length) {
			if (DebugLog.isDebug) {
				DebugLog.log("BLUE",
						"DiscoveryMainFragment switching to a unknown tab");
			}

			return;
		}

		// Selecting the current tab again does nothing, so no duplicate stat or callbacks are
		// sent.
		if (tab == currentTab) {
			return;
		}

		// The stat is sent before currentTab changes, and every non-null sub-fragment hears about
		// the new tab.
		reportTabStat(tab);
		currentTab = tab;

		for (DiscoverySubFragmentBase f : subFragments) {
			if (f != null) {
				f.onTabChanged(tab);
			}
		}

		// These casts depend on slots 0 and 1 holding the types that getFlowFragment and
		// getRecFragment create.
		DiscoveryFlowFragment flow = (DiscoveryFlowFragment) subFragments[0];
		DiscoveryRecFragment rec = (DiscoveryRecFragment) subFragments[1];

		// Tab 0 runs the flow header animation and stops rec scrolling, tab 1 does the reverse,
		// and every other tab stops both.
		if (tab == 0) {
			if (flow != null) {
				flow.startHeaderAnim();
			}

			if (rec != null) {
				rec.onScrollStop();
			}
		} else if (tab == 1) {
			if (rec != null) {
				rec.onScrollStart();
			}

			if (flow != null) {
				flow.stopHeaderAnim();
			}
		} else {
			if (rec != null) {
				rec.onScrollStop();
			}

			if (flow != null) {
				flow.stopHeaderAnim();
			}
		}
	}

	@Override
	protected void onSkinColorChanged() {
		super.onSkinColorChanged();
	}

	private void reportTabStat(int tab) {
		// Tab 5 gets an event but no tab name, so no "/乐库/" path is set for it. With five tabs,
		// selectTab never passes 5.
		EasyTraceIds eventId = EasyTraceIds.DISCOVERY_TAB_REC;
		String tabName = null;
		switch (tab) {
			case 0:
				tabName = "示例号";
				eventId = FlowTraceEvent.dogAccountTabClick;
				break;
			case 1:
				eventId = EasyTraceIds.DISCOVERY_TAB_REC;
				tabName = "推荐";
				break;
			case 2:
				eventId = EasyTraceIds.DISCOVERY_TAB_RANK;
				tabName = "排行";
				break;
			case 3:
				eventId = EasyTraceIds.DISCOVERY_TAB_SINGER;
				tabName = "歌手";
				break;
			case 4:
				eventId = EasyTraceIds.DISCOVERY_TAB_TAG;
				tabName = "分类";
				break;
			case 5:
				eventId = EasyTraceIds.DISCOVERY_TAB_EXTRA;
				break;
		}
		EasyTraceTask task = new EasyTraceTask(getContext(), eventId);
		if (!TextUtils.isEmpty(tabName)) {
			task.setFo("/乐库/" + tabName);
		}
		BackgroundServiceUtil.trackTask(task);
		// The extra first-show event goes only to the tag tab, the first time it is selected.
		if (tabFirstShow[tab]) {
			switch (tab) {
				case  4:
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DISCOVERY_TAB_TAG_FIRST_SHOW));
					break;
			}
		}
		tabFirstShow[tab] = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The outgoing tab is told first, while currentTab still points to it; selectTab then
		// switches.
		if (position != currentTab) {
			subFragments[currentTab].onTabUnselected();
		}
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void onPageUnselected(int position) {
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		// Skin changes reach only sub-fragments that report isAlive.
		for (DiscoverySubFragmentBase f : subFragments) {
			if (f != null && f.isAlive()) {
				f.onSkinUpdate();
			}
		}
	}

	@Override
	public DelegateFragment getHostFragment() {
		// Gives sub-fragments this fragment as their host through HostProvider.
		return this;
	}
}
