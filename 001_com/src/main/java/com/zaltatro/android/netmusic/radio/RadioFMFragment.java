/*
 * Hosts the FM radio page: a left category list, a container for the selected category's child
 * page taken from the FM plugin module, a loading bar, a refresh bar and an optional top banner.
 * Start-up runs on two tracks. The work thread loads the module and checks collections, which may
 * reorder the categories, while view creation marks a pending load; whichever finishes second
 * calls requestChannels. Loading then passes messages back and forth between UiHandler on the main
 * thread and WorkHandler on the work thread, ending in MSG_WHAT_UPDATE_CHANNEL_NAV, which creates
 * the child fragment by class name and caches it by list position. A local broadcast reports
 * module load status, and the banner is fetched on a task executor and drawn with Glide on the UI
 * thread.
 */
package com.zaltatro.android.netmusic.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.radio.adapter.ChannelNavAdapter;
import com.zaltatro.android.netmusic.radio.runner.LogHelper;
import com.zaltatro.android.netmusic.radio.search.RadioSearchMainFragment;
import com.zaltatro.android.netmusic.radio.songs.RadioBannerProtocol;
import com.zaltatro.android.netmusic.radio.ui.RadioSubFragmentBase;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.adapter.FmPlayAdapter;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.fanxing.util2.SpUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class RadioFMFragment extends RadioSubFragmentBase {
    /**
     * The same string serves as the broadcast action and as the key of its int extra.
     */
    private static final String BROADCAST_ACTION_FM_FINISH = "kg_action_radio_fm_load_status";
    /**
     * Codes for messages handled by UiHandler, except MSG_WHAT_LOAD_CHANNEL_DATA, which only
     * WorkHandler handles.
     */
    private static final int MSG_WHAT_FRAGMENT_LOAD_FAILED = 1;
    private static final int MSG_WHAT_FRAGMENT_LOAD_SUCCESS = 2;
    private static final int MSG_WHAT_SHOW_LOADING = 3;
    private static final int MSG_WHAT_UPDATE_CHANNEL_LIST = 4;
    private static final int MSG_WHAT_UPDATE_CHANNEL_NAV = 5;
    private static final int MSG_WHAT_COLLECT_CHECKED = 7;
    private static final int MSG_WHAT_LOAD_CHANNEL_DATA = 297;

    private UiHandler uiHandler;
    /**
     * Runs on the base class's work looper, so module loading and the reflective collection check
     * stay off the main thread.
     */
    private WorkHandler workHandler;
    private ListView navListView = null;
    private View contentLayout;
    private View loadingBar;
    private View refreshBar;
    private FrameLayout fragmentContainer;
    private ClickListener clickListener;

    //顶部广告花框布局等
    private View bannerLayout;
    //顶部广告图片
    private KGImageView bannerImage;
    //顶部广告关闭按钮
    private ImageButton bannerCloseButton;

    private ChannelNavAdapter navAdapter = null;
    // 断网时，栏目左边列表暂时用写死的分类名代替
    private String[] categoryNames = {"附近", "收藏", "最近", "热播", "音乐", "新闻",
            "娱乐", "情感", "生活", "网络", "交通", "财经", "外语", "体育", "方言"};
    /**
     * Parallel to categoryNames by index; the switch in UiHandler routes on these ids, not on the
     * names.
     */
    private int[] categoryIds = {297, 305, 304, 0, 6, 1, 2, 4, 9, 11, 8, 5, 7, 3, 10};
    /** The FM page while it is shown: the FM module's pages in it wait for its first start and open pages through it. */
    public static RadioFMFragment instance;
    //主租件围绕这个对象作逻辑处理
    private FmPlayAdapter fmView = null;
    /**
     * Replaced with a new list on every rebuild, never edited in place; both handlers read it by
     * position.
     */
    private ArrayList<RadioChannel> channelList;
    //收藏检查是否已完成
    private boolean isCollectChecked = false;
    /**
     * Last status taken from the broadcast: -1 means failed, 1 means the module finished loading,
     * and 0 (a missing extra) triggers nothing.
     */
    private int loadStatus;

    //多线程下起作用
    private final byte[] lock = new byte[1];

    //界面是否已创建
    private boolean isActive = false;
    //第一次分发FM进入是否已经上传
    private boolean isFirstLoadDone;
    //模块是否已经下载并且初始化成功
    private boolean isModuleLoaded = false;
    //等待加载频道
    private boolean pendingLoad = false;
    //模块是否可用，多线程同步，需要处理同步，但是不要加锁到耗时较多的地方分发
    private boolean isFmModuleAvailable = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onResume and unregistered in onPause and onDestroy, so status broadcasts sent
     * while paused are not received.
     */
    private BroadcastReceiver statusReceiver;
    //缓存fragment
    private HashMap<Integer, Fragment> fragmentCache;
    /**
     * Position of the last child fragment committed by showFragment.
     */
    private int currentFragmentPosition;
    /**
     * Set in onActivityCreated; showFragment and removeCurrentFragment commit child pages through
     * it.
     */
    private FragmentManager fragmentManager;

    /**
     * Set once banner data qualifies and cleared by either Glide failure path; initView skips a
     * new banner fetch while it is true.
     */
    private boolean isBannerShowing = false;

    public RadioFMFragment() {
        // Setup happens at construction, so the work thread starts loading the module before any
        // view exists.
        initFragment();
    }

    /**
     * Creates the main-thread UiHandler and a WorkHandler on the work looper, then queues
     * checkFmModule; the isCollectChecked flag that checkFmModule sets is one of the two gates of
     * tryLoadFragment.
     */
    protected void initFragment() {
        super.onFragmentInit();
        if (DebugLog.isDebug) DebugLog.log("kestrellog RadioFMFragment", "onFragmentInit --- onFragmentInit:");
        this.uiHandler = new UiHandler(this);
        this.workHandler = new WorkHandler(this, getWorkLooper());
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                checkFmModule();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_radio_fm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published as soon as the view exists; onDestroy clears it only while it still points at
        // this object, so a newer page is not wiped.
        instance = this;
        // One listener, holding the fragment weakly, serves the refresh button, the banner close
        // button and, once an image is ready, the banner layout itself.
        clickListener = new ClickListener(this);
        contentLayout = view.findViewById(R.id.radio_content_layout);
        navListView = (ListView)view.findViewById(R.id.radio_fm_nav_list_view);
        //添加fragment的容器
        fragmentContainer = (FrameLayout)view.findViewById(R.id.radio_fm_fragment);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(clickListener);
        bannerLayout = view.findViewById(R.id.radio_fm_banner_layout);
        bannerImage = (KGImageView) bannerLayout.findViewById(R.id.radio_fm_banner_image);
        bannerCloseButton = (ImageButton) bannerLayout.findViewById(R.id.banner_image_close_button);
        bannerCloseButton.setOnClickListener(clickListener);

        //设置内容区域的底部空间
        applyContentLayout(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDelegatesAndTitle();
        if (DebugLog.isDebug) DebugLog.log("kestrellog RadioFMFragment", "onActivityCreated --- savedInstanceState:" + savedInstanceState);
        // Child pages are committed into radio_fm_fragment through this manager, the one this
        // fragment is attached to.
        fragmentManager = getFragmentManager();
        navAdapter = new ChannelNavAdapter(getContext());
        // 适配器中的内容不改变，使用setData()和notifyDataSetChanged()来进行更新数据
        navListView.setAdapter(navAdapter);
        // A tap on the already selected row does nothing. Any other tap clears the error view,
        // moves the selection and sends the channel as MSG_WHAT_UPDATE_CHANNEL_NAV.
        navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //已经选中过了立即返回
                if (position == navAdapter.getSelectedPosition()) {
                    return;
                }
                // Hiding the refresh bar here lets a tap on another category leave the error state
                // without a full reload.
                refreshBar.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                //设置所点击的index，这个方法应该自己内容实现ui更新
                navAdapter.setSelectedPosition(position);
                RadioChannel radioChannel = (RadioChannel) navAdapter.getItem(position);
                // Goes through UiHandler so taps and the first load share the same class-id
                // routing.
                Message message = uiHandler.obtainMessage(MSG_WHAT_UPDATE_CHANNEL_NAV);
                message.obj = radioChannel;
                uiHandler.sendMessage(message);
            }
        });
        // Built from whatever arrays are current. If checkFmModule has already reordered them, the
        // collection-first order is kept.
        buildChannelList();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DebugLog.isDebug) DebugLog.debug("xyz log 接收到本地广播:" + action);
                if (action.equals(BROADCAST_ACTION_FM_FINISH)) {
                    // A missing extra reads as 0, which matches neither branch below and is
                    // ignored.
                    loadStatus = intent.getIntExtra(BROADCAST_ACTION_FM_FINISH, 0);
                    // A failure shows the refresh view. Success acts only while isModuleLoaded is
                    // false, so it does not repeat the work WorkHandler already did.
                    if (loadStatus == -1) {
                        uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
                    } else if (loadStatus == 1 && !isModuleLoaded) {
                        //loadStatus为1表示插件加载完成
                        uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_SUCCESS);
                    }
                }
            }
        };
        // Keyed by navigation position; the initial capacity matches the 15 category entries.
        fragmentCache = new HashMap<>(15);
        isActive = true;
        // Read from the preference once here; WorkHandler uses this copy to send its local-failure
        // report at most once per fragment and then updates the preference.
        isFirstLoadDone = AudioSettingsPreferences.getInstance().isSendFmStartApm();
        //第一次进入应显示加载图片
        onHide();
        // Must run after isActive is set to true, or tryLoadFragment would skip the request.
        initView();
    }

    private void initDelegatesAndTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(getContext().getString(R.string.kg_radio_nav_fm));
        // Search opens RadioSearchMainFragment with start tab 1 and submits a trace event.
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_radio_main_start_tab", 1);
                startFragment(RadioSearchMainFragment.class, bundle);
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.ff));
            }
        });
    }

    private void applyContentLayout(View view) {
        contentLayout = (ViewGroup)view.findViewById(R.id.radio_content_layout);
        // Bottom padding equal to the navigation bar height keeps content above it. On tablets the
        // background colour 0 is fully transparent.
        contentLayout.setPadding(0, 0, 0, NavigationBarCompat.getNavigationBarHeight());
        if (DisplayUtils.isPad()) {
            contentLayout.setBackgroundColor(0);
        }
    }

    /**
     * Runs on the work thread. It loads the module, then reads CollectManager's singleton by
     * reflection and asks isCollectionEmpty. Both the success and the exception path set
     * isCollectChecked and notify the UI thread.
     */
    private void checkFmModule() {
        try {
            // The load result is not checked here; if CollectManager cannot be found afterwards,
            // Class.forName throws and the catch path applies.
            ensureFmModuleLoaded();
//            只通知有收藏的情况
            Class<?> clz = Class.forName("com.zaltatro.fm.mycenter.CollectManager");
            // getInstance is static, so the receiver passed to invoke is ignored.
            Method getInstance = clz.getDeclaredMethod("getInstance");
            Object collectManager = getInstance.invoke(clz);
//            有数据就添加收藏标题栏
            Method isTabEmpty = clz.getDeclaredMethod("isCollectionEmpty");
            boolean empty = (Boolean)isTabEmpty.invoke(collectManager);
            // A non-empty collection moves 收藏 to the front; an empty one keeps the default order.
            updateCategories(!empty);
//            标志检查结束
            isCollectChecked = true;
            // Sent on both paths so a pending load always gets its second trigger through
            // tryLoadFragment.
            uiHandler.sendEmptyMessage(MSG_WHAT_COLLECT_CHECKED);
        } catch (Exception e) {
            LogHelper.logThrowable("kestrellog", e);
//            标志检查结束，失败了，不显示收藏
            isCollectChecked = true;
            // Any failure, including a missing class or method, leaves the default order and still
            // unblocks loading.
            uiHandler.sendEmptyMessage(MSG_WHAT_COLLECT_CHECKED);
        }
    }

    /**
     * Double-checked: the unlocked test skips the lock once loaded, and the test inside the lock
     * stops two callers from both loading the module.
     */
    private boolean ensureFmModuleLoaded() {
        if (!isFmModuleAvailable) {
            // 多线程处理同步代码
            synchronized(lock) {
                if (!isFmModuleAvailable) {
                    // A false result leaves the flag false, so a later call tries again; once
                    // true, the module is never reloaded by this fragment.
                    isFmModuleAvailable = FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.FM);
                }
            }
        }
        return isFmModuleAvailable;
    }

    /**
     * Synchronized with updateCategories on the fragment monitor, since it runs on the main thread
     * while updateCategories runs on the work thread.
     */
    private synchronized void buildChannelList() {
        channelList = new ArrayList<RadioChannel>();
        for (int i = 0; i < categoryNames.length; i++) {
            // 网络 and 外语 are filtered out, so the 15 array entries give 13 channels; their ids 11
            // and 7 keep trace cases in UiHandler, but no list entry leads to them.
            if (categoryNames[i].equals("网络") || categoryNames[i].equals("外语")) {
                continue;
            }
            RadioChannel channel = new RadioChannel();
            channel.setClassName(categoryNames[i]);
            channel.setClassId(categoryIds[i]);
            channelList.add(channel);
        }
    }

    /**
     * 更新左侧导航数据，有收藏时把收藏放到最前
     * @param hasColl 是否有收藏
     */
    public synchronized void updateCategories(boolean hasColl) {
        // Without collections the default arrays stay, and they already list 收藏 second.
        if (!hasColl) {
            return;
        }
        // Swaps the first two entries: index 0 becomes 收藏/305 and index 1 becomes 附近/297. The
        // first load selects position 0, so it opens CollectFragment instead of FmAllFragment.
        categoryNames = new String[]{"收藏", "附近", "最近", "热播", "音乐", "新闻", "娱乐", "情感", "生活", "网络", "交通", "财经", "外语", "体育", "方言"};
        categoryIds = new int[]{305, 297, 304, 0, 6, 1, 2, 4, 9, 11, 8, 5, 7, 3, 10};
        buildChannelList();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_FM_FINISH);
        BroadcastUtils.registerLocal(statusReceiver, filter);
        // fmView exists only after MSG_WHAT_FRAGMENT_LOAD_SUCCESS has run, so it is null before
        // the module loads.
        if (fmView != null) {
            fmView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastUtils.unregisterReceiver(statusReceiver);
        if (fmView != null) {
            fmView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy. commitAllowingStateLoss is used because instance state
        // may already be saved by now, when a plain commit would throw.
        removeCurrentFragment();
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(statusReceiver);
        isActive = false;
        // Guarded so that destroying an older page does not clear a newer one already published.
        if (instance == this) {
            instance = null;
        }
    }

    private void removeCurrentFragment() {
        // The child is looked up by the adapter's selection, which is the key showFragment used
        // when it cached that page.
        int currentPos = navAdapter.getSelectedPosition();
        Fragment current = fragmentCache.get(currentPos);
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isModuleLoaded lets tryLoadFragment request again when the view is recreated;
        // isActive stays false until onActivityCreated runs again.
        isActive = false;
        isModuleLoaded = false;
    }

    @Override
    public void initView() {
        //接收到加载失败事件时显示错误页面
        if (loadStatus == -1) {
            // loadStatus lives on the fragment, so a failure broadcast received earlier also shows
            // the error view at once after the view is recreated.
            uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
            return;
        }
        // Marks this side of start-up. If the collection check has not finished,
        // MSG_WHAT_COLLECT_CHECKED later calls tryLoadFragment and finds this flag set.
        pendingLoad = true;
        tryLoadFragment();
        // One statistics report is always sent, and a second one only if the module is already
        // loaded at this moment.
        FmModuleHelper.reportStatistics(1, 0, 0, 0, 0);
        if (FmModuleLoader.getInstance(getContext()).isModuleLoaded(PluginModule.FM)) {
            FmModuleHelper.reportStatistics(6, 0, 0, 0, 0);
        }
        //请求banner
        if (!isBannerShowing) {
            // Skipped while a banner is showing; loadData fetches it again regardless.
            scheduleBannerLoad();
        }
    }

    @Override
    public void loadData() {
        // Used by the refresh button. Without network it only shows the error view; otherwise it
        // shows loading and requests the channels again.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
            return;
        }
        onHide();
        //主动刷新获取频道数,并重新加载点击的位置
        requestChannels(navAdapter != null ? navAdapter.getSelectedPosition() : 0);
        scheduleBannerLoad();
    }

    /**
     * 尝试加载网络数据
     */
    private void tryLoadFragment() {
        // While isModuleLoaded is true this path does not request; the flag is cleared when the
        // view is destroyed. Other loads go through loadData.
        if (pendingLoad && isActive && !isModuleLoaded && isCollectChecked) {
            // Cleared before requesting so the other start-up trigger cannot request a second
            // time.
            pendingLoad = false;
            requestChannels(0);
        }
    }

    private void requestChannels(int position) {
        if (DisplayUtils.isNetworkConnected(getActivity())) {
            onHide();
            // arg1 carries the wanted position; UiHandler clamps it against the adapter's row
            // count.
            this.uiHandler.obtainMessage(MSG_WHAT_UPDATE_CHANNEL_LIST, position, 0).sendToTarget();
        } else {
            uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
            // The no-network start failure is reported only while the preference is false, and the
            // preference is then set so later launches skip it.
            boolean isFmFirstStart = AudioSettingsPreferences.getInstance().isSendFmStartApm();
            if (!isFmFirstStart) {
                // 无网络时上报一次打开失败
                ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_net", "0");
                ApmForegroundModel.getInstance().finish("41014");
                AudioSettingsPreferences.getInstance().setSendFmStartApm(true);
            }
        }
    }

    private void scheduleBannerLoad() {
        // Runs on the executor because loadBannerData calls the banner protocol's fetch
        // synchronously.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadBannerData();
            }
        });
    }

    /**
     * 显示指定的fragment
     * @param name 全类名
     * @param args
     * @param tag
     */
    private void showFragment(String name, Bundle args, String tag) {
        // The cache key and the committed page both come from the adapter's current selection, so
        // the selection must be set before this is called.
        int nextPos = navAdapter.getSelectedPosition();
        Fragment fragment = fragmentCache.get(nextPos);
        if (fragment != null) {
            try {
                if (DebugLog.isDebug) DebugLog.debug("xyz log mCurrentFragmentPosition:" + currentFragmentPosition);
                // Reuses the cached instance; replace removes whatever the container held before.
                fragmentManager.beginTransaction()
                        .replace(R.id.radio_fm_fragment, fragmentCache.get(nextPos), tag)
                        .commit();
                currentFragmentPosition = nextPos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The class is resolved by name at runtime. newInstance needs a public no-argument
                // constructor, and any failure there is only printed, leaving the container as it
                // was.
                Class<?> clz = Class.forName(name);
                try {
                    fragment = (Fragment) clz.newInstance();
                    if (args != null) {
                        fragment.setArguments(args);
                    }
                    int result = fragmentManager.beginTransaction()
                            .replace(R.id.radio_fm_fragment, fragment, tag)
                            .commit();
                    // Cached under the selected position only after the replace has been
                    // committed.
                    fragmentCache.put(nextPos, fragment);
                    if (DebugLog.isDebug) DebugLog.debug("xyz log fragmentManager操作结果" + result);
                    currentFragmentPosition = nextPos;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                //类不存在时加载fm模块
                FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.FM);
                e.printStackTrace();
            }
        }
        if (DebugLog.isDebug) DebugLog.debug("xyz nextPos:" + nextPos);
    }

    @Override
    public void bindListeners() {
        if (DebugLog.isDebug) DebugLog.debug("xyz log 调频FM换肤了！");
        // Called on skin change; refreshSkin followed by notifyDataSetChanged redraws the category
        // rows.
        if (navAdapter != null) {
            navAdapter.refreshSkin();
            navAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        bindListeners();
    }

    @Override
    public void onShow() {
        //请求FragmentList成功调用
        super.onShow();
        // The content state: category list and child container visible, loading and refresh bars
        // hidden.
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        navListView.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正在加载中的view
     */
    @Override
    public void onHide() {
        super.onHide();
        // The loading state: only the loading bar is visible.
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        navListView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * 显示没有网络的view
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // The error state. The category list is left as it is, so after an earlier load it stays
        // usable next to the refresh bar.
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * 请求Banner数据
     */
    public void loadBannerData() {
        // Runs off the main thread. A banner needs network, a logged-in user, at least 24 hours
        // since the last close, and complete banner data.
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        //获取关闭时间 当前时间比较
        float closeTime = (Float) SpUtils.getValue(KGApplication.getContext(), "key_fm_banner_close_time", 0f);
        // Example: a banner closed 10 hours ago gives 36,000,000 ms, under the 86,400,000 ms
        // window, so nothing is fetched; with the default 0 the difference is large and the fetch
        // goes ahead.
        if (System.currentTimeMillis() - closeTime < 1000 * 60 * 60 * 24) { //不足24小时
            if (DebugLog.isDebug) {
                DebugLog.log("FMBannerProtocol", "less than 24 hour");
            }
            return;
        }
        // Blocking network call on the executor thread.
        final RadioBannerProtocol.BannerInfo bannerInfo = new RadioBannerProtocol().fetch();

        // A banner needs an image URL, a non-zero type and an action URL; handleBannerAction acts
        // on types 3 and 4 only.
        if (bannerInfo == null || TextUtils.isEmpty(bannerInfo.imageUrl) || bannerInfo.type == 0 ||
                TextUtils.isEmpty(bannerInfo.actionUrl)) {
            //不显示
            return;
        } else {
            // Set before the image arrives; the Glide failure paths below set it back to false.
            isBannerShowing = true;
            // 有类型才显示
            waitForFragmentFirstStart();

            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    // Stops the banner from loading into views that are not bound.
                    if (bannerLayout == null || bannerImage == null) {
                        return;
                    }
                    Glide.with(RadioFMFragment.this).load(bannerInfo.imageUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    // A null or recycled bitmap is treated like a failed load.
                                    if (bitmap == null || bitmap.isRecycled()) {
                                        bannerLayout.setVisibility(View.GONE);
                                        bannerLayout.setOnClickListener(null);
                                        isBannerShowing = false;
                                        return;
                                    }
                                    bannerImage.setImageBitmap(bitmap);
                                    bannerLayout.setVisibility(View.VISIBLE);
                                    // The tag carries the banner to ClickListener, which checks
                                    // the tag's type before calling handleBannerAction.
                                    bannerLayout.setTag(bannerInfo);
                                    //view 设置点击监听
                                    if (null != RadioFMFragment.this.clickListener) {
                                        bannerLayout.setOnClickListener(RadioFMFragment.this.clickListener);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable drawable) {
                                    bannerLayout.setVisibility(View.GONE);
                                    bannerLayout.setOnClickListener(null);
                                    isBannerShowing = false;
                                }
                            });
                }

            });
        }
    }

    public void closeBanner() {
        //保存关闭时间到SP
        SpUtils.putValue(KGApplication.getContext(), "key_fm_banner_close_time", (float) System.currentTimeMillis());
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * 调频模块首页顶部点击广告事件分发 type:3 在webview中打开，4 在浏览器中打开 actionurl:调用地址
     *
     * @param bannerInfo 广告实体
     */
    public void handleBannerAction(RadioBannerProtocol.BannerInfo bannerInfo) {
        // Network and login are checked again at tap time, since either may have changed since the
        // banner was shown.
        if (bannerInfo == null) {
            return;
        }
        //判断网络
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        // Type 3 opens the URL in an in-app web page and type 4 hands it to an external viewer;
        // other types do nothing.
        switch (bannerInfo.type) {
            case 3:
                //Webview
                if(TextUtils.isEmpty(bannerInfo.actionUrl)){
                    return;
                }
                KugouWebUtils.openWebFragment(null, bannerInfo.actionUrl);
                break;
            case 4:
                if (TextUtils.isEmpty(bannerInfo.actionUrl)) {
                    return;
                }
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(bannerInfo.actionUrl));
                // Checked first because startActivity with no app able to handle the intent throws
                // ActivityNotFoundException.
                if (!DisplayUtils.isIntentAvailable(KGApplication.getContext(), it)) {
                    return;
                }
                startActivity(it);
                break;
        }
    }

    @Override
    public int getTabType() {
        return 1;
    }

    private static class UiHandler extends Handler {

        private final WeakReference<RadioFMFragment> fragmentRef;

        public UiHandler(RadioFMFragment fragment) {
            // The main looper is bound explicitly, so messages sent from the work thread run on
            // the UI thread.
            super(Looper.getMainLooper());
            //弱引用防止泄漏
            this.fragmentRef = new WeakReference<RadioFMFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RadioFMFragment fragment = fragmentRef.get();
            // Messages are dropped once the fragment is collected or reports it is not alive, so
            // no view is touched after teardown.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                // Routes a channel by class id. Three ids open their own page classes; every other
                // id first submits its trace event, then falls through to
                // FmCategoryChannelFragment.
                case MSG_WHAT_UPDATE_CHANNEL_NAV:
                    RadioChannel channel = (RadioChannel) msg.obj;
                    if (channel != null) {
                        int id = channel.getClassId();
                        FragmentActivity activity = fragment.getActivity();
                        switch (id) {
                            case 6: //音乐
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dN));
                                break;
                            // These three cases return early, so their position is not saved to
                            // preferences.
                            case 297://附近
                                fragment.showFragment("com.zaltatro.fm.allpage.FmAllFragment", null, channel.getClassName());
                                return;
                            case 304://最近
                                fragment.showFragment("com.zaltatro.fm.mycenter.RecentFragment", null, channel.getClassName());
                                return;
                            case 305://收藏
                                fragment.showFragment("com.zaltatro.fm.mycenter.CollectFragment", null, channel.getClassName());
                                return;
                            case 0:// 热播
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dM));
                                break;
                            case 1: //新闻
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dO));
                                break;
                            case 2: //娱乐
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dP));
                                break;
                            case 4: //情感
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dQ));
                                break;
                            case 9: //生活
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dR));
                                break;
                            case 11: //网络
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dS));
                                break;
                            case 8://交通
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dT));
                                break;
                            case 5: //财经
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.ey));
                                break;
                            case 7: //外语
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dV));
                                break;
                            case 3:// 体育
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dU));
                                break;
                            case 10: //方言
                                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.dW));
                                break;
                            default:
                                break;
                        }
                        // Saves the selected position before showing the category page.
                        SpUtils.putValue(fragment.getContext(), "radio_fm_class_selected_position", fragment.navAdapter.getSelectedPosition());
                        Bundle bundle = new Bundle();
                        // The class id tells the shared category page which category to load.
                        bundle.putInt("fm_near_category_index", id);
                        fragment.showFragment("com.zaltatro.fm.nearpage.FmCategoryChannelFragment", bundle, channel.getClassName());
                    } else {
                        // A null channel, for example from an adapter without that row, shows the
                        // error view.
                        sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
                    }
                    break;
                case MSG_WHAT_FRAGMENT_LOAD_FAILED:
                    fragment.onRefresh();
                    break;
                case MSG_WHAT_FRAGMENT_LOAD_SUCCESS:
                    // The category list is shown here as well as in onShow; createView then builds
                    // the module's view into fragmentContainer.
                    fragment.navListView.setVisibility(View.VISIBLE);
                    fragment.onShow();
                    //切换至FM模块
                    fragment.fmView = FmModuleHelper.createView(fragment.getActivity(), fragment.fragmentContainer);
                    break;
                case MSG_WHAT_SHOW_LOADING:
                    fragment.onHide();
                    break;
                case MSG_WHAT_COLLECT_CHECKED:
                    // 收藏检查结束后尝试加载
                    fragment.tryLoadFragment();
                    break;
                case MSG_WHAT_UPDATE_CHANNEL_LIST:
                    if (EmptyUtils.isNotEmpty(fragment.channelList)) {
                        int position = 0;
                        // Clamped against the adapter before setData, so on the first load, with
                        // an empty adapter and a count of 0, the position is always 0.
                        if (msg.arg1 > 0 && msg.arg1 < fragment.navAdapter.getCount()) {
                            position = msg.arg1;
                        }
                        fragment.navAdapter.setData(fragment.channelList);
                        fragment.navAdapter.setSelectedPosition(position);
                        // Cached pages are keyed by position, and a new list may put other
                        // channels at those positions, so every cached page is dropped.
                        fragment.fragmentCache.clear();
                        // The position goes on to the work thread, where the module must be loaded
                        // before any child page is shown.
                        fragment.workHandler.obtainMessage(MSG_WHAT_LOAD_CHANNEL_DATA, position, 0).sendToTarget();
                    } else {
                        sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 在工作线程中检查fm模块是否可用
    private static class WorkHandler extends Handler {

        private final WeakReference<RadioFMFragment> fragmentRef;

        /**
         * Bound to the looper passed in, so every message here runs off the main thread.
         */
        public WorkHandler(RadioFMFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<RadioFMFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RadioFMFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LOAD_CHANNEL_DATA:
                    // May block while the module loads, which is why this runs on the work thread.
                    if (fragment.ensureFmModuleLoaded()) {
                        int position = 0;
                        // Clamped against channelList itself here; for example, 20 with 13
                        // channels falls back to 0.
                        if (msg.arg1 > 0 && msg.arg1 < fragment.channelList.size()) {
                            position = msg.arg1;
                        }
                        // MSG_WHAT_UPDATE_CHANNEL_NAV is queued before
                        // MSG_WHAT_FRAGMENT_LOAD_SUCCESS, so the child page is committed before
                        // the content view is shown and fmView is created.
                        Message message = fragment.uiHandler.obtainMessage(MSG_WHAT_UPDATE_CHANNEL_NAV);
                        message.obj = fragment.channelList.get(position);
                        fragment.uiHandler.sendMessage(message);
                        // Set here on the work thread; from now on tryLoadFragment and the success
                        // broadcast no longer trigger a load.
                        fragment.isModuleLoaded = true;
                        fragment.uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_SUCCESS);
                        if (DebugLog.isDebug) DebugLog.debug("xyz log 加载fm模块成功");
                    } else {
                        fragment.uiHandler.sendEmptyMessage(MSG_WHAT_FRAGMENT_LOAD_FAILED);
                        if (DebugLog.isDebug) DebugLog.debug("xyz log 加载fm模块不成功");
                        // The local-failure report goes out once per fragment, and the preference
                        // is set so later launches skip it.
                        if (!fragment.isFirstLoadDone) { // 因为本地数据加载问题提交一次
                            ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_local", String.valueOf(10001));
                            ApmForegroundModel.getInstance().finish("41014");
                            AudioSettingsPreferences.getInstance().setSendFmStartApm(true);
                            fragment.isFirstLoadDone = true;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches by view id: refresh reloads after network and login checks, the banner layout
     * opens its tagged banner, and the close button hides the banner.
     */
    private static class ClickListener implements View.OnClickListener {

        private WeakReference<RadioFMFragment> fragmentRef;

        public ClickListener(RadioFMFragment fragment) {
            this.fragmentRef = new WeakReference<RadioFMFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            RadioFMFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_refresh) {
                //判断网络
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    ToastUtils.showToast(fragment.getContext(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(fragment.getContext());
                    return;
                }
                fragment.loadData();
            } else if (id == R.id.radio_fm_banner_layout) {
                // The tag is set only once a banner image has loaded, so taps before then do
                // nothing.
                if (v.getTag() != null && v.getTag() instanceof RadioBannerProtocol.BannerInfo) {
                    fragment.handleBannerAction((RadioBannerProtocol.BannerInfo) v.getTag());
                }
            } else if (id == R.id.banner_image_close_button) {
                // Saves the close time and hides the banner.
                fragment.closeBanner();
            }
        }
    }
}
