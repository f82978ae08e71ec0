/*
 * Shows the user's collected radio stations (rows of type 1, newest first), lets the user play
 * one, and lets the user remove several at once in an edit mode. Loading posts GET_DB_CHANNEL to
 * the background handler. The query result comes back to handleUiMessage as MSG_MINE_RESULT, which
 * switches between the loading, refresh, list and empty layouts. Play-state callbacks from the FM
 * service and local broadcasts about collection changes lead to a list redraw or a fresh query.
 * Edit mode keeps the adapter's select mode, the check-all header and a bottom footer window in
 * step, and a quick double tap on the title bar scrolls the list to the top.
 */
package com.zaltatro.fm.mycenter;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.modulefm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.apm.auto.ApmForegroundModel;

public class CollectFragment extends FmBaseWorkerFragment implements View.OnClickListener,
																	CompoundButton.OnCheckedChangeListener, FmMineAdapter.OnCheckListener, EditModeFooter.EditModeListener {
    
    /**
     * What handleUiMessage receives once the database query has finished; its obj is the ArrayList
     * of RadioEntry.
     */
    private static final int MSG_MINE_RESULT = 0;
    
    /**
     * Message sent to the background handler to run the query; senders remove any pending copy
     * first, so repeated requests collapse into one query.
     */
    private static final int GET_DB_CHANNEL = 1;

	/**
	 * Only one of these layouts, or mMainLayout, is visible at a time; the show*View methods set
	 * all four together.
	 */
	private View mLoadingLayout,mRefreshLayout,mNoRadioLayout;
	
    private View mMainLayout;
    
    private View mView;
    
    private ListView mAllList;
  
    private PlayStateListener playStateListener;
    
	private FmMineAdapter mAllAdapter;
	
    private TextView mCheckCount;
    
    private BroadcastReceiver mLoacalBroadcastReceiver;
	
	
	
	 /**
	  * Outside select mode a row tap starts playback, and inside select mode it toggles the row's
	  * checkbox.
	  */
	 private final AdapterView.OnItemClickListener allListener = new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            try {
	                DataCollector.getForeCollector().onClick(view);
	            } catch (Throwable e) {}
	            //we need use this to check if in the select mode
	            if (!mAllAdapter.isSelectMode()) {
	                //fix the header view
	                position = position - mAllList.getHeaderViewsCount();
	                // ListView positions count header views too, so with one header a tap on
	                // position 3 plays entry index 2.
	                playChannel(position, mAllAdapter);
	            } else {
	                // Toggling the checkbox, rather than calling the adapter, lets the adapter's
	                // own check handling update the count through onCheck.
	                CheckBox cb = (CheckBox) view.findViewById(R.id.fm_item_select);

	                //toggle checkbox state
	                cb.toggle();
	            }
	        }
	    };
	    
	    
    /**
     * Glide loads are paused during a fling and resumed once the list is idle or finger-driven, so
     * images are not fetched for rows that fly past.
     */
    private final AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Glide.with(CollectFragment.this).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    Glide.with(CollectFragment.this).resumeRequests();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Glide.with(CollectFragment.this).pauseRequests();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
            
        }
    };

    private ImageButton mBack;
    private TextView mTitle;
    private ImageButton mMenu;
    private ImageButton mEditView;
    private View mEditViewCancel;
    private View mTitleBar;
	
	
	public static CollectFragment newInstance(int index){
		CollectFragment fragment = new CollectFragment();
		fragment.setShownIndex(index);
		return fragment;
	}
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        // The root view is kept in mView because initView looks up every child from it later
	        // in onActivityCreated.
	        mView = inflater.inflate(R.layout.fm_fragment_edit, container, false);
	        return mView;
	    }
	  
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // initView must run first: the adapter, the listeners and loadDate all use the views
	        // it finds.
	        initView();
	        // The adapter gets this fragment as its check listener, so selection changes come back
	        // through onCheck.
	        mAllAdapter = new FmMineAdapter(getActivity(),this,mAllList,1);
	        mAllAdapter.setCheckListener(this);
	        mAllList.setAdapter(mAllAdapter);
	        mAllList.setOnItemClickListener(allListener);
	        mAllList.setOnScrollListener(allScrollListener);
	        
	        loadDate();
	        playStateListener = new PlayStateListener(this);
	        // The service listener is removed again in onDestroy. It holds the fragment only
	        // weakly.
	        KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
	        IntentFilter filter_location = new IntentFilter();
	        filter_location.addAction("android.kugou.fm.locatinchange");
	        // The collection-change receiver lives from here until onDestroy, while the top-scroll
	        // receiver below is registered only between onResume and onPause.
	        registerMineBroadcast();
	        
	        // Built here rather than in onResume, so it exists before onResume registers it.
	        mLoacalBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals("action_radio_top")){
						mAllList.setSelection(0);
					}					
				}
			};
			// Read once, so sendApm finishes the startup measurement at most one time across
			// launches.
			isSendFMStartAPM = CommonSettingPrefs.getInstance().isFmStartApmSent();
	    }

	    /**
	     * Mirrors the stored flag that records whether the FM startup measurement was already
	     * finished.
	     */
	    private boolean isSendFMStartAPM;
	    
	    private void loadDate() {
	    	mTitle.setText("我的收藏");
	    	showLoadingView();
	    	// Clearing first means the query result is added to an empty adapter and does not
	    	// stack on older rows.
	    	mAllAdapter.clear();
	    	mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
	    	mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
	    }

	    
	    @Override
		public void onDestroy() {
			super.onDestroy();
			
			// The footer is a separate window, so it has to be dismissed explicitly or it would
			// outlive the fragment's views.
			if(mEditModeWindow != null){
				mEditModeWindow.dismiss();
			}
			
			KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);			
			if(mReceiver!=null){
				BroadcastUtils.unregisterReceiver(mReceiver);
			}
			// Clears the static listener set in initView, so the footer no longer calls back into
			// this destroyed fragment.
			EditModeFooter.setListener(null);
		}

		private void initView() {
	        mAllList = (ListView)mView.findViewById(R.id.fm_all_list);
	        mMainLayout = mView.findViewById(R.id.fm_channel_fragment_content);
	        mLoadingLayout = mView.findViewById(R.id.fm_loading_layout);
	        mRefreshLayout = mView.findViewById(R.id.fm_refresh_layout);
	        mRefreshLayout.setOnClickListener(this);
	        mNoRadioLayout = mView.findViewById(R.id.fm_no_radio_layout);
	        mBack = ((ImageButton)mView.findViewById(R.id.fm_common_title_back_image));
	        mTitle = (TextView)mView.findViewById(R.id.fm_common_title_txt);
	        mTitleBar = mView.findViewById(R.id.fm_common_title_bar_root);
	        // The title bar is hidden, although its touch and click handlers below are still
	        // attached.
	        mTitleBar.setVisibility(View.GONE);
	        mMenu = (ImageButton)mView.findViewById(R.id.fm_common_title_menu);
	        mBack.setOnClickListener(this);
	        mMenu.setOnClickListener(this);
	        mEditView = (ImageButton)mView.findViewById(R.id.fm_common_title_edit);
	        mEditViewCancel = mView.findViewById(R.id.fm_common_title_edit_cancel);
	        mEditView.setOnClickListener(this);
	        mEditViewCancel.setOnClickListener(this);
	        mEditHead = mView.findViewById(R.id.fm_edit_head);
	        mCheckAll = (CheckBox) mView.findViewById(R.id.fm_checkall);
	        mCheckAll.setOnCheckedChangeListener(this);
	        mCheckAll.setOnClickListener(this);
	        mCheckCount = (TextView) mView.findViewById(R.id.fm_checkCount);
			// One footer window per fragment, shown and hidden through showEditModeWindow and
			// hideEditModeWindow.
			mEditModeWindow = new EditModeFooter(mActivity);
			EditModeFooter.setListener(this);
			DisplayUtils.fitStatusBar(mView.findViewById(R.id.fm_common_title_bar_root), getActivity());
			mTitleBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						DataCollector.getForeCollector().onTouch(v, event);
					} catch (Throwable e) {}
					// Returns false so the touch event still reaches the bar's normal handling
					// after the tap is counted.
					handleTitleTouch(v,event);
					return false;
				}
			});
	    }
	    

		@Override
		protected void handleBackgroundMessage(Message msg) {
			switch (msg.what) {
	        case GET_DB_CHANNEL:
	        	ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
	        	// Selects collected rows (type 1) and sorts by add_time descending, so the most
	        	// recently collected station comes first.
	        	String selection = "type = ?  ";
	        	String[] selectionArgs = new String[]{"1"};
	        	String orderBy = String.format("%s desc ", "add_time");
	        	entries = RadioEntryDao.getInstance().query(selection, selectionArgs, orderBy);
	        
	        	Message message1 = Message.obtain();
	            message1.what = MSG_MINE_RESULT;
	            message1.obj = entries;
	            // The result is sent to the UI thread, because the adapter and views may only be
	            // touched there.
	            sendUiMessage(message1);
	        	break;

			default:
				break;
			}
		}
		
		@Override
		protected void handleUiMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_MINE_RESULT:
				ArrayList<RadioEntry>  entries= (ArrayList<RadioEntry>) msg.obj;
	        	 // A non-empty result shows the list and the edit button, while an empty one hides
	        	 // editing and shows the empty layout.
	        	 if (entries.size() > 0) {
	                 mEditView.setVisibility(View.VISIBLE);
	                 mAllAdapter.addItems(entries);
	                 mAllAdapter.notifyDataSetChanged();
	                 showMainView();
	                 // Tells other listeners, through a local broadcast, that FM data loaded with
	                 // status 1; the empty branch sends nothing.
	                 sendDataStatusLoaclBroadcast(1);
	             } else {
	            	 mEditView.setVisibility(View.GONE);
	                 showNoRadioView();
	             }
	        	 // Runs for empty and non-empty results alike, so the startup measurement ends
	        	 // whichever way the load went.
	        	 sendApm(entries.size());
	            break;
			// play state changes posted by PlayStateListener
			case 13140:
			case 13141:
			case 13144:
			case 13145:
				// The play-state codes only redraw rows, so items showing the current station can
				// change their look without reloading data.
				adapterNotifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
		private void sendApm(int size) {
			// The flag is stored both in memory and in preferences, so later loads in this and
			// future sessions skip the report.
			if (!isSendFMStartAPM) {
				if (size <= 0) {
					ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_local", String.valueOf(10002));//no collected radio found
				}
					
				ApmForegroundModel.getInstance().finish("41014");
				CommonSettingPrefs.getInstance().setFmStartApmSent(true);
				isSendFMStartAPM = true;
			  }
		}

		private void sendDataStatusLoaclBroadcast(int status){
			Intent intent = new Intent("kg_action_radio_fm_load_status");
			intent.putExtra("kg_action_radio_fm_load_status", status);
			// The extra uses the same string as the action as its key.
			BroadcastUtils.send(intent);
		}
	    
		private void showLoadingView() {
			mLoadingLayout.setVisibility(View.VISIBLE);
			// Unlike the other show*View methods, this one also starts the loading animation
			// inside mLoadingLayout.
			LoadingManager.getInstance().startLoading(mLoadingLayout, R.id.progress_info);
			mRefreshLayout.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.GONE);
			mNoRadioLayout.setVisibility(View.GONE);
		}
		
	    private void showRefreshView() {
	        mLoadingLayout.setVisibility(View.GONE);
	        mRefreshLayout.setVisibility(View.VISIBLE);
	        mMainLayout.setVisibility(View.GONE);
	        mNoRadioLayout.setVisibility(View.GONE);
	    }
	    
	    private void showMainView() {
	        mLoadingLayout.setVisibility(View.GONE);
	        mRefreshLayout.setVisibility(View.GONE);
	        mMainLayout.setVisibility(View.VISIBLE);
	        mNoRadioLayout.setVisibility(View.GONE);
	    }
	    
	    private void showNoRadioView() {
	    	mLoadingLayout.setVisibility(View.GONE);
	        mRefreshLayout.setVisibility(View.GONE);
	        mMainLayout.setVisibility(View.GONE);
	        mNoRadioLayout.setVisibility(View.VISIBLE);
	    }

	    /**
	     * Gets every click sent on by onClick and branches on the view id. The refresh and empty
	     * layouts both start a new query, and the edit and cancel buttons turn select mode on and
	     * off.
	     */
	    public void onClickImplOnCollectFragment(View v) {
	    	final int id = v.getId();
	    	if (id==R.id.fm_refresh_layout) {
            showLoadingView();
            // The null check guards against a click arriving when the background handler is not
            // available.
            if(mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }
        } else if (id == R.id.fm_no_radio_layout) {
            showLoadingView();
            if(mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }
        }
	    	else if(id == R.id.fm_common_title_back_image){
	             finish(true);
	    	}
	    	else if(id == R.id.fm_common_title_edit){
	    		mAllAdapter.setSelectMode(true);
	    		mEditView.setVisibility(View.GONE);
	    		mEditHead.setVisibility(View.VISIBLE);
	    		// Passing -1 collapses any expanded row, so rows show only their checkboxes in
	    		// select mode.
	    		mAllAdapter.setExpandedPosition(-1);
	    		mAllAdapter.notifyDataSetChanged();
	    		showEditModeWindow();
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_COLLECT_EDIT));
	    	}
	    	else if(id == R.id.fm_common_title_edit_cancel){
	    		mAllAdapter.setSelectMode(false);
	    		mEditView.setVisibility(View.VISIBLE);
	    		mEditHead.setVisibility(View.GONE);
	    		mAllAdapter.notifyDataSetChanged();
	    		// Setting the box unchecked from code fires no click, so the check-all branch
	    		// below does not run again here.
	    		mCheckAll.setChecked(false);
				hideEditModeWindow();
	    	}
	    	else if(id == R.id.fm_common_title_menu){
	    		showMenu(true);
	    	}
	    	else if(id == R.id.fm_checkall){
	    		// Runs on a user tap, after the box has already flipped, so isChecked gives the
	    		// new state; for example, checking it with 5 rows shows "已选5个".
	    		mAllAdapter.setSelectAll(mCheckAll.isChecked());
		    	mAllAdapter.notifyDataSetChanged();
		    	mCheckCount.setText("已选" + mAllAdapter.getCheckedCount() + "个");
	    	}
	    }
	    
	    /**
	     * Where the IP check forbids playing, its tip shows and nothing is queued.
	     */
	    private void playChannel(int position, FmMineAdapter adapter) {
	    	if (!IpCheckHelper.isIpForbidden()) {
	            IpCheckHelper.showForbiddenTip(1010);
	        } else {
	        	// Plays the adapter's whole entry list starting at the tapped index, so the
	        	// following stations are queued after it.
	        	PlayDataManager.getInstance().play(getActivity(), adapter.getEntries(), position);
	        }
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	IntentFilter filter = new IntentFilter();
			filter.addAction("action_radio_top");
			// Registered on every resume and unregistered on every pause, so a top-scroll request
			// only acts while the fragment is in the foreground.
			BroadcastUtils.registerLocal(mLoacalBroadcastReceiver, filter);
	    }
	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	BroadcastUtils.unregisterReceiver(mLoacalBroadcastReceiver);
	    }

	    private void adapterNotifyDataSetChanged() {
	    	mAllAdapter.notifyDataSetChanged();
	    }
	    

	    
	  /**
	   * Static with a weak reference, so the playback service's listener list does not keep a
	   * destroyed fragment in memory. Each handled callback posts one of the codes that
	   * handleUiMessage maps to a row redraw. Buffering events are ignored.
	   */
	  private static class PlayStateListener extends EmptyPlayerCallback {
	        private WeakReference<CollectFragment> fragmentRef;

	        public PlayStateListener(CollectFragment fragment) {
	            fragmentRef = new WeakReference<CollectFragment>(fragment);
	        }

	        @Override
	        public void onBuffering() throws RemoteException {

	        }

	        @Override
	        public void onBufferingEnd() throws RemoteException {

	        }

	        @Override
	        public void onPlay() throws RemoteException {
	            // A null reference means the fragment has already been collected, so the event is
	            // dropped.
	            CollectFragment fragment = fragmentRef.get();
	            if (fragment != null) {
	                fragment.sendEmptyUiMessage(13140);
	            }
	        }

	        @Override
	        public void onCompletion() throws RemoteException {
	            CollectFragment fragment = fragmentRef.get();
	            if (fragment != null) {
	                fragment.sendEmptyUiMessage(13144);
	            }

	        }

	        @Override
	        public void onError(int what, int extra)
	                throws RemoteException {
	            CollectFragment fragment = fragmentRef.get();
	            if (fragment != null) {
	                fragment.sendEmptyUiMessage(13145);
	            }
	        }

	        @Override
	        public void onPause2() throws RemoteException {
	            CollectFragment fragment = fragmentRef.get();
	            if (fragment != null) {
	                fragment.sendEmptyUiMessage(13141);
	            }
	        }

	    }
	  
		private View mEditHead;
		private EditModeFooter mEditModeWindow;
		/**
		 * Keeps show and hide idempotent, so repeated calls neither show the window twice nor
		 * dismiss it twice.
		 */
		private boolean isShowingEditModeWindow = false;
		private CheckBox mCheckAll;
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		}

		/**
		 * Called by the adapter whenever the selection changes. For example, with 3 of 5 rows
		 * checked the label reads "已选3个" and check-all is cleared, while checking all 5 sets it.
		 */
		@Override
		public void onCheck(int count) {
			mCheckCount.setText("已选" + count + "个");
			if (count != mAllAdapter.getCount()) 
				mCheckAll.setChecked(false);
			else
				mCheckAll.setChecked(true);
		}
		public void showEditModeWindow() {
			if (!isShowingEditModeWindow) {
				// Anchored at the bottom across the full width, raised by the navigation bar
				// height so the bar does not cover it.
				mEditModeWindow.showAt(getActivity().getWindow().getDecorView(), 
						Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, DisplayUtils.getNavigationBarHeight(mActivity));
			}
			isShowingEditModeWindow = true;
		}
		
		public void hideEditModeWindow(){
			if (isShowingEditModeWindow) {
				mEditModeWindow.dismiss();
			}
			isShowingEditModeWindow = false;
		}
		/**
		 * Removes every checked station from the collection, then updates the list in place.
		 */
		@Override
		public void onEditModeBtnClick(View view){
			if (mAllAdapter.getCheckedCount()>0) {
				// First gathers the RadioEntry objects at the checked positions, so every position
				// is looked up in the list before anything is removed from it.
				Iterator iter = mAllAdapter.getCheckedPositions().iterator();
				ArrayList<RadioEntry> entries = mAllAdapter.getItems();
				ArrayList<RadioEntry> deleteEntries = new ArrayList<RadioEntry>();
				while (iter.hasNext()) {
					int position =(Integer) iter.next();
					
					RadioEntry radioEntry = entries.get(position);
					// Passes 4 as the source, the same value for which mReceiver skips a full
					// reload.
					CollectManager.getInstance().setCollect(radioEntry,false,4);
					deleteEntries.add(radioEntry);
				}
				for (int i=0;i< deleteEntries.size();i++) {
					// Removes by object, not by index, so earlier removals cannot shift the
					// position of later ones.
					entries.remove(deleteEntries.get(i)); 
				}
				mAllAdapter.setSelectAll(false);
				mAllAdapter.notifyDataSetChanged();
				mCheckCount.setText("已选" + "0" + "个");
				Toast.makeText(getActivity().getApplicationContext(), R.string.fm_has_cancel_collect_radio_tip, Toast.LENGTH_SHORT).show();
				StatsReporter.getInstance(getActivity()).report(5, 0L, 0L, 0, 2);
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_COLLECT_CANCEL));
				
				// With nothing left, the fragment leaves edit mode and closes itself after 300 ms,
				// which gives the toast and the list change time to show first.
				if (entries.size() <= 0) {
					mAllAdapter.setSelectMode(false);
					mEditView.setVisibility(View.GONE);
					mEditHead.setVisibility(View.GONE);
					mAllAdapter.notifyDataSetChanged();
					mCheckAll.setChecked(false);
					hideEditModeWindow();
					new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													finish(true);
												}
											}, 300);
				}
			}else{
				// Pressing the footer button with nothing checked only shows a tip and changes
				// nothing.
				Toast.makeText(getActivity().getApplicationContext(), R.string.fm_no_radio_has_select_tip, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onEditModeWindowDismiss() {
			// performClick runs the cancel branch of onClickImplOnCollectFragment, which leaves
			// select mode and shows the edit button again.
			mEditViewCancel.performClick();
			// The edit button is hidden again if the list is now empty, because the cancel branch
			// shows it regardless.
			if (mAllAdapter.getCount() < 1) {
				mEditView.setVisibility(View.GONE);
			}
		}
		
	  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// mAllAdapter is null until onActivityCreated, so a broadcast that arrives earlier
				// is ignored.
				if("KG_ACTION_COLLECT_DATA".equals(intent.getAction()) && mAllAdapter != null){
					// Changes made elsewhere trigger a full reload, while changes tagged with 4
					// (this page's own removals) only switch to the empty view once nothing is
					// left.
					if(intent.getIntExtra("KG_COLLECT_FROM_WHERE_PAGE", 0)!= 4){
						mAllAdapter.clear();
						mAllAdapter.setExpandedPosition(-1);
						mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
				    	mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
					}else {
						if(mAllAdapter.getCount() == 0){
							showNoRadioView();
						}
					}
				}
			}
		};
		
		@Override
		public void onScreenStateChanged(int newState) {
			super.onScreenStateChanged(newState);
			// On state 1 the footer is hidden, and isShowingEditModeWindow is cleared with it.
			if (newState == 1) {
				hideEditModeWindow();
			}
		};
		
		@Override
		public void onClick(View v) {
			try {
				// The collector call is wrapped so that a failure there cannot stop the click from
				// being handled.
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {}
			onClickImplOnCollectFragment(v);
		}
		
		
		private void registerMineBroadcast() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("KG_ACTION_COLLECT_DATA");
			BroadcastUtils.registerLocal(mReceiver, filter);
		}
		
		public String mPartner = null;

		
		protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
		protected static final int MSG_HANDLER_PRESS_CLICK = 2;
		
		private int mClickCount = 0;
		
	    /**
	     * Turns title-bar taps into a double tap that scrolls to the top. For example, taps 1 and
	     * 2 inside a second give count 2, and 100 ms after the second the list jumps to row 0 and
	     * the count resets.
	     */
	    private Handler mHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            // The count is read before any reset, so the final check below still sees the
	            // value this message was handled with.
	            int count = mClickCount;
	            switch (msg.what) {
	                case MSG_HANDLER_REPEAT_CLICK_MSG:
	                    // a newer click has arrived since this one was posted
	                    if (msg.arg1 != count) {
	                        return;
	                    }
	                    // A third tap within 100 ms raises the count to 3, which makes the pending
	                    // message with arg1 2 stale; only the newest message scrolls.
	                    if (count >= 2) {
	                        //back to top here
	                        if (mAllList != null && mAllList.getCount() > 0) {
	                            mAllList.setSelection(0);
	                        }
	                        resetClickCount();
	                    }
	                    break;
	                case MSG_HANDLER_PRESS_CLICK:
	                    break;
	                default:
	                    return;
	            }
	            //a single press not followed by another one resets the click count
	            if (count == 1) {
	                // The first tap's delayed message arrives after 1000 ms. If no second tap
	                // came, the count resets, so a later tap starts a new pair.
	                resetClickCount();
	            }
	        }
	    };
	    
	    protected void resetClickCount() {
	    	mClickCount = 0;
	    }
	    
	    /**
	     * Only ACTION_DOWN counts as a tap, and moves or releases are ignored.
	     */
	    private void handleTitleTouch(View v, MotionEvent event) {
	    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	            mClickCount++;
	            if (mClickCount == 1) {
	                Message msg = mHandler.obtainMessage(MSG_HANDLER_PRESS_CLICK);
	                msg.what = MSG_HANDLER_PRESS_CLICK;
	                msg.arg1 = mClickCount;
	                // The first tap opens a one-second window for the second one.
	                mHandler.sendMessageDelayed(msg, 1000);
	            } else if (mClickCount > 1) {
	                Message msg = mHandler
	                        .obtainMessage(MSG_HANDLER_REPEAT_CLICK_MSG);
	                msg.what = MSG_HANDLER_REPEAT_CLICK_MSG;
	                msg.obj = v;
	                msg.arg1 = mClickCount;
	                // Later taps wait 100 ms, so a further tap in quick succession replaces this
	                // one before it acts.
	                mHandler.sendMessageDelayed(msg, 100);

	            } 
	            break;

	        default:
	            break;
	    	}
	    }
		
		private void touchMenu(View v, MotionEvent event) {
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            v.setBackgroundResource(R.color.fm_list_item_pressed_color);
	            break;

	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	            v.setBackgroundResource(android.R.color.white);
	            break;
	        case MotionEvent.ACTION_MOVE:

	            int x = (int) event.getX();
	            int y = (int) event.getY();

	            int w = v.getWidth();
	            int h = v.getHeight();


	            if (x < 0 || x > w || y < 0 || y > h) {
	                v.setBackgroundResource(android.R.color.white);
	            } else {
	                v.setBackgroundResource(R.color.fm_list_item_pressed_color);
	            }
	            break;

	        }
	    }
	    
	    View.OnTouchListener popTouch = new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            try {
	                DataCollector.getForeCollector().onTouch(v, event);
	            } catch (Throwable e) {}
	            touchMenu(v, event);
	            return v.onTouchEvent(event);
	        }
	    };

		@Override
		protected void onSkinAllChanged() {
			super.onSkinAllChanged();
		}
		
		private void refreshDrawable() {
			Drawable uncollect = getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon);
			Drawable collect = getResources().getDrawable(R.drawable.fm_list_item_collect_icon);
			Drawable program = getResources().getDrawable(R.drawable.fm_list_item_program_icon);
			Drawable share = getResources().getDrawable(R.drawable.fm_list_item_share_icon);
			Drawable delete = getResources().getDrawable(R.drawable.fm_list_item_delete_icon);
			
			int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
			SkinEngine.getInstance();
			ColorFilter filter = SkinEngine.createTintFilter(color);
			if (uncollect != null) {
				uncollect.setColorFilter(filter);
			}
			if (collect != null) {
				collect.setColorFilter(filter);
			}
			if (program != null) {
				program.setColorFilter(filter);
			}
			if (share != null) {
				share.setColorFilter(filter);
			}
			if (delete != null) {
				delete.setColorFilter(filter);
			}
		}

}
