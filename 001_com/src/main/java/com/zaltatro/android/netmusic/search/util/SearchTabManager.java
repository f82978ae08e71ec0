/*
 * Keeps per-tab state for a song search result screen and switches its shared list between tabs.
 * setInfos sizes parallel per-tab lists to the tab list: page data, total count, saved scroll
 * position, load state and pending flag. selectTab then asks SongSearchResult to load the tab,
 * retries it, or refills the shared adapter from cached page data. Loaded results arrive through
 * setPageData, and scroll positions are saved from the idle-scroll callback and restored on tab
 * switch. reset clears everything and drops the tab list, so setInfos must run again before tabs
 * respond.
 */
package com.zaltatro.android.netmusic.search.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.netmusic.search.BaseSearchResult;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SongSearchResult;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;

import java.util.ArrayList;
import java.util.List;

public class SearchTabManager implements BaseSearchResult.ScrollStateListener {
   private SearchMainFragment fragment;
   private SongSearchResult mSearchResult;
   private ListView mListView;
   private SearchResultAdapter mAdapter;
   /**
    * Guards only the rebuild of the per-tab lists in setInfos; the other methods read and write
    * them without it.
    */
   private Byte[] lock = new Byte[0];
   private ArrayList<TabInfo> mInfos;
   /**
    * Starts at 0, so selecting tab 0 right after setInfos does nothing in selectTab.
    */
   private int mCurrentPosition;
   private int lastPosition;
   private List<List<PlayerState>> mPageDatas;
   private List<Integer> mTotalCount;
   /**
    * For each tab, the saved {first visible position, top offset in px}, or null to start at the
    * top.
    */
   private List<Integer[]> mScrollPositions;
   /**
    * Load state per tab as selectTab reads it: 0 not requested, 1 loaded, -1 failed and to be
    * retried.
    */
   private int[] mTabState;
   /**
    * Per-tab flag that selectTab reads to choose between prepareLoadMore and resetLoadMore.
    */
   private boolean[] mPendingState;

   public SearchTabManager(SongSearchResult mSearchResult, SearchMainFragment fragment, ListView mListView, SearchResultAdapter mAdapter) {
      this.mSearchResult = mSearchResult;
      this.fragment = fragment;
      this.mListView = mListView;
      this.mAdapter = mAdapter;
   }

   public void setInfos(ArrayList<TabInfo> infos) {
      int tabLength;
      ArrayList tmpinfo;
      // A null or empty tab list becomes one tab named "全部" with id 0, so the per-tab lists are
      // never empty after this call.
      if(infos != null && infos.size() != 0) {
         tmpinfo = infos;
         tabLength = infos.size();
      } else {
         tmpinfo = new ArrayList();
         TabInfo allInfo = new TabInfo();
         allInfo.name = "全部";
         allInfo.id = 0;
         tmpinfo.add(allInfo);
         tabLength = 1;
      }

      synchronized(this.lock) {
         this.mScrollPositions = new ArrayList(tabLength);
         this.mPageDatas = new ArrayList(tabLength);
         this.mTotalCount = new ArrayList(tabLength);
         this.mInfos = tmpinfo;
         this.mTabState = new int[tabLength];
         this.mPendingState = new boolean[tabLength];

         for(int i = 0; i < tabLength; ++i) {
            this.mTotalCount.add(Integer.valueOf(0));
            this.mPageDatas.add(null);
            this.mScrollPositions.add(null);
            this.mTabState[i] = 0;
            this.mPendingState[i] = false;
         }
      }

      // Registers for idle-scroll callbacks so the current tab's position gets saved.
      this.mSearchResult.setScrollStateListener(this);
   }

   public void selectTab(int position) {
      // Ignored when the tab is already current, when no tabs are set, or when position is past
      // the last tab.
      if(this.mCurrentPosition != position) {
         if(this.mInfos != null && this.mInfos.size() != 0) {
            if(this.mInfos.size() > position) {
               this.lastPosition = this.mCurrentPosition;
               this.mCurrentPosition = position;
               ClickTraceTask tasks = new ClickTraceTask(this.fragment.getContext(), EasyTraceIds.SEARCH_TAB_CLICK, "搜索", this.fragment.prevKeyword, ((TabInfo)this.mInfos.get(position)).name);
               BackgroundServiceUtil.trackTask(tasks);
               this.mSearchResult.tabKeyword = ((TabInfo)this.mInfos.get(position)).name;
               this.mSearchResult.tabPage = position;
               // Restores the result's page count from this tab's stored total before the load
               // state decides what to show.
               this.mSearchResult.setPageCount(((Integer)this.mTotalCount.get(position)).intValue());
               this.mAdapter.isMenuOpen = false;
               switch(this.mTabState[position]) {
               case -1:
                  this.mSearchResult.retry();
                  return;
               case 0:
                  // Without network the tab is marked failed (state -1, no data, total 0) and the
                  // retry view is shown, so the next selection of this tab retries.
                  if(!DisplayUtils.isNetworkAvailable(this.fragment.getActivity())) {
                     this.setPageData(position, 0, -1, (List)null, "");
                     this.mSearchResult.showRetry();
                  } else {
                     this.requestTab(position);
                  }
                  return;
               case 1:
                  final List pages = (List)this.mPageDatas.get(position);
                  // Tab 0 is shown even when its cached list is empty; any other tab with no items
                  // gets the no-result view.
                  if(pages != null && pages.size() != 0 || position == 0) {
                     // 8 is View.GONE, so the list is hidden while the adapter is refilled.
                     this.mListView.setVisibility(8);
                     this.mSearchResult.setSearchHint(this.mSearchResult.tabKeyword);
                     if(!this.isPending(position)) {
                        this.mSearchResult.prepareLoadMore();
                     } else {
                        this.mSearchResult.resetLoadMore();
                     }

                     // Posting defers the refill to the list view's message queue. There the
                     // adapter is cleared, filled with this tab's pages, and the saved scroll
                     // position restored, all in one later step.
                     this.mListView.post(new Runnable() {
                        public void run() {
                           SearchTabManager.this.mSearchResult.showEmptyState();
                           SearchTabManager.this.mAdapter.clearData();
                           SearchTabManager.this.mAdapter.addData(pages);
                           SearchTabManager.this.mAdapter.notifyDataSetChanged();
                           SearchTabManager.this.restoreScrollPosition();
                        }
                     });
                     return;
                  }

                  // With debug logging off, control falls through to the empty default branch,
                  // which does nothing more.
                  this.mSearchResult.showNoResult();
                  if(DebugLog.DEBUG) {
                     DebugLog.d("devlog_status", "position is:" + position + "is null");
                     return;
                  }
               default:
               }
            }
         }
      }
   }

   /**
    * Jumps to the current tab's saved first visible item and top offset, or to the top when none
    * was saved. For example, {12, -40} puts item 12 with its top 40 px above the list top.
    */
   public void restoreScrollPosition() {
      Integer[] position = (Integer[])this.mScrollPositions.get(this.mCurrentPosition);
      if(position != null) {
         this.mListView.setSelectionFromTop(position[0].intValue(), position[1].intValue());
      } else {
         this.mListView.setSelection(0);
      }
   }

   /**
    * Stores the total for the first tab whose name equals keyword; with no match, all counts stay
    * unchanged.
    */
   public void setCountByKeyword(String keyword, int total_count) {
      if(this.mInfos != null && this.mInfos.size() != 0) {
         for(int i = 0; i < this.mInfos.size(); ++i) {
            if(keyword.equals(((TabInfo)this.mInfos.get(i)).name)) {
               this.mTotalCount.set(i, Integer.valueOf(total_count));
               break;
            }
         }

      }
   }

   public int getCount(int position) {
      // Out-of-range positions or missing counts read as 0.
      return this.mTotalCount != null && this.mTotalCount.size() > position?((Integer)this.mTotalCount.get(position)).intValue():0;
   }

   public ArrayList<TabInfo> getInfos() {
      return this.mInfos;
   }

   public String getCurrentKeyword() {
      return this.mInfos != null && this.mInfos.size() > this.mCurrentPosition?((TabInfo)this.mInfos.get(this.mCurrentPosition)).name:"";
   }

   /**
    * The tab's name is passed as the search keyword together with its position.
    */
   private void requestTab(int position) {
      if(this.mInfos != null && this.mInfos.size() != 0) {
         this.mSearchResult.showLoading();
         String keyword = ((TabInfo)this.mInfos.get(position)).name;
         this.mSearchResult.searchTab(keyword, position);
      } else {
         if(DebugLog.DEBUG) {
            DebugLog.d("devlog", "bug");
         }

      }
   }

   public void setPending(int position, boolean state) {
      if(this.mPendingState == null || this.mPendingState.length <= position) {
         return;
      }

      this.mPendingState[position] = state;
   }

   /**
    * Positions outside the flag array count as pending, so selectTab then calls resetLoadMore.
    */
   public boolean isPending(int position) {
      return this.mPendingState != null && this.mPendingState.length > position? this.mPendingState[position]:true;
   }

   public void setPageData(int position, int total_page, int state, List<PlayerState> playerStates, String keyword) {
      this.setPageData(position, total_page, state, playerStates, keyword, false);
   }

   /**
    * The data is dropped when needsLoad reports the tabs unset or position out of range. isSingle
    * replaces the tab's list and state but keeps its total count. Otherwise a total_page above 1
    * appends to the existing list, any other value replaces it, and the total is stored as
    * total_page. Example: 20 cached items plus 20 new with total_page 3 gives 40 items and total
    * 3.
    */
   public void setPageData(int position, int total_page, int state, List<PlayerState> playerStates, String keyword, boolean isSingle) {
      if(!this.needsLoad(position)) {
         if(isSingle) {
            this.mPageDatas.set(position, playerStates);
            this.mTabState[position] = state;
         } else {
            if(total_page > 1) {
               List oldPage = (List)this.mPageDatas.get(position);
               if(oldPage == null) {
                  oldPage = new ArrayList();
               }

               if(playerStates != null) {
                  ((List)oldPage).addAll(playerStates);
               }

               this.mPageDatas.set(position, oldPage);
            } else {
               this.mPageDatas.set(position, playerStates);
            }

            this.mTabState[position] = state;
            this.mTotalCount.set(position, Integer.valueOf(total_page));
         }
      }
   }

   public List<PlayerState> getPageList(int position) {
      return (List)this.mPageDatas.get(position);
   }

   /**
    * Replaces the current tab's list without touching its state or total.
    */
   public void setCurrentPageList(List<PlayerState> playerStates) {
      this.mPageDatas.set(this.mCurrentPosition, playerStates);
   }

   /**
    * Clears every per-tab entry, returns to tab 0, clears the hint, then sets mInfos to null;
    * until setInfos runs again, selectTab and setPageData do nothing. When no tabs are set, this
    * method itself does nothing.
    */
   public void reset() {
      if(this.mInfos != null && this.mInfos.size() != 0) {
         this.mCurrentPosition = 0;
         int i;
         if(this.mTabState != null && this.mTabState.length > 0) {
            for(i = 0; i < this.mTabState.length; ++i) {
               this.mTabState[i] = 0;
            }
         }

         if(this.mPendingState != null && this.mPendingState.length > 0) {
            for(i = 0; i < this.mPendingState.length; ++i) {
               this.mPendingState[i] = false;
            }
         }

         if(this.mScrollPositions != null && this.mScrollPositions.size() > 0) {
            for(i = 0; i < this.mScrollPositions.size(); ++i) {
               this.mScrollPositions.set(i, null);
            }
         }

         if(this.mTotalCount != null && this.mTotalCount.size() > 0) {
            for(i = 0; i < this.mTotalCount.size(); ++i) {
               this.mTotalCount.set(i, Integer.valueOf(0));
            }
         }

         if(this.mPageDatas != null && this.mPageDatas.size() > 0) {
            for(i = 0; i < this.mPageDatas.size(); ++i) {
               this.mPageDatas.set(i, null);
            }
         }

         this.mSearchResult.setSearchHint("");
         this.mInfos = null;
      } else {
         if(DebugLog.DEBUG) {
            DebugLog.d("devlog", "mInfos == null");
         }

      }
   }

   @Override
   public void onScrollStateChange(AbsListView view, int scrollState) {
      // 0 is SCROLL_STATE_IDLE, so only a settled list has its position saved.
      if(scrollState == 0) {
         if(this.mInfos == null || this.mInfos.size() == 0) {
            if(DebugLog.DEBUG) {
               DebugLog.d("devlog", "bug");
            }

            return;
         }

         int currentFirstVisiblePosition = this.mListView.getFirstVisiblePosition();
         View firstItem = this.mListView.getChildAt(0);
         // With no visible child, the offset is taken as 0.
         int top = firstItem == null?0:firstItem.getTop();
         Integer[] position = new Integer[]{Integer.valueOf(currentFirstVisiblePosition), Integer.valueOf(top)};
         this.mScrollPositions.set(this.mCurrentPosition, position);
      }

   }

   /**
    * True when tabs or page lists are missing or empty, or curPosition is beyond either list;
    * setPageData treats true as a reason to drop its data.
    */
   public boolean needsLoad(int curPosition) {
      return this.mInfos != null && this.mInfos.size() != 0 && this.mPageDatas != null && this.mPageDatas.size() != 0 && this.mInfos.size() > curPosition && this.mPageDatas.size() > curPosition?false:true;
   }
}
