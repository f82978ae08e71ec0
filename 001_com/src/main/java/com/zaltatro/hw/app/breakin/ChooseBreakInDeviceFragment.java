/*
 * Shows a screen for choosing the device model to break in, with locally saved models at the top
 * and a paged list of brands fetched from the network below, both drawn in one ListView by
 * DeviceListAdapter. Blocking work goes to LoadHandler on a work looper, which runs the brand
 * fetch, the database query or the device request and hands each result, under the same what code,
 * to ResultHandler on the looper of the thread that ran onCreate. Choosing a model, either by
 * tapping it or through the manual add dialog, ends in a Model event on the default EventBus,
 * handled by onEvent(Model) while the fragment is subscribed; selectModel then updates the in-use
 * flags, sorts, saves through BreakInDeviceDao and posts a ModelHolder. The lifecycle fixes the
 * call order: onCreate reads the current model and builds the handlers, onCreateView wires the
 * views, onActivityCreated starts the first loads, and onDestroy unsubscribes and stops the
 * handlers.
 */
package com.zaltatro.hw.app.breakin;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.net.DeviceInfoFetcher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.database.breakin.BreakInDeviceDao;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.breakin.model.DeviceListResult;
import com.zaltatro.hw.app.breakin.model.ModelHolder;
import com.zaltatro.hw.app.breakin.model.SyncOptions;
import com.zaltatro.hw.app.ui.dialog.AddDeviceDialog;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.hw.biz.protocol.BreakInBrandProtocol;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles both click callbacks itself: onClick serves only the retry button of the empty view, and
 * onItemClick serves the list rows.
 */
public class ChooseBreakInDeviceFragment extends DelegateFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Every brand fetched so far, across all pages. The adapter is given this same list, and its
     * size decides whether the loading and empty states may cover the screen.
     */
    private ArrayList<BreakInDeviceEntity.Brand> brands = new ArrayList<>();

    /**
     * Flattens two sections into one row sequence. With m models and b brands the rows are: 0 the
     * model section title, 1..m the models, m+1 a row with no item (the no-models placeholder when
     * m is 0, otherwise blank), m+2 the brand section title, then m+3 onward the brands. Example
     * with m = 2 and b = 3: getCount gives 8, and row 6 maps to brands[1].
     */
    public static class DeviceListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
        private ArrayList<BreakInDeviceEntity.Brand> brands = new ArrayList<>();
        private View.OnClickListener syncListener;
        private View.OnClickListener deleteListener;
        /**
         * The model shown as in use. Each model row is compared to it by model id only.
         */
        private BreakInDeviceEntity.Model currentModel;


        public DeviceListAdapter(Context context) {
            this.context = context;
        }

        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setSyncListener(View.OnClickListener syncListener) {
            this.syncListener = syncListener;
        }

        public void setModels(ArrayList<BreakInDeviceEntity.Model> models) {
            this.models = models;
        }

        public void setBrands(ArrayList<BreakInDeviceEntity.Brand> brands) {
            this.brands = brands;
        }

        public void setCurrentModel(BreakInDeviceEntity.Model currentModel) {
            this.currentModel = currentModel;
        }

        @Override
        public int getCount() {
            // Zero rows when both sections are empty, so the list's empty view (loading or retry)
            // shows instead of two bare section titles.
            if (models.size() == 0 && brands.size() == 0) {
                return 0;
            }
            return models.size() + 2 + 1 + brands.size();
        }

        @Override
        public Object getItem(int position) {
            // Row 0 is the model section title, row models.size() + 2 the brand section title
            if (position == 0 || position == models.size() + 2) {
                return null;
            }
            if (position >= 1 && position <= models.size()) {
                return models.get(position - 1);
            }
            // Index into brands. Three non-brand rows (model title, the row after the models,
            // brand title) come before the brands, besides the m model rows. Rows outside both
            // ranges, such as m+1, fall through to null.
            int position2 = position - models.size() - 3;
            if (position2 >= 0 && position2 < brands.size()) {
                return brands.get(position2);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever the row layout changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row inflates the same layout, which holds every kind of part. Recycled views
            // reuse the cached holder, and bindRow switches parts on and off, so each part must be
            // set to VISIBLE or GONE on every bind.
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.break_in_device_item, parent, false);
                holder = new ItemViewHolder();
                holder.modelTitleView = convertView.findViewById(R.id.break_in_model_title);
                holder.brandTitleView = convertView.findViewById(R.id.break_in_brand_title);
                holder.modelEmptyView = convertView.findViewById(R.id.break_in_model_empty);
                holder.listItemView = convertView.findViewById(R.id.list_item);
                holder.localModelView = convertView.findViewById(R.id.break_in_local_model);
                holder.brandItemView = convertView.findViewById(R.id.break_in_brand_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder)convertView.getTag();
            }
            boolean showModelTitle = position == 0;
            // The placeholder takes the first model row only when there are no models.
            boolean showModelEmpty = position == 1 && models.size() == 0;
            // Delete is offered whenever models exist. It sits inside the model title part, so it
            // can only be seen on row 0.
            boolean showModelDelete = models.size() > 0;
            boolean showBrandTitle = position == models.size() + 2;
            Object item = getItem(position);
            boolean hasItem = item != null;
            // The last model row (position m) drops its divider, since the blank row and the brand
            // title follow it.
            boolean hideLastDivider = models.size() > 0 && position == models.size();
            bindRow(holder, showModelTitle, showModelEmpty, showModelDelete, showBrandTitle, hasItem, hideLastDivider, item);
            return convertView;
        }

        /**
         * Sets the visibility of every part for the row type, because a recycled view may still
         * show parts of another type. Item rows are told apart by runtime type: Brand rows show
         * logo, name and model count, and anything else is cast to Model.
         */
        private void bindRow(ItemViewHolder holder, boolean showModelTitle, boolean showModelEmpty, boolean showModelDelete, boolean showBrandTitle,
                             boolean hasItem, boolean hideLastDivider, Object item) {
            holder.modelTitleView.setVisibility(showModelTitle ? View.VISIBLE : View.GONE);
            holder.modelEmptyView.setVisibility(showModelEmpty ? View.VISIBLE : View.GONE);
            holder.brandTitleView.setVisibility(showBrandTitle ? View.VISIBLE : View.GONE);
            TextView modelTitleView = holder.modelTitleView.findViewById(R.id.break_in_title);
            modelTitleView.setText(modelTitleView.getContext().getResources().getString(R.string.hw_break_in_model_title));
            LinearLayout modelSync = holder.modelTitleView.findViewById(R.id.break_in_sync);
            modelSync.setVisibility(showModelTitle ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind. Only row 0 shows the title part, so only its
            // buttons can be clicked.
            modelSync.setOnClickListener(syncListener);
            View modelDelete = holder.modelTitleView.findViewById(R.id.break_in_delete);
            modelDelete.setVisibility(showModelDelete ? View.VISIBLE : View.GONE);
            modelDelete.setOnClickListener(deleteListener);
            if (hasItem) {
                holder.listItemView.setVisibility(View.VISIBLE);
                if (item instanceof BreakInDeviceEntity.Brand) {
                    BreakInDeviceEntity.Brand brand = (BreakInDeviceEntity.Brand)item;
                    holder.localModelView.setVisibility(View.GONE);
                    holder.brandItemView.setVisibility(View.VISIBLE);
                    ImageView brandIcon = holder.brandItemView.findViewById(R.id.break_in_brand_logo);
                    TextView brandName = holder.brandItemView.findViewById(R.id.break_in_brand_name);
                    TextView modelCount = holder.brandItemView.findViewById(R.id.break_in_model_count);
                    // Glide loads the logo asynchronously and falls back to the default drawable
                    // when loading fails.
                    Glide.with(context)
                        .load(brand.getLogo())
                        .error(R.drawable.break_in_brand_defalut_logo)
                        .into(brandIcon)
                    ;
                    brandName.setText(brand.getBrandName());
                    modelCount.setText(brand.getModelCount());
                } else {
                    BreakInDeviceEntity.Model model = (BreakInDeviceEntity.Model) item;
                    holder.brandItemView.setVisibility(View.GONE);
                    holder.localModelView.setVisibility(View.VISIBLE);
                    ImageView modelIcon = holder.localModelView.findViewById(R.id.break_in_model_icon);
                    TextView modelName = holder.localModelView.findViewById(R.id.break_in_model_name);
                    TextView modelTime = holder.localModelView.findViewById(R.id.break_in_model_time);
                    TextView modelProgress = holder.localModelView.findViewById(R.id.break_in_model_progress);
                    TextView modelUsing = holder.localModelView.findViewById(R.id.break_in_model_use);
                    View itemDivider = holder.localModelView.findViewById(R.id.divider);
                    modelName.setText(model.getModelName());
                    Glide.with(modelIcon.getContext())
                        .load(model.getModelIcon())
                        .error(R.drawable.break_in_model_defalut_logo)
                        .into(modelIcon)
                    ;
                    // Shows the break-in time formatted by BreakInUtils.formatHourMinute, and the
                    // progress as a percentage.
                    modelTime.setText("已煲：" + BreakInUtils.formatHourMinute(model.getBreakInTime()));
                    modelProgress.setText("进度" + model.getBreakInProgress() + "%");
                    // The current model's row gets the in-use label and other rows get the plain
                    // use label. Both stay enabled; a tap on the row is handled by onItemClick.
                    if (currentModel != null && currentModel.getModelId() == model.getModelId()) {
                        modelUsing.setText("使用中");
                        modelUsing.setEnabled(true);

                    } else {
                        modelUsing.setText("使用");
                        modelUsing.setEnabled(true);
                    }
                    itemDivider.setVisibility(hideLastDivider ? View.GONE : View.VISIBLE);
                }
            } else {
                // Rows without an item (titles, placeholder, blank row) hide the whole item part.
                holder.listItemView.setVisibility(View.GONE);
            }
        }

        public static class ItemViewHolder {
            public View modelTitleView;
            public View brandTitleView;
            public View modelEmptyView;
            public View listItemView;
            public View localModelView;
            public View brandItemView;
        }
    }

    /**
     * Runs blocking work on the looper passed in. It holds the fragment weakly, so queued messages
     * do not keep it alive and are dropped once it is collected. Each case reports back to
     * ResultHandler with the same what code: 0 for a brand page, 1 for saved models, 2 for a
     * device request.
     */
    private static class LoadHandler extends Handler {

        private WeakReference<ChooseBreakInDeviceFragment> fragmentRef;

        public LoadHandler(Looper looper, ChooseBreakInDeviceFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ChooseBreakInDeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseBreakInDeviceFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int what = msg.what;
            switch(what) {
                case 0:
                    // arg1 carries the page number set by requestModelList.
                    int page = msg.arg1;
                    BreakInBrandProtocol protocol = new BreakInBrandProtocol();
                    // The fetch runs synchronously on this work thread.
                    BreakInBrandProtocol.BreakInBrandResult data = protocol.fetch(page);
                    Message.obtain(fragment.resultHandler, 0, data).sendToTarget();
                    break;
                case 1:
                    // Reads every saved model. ResultHandler casts the list to ArrayList.
                    List<BreakInDeviceEntity.Model> list = BreakInDeviceDao.queryAllModels();
                    Message.obtain(fragment.resultHandler, 1, list).sendToTarget();
                    break;
                case 2:
                    // obj must hold the brand and model names to submit.
                    AddDeviceDialog.DeviceInfo2 info2 = (AddDeviceDialog.DeviceInfo2) msg.obj;
                    DeviceInfoFetcher fetcher = new DeviceInfoFetcher();
                    // Submits the brand and model through DeviceInfoFetcher. The reply's status
                    // and message decide the toast shown in ResultHandler.
                    DeviceInfoFetcher.DeviceInfoResult result = fetcher.fetch(fragment.getContext(), info2.brand, info2.model);
                    Message.obtain(fragment.resultHandler, 2, result).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Built without a looper, so it runs on the thread that called the constructor, which is the
     * one running onCreate. All view and list updates from background results happen here.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<ChooseBreakInDeviceFragment> fragmentRef;

        public ResultHandler(ChooseBreakInDeviceFragment fragment) {
            fragmentRef = new WeakReference<ChooseBreakInDeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseBreakInDeviceFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    BreakInBrandProtocol.BreakInBrandResult result = (BreakInBrandProtocol.BreakInBrandResult)msg.obj;
                    // Any brand reply, good or bad, ends the loading state so that
                    // requestModelList may run again.
                    fragment.hideLoading();
                    fragment.setLoading(false);
                    // Status 0 counts as failure. showEmpty only changes the screen when no brand
                    // has been loaded yet.
                    if (result.getStatus() == 0) {
                        fragment.showToast("获取列表失败");
                        fragment.showEmpty();
                    } else {
                        // An empty page means there are no more brands. A footer offering manual
                        // entry is added and pulling is disabled, so requestModelList returns at
                        // once until the retry button turns pulling back on. The page number is
                        // not advanced in this case.
                        if (result.getBrands() == null || result.getBrands().size() <= 0) {
                            View footerView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.break_in_add_model_footer, null);
                            footerView.findViewById(R.id.break_in_add_model_footer_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reports stage 4 before opening the manual add dialog.
                                    BreakInUtils.reportStage(4);
                                    fragment.showInputDialog();
                                }
                            });
                            ListView listView = fragment.pullRefreshList.getRefreshableView();
                            listView.addFooterView(footerView);
                            fragment.pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                            return;
                        }
                        // The page advances only after a non-empty page, so a failed page is asked
                        // for again on the next request.
                        fragment.setPage(fragment.getPage() + 1);
                        fragment.appendBrands(result.getBrands());
                    }
                    break;
                case 1:
                    // Saved models from the database replace the fragment's list. setModels marks
                    // them and sorts them.
                    ArrayList<BreakInDeviceEntity.Model> data = (ArrayList<BreakInDeviceEntity.Model>) msg.obj;
                    fragment.setModels(data);
                    break;
                case 2:
                    DeviceInfoFetcher.DeviceInfoResult result2 = (DeviceInfoFetcher.DeviceInfoResult) msg.obj;
                    String desc = "申请已提交，优先开通高热度设备";
                    // Status 1 shows the fixed success text. Otherwise it shows the server's error
                    // message, or a generic failure text when that message is empty.
                    String msgDesc = result2.status == 1 ? desc : result2.errorMessage;
                    if (TextUtils.isEmpty(msgDesc)) {
                        msgDesc = "申请提交失败";
                    }
                    fragment.showToast(msgDesc);
                    break;
                case 3:
                    // Posts the manually added model on the default EventBus, where onEvent(Model)
                    // selects it the same way as a tapped model.
                    if (msg.obj == null) {
                        return;
                    }
                    EventBus.getDefault().post((BreakInDeviceEntity.Model)msg.obj);
                    break;
            }
        }
    }

    private PullToRefreshListView pullRefreshList;
    private View loadingView;
    private View emptyView;
    private View refreshView;
    private ListView listView;
    /**
     * First visible row from the previous scroll callback, used to tell a forward scroll from a
     * backward one.
     */
    private int lastFirstVisible;
    private DeviceListAdapter adapter;
    private ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
    private BreakInDeviceEntity.Model currentModel;
    /**
     * True from the moment a brand page request is sent until ResultHandler handles its reply. It
     * blocks overlapping page requests.
     */
    private boolean loading;
    /**
     * Next brand page to request, starting at 1.
     */
    private int page = 1;
    private LoadHandler loadHandler;
    private ResultHandler resultHandler;
    private AddDeviceDialog inputDialog;
    /**
     * Time of the last accepted model tap on the elapsedRealtime clock, used for the three-second
     * debounce.
     */
    private long lastClickTime = 0;

    /**
     * Builds a model from the names entered in the add dialog. An empty brand or model shows a
     * toast and returns false.
     */
    private AddDeviceDialog.DeviceConfirmListener inputCallback = new AddDeviceDialog.DeviceConfirmListener() {
        @Override
        public boolean confirm(String brand, String model) {
            if (TextUtils.isEmpty(brand)) {
                showToast("品牌名称不能为空");
                return false;
            }
            if (TextUtils.isEmpty(model)) {
                showToast("型号名称不能为空");
                return false;
            }
            BreakInDeviceEntity.Brand brand2 = new BreakInDeviceEntity.Brand();
            brand2.setBrandName(brand);
            BreakInDeviceEntity.Model model2 = new BreakInDeviceEntity.Model(brand2);
            model2.setModelName(model);
            // Local models get ids from a stored counter. Each one takes the stored value minus
            // one and writes it back. For example, a stored value of -3 gives the new model -4,
            // and the next one gets -5.
            int modelId = SettingPreferences.getInstance().getHifiLocalSaveBreakInModelId();
            modelId = modelId - 1;
            if (DebugLog.isDebug()) {
                DebugLog.log("ChooseBreakInDeviceFragment", "localSaveBreakInModelId:" + modelId);
            }
            SettingPreferences.getInstance().setHifiLocalSaveBreakInModelId(modelId);
            model2.setModelId(modelId);
            model2.setDeviceUsing(1);
            // Reports stage 5 with the new model.
            BreakInUtils.reportStageWithModel(5, model2);
            // The model is applied only when its id differs from the current one. The old model is
            // unflagged at once and written to the database on the executor.
            if (currentModel == null || currentModel.getModelId() != model2.getModelId()) {
                final BreakInDeviceEntity.Model oldModel = currentModel;
                if (oldModel != null) {
                    oldModel.setDeviceUsing(0);
                }
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (oldModel != null) {
                            BreakInDeviceDao.updateModel(oldModel);
                        }
                        // Drops any earlier add that has not yet been delivered, so only the
                        // newest model reaches ResultHandler case 3.
                        resultHandler.removeMessages(3);
                        Message msg = new Message();
                        msg.obj = model2;
                        msg.what = 3;
                        resultHandler.sendMessage(msg);
                    }
                });
                return true;
            }
            // Returns false when the new id equals the current model's id, and nothing is applied.
            return false;
        }
    };

    /**
     * Arguments must be present. key_model may be missing, which leaves currentModel null. The
     * handlers are built here so they exist before onActivityCreated sends the first requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currentModel = args.getParcelable("key_model");
        registerEventBus();
        initHandlers();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Builds the list, its empty view (with loading and retry parts) and the adapter.
     * PULL_FROM_END means a pull at the end of the list asks for the next brand page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.choose_break_in_device_fragment, container, false);
        emptyView = inflater.inflate(R.layout.viper_list_empty_layout, null);
        loadingView = emptyView.findViewById(R.id.loading_view);
        refreshView = emptyView.findViewById(R.id.refresh_view);
        pullRefreshList = layout.findViewById(R.id.list);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshList.setEmptyView(emptyView);
        pullRefreshList.setLoadingDrawable(null);
        listView = pullRefreshList.getRefreshableView();
        TextView refreshTextView = refreshView.findViewById(R.id.refresh_bar_text);
        // The retry text is drawn in opaque white.
        refreshTextView.setTextColor(0xFFFFFFFF);

        adapter = new DeviceListAdapter(getContext());
        // Sync posts a SyncOptions event. onEvent(SyncOptions) acts only when the event's
        // forceSync flag is set.
        adapter.setSyncListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SyncOptions(false, true));
            }
        });
        // Delete opens BreakInDeviceDeleteFragment with the current saved models. It does nothing
        // when there are none.
        adapter.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (models.size() <= 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_list", models);
                startFragment(BreakInDeviceDeleteFragment.class, bundle);
            }
        });
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        refreshView.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // Both pull callbacks ask for the next brand page while no request is in flight.
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    requestModelList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    requestModelList();
                }
            }
        });
        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                pullRefreshList.refreshFooter();
            }
        });
        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Load the next page when scrolling down close to the end of the list
                if (firstVisibleItem > lastFirstVisible) {
                    // Example: 30 adapter rows plus 1 footer give totalItemCount 31. With 8 rows
                    // visible from row 22, the sum 30 exceeds 31 - 1 - 2 = 28, so the next page is
                    // requested. A list that holds only headers and footers never triggers a
                    // request.
                    int headerFooterCount = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
                    if (loadHandler != null && headerFooterCount != totalItemCount && visibleItemCount + firstVisibleItem > totalItemCount - headerFooterCount - 2 && !loading) {
                        requestModelList();
                    }
                }
                // Stored after every callback, backward scrolls included.
                lastFirstVisible = firstVisibleItem;
            }
        });
        return layout;
    }

    /**
     * Starts both loads once the activity exists: saved models (what 1) and the current brand page
     * (what 0). Their replies may arrive in either order.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
        requestLocalModels();
        requestModelList();
    }

    /**
     * Subscribes through EventBusKeys. onDestroy unsubscribes from the default EventBus.
     */
    private void registerEventBus() {
        EventBusKeys.register(getContext().getClassLoader(), ChooseBreakInDeviceFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates each handler only once. LoadHandler runs on getWorkLooper().
     */
    private void initHandlers() {
        if (loadHandler == null) {
            loadHandler = new LoadHandler(getWorkLooper(), this);
        }
        if (resultHandler == null) {
            resultHandler = new ResultHandler(this);
        }
    }

    /**
     * Drops queued requests and replies, then quits LoadHandler's looper, so no further queued
     * request runs and no queued reply is delivered.
     */
    private void releaseHandlers() {
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
            if (loadHandler.getLooper() != null) {
                loadHandler.getLooper().quit();
            }
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unsubscribing comes first, so no event can queue new work after the handlers are cleared.
     */
    @Override
    public void onDestroy() {
        unregisterEventBus();
        releaseHandlers();
        super.onDestroy();
    }

    /**
     * Model events, including those posted by onItemClick and ResultHandler case 3, all go through
     * selectModel.
     */
    public void onEvent(BreakInDeviceEntity.Model newModel) {
        selectModel(newModel);
    }

    /**
     * Replaces the model list with the one carried by the event. A full result also clears the
     * current selection. The list is shown as given, without marking or sorting.
     */
    public void onEvent(DeviceListResult result) {
        models = result.models;
        if (result.full) {
            currentModel = null;
            adapter.setCurrentModel(currentModel);
        }
        adapter.setModels(models);
        adapter.notifyDataSetChanged();
    }

    /**
     * A forced sync reads the in-use model from the database on the posting thread, then reloads
     * the saved models through LoadHandler.
     */
    public void onEvent(SyncOptions options) {
        if (options == null || !options.forceSync) {
            return;
        }
        currentModel = BreakInDeviceDao.queryUsingModel();
        requestLocalModels();
    }

    // 处理选择设备
    private void selectModel(BreakInDeviceEntity.Model newModel ) {
        // Ignores null and the model that is already current. When a model with the same id is in
        // the list, that list instance becomes current and is updated in the database; otherwise
        // the new model is appended and inserted. Database writes run on TaskExecutor, and a
        // ModelHolder with the result is posted last.
        if (newModel == null || (currentModel != null && newModel.getModelId() == currentModel.getModelId())) {
            return;
        }
        if (models.size() != 0) {
            int index = -1;
            // Rows before the match are unflagged here. markSelectedAndSort then resets the flags
            // of every row, including those after the match.
            for (int i = 0; i < models.size(); i++) {
                if (newModel.getModelId() == models.get(i).getModelId()) {
                    index = i;
                    models.get(i).setDeviceUsing(1);
                    // Switches to the list's own instance, so the flag set here and the later
                    // update apply to the object the adapter shows.
                    newModel = models.get(i);
                    break;
                } else {
                    models.get(i).setDeviceUsing(0);
                }
            }
            if (index >= 0) {
                currentModel = newModel;
                adapter.setCurrentModel(currentModel);
                markSelectedAndSort(models);
                adapter.setModels(models);
                adapter.notifyDataSetChanged();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("客户端已煲==2:" + currentModel.getModelName() + "," + currentModel.getDeviceUsing());
                        BreakInDeviceDao.updateModel(currentModel);
                    }
                });
            } else {
                currentModel = newModel;
                adapter.setCurrentModel(currentModel);
                models.add(newModel);
                markSelectedAndSort(models);
                adapter.setModels(models);
                adapter.notifyDataSetChanged();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        BreakInDeviceDao.insertModel(currentModel);
                    }
                });
            }
        } else {
            currentModel = newModel;
            models.add(currentModel);
            markSelectedAndSort(models);
            adapter.setModels(models);
            adapter.setCurrentModel(currentModel);
            adapter.notifyDataSetChanged();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BreakInDeviceDao.insertModel(currentModel);
                }
            });
        }
        // Posted once the list is updated and the write is queued, not after the write finishes.
        EventBus.getDefault().post(new ModelHolder(currentModel));
    }

    // 排序
    private void markSelectedAndSort(ArrayList<BreakInDeviceEntity.Model> models) {
        // Flags as in use the model that matches currentModel by both model id and brand id, and
        // clears all others. The sort then puts in-use models first. With no currentModel, the
        // existing flags stay and only the sort runs.
        if (currentModel != null) {
            for (BreakInDeviceEntity.Model model : models) {
                if (model.getModelId() == currentModel.getModelId() && model.getBrand().getBrandId() == currentModel.getBrand().getBrandId()) {
                    model.setDeviceUsing(1);
                } else {
                    model.setDeviceUsing(0);
                }
            }
        }
        Collections.sort(models, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                BreakInDeviceEntity.Model m1 = (BreakInDeviceEntity.Model)first;
                BreakInDeviceEntity.Model m2 = (BreakInDeviceEntity.Model)second;
                // Only the in-use flag decides position, putting flagged models first. Models
                // with equal flags compare equal, so their relative order is kept.
                return Integer.compare(m2.getDeviceUsing(), m1.getDeviceUsing());
            }
        });
    }

    /**
     * A query still queued is dropped before a new one is sent, so repeated calls run the query
     * once.
     */
    private void requestLocalModels() {
        loadHandler.removeMessages(1);
        loadHandler.sendEmptyMessage(1);
    }

    /**
     * Checks run in order. If pulling is disabled (after an empty last page or a shown empty
     * state), it returns silently. If a request is active, it just ends the refresh animation. If
     * there is no network or the service flag is false, it clears loading and shows the empty
     * state, and the latter also calls DisplayUtils.openNetworkSettings. Only then is the current
     * page sent to LoadHandler.
     */
    private void requestModelList() {
        if (pullRefreshList.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        if (loading) {
            pullRefreshList.onRefreshComplete();
            return;
        }
        // Set before the checks, so each failing check below must clear it again.
        loading = true;
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            loading = false;
            pullRefreshList.onRefreshComplete();
            showEmpty();
            showToast(getString(R.string.no_network));
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            loading = false;
            pullRefreshList.onRefreshComplete();
            showEmpty();
            DisplayUtils.openNetworkSettings(getActivity());
            return;
        }
        showLoading();
        // arg1 carries the page. The reply clears loading in ResultHandler.
        Message.obtain(loadHandler, 0, page, 0).sendToTarget();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void setupTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(R.string.hw_break_in_choose_device_title);
    }

    @Override
    public void onClick(View v) {
        // Retry turns pulling back on, since showEmpty disabled it, before asking again.
        if (v.getId() == R.id.btn_refresh) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            requestModelList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title, placeholder and blank rows give null and are ignored.
        Object item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item instanceof BreakInDeviceEntity.Model) {
            BreakInDeviceEntity.Model model = (BreakInDeviceEntity.Model)item;
            if (currentModel != null && currentModel.getModelId() == model.getModelId()) {
                return;
            }
            // Ignores model taps within three seconds of the last accepted one.
            if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The previous model is unflagged and written here on the main thread. The new one is
            // flagged and posted, and selectModel finishes the switch.
            if (currentModel != null) {
                currentModel.setDeviceUsing(0);
                BreakInDeviceDao.updateModel(currentModel);
            }
            model.setDeviceUsing(1);
            BreakInUtils.reportStageWithModel(1, model);
            EventBus.getDefault().post(model);
        } else if (item instanceof BreakInDeviceEntity.Brand) {
            // Opens the brand's model list, passing the current model along.
            BreakInDeviceEntity.Brand brand = (BreakInDeviceEntity.Brand)item;
            BreakInUtils.reportStageWithBrand(2, brand);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_brand", brand);
            bundle.putParcelable("key_model", currentModel);
            startFragment(BreakInDeviceModelFragment.class, bundle);
        }
    }

    /**
     * Covers the list with the loading part only while no brand has loaded, so later page loads
     * keep the list visible.
     */
    private void showLoading() {
        if (brands.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows retry and disables pulling only when no brand has loaded. The retry button turns
     * pulling back on.
     */
    private void showEmpty() {
        if (brands.size() == 0) {
            refreshView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Also ends the pull-to-refresh animation.
     */
    private void hideLoading() {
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
     * Adds to the accumulated list. The adapter is handed that same list before it refreshes.
     */
    private void appendBrands(ArrayList<BreakInDeviceEntity.Brand> brands) {
        this.brands.addAll(brands);
        adapter.setBrands(this.brands);
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes the saved models from ResultHandler, marks the current one and moves it first before
     * the adapter shows them.
     */
    private void setModels(ArrayList<BreakInDeviceEntity.Model> models) {
        this.models = models;
        adapter.setCurrentModel(currentModel);
        markSelectedAndSort(this.models);
        adapter.setModels(models);
        if (brands != null) {
            adapter.setBrands(this.brands);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is created once and then reused with the same callback.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new AddDeviceDialog(getContext(), inputCallback);
        }
        inputDialog.applyBlur();
        inputDialog.show();
    }
}
