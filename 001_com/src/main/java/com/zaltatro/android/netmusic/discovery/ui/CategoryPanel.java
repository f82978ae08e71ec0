/*
 * Drives the category popup of the discovery specials fragment: it binds the popup views, loads
 * the category list and switches among a loading bar, a refresh bar and the list. When the static
 * loaded flag is set and the cache file has text, categories are parsed from that file. Otherwise
 * LoadHandler fetches them from the network on the fragment's work looper. The result lands in
 * categoryCache, and updateDataState derives hasData and showEmpty from it. RefreshHandler then
 * runs refreshView on the thread that called init, which must run before any other method because
 * it builds the views, the animator and both handlers.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zaltatro.android.mv.SpecialCategoryEntity;
import com.zaltatro.android.netmusic.discovery.adapter.CategoryItemAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.CategoryListAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoverySpecialManager;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

/**
 * 选择分类的弹出面板。
 */
public class CategoryPanel {
  private Context context;
  private DiscoverySpecialFragment fragment;

  private PopupAnimator popupPanel;
  private View refreshBar;
  private View loadingBar;
  private Button refreshButton;
  private ListView contentList;
  private CategoryListAdapter adapter;

  private LoadHandler loadHandler;
  private RefreshHandler refreshHandler;
  /**
   * Static, so it is shared by every panel instance. LoadHandler sets it after each network fetch,
   * even one that returned no categories. Once it is set, a later loadCategories tries the cache
   * file before the network.
   */
  public static boolean loaded = false;
  private SpecialCategoryEntity categoryCache;
  /**
   * Together with hasData this picks the state in refreshView: hasData shows the list, showEmpty
   * alone shows the refresh bar, and both false shows the loading bar.
   */
  private boolean showEmpty = false;
  private boolean hasData = false;

  private void bindViews(View view) {
    // 弹出面板背景区域
    view.findViewById(R.id.popup_bg).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dismissPopup(true);
      }
    });

    refreshBar = view.findViewById(R.id.refresh_bar);
    loadingBar = view.findViewById(R.id.loading_bar);
    refreshButton = (Button) refreshBar.findViewById(R.id.btn_refresh);
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!fragment.canRefresh())
          return;
        // Clearing both flags makes refreshView show the loading bar while message 1 asks
        // LoadHandler to fetch again.
        hasData = false;
        showEmpty = false;
        refreshView();
        loadHandler.sendEmptyMessage(1);
      }
    });
    contentList = (ListView) view.findViewById(R.id.content_list);
    // 列表顶端有一段空间
    View listHead = new View(context);
    listHead.setLayoutParams(new ListView.LayoutParams(
            ListView.LayoutParams.MATCH_PARENT,
            DeviceUtils.dpToPx(context, 15)));
    contentList.addHeaderView(listHead);
    // 列表低端有一段空间
    View listTail = new View(context);
    listTail.setLayoutParams(new ListView.LayoutParams(
            ListView.LayoutParams.MATCH_PARENT,
            DeviceUtils.dpToPx(context, 20)));
    contentList.addFooterView(listTail);
    // 列表子项
    adapter = new CategoryListAdapter(context);
  }

  /**
   * 初始化，必须在使用其他方法之前初始化。
   *
   * @param fragment 所属的 Fragment。
   * @param rootView 主面板。
   */
  public void init(DiscoverySpecialFragment fragment, View rootView) {
    this.fragment = fragment;

    context = fragment.getContext();

    bindViews(rootView);

    popupPanel = new PopupAnimator(rootView, null);

    // Built with no looper, so it binds to the looper of the thread calling init, and refreshView
    // runs there even though loading happens on the work looper.
    refreshHandler = new RefreshHandler(fragment, this);
    Looper looper = fragment.getWorkLooper();
    loadHandler = new LoadHandler(looper, fragment, this);

    // This has to come after both handlers exist, because it may post to either of them; in the
    // other order loadHandler would still be null.
    loadCategories();
  }

  public void setItemListener(CategoryItemAdapter.OnCategoryClickListener listener) {
    adapter.setOnCategoryClickListener(listener);
  }


  private void loadCategories() {
    if (loaded) {
      // If loaded is set but the file is missing or empty, control falls through to the network
      // path below.
      String str = readCache();
      if (!TextUtils.isEmpty(str)) {
        // An existing SpecialCategoryEntity is reused, and parseCategories fills it in place.
        if (categoryCache == null) {
          categoryCache = new SpecialCategoryEntity();
        }
        DiscoverySpecialManager.CategoryParser.parseCategories(str, categoryCache);
        if (DebugLog.isDebug)
          DebugLog.log("devtest", "Load cagetory from cache");
        updateDataState();
        return;
      }
    }

    // With no network, the refresh bar is shown and nothing is posted, so the user must press
    // refresh.
    if (!fragment.checkNetwork(false)) {
      showRefreshBar();
      return;
    }

    refreshView();
    loadHandler.sendEmptyMessage(1);
  }

  /**
   * 根据当前显示的分类来设定当前分类选项。
   */
  public void selectCategory(int category) {
    // Besides marking the category, this shows the popup and rotates the fragment's arrow over the
    // same show duration.
    popupPanel.animate(true);
    fragment.setArrowRotation(true, true, popupPanel.getShowDuration());
    adapter.setSelectedCategory(category);
    adapter.notifyDataSetChanged();
  }

  /**
   * 隐藏弹出面板。
   */
  public void dismissPopup(boolean animate) {
    if (animate) {
      popupPanel.animate(false);
    } else {
      popupPanel.reset(false);
    }

    // With animate false the panel is reset at once and the arrow is told not to animate.
    fragment.setArrowRotation(false, animate, popupPanel.getHideDuration());
  }

  /**
   * 是否还有待完成的动画。
   */
  public boolean hasPrevious() {
    return popupPanel.isAnimating();
  }

  /**
   * 面板是否已经完全出现。
   */
  public boolean hasNext() {
    return popupPanel.isShown();
  }


  private void updateDataState() {
    // A null entity, a null list and a zero size all count as empty, which leads to the refresh
    // bar.
    if (categoryCache == null || categoryCache.categories == null
            || categoryCache.categories.size() == 0) {
      showEmpty = true;
      hasData = false;
    } else {
      showEmpty = false;
      hasData = true;
    }
    // The flags are updated even when the fragment is gone; only the redraw is skipped.
    if (refreshHandler == null || !fragment.isAlive()) {
      return;
    }
    refreshHandler.sendEmptyMessage(1);
  }

  private void refreshView() {
    if (hasData) {
      // The adapter is set on the list again each time data is shown.
      adapter.setData(categoryCache);
      contentList.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      loadingBar.setVisibility(View.GONE);
      refreshBar.setVisibility(View.GONE);
      contentList.setVisibility(View.VISIBLE);
    } else if (showEmpty){
      showRefreshBar();
    } else {
      loadingBar.setVisibility(View.VISIBLE);
      refreshBar.setVisibility(View.GONE);
      contentList.setVisibility(View.GONE);
    }
  }

  private void showRefreshBar() {
    loadingBar.setVisibility(View.GONE);
    refreshBar.setVisibility(View.VISIBLE);
    contentList.setVisibility(View.GONE);
  }

  // 读取一次缓存文件
  private String readCache() {
    // Returns null when the file is absent; loadCategories treats that the same as empty text.
    if (FileUtils.exists(CommonConstants.DISCOVERY_CATEGORY_CACHE)){
      return FileUtils.readString(CommonConstants.DISCOVERY_CATEGORY_CACHE, "UTF-8");
    }
    return null;
  }

  public void release() {
    // Drops pending redraws first, then asks the fragment to cancel the load handler.
    cancelMessages();
    fragment.cancleHandler(loadHandler);
  }

  public void cancelMessages() {
    if (refreshHandler != null) {
      refreshHandler.removeCallbacksAndMessages(null);
    }
  }

  public void refreshAdapter() {
    adapter.notifyDataSetChanged();
  }

  /**
   * Holds only weak references, so queued messages do not keep the fragment or panel alive. A
   * message is dropped once either is gone or the fragment reports it is not alive, and only what
   * 1 is acted on.
   */
  private static class RefreshHandler extends Handler {
    private final WeakReference<DiscoverySpecialFragment> fragmentRef;
    private final WeakReference<CategoryPanel> ownerRef;

    public RefreshHandler(DiscoverySpecialFragment fragment, CategoryPanel panel) {
      fragmentRef = new WeakReference<>(fragment);
      ownerRef = new WeakReference<>(panel);
    }

    @Override
    public void handleMessage(Message msg) {
      DiscoverySpecialFragment fragment = fragmentRef.get();
      CategoryPanel panel = ownerRef.get();
      if (fragment == null || !fragment.isAlive() || panel == null) {
        return;
      }

      if (msg.what == 1) {
        panel.refreshView();
      }
    }
  }

  /**
   * Works the same way as RefreshHandler but runs on the looper passed in, which init takes from
   * the fragment's work looper. Message 1 performs the network fetch.
   */
  private static class LoadHandler extends Handler {
    private final WeakReference<DiscoverySpecialFragment> fragmentRef;
    private final WeakReference<CategoryPanel> ownerRef;

    public LoadHandler(Looper l, DiscoverySpecialFragment fragment,
                       CategoryPanel panel) {
      super(l);
      fragmentRef = new WeakReference<>(fragment);
      ownerRef = new WeakReference<>(panel);
    }

    @Override
    public void handleMessage(Message msg) {
      DiscoverySpecialFragment fragment = fragmentRef.get();
      CategoryPanel panel = ownerRef.get();

      if (fragment == null || !fragment.isAlive() || panel == null) {
        return;
      }

      // 使用Fragment的函数来等待Fragment的初始化
      fragment.waitForFragmentFirstStart();

      if (msg.what == 1) {
        DiscoverySpecialManager sm =
                new DiscoverySpecialManager(fragment.getActivity());
        // Replaces categoryCache with a new object, unlike the cache path, which fills the
        // existing one. A null result makes updateDataState show the refresh bar.
        panel.categoryCache = sm.fetchCategories();
        loaded = true;
        if (DebugLog.isDebug)
          DebugLog.log("devtest", "Load cagetory from net");
        panel.updateDataState();
      }
    }
  }
}
