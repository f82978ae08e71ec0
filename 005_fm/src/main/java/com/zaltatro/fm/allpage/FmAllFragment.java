/*
 * Shows the radio channels of the user's current region in a list, loading them off the UI thread
 * and topping each row up with the song now on air. Loading runs as a relay between two handlers:
 * handleBackgroundMessage fetches data on the worker handler and posts MSG_NET_ALL_RESULT, and
 * handleUiMessage then fills the adapter and queues GET_NET_ALL_SONGS for the batch just shown.
 * Paging, song refresh and footer visibility share the fields keysArray, currentloadCount,
 * maxloadCount and currentKeysString, and the scroll listener reads and writes them from the UI
 * thread. Player callbacks, a location-change broadcast and a collect broadcast each trigger a
 * redraw or a reload. onActivityCreated must run before any loading, because it creates the
 * adapter and attaches the header and footer.
 */
package com.zaltatro.fm.allpage;

import com.zaltatro.android.app.login.LoginManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.CategoryDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.location.LocationManager;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.fm.protocol.RadioKeysProvider;
import com.zaltatro.fm.protocol.RadioListLoader;
import com.zaltatro.fm.protocol.RadioLoadResult;
import com.zaltatro.fm.protocol.RadioRepository;
import com.zaltatro.fm.protocol.SongInfoCache;
import com.zaltatro.fm.search.SearchDialog;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.res.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * The worker base class supplies mUiHandler and mBackgroundHandler. Every message code below is
 * routed to one of the two handle methods, depending on which handler it is sent to.
 */
public class FmAllFragment extends FmBaseWorkerFragment implements OnClickListener {
    /**
     * These request codes are sent to mBackgroundHandler and are handled in
     * handleBackgroundMessage. The MSG_ codes and the player codes 13140 to 13145 go to mUiHandler
     * instead.
     */
    private static final int GET_NET_CHANNEL = 51;
    private static final int GET_COUNTRY_CHANNEL = 52;
    private static final int GET_NET_ALL_KEYS = 40;
    private static final int GET_NET_ALL_CHANNEL = 34;
    private static final int GET_NET_ALL_VISIBLE_SONGS = 39;
    private static final int GET_NET_ALL_SONGS = 37;

    private static final int MSG_UPDATE_ALL_LIST = 38;
    private static final int MSG_NET_ALL_RESULT = 36;
    private static final int MSG_SHOW_ALL_REFRESH = 49;

    private static final int MSG_HIDE_BOTTOW_LOADING_VIEW = 50;
    /**
     * This value is read from preferences once, in onActivityCreated. sendApm checks it but writes
     * only the preference, so a fragment created later skips the APM report.
     */
    private boolean isSendFMStartAPM;
    /**
     * Tracks whether the footer's loading row is visible. The scroll handler then changes the
     * row's visibility only when this flag differs from the state it wants.
     */
    private Boolean isShowBottow = true;
    /**
     * The scroll listener writes this flag on the UI thread. GET_NET_ALL_VISIBLE_SONGS reads it on
     * the worker thread to hold back a list redraw while the user is dragging.
     */
    private Boolean isScrolling = false;
    private LinearLayout mHeaderLayout;
    private ImageView mTitleImageView;
    private TextView mLocationTextView;
    private TextView mTitleTextView;
    private TextView mSearchText;
    private ListView mAllList;
    private Button mRefreshBtn;
    private View mLoadingLayout;
    private View mRefreshLayout;
    private View mNoRadioLayout;
    private View mBottowViewLoading;
    private View mSearchView;
    /**
     * Holds one string per page, each made of up to 30 radio keys joined by "*", built by
     * parseKeys. Entry i is requested when currentloadCount equals i.
     */
    private ArrayList<String> keysArray;
    /**
     * Holds the "*"-joined keys of the batch most recently shown. GET_NET_ALL_SONGS reads it to
     * ask which songs are on air for those radios only.
     */
    private String currentKeysString;
    /**
     * Counts the result batches added to the adapter. It also serves as the index of the next
     * keysArray page to request.
     */
    private int currentloadCount;
    /**
     * Holds the number of pages set by parseKeys, and stays 0 until that runs. Once
     * currentloadCount reaches it, the loading footer is removed.
     */
    private int maxloadCount;
    private View mBottowView;
    private View mHeadSearchView;
    private View mViewPage;
    private Category category;
    private com.zaltatro.fm.nearpage.NearRadioAdapter mAllAdapter;
    /**
     * Holds the total number of radio keys parsed. GET_NET_ALL_VISIBLE_SONGS compares it with list
     * positions to detect the footer row.
     */
    private int allCounts;
    private SearchDialog searchDialog;
    private String netTypeFlag;
    /**
     * Set by onScroll to the list's last position, counting header and footer rows. When the idle
     * state sees this position visible, the list is at its bottom.
     */
    private int lastItem;
    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause. As a
     * result, "action_radio_top" scrolls the list only while the fragment is resumed.
     */
    private BroadcastReceiver mLoacalBroadcastReceiver;

    /**
     * 获取当前地区对应的分类，数据库中没有时使用默认分类
     */
    public Category getCategory() {
        // An empty city name falls back to "北京". When the DAO has no row for the name, a Category
        // is built in memory and never stored, so each call makes a new instance.
        String name = LocationManager.getInstance().getCurrentCity();
        if (TextUtils.isEmpty(name)) {
            name = "北京";
        }
        Category category = CategoryDao.getInstance().findByName(name);
        if (category == null) {
            // The name "国家台" maps to a Category named "国家" with id 3. loadLocalData matches the
            // name "国家" to choose the country request.
            if (name.equals("国家台")) {
                category = new Category();
                category.setName("国家");
                category.setId(3);
            } else {

                category = new Category();
                category.setName("北京");
                category.setId(7);
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header, footer and search views are inflated without a parent. They are attached
        // later, when onActivityCreated calls addHeaderView and addFooterView.
        mViewPage = inflater.inflate(R.layout.fm_district_fragment, container, false);

        mHeadSearchView = inflater.inflate(R.layout.fm_near_search_view, null, false);

        mBottowView = inflater.inflate(R.layout.fm_all_bottow_view_loading, null, false);
        mHeaderLayout = (LinearLayout) inflater.inflate(R.layout.fm_district_header, null, false);
        return mViewPage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAllList = (ListView) mViewPage.findViewById(R.id.fm_near_listview);
        mLoadingLayout = mViewPage.findViewById(R.id.fm_near_loading_layout);
        mRefreshLayout = mViewPage.findViewById(R.id.fm_near_refresh_layout);
        mRefreshBtn = (Button) mViewPage.findViewById(R.id.btn_refresh);
        mNoRadioLayout = mViewPage.findViewById(R.id.fm_near_no_radio_layout);
        mSearchView = mHeadSearchView.findViewById(R.id.fm_near_search_radio);
        mSearchText = (TextView) mHeadSearchView.findViewById(R.id.fm_search_radio_text);
        mBottowViewLoading = mBottowView.findViewById(R.id.fm_all_bottow_view_show);

        mTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.fm_near_category_header_title);
        mLocationTextView = (TextView) mHeaderLayout.findViewById(R.id.fm_near_header_location);
        mTitleImageView = (ImageView) mHeaderLayout.findViewById(R.id.header_title_icon);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        netTypeFlag = NetworkUtils.getActiveNetworkTypeName(getActivity());
        // The header and footer are added before setAdapter, as older ListView versions require.
        // With the header in place, list position p maps to adapter index p - 1.
        mAllAdapter = new com.zaltatro.fm.nearpage.NearRadioAdapter(this, mAllList, 2);
        mHeadSearchView.setVisibility(View.INVISIBLE);
        mAllList.addHeaderView(mHeaderLayout);
        mAllList.addFooterView(mBottowView);
        mAllList.setAdapter(mAllAdapter);
        mAllList.setOnItemClickListener(onItemClickListener);
        mAllList.setOnScrollListener(allScrollListener);
        // 注册播放状态监听器
        playStateListener = new PlayStateListener(this);
        // The listener is removed again in onDestroy. It holds the fragment only weakly, so
        // callbacks that arrive after the fragment is gone do nothing.
        KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
        // The label shows the category name. The location receiver later compares this text with
        // getCategory() to decide whether the region changed.
        mLocationTextView.setText(getCategory().getName());
        mHeaderLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                if (!LoginManager.isOnlineMode()) {
                    SystemUtils.showOfflineModeTip(getActivity());
                } else {
                    Bundle bundle = new Bundle();
                    // This reverses getCategory's mapping: the label "国家" is passed to the
                    // province picker as "国家台", and any other label is passed unchanged.
                    if (mLocationTextView.getText().toString().equals("国家")) {
                        bundle.putString("fm_location_name", "国家台");
                    } else {
                        bundle.putString("fm_location_name", mLocationTextView.getText().toString());
                    }
                    bundle.putBoolean("fm_location_select", true);
                    startFragmentWithTarget(getCurrentFragment(), FmProvinceFragment.class, bundle, false, true);
                }
            }
        });

        // The loading state is shown first. It stays until handleUiMessage picks the list or
        // no-radio view, or until showRefreshView replaces it on failure or when the network is
        // missing.
        showLoadingView();
        loadLocalData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.kugou.fm.locatinchange");
        filter.addAction("KG_ACTION_COLLECT_DATA");
        // mReceiver stays registered from here until onDestroy. This lets location changes made in
        // other pages reach this fragment while it sits in the back stack.
        BroadcastUtils.registerLocal(mReceiver, filter);
        mLoacalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_radio_top"))
                    mAllList.setSelection(0);
            }
        };
        isSendFMStartAPM = CommonSettingPrefs.getInstance().isFmStartApmSent();
    }

    private void initView() {
        mRefreshBtn.setOnClickListener(this);
        mNoRadioLayout.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mSearchText.setText("可搜索全部电台");
    }

    /**
     * First posts a load of locally stored entries into the adapter through the UI handler. It
     * then queues one network request, or switches to the refresh view when there is no network.
     */
    final void loadLocalData() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAllAdapter.loadLocalData();
            }
        });
        if (NetworkUtils.isAvailable(getActivity())) {
            // Only the category named "国家" takes the country path. GET_COUNTRY_CHANNEL always
            // loads id 3, and every other name loads getCategory().getId().
            if (getCategory().getName().equals("国家")) {
                // Removing the code before sending it collapses repeated calls into one pending
                // request. A burst of refresh taps therefore makes a single network load.
                mBackgroundHandler.removeMessages(GET_COUNTRY_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_COUNTRY_CHANNEL);
            } else {
                mBackgroundHandler.removeMessages(GET_NET_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_NET_CHANNEL);
            }

        } else {
            showRefreshView();
        }

    }

    /**
     * The state value follows handleUiMessage: 1 means entries were shown, 2 means the result was
     * empty, and -1 means the result was a failure.
     */
    private void sendDataStatusLoaclBroadcast(int state) {
        Intent intent = new Intent("kg_action_radio_fm_load_status");
        intent.putExtra("kg_action_radio_fm_load_status", state);
        BroadcastUtils.send(intent);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW_ALL_REFRESH:
            showRefreshView();
            break;
        case MSG_NET_ALL_RESULT:
            // The result was created on the worker thread, which posts it only after isSuccess()
            // returned true, so the failure branch below only runs for messages from other
            // senders.
            RadioLoadResult result = (RadioLoadResult) msg.obj;
            if (result.isSuccess()) {
                ArrayList<RadioEntry> entries = result.getRadioList();
                if (entries == null || entries.size() <= 0) {
                    showNoRadioView();
                    sendDataStatusLoaclBroadcast(2);
                } else {
                    // The entries are appended to those already in the adapter, so each page adds
                    // to the list and replaces nothing. The location receiver clears the list
                    // before a reload.
                    mAllAdapter.addEntries(entries);
                    mAllAdapter.notifyDataSetChanged();
                    showMainView();
                    // The songs on air of the radios just shown are asked at once.
                    currentKeysString = getKeysString(entries);
                    mBackgroundHandler.sendEmptyMessage(GET_NET_ALL_SONGS);
                    // Suppose parseKeys made 3 pages. Batch 1 gives 1, batch 2 gives 2, and batch
                    // 3 gives 3, which is at least 3, so the footer is removed. Until parseKeys
                    // runs, maxloadCount is 0, so the footer goes after the first batch.
                    currentloadCount++;
                    if (currentloadCount >= maxloadCount) {
                        mAllList.removeFooterView(mBottowView);
                    }
                    sendDataStatusLoaclBroadcast(1);
                }
            } else {
                sendDataStatusLoaclBroadcast(-1);
            }
            break;
        case MSG_UPDATE_ALL_LIST:
            mAllAdapter.notifyDataSetChanged();
            break;
        case MSG_HIDE_BOTTOW_LOADING_VIEW:
            mBottowViewLoading.setVisibility(View.GONE);
            isShowBottow = false;
            break;
        // 播放状态变化，由 PlayStateListener 发出
        case 13140:
        case 13141:
        case 13144:
        case 13145:
            // Each play-state change only redraws the rows, so the adapter can mark the playing
            // channel again. No data is fetched.
            adapterNotifyDataSetChanged();
            break;
        }

    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker handler's thread. Each case fetches data and reports back only by
        // posting to mUiHandler: either MSG_NET_ALL_RESULT with a result, or MSG_SHOW_ALL_REFRESH
        // on failure.
        switch (msg.what) {
        case GET_NET_CHANNEL:
            RadioListLoader netLoader1 = new RadioListLoader(getActivity(), getCategory().getId());
            if (getCategory() != null) {
                RadioLoadResult result = netLoader1.load();
                if (result.isSuccess()) {
                    Message message = new Message();
                    message.what = MSG_NET_ALL_RESULT;
                    message.obj = result;
                    // Any older result still queued is dropped, so when two loads finish close
                    // together, only the newer one reaches the adapter.
                    mUiHandler.removeMessages(MSG_NET_ALL_RESULT);
                    mUiHandler.sendMessage(message);
                } else {
                    mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                }
                // The loader's error code is passed as the network code. sendApm attaches a code
                // only when it is above zero.
                sendApm(netLoader1.getErrorCode(), 0);
            } else {
                mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                sendApm(0, 10003);
            }
            break;
        case GET_COUNTRY_CHANNEL:
            RadioListLoader netLoader = new RadioListLoader(getActivity(), 3);
            if (getCategory() != null) {
                RadioLoadResult result = netLoader.load();
                if (result.isSuccess()) {
                    Message message = new Message();
                    message.what = MSG_NET_ALL_RESULT;
                    message.obj = result;
                    mUiHandler.removeMessages(MSG_NET_ALL_RESULT);
                    mUiHandler.sendMessage(message);
                } else {
                    mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                }
                sendApm(netLoader.getErrorCode(), 0);
            } else {
                mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                sendApm(0, 10003);
            }
            break;
        case GET_NET_ALL_KEYS:
            try {
                // Downloads every radio key, splits them into pages of 30 with parseKeys, and then
                // starts the first page. An empty key array, zero pages or any exception shows the
                // refresh view.
                JSONArray jsonArray = RadioKeysProvider.getInstance().getAllKeys();
                if (jsonArray.length() > 0) {
                    keysArray = parseKeys(jsonArray);
                    if (keysArray.size() > 0) {
                        mBackgroundHandler.sendEmptyMessage(GET_NET_ALL_CHANNEL);
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                    }
                } else {
                    mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                }
            } catch (Exception e) {
                mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
            }
            break;
        case GET_NET_ALL_CHANNEL:
            try {
                if ((currentloadCount < keysArray.size()) && keysArray != null) {
                    // currentloadCount is advanced only on the UI thread after a batch is shown,
                    // so a repeated scroll-end request before then fetches the same page again.
                    String keys = keysArray.get(currentloadCount);
                    if (!TextUtils.isEmpty(keys)) {
                        currentKeysString = keys;
                        RadioLoadResult result = RadioRepository.getInstance().loadRadios(keys);
                        if (result.isSuccess()) {
                            Message message = new Message();
                            message.what = MSG_NET_ALL_RESULT;
                            message.obj = result;
                            if (RadioFMFragment.instance != null) {
                                RadioFMFragment.instance.waitForFragmentFirstStart();
                            }

                            mUiHandler.removeMessages(MSG_NET_ALL_RESULT);
                            mUiHandler.sendMessage(message);
                        } else {
                            // A failure on the first page leaves nothing on screen, so the refresh
                            // view is shown. A failure on a later page only hides the footer's
                            // loading row and keeps the list.
                            if (currentloadCount == 0) {
                                mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                            } else {
                                mUiHandler.removeMessages(MSG_HIDE_BOTTOW_LOADING_VIEW);
                                mUiHandler.sendEmptyMessage(MSG_HIDE_BOTTOW_LOADING_VIEW);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (currentloadCount == 0) {
                    mUiHandler.sendEmptyMessage(MSG_SHOW_ALL_REFRESH);
                } else {
                    mUiHandler.removeMessages(MSG_HIDE_BOTTOW_LOADING_VIEW);
                    mUiHandler.sendEmptyMessage(MSG_HIDE_BOTTOW_LOADING_VIEW);
                }
            }
            break;
        case GET_NET_ALL_SONGS:
            try {
                // The map from SongInfoCache is keyed by radio key. Rows that get no song keep
                // their current name. Any exception, including a missing map, is swallowed, and no
                // redraw is made.
                ArrayList<RadioEntry> dataAll = mAllAdapter.getEntries();
                int sizeAll = dataAll.size();
                if (dataAll != null && dataAll.size() > 0 && !TextUtils.isEmpty(currentKeysString)) {
                    // Only the batch most recently shown is queried.
                    // Radios from earlier batches keep their current song names.
                    HashMap<Long, KGSong> map = SongInfoCache.getInstance().getSongs(currentKeysString);
                    for (int i = 0; i < sizeAll; i++) {
                        RadioEntry radio = dataAll.get(i);
                        KGSong song = map.get(radio.getRadioKey());
                        if (song != null) {
                            radio.setSongName(song.getSongName());
                        }
                    }
                    mUiHandler.sendEmptyMessage(MSG_UPDATE_ALL_LIST);
                }

            } catch (Exception e) {
            }
            break;
        case GET_NET_ALL_VISIBLE_SONGS:
            try {
                // Position 0 of the list is the header, so first visible position 5 starts the
                // range at entry 4. When the header itself is visible, the range starts at entry
                // 0.
                final int firstPos = mAllList.getFirstVisiblePosition();
                int beginPos = 0;
                if (firstPos == 0) {
                    beginPos = 0;
                } else {
                    beginPos = firstPos - 1;
                }
                // Take last visible position 14: lastPos becomes 12, so entries 4 to 12 are
                // queried. With allCounts 30 and last visible 33, lastPos is 31, which equals
                // allCounts + 1, so it drops to 30.
                int lastPos = mAllList.getLastVisiblePosition() - 2;
                if (lastPos == (allCounts + 1)) {
                    lastPos = mAllList.getLastVisiblePosition() - 3;
                }
                ArrayList<RadioEntry> data = mAllAdapter.getEntries();
                if (data != null && data.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    while (beginPos <= lastPos) {
                        buffer.append(data.get(beginPos).getRadioKey()).append("*");
                        beginPos++;
                    }
                    // An empty range leaves the buffer empty, so deleteCharAt throws. The catch
                    // below absorbs that, and no update is made.
                    buffer.deleteCharAt(buffer.length() - 1);
                    String keysString = buffer.toString();
                    if (!TextUtils.isEmpty(keysString)) {
                        HashMap<Long, KGSong> map = SongInfoCache.getInstance().getSongs(keysString);
                        int size = data.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                RadioEntry radio = data.get(i);
                                KGSong song = map.get(radio.getRadioKey());
                                if (song != null) {
                                    radio.setSongName(song.getSongName());
                                }
                            }
                            // The song names are already written into the entries, so a redraw
                            // skipped during a drag still shows them on the next redraw.
                            if (!isScrolling) {
                                mUiHandler.sendEmptyMessage(MSG_UPDATE_ALL_LIST);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
            break;

        default:
            break;
        }
    }

    /**
     * Finishes the startup APM record "41014", attaching only the error codes that are positive.
     * It then persists the sent flag, which a fragment created later reads into isSendFMStartAPM.
     */
    private void sendApm(int netErrorCode, int localErrorCode) {
        if (!isSendFMStartAPM) {
            if (netErrorCode > 0) {
                ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_net", String.valueOf(netErrorCode));
            }
            if (localErrorCode > 0) {
                ApmForegroundModel.getInstance().addBusinessParam("41014",
                        "error_code_local", String.valueOf(localErrorCode));
            }
            ApmForegroundModel.getInstance().finish("41014");
            CommonSettingPrefs.getInstance().setFmStartApmSent(true);
        }
    }

    /**
     * Joins the keys of every entry with "*". For entries with keys 11, 12 and 13 this gives
     * "11*12*13". The list must not be empty, because deleteCharAt(-1) on an empty buffer throws.
     */
    private String getKeysString(ArrayList<RadioEntry> list) {
        int size = list.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            buffer.append(list.get(i).getRadioKey()).append("*");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        String keysString = buffer.toString();
        return keysString;
    }

    // 每 30 个 key 用 "*" 拼成一次请求
    private ArrayList<String> parseKeys(JSONArray jsonArray) {
        try {
            // The field is replaced as a side effect, and the same list is returned. A
            // JSONException part-way through therefore leaves the pages built so far and skips the
            // maxloadCount update.
            keysArray = new ArrayList<String>();
            allCounts = jsonArray.length();
            // With 65 keys, count is 2 full pages of 30 and leftCount is 5. That gives 3 page
            // strings, and maxloadCount is 3. With 60 keys there are exactly 2 pages, and
            // maxloadCount is 2.
            int count = allCounts / 30;
            for (int i = 0; i < count; i++) {
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < 30; j++) {
                    buffer.append(jsonArray.getString(i * 30 + j)).append("*");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                keysArray.add(buffer.toString());
            }
            int leftCount = allCounts % 30;
            if (leftCount > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < leftCount; j++) {
                    buffer.append(jsonArray.getString(count * 30 + j)).append("*");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                keysArray.add(buffer.toString());
                maxloadCount = count + 1;
            } else {
                maxloadCount = count;
            }
        } catch (JSONException e) {
        }
        return keysArray;
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable e) {
            }
            // 第 0 项是列表头部
            if (position >= 1) {
                // Subtracting 1 turns the list position into an adapter index. A click on the
                // footer gives an index past the adapter's count, and playChannel ignores it.
                playChannel(position - 1, mAllAdapter);
                try {
                    // The report runs only for row clicks. Any failure while reporting is caught
                    // and printed, so it cannot stop the click handling.
                    StatsReporter.getInstance(getActivity()).report(7, 0, 0, 0, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private FmAllFragment.PlayStateListener playStateListener;

    private void playChannel(int position, com.zaltatro.fm.nearpage.NearRadioAdapter adapter) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1010);
        } else {
            // The bound check rejects the footer row's index, and any index beyond the loaded
            // entries.
            if (position < adapter.getCount()) {
                RadioEntry entry = adapter.getEntry(position);
                // Playback gets its own list, filled from the adapter's copy of the entries, so
                // later appends to the adapter do not change the queue being played.
                ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
                entries.addAll(mAllAdapter.getEntriesCopy());
                int index = position;
                int size = entries.size();
                // Finds the first entry in the copy with the clicked radio key, so the start index
                // points into the copied list. When no key matches, the adapter position is used
                // as it stands.
                for (int i = 0; i < size; i++) {
                    if (entry.getRadioKey() == entries.get(i).getRadioKey()) {
                        index = i;
                        break;
                    }
                }
                PlayDataManager.getInstance().play(getActivity(), entries, index);
            }
        }
    }

    private final OnScrollListener allScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // Once scrolling stops and the network is up, the visible rows' songs are refreshed
            // after a 2000 ms delay. A new drag before then cancels the refresh, so it only runs
            // after the list has rested.
            case OnScrollListener.SCROLL_STATE_IDLE:
                isScrolling = false;
                final Boolean netCount = NetworkUtils.isAvailable(getActivity());
                if (netCount) {
                    mBackgroundHandler.postDelayed(mScrollRunnable, 2000);
                }
                // The list is at the bottom when its last position is visible, and that position
                // includes the footer. Reaching it either hides the loading row or asks for the
                // next page.
                if (view.getLastVisiblePosition() == lastItem) {
                    if (!netCount) {
                        if (isShowBottow) {
                            mUiHandler.sendEmptyMessage(MSG_HIDE_BOTTOW_LOADING_VIEW);
                        }
                    } else {
                        // In offline mode the loading row is hidden and a tip is shown. The break
                        // leaves the switch early, so Glide is resumed here before leaving.
                        if (!LoginManager.isOnlineMode()) {
                            if (isShowBottow) {
                                mBottowViewLoading.setVisibility(View.GONE);
                                isShowBottow = false;
                            }
                            SystemUtils.showOfflineModeTip(getActivity());
                            Glide.with(FmAllFragment.this).resumeRequests();
                            break;
                        } else {
                            if (!isShowBottow) {
                                mBottowViewLoading.setVisibility(View.VISIBLE);
                                isShowBottow = true;
                            }
                            // The worker thread picks page currentloadCount. If every page has
                            // been shown, the size check there makes this request do nothing.
                            mBackgroundHandler.sendEmptyMessage(GET_NET_ALL_CHANNEL);
                        }
                    }
                }
                Glide.with(FmAllFragment.this).resumeRequests();
                break;
            // A drag resumes image loading but cancels any pending song refresh. The next idle
            // state schedules a new one.
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                isScrolling = true;
                mBackgroundHandler.removeCallbacks(mScrollRunnable);
                Glide.with(FmAllFragment.this).resumeRequests();
            }
                break;
            // Image requests are paused during a fling to keep scrolling smooth. Both the idle and
            // the touch states resume them.
            case OnScrollListener.SCROLL_STATE_FLING: {

                Glide.with(FmAllFragment.this).pauseRequests();
            }
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the header and footer too. So with 30 entries and both extra
            // rows present, lastItem is 31.
            lastItem = totalItemCount - 1;
        }
    };
    /**
     * Replaces any queued visible-songs request with a fresh one, so only one lookup of the
     * current viewport runs.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mBackgroundHandler.removeMessages(GET_NET_ALL_VISIBLE_SONGS);
            mBackgroundHandler.sendEmptyMessage(GET_NET_ALL_VISIBLE_SONGS);
        }
    };
    private boolean mIsCountry = false;
    /**
     * A public trigger for the same viewport song lookup. It does nothing while the base class has
     * no background handler.
     */
    public void refreshSongInfo() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeMessages(GET_NET_ALL_VISIBLE_SONGS);
            mBackgroundHandler.sendEmptyMessage(GET_NET_ALL_VISIBLE_SONGS);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A collect broadcast passes its "collect" flag and the page code, which defaults to
            // 0, to the adapter. A broadcast that arrives before the adapter exists is ignored.
            if ("KG_ACTION_COLLECT_DATA".equals(action)) {
                if (mAllAdapter != null) {
                    mAllAdapter.updateCollectState(intent.getBooleanExtra("collect",false), intent.getIntExtra("KG_COLLECT_FROM_WHERE_PAGE", 0));
                }
            } else if ("android.kugou.fm.locatinchange".equals(action)) {
                if(intent.getBundleExtra("fm_all") != null){
                  mIsCountry = intent.getBundleExtra("fm_all").getBoolean("fm_all_country",false);
                }
                // A reload happens only when the new category name differs from the label
                // currently shown. The list is cleared first, because result batches are appended
                // to the adapter.
                if (!getCategory().getName().equals(mLocationTextView.getText().toString())) {
                    mAllAdapter.clearEntries();
                    mAllAdapter.notifyDataSetChanged();
                    reLoadingDate();
                }

            }

        }
    };

    /**
     * A static class, so it holds no hidden reference to the fragment. Each callback that fires
     * posts one UI code, and handleUiMessage answers each of those codes with a redraw.
     */
    private static class PlayStateListener extends EmptyPlayerCallback {

        private WeakReference<FmAllFragment> fragmentRef;

        public PlayStateListener(FmAllFragment fragment) {
            fragmentRef = new WeakReference<FmAllFragment>(fragment);
        }

        @Override
        public void onBuffering() throws RemoteException {
        }

        @Override
        public void onBufferingEnd() throws RemoteException {
        }

        @Override
        public void onPlay() throws RemoteException {
            FmAllFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Pauses post 13141, completion posts 13144 and errors post 13145. Buffering
                // callbacks post nothing.
                fragment.sendEmptyUiMessage(13140);
            }
        }

        @Override
        public void onCompletion() throws RemoteException {
            FmAllFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13144);
            }
        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            FmAllFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13145);
            }
        }

        @Override
        public void onPause2() throws RemoteException {
            FmAllFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13141);
            }
        }
    }

    /**
     * The four show methods keep exactly one of the loading, refresh, list and no-radio views
     * visible. This one also starts the loading animation inside mLoadingLayout.
     */
    private void showLoadingView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        LoadingManager.getInstance().startLoading(mLoadingLayout, R.id.progress_info);
        mRefreshLayout.setVisibility(View.GONE);
        mAllList.setVisibility(View.GONE);
        mNoRadioLayout.setVisibility(View.GONE);
    }

    final void showRefreshView() {
        mLoadingLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mAllList.setVisibility(View.GONE);
        mNoRadioLayout.setVisibility(View.GONE);
    }

    private void showMainView() {
        mLoadingLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mAllList.setVisibility(View.VISIBLE);
        mNoRadioLayout.setVisibility(View.GONE);
    }

    private void showNoRadioView() {
        mLoadingLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mAllList.setVisibility(View.GONE);
        mNoRadioLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnFmAllFragment(v);
    }

    /**
     * Refresh and the no-radio panel both show the loading state, then start loading 100 ms later.
     * The search view opens a single dialog, created on first use and reused afterwards.
     */
    public void onClickImplOnFmAllFragment(View v) {
        int id = v.getId();
        if (id == R.id.btn_refresh || id == R.id.fm_near_no_radio_layout) {
            showLoadingView();
            // The Runnable is posted to the clicked view, so the load starts only after the
            // loading layout has had a frame in which to show.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalData();
                }
            }, 100);
        } else if (id == R.id.fm_near_search_radio) {
            if (searchDialog == null) {
                searchDialog = new SearchDialog(getActivity(), -1, RadioFMFragment.instance, false);
            }
            searchDialog.show();
            StatsReporter.getInstance(getActivity()).report(4, 0, 0, 0, 0);
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(getActivity(),
                                  TraceEvents.CLICK_FM_ALL_SEARCH));
        }

    }

    private void adapterNotifyDataSetChanged() {
        mAllAdapter.notifyDataSetChanged();
    }

    /**
     * This undoes the setup from onActivityCreated: the adapter is released, the player listener
     * is removed, and the long-lived receiver is unregistered, with any failure to unregister
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAllAdapter != null) {
            mAllAdapter.release();
        }
        KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
        if (mReceiver != null) {
            try {
                BroadcastUtils.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Has no effect until onViewCreated has found the list view.
     */
    public void setListToFirstItem() {
        if (mAllList != null) {
            mAllList.setSelection(0);
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    /**
     * Gives outside callers access to the skin-color hook, which here only calls the base class.
     */
    public void setSkinColor() {
        onSkinColorChanged();
    }

    @SuppressWarnings("deprecation")
    private void refreshDrawable() {
        Drawable uncollectedDrawable = getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon);
        Drawable collectedDrawable = getResources().getDrawable(R.drawable.fm_list_item_collect_icon);
        Drawable programIconDrawable = getResources().getDrawable(R.drawable.fm_list_item_program_icon);
        Drawable shareDrawable = getResources().getDrawable(R.drawable.fm_list_item_share_icon);
        Drawable deleteDrawable = getResources().getDrawable(R.drawable.fm_list_item_delete_icon);

        int skinColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        ColorFilter color = SkinEngine.createTintFilter(skinColor);
        if (uncollectedDrawable != null) {
            uncollectedDrawable.setColorFilter(color);
        }
        if (collectedDrawable != null) {
            collectedDrawable.setColorFilter(color);
        }
        if (programIconDrawable != null) {
            programIconDrawable.setColorFilter(color);
        }
        if (shareDrawable != null) {
            shareDrawable.setColorFilter(color);
        }
        if (deleteDrawable != null) {
            deleteDrawable.setColorFilter(color);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    public void reLoadingDate() {
        // When the refresh view is up and the list is hidden, the earlier load failed, so only a
        // new load is needed. A reload needs network plus either online mode or a network type
        // value of 2.
        if (mRefreshLayout != null && mRefreshLayout.getVisibility() == View.VISIBLE && mAllList != null && mAllList.getVisibility() == View.GONE) {
            if (NetworkUtils.isAvailable(getActivity())) {
                if (DisplayUtils.getNetworkTypeValue(getActivity()) == 2 || LoginManager.isOnlineMode()) {
                    showLoadingView();
                    loadLocalData();
                }
            } else {
                showRefreshView();
            }
        } else if (mRefreshLayout != null && mAllList != null) {
            mLocationTextView.setText(getCategory().getName());
            if (mAllAdapter == null) {
                mAllAdapter = new com.zaltatro.fm.nearpage.NearRadioAdapter(this, mAllList, 2);
            }
            if (NetworkUtils.isAvailable(getActivity())) {
                if (DisplayUtils.getNetworkTypeValue(getActivity()) == 2 || LoginManager.isOnlineMode()) {
                    showLoadingView();
                    loadLocalData();
                }
            } else {
                showRefreshView();
            }
        }

    }
    /**
     * The top-scroll receiver is registered here, and onPause unregisters it. This pairing keeps
     * exactly one registration for each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_radio_top");
        BroadcastUtils.registerLocal(mLoacalBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastUtils.unregisterReceiver(mLoacalBroadcastReceiver);
    }
}
