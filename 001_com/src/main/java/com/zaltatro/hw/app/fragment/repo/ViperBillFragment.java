/*
 * Shows a paged grid of playlists ("bills") filtered by a selected category tag. Tag lists, pages
 * and playlist songs load on a worker looper, and results are applied through a second handler on
 * the thread that created the fragment. A page flows loadData → LoadHandler MSG_LOAD_ALBUM_LIST
 * (network, service and sort checks, then a blocking repository query) → MSG_UPDATE_BILL_LIST
 * (stale-response filter and footer choice) → UiHandler, which appends to the adapter and advances
 * page. The selected tag is persisted in SettingPreferences as an "index#id#name" string; header
 * buttons, the tag picker and a broadcast rewrite it and call scheduleRefresh, and updateSelectTag
 * parses it and reloads only when the id changes. The flags isLoading and isRequesting and the
 * field requestId, shared by both handlers, stop scroll paging after the last page, stop it firing
 * twice, and keep outdated responses from being applied.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.adapter.BillAdapter;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.entity.Tag;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;
import com.zaltatro.hw.biz.stub.EmptyPlaceholder;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts as the click listener for the header tags, as the tag picker's selection listener (set in
 * onClick), and as the request listener passed to the repository, receiving each cancellable
 * request through onRequest.
 */
public class ViperBillFragment extends DiscoverySubFragmentBase implements View.OnClickListener,
		ViperRepoAlbumTagsFragment.TagSelectListener, CancellableRequest.RequestListener{

	private final int defaultColumns = 4;
	private final int defaultPageSize = 12;
	private View loadingBar;
	private View noNetworkLayout;
	private View networkTimeoutLayout;
	private View emptyLayout;
	private ViperGridView billGrid;// 显示列表
	private GridLayout tagsGrid;
	private View loadingFooter;
	private View moreFooter;
	private TextView emptyText;
	private View tagLayout;
	private View headerView;
	private TextView selectedTagText;//标签名称
	private TextView tagText1,tagText2,tagText3;

	private LoadHandler loadHandler;
	private UiHandler uiHandler;

	/**
	 * Set true once a page comes back shorter than the protocol page size, which turns loadData
	 * into a no-op; reloadData and MSG_SHOW_GRID_LOADING set it back to false.
	 */
	private boolean isLoading = false;
	/**
	 * Id of the newest list load, assigned on the worker in MSG_LOAD_ALBUM_LIST; stays -1 until
	 * the first load gets that far.
	 */
	private long requestId = -1;
	/**
	 * Next page to request; advanced only in MSG_UPDATE_LIST_VIEW after a non-empty page is
	 * appended, and reset to 1 by reloadData.
	 */
	private int page = 1;
	/**
	 * Created lazily on the first load and starting at 1000, so request ids run 1000, 1001, 1002
	 * and so on.
	 */
	private AtomicLong requestIdGenerator;
	private BillAdapter billAdapter;
	private HifiDataSource repository;
	private ImageView loadingEmptyImage;

	protected ApmDataTracker mStatisticsTracker;

	/**
	 * True while a scroll-triggered page load is outstanding; every show* view method and a
	 * discarded stale response clear it, which lets the next onScrollToBottom queue another page.
	 */
	private boolean isRequesting = false;
	/**
	 * Last request handed to onRequest; the next list load cancels it before issuing its own
	 * query.
	 */
	private CancellableRequest pendingRequest;

	private final int typeNormal = 1;
	private final int typeHot = 2;
	/**
	 * Overwritten on every list load from SettingPreferences, so this initial value matters only
	 * until the first load.
	 */
	private int sortType = typeHot;
	/**
	 * Id read from the tapped cell in tagClickListener; the bill queries use selectedTagId
	 * instead.
	 */
	private String tagId = "";
	private String tagName ;
	private final int typeDefault = 1;
	private List<Tag> tags;
	/**
	 * Zero-length array used only as the monitor in onRequest.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Id segment parsed from the stored tag string by updateSelectTag and passed to
	 * queryBillsDetailed; starting empty makes the first parse of a non-empty id count as a change
	 * and trigger reloadData.
	 */
	private String selectedTagId = "";
	private boolean initialized = false;
	/**
	 * Songs of the playlist last fetched by MSG_PLAY_BILLS; written on the worker, read by
	 * MSG_UPDATE_PLAY_VIEW and used as the song count of the saved record.
	 */
	private List<KGSong> songs = new ArrayList<KGSong>();
	/**
	 * Set by playBill before its songs are queued; convertSongs and MSG_SAVE_BILL_RECORD read its
	 * name and ids.
	 */
	private Bill currentBill = null;
	private TagChangeReceiver tagReceiver = new TagChangeReceiver();

	private long resumeTime;
	/**
	 * Set by onFragmentPause when it removes a queued list load, so onFragmentResume can issue
	 * that load again.
	 */
	private boolean loadDroppedOnPause = false;
	private String detailTag = null;//二级标签
	
	/**
	 * Preset tags in the stored "index#id#name" format parsed by updateSelectTag; recommendTag is
	 * also the fallback when nothing is stored.
	 */
	private String recommendTag = "1#52#" + "推荐";
	private String classicTag = "1#23#" + "经典";
	private String electronicTag = "3#35#" + "电子";
	
	/**
	 * Handles taps on tag cells in tagsGrid: hides the tag panel, resets every cell to the normal
	 * style, highlights the tapped one, and reloads only when the cell's tag id differs from
	 * tagId, so tapping the current tag again just restyles.
	 */
	private  View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			TextView textView = (TextView)v;
			DebugLog.debug("yuqinger","tag:"+textView.getText());
			animateTagLayout(false);
			for(int i=0;i < tagsGrid.getChildCount();i++){
				View view = tagsGrid.getChildAt(i);
				if(view!=null){
					view.setBackgroundResource(R.drawable.hw_tags_list_item);
					((TextView)view).setTextColor(getResources().getColor(R.color.hw_tag_item_normal));
				}
			}
			v.setBackgroundResource(R.drawable.hw_tags_item_selected_bg);
			textView.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
			String id = v.getTag().toString();
			if(id!=null&&!id.equals(tagId)){
				tagId = id;
				selectedTagText.setText(textView.getText().toString());
				reloadData();
			}
			
		}
	};
	
	/**
	 * Order matters: the repository and both handlers must exist before the loads post to them,
	 * and initViews must run before updateSelectTag, which can already call reloadData when the
	 * stored id differs from the empty selectedTagId. The following loadData(true) first removes
	 * any queued load message, so if the worker has not started the first one only a single load
	 * runs. EventBus registration errors are ignored.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		repository = new HifiBillRepository(getContext());
		uiHandler = new UiHandler(this);
		// The worker looper comes from getWorkLooper(); UiHandler gets no looper argument, so its
		// messages run on the thread executing this method.
		loadHandler = new LoadHandler(getWorkLooper(), this);
		initAdapter();
		initViews();
		updateSelectTag();//更新当前选中的类型标签
		loadTags();
		loadData(true);
		
		try {
			EventBusKeys.register(getContext().getClassLoader(), ViperBillFragment.class.getName(), this);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Any tag load still queued is removed before a new MSG_LOAD_TAGS (value 4) is sent, so
	 * repeated calls collapse into one fetch.
	 */
	private void loadTags(){
		loadHandler.removeMessages(4);
		Message.obtain(loadHandler, 4).sendToTarget();;
		
	}

	private void initAdapter(){
		billAdapter = new BillAdapter(getContext(), this);
	}
	
	/**
	 * Binds all views and listeners; must run before any loadData call, which touches both footers
	 * created here.
	 */
	private void initViews(){
		tagLayout = findViewById(R.id.bill_tag_layout);
		tagLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				animateTagLayout(false);
			}
		});
		tagsGrid = (GridLayout)findViewById(R.id.bill_tags);
		billGrid = (ViperGridView)findViewById(R.id.bill_gridview);
		// Opening a playlist requires a connection and a logged-in user; otherwise only a toast or
		// the login dialog is shown.
		billGrid.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if (!DisplayUtils.isNetworkConnected(getContext())){
					showToast(R.string.no_network);
					return;
				}
				if (!LoginManager.isLoggedIn()){
					DisplayUtils.showLoginDialog(getContext());
					return;
				}
				
				final Bill bill = (Bill) billAdapter.getItem(position);
				if (bill == null){
					return;
				}

				// Arguments for the playlist detail page: the collection id fills both "list_id"
				// and "specialid", and heat fills both count keys.
				Bundle bundle = new Bundle();
				bundle.putInt("title_key", 19);
				bundle.putInt("activity_index_key", 39);
				bundle.putInt("list_id", bill.getCollectionId());
				bundle.putString("playlist_name", bill.getCollectionName());
				bundle.putInt("source_type",3);
				bundle.putString("source_net_detail", "search");
				bundle.putLong("list_user_id",bill.getUserId());
				bundle.putInt("list_type",2);//歌单
				bundle.putInt("specialid", bill.getCollectionId());
				bundle.putString("global_collection_id",bill.getGlobalCollectionId());
				bundle.putBoolean("from_discovery", true);
				bundle.putInt("play_count", bill.getHeat());
				bundle.putInt("collect_count", bill.getHeat());
				// The extra source type is added only when the tag name is the recommend preset's
				// name.
				if("推荐".equals(tagName)){
					bundle.putInt("special_source_type",1);
				}
			
				
				// Writes into this fragment's own arguments, so the fragment must have been
				// created with an arguments bundle.
				getArguments().putString("key_custom_identifier","歌单");
				// With a tag name the override path ends in "##" plus the name: for tag 推荐 and
				// playlist X it is the play path + "推荐/X##推荐". convertSongs builds the same path
				// for played songs.
				if(!TextUtils.isEmpty(tagName)){
					ViperUtils.setOverridePath(ViperUtils.getPlayPath() +tagName+"/"+bill.getCollectionName()+"##" + tagName);
				}else{
					ViperUtils.setOverridePath(ViperUtils.getPlayPath() +tagName+"/"+bill.getCollectionName());
				}
				
				
				startFragment(SpecialDetailFragment.class, bundle);
				BackgroundServiceUtil.trackTask(new com.zaltatro.common.statistics.easytrace.task.ItemTask(getContext(), EasyTraceEvent.EVENT_20025)
				.setFo("/歌单/"+tagName+"/"+bill.getCollectionName()));

			}
		});
		billGrid.setAdapterWithMode(billAdapter, ViperGridView.LayoutMode.GRID);
		billGrid.setNumColumns(3);
		billGrid.setMarginRes(R.dimen.hw_36px_height);
		// Reaching the bottom asks for the next page through loadData(false), which does nothing
		// after the last page or while a page is already requested.
		billGrid.setOnScrollListener(new ScrollDirectionListener() {
			@Override
			public void onScrollToBottom() {
				super.onScrollToBottom();
				loadData(false);
			}

			@Override
			public void onScrollDirectionChanged(int direction) {
			}
		});

		loadingFooter = createLoadingFooter();
		moreFooter = ViperUtils.createNoMoreViewWithMargin(getContext());
		loadingBar = findViewById(R.id.loading_bar);
		noNetworkLayout = findViewById(R.id.no_network_layout);
		networkTimeoutLayout = findViewById(R.id.network_timeout_layout);
		emptyLayout = findViewById(R.id.common_empty);
		emptyText = (TextView) emptyLayout.findViewById(R.id.empty_result_text);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.hifi_bill_empty_tips);
		if(DisplayUtils.isPad()){
			View v = findViewById(R.id.hw_fragment_main_bg);
			if(v != null){
				v.setBackgroundColor(0);
			}
		}
		// The no-network retry reloads only when AccountGuard reports the account ready; otherwise
		// it calls reserveHook and loads nothing.
		findViewById(R.id.btn_network_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AccountGuard.isAccountReady(getContext())){
					loadTags();
					loadData(true);
				}else{
					AccountGuard.reserveHook(getContext());
				}
			}
		});
		// The timeout retry reloads tags and the first page unconditionally.
		findViewById(R.id.btn_retry_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTags();
				loadData(true);
			}
		});
		initHeaderTags();
	}
	
	/**
	 * The three header tags get fixed labels matching the names in recommendTag, classicTag and
	 * electronicTag, and all route to onClick.
	 */
	private void initHeaderTags(){
		headerView = findViewById(R.id.bill_header_view);
		headerView.findViewById(R.id.new_tag_layout).setOnClickListener(this);
		tagText1 = (TextView)headerView.findViewById(R.id.tag_text1);
		tagText1.setText("推荐");

		tagText2 = (TextView)headerView.findViewById(R.id.tag_text2);
		tagText2.setText("经典");

		tagText3 = (TextView)headerView.findViewById(R.id.tag_text3);
		tagText3.setText("电子");
		
		TextView tagsView = (TextView)headerView.findViewById(R.id.new_tags);
		tagsView.setOnClickListener(this);
		if (tagName != null && !tagName.equals("")) {
			tagsView.setText(tagName);
		}

		tagText1.setOnClickListener(this);
		tagText2.setOnClickListener(this);
		tagText3.setOnClickListener(this);
	}
	
	/**
	 * Starts over from page 1 and clears isLoading, so the end-of-list state of the previous tag
	 * cannot block the reload.
	 */
	private void reloadData(){
		DebugLog.debug("yuqinger","reLoadData");
		page = 1;
		this.isLoading = false;
		if(billAdapter!=null){
			billAdapter.clearBills();
		}

		loadData(true);
	}

	/**
	 * Also captures loadingEmptyImage, whose margin updateViewMargin adjusts, so updateViewMargin
	 * depends on initViews having run.
	 */
	private View createLoadingFooter(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
		TextView textView = (TextView) view.findViewById(R.id.progress_info);
		textView.setText(R.string.more);
		loadingEmptyImage = (ImageView) view.findViewById(R.id.loading_empty);
		return view;
	}

	/**
	 * Two modes. A reset hides both footers and sends MSG_LOAD_ALBUM_LIST with arg1 = 1, which
	 * makes the worker show the full-screen loading view. Paging sends it with arg1 = 0 only when
	 * no page is already requested, showing the footers and setting isRequesting. Any queued list
	 * load is removed first in either mode. An active statistics measurement is failed and aborted
	 * before the new load.
	 */
	private void loadData(boolean reset){
		DebugLog.debug("yuqinger","loadData");
		if(this.isLoading) return;

		if(mStatisticsTracker != null && mStatisticsTracker.isReported()){
			stopStats();
			mStatisticsTracker.abortReport();
		}

		loadHandler.removeMessages(1);
		if(reset){
			loadingFooter.setVisibility(View.GONE);
			moreFooter.setVisibility(View.GONE);

			Message.obtain(loadHandler, 1, 1, 0).sendToTarget();
		}else{
			if(!isRequesting){
				loadingFooter.setVisibility(View.VISIBLE);
				moreFooter.setVisibility(View.VISIBLE);

				isRequesting = true;
				Message.obtain(loadHandler, 1).sendToTarget();;
			}
		}
	}
	/**
	 * Scales tagsGrid vertically from zero to full height or back over 200 ms; when hiding,
	 * tagLayout turns GONE only once the animation ends, so the collapse stays visible.
	 */
	private void animateTagLayout(final boolean show){
		DebugLog.debug("yuqinger","show:"+show);
		Animation scaleAnim = null;
		if(show){
			scaleAnim = new ScaleAnimation(1, 1, 0, 1);
			tagLayout.setVisibility(View.VISIBLE);
		}
		else{
			scaleAnim = new ScaleAnimation(1, 1, 1, 0);
		}
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(show)
					tagLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!show) 
					tagLayout.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		scaleAnim.setDuration(200);
		tagsGrid.clearAnimation();
		tagsGrid.startAnimation(scaleAnim);
	}
	
	/**
	 * Stops the tag animation, unregisters the receiver registered in onCreateView and drops every
	 * queued worker message, so no queued load or save runs against destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(tagsGrid!=null){
			tagsGrid.clearAnimation();
		}
		unregisterReceiver(tagReceiver);
		if (loadHandler != null) {
			loadHandler.removeCallbacksAndMessages(null);
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * The tracker starts its report when the fragment is created; the first list load that
	 * completes finishes it through reportStats.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatisticsTracker = new ApmDataTracker(ApmDataEnum.APM_HIFI_REPO_BILL);
		mStatisticsTracker.startReport();
		mStatisticsTracker.setState1(1);
	}
	

	/**
	 * Every tracker call in this class is gated on isReported(); this records the outcome,
	 * finishes the report and clears that flag, so later loads skip those calls while it stays
	 * false.
	 */
	private void reportStats(boolean success){
		if(mStatisticsTracker != null && mStatisticsTracker.isReported()){
			mStatisticsTracker.setFlag(success);
			mStatisticsTracker.finishReport();
			mStatisticsTracker.setReported(false);
		}
	}

	private void stopStats(){
		if(mStatisticsTracker != null && mStatisticsTracker.isReported()){
			mStatisticsTracker.failReport();
		}
	}
	
	/**
	 * Registers the tag receiver for the update_current_tab action; onDestroyView unregisters it.
	 * The layout is inflated without a parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.update_current_tab");
		registerReceiver(tagReceiver, filter);
		return inflater.inflate(R.layout.hw_bill_fragment, null);
	}
	
	/**
	 * A request whose id is not the current requestId is cancelled at once; it is still stored, so
	 * the next list load cancels it again. The lock makes the comparison and the store a single
	 * step.
	 */
	@Override
	public void onRequest(CancellableRequest request) {
		DebugLog.debug("czw_testrequest", "onRequestPrepared 请求id："+request.getRequestId());
        synchronized (lock) {
            if (requestId != request.getRequestId()) {
                request.cancel();
            }
            this.pendingRequest = request;
        }
    }
	
	/**
	 * Each view-state method clears isRequesting, so after any outcome the next scroll to the
	 * bottom can request a page.
	 */
	private void showList() {
		isRequesting = false;
		moreFooter.setVisibility(View.VISIBLE);
		loadingFooter.setVisibility(View.VISIBLE);
		networkTimeoutLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		billGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Footers are removed only when the grid has any, so an empty result leaves no loading or
	 * end-of-list row under the empty message.
	 */
	private void showEmpty() {
		if (billGrid.getFooterViewsCount() > 0) {
			billGrid.removeFooterView(moreFooter);
			billGrid.removeFooterView(loadingFooter);
		}
		isRequesting = false;
		networkTimeoutLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);//显示空数据提示
		loadingBar.setVisibility(View.GONE);
		billGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Full-screen loading state, reached only from reset loads (arg1 = 1).
	 */
	private void showLoading(){
		isRequesting = false;
		moreFooter.setVisibility(View.GONE);
		loadingFooter.setVisibility(View.GONE);

		billGrid.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		networkTimeoutLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	private void showNoNetwork(){
		isRequesting = false;
		networkTimeoutLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		billGrid.setVisibility(View.GONE);
	}
	
	private void showTimeout(){
		isRequesting = false;
		networkTimeoutLayout.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		billGrid.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if(billAdapter!=null){
				// Release errors are logged, not thrown.
				billAdapter.release();
			}
		}catch(Exception e){
			DebugLog.warn(e.getMessage());
		}
	}
	
	/**
	 * Runs on the worker looper, so the blocking repository calls inside stall only that thread.
	 * It holds the fragment weakly and ignores every message once the fragment is gone or not
	 * alive. As an inner class it reads outer fields such as uiHandler, repository and tagName
	 * directly.
	 */
	private class LoadHandler extends Handler {
		private final WeakReference<ViperBillFragment> fragmentRef;
		public LoadHandler(Looper looper, ViperBillFragment fragment){
			super(looper);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final ViperBillFragment fragment = fragmentRef.get();
			if(fragment == null || !fragment.isAlive()) return;

			switch (msg.what) {
			case MSG_LOAD_ALBUM_LIST:
				DebugLog.debug("yuqinger","MSG_LOAD_ALBUM_LIST");
				waitForFragmentFirstStart();
				// The trace event is sent once per fragment instance, on the first list load that
				// reaches this point.
				if (!listLoaded) {
					listLoaded = true;
					BackgroundServiceUtil.trackTask(new com.zaltatro.common.statistics.easytrace.task.ItemTask(getContext(), EasyTraceEvent.EVENT_20208)
							.setFo("发现音乐/歌单/"+ tagName)
							.setFt("歌单")
					);
				}

				// arg1 == 1 marks a reset load; UI code 2 is MSG_SHOW_LOADING_VIEW.
				if(msg.arg1 == 1) {
					uiHandler.removeMessages(2);
					uiHandler.sendEmptyMessage(2);
				}

				// Without a connection, UI code 4 (MSG_SHOW_NO_NETWORK_VIEW) replaces the grid and
				// no request is made.
				if (!DisplayUtils.isNetworkConnected(getActivity())) {
					showToast(R.string.no_network);
					uiHandler.removeMessages(4);
					uiHandler.sendEmptyMessage(4);
					return;
				}

				// When UserVipHelper.isServiceFlag() is false the no-network view is shown and the
				// login dialog opened; dialog errors are printed and the load ends.
				if(!UserVipHelper.isServiceFlag()){
					try {
						uiHandler.removeMessages(4);
						uiHandler.sendEmptyMessage(4);
						DisplayUtils.showLoginDialog(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				if(requestIdGenerator == null){
					requestIdGenerator = new AtomicLong(1000);
				}

				// A fresh id for each load attempt; results are later matched against it to drop
				// outdated ones.
				fragment.requestId = requestIdGenerator.getAndIncrement();

				if(fragment.pendingRequest != null){
					fragment.pendingRequest.cancel();
				}

				DebugLog.debug("czw_testrequest", "当前请求id: " + fragment.requestId);
				DebugLog.error("czw_testrequest", "执行请求id："+fragment.requestId + " | page: " + fragment.page);

				sortType = SettingPreferences.getInstance().getBillSortType();

				// On first-page loads only, the stored sort type flips between hot and normal when
				// the stored time is non-zero and isSameDay accepts it. For example, hot stored by
				// an earlier load that day gives normal now. The current time and the resulting
				// type are then stored, so the next first-page load is judged against this one,
				// and later pages reuse the stored type.
				if(fragment.page == 1){
					long bill_sort_time = SettingPreferences.getInstance().getBillSortTime();

					if(bill_sort_time != 0
							&& DateFormatUtils.isSameDay(bill_sort_time)) {
						if (sortType == typeHot) {
							sortType = typeNormal;
						} else {
							sortType = typeHot;
						}
					}
					SettingPreferences.getInstance().setBillSortTime(System.currentTimeMillis());
					SettingPreferences.getInstance().setBillSortType(sortType);
				}

				// These two tag ids always use the normal sort, overriding the stored type without
				// saving it.
				if("52".equals(selectedTagId) || "51".equals(selectedTagId)){
					sortType = typeNormal;
				}

				List<Bill> bills = null;
				// Blocking query with the current tag, sort and page and this fragment as request
				// listener. A connect timeout shows the timeout view (UI code 3) and records a
				// failed measurement.
				try {
					bills = repository.queryBillsDetailed(1, selectedTagId, "1",
							sortType, page, fragment, requestId, HifiProtocol.defaultSortType);
				} catch (ConnectTimeoutException e) {
					DebugLog.error("czw_testrequest", "请求超时： " + e.getMessage());

					uiHandler.removeMessages(3);
					uiHandler.sendEmptyMessage(3);

					if(mStatisticsTracker != null && mStatisticsTracker.isReported()){
						mStatisticsTracker.reportNetShare();
						mStatisticsTracker.reportFeeState(false, false);
						mStatisticsTracker.endRequest();
						reportStats(false);
					}
					return;
				}


				// The success flag comes from ViperRecommRepo.dataAvailable, not from whether
				// bills came back, so an empty list with that flag set still reports success
				// without data.
				if(mStatisticsTracker != null && mStatisticsTracker.isReported()){
					if(ViperRecommRepo.dataAvailable){
						mStatisticsTracker.reportFeeState(true, bills != null && bills.size() > 0);
						mStatisticsTracker.endRequest();
						reportStats(true);
					}else{
						mStatisticsTracker.reportNetShare();
						mStatisticsTracker.reportFeeState(false, false);
						mStatisticsTracker.endRequest();
						reportStats(false);
					}
				}

				// The result goes back through this same worker queue with the request id in arg1,
				// so a load queued meanwhile runs first and bumps requestId. Example: load 1000 is
				// running when a second load is queued; 1000 then queues its update behind it,
				// load 1001 runs, and when update 1000 arrives, 1000 != 1001 and it is discarded.
				Message message = Message.obtain();
				message.what = MSG_UPDATE_BILL_LIST;
				message.obj = bills;
				message.arg1 = (int) fragment.requestId;
				fragment.loadHandler.sendMessage(message);
				break;
			case MSG_UPDATE_BILL_LIST:
				DebugLog.debug("czw_testrequest", "更新列表, 响应请求key: "+msg.arg1 + " | current key: "+fragment.requestId);
				// A discarded response still clears isRequesting, so paging does not stay blocked.
				if(msg.arg1 != fragment.requestId){
					DebugLog.debug("czw_testrequest", "响应key不符合当前请求key，不更新列表");
					isRequesting = false;
					return;
				}

				List<Bill> billList = (List<Bill>) msg.obj;
				// A page shorter than HifiProtocol.defaultPageSize is taken as the last: the UI
				// swaps in the end-of-list footer and sets isLoading. A full page, or a null list,
				// keeps the loading footer and clears isLoading.
				if(billList != null && billList.size() < HifiProtocol.defaultPageSize){
					fragment.uiHandler.removeMessages(MSG_SHOW_GRID_FOOTER);
					fragment.uiHandler.sendEmptyMessage(MSG_SHOW_GRID_FOOTER);
				}else{
					fragment.uiHandler.removeMessages(MSG_SHOW_GRID_LOADING);
					fragment.uiHandler.sendEmptyMessage(MSG_SHOW_GRID_LOADING);
				}

				// A null or empty page appends nothing: with no items yet the empty view is shown,
				// otherwise the current list stays visible.
				if (billList != null && billList.size() > 0) {
					DebugLog.debug("yuqinger","加载列表返回 count"+billList.size());
					fragment.uiHandler.removeMessages(MSG_UPDATE_LIST_VIEW);
					Message m = new Message();
					m.what = MSG_UPDATE_LIST_VIEW;
					m.obj = billList;
					fragment.uiHandler.sendMessage(m);
				} else {
					if(fragment.billAdapter == null || fragment.billAdapter.getCount() == 0){
						fragment.uiHandler.removeMessages(MSG_SHOW_EMPTY_VIEW);
						fragment.uiHandler.sendEmptyMessage(MSG_SHOW_EMPTY_VIEW);
					}else{
						fragment.uiHandler.removeMessages(MSG_SHOW_LIST_VIEW);
						fragment.uiHandler.sendEmptyMessage(MSG_SHOW_LIST_VIEW);
					}
				}
				break;
			// Tags are fetched on the worker and routed back through this queue as
			// MSG_UPDATE_TAG_VIEW before reaching the UI.
			case MSG_LOAD_TAGS:
				DebugLog.debug("yuqinger","MSG_LOAD_TAGS");
				List<Tag> tags = repository.queryTags("hifi_collection", 0);
				Message tagsMessage = Message.obtain();
				tagsMessage.what = MSG_UPDATE_TAG_VIEW;
				tagsMessage.obj = tags;
				fragment.loadHandler.sendMessage(tagsMessage);
				break;
			case MSG_UPDATE_TAG_VIEW:
				List<Tag> tagList = (List<Tag>) msg.obj;
				// A null or empty tag list leaves the previously bound tags in place.
				if(tagList != null&& tagList.size() > 0){
					DebugLog.debug("yuqinger","歌单 count"+tagList.size());
					fragment.uiHandler.removeMessages(MSG_BIND_TAG_VIEW);
					Message m = new Message();
					m.what = MSG_BIND_TAG_VIEW;
					m.obj = tagList;
					fragment.uiHandler.sendMessage(m);
				}
				break;
			// Fetches the songs of playlist arg1, converts them using currentBill's path, and
			// forwards the tapped view in obj so the UI can animate from it.
			case MSG_PLAY_BILLS:
				int billId = msg.arg1;
				DebugLog.debug("yuqinger","MSG_PLAY_BILLS id:"+ billId);
				if(repository != null){
					List<HifiSong> hifiSongList = repository.queryHifiSongs(0, 0,-1, billId);
					songs = convertSongs(hifiSongList);
					Message m = new Message();
					m.what = MSG_UPDATE_PLAY_VIEW;
					m.obj = msg.obj;
					fragment.uiHandler.removeMessages(MSG_UPDATE_PLAY_VIEW);
					fragment.uiHandler.sendMessage(m);
				}
				break;
			// Stores currentBill as an AlbumItem with the logged-in user id, the size of the last
			// fetched song list and the current time as last play time.
			case MSG_SAVE_BILL_RECORD:
				if(currentBill != null){
					AlbumItem item = new AlbumItem();
					item.setId(currentBill.getCollectionId());
					item.setListName(currentBill.getCollectionName());
					item.setType(2);
					item.setSource(3);
					item.setListImg(currentBill.getSizableCover());
					item.setListId(currentBill.getCollectionId());
					item.setListUserId(currentBill.getUserId());
					item.setUserName(currentBill.getUserName());

			        item.setUserId(UserVipHelper.getLoginUserId());
					item.setListCount(songs.size());
					item.setLastPlayTime(System.currentTimeMillis());
					item.setFlag(AlbumItem.TYPE_BILL);
					item.setCollectionId(currentBill.getCollectionId());
					PlaylistDao.insertOrUpdatePlaylist(item, true);
				}
				break;
			default:
				break;
			}
		}
	}

	//接收标签切换广播，保存选中的标签并刷新
	private class TagChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			detailTag = intent.getStringExtra("detail_tag");
			String tagId = intent.getStringExtra("tag_id");
			DebugLog.debug("test","选中的类型标签==="+tagId+","+detailTag);
			if(!TextUtils.isEmpty(tagId)){
				if(!tagId.equals(selectedTagId) && tags != null && tags.size() > 0){
					for(int i=0;i<tags.size();i++){
						Tag tag = tags.get(i);
						Set<String> keys = tag.getSonTag().keySet();
						if(keys != null && keys.size() > 0){
							for(String key : keys){
								if(tagId.equals(key)){
									SettingPreferences.getInstance().setHifiBillTag(i+"#"+key+"#"+detailTag);

									scheduleRefresh();
									break;
								}
							}
						}
					}
				}
			}

		}
		
	}
	
	/**
	 * Static and holding the fragment weakly, it applies results on the thread that created it and
	 * ignores messages once the fragment is gone or not alive.
	 */
	private static class UiHandler extends Handler{
		private final WeakReference<ViperBillFragment> fragmentRef;
		public UiHandler(ViperBillFragment fragment){
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			final ViperBillFragment fragment = fragmentRef.get();
			if(fragment == null || !fragment.isAlive()) return;

			switch (msg.what) {
			case MSG_UPDATE_LIST_VIEW:
				// page advances before the append, so page == 2 means the first page just arrived;
				// only then is the grid scrolled to the top, for example after a tag change
				// cleared the list.
				fragment.page ++;
				fragment.showList();
				List<Bill> spls = (List<Bill>)msg.obj;

				fragment.billAdapter.addBills(spls);

				if(fragment.page == 2 && fragment.billGrid != null){
					fragment.billGrid.setSelectionFromTop(0, 0);
				}

				break;
			case MSG_SHOW_LIST_VIEW:// 列表
				fragment.showList();
				break;
			case MSG_SHOW_EMPTY_VIEW:// 没有数据
				fragment.showEmpty();
				break;
			case MSG_SHOW_LOADING_VIEW:
				fragment.showLoading();
				break;
			case MSG_SHOW_NO_NETWORK_VIEW:
				fragment.showNoNetwork();
				break;
			case MSG_SHOW_NETWORK_TIMEOUT_VIEW:
				fragment.showTimeout();
				break;
			case MSG_BIND_TAG_VIEW://更新标签
				// Kept for TagChangeReceiver, which maps a broadcast tag id to its index in this
				// list.
				fragment.tags = (List<Tag>)msg.obj;
				break;
			case MSG_UPDATE_PLAY_VIEW://播放歌单内的歌曲
				// Plays only when songs were found and the fragment is still attached. The array
				// is copied before the animation, so the callback plays that snapshot even if
				// songs is replaced meanwhile.
				if(fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null){
					final KGSong[] kgSongArray = new KGSong[fragment.songs.size()];
					fragment.songs.toArray(kgSongArray);

					FlyAnimationUtil.flyFromCenterX(fragment.getContext(),
							(View)msg.obj,
							new FlyAnimationUtil.AnimationCallback() {
								@Override
								public void onAnimationFinished() {
									// Playback starts only after the fly animation finishes; the
									// posted EmptyPlaceholder is what onEvent handles to queue
									// saving the playlist record.
									PlaybackServiceUtil.playAll(fragment.getContext(), kgSongArray, 0, -3L,
											fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
									EventBus.getDefault().post(new EmptyPlaceholder());
								}
							});
				}
				break;
			case MSG_HIDE_FOOTER:
				fragment.billGrid.removeFooterView(fragment.moreFooter);
				fragment.billGrid.removeFooterView(fragment.loadingFooter);
				break;
			// Used after a full page: both footers are removed before the loading footer is added
			// back, so it is not added twice. isLoading goes false so scrolling can request more.
			case MSG_SHOW_GRID_LOADING:
				int loadingCount = fragment.billGrid.getFooterViewsCount();
				fragment.isLoading = false;
				if(loadingCount > 0){
					fragment.billGrid.removeFooterView(fragment.moreFooter);
					fragment.billGrid.removeFooterView(fragment.loadingFooter);
					fragment.billGrid.addFooterView(fragment.loadingFooter);
				}else{
					fragment.billGrid.addFooterView(fragment.loadingFooter);
				}
				break;
			// Used after a short page: swaps in the end-of-list footer and sets isLoading, so
			// loadData stops paging until reloadData.
			case MSG_SHOW_GRID_FOOTER:
				int footerCount = fragment.billGrid.getFooterViewsCount();
				fragment.isLoading = true;
				if(footerCount > 0){
					fragment.billGrid.removeFooterView(fragment.loadingFooter);
					fragment.billGrid.removeFooterView(fragment.moreFooter);
					fragment.billGrid.addFooterView(fragment.moreFooter);
				}else{
					fragment.billGrid.addFooterView(fragment.moreFooter);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Builds the same owner play path as an item click from tagName and currentBill, so
	 * currentBill must already be set, as playBill does. Null or empty input returns an empty list
	 * without reading currentBill; the play source is set in both cases.
	 */
	private List<KGSong> convertSongs(List<HifiSong> hifiSongList){
		UserVipHelper.setPlaySource("乐库");
		List<KGSong> tempsongList = new ArrayList<KGSong>();
		if(hifiSongList == null ||hifiSongList.size()==0){
			return tempsongList;
		}
		String ownerPlayPath;
		if(!TextUtils.isEmpty(tagName)){
			ownerPlayPath= ViperUtils.getPlayPath() +tagName+"/"+ currentBill.getCollectionName()+"##" +tagName;
		}else{
			ownerPlayPath= ViperUtils.getPlayPath() +tagName+"/"+currentBill.getCollectionName();
		}
		for(HifiSong hSong:hifiSongList){
			KGSong song = HifiProtocol.hifiSongToKGSong(hSong);
			song.setPlayPath(ownerPlayPath);
			tempsongList.add(song);
		}
		return tempsongList;
	}
	
	/**
	 * Reacts to the EmptyPlaceholder posted after playback starts by queuing the playlist save on
	 * the worker.
	 */
	public void onEvent(EmptyPlaceholder ep){
		if(songs != null){
			saveBillRecord();
		}
	}
	
	/**
	 * Sets currentBill before queuing MSG_PLAY_BILLS, so the worker converts and saves against
	 * this playlist; a still-queued play of another playlist is replaced.
	 */
	public void playBill(Bill bill,View v){
		if(bill != null){
			currentBill = bill;
			DebugLog.debug("yuqinger","collectionId:"+currentBill.getCollectionId()+",collectionName="+currentBill.getCollectionName());
			Message m = new Message();
			m.what = MSG_PLAY_BILLS;
			m.obj = v;
			m.arg1 = bill.getCollectionId();
			loadHandler.removeMessages(MSG_PLAY_BILLS);
			loadHandler.sendMessage(m);
			if(getContext() != null){
				showToast(R.string.more);
			}
		}
	}
	
	//保存歌单记录
	public void saveBillRecord(){
		// Removing first collapses repeated save requests into one.
		loadHandler.removeMessages(MSG_SAVE_BILL_RECORD);
		loadHandler.sendEmptyMessage(MSG_SAVE_BILL_RECORD);
	}

	/**
	 * If a pause dropped a queued load, reissues it: a reset load when no page has loaded yet
	 * (page == 1), otherwise the next page; with page 3 it requests page 3.
	 */
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		resumeTime = System.currentTimeMillis();
		if (loadDroppedOnPause) {
			loadDroppedOnPause = false;
			loadData(page == 1);
		}
	}
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// Drops a queued list load while the page is hidden; it is queued again on resume. The
		// time spent is reported in whole seconds; 2,500 ms becomes 2.
		if (loadHandler.hasMessages(MSG_LOAD_ALBUM_LIST)) {
			loadDroppedOnPause = true;
			isRequesting = false;
		}
		// Only queued loads are removed; one already running on the worker finishes.
		loadHandler.removeMessages(MSG_LOAD_ALBUM_LIST);
		int timeDuration = (int)((System.currentTimeMillis() - resumeTime)/1000);
		UmengUtils.onEventWithDuration(getContext(),getClass().getSimpleName().toString(), timeDuration);
	}

	/**
	 * The tag-list entry opens the picker with the stored tag, or with recommendTag when there is
	 * no tag name or no stored value, and registers this fragment for the selection. The three
	 * header tags store a preset instead.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.new_tags){//显示选项标签
			Bundle bundle = new Bundle();
			if (tagName != null && !tagName.equals("") &&
					!TextUtils.isEmpty(SettingPreferences.getInstance().getHifiBillTag())) {
				bundle.putString("d1_albumtags", SettingPreferences.getInstance().getHifiBillTag());
			} else {
				bundle.putString("d1_albumtags", recommendTag);
			}
			bundle.putInt("SELECT_TAG_TYPE", 1);
			ViperRepoAlbumTagsFragment.setTagChangeListener(this);
			startFragment(ViperRepoAlbumTagsFragment.class, bundle);
		}else if(id == R.id.tag_text1 || id == R.id.tag_text2 || id == R.id.tag_text3){
			selectTag(v.getId());
		}
	}
	
	/**
	 * The argument is the whole stored string. The first tag uses contains and the other two exact
	 * equality, so "1#52#推荐" highlights only the first, and any value that is a substring of
	 * recommendTag, such as "推荐", also highlights it.
	 */
	private void highlightTag(String tagName){
		tagText1.setTextColor(recommendTag.contains(tagName) ? getResources().getColor(R.color.list_item_selected_txt_color) :
			getResources().getColor(R.color.hw_album_tags_title_default) );
		tagText2.setTextColor(classicTag.equals(tagName) ?  getResources().getColor(R.color.list_item_selected_txt_color) :
			getResources().getColor(R.color.hw_album_tags_title_default) );
		tagText3.setTextColor(electronicTag.equals(tagName) ? getResources().getColor(R.color.list_item_selected_txt_color) :
			getResources().getColor(R.color.hw_album_tags_title_default) );
	}
	
	/**
	 * Any id other than the first two falls through to the electronic preset; onClick calls this
	 * only with the three header tag ids.
	 */
	private void selectTag(int id) {
		if(id==R.id.tag_text1){
			UmengUtils.onEvent(getContext(), "female_voice");
			SettingPreferences.getInstance().setHifiBillTag(recommendTag);
		}else if(id==R.id.tag_text2){
			UmengUtils.onEvent(getContext(), "bill_light_music");
			SettingPreferences.getInstance().setHifiBillTag(classicTag);
		}else{
			UmengUtils.onEvent(getContext(), "classical");
			SettingPreferences.getInstance().setHifiBillTag(electronicTag);
		}
		scheduleRefresh();
	}
	
	//更新当前选中的类型标签
	private void updateSelectTag(){
		DebugLog.debug("yuqinger","updateSelectTag");
		String tagValue = SettingPreferences.getInstance().getHifiBillTag();
		// An empty stored value falls back to recommendTag.
		if("".equals(tagValue)){
			tagValue = recommendTag;
		}
		highlightTag(tagValue);
		if(tagValue!=null&&!"".equals(tagValue)) {
			// Parsing "1#52#推荐": the first '#' is at 1, so start = 2, and the last is at 4, so end
			// = 4, giving id "52" and name "推荐". With a single '#', as in "a#b", start = 2 > end =
			// 1, so only the name "b" is taken and no reload happens.
			if (tagValue.lastIndexOf("#")>-1){
				int start = tagValue.indexOf("#")+1;
				int end = tagValue.lastIndexOf("#");
				tagName = tagValue.substring(end+1);
				DebugLog.debug("yuqinger","标签名字:"+tagValue+","+tagName);
				if (start <= end) {
					String newTagId = tagValue.substring(start, end);
					// Reloads only when the id changes, so a refresh that re-selects the current
					// tag keeps the loaded pages.
					if (!selectedTagId.equals(newTagId)) {
						selectedTagId = tagValue.substring(start, end);
						reloadData();
					}
					DebugLog.debug("yuqinger","标签ID:"+selectedTagId);
				}
			}

		}
		// headerView is null before initViews. The label gets " >" appended, so once set it never
		// equals tagName and is rewritten on each call.
		if(headerView!=null){
			TextView tagsView = (TextView) headerView.findViewById(R.id.new_tags);

			if (tagName != null && !tagName.equals("")) {
				if(!tagsView.getText().toString().equals(tagName)) {
					tagsView.setText(tagName + " >");
				}
			}
		}
		
		// A page-view trace event is sent on every call, whether or not the tag changed.
		BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20006)
		.setFo("首页/歌单tab/歌单/"+tagName)
		.setSvar1(tagName));
	}

	@Override
	public void onAlbumTagSelected() {

	}

	/**
	 * Re-reads the stored tag through scheduleRefresh; onAlbumTagSelected does nothing in this
	 * fragment.
	 */
	@Override
	public void onCollectionTagSelected() {
		scheduleRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtils.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Reloads without resetting page or clearing the adapter, unlike reloadData.
	 */
	@Override
	public void onReload() {
		loadData(true);
	}

	@Override
	public void updateViewMargin() {
		// With streaming on and a non-empty queue, the empty-state image gets a 130 dp bottom
		// margin and the end footer is 180 dp tall; otherwise they are 120 dp and 160 dp.
		if (PlaybackServiceUtil.isStreaming()
				&& PlaybackServiceUtil.getQueueSize() > 0) {
			ViewUtils.setMargins(loadingEmptyImage, 0, 0, 0, DisplayUtils.dipToPx(130));
			loadingEmptyImage.requestLayout();
			this.moreFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(180)));
		} else {
			ViewUtils.setMargins(loadingEmptyImage, 0, 0, 0, DisplayUtils.dipToPx(120));
			loadingEmptyImage.requestLayout();
			this.moreFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(160)));
		}
	}

	@Override
	public int getTabIndex() {
		return 0;
	}

	/**
	 * Codes for both handlers. Values repeat across them (7 is MSG_SHOW_GRID_FOOTER for UiHandler
	 * and MSG_SAVE_BILL_RECORD for LoadHandler), so a code has meaning only together with the
	 * handler it is sent to.
	 */
	static final int MSG_LOAD_ALBUM_LIST = 1 ;
	private static final int MSG_UPDATE_BILL_LIST = 2;
	private static final int MSG_SHOW_GRID_FOOTER = 7;
	private static final int MSG_SHOW_GRID_LOADING = 8;
	private static final int MSG_LOAD_TAGS = 4;
	private static final int MSG_UPDATE_TAG_VIEW = 5;
	private static final int MSG_PLAY_BILLS = 6;
	private static final int MSG_UPDATE_PLAY_VIEW = 12;
	private static final int MSG_BIND_TAG_VIEW = 11;
	private static final int MSG_SAVE_BILL_RECORD = 7;
	private static final int MSG_HIDE_FOOTER = 9;
	
	/**
	 * UiHandler codes; the raw values 2, 3 and 4 sent from MSG_LOAD_ALBUM_LIST are
	 * MSG_SHOW_LOADING_VIEW, MSG_SHOW_NETWORK_TIMEOUT_VIEW and MSG_SHOW_NO_NETWORK_VIEW.
	 */
	private static final int MSG_UPDATE_LIST_VIEW = 1;
	private static final int MSG_SHOW_LIST_VIEW = 10;
	private static final int MSG_SHOW_EMPTY_VIEW = 5;
	private static final int MSG_SHOW_LOADING_VIEW = 2;
	private static final int MSG_SHOW_NO_NETWORK_VIEW = 4;
	private static final int MSG_SHOW_NETWORK_TIMEOUT_VIEW = 3;
	
	/**
	 * Makes the first-load trace event in MSG_LOAD_ALBUM_LIST fire only once.
	 */
	private boolean listLoaded = false;
	/**
	 * Created with the looper of the thread constructing the fragment; every message it receives
	 * runs updateSelectTag, whatever its code.
	 */
	private Handler scheduleHandler = new Handler(){//刷新
		@Override
		public void handleMessage(Message msg){
			updateSelectTag();
		}
	};
	
	/**
	 * Several calls before the handler runs produce a single updateSelectTag, for example a tag
	 * broadcast and a header tap arriving together.
	 */
	public void scheduleRefresh(){
		scheduleHandler.removeMessages(1);
		scheduleHandler.sendEmptyMessage(1);
	}
	
}
