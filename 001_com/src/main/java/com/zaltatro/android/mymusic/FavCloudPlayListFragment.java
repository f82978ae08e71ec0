/*
 * A playlist page built on MyCloudPlayListFragment that works as page index 2. It counts the
 * playlists returned by KGPlayListDao.getPlaylistsWithFavorite(2, true), leaving out those whose
 * play mode is 2, and posts that count as a type-2 AlbumCountEvent on the EventBus. The count runs
 * on an io thread when the fragment initialises and inline on login, and it is reset to zero on
 * logout. A visibility flag gates isDataReady and the count save in onDestroyView, while the
 * listener from the last cloud sync is kept so that resetNormalStateOnUI can cancel it.
 */
package com.zaltatro.android.mymusic;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.model2.AlbumCountEvent;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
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

public class FavCloudPlayListFragment extends MyCloudPlayListFragment {

    /**
     * Holds the io count task; initViews replaces it and onDestroyView unsubscribes it.
     */
    private Subscription subscription;

    /**
     * Stays null until onPageEnter runs on a live fragment; getPresenter returns it as is.
     */
    private LoseMusicStatistics.UserMusicStats helper;

    /**
     * Set only by onCloudSync when a user is logged in, and never cleared here.
     */
    private CloudLoadCallback.CloudLoadListener cloudListener;
    /**
     * Set on the first visible hint and never reset here, so isDataReady stays true from then on.
     */
    private boolean userVisible;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        UserVipHelper.setPlaySource("收藏");
        getTitleDelegate().setTitleRes(R.string.kg_navigation_my_fav_renamed);
        getTitleDelegate().setSearchVisible(false);
        findViewById(R.id.my_cloud_playlist_rly).setBackgroundDrawable(null);
        // refreshPlaylists calls onPageResume, so the resume step runs before onPageEnter.
        refreshPlaylists(bundle);
        onPageEnter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            // A loss check asked for while the page was hidden runs now that the page is shown.
            if (playlistDelegate.hasPlaylists()) {
                // Runs each time the page becomes visible, as does the trace task below.
                playlistDelegate.selectAll();
            }

            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.FAV_PLAYLIST).setSource("/收藏"));
        }
    }

    @Override
    public boolean isDataReady() {
        return userVisible;
    }

    @Override
    public LoseMusicStatistics.UserMusicStats getPresenter() {
        return helper;
    }

    @Override
    public void onPlayStarted() {
        // The delegate can be missing, for example before the views exist.
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().notifyDataSetChanged();
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        initViews();
    }

    @Override
    public void onUserLogin() {
        onPageResume();
        if (DebugLog.enabled)
            DebugLog.print("wwhLog", "begin get playlists count ---" + initialized);
        // Example: with five lists, two of them in play mode 2, the count posted is 3. A null
        // list, or no login user, posts 0.
        ArrayList<Playlist> listCount = KGPlayListDao.getPlaylistsWithFavorite(2, true);
        if (DebugLog.enabled)
            DebugLog.print("wwhLog", "finish get playlists count :" + (listCount == null ? 0 : listCount.size()));
        int favSize = 0;
        if (listCount != null)
        for (Playlist playlist : listCount) {
            if (playlist.getPlayMode() == 2)
                favSize++;
        }
        showProgressValue(listCount != null && UserVipHelper.hasLoginUser() ? listCount.size() - favSize : 0, 2);

        // Before initialisation the count is still posted, but the refresh indicator is not
        // started.
        if (initialized)
            playlistDelegate.setRefreshing(true);
    }

    @Override
    public void onUserLogout() {
        // Clearing initialized keeps a later onUserLogin from starting the refresh indicator until
        // the page is initialised again.
        initialized = false;
        showProgressValue(0, 2);
        onPageHide();
    }


    private void refreshPlaylists(Bundle bundle) {
        onPageResume();
        // Without a login user the account's lists are dropped and the guest's lists load.
        if (!UserVipHelper.hasLoginUser()) {
            playlistDelegate.clearData();
            playlistDelegate.setRefreshing(false);
        }
    }

    // Counts the playlists on an io thread and posts the count.
    private void initViews() {
        // Cancelling the earlier task keeps two counts from racing to post.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(null)
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        ArrayList<Playlist> listCount = KGPlayListDao.getPlaylistsWithFavorite(2, true);
                        if (DebugLog.enabled)
                            DebugLog.print("wwhLog", "finish get playlists count :" + (listCount == null ? 0 : listCount.size()));
                        int favSize = 0;
                        if (listCount != null)
                        for (Playlist playlist : listCount) {
                            if (playlist.getPlayMode() == 2)
                                favSize++;
                        }
                        // This runs on the io thread, so the event is posted off the main thread.
                        showProgressValue(listCount != null && UserVipHelper.hasLoginUser() ? listCount.size() - favSize : 0, 2);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onDestroyView() {
        // The count is saved only if the page was shown at least once.
        if (userVisible)
            LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.MODE_FAVORITE);
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onPageEnter() {
        // A dead fragment skips everything, including the super call.
        if (!isAlive())
            return;
        if (helper == null) {
            helper = LoseMusicStatistics.findCurrentUserStats();
        }
        // Edit mode is switched on only if a sync thread is already running when the page is
        // entered.
        if (CloudSyncThread.isRunning) {
            playlistDelegate.setEditMode(true);
        }
        super.onPageEnter();
    }

    @Override
    public void onCloudSync(CloudLoadCallback.CloudLoadListener cloudLoadListener) {
        // Without a login user the listener is neither stored nor started.
        if (UserVipHelper.hasLoginUser()) {
            cloudListener = cloudLoadListener;
            cloudLoadListener.onStart();
            playlistDelegate.setRefreshing(true);
            PlaylistTraceReporter.getInstance().reportFolderListTrace(14);
        }
    }

    @Override
    public void resetNormalStateOnUI() {
        // The listener is not cleared, so each later call cancels it again.
        if (cloudListener != null)
            cloudListener.onCancel();
    }

    @Override
    protected void showNoLoginTip() {
        // The layout is hidden only when no user is logged in and all items are selected; in any
        // other case its visibility is left as it is.
        if (!UserVipHelper.hasLoginUser() && playlistDelegate.isAllSelected()) {
            noLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressValue(final int value, int pageIndex) {
        // Any other page index is ignored, and the value is posted unchanged.
        if (pageIndex == 2) {
            AlbumCountEvent albumCountEvent = new AlbumCountEvent();
            albumCountEvent.setCount(value);
            albumCountEvent.setType(2);
            EventBus.getDefault().post(albumCountEvent);
        }
    }

    @Override
    public int getPageIndex() {
        // Matches the index this class passes to showProgressValue.
        return 2;
    }
}
