/*
 * Lets the user pick a device model from two linked, paged lists: brands on one side and the
 * models of the selected brand on the other. Each page request goes to WorkHandler, which fetches
 * on its own looper and hands the result to ResultHandler on the main thread; there the rows are
 * appended to the shared brands and models lists and the adapters are refreshed. Each list has a
 * loading flag, a next-page counter and a pull mode, and DISABLED mode blocks any further load
 * until the refresh button restores it. Picking a model adds it to the list from the "key_list"
 * argument unless its id is already present, saves that list, posts the model on EventBus and
 * closes the fragment. onCreate must run first so the handlers exist; onActivityCreated then
 * starts the first brand load.
 */
package com.zaltatro.android.app.eq;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.net.ViperCommunityFetcher;
import com.zaltatro.android.app.eq.net.ViperModelFetcher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViperCommunitySelectFragment extends DelegateFragment {
    private View brandDivider;
    private View brandLoadingView;
    private View brandRefreshView;
    private View modelLoadingView;
    private View modelRefreshView;
    private ListView brandListView;
    private ListView modelListView;
    /**
     * After the first page arrives these list objects are handed to the adapters through setBrands
     * and setModels, so later additions and clears show up once notifyDataSetChanged is called.
     */
    private ArrayList<ViperDevice.Brand> brands = new ArrayList<>();
    private ArrayList<ViperDevice.Model> models = new ArrayList<>();
    /**
     * Taken from the arguments and may be null; the model click listener creates it lazily on the
     * first pick.
     */
    private ArrayList<ViperDevice.Model> selectedModels;
    private BrandAdapter brandAdapter;
    private ModelAdapter modelAdapter;

    private PullToRefreshListView brandPullList = null;
    private PullToRefreshListView modelPullList = null;

    /**
     * Set when a request passes every check in loadBrands and cleared when its result is handled,
     * so pull, scroll and refresh triggers cannot stack duplicate requests.
     */
    private boolean brandLoading;
    private boolean modelLoading;
    // Bumped on each brand switch; model results carrying an older value are dropped.
    private int modelRequest;

    /**
     * Holds the last firstVisibleItem index, not a pixel offset, so the scroll listener can
     * auto-load only while the user scrolls forward.
     */
    private int brandScrollY;
    private int modelScrollY;

    private WorkHandler workHandler;
    private ResultHandler resultHandler;

    /**
     * Next page to request, starting at 1. It only grows when a page returns rows, so a failed or
     * empty response leaves it alone and the same page is asked for again next time.
     */
    private int brandPage = 1;
    private int modelPage = 1;

    private AdapterView.OnItemClickListener brandItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the brand that is already selected does nothing, so its model list and
            // paging are kept.
            if (position == brandAdapter.getSelectedPosition()) {
                return;
            }

            /** clear models*/
            models.clear();
            modelAdapter.notifyDataSetChanged();

            /** select brand*/
            brandAdapter.setSelectedPosition(position);
            brandAdapter.notifyDataSetChanged();

            /** load models*/
            ViperDevice.Brand brand = brandAdapter.getBrand(position);
            // An earlier brand may have left the model list DISABLED after running out of pages or
            // failing, and loadModels would then return at once.
            modelPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            modelPage = 1;
            // Bumping the tag makes ResultHandler drop any reply still in flight for the old
            // brand. For example, brand A is sent with tag 3, the user taps brand B so the tag
            // becomes 4, and A's reply arrives carrying 3 and is ignored. modelLoading is cleared
            // so that pending reply does not block the new load.
            modelRequest++;
            modelLoading = false;
            loadModels(brand);
        }
    };

    private AdapterView.OnItemClickListener modelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /** 添加点击回来关闭窗口*/
            ViperDevice.Model model = models.get(position);
            // A model whose id equals one already in the list shows a toast and returns, without
            // saving or closing. Otherwise a new model goes to the front, so the latest pick comes
            // first.
            if (selectedModels != null && selectedModels.size() > 0) {
                ViperDevice.Model item = null;
                for (int i = 0; i < selectedModels.size(); i++) {
                    item = selectedModels.get(i);
                    if (item != null && item.getId().equals(model.getId())) {
                        showToast("不能添加重复型号");
                        return;
                    }
                }
                selectedModels.add(0, model);
            } else {
                // With no "key_list" argument the list is null; it is created here and the model
                // becomes its only entry.
                if (selectedModels == null) {
                    selectedModels = new ArrayList<>();
                }
                selectedModels.add(model);
            }
            // The whole list is saved, then the picked model alone is posted to EventBus
            // subscribers, and only then is the fragment closed.
            EqManager.saveViperDevices(selectedModels);
            EventBus.getDefault().post(model);

            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers are built before any view exists because loadBrands in onActivityCreated sends
        // to workHandler.
        initHandlers();
        loadArguments();
    }

    private void loadArguments() {
        // getArguments() must not be null here; if "key_list" is absent, selectedModels stays
        // null.
        selectedModels = getArguments().getParcelableArrayList("key_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.viper_community_select_device, container, false);

        brandDivider = rootview.findViewById(R.id.brand_divider_model);
        brandLoadingView = rootview.findViewById(R.id.loading_view);
        brandRefreshView = rootview.findViewById(R.id.refresh_view);
        modelLoadingView = rootview.findViewById(R.id.model_loading_view);
        modelRefreshView = rootview.findViewById(R.id.model_refresh_view);

        brandPullList = (PullToRefreshListView) rootview.findViewById(R.id.brand_list);
        // Brand loads start in pull-from-end mode; showError and an empty result later switch it
        // to DISABLED.
        brandPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        brandPullList.setLoadingDrawable(null);

        brandListView = brandPullList.getRefreshableView();
        ((TextView) brandRefreshView.findViewById(R.id.refresh_bar_text)).setTextColor(Color.WHITE);
        ((TextView) modelRefreshView.findViewById(R.id.refresh_bar_text)).setTextColor(Color.WHITE);

        /** brand list*/
        brandAdapter = new BrandAdapter(getContext(), brandListView);
        brandListView.setOnItemClickListener(brandItemClickListener);
        brandListView.setAdapter(brandAdapter);

        // showError leaves the list DISABLED, so the mode must be reset before loadBrands, which
        // would otherwise return at its first check.
        brandRefreshView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brandPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                loadBrands();
            }
        });

        modelRefreshView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modelPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                // Retries the current modelPage for the selected brand; if no brand is loaded yet,
                // getSelectedBrand returns null and loadModels does nothing.
                loadModels(brandAdapter.getSelectedBrand());
            }
        });

        brandPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Both pull directions request the next brandPage; nothing is reset, so pulling
                // down never reloads from page 1.
                if (!brandLoading) {
                    loadBrands();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!brandLoading) {
                    loadBrands();
                }
            }
        });
        brandPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                brandPullList.refreshFooter();
            }
        });
        brandListView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Auto-load runs only when scrolling forward, once handlers exist, when the list
                // holds data rows, and when the last visible index nears the end. For example,
                // with 0 headers, 1 footer and 20 items the limit is 20 - 0 - 1 - 2 = 17, so
                // firstVisibleItem 10 plus 8 visible gives 18 and triggers a load.
                if (firstVisibleItem > brandScrollY) {
                    int headerViewsCount = brandListView.getHeaderViewsCount();
                    int footViewsCount = brandListView.getFooterViewsCount();
                    if (workHandler != null) {
                        // When header and footer views make up the whole count there are no data
                        // rows, so there is nothing to page after.
                        int footPosition = headerViewsCount + footViewsCount;
                        if (footPosition != totalItemCount) {
                            if (visibleItemCount + firstVisibleItem > totalItemCount - headerViewsCount - footViewsCount - 2) {
                                if (!brandLoading) {
                                    // 执行加载
                                    loadBrands();
                                }
                            }
                        }
                    }
                }
                // Saved after every callback so the next call compares against the latest
                // position.
                brandScrollY = firstVisibleItem;
            }
            @Override
            public void onScrollStateChanged(int scrollState) {}
        });

        /** model list*/
        modelPullList = (PullToRefreshListView) rootview.findViewById(R.id.model_list);
        modelPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        modelPullList.setLoadingDrawable(null);

        modelListView = modelPullList.getRefreshableView();
        modelAdapter = new ModelAdapter(getContext());
        modelListView.setOnItemClickListener(modelItemClickListener);
        modelListView.setAdapter(modelAdapter);

        modelPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Same as the brand list: both directions fetch the next modelPage for the brand
                // selected now.
                if (!modelLoading) {
                    loadModels(brandAdapter.getSelectedBrand());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!modelLoading) {
                    loadModels(brandAdapter.getSelectedBrand());
                }
            }
        });
        modelPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                modelPullList.refreshFooter();
            }
        });
        modelPullList.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Same forward-scroll, near-end rule as the brand list, using the model list's
                // header and footer counts, and loading for the brand selected now.
                if (firstVisibleItem > modelScrollY) {
                    int headerViewsCount = modelListView.getHeaderViewsCount();
                    int footViewsCount = modelListView.getFooterViewsCount();
                    if (workHandler != null) {
                        int footPosition = headerViewsCount + footViewsCount;
                        if (footPosition != totalItemCount) {
                            if (visibleItemCount + firstVisibleItem > totalItemCount - headerViewsCount - footViewsCount - 2) {
                                if (!modelLoading) {
                                    // 执行加载
                                    loadModels(brandAdapter.getSelectedBrand());
                                }
                            }
                        }
                    }
                }
                modelScrollY = firstVisibleItem;
            }
            @Override
            public void onScrollStateChanged(int scrollState) {}
        });
        return rootview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title bar is set up before the first load; views from onCreateView already exist
        // here, which loadBrands relies on.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(getContext().getResources().getString(R.string.viper_community));

        // The first brand page that returns rows also selects brand 0 and starts its model load
        // through appendBrands.
        loadBrands();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void initHandlers() {
        // Each handler is only built if missing, so calling this twice creates no second handler.
        if (workHandler == null) {
            workHandler = new WorkHandler(getWorkLooper(), this);
        }

        if (resultHandler == null) {
            resultHandler = new ResultHandler(this);
        }
    }

    private void releaseHandlers() {
        if (workHandler != null) {
            // Pending fetch requests are removed and the work looper is quit so queued work stops;
            // pending results are removed so none reach the fragment after destroy.
            workHandler.removeCallbacksAndMessages(null);
            if (workHandler.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }

        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHandlers();
    }

    private void loadBrands() {
        // Checks run in a fixed order: the DISABLED mode, then any request in flight, then
        // network, then the service flag. The loading flag is set before the last two checks and
        // cleared on each early return.
        if (brandPullList.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }

        if (brandLoading) {
            // A request is already pending and will deliver the rows, so only the pull indicator
            // is stopped.
            brandPullList.onRefreshComplete();
            return;
        }

        brandLoading = true;
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            brandLoading = false;
            // showError switches to the refresh view only when no brands are shown yet; with rows
            // on screen only the toast appears.
            showError(true);
            showToast(getString(R.string.no_network));
            return;
        }

        if (!UserVipHelper.isServiceFlag()) {
            brandLoading = false;
            showError(true);
            DisplayUtils.showServiceUnavailable(getActivity());
            return;
        }

        showLoading(true);
        // arg1 carries the page number; the request runs on the work looper.
        Message.obtain(workHandler, WorkHandler.LOAD_BRANDS, brandPage, 0).sendToTarget();
    }

    private void loadModels(ViperDevice.Brand brand) {
        // A null brand means nothing is selectable yet, e.g. before the first brand page arrives.
        if (brand == null) {
            return;
        }

        if (modelPullList.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }

        if (modelLoading) {
            modelPullList.onRefreshComplete();
            return;
        }

        modelLoading = true;
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            modelLoading = false;
            showError(false);
            showToast(getString(R.string.no_network));
            return;
        }

        if (!UserVipHelper.isServiceFlag()) {
            modelLoading = false;
            showError(false);
            DisplayUtils.showServiceUnavailable(getActivity());
            return;
        }

        showLoading(false);
        // arg2 carries the current request tag, which WorkHandler sends back so stale replies can
        // be recognised.
        Message.obtain(workHandler, WorkHandler.LOAD_MODELS, modelPage, modelRequest, brand).sendToTarget();
    }

    private void showLoading(boolean brand) {
        // The full-panel spinner only replaces an empty list; while later pages load, existing
        // rows stay visible.
        if (brand) {
            if (brands.size() == 0) {
                brandLoadingView.setVisibility(View.VISIBLE);
                brandRefreshView.setVisibility(View.GONE);
                brandDivider.setVisibility(View.GONE);
            }
        } else {
            if (models.size() == 0) {
                modelLoadingView.setVisibility(View.VISIBLE);
                modelRefreshView.setVisibility(View.GONE);
            }
        }
    }

    private void showError(boolean brand) {
        if (brand) {
            // The refresh panel only appears when the list is empty, and DISABLED mode blocks
            // further loads until its button resets the mode.
            if (brands.size() == 0) {
                brandRefreshView.setVisibility(View.VISIBLE);
                brandLoadingView.setVisibility(View.GONE);
                brandDivider.setVisibility(View.GONE);
                brandPullList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            if (models.size() == 0) {
                modelRefreshView.setVisibility(View.VISIBLE);
                modelLoadingView.setVisibility(View.GONE);
                modelPullList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    private void hideLoading(boolean brand) {
        // Runs on every handled result, success or failure, and also ends any pull-to-refresh
        // animation.
        if (brand) {
            brandRefreshView.setVisibility(View.GONE);
            brandLoadingView.setVisibility(View.GONE);
            brandDivider.setVisibility(View.VISIBLE);
            brandPullList.onRefreshComplete();
        } else {
            modelRefreshView.setVisibility(View.GONE);
            modelLoadingView.setVisibility(View.GONE);
            modelPullList.onRefreshComplete();
        }
    }

    private void appendBrands(ArrayList<ViperDevice.Brand> datas) {
        // Emptiness is captured before the append so only the first page with rows selects
        // position 0 and starts loading that brand's models.
        boolean isEmpty = (brands.size() == 0);
        // A null or empty page changes nothing, including the selection.
        if (datas == null || datas.size() == 0) {
            return;
        }
        if (isEmpty) {
            brandAdapter.setSelectedPosition(0);
            loadModels(datas.get(0));
        }
        brands.addAll(datas);
        brandAdapter.setBrands(brands);
        brandAdapter.notifyDataSetChanged();
    }

    private void appendModels(ArrayList<ViperDevice.Model> datas) {
        // Expects a non-empty list; ResultHandler only calls this after checking the rows.
        models.addAll(datas);
        modelAdapter.setModels(models);
        modelAdapter.notifyDataSetChanged();
    }

    /**
     * The setters and getters below let the static ResultHandler update the flags and page
     * counters.
     */
    public void setBrandLoading(boolean bLoading) {
        brandLoading = bLoading;
    }

    public void setModelLoading(boolean bLoading) {
        modelLoading = bLoading;
    }

    public int getBrandPage() {
        return brandPage;
    }

    public void setBrandPage(int page) {
        brandPage = page;
    }

    public int getModelPage() {
        return modelPage;
    }

    public void setModelPage(int page) {
        modelPage = page;
    }

    /**
     * The weak reference keeps queued messages from holding the fragment; if it has been
     * collected, the message is ignored.
     */
    public static class WorkHandler extends Handler {
        public static final int LOAD_BRANDS = 0;
        public static final int LOAD_MODELS = 1;

        private WeakReference<ViperCommunitySelectFragment> fragmentRef = null;

        public WorkHandler(Looper looper, ViperCommunitySelectFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperCommunitySelectFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case LOAD_BRANDS:
                    int page = msg.arg1;
                    // The fetch runs on the looper given to the constructor, and the result goes
                    // back whatever its status; ResultHandler decides how to show it.
                    ViperCommunityFetcher.CommunityResult result = new ViperCommunityFetcher().fetchPage(page);
                    Message.obtain(fragment.resultHandler, ResultHandler.LOAD_BRANDS, result).sendToTarget();
                    break;
                case LOAD_MODELS:
                    int pageModel = msg.arg1;
                    ViperDevice.Brand brand = (ViperDevice.Brand) msg.obj;
                    ViperModelFetcher.ModelListResult modelsResult = new ViperModelFetcher().fetchModels(brand, pageModel);
                    // arg2 echoes the tag from the request so ResultHandler can compare it with
                    // the current modelRequest.
                    Message.obtain(fragment.resultHandler, ResultHandler.LOAD_MODELS, 0, msg.arg2, modelsResult).sendToTarget();
                    break;
            }
        }
    }

    public static class ResultHandler extends Handler {
        public static final int LOAD_BRANDS = 0;
        public static final int LOAD_MODELS = 1;

        private WeakReference<ViperCommunitySelectFragment> fragmentRef = null;

        /**
         * Built with no looper argument, so it binds to the looper of the thread that creates it,
         * which is onCreate's thread.
         */
        public ResultHandler(ViperCommunitySelectFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperCommunitySelectFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            ViperCommunityFetcher.CommunityResult result;
            ViperModelFetcher.ModelListResult modelsResult;
            switch (msg.what) {
                case LOAD_BRANDS:
                    result = (ViperCommunityFetcher.CommunityResult) msg.obj;
                    fragment.hideLoading(true);
                    fragment.setBrandLoading(false);
                    // Status 0 is treated as failure. Otherwise an empty list means no more pages,
                    // and DISABLED stops further loads; a non-empty list advances the page before
                    // the append.
                    if (result.getStatus() == 0) {
                        fragment.showToast("获取列表失败");
                        fragment.showError(true);
                    } else {
                        if (result.getDevices() == null || result.getDevices().size() <= 0) {
                            fragment.brandPullList.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            // 当获得结果列表不为空时，自动累加页面
                            fragment.setBrandPage(fragment.getBrandPage() + 1);
                            fragment.appendBrands(result.getDevices());
                        }
                    }
                    break;
                case LOAD_MODELS:
                    // A stale reply is dropped before any flag or view changes, so the newer
                    // pending request keeps its loading state.
                    if (msg.arg2 != fragment.modelRequest) {
                        break;
                    }
                    modelsResult = (ViperModelFetcher.ModelListResult) msg.obj;
                    fragment.hideLoading(false);
                    fragment.setModelLoading(false);
                    if (modelsResult.getStatus() == 0) {
                        fragment.showToast("获取列表失败");
                        fragment.showError(false);
                    } else {
                        // As with brands, an empty page ends paging for this brand until another
                        // brand is tapped or the refresh button is used.
                        if (modelsResult.getModels() == null || modelsResult.getModels().size() <= 0) {
                            fragment.modelPullList.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            // 当获得结果列表不为空时，自动累加页面
                            fragment.setModelPage(fragment.getModelPage() + 1);
                            fragment.appendModels(modelsResult.getModels());
                        }
                    }
                    break;
            }
        }
    }

    public static class BrandAdapter extends BaseAdapter {
        private Context context;
        private ListView brandListView;
        private ArrayList<ViperDevice.Brand> brands = new ArrayList<>();
        /**
         * Defaults to 0, so the first row is drawn as selected as soon as brands arrive.
         */
        private int selectedPosition;

        public BrandAdapter(Context context, ListView brandListView) {
            this.context = context;
            this.brandListView = brandListView;
        }

        public void setBrands(ArrayList<ViperDevice.Brand> brands) {
            this.brands = brands;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Returns null while no brand at selectedPosition is loaded.
         */
        public ViperDevice.Brand getSelectedBrand() {
            // Returns null whenever the selection lies past the loaded rows, e.g. position 0 while
            // the list is still empty.
            if (selectedPosition >= brands.size()) {
                return null;
            }
            return brands.get(selectedPosition);
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int position) {
            return getBrand(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across list changes.
            return position;
        }

        public ViperDevice.Brand getBrand(int position) {
            return brands.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrandViewHolder holder = null;
            View rootView = null;
            // Recycled rows reuse the holder stored in the tag and skip inflating and the view
            // lookups.
            if (convertView == null) {
                holder = new BrandViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                rootView = inflater.inflate(R.layout.viper_community_select_brand_item, parent, false);
                holder.brandView = rootView.findViewById(R.id.brand_view);
                holder.logo = (ImageView) rootView.findViewById(R.id.logo);
                holder.arrow = rootView.findViewById(R.id.arrow);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (BrandViewHolder) convertView.getTag();
            }

            ViperDevice.Brand brand = getBrand(position);
            // Glide loads the brand logo and shows the loading drawable if the load fails.
            Glide.with(context).load(brand.getLogoUrl()).error(R.drawable.viper_community_logo_loading).into(holder.logo);
            // Both branches set the background and arrow so a recycled row never keeps the
            // highlight of an earlier position.
            if (selectedPosition == position) {
                holder.brandView.setBackgroundColor(context.getResources().getColor(R.color.white_8alpha));
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.brandView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.arrow.setVisibility(View.GONE);
            }

            return rootView;
        }

        public static class BrandViewHolder {
            public View brandView;
            public ImageView logo;
            public View arrow;
        }
    }

    public static class ModelAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ViperDevice.Model> models = new ArrayList<>();

        public ModelAdapter(Context context) {
            this.context = context;
        }

        public void setModels(ArrayList<ViperDevice.Model> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ViperDevice.Model getModel(int position) {
            return models.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView sub = null;
            View rootView = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rootView = inflater.inflate(R.layout.viper_community_select_model_item, parent, false);
                sub = (TextView) rootView.findViewById(R.id.model_name);
                // The tag holds the name TextView itself rather than a holder object, since that
                // is the only view bound per row.
                rootView.setTag(sub);
            } else {
                rootView = convertView;
                sub = (TextView) rootView.getTag();
            }

            // Only the model name is shown; clicks are handled by modelItemClickListener using the
            // same position in models.
            sub.setText(getModel(position).getName());

            return rootView;
        }
    }
}
