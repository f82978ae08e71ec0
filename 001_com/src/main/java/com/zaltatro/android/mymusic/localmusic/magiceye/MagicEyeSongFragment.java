/*
 * Shows the magic-eye page's local song list, sorted by one of the list types held in
 * LocalMusicEditModeManager, with an edit-mode bar for selecting songs and drag reordering under
 * custom sort. Loading takes two hops. requestRefresh posts REFRESH_LIST to messageHandler on the
 * work looper. handleWorkMessage blocks there until the manager's data is valid, reads all songs,
 * and hands the list to refreshHandler, which fills the adapter. A local broadcast receiver
 * redraws rows, renames songs or reloads when library events arrive. A sort choice goes through
 * sortListener2 to applySortType, which sets dragMode and the manager's list type and marks the
 * next load to scroll to the top.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.guide.GuideDialogManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.LocalMusicAdapter;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.MagicEyeGroupAdapter;
import com.zaltatro.android.mymusic.model2.EmptyMarker;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBEHTText;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MagicEyeSongFragment extends MagicEyeBaseFragment implements View.OnClickListener {
	/**
	 * Bundle key for the list type. A value of -1 read back in onCreate means no type was saved.
	 */
	private final String sortTypeKey = "sort_type";
	/**
	 * Static, so it is shared by every instance. dropListener sets it to true after any actual
	 * reorder.
	 */
	public static boolean sortChanged = false;
	protected LocalMusicAdapter adapter;
	private DragSortListView listView;
	private TextView selectedCountText;
	private TextView countView;
	private CheckBox selectAllBox;
	private SkinBEHTText editModeText;
	private View loadingView;
	private final String localMusicTitle = "本地音乐";
	private ImageView sortIcon2;
	
	/**
	 * Set by applySortType and consumed once by the next onLocalMusicLoaded, which scrolls to row
	 * 0 and then clears it.
	 */
	private boolean pendingScroll = false;
	
	boolean resumed = false;
	
	private boolean initialized = true;

	private SortDialog sortDialog;
	
	@Override
	public void onFragmentInit() {
		messageHandler = new MessageHandler(getWorkLooper());
	}
	
	@Override
	public void refreshList() {
		DebugLog.d("david", "localsong----initData");
		initSearchDelegate();
	}

	/**
	 * -1 means no position. The song-rename broadcast resets it to -1.
	 */
	protected int clickPosition = -1;// 点击播放位置

	private MessageHandler messageHandler;
	private RefreshHandler refreshHandler;
	private RequestManager loader;
	/**
	 * REFRESH_POSITION and UPDATE_MUSIC_INFO share the value 2. They never meet, because the first
	 * is only handled by refreshHandler and the second only by messageHandler. Codes only need to
	 * be distinct within each handler.
	 */
	private static final int REFRESH_LIST = 4;
	private static final int REFRESH_LIST_ASYNC = 10;
	private static final int REFRESH_POSITION = 2;
	private static final int UPDATE_MUSIC_INFO = 2;
	private static final int SAVE_MUSIC_LIST = 7;
	private static final int REFRESH_ITEM = 5;
	private static final int UPDATE_ACC = 8;
	/**
	 * True only after applySortType(6). While it is true, showSortDialog and sortListener2 treat
	 * the current type as 6 instead of asking the manager.
	 */
	private boolean dragMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			int sortType = savedInstanceState.getInt(sortTypeKey, -1);
			// Writes -1 back after reading, so a later read of this same bundle sees no saved type
			// and leaves the manager's type alone.
			savedInstanceState.putInt(sortTypeKey, -1);
			if (DebugLog.isDebug) {
				DebugLog.d("LocalMusicEditModeManager", "onCreate sortType: " + sortType);
			}
			if(sortType!=-1){
				LocalMusicEditModeManager.getInstance().setListType(sortType);
			}
		}
		// Registers a URL store keyed by this class name. onDestroy unregisters with the same key,
		// so the two calls must stay paired.
		MusicUrlCache.register(this.getClass().getName(), new DatabaseUrlStore());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(sortTypeKey, LocalMusicEditModeManager.getInstance().getListType());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUrlCache.unregister(this.getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_magic_eye_song_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		LoginManager.setCurrentPage(1);
		// Sets FLAG_BIT_1 while the page is shown. onPause, onFragmentPause and a hidden
		// visibility hint clear it again with 0.
		UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
		resumed = true;
		// Under list type 2, if the manager is still refreshing when the page comes back, another
		// refresh is scheduled with a delay argument of 1.
		if (LocalMusicEditModeManager.getInstance().getListType() == 2
				&& LocalMusicManager.isRefreshing()) {
			LocalMusicManager.refreshLocalAudiosDelayed(1);
		}

		DebugLog.e("zzk", "localMusicFragment onFragmentResume");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			LoginManager.setCurrentPage(1);
			UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
		} else {
			UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
		}
		DebugLog.e("zzk", "localMusicFragment setUserVisibleHint: " + isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();

		UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
		LoginManager.setCurrentPage(1);

		DebugLog.e("zzk", "localMusicFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		LocalMusicManager.setMusicProvider(null);
		DebugLog.e("zzk", "localMusicFragment onFragmentPause");
		UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same EmptyMarker event is also posted at the end of every full load in
		// onLocalMusicLoaded.
		EventBus.getDefault().post(new EmptyMarker());
		// The receiver stops here and messageHandler becomes null, so no new work can be queued.
		// refreshHandler is kept but emptied, and its liveness check drops anything that still
		// arrives.
		BroadcastUtils.unregisterReceiver(receiver);
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}

		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
		}
		if (loader != null) {
			loader.release();
		}
		DebugLog.e("zzk", "localMusicFragment onDestroyView");
	}
	@Override
	public void onStop() {
		super.onStop();
		DebugLog.e("zzk", "localMusicFragment onStop");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceIds.LOCAL_MUSIC_SHOW).setSource(this.getSourcePath()));
		// Order matters here. refreshHandler must exist before any load reply comes back, or
		// handleWorkMessage drops the list. listView is created in initListView before initAdapter
		// attaches the adapter. Content stays hidden until the first load decides between the
		// empty view and the list.
		refreshHandler = new RefreshHandler(this);
		loader = getLoader();
		
		initHeaderBar();
		initListView();
		initAdapter();
		registerReceiver();
		setContentVisible(false);
	}
	
	private RequestManager getLoader() {
		// Created lazily and released in onDestroyView.
		if (loader == null) {
			loader = RequestManager.create();
		}
		return loader;
	}

	private void initHeaderBar() {
		enableRxLifeDelegate();
		enablePlayModeDelegate();
		initDelegates();
		
		View randomPlayLayout = findViewById(R.id.list_common_bar_header_randomplay);
    
		// Binds the random-play header area to the play-mode delegate, tagging it with this page's
		// fixed source path.
		getPlayModeDelegate().bindModeGroupWithArrow(randomPlayLayout, getSourcePath());

		//去掉编辑模式按钮
		
	    View editmodeLayout = findViewById(R.id.list_common_bar_header_editmode);
		if (editmodeLayout != null) {
			editmodeLayout.setVisibility(View.GONE);
		}
		
	    // The icon edit button is hidden and the text-only one is shown. Its click reaches
	    // onClick, which calls turnToEditMode.
	    View editmodeLayout_no_icon = findViewById(R.id.list_common_bar_header_editmode_no_icon);
		if (editmodeLayout_no_icon != null) {
			editmodeLayout_no_icon.setVisibility(View.VISIBLE);
			editmodeLayout_no_icon.setOnClickListener(this);
		}
		View editMode = findViewById(R.id.ic_list_common_bar_header_editmode_no_icon);
		if (editMode != null && editMode instanceof SkinBEHTText) {
			editModeText = (SkinBEHTText) editMode;
		}
		
		
		
	    View local_music_play_btn = findViewById(R.id.local_music_play_btn);
	    if (local_music_play_btn != null) {
	    	local_music_play_btn.setVisibility(View.VISIBLE);
	    	local_music_play_btn.setOnClickListener(this);
	    }
	}
	
	@Override
	protected void initClickListeners() {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the ListView position to an adapter index by subtracting header rows.
				position = position - getListView().getHeaderViewsCount();
				if (getListAdapter().getItem(position) == null) {
					// headerview或者footerview
					return;
				}
				// ChildItem wraps the whole data list plus the tapped index, so onChildItemClick
				// sees the song in the context of all loaded songs.
				MagicEyeGroupAdapter.GroupItem group = new MagicEyeGroupAdapter.GroupItem(adapter.getDatas());
				MagicEyeGroupAdapter.ChildItem item = new MagicEyeGroupAdapter.ChildItem(group, position);
				onChildItemClick(parent, view, position, id, item);
			}
		});
	}
	
	private void initListView() {
		loadingView = findViewById(R.id.loading_progress_view);
		showLoading();
		listView = (DragSortListView) findViewById(android.R.id.list);
		initClickListeners();

		// Dragging starts enabled only when the saved list type is 6, the custom-order type that
		// applySortType also pairs with dragging.
		if(6==LocalMusicEditModeManager.getInstance().getListType()){
			listView.setDragEnabled(true);
		}else{
			listView.setDragEnabled(false);
		}
		
		// The count footer is added to the ListView, not the adapter, so adapter counts never
		// include it.
		View countFooterView = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
		countView = (TextView) countFooterView.findViewById(R.id.count_view);
		listView.addFooterView(countFooterView);

		listView.setFastScrollEnabled(false);
		listView.setDropListener(dropListener);
		listView.setDragScrollProfile(dragScrollProfile);
		listView.setDragListener(dragListener);
		
		int dragTop = getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height);
		listView.setDragTop(dragTop);
		
		sortIcon2 = (ImageView)this.findViewById(R.id.local_music_edit_sort_icon);
		// A value of -1 means the type has no icon, and the layout's own image is kept.
		int sortIconRes = getSortIconRes(LocalMusicEditModeManager.getInstance().getListType());
		if(sortIconRes != -1){
			Drawable drawable = getResources().getDrawable(sortIconRes);
			// Bounds are set to the drawable's minimum size, the same way sortListener2 sizes the
			// icon it installs.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			sortIcon2.setImageDrawable(drawable);
		}
		
		initEditModeBar();
		initFooter();
	}
	
	private void initEditModeBar() {
		View root = findViewById(R.id.kg_localmusic_song_fragment_editmode_bar);
		
		// Without the bar, selectAllBox and selectedCountText are never assigned.
		if(root==null){
			return;
		}
		
		root.setVisibility(View.VISIBLE);
		
		View selectAllLayout = root.findViewById(R.id.common_editmode_bar_checkbox_layout);
		selectAllBox = (CheckBox) root.findViewById(R.id.bar_checkbox);
		selectedCountText = (TextView) root.findViewById(R.id.common_title_count_text);
		View cancelLayout = root.findViewById(R.id.list_common_bar_header_cancel);

		selectAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox state decides the action. When checked, every loaded song is
				// deselected in the manager; otherwise every loaded song is selected.
				if (selectAllBox.isChecked()) {
					LocalMusicEditModeManager.getInstance().deselectMusics(adapter.getDatas());
					selectAllBox.setChecked(false);
				} else {
					LocalMusicEditModeManager.getInstance().selectMusics(adapter.getDatas());
					selectAllBox.setChecked(true);
				}
			}
		});

		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the parent fragment, and only if it is an AbsFrameworkFragment.
				Fragment currentFragment = ((Fragment)getParentFragment());
				if (currentFragment instanceof AbsFrameworkFragment) {
					((AbsFrameworkFragment) currentFragment).finish();
				}
			}
		});
		
		View local_music_edit_sort_btn = root.findViewById(R.id.local_music_edit_sort_btn);
		
		local_music_edit_sort_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the sort dialog with 0 as its second argument and logs a sort-click trace.
				showSortDialog(0);
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.LOCAL_MUSIC_SORT_CLICK).setSource(getSourcePath()));

			}
		});
		
	}
	
	private void initAdapter() {
		adapter = new LocalMusicAdapter(getContext());
		// The row mode starts from the manager's list type. applySortType keeps it in step after
		// each sort change.
		adapter.setMode(LocalMusicEditModeManager.getInstance().getListType());
		listView.setAdapter(adapter);
		
		initItemClickHandler();
	}

	private void registerReceiver() {
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.zaltatro.android.music.listchanged");
		iF.addAction("com.zaltatro.android.music.changeto_stopstate");
		iF.addAction("com.zaltatro.android.music.playbackend");
		iF.addAction("com.zaltatro.viper.song.change.name.success");
		iF.addAction("com.zaltatro.viper.action.update_local_audio_list");
		iF.addAction("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE");
		iF.addAction("com.zaltatro.viper.action.local_audio_change");
		iF.addAction("com.zaltatro.viper.delete_audio_over");
		iF.addAction("com.zaltatro.viper.update_audio_list");
		iF.addAction("com.zaltatro.android.music.metachanged");
		iF.addAction("android.intent.action.song.artistname.changed");
		iF.addAction("android.intent.action.cloudmusic.success");
		iF.addAction("com.zaltatro.viper.action.vip_state_change");
		// Registered as a local broadcast and unregistered in onDestroyView.
		BroadcastUtils.registerLocal(receiver, iF);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void refreshSortState(int sortType) {
		// The scroll switch is on only for types 1 and 3, which sortListener2 maps from the artist
		// and album items.
		if (1 == sortType || 3 == sortType) {
			setScrollEnabled(true);
		} else {
			setScrollEnabled(false);
		}
	}
	
	public void initSearchDelegate() {
		// Queues a full, non-async reload that ends in onLocalMusicLoaded.
		requestRefresh(false);
	}
	
	/**
	 * arg2 picks the reply path. true gives REFRESH_LIST_ASYNC, which only swaps adapter data.
	 * false gives REFRESH_LIST, which also updates loading, count, empty state, scroll and edit
	 * bar.
	 */
	public void requestRefresh(boolean isAsync) {
		Message msg = new Message();
		msg.what = REFRESH_LIST;
		msg.arg1 = initialized ? 1 : 0;
		msg.arg2 = isAsync ? 1 : 0;
		messageHandler.sendMessage(msg);
	}
	
	public void showSortDialog(int sortType){
		// Only one sort dialog is kept open; any showing one is dismissed first.
		if (sortDialog != null && sortDialog.isShowing()) {
			sortDialog.dismiss();
		}
		if(dragMode){
			sortDialog = LocalMusicHelper.showSortDialog(getContext(), sortListener2, 6, sortType);
		}else{
			sortDialog = LocalMusicHelper.showSortDialog(getContext(), sortListener2, LocalMusicEditModeManager.getInstance().getListType(), sortType);
		}
	}
	
    private SortDialog.OnSortItemClickListener sortListener2 = new SortDialog.OnSortItemClickListener() {
		@Override
		public void onSortItemClick(SortDialog.SortItem item) {
			if (item == null) {
				return;
			}
			// The icon is replaced before the type comparison, so picking the current sort again
			// still refreshes the icon.
			Drawable drawable = getResources().getDrawable(item.iconRes);
			int width = drawable.getMinimumWidth();
			int height = drawable.getMinimumHeight();
			// whichType stays 0 for item type 0 (song). Any unlisted item type maps to 3 with no
			// trace id.
			int whichType = 0;
			drawable.setBounds(0, 0, width, height);
			sortIcon2.setImageDrawable(drawable);
			int currentType = dragMode ? 6 : LocalMusicEditModeManager.getInstance().getListType();
			EasyTraceIds easyTraceIds = null;
			switch (item.type) {
			case 0:
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_SONG;
				break;
			case 1:
				whichType = 1;
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_ARTIST;
				break;
			case 2:
				whichType = 2;
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_FAVORITE;
				break;
			case 3:
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_ALBUM;
				whichType = 3;
				break;
			case 6:
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_CUSTOM;
				whichType = 6;
				break;
			case 7:
				whichType = 7;
				easyTraceIds = EasyTraceIds.LOCAL_MUSIC_SORT_BY_RECENT;
				break;
			default:
				whichType = 3;
				break;
			}
			// For example, with type 1 active, picking the artist item gives whichType 1 and
			// returns with no trace and no re-sort. Picking custom gives 6, and applySortType(6)
			// turns dragging on.
			if(currentType==whichType){
				return;
			}
			if (easyTraceIds != null) {
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceIds)
						.setSource(getSourcePath()));
			}
			applySortType(whichType);
		}

	};
    
	private void applySortType(int type) {
    	// Dragging is enabled exactly when the type is 6.
    	dragMode = (6 == type);
    	listView.setDragEnabled(dragMode);
    	
		// Makes the next full load jump back to the first row after the re-sort.
		pendingScroll = true;
		if (adapter != null) {
			adapter.setMode(type);
			adapter.notifyDataSetChanged();
		}
		// The adapter mode is set before the manager switches type, so rows already draw in the
		// new mode.
		LocalMusicEditModeManager.getInstance().switchListType(type);
		refreshSortState(type);
	}
	protected void scrollToPosition(int audioPosition, boolean needScroll, int topPadding) {
		DebugLog.d("localczf", "getPlayingAudioPosition:" + audioPosition);
		// Negative positions are ignored. topPadding is the pixel offset of that row from the list
		// top.
		if (audioPosition >= 0) {
			listView.setSelectionFromTop(audioPosition, topPadding);
		}
	}
	
	protected void setupAdapter(List<LocalMusic> data) {
		// Used by the async reply. It only swaps the data and redraws, leaving loading, count and
		// empty views untouched.
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Built with no looper argument, so it handles messages on the thread that created it in
	 * onActivityCreated. It holds the fragment weakly and drops every message once the fragment is
	 * gone or no longer alive.
	 */
	static class RefreshHandler extends Handler {
        private final WeakReference<MagicEyeSongFragment> fragmentRef;

        public RefreshHandler(MagicEyeSongFragment fragment) {
        	fragmentRef = new WeakReference<MagicEyeSongFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
        	MagicEyeSongFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
            case REFRESH_LIST_ASYNC:
            	if (msg.obj != null) {
	            	fragment.setupAdapter((List<LocalMusic>)msg.obj);
	        	}
            	break;
            case REFRESH_LIST:
            	if (msg.obj != null) {
            		fragment.onLocalMusicLoaded((List<LocalMusic>)msg.obj);
            	}
            	
            	break;
            case REFRESH_POSITION:
            	// Expects arg1 as the row, arg2 as the top padding and obj as a Boolean.
            	fragment.scrollToPosition(msg.arg1, ((Boolean) msg.obj).booleanValue(), msg.arg2);

                break;

            case REFRESH_ITEM:
            	DebugLog.d("czfplay", "refreshListItemClickPosition:" + msg.arg1);
                break;
            // obj is the song returned by updateMusicInfo. A non-empty accompaniment hash starts
            // KTV recording with this page's path plus a "本地音乐" segment; otherwise a toast says
            // the song has no karaoke. The progress dialog is dismissed first in both cases.
            case UPDATE_ACC:
            	fragment.dismissProgressDialog();
    			LocalMusic music = (LocalMusic) msg.obj;
    			if (music != null && !TextUtils.isEmpty(music.getAccompanimentHash())) {
    				InterviewLauncher.startKtvRecord(music.getSingerName(), music.getSongName(), music.getHash(), fragment.getActivity(),
    						"ktv_ting_localmusic_gorecord", MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("本地音乐").toString());
    			} else {
    				fragment.showToast("该歌曲暂不支持K歌");
    			}
                break;
            default:
                break;
            }
        }
    }

	/**
	 * Runs on the looper it is given, here the work looper, so the blocking calls in
	 * handleWorkMessage stay off the thread that updates views.
	 */
	protected class MessageHandler extends Handler {
		MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			handleWorkMessage(msg);
		}
	}
	
	protected void onLocalMusicLoaded(List<LocalMusic> list) {
		// Runs on refreshHandler's thread with the list read by handleWorkMessage, and is never
		// called with null.
		DebugLog.d("wwhLog", "local music set data size :" + list.size());
		adapter.setData(list);
		hideLoading();
		adapter.notifyDataSetChanged();
		updateCountText();

		dismissProgressDialog();
		refreshSortState(LocalMusicEditModeManager.getInstance().getListType());
		
		// With no songs, the empty view replaces the content. Otherwise the manager's category
		// counts and list type are copied into letterPositions and sortType for the index.
		if (adapter.getCount() == 0) {
			setEmptyVisible(true);
			setContentVisible(false);
		} else {
			setEmptyVisible(false);
			setContentVisible(true);
			
			letterPositions = LocalMusicEditModeManager.getInstance().getCategoryCounts();
			sortType = LocalMusicEditModeManager.getInstance().getListType();
			// The guide is shown once, and only while the current fragment is the magic-eye main
			// page.
			if (!GuideDialogManager.getInstance().isGuideShown() && getCurrentFragment() instanceof MagicEyeMainFragment) {
            	GuideDialogManager.getInstance().showGuide(getView());
            }
		}
		if (pendingScroll) {
			pendingScroll = false;

			scrollToPosition(0, false, 0);
		}

		// Runs after the new data is set, so the select-all box and counts reflect the reloaded
		// list.
		updateEditModeState();
		
		EventBus.getDefault().post(new EmptyMarker());
		
		DebugLog.v("vz123", "LocalMusicFramgent : setupAdapter");
	}
	
	protected void handleWorkMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_LIST: {
			// Blocks the work thread until the manager reports its data ready, then reads the full
			// song list.
			LocalMusicEditModeManager.getInstance().waitForDataValid();
			// 获取所有音乐
			List<LocalMusic> list = LocalMusicEditModeManager.getInstance().getAllMusics();
			DebugLog.i("localMusicScan", "is init " + initialized + ", local music num = "
					+ (list == null ? 0 : list.size()));
        	
            Message m = new Message();
        	
            // The reply code mirrors the request's arg2, and arg1 is copied through unchanged.
            if(msg.arg2 == 1) {
            	m.what = REFRESH_LIST_ASYNC;
            }
            else {
            	m.what = REFRESH_LIST;
            }
			m.obj = list;
			m.arg1 = msg.arg1;
			// If refreshHandler does not exist yet, the loaded list is discarded.
			if(null != refreshHandler)
				refreshHandler.sendMessage(m);
		}
			break;
		case UPDATE_MUSIC_INFO:
			// The song-info fetch runs on the work thread. Any older pending UPDATE_ACC is removed
			// first, so only the newest result opens KTV or shows the toast.
			LocalMusic musicInfo = updateMusicInfo((LocalMusic) msg.obj);
            refreshHandler.removeMessages(UPDATE_ACC);
            refreshHandler.obtainMessage(UPDATE_ACC, musicInfo).sendToTarget();
            break;
		case SAVE_MUSIC_LIST:
			if (msg.obj != null) {
				// Persists the current order weights. obj must be an ArrayList of songs.
				LocalMusicDao.saveWeights((ArrayList<LocalMusic>) msg.obj);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (editModeText != null) {
			// Reapplies the skin to the edit-mode text and redraws rows after a skin change.
			editModeText.applySkin();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public ListView getListView() {
		return listView;
	}
	
	@Override
	public BaseAdapter getListAdapter() {
		return adapter;
	}
	
	@Override
	public EditModeDelegate getViewDelegate() {
		return getEditModeDelegate();
	}
	
	@Override
	public SearchDelegate getSearchHelper() {
		return getSearchDelegate();
	}
	
	@Override
	protected void onEditModeChanged() {
		super.onEditModeChanged();
        updateEditModeState();
	}
	
	public void updateEditModeState() {
		
		// For example, 3 of 10 selected leaves the box unchecked and shows 3 and 10 in the count
		// text. 10 of 10 checks it, and so does 0 of 0 on an empty list.
		int selectCount = LocalMusicEditModeManager.getInstance().getSelectedCount();
		int allCount = adapter.getDatas().size();
		
		boolean selectAll = selectCount == allCount;
		selectAllBox.setChecked(selectAll);
		
		selectedCountText.setText(
				getString(R.string.local_music_edit_mode_song_selected_count, 
						selectCount,
						allCount));
	}

	@Override
	public int getSourceType() {
		return 0;
	}

	@Override
	public String getSourcePath() {
		// This fixed path is used for traces, play-mode binding, song-info fetches and the KTV
		// record path.
		return "/本地音乐/魔眼";
	}
	
	@Override
	public boolean hasPlayingBar() {
		return false;
	}
	
	/** The count footer stays empty until the songs are loaded (updateCountText fills it). */
	private void initFooter() {
		countView.setText("");
	}

	private void updateCountText() {
	    // For example, 42 loaded songs show "共42首歌曲". The footer row is not counted because it
	    // belongs to the ListView, not the adapter.
	    countView.setText("共" + adapter.getCount() + "首歌曲");
    }

	@Override
	public void onClick(View v) {
        // Only the text edit-mode button is matched here, and it switches the list into edit mode.
        if(v.getId()==R.id.list_common_bar_header_editmode_no_icon) {
        	turnToEditMode();
        }
    }
	
	
	 private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
	        @Override
	        public void drop(int from, int to) {
	        	// A drop onto the same index does nothing. Otherwise the song is removed at from
	        	// and then inserted at to, the list is redrawn and sortChanged is raised.
	        	if (from != to) {
	                LocalMusic item = adapter.getItem(from);
	                adapter.removeItem(from);
	                adapter.addItem(item, to);
	                adapter.notifyDataSetChanged();
	                
	                sortChanged = true;
	            }
	        }
	    };
	 
	 private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
	        @Override
	        public float getSpeed(float w, long t) {
	        	// w is the drag weight. Above 0.85 the speed is count × 1000, so 50 songs give
	        	// 50000. From 0.6 it is 1.5w, so 0.7 gives 1.05. Below that it is w itself.
	        	if (w > 0.85f) {
	        		return adapter.getCount() / 0.001f;
	        	}
	        	else if (w >= 0.6f) {
	        		return w * 1.5f;
	        	}
	        	else {
	        		return w * 1.0f;
	        	}
	        }
	    };
	    
	    private DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
			@Override
			public void drag(int from, int to) {
				
			}
		};
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.e("TIMON", "local action:" + action);
			// These two actions are only logged.
			if ("com.zaltatro.android.music.listchanged".equals(action) || "com.zaltatro.android.music.playbackend".equals(action)) {
				DebugLog.d("localmusicdelete", "refreshListItemClickPosition:" + action);
			} else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
				// A rename clears clickPosition and patches the song's name in memory, matched by
				// the "_id" extra, which defaults to Long.MIN_VALUE when absent.
				clickPosition = -1;
				long id = intent.getLongExtra("_id", Long.MIN_VALUE);
				String value = intent.getStringExtra("musicname");
				updateSongName(id, value);
			} else if ("com.zaltatro.viper.action.update_local_audio_list".equals(action)
					|| "com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE".equals(action)) {
				adapter.notifyDataSetChanged();
			} else if ("android.intent.action.song.artistname.changed".equals(action)) {
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(REFRESH_LIST);
				}
			} else if ("android.intent.action.cloudmusic.success".equals(action)) {
				String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
				Boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
				String str = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
				// Rows are redrawn only when the updated cloud playlist is named "我喜欢".
				if ("我喜欢".equals(str)) {
					adapter.notifyDataSetChanged();
					if ("LocalMusicFragment_PLAYING".equals(tag)) {
						flag.booleanValue();
					}
				}
			} else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
				adapter.notifyDataSetChanged();
			} else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
				// Acts only when a cached search snapshot exists and its query equals this class
				// name. It then offers to add the snapshot's songs to a playlist.
				SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
				if (snapshot == null) {
					return;
				}
				if (!snapshot.getQuery().equals(MagicEyeSongFragment.this.getClass().getName())) {
					return;
				}
				CloudPlaylistHelper cloudHelper = CloudPlaylistHelper.getInstance();
				cloudHelper.showAddToPlaylistDialog(getContext(), snapshot.getSongs(), -1L, new CloudDialogCallback() {
					@Override
					public void onComplete() {
					}

				}, "LocalMusicFragment");
				// The cache is cleared after the dialog opens, so each snapshot produces the
				// dialog only once.
				SearchResultCache.getInstance().clearCachedResult();
			}
		}
	};

	private void updateSongName(long audio_id, String name) {
		if (adapter != null) {
			ArrayList<LocalMusic> list = adapter.getDatas();
			if (list == null) {
				return;
			}
			for (LocalMusic music : list) {
				// Only the first song with a matching audio id is changed. A null name leaves it
				// as is, but the list is redrawn either way.
				if (music.getAudioId() == audio_id) {
					if (name != null)
						music.getKGFile().setMusicName(name);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private LocalMusic updateMusicInfo(LocalMusic music) {
		// Only songs with a positive song id are looked up. Null or id-less songs instead
		// broadcast an accompaniment-button update and are returned unchanged.
		if (music != null && music.getSongId() > 0) {
			SongInfoLoader task = new SongInfoLoader();
			String sourcePath = getSourcePath();
			if(sourcePath.equals("/") || TextUtils.isEmpty(sourcePath)){
				sourcePath = "/本地音乐";
			}else{
				sourcePath = getSourcePath();
			}
			// This fetch runs synchronously on the work thread. The lyrics URL is taken from the
			// result, or set to an empty string when the result is null.
			ExtraInfo extraInfo = task.fetchSongInfo(music.getDisplayName(), music.getHash(), DisplayUtils.getVersionCode(), sourcePath);
			if (extraInfo != null) {
				// 歌词url
				music.setLyricsUrl(extraInfo.getLyricsUrl());
			} else {
				music.setLyricsUrl("");
			}
			music.setModifyTime(System.currentTimeMillis());
			try {
				// When the accompaniment update reports true, a broadcast carries the song id and
				// accompaniment hash. An exception here is logged, and the song is still returned.
				if (SongDao.updateAccompanimentOf(music)) {
					Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
					intent.putExtra("sid", music.getSongId());
					intent.putExtra("AccompanimentHash", music.getAccompanimentHash());
					BroadcastUtils.send(intent);
				}
			} catch (Exception e) {
				DebugLog.e("Rinfon", "updataException");
				e.printStackTrace();
			}
		} else {
			BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
		}
		// Returns the same object it received, mutated in place, which UPDATE_ACC then checks for
		// an accompaniment hash.
		return music;
	}
}
