/*
 * Shows the user's music-video history list, wiring together the adapter, a HistoryVideoPresenter
 * that loads and edits the data, and an MvCareManager that toggles and refreshes care state. The
 * row tapped through its more button is remembered as selectedPosition from a HistoryVideoEvent,
 * and its favorite status is then checked. Care results, like results and MVCareResult events all
 * update that row's item and redraw it. Login, logout and download-complete broadcasts are
 * received while the receiver is registered between onResume and onDestroyView. Rx subscriptions
 * made here are kept in RequestManagers so they are cleared when the view is destroyed.
 */
package com.zaltatro.android.mymusic.playlist.mv.view;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.mv.care.MVCareActionTask;
import com.zaltatro.android.mv.care.MVCareResult;
import com.zaltatro.android.mv.care.MvCareCallbacks;
import com.zaltatro.android.mv.care.MvCareManager;
import com.zaltatro.android.mv.event.MvStatusEvent;
import com.zaltatro.android.mymusic.playlist.HistoryBaseFragment;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryVideoItem;
import com.zaltatro.android.mymusic.playlist.mv.event.HistoryVideoEvent;
import com.zaltatro.android.mymusic.playlist.mv.presenter.HistoryVideoPresenter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryVideoFragment extends HistoryBaseFragment implements MvCareCallbacks.Callback, HistoryVideoView {
    private View loadingBar;

    private HistoryVideoPresenter presenter;
    /**
     * Collects subscriptions created in this fragment; pendingSubscriptions is the one handed out
     * by getPresenter. Both are cleared in onDestroyView.
     */
    private com.zaltatro.android.common.subscription.RequestManager subscriptions;
    private com.zaltatro.android.common.subscription.RequestManager pendingSubscriptions;
    private BroadcastReceiver loginReceiver;
    private MvCareManager careManager;

    private HistoryVideoAdapter adapter;
    /**
     * Data index of the row whose more button was last tapped. It is -1 until then and is read by
     * the care, like and favorite handlers.
     */
    private int selectedPosition = -1;
    
    /**
     * Set to 304 when a menu action runs and to 305 on login or logout. Favorite and unfavorite
     * results keep the row's menu shown only while it is 304.
     */
    private int pendingAction = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_history_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delegates are set up first because the adapter takes its action listener and recycler
        // view from the recycler view delegate.
        setupDelegates();
        initDelegates();

        loadingBar = findViewById(R.id.loading_bar);

        adapter = new HistoryVideoAdapter(getContext(), getRecyclerViewDelegate().getMenuItemActionListener());
        adapter.setRecyclerView(getRecyclerViewDelegate().getRecyclerView());
        getRecyclerViewDelegate().setAdapter(adapter);

        subscriptions = com.zaltatro.android.common.subscription.RequestManager.create();
        pendingSubscriptions = com.zaltatro.android.common.subscription.RequestManager.create();
        presenter = new HistoryVideoPresenter(this);
        careManager = new MvCareManager(this);
        EventBusKeys.register(HistoryVideoFragment.this.getClass().getClassLoader(), HistoryVideoFragment.this.getClass().getSimpleName(), this);

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Login and logout both re-check the selected row's favorite state with
                // pendingAction 305, so a later care result hides the menu. Only login, with a
                // user present, also notifies the presenter.
                if(action.equals("com.zaltatro.viper.user_login_success")) {
                	pendingAction = 305;
                    checkFavoriteStatus();
                    if(UserVipHelper.hasLoginUser()) {
                        presenter.onUserLogin();
                    }
                } else if(action.equals("com.zaltatro.viper.user_logout")) {
                	pendingAction = 305;
                    checkFavoriteStatus();
                }
                else if (action.equals("com.zaltatro.viper.action.download_mv_complete"))
                {
                    // The video's hash arrives in the musichash extra and is passed to the
                    // presenter.
                    String path = intent.getStringExtra("musichash");
                    HistoryVideoFragment.this.presenter.onDownloadComplete(path);
                }
            }
        };

        showLoadingState();

        this.loadData();
    }

    private void showLoadingState() {
        // Any value other than 0 keeps the list visible in the scrollToPosition override below
        // while the loading bar shows.
        scrollToPosition(8);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The editing flag is cleared whenever the page pauses, as in onExit and onDestroyView.
        LoginManager.setEditing(false);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if(presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the care state of the last selected song, which may have changed while the
        // page was away.
        if (selectedPosition >= 0) {
            careManager.refreshCareState(((HistoryVideoItem)adapter.getItem(selectedPosition)).getSong());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.action.download_mv_complete");
        // Registered here, once however often the page resumes, and unregistered in onDestroyView.
        BroadcastUtils.unregisterReceiver(this.loginReceiver);
        BroadcastUtils.registerLocal(this.loginReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LoginManager.setEditing(false);
        EventBus.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if(careManager != null){
        	careManager.release();
        }
        if(presenter != null) {
            presenter.release();
        }
        if(pendingSubscriptions != null) {
            pendingSubscriptions.clear();
        }

        BroadcastUtils.unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDataChanged() {
    }

    private RecyclerViewDelegate.RecyclerViewCallback menuListener = new RecyclerViewDelegate.RecyclerViewCallback() {
        @Override
        public void onItemClick(KGRecyclerView view, View v, int position, long id) {
            // Row clicks go straight to the presenter; no row is checkable through this callback.
            HistoryVideoFragment.this.presenter.onItemClick(view, v, position, id);
        }

        @Override
        public boolean isItemCheckable(int position) {
            return false;
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View anchor) {
        	// Marked before dispatch so that a care result caused by this action keeps the row's
        	// menu shown.
        	pendingAction = 304;
            switch (item.getItemId()) {
                case R.id.pop_rightmenu_download:
                	presenter.downloadItem(position, anchor);
                	break;
                case R.id.pop_rightmenu_shareto:
                	presenter.shareItem(position);
                	break;
                case R.id.pop_rightmenu_addto:
                	// Uses the fragment's selectedPosition rather than the position argument. Both
                	// come from the same more-button tap, one via the presenter and one via the
                	// 297 event.
                	careManager.toggleCare(((HistoryVideoItem) adapter.getItem(selectedPosition)).getSong());
                	break;
                case R.id.pop_rightmenu_delete:
                	presenter.deleteItem(position);
                	break;
            }
        }
    };

    private void setupDelegates() {
        this.enableRecyclerViewDelegate(this.menuListener);
        this.enableSongSourceDelegate();
        this.enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {
            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {

            }

            @Override
            public void onExit() {
                // Leaving edit mode clears the editing flag that turnToEditMode sets.
                LoginManager.setEditing(false);
            }

            @Override
            public void onToggle() {

            }

            @Override
            public void onDownload(KGSong[] songs, String path) {

            }
        });
    }

    @Override
    public View getListContainer() {
        if(this.getRecyclerViewDelegate() == null) {
            return null;
        }

        return this.getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    public int getContentViewId() {
        // Reports the data count, or 0 before the adapter exists.
        return adapter == null ? 0 : adapter.getDataCount();
    }

    @Override
    public void refreshContent() {
        presenter.refresh();
    }

    public void loadData() {
        presenter.load();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);

        // hide list view when empty view shown
        this.getRecyclerViewDelegate().getRecyclerView().setVisibility(position == 0 ? View.GONE :View.VISIBLE);
    }

    @Override
    public HistoryVideoAdapter getAdapter() {
    	return adapter;
    }

    @Override
    public HistoryVideoFragment getFragment() {
        return this;
    }

    @Override
    public com.zaltatro.android.common.subscription.RequestManager getPresenter() {
        return pendingSubscriptions;
    }

    @Override
    public void hideLoadingState() {
        // Only hides a bar that is currently visible, and does nothing before onActivityCreated
        // has set it.
        if(loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void turnToEditMode() {
        // Configures the edit-mode delegate with list type 19, the source path and the title from
        // the title_key argument before entering edit mode on the adapter.
        this.getRecyclerEditModeDelegate().setListType(19);
        this.getRecyclerEditModeDelegate().setSourceName(getSourcePath());
        this.getRecyclerEditModeDelegate().setTitle(getArguments().getString("title_key"));
        this.getRecyclerEditModeDelegate().setTitleResId(R.string.edit_mode_title_count2);
        this.getRecyclerEditModeDelegate().enterEditMode(adapter, this.getRecyclerViewDelegate().getRecyclerView());
        ((MediaActivity)this.getActivity()).getEditModeWindow().setListener(new EditModeFooter.Listener() {
            @Override
            public void onButtonClick(View v) {
                HistoryVideoFragment.this.presenter.onEditButtonClick(v);
            }

            @Override
            public void onHidden() {

            }
        });
    	LoginManager.setEditing(true);
    }

    @Override
    public void exitEditMode() {
        if(this.getRecyclerEditModeDelegate() != null &&
                this.getRecyclerEditModeDelegate().isEditMode()) {
            this.getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    private void checkFavoriteStatus() {
		// The item is read when the check starts, so a later change of selectedPosition does not
		// affect this check.
		final HistoryVideoItem item = (HistoryVideoItem) adapter.getItem(selectedPosition);

		// hasLoginUser is evaluated immediately on the calling thread as the argument to just. The
		// map then runs on the main thread because observeOn comes before it.
		rx.Subscription subscription = rx.Observable.just(UserVipHelper.hasLoginUser())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.map(new rx.functions.Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean isLogin) {
						// Logged in with a song: the care manager is asked for the current state,
						// and its callbacks update the item later.
						if (isLogin && item != null && item.getSong() != null) {
							careManager.refreshCareState(item.getSong());
							return true;
						} else {
							return false;
						}
					}
				}).subscribe(new rx.functions.Action1<Boolean>() {
					@Override
					public void call(Boolean checked) {
						// Not logged in, or no song: the row is shown as not liked with its menu
						// hidden.
						if (!checked && item != null) {
							item.setLiked(false);
							item.setMenuShown(false);
							adapter.refreshItem(selectedPosition,
									false);
						}
					}
				});

        subscriptions.add(subscription);
    }
    
    /**
     * Called by EventBus on a background thread; type 297 is the event the adapter's more button
     * posts.
     */
    public void onEventBackgroundThread(final HistoryVideoEvent event) {
        rx.Subscription subscription;

        switch (event.getType()) {
			case 297:
				this.selectedPosition = event.getPosition();
				checkFavoriteStatus();
				break;

            case 304:
	            // Type 304 moves to the main thread to collapse any open menu without a callback
	            // and redraw all rows, while loadData is started from this background thread.
	            subscription = rx.Observable.just("")
	                    .observeOn(AndroidSchedulers.mainThread())
	                    .subscribe(new rx.functions.Action1<String>() {
	                        @Override
	                        public void call(String s) {
	                        	adapter.setMenuAnimationListener(null);
	                            adapter.notifyDataSetChanged();
	                        }
	                    });
	
                subscriptions.add(subscription);
	            this.loadData();

                break;

            default:
                break;
        }
    }

    public void onEvent(MvStatusEvent event) {
        // Only status type 2 triggers a reload.
        if(2 == event.type) {
            presenter.reload();
        }
    }

    @Override
    public void onLikeResult(final int likeStatus) {
        final HistoryVideoItem item = (HistoryVideoItem) adapter.getItem(selectedPosition);

        // A likeStatus of 1 means liked and any other value means not liked. The menu is hidden
        // and the row redrawn on the main thread.
        item.setLiked(likeStatus == 1);
        item.setMenuShown(false);

        rx.Subscription subscription = rx.Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                    	adapter.refreshItem(selectedPosition, false);
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void onFavoriteResult( boolean mod, int infoTag) {
        // we need to reset song status
        final HistoryVideoItem item = (HistoryVideoItem) adapter.getItem(selectedPosition);
        // Success needs infoTag 1 and an item; the success toast is skipped when mod is true.
        if (infoTag == 1 && item != null) {
            if (!mod) {
            	showToastWithIcon(getResources().getDrawable(R.drawable.common_toast_favorite),"收藏成功",Toast.LENGTH_SHORT);
            }

            item.setLiked(true);
            item.setMenuShown(pendingAction == 304);
            adapter.refreshItem(selectedPosition, false);
            // The result is keyed by the song hash, or by the MV id when the hash is empty.
            EventBus.getDefault().post(TextUtils.isEmpty(item.getSong().getHash())
    			? new MVCareResult(true, (int) item.getSong().getMvId())
    			: new MVCareResult(true, item.getSong().getHash()));
            
	        // Records the care action for statistics, with one label for media type 1 and another
	        // for all other types.
	        MVCareActionTask task = new MVCareActionTask(getContext(), EasyTraceIds.MV_CARE, "MV关注");
	        task.setSn(item.getSong().getFileName());
	        task.setSource2(item.getSong().getHash());
	        task.setSource(item.getSong().getSource());
	        task.setIvar1(item.getSong().getMvId() + "");
	        task.setExtra(item.getMediaType() == 1 ? "短片" : "MV");
	        BackgroundServiceUtil.trackTask(task);
        }
        else {
            showFailToast("收藏失败!");
        }
    }

    @Override
    public void onUnfavoriteResult(int infoTag) {
        // we need to reset song status
        final HistoryVideoItem item = (HistoryVideoItem) adapter.getItem(selectedPosition);

        // infoTag 2 marks success. The item is then updated as in onFavoriteResult, and an
        // MVCareResult keyed the same way is posted.
        if (infoTag == 2) {
            showToast("已取消收藏");

            item.setLiked(false);
            item.setMenuShown(pendingAction == 304);
            adapter.refreshItem(selectedPosition, false);

            EventBus.getDefault().post(TextUtils.isEmpty(item.getSong().getHash()) 
    			? new MVCareResult(false, (int) item.getSong().getMvId())
    			: new MVCareResult(false, item.getSong().getHash()));
                
        }
        else {
            showFailToast("取消收藏失败!");
        }
    }

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}
	
	public void onEventMainThread(MVCareResult resut) {
		// The presenter updates the favorite flag at selectedPosition, and its subscription is
		// kept so onDestroyView clears it.
		rx.Subscription subscription =  presenter.updateFavorite(selectedPosition, resut.success);
		subscriptions .add(subscription);
	}
	
}
