/*
 * Drives the fans screen through two handlers that pass numbered messages. Message 3 asks
 * WorkHandler for a page, which answers with 1 (the page) or 2 (an error). Message 4 fetches vote
 * details for the dialog, and message 5 casts a free vote. uiHandler applies each result to the
 * adapter, the fan count text and one of four view states: loading, result, error or empty. Pages
 * are requested at first start, by the retry button, on resume after a pause and when scrolling
 * reaches the list end. The vote button leads to a wheel dialog that either posts a vote or opens
 * a payment web page.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Paged list of a song's fans with a vote entry. Network calls run on WorkHandler's looper and
 * results come back through uiHandler. pageIndex holds the last page loaded and is 0 before the
 * first.
 */
public class FansListFragment extends DelegateFragment {

    private Button refreshButton;
    private WorkHandler workHandler;
    private ListView fansListView;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private View emptyLayout;

    /**
     * Total fans from the last accepted page. It is compared with pageSize * pageIndex to decide
     * whether more pages remain.
     */
    private int fansCount;
    private TextView fansNumText;
    private LinearLayout resumeLoadingLayout;
    /**
     * Set by any pause and never cleared in this class, so every resume after the first pause
     * reloads from page 1.
     */
    private boolean paused;

    protected int pageIndex = 0;
    /**
     * Used only in the footer test; fetchFansPage passes just the page number.
     */
    protected int pageSize = 15;
    private String songHash;

    private FansListAdapter adapter;
    /**
     * Height used as a negative top padding to collapse the footer while it is hidden.
     */
    private int footerHeight;
    /**
     * The adapter is set on the list only once, on the first page with a positive fan count, after
     * the footer has been added.
     */
    private boolean adapterAttached;
    private String fansKey;

    private com.zaltatro.android.common.widget.wheel.VoteWheelDialog voteDialog;
    private View fansNumLayout;
    private View voteButton;
    private View loadingFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fans_list_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("粉丝榜");
        getTitleDelegate().setMenuVisible(false);
        fansKey = CommonConstants.FANS_KEY;
        loadingFooter = createLoadingFooter();
        fansListView = (ListView) view.findViewById(R.id.fans_list);
        adapter = new FansListAdapter(this);
        fansListView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(FansListFragment.this).resumeRequests();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(FansListFragment.this).pauseRequests();
                }
            }
        });

        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        //展示空数据view
        emptyLayout = view.findViewById(R.id.txt_empty_layout);
        //页面恢复时展示的加载布局
        resumeLoadingLayout = (LinearLayout) view.findViewById(R.id.resume_loading_lay);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry after an error. pageIndex only advances on success, so this fetches the
                // same page again.
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    showLoadingView();
                    requestNextPage();
                }
            }
        });

        //粉丝数布局
        fansNumLayout = findViewById(R.id.layout_fans_num);
        fansNumText = (TextView) view.findViewById(R.id.txt_fans_num);

        //投票按钮
        voteButton = view.findViewById(R.id.btn_fans_vote);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    // Logged-out users are passed to NavigationUtils.startDelegateRoute instead of
                    // fetching details. Logged-in users get a progress dialog, which uiHandler
                    // case 4 closes.
                    if (!UserVipHelper.hasLoginUser()) {
                        NavigationUtils.startDelegateRoute(FansListFragment.this);
                    } else {
                        showProgressDialog();
                        //请求弹框数据
                        workHandler.removeMessages(4);
                        // The detail fetch runs on the work looper. Removing a pending 4 first
                        // means rapid taps produce one request.
                        workHandler.sendEmptyMessageDelayed(4, 50);
                    }
                }
            }
        });
        fansListView.addFooterView(loadingFooter);
        footerHeight = (int) getResources().getDimension(R.dimen.channel_list_item_height);
        // Glide requests pause only while a finger drags the list. A fling or idle state with the
        // last row on screen loads the next page, or shows the offline dialog in offline mode.
        fansListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(FansListFragment.this).pauseRequests();
                } else {
                    Glide.with(FansListFragment.this).resumeRequests();
                }
                // getCount includes the footer, so this fires once the footer row is visible.
                // Repeated triggers within 50 ms collapse into one, because requestNextPage drops
                // the pending message.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == SCROLL_STATE_IDLE)
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    if (DisplayUtils.isOfflineMode(getApplicationContext())) {
                        DisplayUtils.showOfflineDialog(getContext());
                    } else {
                        requestNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // workHandler exists only from this point. requestNextPage and the button handlers
        // dereference it, so none of them may run before this.
        workHandler = new WorkHandler(getWorkLooper(), this);
        showLoadingView();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Posts a request for page 1 (pageIndex is still 0) with a 50 ms delay, then shows the
        // spinner until uiHandler answers.
        requestNextPage();
        showLoadingView();
    }

    /**
     * 从Bundle中读取必要参数
     */
    private void readArguments() {
        // Every request for pages, details or votes is keyed by this value, so the fragment must
        // be started with a "song_hash" string argument.
        songHash = getArguments().getString("song_hash");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resetting pageIndex to 0 makes the next request ask for page 1. The page-1 branch in
        // uiHandler then clears the old rows before adding the fresh ones.
        if (paused) {
            pageIndex = 0;
            resumeLoadingLayout.setVisibility(View.VISIBLE);
            requestNextPage();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancleHandler(workHandler);
        // Drops pending result messages so none reach the views after destroy.
        removeUiCallbacks();
    }

    public void removeUiCallbacks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each show* method sets all six containers, so the screen state never depends on which state
     * came before.
     */
    private void showResultView() {
        fansNumLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        fansListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        resumeLoadingLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        fansNumLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        fansListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        resumeLoadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        fansNumLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        fansListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        resumeLoadingLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        fansNumLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        fansListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        resumeLoadingLayout.setVisibility(View.GONE);
        //替换为主色调
        int textColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        int highlightTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        // Shows a fan count of 0 in the skin's widget color, between text in the skin's primary
        // text color.
        String content = "<font color=" + textColor + ">共</font>" + "<font color=" + highlightTextColor + ">0</font>"
                + "<font color=" + textColor + "> 位铁杆粉丝</font>";
        fansNumText.setText(Html.fromHtml(content));
    }

    /**
     * Always asks for pageIndex + 1, passed in arg1 so the worker never reads pageIndex. A pending
     * request is replaced, so only the latest of several quick calls runs.
     */
    protected void requestNextPage() {
        workHandler.removeMessages(3);
        workHandler.sendMessageDelayed(workHandler.obtainMessage(3, pageIndex + 1, 0), 50);
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    private RankingFansRequest.FansResult fetchFansPage(int page) {
        RankingFansRequest contract = new RankingFansRequest(songHash);
        return contract.requestFans(page);
    }

    protected View createLoadingFooter() {
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loading_layout2, null);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It is the only place that changes pageIndex and the list. Case 1 takes a page
     * result whose arg1 names the page that was asked for.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RankingFansRequest.FansResult dismissible = (RankingFansRequest.FansResult) msg.obj;
                    // A result for a page other than the next one comes from an earlier request.
                    if (msg.arg1 != pageIndex + 1) {
                        break;
                    }
                    // A null page means no response; pageIndex is not advanced, so a retry asks
                    // for the same page.
                    if (dismissible == null) {
                        showErrorView();
                        break;
                    }
                    // Example: pageIndex is 1 and a result for page 2 arrives, so pageIndex
                    // becomes 2. A late duplicate page-2 result then fails the check above (2 !=
                    // 3) and is dropped.
                    pageIndex = msg.arg1;

                    // A zero or negative total shows the empty state, even though pageIndex has
                    // already advanced.
                    if (dismissible.getFansNum() <= 0) {
                        showEmptyView();
                        return;
                    }
                    fansCount = dismissible.getFansNum();
                    setFooterVisible(false);

                    if (!adapterAttached) {
                        adapterAttached = true;
                        fansListView.setAdapter(getListAdapter());
                    }
                    ArrayList<RankingFansRequest.FansResult.FanItem> list = dismissible.getFans();
                    if (list == null || list.size() <= 0) {
                        // An empty list on page 1 shows the empty state and steps pageIndex back
                        // to 0, so the next request is page 1 again. A null list, or an empty
                        // later page, keeps the advanced index and only refreshes the list.
                        if (list != null && list.size() == 0 && pageIndex == 1) {
                            showEmptyView();
                            pageIndex--;
                            break;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    // Page 1 replaces the rows, which matters after a resume reload or a retry;
                    // later pages append.
                    if ((pageIndex == 1)) {
                        adapter.clearData();
                    }
                    adapter.addData(list);
                    adapter.notifyDataSetChanged();
                    //分页数据大于当前请求页后显示footer
                    if (fansCount > pageSize * pageIndex) {
                        // Example with 40 fans and pageSize 15: after page 2, 40 > 30 shows the
                        // footer. After page 3, 40 > 45 fails, so the footer stays hidden from the
                        // setFooterVisible(false) call above.
                        setFooterVisible(true);
                    }
                    // Uses fixed colors here, unlike the skin colors in showEmptyView.
                    fansNumText.setText(Html.fromHtml("<font color=#FF000000>共</font>" + "<font color=#4bb4ff>"
                            + dismissible.getFansNum() + "</font>" + "<font color=#FF000000>位铁杆粉丝</font>"));
                    showResultView();
                    break;
                case 2:
                    showErrorView();
                    break;
                case 4:
                    //关闭双圈
                    dismissProgressDialog();
                    // A null detail and status 0 both show the network toast. Any other status
                    // opens the vote dialog with the song's file name, vote count and price.
                    RankingDetailRequest.DetailResult tr = (RankingDetailRequest.DetailResult) msg.obj;
                    if (tr == null) {
                        showToast("网络问题，请重试");
                        return;
                    }
                    if (tr.getStatus() != 0) {
                        //展示弹框
                        showVoteDialog(tr.getFilename(), tr.getSongTimes(), tr.getPrice());
                    } else {
                        showToast("网络问题，请重试");
                    }
                    break;
                case 5:
                    RankingVoteRequest.VoteResult voteResult = (RankingVoteRequest.VoteResult) msg.obj;
                    if (voteResult == null) {
                        showToast("网络问题，请重试");
                        return;
                    }
                    // Status -1 means today's free vote is used up and 0 means success. Any other
                    // value shows the generic network-error toast.
                    switch (voteResult.getStatus()) {
                        case -1:
                            showToast("今天的路人票已用完，每人每天只有一张路人票哦");
                            break;
                        case 0:
                            showToast("成功投票");
                            break;
                        default:
                            showToast("网络问题，请重试");
                            break;

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs the network calls on the work looper. The weak reference lets the fragment be collected
     * while messages wait. Each case gives up when the fragment is gone, is not alive or has no
     * uiHandler.
     */
    static class WorkHandler extends Handler {
        private final WeakReference<FansListFragment> fragmentRef;

        public WorkHandler(Looper looper, FansListFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final FansListFragment fragment = fragmentRef.get();

            switch (msg.what) {
                case 3:
                    if (fragment == null || !fragment.isAlive() || fragment.uiHandler == null) {
                        break;
                    }
                    RankingFansRequest.FansResult dismissible = null;
                    try {
                        // The page to fetch comes in arg1; pageIndex is only changed on the UI
                        // thread.
                        dismissible = fragment.fetchFansPage(msg.arg1);

                    } catch (Exception e) {
                        // Any exception from the request becomes message 2, which only shows the
                        // error view and leaves pageIndex as it was.
                        fragment.uiHandler.removeMessages(2);
                        fragment.uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Status 0 is sent as message 2. A null page goes on as message 1, and
                    // uiHandler then shows the error without advancing pageIndex.
                    if (dismissible != null && dismissible.getStatus() == 0) {
                        fragment.uiHandler.removeMessages(2);
                        fragment.uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    Message message = new Message();
                    // Removing message 1 replaces an undelivered earlier page result. arg1 carries
                    // the requested page for uiHandler's staleness check.
                    fragment.uiHandler.removeMessages(1);
                    message.obj = dismissible;
                    message.arg1 = msg.arg1;
                    message.what = 1;
                    fragment.uiHandler.sendMessage(message);
                    break;
                case 4:
                    if (fragment == null || !fragment.isAlive() || fragment.uiHandler == null) {
                        break;
                    }
                    // A null detail is still posted; uiHandler case 4 turns it into a toast after
                    // closing the progress dialog.
                    RankingDetailRequest.DetailResult tr = new RankingDetailRequest(fragment.songHash).requestDetail();
                    fragment.uiHandler.removeMessages(4);
                    Message message2 = new Message();
                    message2.obj = tr;
                    message2.what = 4;
                    fragment.uiHandler.sendMessage(message2);
                    break;
                case 5:
                    if (fragment == null || !fragment.isAlive() || fragment.uiHandler == null) {
                        break;
                    }
                    //投票数据
                    RankingVoteRequest.VoteResult voteResult = new RankingVoteRequest(fragment.songHash).vote();
                    // Drops an undelivered earlier vote result before posting this one.
                    fragment.uiHandler.removeMessages(5);

                    Message message3 = new Message();
                    message3.obj = voteResult;
                    message3.what = 5;
                    fragment.uiHandler.sendMessage(message3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog is built only once, so its title, vote count and price come from the first call.
     * Later calls only replace the confirm listener and the pay amount.
     */
    private void showVoteDialog(String cName, int votesNum, int price) {
        int alertPrice = 100;
        if (voteDialog == null) {
            voteDialog = new com.zaltatro.android.common.widget.wheel.VoteWheelDialog(getContext(), "投票歌曲:" + cName, votesNum, price);
        }
        // A price of 0 means the default pay amount of 100. A price of 30 gives a paynum of 30.
        if (price != 0) {
            alertPrice = price;
        }
        final int payNum = alertPrice;
        voteDialog.setOnConfirmListener(new com.zaltatro.android.common.widget.wheel.VoteWheelDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    // needPay is read from the dialog when the user confirms. Paying opens a web
                    // page with the song hash upper-cased, the logged-in user id and the amount; a
                    // free vote posts message 5 to the worker. Without network the dialog stays
                    // open.
                    if (voteDialog.needPay) {
                        //要支付
                        final HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("songhash", songHash.toUpperCase());
                        hashMap.put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()));
                        hashMap.put("paynum", String.valueOf(payNum));
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", buildH5Url(hashMap));
                        bundle.putString("web_title", "支付铁粉票");
                        startFragment(KGFelxoWebFragment.class, bundle);
                    } else {
                        //不用支付
                        workHandler.removeMessages(5);
                        workHandler.sendEmptyMessageDelayed(5, 50);
                    }
                    voteDialog.dismissDialog();
                }
            }
        });
        voteDialog.showDialog();
    }

    /**
     * Hiding sets GONE and a negative top padding of footerHeight, so the footer row takes no
     * space; showing restores zero padding.
     */
    private void setFooterVisible(boolean visible) {
        if (visible) {
            loadingFooter.setVisibility(View.VISIBLE);
            loadingFooter.setPadding(0, 0, 0, 0);
        } else {
            loadingFooter.setPadding(0, -footerHeight, 0, 0);
            loadingFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the map as a query string: the first pair gets '?' and later ones '&', with no
     * encoding and in HashMap iteration order. For example, {paynum=100} gives the page address
     * plus "?paynum=100". A null map returns the bare address.
     */
    private String buildH5Url(HashMap<String, String> hashMap) {
        String baseUrl = "http://www.music-service.example/yueku/k8v1/static/html/indexH5.html";
        final String baseH5Url = "http://www.music-service.example/yueku/k8v1/static/html/indexH5.html";
        if (hashMap != null) {
            StringBuffer buffer = null;
            Set<String> keySet = hashMap.keySet();
            for (String key : keySet) {
                String value = hashMap.get(key);

                if (buffer == null) {
                    buffer = new StringBuffer();
                    buffer.append("?");
                } else {
                    buffer.append("&");
                }

                buffer.append(key);
                buffer.append("=");
                buffer.append(value);

            }
            baseUrl = baseH5Url + buffer.toString();


        }
        return baseUrl;
    }

}
