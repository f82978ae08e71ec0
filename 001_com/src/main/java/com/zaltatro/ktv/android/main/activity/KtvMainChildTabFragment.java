/*
 * Shows a grid of song works for one of two tabs picked by the "tab_type" argument. Tab 0 pages
 * through a list of work ids that the server returns on the first request, 30 ids per page; that
 * list is cached in preferences for 24 hours. Tab 1 pages by the id of the last shown item plus a
 * running count of loaded items. Both tabs share the loading flag, which drops overlapping
 * requests. While firstLoad is set, or when there is no network, requests go to the default
 * endpoints. refresh and onUserVisibilityChanged reset the paging fields before they request
 * again.
 */
package com.zaltatro.ktv.android.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.dto.sing.main.KtvRecOpusInfo;
import com.zaltatro.dto.sing.main.KtvRecOpusList;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.common.widget.KtvPTRGridListView;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.common.widget.listview.KtvGridListView;
import com.zaltatro.ktv.android.main.adapter.KtvRecOpusAdapter;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.home.OpusPageRequest;
import com.zaltatro.ktv.android.home.RecOpusListRequest;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the inner list view through getScrollableView so an outer container can track its
 * scrolling.
 */
public class KtvMainChildTabFragment extends KtvBaseFragment implements ScrollableHelper.ScrollableContainer {
    private KtvPTRGridListView opusListView ;
    private KtvRecOpusAdapter adapter;
    /**
     * 0 selects the hot tab and 1 the recommendation tab; any other value makes refresh and
     * load-more send no request.
     */
    private int tabType = 0;
    /**
     * Stays 0 for the first tab 1 page, so that response replaces the adapter items instead of
     * appending to them.
     */
    private int lastOpusId = 0;
    /**
     * Each tab 1 success adds the size of its page, and refresh resets it to 0.
     */
    private int loadedCount = 0;//已加载的作品数目，请求时传给服务端
    /**
     * Cleared by the first hot response, or by loadAfterFirst on tab 1; until then requests use
     * the default endpoints.
     */
    private boolean firstLoad= true;
    /**
     * Set when a request starts and cleared in both callbacks; while set, new requests and
     * load-more return at once.
     */
    private boolean loading = false;

    /**----------------------热门点歌推荐本地缓存版本相关-------------------*/
    private List<Integer> hotOpusIds;//本地缓存的热门歌曲列表id
    /**
     * This 1-based page only advances after a hot page succeeds with more ids left, so a failed
     * page is asked for again.
     */
    private int page=1;//用于分页
    /**
     * Holds a subList view of hotOpusIds, or null when the cache is empty.
     */
    private List<Integer> currentPageIds;//当前页要请求的歌曲列表
    private static final String key_homePageHotOpusIds = "keyHomePageHotOpusIds";
    private static final String key_homePageHotOpusRequestTime = "keyHomePageHotOpusRequestTime";

    /**
     * When false, refresh resets paging but sends no request.
     */
    protected boolean userVisible = true;
    public void setUserVisible(boolean visible){
        this.userVisible = visible;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ktv_main_opus_grid_listview_layout, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            tabType = bundle.getInt("tab_type", 0);
        }
        if (tabType == 0){
            // If no time was ever stored, the default of 0 makes the age exceed the limit, so the
            // cache starts empty.
            long lastHotRequestTime = PreferenceUtil.getLong(key_homePageHotOpusRequestTime,0L);
            long now = System.currentTimeMillis();
            //超过24小时清空热门点歌缓存歌曲，重新查询
            if (now - lastHotRequestTime > 24 * 60 * 60 * 1000){
                hotOpusIds = new ArrayList<>();
            }else {
                hotOpusIds = PreferenceUtil.getIntList(key_homePageHotOpusIds);
            }
            // Picks the ids for page 1 before any request is sent.
            loadFirstPageIds();
        }
        initListView(view);
        setListeners();
    }

    /**
     * 获取第一页的歌曲id，用于发给服务端请求热门点歌歌曲。
     */
    private void loadFirstPageIds() {
        // For example, with 75 cached ids the page holds ids 0 to 29, and with 20 cached ids it
        // holds all 20.
        if (CollectionUtils.isNotEmpty(hotOpusIds)){
            if(hotOpusIds.size()>30){
                currentPageIds = hotOpusIds.subList(0, 30);
            }else {
                currentPageIds = hotOpusIds;
            }
        }else {
            currentPageIds = null;
        }
    }

    private void initListView(View view){
        opusListView = (KtvPTRGridListView) view.findViewById(R.id.ktv_main_opus_list);
        adapter= new KtvRecOpusAdapter(mActivity);
        // Pull-down is disabled and only load-more is used, which is why onPullDownToRefresh is
        // empty.
        opusListView.setMode(PullToRefreshBase.Mode.DISABLED);
        opusListView.setLoadMoreEnable(true);
        opusListView.setAdapterByDisPlayMode(adapter, 1);
        // Three empty placeholder items fill the grid until the first page-1 response replaces
        // them through setItems.
        adapter.setItems(createPlaceholderList());
        addPlayingBarFooter(opusListView.getRefreshableView());
    }

    private void setListeners() {

        opusListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses image loading during a fling and resumes it on any other scroll state.
                if (scrollState== SCROLL_STATE_FLING){
                    Glide.with(mActivity).pauseRequests();
                }else {
                    Glide.with(mActivity).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        opusListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KtvGridListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KtvGridListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KtvGridListView> refreshView) {
                if (loading){
                    return;
                }
                //两个页签翻页逻辑不同
                if (tabType == 0){
                    FanxingStatistics.onEvent(mActivity,"ktv_click_slide_to_nextpage");
                    // Page 1 is never fetched here; it comes from refresh or a visibility change.
                    // For example, with 75 ids, page 2 takes ids 30 to 59, and page 3 takes ids 60
                    // to 74 through the else branch.
                    if (page > 1&&(page-1)*30 < hotOpusIds.size()){
                        if (page * 30 <= hotOpusIds.size()){
                            currentPageIds = hotOpusIds.subList((page - 1) * 30, page * 30);
                        }else {
                            currentPageIds = hotOpusIds.subList((page - 1) * 30, hotOpusIds.size());
                        }
                        requestHotOpus();
                    }
                }else if(tabType == 1&&adapter!=null){
                    // Loads more only when the last item has an id above 0, and that id becomes
                    // the paging anchor.
                    KtvRecOpusInfo lastItem = (KtvRecOpusInfo) adapter.getItem(adapter.getCount() -1);
                    if (lastItem != null && lastItem.getOpusId() > 0) {
                        lastOpusId = lastItem.getOpusId();
                        requestRecOpus();
                    }
                }
            }
        });



    }

    public void refresh(){
        // Resets paging even when hidden, so a later visibility change sees page 1 or a zero count
        // and reloads.
        loadedCount=0;
        lastOpusId=0;
        page = 1;//重置页码
        if (!userVisible){
            return;
        }
        if (tabType == 0){
            loadFirstPageIds();
            requestHotOpus();
        }else if(tabType == 1){
            requestRecOpus();
        }
    }

    private void requestHotOpus(){
        if (loading){
            return;
        }
        loading = true;
        RecOpusListRequest opusListRequest = new RecOpusListRequest(mActivity);
        RecOpusListRequest.RecOpusListCallback callback = new RecOpusListRequest.RecOpusListCallback() {
            @Override
            public void onSuccess(KtvRecOpusList list) {
                opusListView.onRefreshComplete();
                if (list != null) {
                    // 把服务器推荐的全部歌曲id存到本地
                    if (list.getOpusIds() != null&&list.getOpusIds().length>0){
                        List<Integer> opusIdList = new ArrayList<>();
                        for (int opusId : list.getOpusIds()){
                            opusIdList.add(opusId);
                        }
                        //只有本地hotOpuds等于空的时候才保存歌曲缓存。
                        if (CollectionUtils.isEmpty(hotOpusIds)){
                            hotOpusIds = opusIdList;
                            new SaveHotOpusIdsTask(opusIdList).execute();
                        }
                    }
                    List<KtvRecOpusInfo> opuses = list.getOpusList();
                    if (!CollectionUtils.isEmpty(opuses)) {
                        // Caps the page at 30 items. The shuffle is wrapped in try because
                        // Collections.shuffle throws if the list does not support set.
                        if (opuses.size() > 30){
                            opuses = opuses.subList(0, 30);
                        }
                        try {
                            Collections.shuffle(opuses);//打乱顺序
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Page 1 replaces the placeholders or the old items and hides the footer
                        // spinner.
                        if (page == 1){//第一页初始化数据
                            adapter.setItems(opuses);
                            opusListView.hiddenFootLoading();
                        }else {//非第一页添加到已有数据后面
                            adapter.addItems(opuses);
                        }
                        // For example, with 75 ids, page 1 gives 30 < 75, so load-more stays on
                        // and page becomes 2; page 3 gives 90 >= 75, so loading finishes. With no
                        // ids at all, 30 >= 0 finishes at once.
                        if (page * 30 >= hotOpusIds.size()) {
                            opusListView.loadFinish(true);
                        } else {
                            opusListView.loadFinish(false);
                            page++;
                        }
                    } else {
                        opusListView.loadFinish(true);
                    }
                }
                loading = false;
                // Only the first hot response, success or error, tells the parent fragment with
                // flag 4096.
                if (firstLoad){
                    firstLoad = false;
                    Fragment outerFragment = getParentFragment();
                    if (outerFragment != null && outerFragment instanceof KtvMainFragment) {
                        ((KtvMainFragment) outerFragment).addRefreshFlag(4096);//第一次自动刷新通知外层
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                opusListView.onRefreshComplete();
                // Leaves page unchanged, so the next load-more asks for the same id slice again.
                if (page * 30 >= hotOpusIds.size()) {
                    opusListView.loadFinish(true);
                } else {
                    opusListView.loadFinish(false);
                }
                opusListView.hiddenFootLoading();
                loading = false;
                if (firstLoad){
                    firstLoad = false;
                    Fragment outerFragment = getParentFragment();
                    if (outerFragment != null && outerFragment instanceof KtvMainFragment) {
                        ((KtvMainFragment) outerFragment).addRefreshFlag(4096);//第一次自动刷新通知外层
                    }
                }

            }
        };
        // That response also supplies the id list that later pages cut into slices.
        if (firstLoad||!DeviceUtils.isNetworkConnected(mActivity)){//首次加载或无网络时请求推荐列表
            ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOMEPAGE_RECOMMEND, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_RECOMMEND, "para", "2");
            opusListRequest.fetchRecOpusList(KtvUserSession.getUserId(),callback);
        }else {//否则按本地缓存的id请求当前页歌曲
            opusListRequest.fetchOpusListByIds(KtvUserSession.getUserId(),currentPageIds,callback);
        }
    }

    private void requestRecOpus(){
        if (loading){
            return;
        }
        loading = true;
        OpusPageRequest opusPageRequest = new OpusPageRequest(mActivity);
        OpusPageRequest.OpusPageCallback callback = new OpusPageRequest.OpusPageCallback() {
            @Override
            public void onSuccess(KtvRecOpusList list) {
                opusListView.onRefreshComplete();
                if (list != null) {
                    List<KtvRecOpusInfo> opuses = list.getOpusList();
                    if (!CollectionUtils.isEmpty(opuses)) {
                        // Counts the items sent back as loadedCount on the next non-default
                        // request.
                        loadedCount += opuses.size();
                        if (lastOpusId == 0) {
                            adapter.setItems(opuses);
                            opusListView.hiddenFootLoading();
                        } else {
                            adapter.addItems(opuses);
                        }
                        // Loading finishes when the server marks the page with isEnd equal to 1.
                        opusListView.loadFinish(list.getIsEnd() == 1);
                    } else {
                        opusListView.loadFinish(true);
                    }
                }
                loading = false;
                if (firstLoad){
                    // Tab 1 follows its first default response with a second request through
                    // loadAfterFirst.
                    loadAfterFirst();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                opusListView.onRefreshComplete();
                // A failed first page ends loading, while a failed later page keeps load-more on
                // for a retry.
                opusListView.loadFinish(lastOpusId == 0);
                opusListView.hiddenFootLoading();
                loading = false;
                if (firstLoad){
                    loadAfterFirst();
                }
            }
        };

        if (firstLoad||!DeviceUtils.isNetworkConnected(mActivity)){
            opusPageRequest.fetchOpusPageDefault(KtvUserSession.getUserId(), lastOpusId, callback);
        }else {
            opusPageRequest.fetchOpusPage(KtvUserSession.getUserId(), lastOpusId, loadedCount, callback);
        }
    }

    /**
     * 首次加载完成后再请求一次数据
     */
    private void loadAfterFirst(){
        // Clearing the flag first sends the next request down the non-default path. Resetting the
        // tab 1 fields makes its result replace the items from the first load.
        firstLoad = false;
        if (tabType == 0){
            requestHotOpus();
        }else if(tabType == 1){
            loadedCount=0;
            lastOpusId=0;
            requestRecOpus();
        }
    }

    public void onUserVisibilityChanged(boolean visible) {
        if(visible){
            // On tab 1, the first showing starts the first load. Later showings reload only if
            // nothing has loaded yet. Tab 0 reloads only while still on page 1 after its first
            // response.
            if(firstLoad&&tabType == 1){
                loadedCount =0;
                lastOpusId = 0;
                requestRecOpus();
            }else  if (loadedCount == 0&&!firstLoad&&tabType == 1){
                requestRecOpus();//之前是空的，重新刷新
            }else if(page == 1&&!firstLoad&&tabType ==0){
                loadFirstPageIds();
                requestHotOpus();//重新请求热门歌曲
            }
        }
    }

    /**
     * 创建占位数据
     */
    private List<KtvRecOpusInfo> createPlaceholderList(){
        // Three empty items stand in for real works until data arrives.
        List<KtvRecOpusInfo> placeholderList = new ArrayList<>();
        for( int i = 0;i < 3; i++){
            placeholderList.add(new KtvRecOpusInfo());
        }
        return placeholderList;
    }



    /**
     * Stores the ids and the current time, and that time starts the 24-hour cache window checked
     * in onViewCreated.
     */
    class SaveHotOpusIdsTask extends AsyncTask<Void,Void,Void>{

        private List<Integer> ids;
        SaveHotOpusIdsTask(List<Integer> ids){
            this.ids = ids;
        }
        @Override
        protected Void doInBackground(Void... params) {
            PreferenceUtil.putIntList(key_homePageHotOpusIds, ids);
            PreferenceUtil.putLong(key_homePageHotOpusRequestTime, System.currentTimeMillis());
            return null;
        }
    }

    public void addPlayingBarFooter( ListView listView) {
        // Because hasPlayingBar returns true here, only a null listView stops the footer.
        if (!hasPlayingBar()||listView==null){
            return;
        }
            // When an adapter is set, any existing footer is removed and added again, so only one
            // copy stays. If the removal throws, a fresh footer is inflated in its place.
            if (listView.getAdapter()!=null) {
                if (listView.getFooterViewsCount() > 0) {
                    View footer = listView.findViewById(R.id.playing_bar_list_footer);
                    if (footer!=null){
                        try {
                            listView.removeFooterView(footer);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            footer = null;
                        }
                    }
                    // The last argument false makes the footer unselectable.
                    listView.addFooterView(footer==null?LayoutInflater.from(mActivity).inflate(R.layout.playing_bar_list_footer, null):footer,null, false);
                } else {
                    listView.addFooterView(LayoutInflater.from(mActivity).inflate(R.layout.playing_bar_list_footer, null),null, false);
                }
            }else {//adapter为空时，未添加过footer才添加
                // Without an adapter, a footer is added only if none is found yet.
                if (listView.findViewById(R.id.playing_bar_list_footer)==null){
                    listView.addFooterView(LayoutInflater.from(mActivity).inflate(R.layout.playing_bar_list_footer, null),null, false);
                }
            }

    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    public View getScrollableView() {
        // Returns null before initListView has run.
        return opusListView != null ? opusListView.getRefreshableView() : null;
    }
}
