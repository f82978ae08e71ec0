/*
 * Shows the user's favourite cloud playlists as one page of the screen built on
 * MyCloudPlayListFragment, and publishes the page's playlist count on the default EventBus as a
 * PlaylistCountEvent of type 2. The count is read from KGPlayListDao in two places: on an RxJava
 * io thread right after onFragmentInit, and synchronously in loadPlaylistCount. Both subtract
 * playlists whose own list type is 2 and report zero when logged out. The visibility flag set in
 * setUserVisibleHint decides whether onDestroyView saves favourite statistics. startSync keeps the
 * SyncCallback so that stopSync can finish it later.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.app.login.LoginManager;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.android.mymusic.event.PlaylistCountEvent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.mymusic.cloudtool.sync.SyncCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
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
	 * Current user's stats, loaded lazily by loadCloudPlaylists and returned by getCloudInfo; null
	 * until that first load runs.
	 */
	private LoseMusicStatistics.UserMusicStats cloudInfo;
    /**
     * Callback from the last startSync made while logged in; stopSync finishes it with false.
     */
    private SyncCallback syncCallback;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserVipHelper.setPlaySource("收藏");
		getTitleDelegate().setTitle(R.string.kg_navigation_my_fav_renamed);
		getTitleDelegate().setSearchVisible(false);
		// Drops the background drawable of the list container view.
		clearListBackground();
		// Runs before loadCloudPlaylists so that, for a logged-out user, the delegate's data is
		// cleared and its refresh indicator stopped first.
		handleLoginState(savedInstanceState);
		loadCloudPlaylists();
	}
	
	private void clearListBackground(){
	    findViewById(R.id.my_cloud_playlist_rly).setBackgroundDrawable(null);
	}
	
	/**
	 * Set true the first time the page is shown and never reset; hasBeenVisible reports it, and
	 * onDestroyView uses it to decide whether to save the favourite count.
	 */
	private boolean visibleToUser;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
			visibleToUser = true;
	        // Selects all playlists only when there are some; the tracking task below is sent on
	        // every show, whether or not there are playlists.
	        if(playlistDelegate.hasPlaylists()){
	            playlistDelegate.selectAll();
	        }
	        
	        BackgroundServiceUtil.trackTask(
	        		new EasyTraceTask(getContext(), EasyTraceKeys.UR)
	        		.setSource("/收藏"));
	    }
	}

    @Override
    public boolean hasBeenVisible() {
		return visibleToUser;
	}
	
	@Override
    public LoseMusicStatistics.UserMusicStats getCloudInfo() {
	    return cloudInfo;
    }
    
    @Override
    public void refreshList() {
        // The recycler view delegate may not exist yet, so the refresh is skipped rather than
        // failing.
        if(getRecyclerViewDelegate()!=null)
            getRecyclerViewDelegate().notifyDataSetChanged();
    }
    
    @Override
    public int getListType(){
        return 2;
    }
    
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The count is loaded on an io thread so initialisation does not wait on the database
        // query.
        loadPlaylistCountAsync();
    }

    @Override
    public void loadPlaylistCount() {
        onPageResume();
        if (DebugLog.enabled)
            DebugLog.info("xyzLog", "begin get playlists count ---" + initialized);
        ArrayList<Playlist> playlistList = KGPlayListDao.getPlaylistsWithFavorite(2, true);
        if (DebugLog.enabled)
            DebugLog.info("xyzLog", "finish get playlists count :" + (playlistList == null ? 0 : playlistList.size()));
        int fixedPlaylistCount = 0;
        if (playlistList != null) {
            for (Playlist playlist : playlistList) {
                // Playlists whose own list type is 2 are left out of the count: 7 returned with 2
                // of them of type 2 gives a count of 5.
                if (playlist.getListType() == 2)
                    fixedPlaylistCount += 1;
            }
        }
        // Reports 0 when the query returned null or the user is logged out, so a logged-out user
        // never sees a stale count.
        onPlaylistCountChanged(!(playlistList == null || !LoginManager.isLoggedIn()) ? playlistList.size() - fixedPlaylistCount : 0, 2);
        // initialized is inherited; the list is put into the refreshing state only once it is set.
        if(initialized){
            playlistDelegate.setRefreshing(true);
        }
    }
    
    @Override
    public void resetPlaylistCount() {
        // Clearing initialized keeps a later loadPlaylistCount from starting the refresh until
        // initialisation sets it again.
        initialized = false;
        onPlaylistCountChanged(0, 2);
        onPageHide();
    }
    
    private void handleLoginState(Bundle savedInstanceState) {
        onPageResume();
        if(!LoginManager.isLoggedIn()){
        	playlistDelegate.clearData();
            playlistDelegate.setRefreshing(false);
        }
    }

    private rx.Subscription loadSubscription;

    private void loadPlaylistCountAsync() {
        // Cancels a load that is still pending so that only the most recent one reports a count.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // The map's return value is discarded; the count leaves through onPlaylistCountChanged,
        // which subscribeOn runs on the io thread along with the query.
        loadSubscription = Observable.just((Object) null)
            .map(new Func1<Object, Object>() {

                @Override
                public Object call(Object o) {
                    ArrayList<Playlist> playlistList = KGPlayListDao.getPlaylistsWithFavorite(2, true);
                    if (DebugLog.enabled)
                        DebugLog.info("xyzLog", "finish get playlists count :" + (playlistList == null ? 0 : playlistList.size()));
                    int fixedPlaylistCount = 0;
                    if (playlistList != null) {
                        for (Playlist playlist : playlistList) {
                            if (playlist.getListType() == 2)
                                fixedPlaylistCount += 1;
                        }
                    }
                    onPlaylistCountChanged(!(playlistList == null || !LoginManager.isLoggedIn()) ? playlistList.size() - fixedPlaylistCount : 0, 2);
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
	public void onDestroyView() {
		// Favourite statistics are saved only if the page was ever shown; the pending count load
		// is cancelled before super tears the view down.
		if(visibleToUser){
            LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.MODE_FAVORITE);
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
		super.onDestroyView();
	}
	
	@Override
	public void loadCloudPlaylists() {
	    // Returns without loading once the fragment is no longer alive.
	    if(!isAlive()){
            return;
        }
	    if(cloudInfo==null){
	        cloudInfo = LoseMusicStatistics.findCurrentUserStats();
	    }
	    // While a cloud sync thread is running, edit mode is switched on before the parent loads
	    // the playlists.
	    if(CloudSyncThread.isRunning){
            playlistDelegate.setEditMode(true);
        }
	    super.loadCloudPlaylists();
        
	}
	
	@Override
    public void startSync(SyncCallback p) {
	    // When logged out, the callback is neither stored nor started, and the refresh indicator
	    // is left alone.
	    if(LoginManager.isLoggedIn()){
	        syncCallback = p;
	        syncCallback.onSyncStart();
	        playlistDelegate.setRefreshing(true);
	        PlaylistTraceReporter.getInstance().reportFolderListTrace(14);
	    }        
    }

    @Override
    public void stopSync() {
        if(syncCallback!=null){
            syncCallback.onSyncFinish(false);
        }
    }
    
    @Override
    protected void updateHeaderVisibility() {
        // Only hides the not-logged-in header, for a logged-out user with all playlists selected;
        // nothing here shows it again.
        if (!LoginManager.isLoggedIn() && playlistDelegate.isAllSelected()) {
            noLoginLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onPlaylistCountChanged(int totalCount, int type) {
    	// Only type 2 counts are turned into an event; other types are dropped without reaching
    	// the parent class.
    	if (type == 2) {
	    	PlaylistCountEvent event = new PlaylistCountEvent();
	    	event.setCount(totalCount);
	    	event.setType(2);
	        EventBus.getDefault().post(event);
    	}
    	
    }
    
}
