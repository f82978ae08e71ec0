/*
 * Shows concerts for one city, with a row of singer avatars above the list, and offers nearby
 * cities or a city picker when the city has none. After the view is built, an io-thread Rx task
 * resolves the city and loads recent cities, then calls onFragmentShow, which starts
 * refreshConcerts. Every load goes as message 1 to WorkHandler on a private HandlerThread. That
 * handler queries the offline loader and, if the city is empty, posts itself message 2 to query
 * the online loader by province. Results return to UiHandler as messages 1–4. cityName,
 * provinceName, recentCities, needsRefresh and requestStartTime are read and written from both
 * threads.
 */
package com.zaltatro.android.concerts.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.adapter.ConcertAdapter;
import com.zaltatro.android.concerts.adapter.ConcertSingerAdapter;
import com.zaltatro.android.concerts.cache.ConcertCityCache;
import com.zaltatro.android.concerts.entity.CityCount;
import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.android.concerts.entity.ConcertData;
import com.zaltatro.android.concerts.entity.ConcertsCacheEntry;
import com.zaltatro.android.concerts.entity.ConcertsResult;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.event.CityChangeEvent;
import com.zaltatro.android.concerts.protocol.OfflineConcertLoader;
import com.zaltatro.android.concerts.loader.OnlineConcertLoader;
import com.zaltatro.android.musiczone.edit.CityPickerBuilder;
import com.zaltatro.android.netmusic.discovery.ui.OnScrollListenerAdapter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.module.fm.FmModuleManager;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.framework.statistics.kpi.ConcertsTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 线下演出
 */
public class ConcertsMainFragment extends DelegateFragment
		implements View.OnClickListener, PageLifecycle {
	private static final String TAG = ConcertsMainFragment.class.getName();
	/**
	 * Measured size of the list minus its title header, filled by syncListLayout and copied onto
	 * footerLayout so the footer hint fills the visible list area.
	 */
	private int listWidth;
	private int listHeight;
	private final int threadPriority = 3;
	/**
	 * Runs on workThread and does the loading; uiHandler is created in onCreate on the main thread
	 * and applies results to views.
	 */
	private WorkHandler workHandler;
	private UiHandler uiHandler;
	private HandlerThread workThread;

	// 列表头部歌手一般显示一行，一行显示数量上限
	private static int singerVisibleMaxCount;
	// 刷新控件
	private PullToRefreshListView refreshListView;
	private LinearLayout footerLayout;
	private ImageView refreshImage;
	private TextView refreshText;
	private Button refreshButton;
	private ListView listView;
	private View loadingBar;
	private View titleView;
	private View singerHeadView;
	private View playingBarFooter;
	private HScrollFixRecyclerView singerRecycler;
	private TextView cityText;
	// 数据
	private ConcertAdapter concertAdapter;
	private ConcertSingerAdapter singerAdapter;
	private CityPickerBuilder cityDataManager;
	// 城市名称，如果是省级城市，需要去掉“省”
	private String cityName;
	private String provinceName;
	private String locationCity = "未知位置";
	/**
	 * Most recent city is last: refreshConcerts moves the current city to the end, and the work
	 * thread saves the list before each load.
	 */
	private ArrayList<String> recentCities = new ArrayList<String>();
	// 视图初始化完成且尚未开始加载时为true
	private boolean viewReady;

	// 统计：请求开始时间
	private long requestStartTime;
	// 统计刷新操作
	private boolean fromRefresh = false;
	// 统计是否需要上报
	private boolean needsRefresh = true;
	/**
	 * Reused for every report; reportStatistics sets its fields again before each report.
	 */
	private ApmTracker statistics = new ApmTracker(
			ApmDataEnum.APM_KAN_ENTER_SHOW_TAB);
	/**
	 * Collected so onDestroyView can unsubscribe them and no callback reaches the destroyed views.
	 */
	private ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();

	// 点击演出项，进入演出详情页
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tip and early return depend only on isIpForbidden(); the concert is looked up
			// only when the check passes.
			if (!IpCheckHelper.isIpForbidden()) {
				IpCheckHelper.showForbiddenTip(1011);
				return;
			}
			// The adapter stores the row position in the clicked view's tag, so the tag must be an
			// Integer.
			Concert item = concertAdapter.getItem((Integer) view
					.getTag());
			if (DebugLog.isEnabled) {
				DebugLog.info("Concert", item.toString());
			}
			openConcertDetails(item.getItemId(), item.getSingers(), "看/演出/演出详情页");
		}
	};
	/**
	 * Only pull-down is handled; it reloads the current city and leaves requestStartTime
	 * unchanged, so it reports statistics only if an earlier request has not yet reported.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
					getString(R.string.pull_to_refresh_pull));
			refreshConcerts();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	// 点击列表头歌手
	private ConcertSingerAdapter.OnSingerClickListener singerClickListener = new ConcertSingerAdapter.OnSingerClickListener() {
		@Override
		public void onSingerClick(int index, ConcertSinger singer) {
			if (!IpCheckHelper.isIpForbidden()) {
				IpCheckHelper.showForbiddenTip(1011);
				return;
			}

			// Details expect a list of performers, so the single tapped singer is wrapped in a
			// one-element list.
			ArrayList<ConcertSinger> singers = new ArrayList<ConcertSinger>();
			singers.add(singer);
			openConcertDetails(singer.getItemId(), singers, "看/演出/歌手头像/演出详情页");
		}
	};

	/**
	 * 布局完成后同步列表尺寸，用于撑开底部提示布局
	 */
	private ViewTreeObserverRegister layoutRegister;
	// 从消息中心进入
	private boolean isFromMessage = false;
	// 从通知栏进入
	private boolean isFromNotification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens in onCreate and removal in onDestroy, so city changes picked while
		// this view is destroyed are still received.
		registerEventBus();
		initHandlers();
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "onCreate");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kg_concerts_main_layout,
				container, false);
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "onCreateView");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "onViewCreate");
		}

		enableTitleDelegate(null);
		initDelegates();

		getTitleDelegate().setBackVisibility(android.view.View.GONE);
		getTitleDelegate().setTitle("演出");
		getTitleDelegate().setMenuVisible(false);

		// Arguments must be present; the message-center and notification flags may push a list or
		// detail page on top of this one while it still loads its own data.
		handleArguments(view);
		initViews();
		// viewReady must be true before loadCityData's callback runs onFragmentShow, otherwise no
		// first load starts.
		viewReady = true;

		// City resolution reads the FM module, user data and cache files, so it runs off the main
		// thread.
		loadCityData();
	}

	/**
	 * Both entry paths forward the same item id and performers; jumpType 2 opens the list page, 1
	 * opens the detail page, and any other value opens nothing. key_from_type is 1 from the
	 * message center and 2 from a notification.
	 */
	private void handleArguments(View view) {
		isFromMessage = getArguments().getBoolean(
				"key_is_from_msg_conter");
		isFromNotification = getArguments()
				.getBoolean("key_is_from_notification");
		int jumpType = getArguments().getInt(
				"key_jump_from_msg_type");
		//消息中心推送过来的消息
		if (isFromMessage) {
			int itemId = getArguments().getInt(
					"key_item_id");
			ArrayList<? extends Parcelable> items = getArguments()
					.getParcelableArrayList(
							"key_item_performers");
			Bundle bundle = new Bundle();
			bundle.putInt("key_item_id", itemId);
			bundle.putParcelableArrayList(
					"key_item_performers",
					(ArrayList<ConcertSinger>) items);
			
			// Only the detail page also gets an extra_key_from path string; the list page gets
			// none.
			if (jumpType == 2) {
				//跳转到列表页
				bundle.putInt("key_from_type", 1);
				startFragmentWithContinuous(ConcertListFragment.class, bundle);
			} else if (jumpType == 1) {
				//跳转到详情页
				bundle.putInt("key_from_type", 1);
				bundle.putString("extra_key_from", "侧边栏/消息中心/通知/演出资讯/演出详情页");
				startFragmentWithContinuous(ConcertsDetailsFragment.class, bundle);
			}
		} else if(isFromNotification){
			//通知栏发送过来的消息
			int itemId = getArguments().getInt(
					"key_item_id");
			ArrayList<? extends Parcelable> items = getArguments()
					.getParcelableArrayList(
							"key_item_performers");
			Bundle bundle = new Bundle();
			bundle.putInt("key_item_id", itemId);
			bundle.putParcelableArrayList(
					"key_item_performers",
					(ArrayList<ConcertSinger>) items);
			
			if (jumpType == 2) {
				// 跳转到列表页
				bundle.putInt("key_from_type", 2);
				startFragmentWithContinuous(ConcertListFragment.class, bundle);
			} else if (jumpType == 1) {
				// 跳转到详情页
				bundle.putInt("key_from_type", 2);
				bundle.putString("extra_key_from", "通知中心推送消息/演出详情页");
				startFragmentWithContinuous(ConcertsDetailsFragment.class, bundle);
			}
		}
	}

	private void loadCityData() {
		// resolveCity and loadCities run on the io scheduler; the result is delivered on the main
		// thread, where views may be touched.
		Subscription subscription = Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
			@Override
			public void call(Subscriber<? super ArrayList<String>> subscriber) {
				// 解析城市名称
				resolveCity();

				ArrayList<String> cities = ConcertCityCache.loadCities();
				subscriber.onNext(cities);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<ArrayList<String>>() {
			@Override
			public void call(ArrayList<String> cities) {
				recentCities = cities;
				// The first load starts here, after cityName is known, via onFragmentShow.
				updateCityText();
				// 加载演出数据
				onFragmentShow();
			}
		});
		// Kept so unsubscribeAll cancels the main-thread callback if the view is destroyed first.
		subscriptions.add(subscription);
	}

	private void unsubscribeAll() {
		for (Subscription s : subscriptions) {
			s.unsubscribe();
		}
	}

	/**
	 * Registers a one-shot global layout listener; layoutRegister holds only the register made
	 * most recently, and is cleared only if it is still that one.
	 */
	private void syncListLayout(final View view) {
		final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
		layoutRegister = register;
		register.register(view, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregistered on the first callback, so the size is captured once per view.
				register.unregister();
				if (layoutRegister == register) {
					layoutRegister = null;
				}
				// For the list view, the height stored excludes the title header; for example, a
				// 1200 px list with a 150 px title gives listHeight 1050.
				if (view.getId() == listView.getId()) {
					listWidth = listView.getMeasuredWidth();
					listHeight = listView.getMeasuredHeight()
							- titleView.getMeasuredHeight();
				}
				// For the footer, the last stored list size is applied so the hint area covers the
				// list below the title.
				if (view.getId() == footerLayout.getId()) {
					ViewGroup.LayoutParams layoutParams = footerLayout
							.getLayoutParams();
					layoutParams.width = listWidth;
					layoutParams.height = listHeight;
					footerLayout.setLayoutParams(layoutParams);
				}
			}
		});
	}

	private void refreshConcerts() {
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "线下演出——开始加载");
		}
		// Cleared so a later onFragmentShow does not start a second initial load.
		viewReady = false;

		// During a pull-down the pull header is already showing, so the loading bar state is
		// skipped.
		if (!refreshListView.isRefreshing()) {
			showState(0);
		}

		// 检测网络是否可用
		if (!DisplayUtils.isNetworkAvailable(getContext())) {
			showToast(R.string.no_network);
		}

		// The network and login checks only show a toast or dialog; the load below is queued
		// either way.
		if (!LoginManager.isLoggedIn()) {
			DisplayUtils.showLoginDialog(getContext());
		}

		// Remove-then-add keeps each city once and moves the current one to the end; for example
		// [A, B, C] with cityName B becomes [A, C, B].
		if (recentCities.contains(cityName)) {
			recentCities.remove(cityName);
		}
		recentCities.add(cityName);

		// Message 1 makes the work thread save recent cities, resolve the province and query the
		// offline loader.
		workHandler.sendEmptyMessage(1);
	}

	private String readCachedCity() {
		File[] cacheFiles = FileUtils.listFilesByFilter(CommonConstants.CONCERT_CACHE_DIR, new ConcertsCacheEntry());
		// The cache file is named after its city (city + ".concert"); the first match gives the
		// city. With no match or no directory, this returns an empty string.
		if (cacheFiles != null && cacheFiles.length > 0) {
			String name = cacheFiles[0].getName();
			return name.substring(0, name.length() - ConcertsCacheEntry.SUFFIX.length());
		} else {
			return "";
		}
	}

	/**
	 * id must be a decimal integer string, because Integer.parseInt throws NumberFormatException
	 * otherwise.
	 */
	private void openConcertDetails(final String id,
			final ArrayList<ConcertSinger> singers, String from) {
		boolean hasSingers = singers != null && singers.size() > 0;
		Bundle bundle = new Bundle();
		// Performers are added only when the list is non-empty; key_from_type is 5 for both entry
		// points on this page.
		bundle.putInt("key_item_id", Integer.parseInt(id));// 添加id
		bundle.putString("extra_key_from", from);
		bundle.putInt("key_from_type", 5);
		if (hasSingers) {
			bundle.putParcelableArrayList("key_item_performers",
					singers);
		}
		startFragment(ConcertsDetailsFragment.class, bundle);
	}

	/**
	 * Builds the list with the title header, the singer header (added later only when there are
	 * singers) and the playing-bar footer. The refresh footer is inflated here but attached only
	 * by showState(2).
	 */
	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.kg_concert_result_listview);
		refreshListView.setFriction(1.8f);
		listView = refreshListView.getRefreshableView();
		// Both the list and the footer are measured once after layout; syncListLayout copies the
		// list's size onto the footer.
		syncListLayout(listView);
		concertAdapter = new ConcertAdapter(this);
		loadingBar = findViewById(R.id.loading_bar);
		footerLayout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.refresh_layout, null);
		// Each call replaces layoutRegister, so after this line only the footer's register is
		// tracked.
		syncListLayout(footerLayout);
		refreshImage = (ImageView) footerLayout
				.findViewById(R.id.refresh_bar_image);
		refreshText = (TextView) footerLayout
				.findViewById(R.id.refresh_bar_text);
		refreshButton = (Button) footerLayout.findViewById(R.id.btn_refresh);
		adjustRefreshImageSize();
		refreshButton.setOnClickListener(this);
		titleView = LayoutInflater.from(getContext()).inflate(
				R.layout.kg_concerts_main_title_layout, listView, false);
		// The title header stays on the list for good; showState and showConcerts remove and add
		// only the singer header.
		listView.addHeaderView(titleView);
		cityText = (TextView) titleView
				.findViewById(R.id.kg_concerts_main_title_location_text);
		((View)titleView.findViewById(R.id.kg_concert_city_layout)).setOnClickListener(this);
		singerAdapter = new ConcertSingerAdapter(getContext(),
				R.layout.kg_concerts_main_singer_head_item_layout);
		singerAdapter.setOnSingerClickListener(singerClickListener);
		singerHeadView = LayoutInflater.from(getContext()).inflate(
				R.layout.kg_concerts_main_head_layout, listView, false);
		singerRecycler = (HScrollFixRecyclerView) singerHeadView
				.findViewById(R.id.recyclerview);
		singerRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		singerRecycler.setAdapter(singerAdapter);
		// The singer row scrolls sideways, so it is registered as an ignored view, presumably so
		// the page's own gestures leave it alone.
		addIgnoredView(singerHeadView);

		// footer
		playingBarFooter = getLayoutInflater().inflate(
				R.layout.playing_bar_list_footer, null);
		listView.addFooterView(playingBarFooter);

		refreshListView.setOnRefreshListener(refreshListener);
		concertAdapter.setOnConcertClickListener(itemClickListener);
		listView.setOnItemClickListener(null);
		listView.setOnLongClickListener(null);
		listView.setOnScrollListener(scrollListener);
		// cityName is usually still null here; loadCityData's callback sets the text again once
		// the city is resolved.
		updateCityText();
	}

	private void adjustRefreshImageSize() {
		int screenWidth = DisplayUtils.getScreenSize(KGCommonApplication.getContext())[0];
		// Only small screens shrink the image, to a square two-fifths of the screen width; for
		// example a 480 px width gives a 192 px square.
		if (screenWidth <= 480) {
			ViewGroup.LayoutParams params = refreshImage.getLayoutParams();
			params.width = (screenWidth * 2) / 5;
			params.height = params.width;
			refreshImage.setLayoutParams(params);
		}
	}

	private void updateCityText() {
		cityText.setText(cityName);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.kg_concert_city_layout) {
			openCityPicker();

		} else if (id == R.id.btn_refresh) {
			fromRefresh = true;// 标志位,刷新开始计时
			needsRefresh = true;// 刷新，允许上报
			requestStartTime = System.currentTimeMillis();
			refreshConcerts();

		} else if (id == R.id.kg_concert_check_other_btn) {
			openCityPicker();

		}
	}

	/**
	 * 按状态切换加载条和底部提示：0加载中，1加载完成，2显示底部提示
	 */
	private void showState(int state) {
		loadingBar.setVisibility(state == 0 ? View.VISIBLE
				: View.GONE);
		footerLayout.setVisibility(state == 2 ? View.VISIBLE
				: View.GONE);
		refreshListView.onRefreshComplete();
		// State 2 takes the playing-bar footer off and re-adds footerLayout, so the hint is
		// attached once and is last.
		if (state == 2) {
			listView.removeFooterView(playingBarFooter);
			listView.removeFooterView(footerLayout);
			listView.addFooterView(footerLayout);
		} else if (state == 0) {
			listView.removeFooterView(footerLayout);
		} else if (state == 1) {
			listView.removeFooterView(footerLayout);
			listView.removeFooterView(playingBarFooter);
			listView.addFooterView(playingBarFooter);
		}
		// While loading or showing a hint, the singer header and adapter are dropped; showConcerts
		// attaches them again.
		if (state == 2
				|| state == 0) {
			listView.removeHeaderView(singerHeadView);
			listView.setAdapter(null);
		}
	}

	/**
	 * The three nearby-city buttons, looked up lazily from otherCityView the first time
	 * showOtherCities runs.
	 */
	private Button[] otherCityButtons;

	/**
	 * Needs otherCityView, so it must run after showOtherCityHint; UiHandler message 3 calls them
	 * in that order.
	 */
	private void showOtherCities(ArrayList<CityCount> cities) {
		if (otherCityButtons == null) {
			otherCityButtons = new Button[3];
			otherCityButtons[0] = (Button) otherCityView
					.findViewById(R.id.kg_concert_other_city_1);
			otherCityButtons[1] = (Button) otherCityView
					.findViewById(R.id.kg_concert_other_city_2);
			otherCityButtons[2] = (Button) otherCityView
					.findViewById(R.id.kg_concert_other_city_3);
			otherCityButtons[0].setOnClickListener(otherCityClickListener);
			otherCityButtons[1].setOnClickListener(otherCityClickListener);
			otherCityButtons[2].setOnClickListener(otherCityClickListener);
		}
		// Fills at most three buttons with "city count场" and tags each with the city name;
		// remaining buttons are hidden. For example two cities leave button 2 gone, and five
		// cities show only the first three.
		int index = 0;
		for (CityCount city : cities) {
			if (index >= 3) {
				break;
			}
			int count = city.getCount();
			otherCityButtons[index].setText(city.getCity() + " " + count + "场");
			otherCityButtons[index].setTag(city.getCity());
			otherCityButtons[index].setVisibility(View.VISIBLE);
			index++;
		}
		for (; index < 3; ++index) {
			otherCityButtons[index].setVisibility(View.GONE);
		}
	}

	private View.OnClickListener otherCityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button tag set in showOtherCities is the new city; the reload keeps
			// requestStartTime as it was.
			cityName = (String) view.getTag();
			refreshConcerts();
			updateCityText();
		}
	};

	private View otherCityView;

	/**
	 * Shows the nearby-city buttons and hides the single "check other city" view; the two footer
	 * hints never show together.
	 */
	private void showOtherCityHint() {
		if (otherCityView == null) {
			otherCityView = LayoutInflater.from(getContext()).inflate(
					R.layout.kg_concerts_recommend_other_city_buttons,
					footerLayout, false);
		}
		// Inflated once and added to footerLayout only when it has no parent, because adding a
		// child that already has a parent throws.
		if (otherCityView.getParent() == null) {
			footerLayout.addView(otherCityView);
		}
		showState(2);
		refreshImage.setVisibility(View.GONE);
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		refreshText.setText(cityName
				+ "暂时没有线下演出哦，\n看看附近其他城市？");
		otherCityView.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		if (checkOtherCityView != null) {
			checkOtherCityView.setVisibility(View.GONE);
		}
	}

	private View checkOtherCityView;

	/**
	 * Used when neither the city nor its province has concerts; clicks go to this fragment's
	 * onClick, which handles the check-other button by opening the city picker.
	 */
	private void showCheckOtherCityHint() {
		if (checkOtherCityView == null) {
			checkOtherCityView = LayoutInflater.from(getContext()).inflate(
					R.layout.kg_concerts_check_other_city_button, footerLayout,
					false);
			checkOtherCityView.setOnClickListener(this);
		}
		if (checkOtherCityView.getParent() == null) {
			footerLayout.addView(checkOtherCityView);
		}
		showState(2);
		refreshImage.setVisibility(View.GONE);
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		refreshText.setText(cityName
				+ "暂时没有线下演出哦，\n看看附近其他城市？");
		refreshButton.setVisibility(View.GONE);
		checkOtherCityView.setVisibility(View.VISIBLE);
		if (otherCityView != null) {
			otherCityView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the error image, retry text and refresh button, and hides both city hints; refresh
	 * then goes through onClick, which also restarts statistics timing.
	 */
	private void showNetworkError() {
		showState(2);
		refreshImage.setVisibility(View.VISIBLE);
		refreshImage.setImageResource(R.drawable.icon_network_error);
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		refreshText.setText(getString(R.string.commond_retry_title));
		refreshButton.setVisibility(View.VISIBLE);
		if (checkOtherCityView != null) {
			checkOtherCityView.setVisibility(View.GONE);
		}
		if (otherCityView != null) {
			otherCityView.setVisibility(View.GONE);
		}
	}

	/**
	 * Registration goes through EventBusKeys with ConcertCityFragment's name, while removal uses
	 * EventBus.getDefault() directly.
	 */
	private void registerEventBus() {
		EventBusKeys.register(getActivity().getClassLoader(),
				ConcertCityFragment.class.getName(), this);
	}

	private void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread; an empty city is ignored, any other city replaces cityName and
	 * starts a load.
	 */
	public void onEventMainThread(CityChangeEvent event) {
		if (!TextUtils.isEmpty(event.getCity())) {
			cityName = event.getCity();
			updateCityText();
			refreshConcerts();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (singerAdapter != null) {
			singerAdapter.release();
		}
		// The hint views outlive the view hierarchy in their fields; detaching them lets a new
		// footerLayout adopt them after the view is recreated.
		if (footerLayout != null) {
			if (otherCityView != null) {
				footerLayout.removeView(otherCityView);
			}
			if (checkOtherCityView != null) {
				footerLayout.removeView(checkOtherCityView);
			}
		}
		unsubscribeAll();
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "onDestroyView");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 退出
		releaseHandlers();
		// Handlers are released here, not in onDestroyView, because they were created in onCreate
		// and survive view recreation.
		unregisterEventBus();
		if (DebugLog.isEnabled) {
			DebugLog.debug("pxfd", "onDestroy");
		}
	}

	// 解析当前城市和定位城市
	private void resolveCity() {
		// FM模块
		String city = FmModuleManager.getInstance().getCurrentCity();
		// Order of choice: FM module city, which is also the located city, then the user's city,
		// then 北京.
		if (TextUtils.isEmpty(city)) {
			UserData userData = UserDataUtil.getCurrentUserData();
			if (userData != null) {
				city = userData.getCity();
			}
			if (TextUtils.isEmpty(city)) {
				city = "北京";
			}
		} else {
			// locationCity changes only when the FM module supplies a city; otherwise it keeps its
			// previous or default value.
			locationCity = city;
		}
		// 无网络或未登录时，优先使用缓存的城市
		if (!DisplayUtils.isNetworkAvailable(getContext())
				|| !LoginManager.isLoggedIn()) {
			// When offline or logged out, a city taken from a cache file name overrides the chosen
			// one, presumably so data cached for it can be shown.
			String cached = readCachedCity();
			if (!TextUtils.isEmpty(cached)) {
				city = cached;
			}
		}
		// Both names are stripped the same way, so they match entries in recentCities and in the
		// city picker.
		cityName = stripCitySuffix(city);
		locationCity = stripCitySuffix(locationCity);
	}

	/**
	 * Removes every 省 if present, otherwise every 市; for example 广东省 becomes 广东 and 北京市 becomes
	 * 北京. Null or empty is returned unchanged.
	 */
	private String stripCitySuffix(String cityName) {
		if (TextUtils.isEmpty(cityName)) {
			return cityName;
		}
		if (cityName.contains("省")) {
			return cityName.replace("省", "");
		} else if (cityName.contains("市")) {
			return cityName.replace("市", "");
		} else {
			return cityName;
		}
	}

	/**
	 * Runs on the work thread before each offline query; the result feeds the online nearby-city
	 * query in WorkHandler message 2.
	 */
	private void resolveProvince() {
		ensureCityData();
		HashMap<String, ArrayList<String>> maps = cityDataManager.getCityMap();
		// break exits only the inner loop, so when several provinces list a matching city the last
		// one iterated wins. If none matches, provinceName keeps its previous value.
		for (String province : maps.keySet()) {
			ArrayList<String> cityList = maps.get(province);
			if (!TextUtils.isEmpty(cityName)) {
				// 避免有的记录的城市名是市级城市，不带"市",而获取到的省对应的城市带"市"
				for (String city : cityList) {
					// contains lets a stored 北京 match a listed 北京市.
					if (city.contains(cityName)) {
						provinceName = stripCitySuffix(province);
						break;
					}
				}
			}
		}
	}

	private OnScrollListenerAdapter scrollListener = new OnScrollListenerAdapter() {
		@Override
		public void onScrollStateChange(int state) {
			// Glide requests pause while the finger drags the list and resume on fling or idle.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					|| state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Glide.with(
						ConcertsMainFragment.this).resumeRequests();
			} else if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				Glide.with(
						ConcertsMainFragment.this).pauseRequests();
			}
		}

	};

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		//判断皮肤
		if (isFromMessage) {
			// The skin background is applied only when the page was opened from the message
			// center.
			findViewById(R.id.main_layout)
					.setBackgroundDrawable(
							SkinEngine.getInstance().getPageBackground(
									SkinPage.MAIN));
		}
	}

	@Override
	public void onPageStateChanged(int newState) {
	}

	@Override
	public void onFragmentShow() {
		// True only between onViewCreated and the first refresh, so later shows do not reload; the
		// start time set here is what reportStatistics measures from.
		if (viewReady) {
			requestStartTime = System.currentTimeMillis();
			refreshConcerts();
		}
	}

	@Override
	public void onMainTabPause() {
	}

	@Override
	public void onMainTabResume() {
	}

	@Override
	public void onFragmentStop() {
	}

	@Override
	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	/**
	 * 根据屏幕宽度计算头部歌手一行可见的最大数量，至少为3
	 */
	private void updateSingerVisibleCount() {
		// singerVisibleMaxCount is static and at least 3 once computed, so the calculation runs
		// once per process.
		if (singerVisibleMaxCount >= 3) {
			return;
		}
		int listWidth = DisplayUtils.getScreenSize(KGApplication.getContext())[0];
		float singerItemWidth = 71.0f;
		// Divides screen width by a 71 dp item; for example a 1080 px screen where 71 dp is 213 px
		// gives 5, and a result below 3 is raised to 3.
		int count = (int) (((float) listWidth) / DisplayUtils.dipToPx(KGApplication.getContext(),
				singerItemWidth));
		singerVisibleMaxCount = Math.max(3, count);
		if (DebugLog.isEnabled) {
			DebugLog.info("jordanmills", "SINGER_VISIBLE_MAX_COUNT@" + singerVisibleMaxCount);
		}
	}

	/**
	 * 将演出列表中的歌手合为一列，删除重复歌手
	 */
	private static ConcertData buildSingerList(ArrayList<Concert> concerts) {
		// Singers are keyed by getKey, so a singer in several concerts appears once, and a later
		// concert's entry replaces an earlier one with the same key.
		HashMap<String, ConcertSinger> singers = new HashMap<String, ConcertSinger>();
		for (Concert concert : concerts) {
			ArrayList<ConcertSinger> cSingers = concert.getSingers();
			if (CollectionUtils.isEmpty(cSingers)) {
				continue;
			}
			for (ConcertSinger cSinger : cSingers) {
				singers.put(cSinger.getKey(), cSinger);
			}
		}
		ArrayList<ConcertSinger> list = new ArrayList<ConcertSinger>(
				singers.values());
		// Sorted by ConcertSinger's natural order; the returned data carries both the singer list
		// and the unchanged concert list.
		Collections.sort(list);
		ConcertData data = new ConcertData();
		data.setSingers(list);
		data.setConcerts(concerts);
		return data;
	}

	/**
	 * Runs on the main thread from UiHandler message 1 and switches the list to the loaded state.
	 */
	private void showConcerts(ArrayList<Concert> concerts,
			ArrayList<ConcertSinger> singers) {
		refreshListView.onRefreshComplete();
		// The adapter is detached before the header is changed and re-attached afterwards, since
		// older ListView versions accept header changes only before setAdapter.
		listView.setAdapter(null);
		listView.removeHeaderView(singerHeadView);
		singerAdapter.setSingers(singers);
		singerAdapter.notifyDataSetChanged();
		// The singer header appears only with more than one singer.
		if (singerAdapter.getItemCount() > 1) {
			listView.addHeaderView(singerHeadView);
		}
		// When there are more singers than fit on one row, the row takes over touch handling so it
		// can scroll sideways; it is always reset to the first singer.
		singerRecycler
				.setDisallowIntercept(singers != null
						&& singers.size() > singerVisibleMaxCount);
		singerRecycler.scrollToPosition(0);
		listView.setAdapter(concertAdapter);
		concertAdapter.setConcerts(concerts);
		concertAdapter.notifyDataSetChanged();
		showState(1);
	}

	// 负责启动工作线程
	private void initHandlers() {
		// Each part is created once per fragment; the work thread started here runs until
		// releaseHandlers quits its looper.
		if (workHandler == null) {
			workHandler = new WorkHandler(createWorkLooper(), this);
		}
		if (uiHandler == null) {
			uiHandler = new UiHandler(this);
		}
	}

	// 创建工作线程
	private Looper createWorkLooper() {
		// The priority comes from getWorkLooperThreadPriority; start() must run before getLooper
		// returns a looper.
		if (workThread == null) {
			workThread = new HandlerThread(TAG, getWorkLooperThreadPriority());
			workThread.start();
		}
		return workThread.getLooper();
	}

	/**
	 * 清除WorkHandler和UiHandler的全部消息，并退出工作线程
	 */
	private void releaseHandlers() {
		// Pending messages are removed before the looper quits, so no queued load runs after
		// onDestroy.
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			if (workHandler.getLooper() != null) {
				workHandler.getLooper().quit();
			}
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Passes the current city, located city and recent cities; the chosen city comes back as a
	 * CityChangeEvent.
	 */
	public void openCityPicker() {
		refreshListView.onRefreshComplete();
		Bundle bundle = new Bundle();
		bundle.putString("concert_cur_city", cityName);
		bundle.putString("concert_gps_city", locationCity);
		bundle.putStringArrayList("concert_recent_citys",
				recentCities);
		startFragment(ConcertCityFragment.class, bundle);
	}

	/**
	 * 城市数据未加载时才加载
	 */
	private void ensureCityData() {
		// Loads the city table only if either map is still missing; called on the work thread from
		// resolveProvince.
		if (cityDataManager == null) {
			cityDataManager = new CityPickerBuilder();
		}
		if (cityDataManager.getCityMap() == null
				|| cityDataManager.getProvinces() == null) {
			cityDataManager.loadCityData(getContext());
		}
	}

	/**
	 * 上报加载统计，每次请求开始后只上报一次
	 */
	private void reportStatistics(boolean isConnected, boolean hasCache,
			String initType) {
		// requestStartTime is set by onFragmentShow and the refresh button and reset to 0 below,
		// so each of those starts yields at most one report.
		if (requestStartTime > 0) {
			statistics
					.setState("115");
			if (fromRefresh) {// 刷新次数
				statistics.setRefresh(true);
				fromRefresh = false;
			}
			if (!StringUtils.isEmpty(initType)) {
				statistics.setErrorCode(initType);
			}
			statistics.setSuccess(isConnected);// 是否成功获取网络

			// The load type marks whether offline data came from the cache; success is reported
			// separately from isConnected.
			String type = hasCache ? "1"
					: "3";
			statistics.setLoadType(type);// 是否读取缓存

			if (!ApmReporter.getInstance().isEnabled()) {
				ApmReporter.getInstance().report(statistics, requestStartTime);
			} else {
				ApmReporter.getInstance().report(statistics, requestStartTime,
						System.currentTimeMillis());
			}

			// Cleared so the second reporting block in WorkHandler message 1, or a later load,
			// cannot report this request again.
			requestStartTime = 0;
		}
	}

	/**
	 * Static with a weak reference so queued messages do not keep the fragment alive; once it is
	 * collected, messages are dropped.
	 */
	@SuppressLint("HandlerLeak")
	private static class UiHandler extends Handler {
		private WeakReference<ConcertsMainFragment> fragmentRef = null;

		@SuppressWarnings("unchecked")
		public UiHandler(ConcertsMainFragment fragment) {
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConcertsMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			// 1 shows the list, 2 the check-other-city hint, 3 the nearby-city buttons, and 4 the
			// network error.
			switch (msg.what) {
			case 1:// 显示列表
				ConcertData data = (ConcertData) msg.obj;
				fragment.showConcerts(data.getConcerts(), data.getSingers());
				break;

			case 2:
				fragment.showCheckOtherCityHint();
				break;

			case 3:
				fragment.showOtherCityHint();
				fragment.showOtherCities((ArrayList<CityCount>) msg.obj);
				break;

			case 4:
				fragment.showNetworkError();
				break;
			}
		}
	}

	/**
	 * Bound to workThread's looper, so every case here runs off the main thread and posts its
	 * results to uiHandler.
	 */
	@SuppressLint("HandlerLeak")
	private static class WorkHandler extends Handler {
		private WeakReference<ConcertsMainFragment> fragmentRef = null;

		@SuppressWarnings("unchecked")
		public WorkHandler(Looper looper, ConcertsMainFragment fragment) {
			super(looper);
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConcertsMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case 1:

				// Saved before every query so the order set by refreshConcerts survives a restart.
				ConcertCityCache.saveRecentCities(fragment.recentCities);
				fragment.resolveProvince();// 根据选取的城市，获取省份
				ConcertsResult offlineResult = new ConcertsResult();
				OfflineConcertLoader offlineQuerier = new OfflineConcertLoader();
				// The offline loader fills offlineResult with a status and a concert list; only
				// status 1 with a non-null list counts as a result.
				offlineQuerier.loadConcerts(fragment.cityName, offlineResult);

				ArrayList<Concert> tmpConcerts = (ArrayList<Concert>) offlineResult.getConcerts();
				int tmpState = offlineResult.getStatus();
				String code = null;

				// A failed or missing result shows the network error; a non-empty list shows
				// concerts; an empty list queues message 2 on this same thread, which runs after
				// this case ends and uses the provinceName just resolved.
				if (tmpState != 1
						|| tmpConcerts == null) {
					fragment.uiHandler
							.sendEmptyMessage(4);
				} else if (tmpConcerts.size() > 0) {// 有线下演出
					fragment.updateSingerVisibleCount();
					ConcertData data = buildSingerList(tmpConcerts);
					fragment.uiHandler.obtainMessage(
							1, data)
							.sendToTarget();

					StatisticsDispatcher
							.dispatch(new ConcertsTask(
									fragment.getContext(), fragment.cityName,
									1));

					// code is still null here, so no error code is set for a successful load.
					fragment.reportStatistics(true,
							offlineQuerier.isCacheLoaded(), code);
					// Set false so the fallback reporting block below is skipped after a success.
					fragment.needsRefresh = false;

				} else {// 当前城市没有线下演出，查询附近城市
					fragment.workHandler
							.sendEmptyMessage(2);
				}

				// Reached for failures and empty cities while needsRefresh is true; needsRefresh
				// is set true only by the refresh button.
				if (fragment.needsRefresh) {
					// Status 1 or a parse failure counts as a data problem: a parse failure
					// appends 02 to the APM code, an empty list appends 01, and the load is
					// reported as failed without cache.
					if (offlineResult.getStatus() == 1
							|| offlineQuerier.isParseFailed()) {
						// 解析失败、缓存列表为空
						code = "";
						if (offlineQuerier.isParseFailed()) {
							code = fragment.statistics.getApmData().getCode()
									+ "02";

						} else if (tmpConcerts != null
								&& tmpConcerts.size() == 0) {
							code = fragment.statistics.getApmData().getCode()
									+ "01";
						}
						fragment.reportStatistics(false, false, code);
					} else {
						// 网络问题
						boolean hasCache = offlineQuerier.isCacheLoaded();
						code = !hasCache ? String.valueOf(ErrorClassifier
								.classify(offlineQuerier.getError())) : code;
						fragment.reportStatistics(hasCache, hasCache, code);
					}

					fragment.needsRefresh = false;
				}

				break;

			case 2:
				// Queries by provinceName; the result's list holds CityCount entries, the nearby
				// cities and their concert counts.
				ConcertsResult onlineResult = new ConcertsResult();
				new OnlineConcertLoader().loadConcerts(fragment.provinceName,
						onlineResult);

				ArrayList<CityCount> tmpCities = (ArrayList<CityCount>) onlineResult.getConcerts();
				// Failure shows the network error; a non-empty list shows up to three nearby
				// cities; an empty list shows the check-other-city hint. Each non-failure outcome
				// sends its own ConcertsTask type, 2 or 3.
				if (onlineResult.getStatus() != 1
						|| tmpCities == null) {
					fragment.uiHandler
							.sendEmptyMessage(4);

				} else if (tmpCities.size() > 0) {// 附近城市有线下演出
					StatisticsDispatcher
							.dispatch(new ConcertsTask(fragment.getContext(),
									fragment.cityName,
									2));

					// The CityCount list becomes msg.obj, which UiHandler casts back for
					// showOtherCities.
					fragment.uiHandler.obtainMessage(
							3,
							tmpCities).sendToTarget();
				} else {// 附近城市无演出

					StatisticsDispatcher
							.dispatch(new ConcertsTask(
									fragment.getContext(), fragment.cityName,
									3));

					// With no concerts in the city or its province, only the check-other-city hint
					// is shown.
					fragment.uiHandler
							.sendEmptyMessage(2);
				}

				break;
			}
		}
	}
}
