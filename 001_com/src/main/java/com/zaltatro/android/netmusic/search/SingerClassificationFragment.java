/*
 * Shows a fixed list of singer categories and opens a sorted singer list for the one that is
 * tapped. startLoading runs once the activity and view are ready and the list is not yet shown,
 * and sends message 1 to CategoryLoadHandler on a work looper. That handler builds the categories
 * and adapter, then posts message 1 to UiUpdateHandler, which binds them to the ListView on the UI
 * thread. Both handlers hold the fragment weakly and skip work once it is gone or not alive.
 * onDestroyView clears both handlers' pending messages and quits the work looper.
 */
package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.SingerListSortFragment;
import com.zaltatro.android.netmusic.search.adapter.SingerCategory;
import com.zaltatro.android.netmusic.search.adapter.SingerCategoryAdapter;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SingerClassificationFragment
  extends DelegateFragment
  implements View.OnClickListener
{
  private SingerCategoryAdapter adapter;
  private ArrayList<SingerCategory> categories;
  private String categoryPath;
  private CategoryLoadHandler loadHandler;
  private View loadingBar;
  private ListView listView;
  private UiUpdateHandler uiHandler;
  // Category ids, as used for the list item tags
  private final int categoryChineseMale;
  private final int categoryChineseFemale;
  private final int categoryChineseGroup;
  private final int categoryJapaneseMale;
  private final int categoryJapaneseFemale;
  private final int categoryJapaneseGroup;
  private final int categoryKoreanMale;
  private final int categoryKoreanFemale;
  private final int categoryKoreanGroup;
  private final int categoryWesternMale;
  private final int categoryWesternFemale;
  private final int categoryWesternGroup;
  private final int categoryOther;
  private final int categoryOriginalMusician;
  /**
   * These flags gate startLoading: activityCreated and viewCreated must both be true, and
   * listShown, set once the list is bound, stops a second load.
   */
  private boolean activityCreated;
  private boolean viewCreated;
  private boolean listShown;
  
  public SingerClassificationFragment()
  {
    categoryChineseMale = 1;
    categoryChineseFemale = 2;
    categoryChineseGroup = 3;
    categoryJapaneseMale = 4;
    categoryJapaneseFemale = 5;
    categoryJapaneseGroup = 6;
    categoryKoreanMale = 7;
    categoryKoreanFemale = 8;
    categoryKoreanGroup = 9;
    categoryWesternMale = 10;
    categoryWesternFemale = 11;
    categoryWesternGroup = 12;
    categoryOther = 13;
    categoryOriginalMusician = 14;
    activityCreated = false;
    viewCreated = false;
    listShown = false;
  }
  
  /**
   * Passing null to removeCallbacksAndMessages removes every pending message and callback of the
   * UI handler.
   */
  public void clearUiHandler()
  {
    if (uiHandler != null) {
      uiHandler.removeCallbacksAndMessages(null);
    }
  }
  
  /**
   * Posts only while the fragment is alive and the UI handler exists; otherwise the message is
   * dropped silently, so a load that finishes after teardown never reaches the views.
   */
  private void postUiMessage(int paramInt, Object paramObject)
  {
    if ((uiHandler != null) && (isAlive())) {
      uiHandler.obtainMessage(paramInt, paramObject).sendToTarget();
    }
  }
  
  /**
   * Pending messages are removed first, then the looper is quit, which ends the message loop of
   * the thread it runs on; after that the handler can no longer deliver messages.
   */
  public void releaseLoadHandler(CategoryLoadHandler paramCategoryLoadHandler)
  {
    if (paramCategoryLoadHandler != null)
    {
      paramCategoryLoadHandler.removeCallbacksAndMessages(null);
      if (paramCategoryLoadHandler.getLooper() != null) {
        paramCategoryLoadHandler.getLooper().quit();
      }
    }
  }
  
  /**
   * Called from onFragmentFirstStart; it sends nothing unless onActivityCreated has already
   * created loadHandler and set activityCreated, and nothing once the list is shown.
   */
  private void startLoading()
  {
    if ((activityCreated) && (viewCreated) && (!listShown)) {
      loadHandler.sendEmptyMessage(1);
    }
  }
  
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // categoryPath is later passed as the "source" extra of every category click.
    categoryPath = "/乐库/歌手";
    // UiUpdateHandler is built without a Looper, so it binds to the looper of the thread running
    // this callback, the UI thread; loadHandler instead runs on the work looper.
    uiHandler = new UiUpdateHandler(this);
    loadHandler = new CategoryLoadHandler(getWorkLooper(), this);
    activityCreated = true;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Only views carrying an Integer tag under the title view's id are handled; any other clicked
    // view is ignored.
    if (paramView.getTag(R.id.discovery_singer_item_title) == null) {
      return;
    }
    // area starts at 2, and only cases 10 to 12 leave it there; every other case sets its own
    // value. Example: tag 8 gives TYPE_FEMALE, AREA_KOREA and flag 0, while tag 14 gives TYPE_ALL,
    // area 0 and FLAG_ORIGINAL_MUSICIAN. An unknown tag sends all zeros.
    int area = 2;
    int type;
    int flag;
    switch (((Integer)paramView.getTag(R.id.discovery_singer_item_title)).intValue())
    {
    case 1: 
      type = SingerApi.TYPE_MALE;
      area = 1;
      flag = 0;
      break;
    case 2: 
      type = SingerApi.TYPE_FEMALE;
      area = 1;
      flag = 0;
      break;
    case 3: 
      type = SingerApi.TYPE_GROUP;
      area = 1;
      flag = 0;
      break;
    case 4: 
      type = SingerApi.TYPE_MALE;
      area = SingerApi.AREA_JAPAN;
      flag = 0;
      break;
    case 5: 
      type = SingerApi.TYPE_FEMALE;
      area = SingerApi.AREA_JAPAN;
      flag = 0;
      break;
    case 6: 
      type = SingerApi.TYPE_GROUP;
      area = SingerApi.AREA_JAPAN;
      flag = 0;
      break;
    case 7: 
      type = SingerApi.TYPE_MALE;
      area = SingerApi.AREA_KOREA;
      flag = 0;
      break;
    case 8: 
      type = SingerApi.TYPE_FEMALE;
      area = SingerApi.AREA_KOREA;
      flag = 0;
      break;
    case 9: 
      type = SingerApi.TYPE_GROUP;
      area = SingerApi.AREA_KOREA;
      flag = 0;
      break;
    case 10: 
      type = SingerApi.TYPE_MALE;
      flag = 0;
      break;
    case 11: 
      type = SingerApi.TYPE_FEMALE;
      flag = 0;
      break;
    case 12: 
      type = SingerApi.TYPE_GROUP;
      flag = 0;
      break;
    case 13: 
      type = SingerApi.TYPE_ALL;
      area = SingerApi.AREA_OTHER;
      flag = 0;
      break;
    case 14: 
      type = SingerApi.TYPE_ALL;
      flag = SingerApi.FLAG_ORIGINAL_MUSICIAN;
      area = 0;
      break;
    default: 
      type = 0;
      area = 0;
      flag = 0;
      break;
    }
    // The visible item title becomes both the next page's title and the last segment of source2,
    // so a title T gives "/搜索/歌手分类/T".
    String title = ((TextView)paramView.findViewById(R.id.discovery_singer_item_title)).getText().toString();
    String source = "/搜索/歌手分类/" + title;
    Bundle localBundle = new Bundle();
    localBundle.putInt(SingerApi.KEY_SINGER_TYPE, type);
    localBundle.putInt(SingerApi.KEY_SINGER_AREA, area);
    localBundle.putInt(SingerApi.KEY_SINGER_FLAG, flag);
    localBundle.putString("source", categoryPath);
    localBundle.putString("source2", source);
    localBundle.putString("title_key", title);
    localBundle.putBoolean("key_is_not_from_discovery_singer", false);
    startFragment(SingerListSortFragment.class, localBundle);
    // The same title is set as the detail of the click trace id before the trace task is queued.
    EasyTraceIds.SINGER_CATEGORY_CLICK.setDetail(title);
    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_CATEGORY_CLICK).setSource(source).setFt(title));
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.search_singer_category_fragment, paramViewGroup, false);
  }
  
  @Override
  public void onDestroyView()
  {
    releaseLoadHandler(loadHandler);
    clearUiHandler();
    super.onDestroyView();
  }
  
  @Override
  public void onFragmentFirstStart()
  {
    super.onFragmentFirstStart();
    // Marks the view ready and tries to load; the load happens only if onActivityCreated has
    // already run.
    viewCreated = true;
    startLoading();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    loadingBar = paramView.findViewById(R.id.loading_bar);
    listView = ((ListView)paramView.findViewById(R.id.discovery_singer_list_view));
    // 0 is View.VISIBLE. The title bar is shown and configured through the title delegate before
    // the tap listener is attached.
    findViewById(R.id.common_title_bar).setVisibility(0);
    enableTitleDelegate();
    initDelegates();
    getTitleDelegate().setShadowVisible(false);
    getTitleDelegate().setSearchVisible(false);
    getTitleDelegate().setTitle("歌手分类");
    getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener()
    {
      @Override
      public void onTitleMultiTap(View paramAnonymousView)
      {
        // A multi-tap on the title jumps back to the first row, but only when the list has rows.
        if ((listView != null) && (listView.getCount() > 0)) {
          listView.setSelection(0);
        }
      }
    });
    viewCreated = true;
    paramView.findViewById(R.id.kg_bg_view).setVisibility(0);
  }
  
  public void showList()
  {
    // Swaps the loading bar (8, View.GONE) for the list (0, View.VISIBLE). Call it only on the UI
    // thread after onViewCreated has found both views.
    listView.setVisibility(0);
    loadingBar.setVisibility(8);
  }
  
  /**
   * Runs on the looper supplied by getWorkLooper and holds the fragment through a WeakReference,
   * so pending messages do not keep a destroyed fragment reachable.
   */
  static class CategoryLoadHandler
    extends Handler
  {
    private final WeakReference<SingerClassificationFragment> fragmentRef;
    
    public CategoryLoadHandler(Looper paramLooper, SingerClassificationFragment paramSingerClassificationFragment)
    {
      super(paramLooper);
      fragmentRef = new WeakReference(paramSingerClassificationFragment);
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      SingerClassificationFragment fragment = fragmentRef.get();
      if ((fragment != null) && (fragment.isAlive()))
      {
        if (paramMessage.what == 1)
        {
          // This runs on the work looper's thread, so the categories and adapter built here reach
          // the views only through postUiMessage, because Android views may be touched only on the
          // UI thread.
          fragment.waitForFragmentFirstStart();
          fragment.categories = new ArrayList(10);
          // Rows appear in this order, not in id order: ids 1 to 3, then 7 to 9, 4 to 6 and 10 to
          // 14, each id matching a case in onClick's switch.
          fragment.categories.add(new SingerCategory("华语男歌手", 1, fragment, true, false, true));
          fragment.categories.add(new SingerCategory("华语女歌手", 2, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("华语组合", 3, fragment, false, true, false));
          fragment.categories.add(new SingerCategory("韩国男歌手", 7, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("韩国女歌手", 8, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("韩国组合", 9, fragment, false, true, false));
          fragment.categories.add(new SingerCategory("日本男歌手", 4, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("日本女歌手", 5, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("日本组合", 6, fragment, false, true, false));
          fragment.categories.add(new SingerCategory("欧美男歌手", 10, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("欧美女歌手", 11, fragment, false, false, true));
          fragment.categories.add(new SingerCategory("欧美组合", 12, fragment, false, true, false));
          fragment.categories.add(new SingerCategory("其它歌手", 13, fragment, false, true, false));
          fragment.categories.add(new SingerCategory("原创音乐人", 14, fragment, false, true, true));
          fragment.adapter = new SingerCategoryAdapter(fragment.getContext());
          fragment.postUiMessage(1, null);
        }
      }
    }
  }
  
  /**
   * Bound to the UI thread's looper; message 1 binds the loaded categories to the list.
   */
  static class UiUpdateHandler
    extends Handler
  {
    private final WeakReference<SingerClassificationFragment> fragmentRef;
    
    public UiUpdateHandler(SingerClassificationFragment paramSingerClassificationFragment)
    {
      fragmentRef = new WeakReference(paramSingerClassificationFragment);
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      SingerClassificationFragment fragment = fragmentRef.get();
      if ((fragment != null) && (fragment.isAlive())) {
        if (paramMessage.what == 1)
        {
          // listShown is set first so a later startLoading no longer sends a load. The adapter is
          // attached, filled and refreshed before the loading bar is hidden.
          fragment.listShown = true;
          fragment.listView.setAdapter(fragment.adapter);
          fragment.adapter.replaceItems(fragment.categories);
          fragment.adapter.notifyDataSetChanged();
          fragment.showList();
        }
      }
    }
  }
}
