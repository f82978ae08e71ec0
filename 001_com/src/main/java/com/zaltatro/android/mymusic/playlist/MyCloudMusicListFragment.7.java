package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.widget.LoadingDialog;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.cover.CoverHelper;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.ViewUtil;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.QueryCallback;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.log.FeeLogger;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.framework.statistics.tracker.PageTracker;
import com.zaltatro.glide.ColorFilterTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 云歌单歌曲列表Fragment
 * 负责展示云歌单内的歌曲列表
 */
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
		LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener,
		PlaylistContract.View2, FragmentHost, CollectView {

	private static final MessageDialog sDialog = null;
	private int playlistId;
	private String playlistName;
	private View contentView;
	private LoadingDialog loadingDialog;
	private long listUserId;
	private String userName;
	private Playlist playlist;
    public TextView titleView;
	private View mHeaderContainer;
	private SkinBasicTransIconBtn actionButton;
	private LayBtnTextView commentButton;
    private View bottomBar;
    public View listHeaderView;
    private TextView localUpdateTipView;
	private TextView countLabel;
	private View localMusicImage;
    private View mHeaderView;
    public TextView countView;
	private WeakMessageHandler dataHandler;
	private TextView mAuthorNameView;
	private TextView fromLabelView;
	private SkinMainFramLyout headerLayout;
	private HeadImgView headImgView;
	private Subscription mLoadSubscription;
	protected MarqueeTextView titleMarquee;
	PageTracker pageTracker;
	Subscription headBgSubscription;
	private PlaylistSongAdapter adapter;
    private PlaylistCommentPresenter favDelegate;
    private View headerView2;
    private ListHandler uiHandler;
	private int listMode;
	private final List<KGMusicForUI> musicList;
	private final List<KGMusicForUI> selectedMusicList;
	private List<KGMusicForUI> displayList;
	private boolean isAutoPlay;
	private int listType;
    private long cloudUserId;
	private int mPlayModeIndex;
	private int listFlag;
	private String playlistGlobalId;
	private int listSource;
	private boolean headerHidden;
	private int mDeleteCount;
	private boolean isSearchEnabled;
	private CoverHelper coverHelper;
	private boolean isSearchMode;
	private boolean isAutoLoad;
	private boolean allLoaded;
    private int checkedCount;
	String sourceTag;
	private final BroadcastReceiver playlistReceiver;
    private List<Integer> mPendingKtvSongIds;
	private int mDragIndex;
	private int lastSelectedIndex;
	private int mDragToPosition;

	/**
	 * The list view holds these listeners only through weak references, so a drag cannot keep a
	 * destroyed fragment alive. Every callback is dropped once the fragment is gone or not alive.
	 */
	private static class DragRemoveListener implements DragSortListView.b_2 {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragRemoveListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void e_(int position) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().removeSongAt(position);
			}
		}

		@Override
		public void a() {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().onDragRemoveEnd();
			}
		}
	}

	private static class DragDropListener implements DragSortListView.j {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragDropListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void a_(int from, int to) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().moveSong(from, to);
			}
		}
	}

	private static class DragStartListener implements DragSortListView.c_2 {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragStartListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void a(int from, int to) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				// 拖动时禁止侧滑
				fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
			}
		}
	}

	private static class ScrollProfile implements DragSortListView.d_2 {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public ScrollProfile(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		/**
		 * Returns 0 when the fragment is gone, so auto-scroll stops during a drag.
		 */
		@Override
		public float a(float ratio, long time) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				return fragmentRef.get().getDragScrollSpeed(ratio, time);
			}
			return 0.0F;
		}
	}

	private static class WeakMessageHandler extends Handler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().handleUiMessage(msg);
			}
		}
	}

	private static class ListHandler extends Handler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
		}

		/**
		 * Unlike the other callbacks, this one checks only that the fragment still exists, not
		 * isAlive. Load messages are still handled while the fragment is shutting down.
		 */
		@Override
		public void handleMessage(Message msg) {
			WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null) {
				fragmentRef.get().handleLoadMessage(msg);
			}
		}
	}

    /**
     * Scans the local state of at most the first 20 songs on a new thread, then posts message 29
     * with the scanned songs. The batch check runs before each add, so it only fires once a 21st
     * song exists. With 45 songs, songs 0 to 19 are scanned and the method returns; with exactly
     * 20, the loop ends and the tail below scans all 20.
     */
    private void scanSongsInBatches(final List<KGMusicForUI> list) {
        mLoadSubscription = Observable.just(list).a(Schedulers.newThread())
                .subscribe(new Action1<List<KGMusicForUI>>() {

                    @Override
                    public void call(final List<KGMusicForUI> songList) {
                        ArrayList<KGMusicForUI> needScanSongs = null;
                        ArrayList<KGMusicForUI> tmpList = new ArrayList<KGMusicForUI>();
                        int size = songList.size();
                        for (int i = 0; i < size; i++) {
                            // 攒满20首时只扫描这一批，发送刷新后即返回
                            if (tmpList.size() == 20) {
                                long time = System.currentTimeMillis();
                                scanLocalMusic(tmpList);
                                needScanSongs = new ArrayList<KGMusicForUI>();
                                needScanSongs.addAll(tmpList);
                                tmpList.clear();
                                if (DebugLog.enabled) {
                                    DebugLog.log("wwhLog",
                                            "scan 10 song coast time :"
                                                    + (System.currentTimeMillis() - time));
                                }
                                // Runs on the background thread and comes before the post, so the
                                // UI refresh cannot be queued before the fragment has started.
                                waitForFragmentFirstStart();
                                // Drops any still-queued scan refresh, so at most one message 29
                                // from this method is pending.
                                dataHandler.removeMessages(29);
                                dataHandler.obtainMessage(29, needScanSongs).sendToTarget();
                                return;
                            }
                            tmpList.add(songList.get(i));
                        }
                        long time = System.currentTimeMillis();
                        // Always sends a list. For an empty input it is empty, and message 29
                        // still reaches the adapter, which repartitions and refreshes.
                        needScanSongs = new ArrayList<KGMusicForUI>();
                        if (tmpList.size() > 0) {
                            scanLocalMusic(tmpList);
                            needScanSongs.addAll(tmpList);
                            if (DebugLog.enabled) {
                                DebugLog.log("wwhLog",
                                        "scan " + tmpList.size() + " coast time :"
                                                + (System.currentTimeMillis() - time));
                            }
                            tmpList.clear();
                        }
                        waitForFragmentFirstStart();
                        dataHandler.removeMessages(29);
                        dataHandler.obtainMessage(29, needScanSongs).sendToTarget();
                    }
                });
    }

	/**
	 * Cancels work before clearing the queued messages. The list view's adapter and drag listeners
	 * are nulled so the view keeps no path back to this fragment.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mLoadSubscription != null) {
			mLoadSubscription.unsubscribe();
		}

        favDelegate.unsubscribe();
        EventBus.getDefault().unregister(this);

		CommonEnvManager.removeActivePage(2006);

		if (adapter != null) {
            adapter.onRefresh();
		}

		if (headBgSubscription != null) {
			headBgSubscription.unsubscribe();
		}

		dismissProgressDialog();

		getKGPullListDelegate().getDragListView().setAdapter(null);
		getKGPullListDelegate().getDragListView().setDropListener(null);
		getKGPullListDelegate().getDragListView().setDragScrollProfile(null);
		getKGPullListDelegate().getDragListView().setDragActionListener(null);
		getKGPullListDelegate().getDragListView().setDragListener(null);
		getTitleDelegate().setShareListener((TitleBarDelegate.ShareListener) null);
		if(dataHandler!=null){
			dataHandler.removeCallbacksAndMessages(null);
		}
		if(uiHandler!=null){
			uiHandler.removeCallbacksAndMessages(null);
		}
		if(sDialog!=null&&sDialog.isShowing()){
			sDialog.dismiss();
		}
		
		if(headerLayout!=null){
			headerLayout.resetBackground();
			headerLayout.setOnClickListener(null);
		}

        LoginManager.setFlag(false);
        BroadcastUtils.unregisterReceiver(playlistReceiver);
	}


	private void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Full load finished: partition the songs, bind the adapter, report stats and fees, then
		// jump to the playing song and refresh the header and bottom bar.
		case 1:

			refreshTitleState();

			checkedCount = adapter.partitionSongs(musicList, allLoaded);

			getKGPullListDelegate().bindAdapter(adapter);

			showListState();
			// isAutoLoad is cleared first, so the stat report is sent once per auto load, with 0
			// for a null list.
			if (isAutoLoad) {
				isAutoLoad = false;

				ParamStatReport statReport = new ParamStatReport("42127");
				statReport.setSfCode(musicList == null ? 0 : musicList.size());
				statReport.report();
			}
			
			updateFeeStatus();

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment",
						"loading success, content view should have been shown");
			}
			getLocationViewDeleagate().showLocation(adapter.getCurrentSongs(),
					true, true, isFromLinkSource());
			
			if(getKGPullListDelegate()!=null && !getLocationViewDeleagate().isLocationShown()){
				ViewUtil.refreshView(getKGPullListDelegate().getListView());
			}

			// The list is only scrolled to the current song when this playlist is the one being
			// played and the song is found (index >= 0).
			if(SettingPreferences
                    .getInstance()
                    .getCurrentPlayList() == playlistId){
				if(adapter!=null){
					int position  = AudioPlaybackUtils.getCurrentSongIndex(adapter.getSongList());
					if(position>=0){
						getKGPullListDelegate().getListView().setSelection(position);						
					}
				}
			}

            playListMusic(adapter.getSongList());

            refreshHeaderView();

			refreshBottomView();
			postDataMessage(3);
			locatePosition();
			
			// Pages opened from HTML5 start the action immediately, but only when the list has
			// songs.
			if(getArguments().getBoolean("from_html5",false)&&musicList.size()!=0){
				actionButton.performClick();
			}
			
			sendScrollMessage(adapter.getAllCount());

			break;
		case 2:
			if (musicList != null && adapter != null) {
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getKGPullListDelegate().bindAdapter(adapter);
                refreshHeaderView();
				refreshBottomView();
			}
			break;
		case 3:

			if (playlist != null) {

				try {
					getTitleDelegate().setTitle(playlist.getName());
                    titleMarquee.setText(playlist.getName());
					playlistName = playlist.getName();
					if (listSource == 2) {
						mAuthorNameView
								.setText(!TextUtils.isEmpty(userName) ? userName
										: "未知歌手");
					} else {
						mAuthorNameView
								.setText(!TextUtils.isEmpty(userName) ? userName
										: "未知用户");
					}
					
					// The header image is requested only after the title and author are set. Any
					// failure in either step is caught and only logged.
					postDataMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 4:

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_SHOW_LIST_IMAGE ");
			}

			try {
				// Favorite lists and playlists without a size-76 icon keep the default header
				// background and skip the network load.
				if (playlist == null
						|| TextUtils.isEmpty(playlist.getIconUrl(76))||isFavoriteList()) {
                    showDefaultHeaderBg();
					break;
				}

				if(SkinPrefs.isCustomSkin()){
					blurHeadBackground((Bitmap)null);
				}

				if (DebugLog.enabled) {
					DebugLog.logDebug("wuPath", "mycloud --source + " + listSource+"---path:"+playlist.getIconUrl(-1));
				}
				// Play mode 2 uses a 400-pixel built URL; other modes use the size-0 icon URL.
				String url = playlist.getPlayMode() == 2 ? playlist.buildIconUrl(400, true) : playlist.getIconUrl(0);
				Glide.with(this).load(url).j()
						.transform(new ColorFilterTransformation(getContext(),Color.parseColor("#40000000")), new ColorFilterTransformation(getContext(),Color.parseColor("#0dffffff")))
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								// A null or recycled bitmap falls back to the default background
								// instead of being drawn.
								if (bitmap == null || bitmap.isRecycled()) {
									showDefaultHeaderBg();
									return;
                                }

								Drawable drawable = coverHelper.buildDrawable(bitmap);
								setCoverDrawable(drawable);
								isSearchEnabled = false;
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								showDefaultHeaderBg();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			{
				View headerContainer = mHeaderContainer;
				break;
			}
		case 6:
			if (mHeaderContainer != null) {
				mHeaderContainer.setVisibility(View.GONE);
			}

			if (!isSearchMode) {
				showListState();
			}
			break;
		case 8:
			if (listSource == 2) {
				mAuthorNameView
						.setText(!TextUtils.isEmpty(userName) ? userName
								: "未知歌手");
			} else {
				mAuthorNameView
						.setText(!TextUtils.isEmpty(userName) ? userName
								: "未知用户");
			}

			// The literal text "null" counts as no name here. The author view and the "from" label
			// are hidden, even though the text was set above.
			if (!TextUtils.isEmpty(userName) && !"null".equals(userName)) {
				mAuthorNameView.setVisibility(View.VISIBLE);
				fromLabelView.setVisibility(View.VISIBLE);
			} else {
				mAuthorNameView.setVisibility(View.GONE);
				fromLabelView.setVisibility(View.GONE);
			}
			break;
		case 9:
			showLoadingState();
			break;
		case 12:
			setMusicList((List<KGMusicForUI>) msg.obj);
			break;
		case 14:
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
		case 15:
            localUpdateTipView.setVisibility(View.GONE);
            countLabel.setVisibility(View.GONE);
            localMusicImage.setVisibility(View.GONE);
			break;
		case 16:
			locatePosition();
			break;
		case 17:
			{
				List<KGMusicForUI> list = (List<KGMusicForUI>) msg.obj;
				setMusicList(list);
				if (dataHandler != null) {
	                // Locating waits 500 ms so the list has been laid out with the new data.
	                dataHandler.sendEmptyMessageDelayed(16, 500L);
				}
				if (list != null && list.size() > 0) {
					sendScrollMessage(list.size());
				}
				break;
			}
		case 18:
			if (musicList != null && adapter != null) {
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getKGPullListDelegate().bindAdapter(adapter);
                refreshHeaderView();
				refreshBottomView();
				showListState();
			}
			break;
		case 19:
			{
				List<KGMusicForUI> list1 = (List<KGMusicForUI>) msg.obj;
				// A null or empty list keeps the previous partition, but the adapter is still
				// rebound.
				if(list1!=null && list1.size()>0){
					checkedCount = adapter.partitionSongs(list1, allLoaded);
				}
				getKGPullListDelegate().bindAdapter(adapter);
				break;
			}
		case 20:
			// The play mode is restored only for a logged-in user (id > 0).
			if(CommonEnvManager.getLoginUserId()>0L){
				getPlayModeDelegate().setPlayModeIndex(mPlayModeIndex);
			}
			break;
		case 21:
			refreshHeaderBackground();
			break;
		case 22:
			showProgressDialog();
		    break;
		case 23:
			// 1: 从旧到新排序，2: 从新到旧排序
			if(mDeleteCount == 1){
				showToastOnUi("歌曲已按从旧到新排",R.drawable.common_toast_succeed);
			} else if(mDeleteCount == 2){
				showToastOnUi("歌曲已按从新到旧排",R.drawable.common_toast_succeed);
			}
			dismissProgressDialog();
			break;
		case 25:
			adapter.notifyDataSetChanged();
			break;
		case 27:
			{
				dismissProgressDialog();
				KGMusic m = (KGMusic) msg.obj;
				// Only a song with a KTV hash can open recording; otherwise a toast is shown.
				if (m != null && !TextUtils.isEmpty(m.getKtvHash())) {
					InterviewLauncher.launch(m.getHash(), m.getSongName(), m.getSingerId(), getActivity(), "ktv_ting_isonglist_gorecord",
							MediaPathConstants.newPathBuilder().append(getSourcePath()).append("网络收藏").toString());
				} else {
					showToast("该歌曲暂不支持K歌");
				}
				break;
			}
		case 28:
			// Every pending position is force-downloaded and played. A playback failure for one
			// song is logged and does not stop the rest. The list is cleared afterwards so the
			// positions are not replayed.
			for(Integer pos: mPendingKtvSongIds) {
				KGMusicForUI song = adapter.getSong(pos.intValue());
				CloudEncryptUtils.forceDownloadMusic(song);
				try {
					PlaybackServiceUtil.playMusic(getContext().getApplicationContext(), song, false, getPagePath(),getContext().getMusicFeesDelegate());
				} catch (CommonException e) {
					e.printStackTrace();
				}
			}
			mPendingKtvSongIds.clear();
			break;
		// Scan results arrive here. arg1 == 1 also clears the last selection and the drag target.
		// In search mode the full list is not repartitioned, so the search results shown stay
		// intact.
		case 29:
			if (msg.arg1 == 1) {
				lastSelectedIndex = -1;
                mDragToPosition = -1;
			}
			if (adapter != null) {
				adapter.cacheSongFlags((List<KGMusicForUI>) msg.obj);
				if (!isSearchMode)
					checkedCount = adapter.partitionSongs(musicList, allLoaded);
				adapter.notifyDataSetChanged();
				showListState();
			}
			break;
		case 30:
			// Non-ArrayList payloads are ignored. An empty or null list shows the empty search
			// state.
			if(msg.obj instanceof ArrayList){
				ArrayList<KGMusicForUI> list3 = (ArrayList<KGMusicForUI>) msg.obj;
				if(list3!=null&&list3.size()>0){
					showSearchResult(list3, true);
				}else{
					showEmptySearchResult();
				}
			}
			break;
		case 31:
			if(displayList!=null&&adapter!=null){
				showSearchResult(displayList, false);
			}
			break;
		case 32:
			adjustListScroll(msg.arg1,isSearchMode,false);
			break;
		case 33:
			updateFooterSpace(msg.arg1);
			break;
		default:
			break;
		}

	}

    /**
     * 更新计费数据
     */
    private void updateFeeStatus() {
        if (DebugLog.enabled) {
            FeeLogger.start("FeesInfoBuilder_updateFeeStatus");
        }

        // Fees are queried for the whole music list asynchronously. On the result, the drag index
        // resets to 0 and the songs are repartitioned so the fee flags show.
        FeesDataUpdater.newTaskFactory().refreshAll(musicList).queryFeesAsync(new QueryCallback() {
            @Override
            public void onResult(List<FeeProxy> feeProxies) {
                mDragIndex = 0;
                updateVipBuyVisibility();
                checkedCount = adapter.partitionSongs(musicList, allLoaded);
                adapter.notifyDataSetChanged();
                showListState();

                if (DebugLog.enabled) {
                    FeeLogger.end("FeesInfoBuilder_updateFeeStatus", "end");
                }
            }
        }).execute();
    }

	/**
	 * playlistName must be non-null here. Only the "我喜欢" list with type 0 and flag 0 gets the
	 * favorite background and keeps its avatar; every other list also gets the default avatar.
	 */
	private void showDefaultHeaderBg(){
        //头背景图
        BitmapDrawable bitmapDrawable = null;
        //头像
        BitmapDrawable avatarDrawable = null;
        if (listType == 0 && listFlag == 0 && playlistName.equals("我喜欢")) {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_my_fav_head_bg);
        } else {
            bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_bg_default);
            avatarDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.special_fav_avatar_default);
        }
        if (bitmapDrawable != null) {
            setCoverDrawable(bitmapDrawable);
        }
        if (avatarDrawable != null) {
            headImgView.getmImgView().setImageBitmap(avatarDrawable.getBitmap());
        }
	}

}
