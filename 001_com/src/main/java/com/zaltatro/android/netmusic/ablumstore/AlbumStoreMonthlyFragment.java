/*
 * Shows a paged list of store albums under a header that reflects the user's login and music
 * package state, plus category and sort controls. requestAlbums posts GET_ALBUMS to LoadHandler on
 * a work looper, which fetches one page and passes the result to ResultHandler. ResultHandler
 * updates hasMore and page, then appends the albums to the adapter. Choosing a category or sort
 * order changes the category or sortType field and calls onRefresh, which resets page to 1 and
 * reloads. The fields page, category and sortType are written on the UI side and read by the
 * worker when it runs a fetch. onResume and every registered login or VIP broadcast refresh the
 * header.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.netmusic.ablumstore.adapter.StoreAlbumAdapter;
import com.zaltatro.android.netmusic.ablumstore.adapter.HeaderWrapperAdapter;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumCategory;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;
import com.zaltatro.android.netmusic.ablumstore.entity.MonthlyActionWindow;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.ablumstore.recommend.AlbumStoreAlbumsLoader;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.zaltatro.framework.service.util.BackgroundServiceUtil;
/**
 * 蝰蛇专享唱片界面
 */
public class AlbumStoreMonthlyFragment extends AbsAlbumStoreSubFragment 
	implements android.view.View.OnClickListener{
	
	/**
	 * Next page to fetch. reloadAlbums resets it to 1, and ResultHandler increments it only when
	 * the response is not the last page; after page 1 arrives with is_last_page 0, the next
	 * request asks for page 2.
	 */
	private int page = 1;  //page是从1开始的
	/**
	 * Category number sent to the loader, copied from selectedCategory in the menu listener: 0
	 * all, then 1, 2 and 3 for the other menu entries.
	 */
	private int category = 0;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built it in onViewCreated.
	 * The weak reference keeps queued messages from holding the fragment alive.
	 */
	private static class ResultHandler extends Handler {

        private final WeakReference<AlbumStoreMonthlyFragment> fragment;

        public ResultHandler(AlbumStoreMonthlyFragment fragment) {
            this.fragment = new WeakReference<AlbumStoreMonthlyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
        	AlbumStoreMonthlyFragment fragment = this.fragment.get();
            // Drops the result once the fragment is gone or no longer alive, so no views are
            // touched after teardown.
            if (fragment == null || !fragment.isAlive())
                return;
            
            if (msg.what == LoadHandler.GET_ALBUMS) {
            	AlbumStoreAlbumsEntity albumsEntity = (AlbumStoreAlbumsEntity) msg.obj;
            	// 网络获取数据失败
				if (albumsEntity == null || !albumsEntity.isSuccess()) {
					// On failure with nothing shown yet, the full error page appears. If albums
					// are already listed they stay, the footer hides, and hasMore is set true;
					// page was not advanced, so the next load asks for the same page again.
					if (fragment.albumAdapter == null || fragment.albumAdapter.isEmpty()) {
						fragment.showError();
					} else {
						if (BackgroundServiceUtil.isOnlineMode()) {
							fragment.showToast(R.string.kg_no_available_network);
						}
						fragment.hasMore = true;
						fragment.footerView.setVisibility(View.GONE);
					}
					return;
				}

				fragment.headerLayout.setVisibility(View.VISIBLE);
				
				// 设置hasMore和page（page是从1开始）
				if (albumsEntity.mAblums != null) {
					if (albumsEntity.getIs_last_page() == 1) {
						fragment.hasMore = false;
					} else {
						fragment.hasMore = true;
						fragment.page++;
					}
				}
				fragment.updateAlbums(albumsEntity.mAblums);
				fragment.hideLoading();
            }
        }
    }

    /**
     * Runs the blocking network fetch on the work looper passed in, away from the thread that owns
     * ResultHandler.
     */
    private static class LoadHandler extends Handler {
    	
    	private static final int GET_ALBUMS = 1;
    	
    	private final WeakReference<AlbumStoreMonthlyFragment> fragment;

		public LoadHandler(AlbumStoreMonthlyFragment fragment, Looper looper) {
			super(looper);
			this.fragment = new WeakReference<AlbumStoreMonthlyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
        	AlbumStoreMonthlyFragment fragment = this.fragment.get();
            if (fragment == null || !fragment.isAlive())
                return;
            if (msg.what == LoadHandler.GET_ALBUMS) {
            	// Reads page, category and sortType when the message runs, so a change made before
            	// then is picked up. Each page asks for 18 albums.
            	AlbumStoreAlbumsEntity albumsEntity = new AlbumStoreAlbumsLoader(fragment.getContext())
				.fetchAlbumsPage(fragment.page, 18, fragment.category, fragment.sortType);
            	Message result = fragment.resultHandler.obtainMessage();
                result.what = LoadHandler.GET_ALBUMS;
                result.obj = albumsEntity;
                // The result is posted only after waitForFragmentFirstStart returns.
                // removeMessages then drops any older undelivered result, so only the newest fetch
                // reaches ResultHandler.
                fragment.waitForFragmentFirstStart();
                fragment.resultHandler.removeMessages(LoadHandler.GET_ALBUMS);
                fragment.resultHandler.sendMessage(result);
            }
        }
    }

	private LoadHandler loadHandler;
	private ResultHandler resultHandler;
    
	private View headerView; //listview的headerView
	private View headerLayout;  //listview的headerView绑定的外层
	private View noLoginContainer; //未登录UI
	private View packageInfoContainer; //已登录UI
	private DrawabeRightTextView userNameView; //用户名
	private TextView packageInfoText; //用户蝰蛇套餐信息
	private Button openPackageButton; //开通蝰蛇套餐按钮
	
	private CategoryHolder headerHolder;
	private ListView albumList;
	private StoreAlbumAdapter albumAdapter;
	private HeaderWrapperAdapter wrapperAdapter;
	
	/**
	 * Sort codes passed as sortType. The default hot order matches the hot button that
	 * CategoryHolder preselects.
	 */
	private final int sortNew = 0;
	private final int sortHot = 1;
	private int sortType = sortHot; //默认为最热
	
	
	/**
	 * Index of the chosen menu entry. It highlights the entry in the popup and detects whether a
	 * new pick differs from the current one.
	 */
	private int selectedCategory = 0;
	private MonthlyActionWindow categoryWindow;
	private Menu categoryMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_ablum_store_monthly_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both handlers must exist before anything calls requestAlbums, which does nothing while
		// loadHandler is null.
		resultHandler = new ResultHandler(this);
		loadHandler = new LoadHandler(this, getWorkLooper());
		
		albumList = (ListView) findViewById(R.id.album_list);
		// Called twice, first with the list and then with the inflated header view. Each call
		// overwrites every header field, so the second call decides which views
		// refreshPackageState and ResultHandler will change.
		bindHeaderViews(albumList);
		// Builds the popup before the header holder, whose category click shows this window.
		initCategoryWindow();
		initHeaderView();
		bindHeaderViews(headerView);
		
		refreshPackageState();//刷新状态
		registerLoginReceiver(); //注册登陆广播
		
		albumAdapter = new StoreAlbumAdapter(this);
		wrapperAdapter = new HeaderWrapperAdapter(this, albumAdapter, DisplayUtils.dipToPx(getContext(), 10.0f), 
				getResources().getDimensionPixelOffset(R.dimen.position_icon_margin_left));
        listView.setAdapter(wrapperAdapter);
	}
	
	private void initHeaderView() {
		headerView = getContext().getLayoutInflater().inflate(R.layout.kg_ablum_store_monthly_fragment_header, listView, false);
		headerHolder = new CategoryHolder(headerView);
		listView.addHeaderView(headerView);
	}
	
	@Override
	protected void loadDataOnVisible() {
		super.loadDataOnVisible();
        // Loads at most once per pending flag. Without a network it shows the error page and hides
        // the header; the offline-mode dialog is checked separately.
        if (isReady() && pendingLoad) {
        	pendingLoad = false;
            if (DisplayUtils.isNetworkAvailable(getContext())) {
               showLoading();
               requestAlbums();
            } else {
            	showError();
            	headerLayout.setVisibility(View.GONE);
			}
            
			if (!BackgroundServiceUtil.isOnlineMode()) {
				DisplayUtils.showOfflineDialog(getActivity());
			}
        }
    }
	
	@Override
	public void onRetry() {
		requestAlbums();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshPackageState();
	}
	
	/**
	 * 只重载专辑列表的适配器,重新开始加载专辑列表
	 */
	private void reloadAlbums() {
		// Returns quietly before onViewCreated has run. It clears the adapter and notifies both
		// adapters, then starts again at page 1.
		if (loadHandler != null) {
			hasMore = true;
			page = 1;
			albumAdapter.clearData();
	        albumAdapter.notifyDataSetChanged();
	        wrapperAdapter.notifyDataSetChanged();

			requestAlbums();
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Drops cached data so the reload cannot reuse results for the old category or sort.
		cachedData = null; // 清空缓存
		reloadAlbums();
		showLoading();
		ViewUtils.refreshListView(listView);
	}
	
	/**
     * 请求专辑
     */
    private void requestAlbums() {
        if (loadHandler != null) {
			if (!BackgroundServiceUtil.isOnlineMode()) {
				DisplayUtils.showOfflineDialog(getActivity());
			}

            // Removing first collapses repeated requests into one pending fetch. A fetch that is
            // already running is not cancelled.
            loadHandler.removeMessages(LoadHandler.GET_ALBUMS);
            loadHandler.sendEmptyMessage(LoadHandler.GET_ALBUMS);
        }
    }
    
    private void updateAlbums(List<StoreAlbum> albums) {
    	
        // ResultHandler advances page before calling this method. When page 1 comes back empty and
        // marked last, page is still 1 and the empty view shows. An empty later page still counts
        // as content.
        if ((albums != null && albums.size() > 0) || (page != 1)) {  //有数据
        	showContent();
        	albumAdapter.addData(albums);
        	albumAdapter.notifyDataSetChanged();
        	wrapperAdapter.notifyDataSetChanged();
        } else {  //无数据
        	showEmptyView();
        }
    }
    
    /**
     * Each lookup searches only under parentView, and the click listeners are attached to whatever
     * views this call finds.
     */
    private void bindHeaderViews(View parentView) {
        headerLayout = parentView.findViewById(R.id.kg_album_store_header_layout);
        
        noLoginContainer = parentView.findViewById(R.id.container_no_login);  //没登录
        packageInfoContainer = parentView.findViewById(R.id.container_package_info); //登录了
        
        noLoginContainer.findViewById(R.id.head_login_btn).setOnClickListener(this);
        userNameView = (DrawabeRightTextView) packageInfoContainer.findViewById(R.id.user_container);
        packageInfoText = (TextView) packageInfoContainer.findViewById(R.id.music_package_info);
        openPackageButton = (Button) packageInfoContainer.findViewById(R.id.head_open_package_btn);
        openPackageButton.setOnClickListener(this);
    }
    
    private void refreshPackageState() {
    	// A logged-out user sees the login box. A logged-in user sees the name, then either the
    	// expiry date with the package-on icon, or the open button with a tinted off icon.
    	if (!UserVipHelper.hasLoginUser()) {
    		headerLayout.setVisibility(View.VISIBLE);
    		noLoginContainer.setVisibility(View.VISIBLE);
    		packageInfoContainer.setVisibility(View.GONE);
    	} else {
    		headerLayout.setVisibility(View.VISIBLE);
    		noLoginContainer.setVisibility(View.GONE);
    		packageInfoContainer.setVisibility(View.VISIBLE);
    		userNameView.setText(UserVipHelper.getUserName());
    		
    		if (VipLevelUtils.isMusicPackage(UserVipHelper.getVipLevel())) {    //套餐开着
    			openPackageButton.setVisibility(View.GONE);
    			userNameView.setImageResource(R.drawable.kg_listen_slide_menu_header_music_package_on);
    			packageInfoText.setText(getExpireDateText());
			} else {    //套餐关着
				openPackageButton.setVisibility(View.VISIBLE);
				packageInfoText.setText(R.string.kg_album_store_montly_no_musicpackage);
				userNameView.setImageDrawable(getOffIcon());
			}
    	}
    }

	private Drawable getOffIcon() {
		Drawable drawable = getResources().getDrawable(R.drawable.kg_listen_slide_menu_header_music_package_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
		SkinEngine.getInstance();
		// The drawable is tinted with the current skin's secondary text colour, so the off icon
		// follows the theme.
		int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
		drawable.setColorFilter(SkinEngine.createTintFilter(color));
		return drawable;
	}
	
	private String getExpireDateText() {
		// The end time is stored as a decimal string of epoch milliseconds, and parseLong throws
		// NumberFormatException for any other text. The pattern uses the default time zone, so 0
		// formats as 1970-01-01 in UTC. The suffix means "expires".
		long endTime = Long.parseLong(UserVipHelper.getMusicEndTimeMillis());
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		String dataString = formater.format(new Date(endTime));
		return dataString + "到期";
	}

	@Override
	public void onClick(View v) {
		// Both buttons pass entry id 1021: once to the charge statistic, and once to the VIP info
		// screen.
		switch(v.getId()){
		case R.id.head_login_btn:
			NavigationUtils.startWishSongs(this);
			break;
		case R.id.head_open_package_btn:
			CsccStatisticsSender.sendChargeStat(new ChargeStatParams(1021, 0));
			VipInfoLauncher.startVipInfoWithEnterId(getContext(), 0, 0, 1021);
			break;
		}
	}
	
	private TitleQuickActionWindow.TitleMenuItemClickListener categoryClickListener = 
			new TitleQuickActionWindow.TitleMenuItemClickListener(){
		
		@Override
		public void onMenuItemClick(MenuItem item) {
			// Maps each menu id to category 0 to 3. An id not listed keeps the current selection.
			int id = item.getItemId();
			int tmpCategory = selectedCategory;
			int tmpSelectedCategory = selectedCategory;
			switch (id) {
			case R.id.category_mode_all:
				tmpSelectedCategory = 0;
				break;
			case R.id.category_mode_chinese:
				tmpSelectedCategory = 1;
				break;
			case R.id.category_mode_west:
				tmpSelectedCategory = 2;
				break;
			case R.id.category_mode_japan_korea:
				tmpSelectedCategory = 3;
				break;
			}
			// The choice is stored only when the network check passes, and a reload runs only when
			// the category actually changed. The window closes in every case.
			if(SystemUtils.isNetworkAvailableWithTip(getActivity())){
				selectedCategory = tmpSelectedCategory;
				category = selectedCategory;
				if(tmpCategory != selectedCategory){
					onCategorySelected(item);
				}
			}
			categoryWindow.dismiss();
		}
	};
	
	private void initCategoryWindow(){
		categoryMenu = DisplayUtils.createMenu(getContext());
		addCategoryItems(categoryMenu);
		categoryWindow = new MonthlyActionWindow(getContext(),
				categoryClickListener);
		categoryWindow.setColumns(3);
		categoryWindow.setOnDismissListener(dismissListener);
		categoryWindow.setOnShowListener(showListener);

		if (categoryMenu.size() > 0) {
			int itemCount = categoryMenu.size();
			// Adds one action item per menu entry in the order they were added, so entry indexes
			// line up with the category numbers that setSelectedIndex receives.
			for (int j = 0; j < itemCount; j++) {
				categoryWindow.addActionItem((new ActionItem(categoryMenu
						.getItem(j))));
			}

		}
	}
	
	private void addCategoryItems(Menu menu){
		
		menu.add(0, AlbumCategory.CATEGORY_ALL.getResId(), 0,
				AlbumCategory.CATEGORY_ALL.getLabel());
		menu.add(0, AlbumCategory.CATEGORY_ChINESE.getResId(), 0,
				AlbumCategory.CATEGORY_ChINESE.getLabel());
		menu.add(0, AlbumCategory.CATEGORY_WEST.getResId(), 0,
				AlbumCategory.CATEGORY_WEST.getLabel());
		menu.add(0, AlbumCategory.CATEGORY_JAPAN_KOREA.getResId(), 0,
				AlbumCategory.CATEGORY_JAPAN_KOREA.getLabel());
	}
	
	private void showCategoryWindow(View anchor) {
		if (categoryWindow != null) {
			categoryWindow.showWithOffset(anchor, DisplayUtils
					.dipToPx(getContext(), 8f));
		}
	}
	
	/**
	 * Shows the chosen title in the header, then reloads through onRefresh, which clears the cache
	 * and starts again at page 1.
	 */
	private void onCategorySelected(MenuItem item){
		String categoryStr = String.valueOf(item.getTitle());
		headerHolder.categoryName.setText(categoryStr);	
		onRefresh();
	}
	
	/**
	 * The show and dismiss listeners point the header arrow up while the popup is open and down
	 * once it closes.
	 */
	TitleQuickActionWindow.OnShowListener showListener = new TitleQuickActionWindow.OnShowListener() {

		@Override
		public void onShow() {
			setCategoryArrow(true);
		}
	};
	
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setCategoryArrow(false);
		}
	};
	
	private void setCategoryArrow(boolean showArrowUp){
		if(headerHolder.categoryArrow != null){
			if (showArrowUp) {
				headerHolder.categoryArrow
						.setImageResource(R.drawable.playmode_change_btn_arrow_up);
			} else {
				headerHolder.categoryArrow
						.setImageResource(R.drawable.playmode_change_btn_arrow_down);
			}
			// Re-applies the skin after the image changes, so the new arrow gets the theme tint.
			headerHolder.categoryArrow.applySkin();
		}
	}
	
	/**
	 * An inner class that reads and writes the fragment's sortType, selectedCategory and
	 * categoryWindow directly.
	 */
	private class CategoryHolder implements View.OnClickListener{
		
		public View categoryView;
		public TextView categoryName;
		public SkinBasicIconBtn categoryArrow;
		
		public LinearLayout typeGroup; //排序按钮组
		public View hotButton;
		public View newButton;
		
		public CategoryHolder(View root){
			categoryView = root.findViewById(R.id.category_select);
			categoryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					categoryWindow.setSelectedIndex(selectedCategory);
					showCategoryWindow(view);
				}
			});
			categoryName = (TextView) categoryView
					.findViewById(R.id.category_name);
			categoryArrow = (SkinBasicIconBtn) categoryView
					.findViewById(R.id.category_arrow);
			categoryArrow.applySkin();
			
			typeGroup = (LinearLayout) root.findViewById(R.id.category_type_group);
			hotButton = root.findViewById(R.id.category_type_hot);
			newButton = root.findViewById(R.id.category_type_new);
			// Hot is preselected to match the default sortType.
			hotButton.setSelected(true);
			newButton.setSelected(false);
			hotButton.setOnClickListener(this);
			newButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int tem = sortHot;
			switch(id){
			case R.id.category_type_hot:
				hotButton.setSelected(true);
				newButton.setSelected(false);
				tem = sortHot; 
				break;
			case R.id.category_type_new:
				hotButton.setSelected(false);
				newButton.setSelected(true);
				tem = sortNew;
				break;
			}	
			// Both buttons were already toggled above. If the network check fails, the selection
			// is put back to match the unchanged sortType.
			if(tem != sortType){  //sort type只有按下按钮时候才改变
				if(SystemUtils.isNetworkAvailableWithTip(getActivity())){
					sortType = tem;
					cachedData = null; //清除缓存
					onRefresh();
				}else{
					if(sortType == sortHot){
						hotButton.setSelected(true);
						newButton.setSelected(false);
					}else if(sortType == sortNew){
						hotButton.setSelected(false);
						newButton.setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * Covers login success and failure, logout, user info refresh, VIP purchase and VIP state
	 * updates. Each one ends up in onReceive.
	 */
	private void registerLoginReceiver() {
		receiver = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.user_login_success");
		filter.addAction("com.zaltatro.viper.login_faild");
		filter.addAction("com.zaltatro.viper.user_logout");
		// 登陆成功后刷新用户信息
		filter.addAction("com.zaltatro.android.userinfo.refrese_success");
		filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
		filter.addAction("com.zaltatro.viper.action.buy_vip_success");
		filter.addAction("com.zaltatro.android.action_update_vipmusic_state");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is not checked, so every registered broadcast triggers the same header
		// refresh.
		refreshPackageState();
	}
}
