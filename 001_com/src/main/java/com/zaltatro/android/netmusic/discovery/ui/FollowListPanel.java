/*
 * Shows a popup list of the specials masters the user follows. The list is built from two blocking
 * requests, run in parallel on the io scheduler and joined with zip: all masters, and the user's
 * follow list. The join keeps only followed masters, in follow-list order, and the outcome is
 * applied on the main thread. The subscription goes into the shared RequestManager. Positions
 * follow one convention throughout: -1 is the "view all" header, 0 and up are adapter indexes, and
 * getSelectedIds also maps -2 to -1. The lookup methods return fallbacks until a load has
 * succeeded.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.netmusic.discovery.adapter.FollowPopupAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.special.master.bean.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialFollowFragment;
import com.zaltatro.android.netmusic.discovery.special.master.protocol.SpecialMasterProtocol;
import com.zaltatro.android.netmusic.discovery.special.widget.SelectableTextView;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FollowListPanel {
  private SpecialFollowFragment fragment;
  private Context context;
  private RequestManager subscriptions;

  private View refreshBar;
  private View loadingBar;
  private ListView listView;
  private SelectableTextView allFollowView;
  private FollowPopupAdapter adapter;
  private PopupAnimator popupPanel;

  private RefreshListener refreshListener;
  private ItemClickListener itemClickListener;
  /**
   * True only after a non-null result has been shown. invalidate clears it. While it is false, the
   * item getters return 0 or the default label, and getSelectedIds returns null.
   */
  private boolean dataLoaded;

  // 达人列表缓存，加载成功一次后直接复用
  private List<SpecialMasterInfo> cachedList;
  /**
   * Set once loadFollowedSpecials succeeds, and nothing in this class clears it. Later refreshes
   * therefore reuse the master list and only refetch the follow list.
   */
  private boolean cacheValid;

  private void bindViews(View rootView) {
    // 弹出面板背景区域
    rootView.findViewById(R.id.popup_bg).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dismissPopup(true);
      }
    });

    refreshBar = rootView.findViewById(R.id.refresh_bar);
    loadingBar = rootView.findViewById(R.id.loading_bar);
    View refreshButton = refreshBar.findViewById(R.id.btn_refresh);
    refreshButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!fragment.canRefresh())
          return;
        refresh();
      }
    });

    listView = (ListView) rootView.findViewById(R.id.content_list);

    //header
    LayoutInflater inflater = LayoutInflater.from(context);
    View header = inflater.inflate(R.layout.kg_special_follow_fragment_popup_header,
        listView, false);
    allFollowView = (SelectableTextView) header.findViewById(R.id.all_follow);
    allFollowView.setNormalColorType(SkinColorType.HEADLINE_TEXT);
    allFollowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (itemClickListener != null) {
          // The header reports position -1, the value that updateSelection and getSelectedIds
          // treat as "view all".
          itemClickListener.onItemClicked(listView, view, -1);
        }
      }
    });
    fragment.bindMoreClick(header.findViewById(R.id.follow_more),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                EasyTraceIds.FOLLOW_MORE_CLICK).setSvar1("关注更多"));
          }
        });
    listView.addHeaderView(header);

    adapter = new FollowPopupAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // Converts a list position into an adapter index. With one header, list position 1 becomes
        // index 0. The header itself gives -1, which is ignored here because it has its own click
        // listener.
        final int index = position - listView.getHeaderViewsCount();
        if (index < 0)
          return;
        if (itemClickListener != null) {
          itemClickListener.onItemClicked(parent, view, index);
        }
      }
    });
  }

  /**
   * 初始化面板，必须在使用本面板的其他函数以前初始化。
   */
  public void init(SpecialFollowFragment fragment, View fragmentRootView,
                   RequestManager subscriptions) {
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.subscriptions = subscriptions;

    bindViews(fragmentRootView);

    popupPanel = new PopupAnimator(fragmentRootView, null);
  }

  /**
   * 标记当前关注列表已经失效。
   */
  public void invalidate() {
    dataLoaded = false;
  }

  // 从网络加载关注列表。
  private void loadFollowList() {
    Observable<List<SpecialMasterInfo>> specialsObs =
        Observable.just((Object) null).map(new Func1<Object, List<SpecialMasterInfo>>() {
          @Override
          public List<SpecialMasterInfo> call(Object nil) {
            return loadFollowedSpecials();
          }
        }).subscribeOn(Schedulers.io());

    Observable<List<FollowUser>> followListObs =
        Observable.just((Object) null).map(new Func1<Object, List<FollowUser>>() {
          @Override
          public List<FollowUser> call(Object nil) {
            return fragment.getMasterList();
          }
        }).subscribeOn(Schedulers.io());

    // 合并达人列表和关注列表的请求，按关注列表的顺序只保留已关注的达人。
    Subscription sub = Observable.zip(specialsObs, followListObs,
        new Func2<List<SpecialMasterInfo>, List<FollowUser>, List<SpecialMasterInfo>>() {
          @Override
          public List<SpecialMasterInfo> call(List<SpecialMasterInfo> list,
                                                     List<FollowUser> followed) {
            // If either request yields null, null is passed on, and onSpecialsLoaded handles it as
            // a failure.
            if (list == null || followed == null) {
              return null;
            }

            LongSparseArray<SpecialMasterInfo> array =
                new LongSparseArray<>(list.size());
            for (SpecialMasterInfo master : list) {
              array.put(master.getUserId(), master);
            }

            List<SpecialMasterInfo> filtered = new ArrayList<>();
            for (FollowUser fu : followed) {
              SpecialMasterInfo master = array.get(fu.getUserId());
              if (master != null)
                filtered.add(master);
            }

            return filtered;
          }
        })
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<SpecialMasterInfo>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            DebugLog.logException("devlog", e);
            // A list that was loaded earlier stays visible after an error; the refresh bar appears
            // only when the adapter has no rows.
            if (getCount() == 0) {
              showEmpty();
            } else {
              showList();
            }
            if (refreshListener != null)
              refreshListener.onRefreshState(false);
          }

          @Override
          public void onNext(List<SpecialMasterInfo> result) {
            onSpecialsLoaded(result);
          }

          public void onSpecialsLoaded(List<SpecialMasterInfo> result) {
            if (result == null) {
              if (getCount() == 0) {
                showEmpty();
              } else {
                showList();
              }
              if (refreshListener != null)
                refreshListener.onRefreshState(false);
              return;
            }

            dataLoaded = true;
            adapter.setData(result);
            listView.setAdapter(adapter);
            // The header text shows how many followed masters were loaded, formatted by
            // StringUtils.formatCount.
            allFollowView.setText(String.format("查看全部(%s人)",
                StringUtils.formatCount(result.size())));
            showList();

            if (refreshListener != null)
              refreshListener.onRefreshState(true);
          }
        });

    // Registered with the shared RequestManager, so the owner of that manager can unsubscribe the
    // pending load.
    subscriptions.add(sub);
  }

  /**
   * 加载结果回调函数。
   */
  public interface RefreshListener {
    void onRefreshState(boolean success);
  }

  public void setRefreshListener(RefreshListener listener) {
    this.refreshListener = listener;
  }

  /**
   * 弹出关注列表，点击了某一项子项以后的回调函数。
   */
  public interface ItemClickListener {
    void onItemClicked(AdapterView<?> parent, View view, int position);
  }

  public void setItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  /**
   * With no network, this shows the refresh bar without starting a load.
   */
  public void refresh() {
    if (fragment.checkNetwork(false)) {
      showLoading();
      loadFollowList();
    } else {
      showEmpty();
    }
  }

  /**
   * 返回当前列表是否已经加载过数据。
   *
   * @return 是否已经加载
   */
  public boolean isLoaded() {
    return dataLoaded;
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

  // 通过位置来获取达人的用户 id
  public long getItemId(int pos) {
    // Returns 0 both before loading and for out-of-range positions. indexOfId treats any id of 0
    // or less as not found.
    if (!dataLoaded) {
      return 0;
    }
    if (pos >= 0 && pos < adapter.getCount())
      return adapter.getItem(pos).getUserId();
    else
      return 0;
  }

  /**
   * Does a linear scan of the adapter's data and returns its index or -1. It does not check
   * dataLoaded.
   */
  public int indexOfId(long id) {
    if (id <= 0) {
      return -1;
    }

    ArrayList<SpecialMasterInfo> list = adapter.getDataList();
    for (int i = 0; i < list.size(); ++i) {
      if (id == list.get(i).getUserId())
        return i;
    }
    return -1;
  }

  /**
   * 选择面板的某一项作为当前项目。
   */
  public void selectPosition(int position) {
    popupPanel.animate(true);
    fragment.setArrowRotation(true, true, popupPanel.getShowDuration());
    updateSelection(position);
  }

  /**
   * 选择面板的某一项作为当前项目。
   */
  public void updateSelection(int position) {
    // The header is selected only when the position is -1, so any adapter index clears it.
    allFollowView.setSelected(position == -1);
    adapter.setSelectedPosition(position);
    adapter.notifyDataSetChanged();
  }

  /**
   * 隐藏面板。
   */
  public void dismissPopup(boolean animate) {
    if (animate) {
      popupPanel.animate(false);
    } else {
      popupPanel.reset(false);
    }

    fragment.setArrowRotation(false, animate, popupPanel.getHideDuration());
  }

  /**
   * 根据选择的位置和是否加载成功，返回应该查询的 id 列表。
   */
  public List<Long> getSelectedIds(int position) {
    // -2 is handled exactly like -1. With three loaded masters, -1 returns all three ids in list
    // order, index 1 returns one id, and index 5 returns null.
    if (position == -2) {
      position = -1;
    }
    if (!dataLoaded || !(position >= 0 && position < adapter.getCount()
            || position == -1)) {
      return null;
    }

    List<Long> ids = new ArrayList<>();
    if (position == -1) {
      // 查看全部
      for (SpecialMasterInfo master : adapter.getDataList()) {
        ids.add(master.getUserId());
      }
    } else {
      ids.add(adapter.getItem(position).getUserId());
    }

    return ids;
  }



  /**
   * Behaves the same as getItemId: it returns 0 before loading or when the position is out of
   * range.
   */
  public long getItemIdAt(int position) {
    if (!dataLoaded) {
      return 0;
    }

    if (position >= 0 && position < adapter.getCount()) {
      return adapter.getItem(position).getUserId();
    } else {
      return 0;
    }
  }

  /**
   * Returns the default label before loading and for any position outside the adapter, including
   * -1.
   */
  public String getItemName(int position) {
    if (!dataLoaded) {
      return "关注";
    }

    if (position >= 0 && position < adapter.getCount()) {
      return adapter.getItem(position).getNickname();
    } else {
      return "关注";
    }
  }

  public int getCount() {
    return adapter.getCount();
  }


  private void showList() {
    loadingBar.setVisibility(View.GONE);
    refreshBar.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);
  }

  private void showLoading() {
    loadingBar.setVisibility(View.VISIBLE);
    refreshBar.setVisibility(View.GONE);
    listView.setVisibility(View.GONE);
  }

  public void showEmpty() {
    loadingBar.setVisibility(View.GONE);
    refreshBar.setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
  }

  /**
   * Synchronized because zip subscriptions from repeated refreshes can call this from different io
   * threads while the cache fields are read and written. A null or empty protocol result returns
   * null without caching, so the next refresh retries. Otherwise only items whose type is 1 are
   * kept, with their data cast to SpecialMasterInfo.
   */
  private synchronized List<SpecialMasterInfo> loadFollowedSpecials() {
    if (cacheValid && cachedList != null) {
      return cachedList;
    }

    SpecialMasterProtocol protocol = new SpecialMasterProtocol();
    List<RelativeListItem> list = protocol.loadMasters();
    if (list == null || list.isEmpty())
      return null;

    List<SpecialMasterInfo> filtered = new ArrayList<>();
    for (RelativeListItem item : list) {
      if (item.getType() == 1) {
        filtered.add((SpecialMasterInfo)item.getData());
      }
    }
    cacheValid = true;
    cachedList = filtered;

    return cachedList;
  }
}
