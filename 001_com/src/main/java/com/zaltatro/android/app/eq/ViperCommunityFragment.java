/*
 * Shows the user's recently chosen device models above a paged list of supported device brands.
 * From it the user can open a model's comment list, a brand's model list, a guide, a delete
 * screen, or a dialog to request a new device. Page requests and device requests go as messages to
 * WorkHandler, which runs the fetch on the work looper and posts the result to ResultHandler on
 * the main thread; ResultHandler then updates the page, the loading flag and the adapter. Recent
 * models load from EqManager at start, then change through EventBus events and item clicks, and
 * each change is saved back.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.event.ViperDeviceModelsEvent;
import com.zaltatro.android.app.eq.net.DeviceInfoFetcher;
import com.zaltatro.android.app.eq.net.ViperCommunityFetcher;
import com.zaltatro.android.app.eq.widget.ApplyDeviceDialog;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViperCommunityFragment extends DelegateFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView pullRefreshList;
	private ListView innerListView;
	private View emptyView;
	private View refreshView;
	private View loadingView;
	private DeviceListAdapter adapter;
	/**
	 * True from the moment loadDevices sends a page request until ResultHandler handles the reply;
	 * every load trigger checks it, so at most one page fetch is pending.
	 */
	private boolean loading;
	private WorkHandler workHandler;
	private ResultHandler resultHandler;
	/**
	 * First visible position from the previous scroll callback, used to tell downward scrolling
	 * from upward.
	 */
	private int lastFirstVisibleItem;
	/**
	 * Every brand page received so far, appended in order; after the first append the adapter
	 * holds this same list, and its size decides whether the loading or refresh views appear.
	 */
	private ArrayList<ViperDevice.Brand> brands = new ArrayList<ViperDevice.Brand>();
	/**
	 * Recently chosen models, newest first; shared with the adapter and saved through EqManager
	 * after each reorder.
	 */
	private ArrayList<ViperDevice.Model> models = new ArrayList<ViperDevice.Model>();
	private ApplyDeviceDialog addDeviceDialog; //添加设备对话框
	/**
	 * Next page number to request, starting at 1; it advances by one only when a page with at
	 * least one brand arrives, so a failed page is requested again.
	 */
	private int page = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Handlers are created here, before any view exists, so the loadDevices call from
		// onActivityCreated finds workHandler ready.
		super.onCreate(savedInstanceState);
		registerEventBus();
		initHandlers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viper_community, container, false);
		// The empty view is inflated without a parent and holds both the loading spinner and the
		// refresh bar; the list shows it while the adapter count is 0.
		emptyView = inflater.inflate(R.layout.viper_list_empty_layout, null);
		loadingView = emptyView.findViewById(R.id.loading_view);
		refreshView = emptyView.findViewById(R.id.refresh_view);

		pullRefreshList = view.findViewById(R.id.list);
		// Only a pull from the end starts a load; switching to DISABLED later is how the fragment
		// stops all further loads.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshList.setEmptyView(emptyView);
		pullRefreshList.setLoadingDrawable(null);
		innerListView = pullRefreshList.getRefreshableView();

		TextView refreshBarTxt = refreshView.findViewById(R.id.refresh_bar_text);
		refreshBarTxt.setTextColor(0xFFFFFFFF);
		adapter = new DeviceListAdapter(getContext(), this);
		innerListView.setOnItemClickListener(this);
		innerListView.setAdapter(adapter);
		refreshView.findViewById(R.id.btn_refresh).setOnClickListener(this);

		// Both pull directions lead to loadDevices, and a pull while a fetch is pending does
		// nothing here.
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					loadDevices();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					loadDevices();
				}
			}
		});

		pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				pullRefreshList.refreshFooter();
			}
		});

		innerListView.setOnScrollListener(new ScrollListenerAdapter() {
			@Override
			public void onScrollStateChanged(int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// 向下滚动接近列表底部时加载下一页
				if (firstVisibleItem > lastFirstVisibleItem) {
					// Despite its name this counts header plus footer rows. Example with no
					// headers or footers: totalItemCount 20 gives a threshold of 18; first 12 plus
					// visible 7 is 19 > 18, so a load starts, while first 10 plus visible 7 is 17
					// and does not.
					int mFooterCount = innerListView.getHeaderViewsCount() + innerListView.getFooterViewsCount();
					// Skipped while the list holds only header and footer rows.
					if (workHandler != null && mFooterCount != totalItemCount) {
						if (visibleItemCount + firstVisibleItem > totalItemCount - mFooterCount - 2
								&& !loading) {
							loadDevices();
						}
					}
				}
				// Saved after the check so the next callback compares against this position.
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		View guideButton = view.findViewById(R.id.guide);
		guideButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));
		getTitleDelegate().setTitle(getContext().getResources().getString(R.string.viper_community));
		// Recent models are read before the first page request, so the adapter already has them
		// when the first brands arrive.
		loadRecentModels();
		loadDevices();
	}

	/**
	 * 注册EventBus
	 */
	private void registerEventBus() {
		// Registration goes through EventBusKeys with this class name and class loader, while
		// unregisterEventBus uses the default EventBus directly; the public onEvent methods
		// receive the events.
		EventBusKeys.register(getContext().getClassLoader(), ViperCommunityFragment.class.getName(), this);
	}

	/**
	 * 注销EventBus
	 */
	private void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	private void initHandlers() {
		if (workHandler == null) {
			// WorkHandler runs its messages on the looper from getWorkLooper; ResultHandler uses
			// the looper of the thread calling onCreate, which is the main thread.
			workHandler = new WorkHandler(getWorkLooper(), this);
		}
		if (resultHandler == null) {
			resultHandler = new ResultHandler(this);
		}
	}

	private void releaseHandlers() {
		if (workHandler != null) {
			// Pending messages are removed before the looper quits, so no queued fetch or result
			// runs after destroy.
			workHandler.removeCallbacksAndMessages(null);
			if (workHandler.getLooper() != null)
				workHandler.getLooper().quit();
		}
		if (resultHandler != null) {
			resultHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEventBus();
		releaseHandlers();
	}

	/**
	 * 监听设备选择事件，将其更新到最近列表中
	 * @param model
	 */
	public void onEvent(ViperDevice.Model model) {
		addRecentModel(model);
	}

	/**
	 * Moves the model to the front of the recent list. If it is already first, nothing is changed
	 * or saved; otherwise one equal entry (by equals) is removed before the insert. Example:
	 * [A,B,C] with B gives [B,A,C]; with D gives [D,A,B,C].
	 */
	private void addRecentModel(ViperDevice.Model model) {
		// check if item exists at header, do nothing
		if (models.size() > 0) {
			if (model.equals(models.get(0))) {
				return;
			}
		}
		models.remove(model);
		models.add(0, model);
		// Saved before the adapter refreshes, so the stored order matches what is shown.
		EqManager.saveViperDevices(models);
		adapter.setModels(models);
		adapter.notifyDataSetChanged();
	}

	public void onEvent(ViperDeviceModelsEvent event) {
		// Replaces the whole recent list with the event's list object, which the fragment and
		// adapter now share.
		models = event.models;
		adapter.setModels(models);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 读取最近选择设备
	 */
	private void loadRecentModels() {
		models = EqManager.getViperDevices();
		adapter.setModels(models);
	}

	/**
	 * 分页加载Viper支持的设备品牌列表
	 */
	private void loadDevices() {
		// DISABLED follows a failed load with no brands or the end of the list; no request is sent
		// until the refresh button restores PULL_FROM_END.
		if (pullRefreshList.getMode() == PullToRefreshBase.Mode.DISABLED)
			return;

		if (loading) {
			// A call while a request is pending only ends the pull animation.
			pullRefreshList.onRefreshComplete();
			return;
		}
		// Set before the network and service checks; each early exit clears it again so a later
		// call can retry.
		loading = true;
		if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
			loading = false;
			pullRefreshList.onRefreshComplete();
			showEmptyIfEmpty();
			showToast(getString(R.string.no_network));
			return;
		}
		if (!UserVipHelper.isServiceFlag()) {
			loading = false;
			pullRefreshList.onRefreshComplete();
			showEmptyIfEmpty();
			DisplayUtils.showServiceUnavailable(getActivity());
			return;
		}
		showLoadingIfEmpty();
		// what 0 asks WorkHandler for a page; arg1 carries the current page number, which becomes
		// page + 1 only after a non-empty reply.
		Message.obtain(workHandler, 0, page, 0).sendToTarget();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = adapter.getItem(position);
		// Title rows and positions past the data return null from getItem and are ignored.
		if (item == null) return;
		//点击最近选择设备，进入评论列表
		if (item instanceof ViperDevice.Model) {
			final ViperDevice.Model model = (ViperDevice.Model) item;
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_COMMUNITY_CLICK_RECENT_MODEL)
					.setSvar1(model.getBrand().getName() + "-" + model.getName()));

			//进入评论列表
			String requestId = model.getId();
			// The brand and model names joined by " - " become the display name for the comment
			// screen, and the model id names the comment target.
			String requestName = model.getBrand().getName() + " - " + model.getName();
			Bundle bundle = CommentMediaHelper.buildMediaBundle(null, requestName, "", 2);
			bundle.putString("request_children_id", requestId);
			bundle.putString("request_children_name", requestName);
			bundle.putString("cmt_code_generator", "YOUR_CMT_CODE_GENERATOR");
			bundle.putString("entry_name", "其他");
			bundle.putParcelable("key_model", model);
			startFragment(EqCommentsListFragment.class, bundle);
			// 延迟将该设备移到最近列表顶部
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					addRecentModel(model);
				}
			},500L);
		}
		//点击品牌，进入品牌型号列表
		else if (item instanceof ViperDevice.Brand) {
			ViperDevice.Brand brand = (ViperDevice.Brand) item;
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_COMMUNITY_CLICK_BRAND)
					.setSvar1(brand.getName()));

			Bundle bundle = new Bundle();
			bundle.putParcelable("key_brand", brand);
			startFragment(ViperCommunityModelFragment.class, bundle);
		}
	}

	private void showLoadingIfEmpty() {
		// The spinner only replaces the empty view's content while no brand has arrived yet.
		if (brands.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		}
	}

	private void showEmptyIfEmpty() {
		// With no brands, shows the refresh bar and disables the list, so loadDevices returns at
		// once until btn_refresh enables it again.
		if (brands.size() == 0) {
			refreshView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 隐藏处理中、加载失败视图
	 */
	private void hideLoadingState() {
		refreshView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		pullRefreshList.onRefreshComplete();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 追加品牌数据，展示在下面
	 */
	private void appendBrands(ArrayList<ViperDevice.Brand> newBrands) {
		// The first call hands the adapter this fragment's list; after that both point to the same
		// list, and notifyDataSetChanged shows the new rows at the end.
		brands.addAll(newBrands);
		adapter.setBrands(brands);
		adapter.notifyDataSetChanged();
	}

	/**
	 * BaseAdapter实现列表展示
	 */
	public static class DeviceListAdapter extends BaseAdapter {
		private Context context;
		private View.OnClickListener listener;
		private ArrayList<ViperDevice.Model> models = new ArrayList<ViperDevice.Model>();
		private ArrayList<ViperDevice.Brand> brands = new ArrayList<ViperDevice.Brand>();
		public DeviceListAdapter(Context cxt, View.OnClickListener clickListener) {
			this.context = cxt;
			this.listener = clickListener;
		}
		public void setModels(ArrayList<ViperDevice.Model> models) {
			this.models = models;
		}
		public void setBrands(ArrayList<ViperDevice.Brand> brands) {
			this.brands = brands;
		}
		@Override
		public int getCount() {
			// With neither models nor brands the count is 0, so the list's empty view shows
			// instead of two bare titles.
			if (models.size() == 0 && brands.size() == 0) {
				return 0;
			}
			return models.size() + 1/*my devices title*/ + 1/*collection title*/ + brands.size();
		}

		@Override
		public Object getItem(int position) {
			// mine
			if (position == 0) return null;
			// collection
			if (position == models.size() + 1) return null;
			// mine count
			if (position >= 1 && position <= models.size()) return models.get(position - 1);
			// brands index
			int index = position - models.size() - 2;
			// Brand index counts from the row after the brand title; any position outside the
			// brand list returns null.
			if (index >= 0 && index < brands.size()) return brands.get(index);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder holder;
			// Rows are recycled, so bindHolder sets every title, button and hint visibility on
			// each call and hides the item container on title rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.viper_community_device_item, parent, false);
				holder = new DeviceViewHolder();
				holder.myDeviceTitle = convertView.findViewById(R.id.title_my);
				holder.deviceTitle = convertView.findViewById(R.id.title_device);
				holder.itemContainer = convertView.findViewById(R.id.list_item);
				holder.emptyText = convertView.findViewById(R.id.my_device_emtpy);
				holder.deleteButton = convertView.findViewById(R.id.delete);
				holder.logo = convertView.findViewById(R.id.logo);
				holder.modelName = convertView.findViewById(R.id.model_name);
				holder.modelCount = convertView.findViewById(R.id.model_count);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder)convertView.getTag();
			}
			boolean mine = false;
			boolean isMineEmpty = false;
			boolean device = false;
			boolean valid = false;
			boolean isLastMine = false;
			Object item = getItem(position);
			valid = item != null;
			// Row 0 shows the title and delete button when models exist, or the empty hint when
			// none do; row models.size()+1 shows the brand title. With no models that is row 1.
			if (position == 0) {
				mine = models.size() > 0;
				isMineEmpty = models.size() == 0;
			} else if (position == 1 + models.size()) {
				device = true;
			}
			// Marks the last recent model; with 2 models this is row 2, just above the brand
			// title.
			if (models.size() > 0 && position == models.size()) {
				isLastMine = true;
			}
			bindHolder(holder, mine, isMineEmpty, device, valid, isLastMine, item, listener);
			return convertView;
		}

		private void bindHolder(DeviceViewHolder holder, boolean mineTitle, boolean mineEmpty, boolean deviceTitle,
								boolean valid, boolean lastMine, Object item, View.OnClickListener listener) {
			holder.myDeviceTitle.setVisibility(mineTitle ? View.VISIBLE : View.GONE);
			holder.deleteButton.setVisibility(mineTitle ? View.VISIBLE : View.GONE);
			// Listeners are attached only where the control is visible and cleared otherwise, so a
			// recycled row never keeps an old handler.
			holder.deleteButton.setOnClickListener(mineTitle ? listener : null);
			holder.emptyText.setVisibility(mineEmpty ? View.VISIBLE : View.GONE);
			holder.emptyText.setOnClickListener(mineEmpty ? listener : null);
			holder.deviceTitle.setVisibility(deviceTitle ? View.VISIBLE : View.GONE);
			if (valid) {
				holder.itemContainer.setVisibility(View.VISIBLE);
			} else {
				holder.itemContainer.setVisibility(View.GONE);
				// Title rows stop here; their hidden item container keeps whatever content it had.
				return;
			}
			ViperDevice.Brand brand = null;
			ViperDevice.Model model = null;
			if (item instanceof ViperDevice.Brand) {
				brand = (ViperDevice.Brand) item;
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				model = (ViperDevice.Model) item;
				// Brand rows always show a divider; model rows hide it only on the last recent
				// model.
				holder.divider.setVisibility(lastMine ? View.GONE : View.VISIBLE);
			}
			// A model row shows its brand's logo; Glide shows the loading drawable if the image
			// fails to load.
			Glide
					.with(context)
					.load((brand != null) ? brand.getLogoUrl() : model.getBrand().getLogoUrl())
					.error(R.drawable.viper_community_logo_loading)
					.into(holder.logo);

			if (model != null) {
				holder.modelName.setVisibility(View.VISIBLE);
				holder.modelName.setText(model.getName());
			} else {
				holder.modelName.setVisibility(View.GONE);
			}
			if (brand != null) {
				holder.modelCount.setVisibility(View.VISIBLE);
				holder.modelCount.setText(brand.getModelCount());
			} else {
				holder.modelCount.setVisibility(View.GONE);
			}
			return;
		}

		public static class DeviceViewHolder {
			public View myDeviceTitle;
			public View deviceTitle;
			public View itemContainer;
			public TextView emptyText;
			public ImageView logo;
			public TextView modelName;
			public View deleteButton;
			public TextView modelCount;
			public View divider;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The view id tells apart the guide button, the delete button in row 0 and the refresh
		// button in the empty view.
		if (id == R.id.guide) {
			startFragment(CommunityGuideFragment.class, null);
		} else if (id == R.id.delete) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_COMMUNITY_CLICK_DELETE));
			Bundle argument = new Bundle();
			// The delete screen receives the current recent list.
			argument.putParcelableArrayList("key_list", models);
			startFragment(ViperDeviceDeleteFragment.class, argument);
		} else if (id == R.id.btn_refresh) {
			// The mode must be restored first, because loadDevices returns at once while the list
			// is DISABLED.
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loadDevices();
		}
	}

	private void showAddDeviceDialog() {
		// The dialog is created once and reused for later requests.
		if (addDeviceDialog == null) {
			addDeviceDialog = new ApplyDeviceDialog(getContext(), submitListener);
		}
		addDeviceDialog.applyBlur();
		addDeviceDialog.show();
	}

	private ApplyDeviceDialog.DeviceSubmitListener submitListener = new ApplyDeviceDialog.DeviceSubmitListener() {
		@Override
		public boolean onSubmit(String brand, String model) {
			// An empty brand or model is rejected with a toast and false; only when both are
			// filled is a what 1 message sent to WorkHandler and true returned.
			if (TextUtils.isEmpty(brand)) {
				showToast("品牌名称不能为空");
				return false;
			} else if (TextUtils.isEmpty(model)) {
				showToast("型号名称不能为空");
				return false;
			}
			Message msg = Message.obtain(workHandler, 1);
			msg.obj = new ApplyDeviceDialog.DeviceInfo2(brand, model);
			msg.sendToTarget();
			return true;
		}
	};

	/**
	 * Performs the fetch for each message on the work looper and posts the result, with the same
	 * what code, to the fragment's ResultHandler. It holds the fragment weakly and drops the
	 * message once the fragment is gone.
	 */
	private static class WorkHandler extends Handler {
		private WeakReference<ViperCommunityFragment> fragmentRef = null;
		public WorkHandler(Looper looper, ViperCommunityFragment fragment) {
			super(looper);
			this.fragmentRef = new WeakReference<ViperCommunityFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ViperCommunityFragment fragment = this.fragmentRef.get();
			switch (msg.what) {
				case 0:
					if (fragment != null) {
						int page = msg.arg1;
						ViperCommunityFetcher fetcher = new ViperCommunityFetcher();
						// The requested page number comes from arg1, set by loadDevices.
						ViperCommunityFetcher.CommunityResult result = fetcher.fetchPage(page);
						Message resultMsg = Message.obtain(fragment.resultHandler, msg.what);
						resultMsg.obj = result;
						resultMsg.sendToTarget();
					}
					break;
				case 1:
					if (fragment != null) {
						// obj carries the brand and model typed into the dialog, set by
						// submitListener.
						ApplyDeviceDialog.DeviceInfo2 applyInfo = (ApplyDeviceDialog.DeviceInfo2)msg.obj;
						DeviceInfoFetcher fetcher = new DeviceInfoFetcher();
						DeviceInfoFetcher.DeviceInfoResult result =
								fetcher.fetch(fragment.getContext(), applyInfo.brand, applyInfo.model);
						Message resultMsg = Message.obtain(fragment.resultHandler, msg.what);
						resultMsg.obj = result;
						resultMsg.sendToTarget();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Applies fetch results on the main thread. Case 0 settles a page request and case 1 reports a
	 * device request. Nothing runs once the fragment has been collected.
	 */
	private static class ResultHandler extends Handler {
		private WeakReference<ViperCommunityFragment> fragmentRef = null;
		public ResultHandler(ViperCommunityFragment fragment) {
			this.fragmentRef = new WeakReference<ViperCommunityFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ViperCommunityFragment fragment = this.fragmentRef.get();
			if (fragment == null) return;
			switch (msg.what) {
				case 0:
					ViperCommunityFetcher.CommunityResult result = (ViperCommunityFetcher.CommunityResult)msg.obj;
					// Every page reply, success or not, first hides the loading views, ends the
					// pull and clears loading, so the next trigger can load again.
					fragment.hideLoadingState();
					fragment.setLoading(false);
					// Status 0 is a failure; a non-empty brand list is appended and advances the
					// page; any other reply counts as the end of the list.
					if (result.getStatus() == 0) {
						fragment.showToast("获取列表失败");
						fragment.showEmptyIfEmpty();
					} else if (result.getDevices() != null && result.getDevices().size() > 0){
						fragment.setPage(fragment.getPage() + 1);
						fragment.appendBrands(result.getDevices());
					} else {
						//添加底部添加设备
						Button addDevice = new Button(fragment.getContext());
						addDevice.setBackgroundColor(fragment.getContext().getResources().getColor(R.color.transparent));
						addDevice.setText(fragment.getString(R.string.viper_add_device));
						addDevice.setTextColor(fragment.getContext().getResources().getColor(
							R.color.kg_viper_color_style));
						addDevice.setTextSize(15f);
						addDevice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.VIPER_COMMUNITY_CLICK_ADD_DEVICE));
								fragment.showAddDeviceDialog();
							}
						});
						((ListView)fragment.pullRefreshList.getRefreshableView()).addFooterView(addDevice);
						fragment.pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					break;
				case 1:
					DeviceInfoFetcher.DeviceInfoResult deviceInfoResult = (DeviceInfoFetcher.DeviceInfoResult)msg.obj;
					// Status 1 means the request was accepted; otherwise the server's error
					// message is shown, and an empty or null message falls back to a generic
					// failure text.
					String toastStr = (deviceInfoResult.status == 1) ? "申请已提交，优先开通高热度设备" :
							deviceInfoResult.errorMessage;
					fragment.showToast(TextUtils.isEmpty(toastStr) ? "申请提交失败" : toastStr);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}
}
