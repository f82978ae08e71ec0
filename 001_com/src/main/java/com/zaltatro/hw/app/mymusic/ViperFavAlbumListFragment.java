/*
 * Runs the favourite-albums tab, page index 1, on top of the cloud album list fragment. It counts
 * stored favourite playlists whose play mode is 2 and publishes the number as an AlbumCountEvent
 * on EventBus. Counting happens synchronously on login and on an io thread at fragment init.
 * Login, logout and visibility hooks drive the presenter's refresh and clearing. hasBeenVisible
 * gates data readiness and saving the favourite count when the view is destroyed.
 */
package com.zaltatro.hw.app.mymusic;

import android.os.Bundle;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.model2.AlbumCountEvent;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViperFavAlbumListFragment extends ViperMyClouldAlbumListFragment {

  /**
   * Only one count job runs at a time: a new one unsubscribes the previous one, and onDestroyView
   * cancels it.
   */
  private Subscription countSubscription;
  private LoseMusicStatistics.UserMusicStats userMusicStats;
  /**
   * This is set the first time the tab becomes visible and is never reset here.
   */
  private boolean hasBeenVisible;
  /**
   * Stored by onCloudSync and finished by onUserLogin_Cloud.
   */
  private CloudLoadCallback.CloudLoadListener cloudLoadListener;

  @Override
  public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    getTitleDelegate().setTitleRes(R.string.viper_my_fav_tab_album_list);
    getTitleDelegate().setSearchVisible(false);
    // The title is set first, then views are bound, then login state is restored, and finally page
    // entry runs.
    bindViews();
    restoreTabState(state);
    onPageEnter();
  }

  private void bindViews() {
    // Removing the list container's background lets the parent screen show through.
    findViewById(R.id.my_cloud_playlist_rly).setBackgroundDrawable(null);
  }

  @Override
  public void setUserVisibleHint(boolean isVisible) {
    super.setUserVisibleHint(isVisible);
    if (isVisible) {
      hasBeenVisible = true;
      // Becoming visible selects all entries only when the presenter holds playlists, then records
      // a tab-show trace.
      if(presenter.hasPlaylists()){
        presenter.selectAll();
      }
      BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAV_ALBUM_TAB_SHOW)
              .setSource("/收藏"));
    }
  }

  @Override
  public boolean isDataReady() {
    return hasBeenVisible;
  }

  @Override
  public LoseMusicStatistics.UserMusicStats getPresenter() {
    return userMusicStats;
  }


  @Override
  public void onPlayStarted() {
    // Redrawing the rows on play start lets the list reflect the new playback state.
    if(getRecyclerViewDelegate() != null){
    getRecyclerViewDelegate().notifyDataSetChanged();
    }
  }

  @Override
  protected void onFragmentInit() {
    super.onFragmentInit();
    updateCountText();
  }

  @Override
  public void onUserLogin() {
    onPageResume();
    if (DebugLog.isDebug) {
      DebugLog.debug("ViperFavAlbumListFragment",
              "begin get album lists count ---" + initialized);
    }

    // Of the playlists returned, only play mode 2 is counted. For example, 5 returned with 3 in
    // mode 2 gives a count of 3.
    ArrayList<Playlist> recentlist = KGPlayListDao
            .getPlaylistsWithFavorite(2, true);

    if (DebugLog.isDebug) {
      DebugLog.debug("ViperFavAlbumListFragment",
              "finish get album lists count1 :" + (recentlist == null ? 0 : recentlist.size()));
    }
    int albumlist_count = 0;
    for(Playlist playlist : recentlist){
      if(playlist.getPlayMode() == 2){
        ++albumlist_count;
      }
    }
    if (DebugLog.isDebug) {
      DebugLog.debug("ViperFavAlbumListFragment", "finish get album lists count2 :" + albumlist_count);
    }

    // The count is published only for a logged-in user with a non-null list. Otherwise 0 is
    // posted.
    showProgressValue((recentlist != null && UserVipHelper.hasLoginUser()) ? albumlist_count : 0, 1);

    // A refresh is requested only after the fragment was initialized. Logout clears that state.
    if (initialized) {
      presenter.setRefreshing(true);
    }
  }

  @Override
  public void onUserLogout() {
    // After logout the tab shows a count of 0 and the page is hidden.
    initialized = false;
    showProgressValue(0, 1);
    onPageHide();
  }

  private void restoreTabState(Bundle state) {
    onPageResume();

    // Without a logged-in user, earlier account data is cleared and any refresh spinner stops.
    if (!UserVipHelper.hasLoginUser()) {
      presenter.clearData(); // 清除所有账号数据
      presenter.setRefreshing(false);
    }

  }

  private void updateCountText() {
    if (countSubscription != null && !countSubscription.isUnsubscribed()) {
      countSubscription.unsubscribe();
    }

    // A single null item triggers the map. subscribeOn(io) runs the database query and the
    // EventBus post on an io thread. The result is discarded.
    countSubscription = Observable.just(null)
            .map(new Func1<Object, Object>() {
              @Override
              public Object call(Object o) {
                // get local database
                ArrayList<Playlist> myFoucsAlbumPlayList = KGPlayListDao
                        .getPlaylistsWithFavorite(2, true);
                int albumlist_count = 0;
                for(Playlist playlist : myFoucsAlbumPlayList){
                  if(playlist.getPlayMode() == 2){
                    ++albumlist_count;
                  }
                }

                DebugLog.debug("ViperFavAlbumListFragment", "refreshTabCount:" + albumlist_count);

                showProgressValue((myFoucsAlbumPlayList != null && UserVipHelper.hasLoginUser()) ? albumlist_count : 0,
                        1);
                return null;
              }
            })
            .subscribeOn(Schedulers.io())
            .subscribe();
  }

  @Override
  public void onDestroyView() {
    if (hasBeenVisible) {
      LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.MODE_FAVORITE);
    }

    // Cancelling before super stops a pending count from posting after the view is gone.
    if (countSubscription != null && !countSubscription.isUnsubscribed()) {
      countSubscription.unsubscribe();
    }
    super.onDestroyView();
  }

  @Override
  public void onPageEnter() {
    if (!isAlive()) {
      return;
    }

    // Stats for the current user are looked up once and then reused by getPresenter.
    if (userMusicStats == null) {
      userMusicStats = LoseMusicStatistics.findCurrentUserStats();
    }
    // While a cloud sync thread is running, the presenter is put into edit mode before the base
    // page-entry logic runs.
    if (CloudSyncThread.isRunning) {
      presenter.setEditMode(true);
    }
    super.onPageEnter();
  }

  @Override
  public void onCloudSync(CloudLoadCallback.CloudLoadListener loadListener) {
    // Cloud sync is ignored when no one is logged in. Otherwise the listener is started, a refresh
    // begins and trace 14 is reported.
    if (UserVipHelper.hasLoginUser()) {
      cloudLoadListener = loadListener;
      cloudLoadListener.onStart();
      presenter.setRefreshing(true);
      PlaylistTraceReporter.getInstance().reportFolderListTrace(14);
    }
  }

  @Override
  public void onUserLogin_Cloud() {
      if(cloudLoadListener != null)
            cloudLoadListener.onFinish(false);
  }

  @Override
  public void showProgressValue(int value, int pageIndex) {
    // Only page index 1 produces an event. The event's tab index is always 1, so other index
    // values are dropped.
    if (pageIndex == 1) {
      AlbumCountEvent event = new AlbumCountEvent();
      event.setCount(value);
      event.setTabIndex(1);
      EventBus.getDefault().post(event);
    }
  }

  public void setPendingRefresh(boolean value) {
    // The request is stored in the inherited resumed field.
    resumed = value;
  }

  @Override
  public int getPageIndex() {
    return 1;
  }
}
