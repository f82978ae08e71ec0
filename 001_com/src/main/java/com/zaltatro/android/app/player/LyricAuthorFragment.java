/*
 * Shows the lyric authors passed in the fragment arguments, newest first, with a footer for the
 * author count and a spacer footer for the playing bar. onViewCreated reads the parcelable author
 * list and the lyric id, sorts the list, then builds the ListView, so both must be in the
 * arguments before the view is created. Tapping an author, once the network and login checks pass,
 * records a trace event tagged with the current song and lyric id, then opens that user's center
 * page.
 */
package com.zaltatro.android.app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.adapter.LyricAuthorAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LyricAuthorFragment
  extends DelegateFragment
  implements AdapterView.OnItemClickListener
{
  private LyricAuthorAdapter adapter;
  private ArrayList<LyricAuthorBean> authors;
  private ListView listView;
  private String lyricId;
  
  private void addAuthorCountFooter()
  {
    // Inflated without a parent and added as a non-selectable footer; the count comes from
    // authors.size(), so three authors format the string with 3.
    View localView = getLayoutInflater().inflate(R.layout.lyric_author_num_ly, null);
    ((TextView)localView.findViewById(R.id.author_num_text)).setText(getString(R.string.lyric_author_num, new Object[] { Integer.valueOf(this.authors.size()) }));
    this.listView.addFooterView(localView, null, false);
  }
  
  /**
   * The count footer is added before the playing-bar footer so it sits above the spacer; both
   * footers are added before setAdapter.
   */
  private void initList(View paramView)
  {
    this.listView = ((ListView)paramView.findViewById(android.R.id.list));
    addAuthorCountFooter();
    addPlayingBarFooter(this.listView);
    this.adapter = new LyricAuthorAdapter(this);
    this.adapter.setData(this.authors);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
  }
  
  // An unparsable time sorts as the oldest.
  private long parseTime(String paramString)
  {
    try
    {
      // The pattern has minute precision, so two times within the same minute parse as equal; a
      // new formatter is built on every call.
      return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(paramString).getTime();
    }
    catch (ParseException localParseException)
    {
      return Long.MIN_VALUE;
    }
  }
  
  /**
   * Sorts newest first: a larger parsed time returns -1 and goes ahead, so 2000 ms against 1000 ms
   * gives -1. Identical date strings return 0 without parsing, and because Collections.sort is
   * stable, equal entries keep their incoming order.
   */
  private void sortAuthors()
  {
    Collections.sort(this.authors, new Comparator()
    {
      public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2)
      {
        return compareAuthors((LyricAuthorBean)paramAnonymousObject1, (LyricAuthorBean)paramAnonymousObject2);
      }
      
      public int compareAuthors(LyricAuthorBean paramAnonymousLyricAuthorBean1, LyricAuthorBean paramAnonymousLyricAuthorBean2)
      {
        if (paramAnonymousLyricAuthorBean1.getDate().equals(paramAnonymousLyricAuthorBean2.getDate())) {
          return 0;
        }
        long l1 = LyricAuthorFragment.this.parseTime(paramAnonymousLyricAuthorBean1.getDate());
        long l2 = LyricAuthorFragment.this.parseTime(paramAnonymousLyricAuthorBean2.getDate());
        if (l1 == l2) {
          return 0;
        }
        return l1 > l2 ? -1 : 1;
      }
    });
  }
  
  /**
   * With an adapter already set, any existing spacer footer is removed and re-added so it ends up
   * last, and a fresh one is inflated if none was found or removal threw. Without an adapter, a
   * spacer is added only when no view with that id exists, so repeated calls do not stack footers.
   */
  public void addPlayingBarFooter(ListView paramListView)
  {
    if ((!hasPlayingBar()) || (paramListView == null)) {
      return;
    }
    if (paramListView.getAdapter() != null)
    {
      View localView = null;
      if (paramListView.getFooterViewsCount() > 0)
      {
        localView = paramListView.findViewById(R.id.playing_bar_list_footer);
        if (localView != null) {
          try
          {
            paramListView.removeFooterView(localView);
          }
          catch (NullPointerException localNullPointerException)
          {
            localNullPointerException.printStackTrace();
            localView = null;
          }
        }
      }
      if (localView == null) {
        localView = getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null);
      }
      paramListView.addFooterView(localView, null, false);
    }
    else if (paramListView.findViewById(R.id.playing_bar_list_footer) == null)
    {
      paramListView.addFooterView(getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null), null, false);
    }
  }
  
  /**
   * True only when the first time is strictly later than the second; equal times return false.
   */
  public boolean isNewerThan(String paramString1, String paramString2)
  {
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    Date localDate1 = null;
    Date localDate2 = null;
    try
    {
      localDate1 = localSimpleDateFormat.parse(paramString1);
      localDate2 = localSimpleDateFormat.parse(paramString2);
    }
    catch (ParseException localParseException)
    {
      localParseException.printStackTrace();
    }
    // an unparsable time is never treated as newer
    if ((localDate1 == null) || (localDate2 == null)) {
      return false;
    }
    long l1 = localDate1.getTime();
    long l2 = localDate2.getTime();
    boolean bool = false;
    if (l1 > l2)
    {
      bool = true;
    }
    else
    {
      long l3 = localDate1.getTime();
      long l4 = localDate2.getTime();
      int i = l3 < l4 ? -1 : (l3 == l4 ? 0 : 1);
    }
    return bool;
  }
  
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.lyric_author_fragment, paramViewGroup, false);
  }
  
  /**
   * The checks run in order: network, then login, then the item lookup. The user id is parsed with
   * 0 as the fallback.
   */
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (!DisplayUtils.isNetworkAvailable(getContext()))
    {
      showToast(R.string.no_network);
      return;
    }
    if (!LoginManager.isLoggedIn())
    {
      DisplayUtils.showLoginDialog(getContext());
      return;
    }
    LyricAuthorBean localLyricAuthorBean = this.adapter.getItem(paramInt);
    if (localLyricAuthorBean == null) {
      return;
    }
    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LYRIC_AUTHOR_CLICK).setSn(PlaybackServiceUtil.getCurrentSongName()).setSh(PlaybackServiceUtil.getCurrentHash()).setFo("/\u64ad\u653e\u9875/\u5c55\u793a\u6b4c\u8bcd\u5236\u4f5c\u8005/\u5236\u4f5c\u8005\u5217\u8868/").setKid(this.lyricId));
    NavigationUtils.startUserCenter(this, StringUtils.parseInt(localLyricAuthorBean.getUserId(), 0), 0);
  }
  
  /**
   * Rebinds every row so the rows pick up the new skin.
   */
  protected void onSkinAllChanged()
  {
    super.onSkinAllChanged();
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }
  
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // authors must be read before sortAuthors and initList, since both use it and the count footer
    // reads its size.
    this.authors = getArguments().getParcelableArrayList("key_lyric_author_list");
    this.lyricId = getArguments().getString("key_lyric_id");
    sortAuthors();
    initList(paramView);
    // The title delegate is enabled before initDelegates, and is configured only after that.
    enableTitleDelegate();
    initDelegates();
    getTitleDelegate().setMenuVisible(false);
    getTitleDelegate().setSearchVisible(false);
    getTitleDelegate().setTitle("\u6b4c\u8bcd\u5236\u4f5c\u8005");
  }
}
