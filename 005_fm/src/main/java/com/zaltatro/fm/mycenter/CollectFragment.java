/*
 * Shows the user's collected radio stations and lets the user play one or, in edit mode, check
 * several and remove them from the collection. The station list is read from the local database on
 * the background handler (GET_DB_CHANNEL), passed to handleUiMessage as MSG_MINE_RESULT, loaded
 * into CollectAdapter, and used to choose which of the four content layouts is visible. The
 * refresh views and the KG_ACTION_COLLECT_DATA broadcast trigger a reload, while collect callbacks
 * from the playback service only redraw the list. Edit mode links the title edit and cancel
 * buttons, the check-all box, the adapter's checked positions and the bottom EditModeWindow. Quick
 * repeated taps on the title bar, or an action_radio_top broadcast, scroll the list to the top.
 */
package com.zaltatro.fm.mycenter;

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
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * Acts as its own click, check-change, adapter check and edit-window listener, so all of these
 * events arrive at methods of this fragment.
 */
public class CollectFragment extends FmBaseWorkerFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, CollectAdapter.CheckListener,
		EditModeWindow.EditModeListener {
	private View mView;
	private ListView mAllList;
	private CollectAdapter mAllAdapter;
	private static final int GET_DB_CHANNEL = 1;
	private View mMainLayout;
	private View mLoadingLayout;
	private View mRefreshLayout;
	private View mNoRadioLayout;
	private ImageButton mBack;
	private ImageButton mMenu;
	private TextView mTitle;
	private ImageButton mEditView;
	private PlayStateListener playStateListener;
	private CheckBox mCheckAll;
	private TextView mCheckCount;
	private View mEditHead;
	private View mEditViewCancel;
	
	private View mTitleBar;
	/**
	 * Created in onActivityCreated, registered in onResume and unregistered in onPause, so it
	 * reacts to action_radio_top only while the fragment is resumed.
	 */
	private BroadcastReceiver mLoacalBroadcastReceiver;

    // edit mode window
	private EditModeWindow mEditModeWindow;
    // flag
    private boolean isShowingEditModeWindow = false;
    /**
     * Copy of the stored preference, read in onActivityCreated, so that sendApm can check it
     * without reading the preferences again.
     */
    private boolean isSendFMStartAPM;
    
	/**
	 * The index is only handed to setShownIndex; nothing else is set up until the fragment is
	 * attached.
	 */
	public static CollectFragment newInstance(int index) {
		CollectFragment collect = new CollectFragment();
		collect.setShownIndex(index);
		return collect;
	}
	
	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // mView must exist before onActivityCreated, because initView looks up every child view
	    // through it.
	    mView = inflater.inflate(R.layout.fm_fragment_edit, container, false);
		return mView;
	}
	
	private final AdapterView.OnItemClickListener allListener = new AdapterView.OnItemClickListener() {
        public void handleItemClick(AdapterView<?> listView, View view, int position, long arg3) {
			if (!mAllAdapter.isEditMode()) {
				// The click position counts list headers, but the adapter does not: with one
				// header view, a tap at position 3 plays adapter item 2.
				int tempPos = position - mAllList.getHeaderViewsCount();
				playChannel(tempPos, mAllAdapter);
			} else {
				// In edit mode a row tap toggles that row's checkbox instead of starting playback.
				CheckBox ck = (CheckBox) view.findViewById(R.id.fm_item_select);
				ck.toggle();
			}
		}

		@Override
		public void onItemClick(AdapterView listView, View view, int position, long arg3) {
			// A failure in the data collector is swallowed, so it can never stop the row click
			// from being handled.
			try {
				DataCollector.getForeCollector().onClick(view);
			} catch (Throwable e) {
			}
			handleItemClick(listView, view, position, arg3);
		};
	};
	
private final AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch scrolling both call c(), and flinging calls b(), on the object returned
		// by i.a for this fragment.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			i.a(CollectFragment.this).c();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			i.a(CollectFragment.this).c();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			i.a(CollectFragment.this).b();
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
};
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because the adapter setup below needs mAllList, and loadDate
        // needs the adapter and the title views.
        initView();
        mAllAdapter = new CollectAdapter(getActivity(), this, mAllList, 1);
        mAllAdapter.setCheckListener(this);
        mAllList.setAdapter(mAllAdapter);
        mAllList.setOnItemClickListener(allListener);
        mAllList.setOnScrollListener(allScrollListener);
        loadDate();
        // The listener holds the fragment only weakly, so the playback-service registration does
        // not keep it alive; onDestroy removes it.
        this.playStateListener = new PlayStateListener(this);
        KGFmPlaybackServiceUtil.addPlayStateCallback(playStateListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.kugou.fm.locatinchange");
        // mReceiver is set when the field is initialised, so it is non-null by the time it is
        // registered here.
        registerMineBroadcast();
        mLoacalBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent intent) {
				if (intent.getAction().equals("action_radio_top")) {
					mAllList.setSelection(0);
				}
			}
        };
        isSendFMStartAPM = CommonSettingPrefs.getInstance().isFmStartApmSent();
    }
    
	/**
	 * Removing any queued GET_DB_CHANNEL before sending a new one means repeated loads run only
	 * one query.
	 */
	private void loadDate() {
		mTitle.setText("我的收藏");
		showLoadingView();
		mAllAdapter.clearData();
		mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
		mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (null != mEditModeWindow) {
            mEditModeWindow.dismiss();
        }
		// Unregisters both the playback callback and the collect-data receiver, and clears the
		// static window listener so it no longer points at this fragment.
		KGFmPlaybackServiceUtil.removePlayStateCallback(playStateListener);
		if (null != mReceiver) {
			BroadcastUtils.unregisterReceiver(mReceiver);
		}
		EditModeWindow.setEditModeListener(null);
	}

	private void initView() {
		mAllList = (ListView) mView.findViewById(R.id.fm_all_list);
		
		mMainLayout = mView.findViewById(R.id.fm_channel_fragment_content);
		mLoadingLayout = mView.findViewById(R.id.fm_loading_layout);
		mRefreshLayout = mView.findViewById(R.id.fm_refresh_layout);
		mRefreshLayout.setOnClickListener(this);
		mNoRadioLayout = mView.findViewById(R.id.fm_no_radio_layout);
		mBack = (ImageButton) mView.findViewById(R.id.fm_common_title_back_image);
		mTitle = (TextView) mView.findViewById(R.id.fm_common_title_txt);
		mTitleBar = mView.findViewById(R.id.fm_common_title_bar_root);
		// The title bar starts hidden. Its touch listener and the repeat-tap scroll below only
		// take effect if something makes it visible.
		mTitleBar.setVisibility(View.GONE);
		mMenu = (ImageButton) mView.findViewById(R.id.fm_common_title_menu);
		mBack.setOnClickListener(this);
		mMenu.setOnClickListener(this);
        
        mEditView = (ImageButton) mView.findViewById(R.id.fm_common_title_edit);
        mEditViewCancel = (View) mView.findViewById(R.id.fm_common_title_edit_cancel);
        mEditView.setOnClickListener(this);
        mEditViewCancel.setOnClickListener(this);
        
        mEditHead = mView.findViewById(R.id.fm_edit_head);
        mCheckAll = (CheckBox) mView.findViewById(R.id.fm_checkall);
        mCheckAll.setOnCheckedChangeListener(this);
        // The check-all box gets a click listener as well as a check-change listener. Only a click
        // changes the adapter, so onCheck can set the box with setChecked without selecting or
        // clearing every row.
        mCheckAll.setOnClickListener(this);
        mCheckCount = (TextView) mView.findViewById(R.id.fm_checkCount);

        // edit mode window
        mEditModeWindow = new EditModeWindow(mActivity);
        // The edit-window listener is static, so only one fragment can receive its callbacks at a
        // time; onDestroy sets it back to null.
        EditModeWindow.setEditModeListener(this);

		DisplayUtils.fitStatusBar(mView.findViewById(R.id.fm_common_title_bar_root), getActivity());

		mTitleBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean handleTitleTouch(final View v, MotionEvent arg1) {
				// Only ACTION_DOWN is counted. Returning false leaves the event unconsumed. The
				// first tap arms a 1000 ms PRESS_CLICK reset, and each later tap posts a 100 ms
				// REPEAT check tagged with the current count, which mHandler compares with the
				// count when the check runs.
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mClickCount++;
					if (1 == mClickCount) {
						Message msg = mHandler.obtainMessage(MSG_HANDLER_PRESS_CLICK);
						msg.what = MSG_HANDLER_PRESS_CLICK;
						msg.arg1 = mClickCount;
						mHandler.sendMessageDelayed(msg, 1000L);
					} else if (mClickCount > 1) {
						Message msg = mHandler.obtainMessage(MSG_HANDLER_REPEAT_CLICK_MSG);
						msg.what = MSG_HANDLER_REPEAT_CLICK_MSG;
						msg.obj = v;
						msg.arg1 = mClickCount;
						mHandler.sendMessageDelayed(msg, 100);
					}
				}
				return false;
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getForeCollector().onTouch(v, event);
				} catch (Throwable e) {
				}
				boolean result = handleTitleTouch(v, event);
				return result;
			}
		});
	}
    
    private static final int MSG_MINE_RESULT = 0;

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		// 得到收藏的电台数据
		case GET_DB_CHANNEL:
			// Runs on the background handler. It selects rows with type 1, ordered by add_time
			// descending so the most recently collected station comes first, and hands the list to
			// the UI thread.
			ArrayList<RadioEntry> allChannels = new ArrayList<RadioEntry>();
			String selection = "type = ?  ";
			String[] selectionArgs = { "1" };
			String orderBy = String.format("%s desc ", "add_time");
			allChannels = RadioEntryDao.getInstance().query(selection, selectionArgs, orderBy);
			Message message = Message.obtain();
			message.what = MSG_MINE_RESULT;
			message.obj = allChannels;
			sendUiMessage(message);
			break;
		}

	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_MINE_RESULT:
			ArrayList<RadioEntry> collectDatas = (ArrayList<RadioEntry>) msg.obj;
			// A non-empty result shows the edit button and the list and broadcasts load status 1.
			// An empty result hides the edit button and shows the no-radio layout without
			// broadcasting.
			if (collectDatas.size() > 0) {
				mEditView.setVisibility(View.VISIBLE);
				mAllAdapter.setData(collectDatas);
				mAllAdapter.notifyDataSetChanged();
				showMainView();
				sendDataStatusLoaclBroadcast(1);
			} else {
				mEditView.setVisibility(View.GONE);
				showNoRadioView();
			}
			//发送APM事件
			sendApm(collectDatas.size());
			break;
        // These codes are posted by PlayStateListener's collect callbacks. They only redraw the
        // current rows and never reload from the database.
        case 13140:
        case 13141:
        case 13144:
        case 13145:
        	adapterNotifyDataSetChanged();
            break;
		}

	}
	private void sendApm(int count){
		// The sent flag is stored in CommonSettingPrefs, so fragments created after it is stored skip
		// this report. An empty list adds the local error code before the report ends.
		if(isSendFMStartAPM==false){
			if(count<=0){
				ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_local",String.valueOf(10002));
			}
			ApmForegroundModel.getInstance().finish("41014");
			CommonSettingPrefs.getInstance().setFmStartApmSent(true);
			isSendFMStartAPM = true;
		}
		
	}
	private void sendDataStatusLoaclBroadcast(int status) {
		// The status value is stored under an extra key with the same string as the action.
		Intent titleIntent = new Intent("kg_action_radio_fm_load_status");
		titleIntent.putExtra("kg_action_radio_fm_load_status", status);
		BroadcastUtils.send(titleIntent);
	}

	/**
	 * Each show method makes exactly one of the loading, refresh, main and no-radio layouts
	 * visible and hides the other three.
	 */
	private void showLoadingView() {
		mLoadingLayout.setVisibility(View.VISIBLE);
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

	public void onClickImplOnCollectFragment(View v) {
		int id = v.getId();
		// Both refresh targets reload the same way as loadDate, with the same removal of any
		// queued GET_DB_CHANNEL, but only if the background handler exists.
		if (id == R.id.fm_refresh_layout) {// 刷新按钮
			showLoadingView();
			if (null != mBackgroundHandler) {
				mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
				mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
			}
		} else if (id == R.id.fm_no_radio_layout) { // 没有收藏的电台的刷新按钮
			showLoadingView();
			if (null != mBackgroundHandler) {
				mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
				mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
			}
		}  else if (id == R.id.fm_common_title_back_image) { // 返回
			finish(true);
		} else if (id == R.id.fm_common_title_edit) { // 编辑
			mAllAdapter.setEditMode(true);
			mEditView.setVisibility(View.GONE);
			mEditHead.setVisibility(View.VISIBLE);
			// A selected position of -1 is passed so that no row keeps a selection highlight while
			// checkboxes are shown.
			mAllAdapter.setSelectedPosition(-1);
			mAllAdapter.notifyDataSetChanged();
            this.showEditModeWindow();
            //统计编辑次数
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_COLLECT_EDIT));
		} else if (id == R.id.fm_common_title_edit_cancel) { // 完成
			mAllAdapter.setEditMode(false);
			mEditView.setVisibility(View.VISIBLE);
			mEditHead.setVisibility(View.GONE);
			mAllAdapter.notifyDataSetChanged();
			// Unchecking the box in code does not clear the adapter's checks, because the adapter
			// is changed only from the check-all click handler.
			mCheckAll.setChecked(false);
            this.hideEditModeWindow();
		} else if (id == R.id.fm_common_title_menu) { // 菜单
			showMenu(true);
		} else if (id == R.id.fm_checkall) { // 全选
			// CheckBox toggles its state before the click listener runs, so isChecked already
			// holds the new state here. The text shows the adapter's count after the change.
			mAllAdapter.setAllChecked(mCheckAll.isChecked());
			mAllAdapter.notifyDataSetChanged();
			mCheckCount.setText("已选" + mAllAdapter.getCheckedCount() + "个");
		}
	}

	private void playChannel(int tempPosition, CollectAdapter adapter) {
		// Plays through PlayDataManager only when isIpForbidden returns true; otherwise it shows
		// the tip with code 1010.
		if (!IpCheckHelper.isIpForbidden()) {
			IpCheckHelper.showForbiddenTip(1010);
		} else {
			PlayDataManager.getInstance().play(
					getActivity(), adapter.getPlayList(), tempPosition);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_radio_top");
		BroadcastUtils.registerLocal(mLoacalBroadcastReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		BroadcastUtils.unregisterReceiver(mLoacalBroadcastReceiver);
	}

    /**
     * REPEAT_CLICK shares the value 0 with MSG_MINE_RESULT without conflict, because these codes
     * are sent only to mHandler and never reach handleUiMessage.
     */
    protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
    protected static final int MSG_HANDLER_PRESS_CLICK = 2;

	private void adapterNotifyDataSetChanged() {
		mAllAdapter.notifyDataSetChanged();
	}

	/**
	 * Touch listener that gives the touched view a pressed background, then passes the event to
	 * the view's own onTouchEvent so normal click handling still happens.
	 */
	View.OnTouchListener popTouch = new View.OnTouchListener() {
		public boolean handlePopTouch(View v, MotionEvent event) {
			touchMenu(v, event);
			return v.onTouchEvent(event);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				DataCollector.getForeCollector().onTouch(v, event);
			} catch (Throwable e) {
			}
			return handlePopTouch(v, event);
		}
	};

	private void touchMenu(View v, MotionEvent event) {
		// The mask removes the pointer-index bits, so multi-touch actions still match the plain
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.color.fm_list_item_pressed_color);
			break;
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int width = v.getWidth();
			int height = v.getHeight();
			// A move that leaves the view's bounds drops the pressed look. For a view 100 px wide,
			// x = 120 turns it white, and moving back to x = 50 makes it pressed again.
			if (x < 0 || x > width || y < 0 || y > height) {
				v.setBackgroundResource(android.R.color.white);
			} else {
				v.setBackgroundResource(R.color.fm_list_item_pressed_color);
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			v.setBackgroundResource(android.R.color.white);
			break;
		}
	}
	
	// for check uncheck
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onCheck(int count) {
		mCheckCount.setText("已选" + count + "个");
		// The check-all box follows the adapter: with 3 rows, 3 checked sets it, while 2 checked
		// clears it. Zero checks with zero rows also counts as all checked.
		if (count != mAllAdapter.getCount()) {
			mCheckAll.setChecked(false);
		} else {
			mCheckAll.setChecked(true);
		}

	}
    public void showEditModeWindow() {
        // The flag stops show from being called again while the window is already up.
        if (!isShowingEditModeWindow) {
            // Anchored to the bottom of the decor view across the full width, raised by the bottom
            // offset (the navigation bar height).
            mEditModeWindow.show(getActivity().getWindow().getDecorView(), Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0 + DisplayUtils.getNavigationBarHeight(mActivity));
        }
        isShowingEditModeWindow = true;
    }
    
    public void hideEditModeWindow() {
        if (isShowingEditModeWindow) {
            mEditModeWindow.dismiss();
        }
        isShowingEditModeWindow = false;
    }
    
    public String mPartner = null;
	@Override
	public void onEditModeBtnClick(View view) {
		if (mAllAdapter.getCheckedCount() > 0) {
			// Positions are gathered into a separate list and the entries are removed afterwards
			// by object. Removing by index inside the loop would shift the later checked positions
			// onto the wrong rows.
			Iterator<Integer> it = mAllAdapter.getCheckedPositions().iterator();
			ArrayList<RadioEntry> radios = mAllAdapter.getRadioList();
			RadioEntry radio;
			int pos;
			ArrayList<RadioEntry> collectRemoveList = new ArrayList<RadioEntry>();
			while (it.hasNext()) {
				pos = it.next();
				radio = radios.get(pos);
				// The 4 passed here is the same page index that mReceiver treats as not needing a
				// database reload.
				CollectManager.getInstance().setCollect(radio, false, 4);
				collectRemoveList.add(radio);
			}
			for (int i = 0; i < collectRemoveList.size(); i++) {
				radios.remove(collectRemoveList.get(i));
			}
			mAllAdapter.setAllChecked(false);
			mAllAdapter.notifyDataSetChanged();
			mCheckCount.setText("已选0个");
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.fm_has_cancel_collect_radio_tip, Toast.LENGTH_SHORT)
					.show();
			// 统计取消收藏
			StatsReporter.getInstance(getActivity()).report(5, 0L, 0L, 0, 2);
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
					TraceEvents.FM_COLLECT_CANCEL));
			// When the last station has been removed, edit mode is closed and the fragment
			// finishes after 300 ms.
			if (radios.size() <= 0) {
				mAllAdapter.setEditMode(false);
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
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.fm_no_radio_has_select_tip, Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onEditModeWindowDismiss() {
		// Clicking the cancel view runs the normal done path, which leaves edit mode, unchecks
		// check-all and hides the window. The edit button is then hidden again if the list is now
		// empty.
		mEditViewCancel.performClick();
		if(mAllAdapter.getCount() <1 ){
			mEditView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onScreenStateChanged(int state) {
		super.onScreenStateChanged(state);
		// Only state 1 closes the edit window; other states change nothing here.
		if (state == 1) {
			hideEditModeWindow();
		}
	}
	
	private void registerMineBroadcast() {
		IntentFilter mgmFilter = new IntentFilter();
		mgmFilter.addAction("KG_ACTION_COLLECT_DATA");
		BroadcastUtils.registerLocal(mReceiver, mgmFilter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("KG_ACTION_COLLECT_DATA".equals(intent.getAction())) {
				if (mAllAdapter == null) {
					return;
				}
				// A missing extra reads as 0, which triggers a full reload. Only index 4 skips the
				// reload and just shows the empty view if the adapter has no rows.
				int pageIndex = intent.getIntExtra(
						"KG_COLLECT_FROM_WHERE_PAGE", 0);
				if (pageIndex != 4) {
					mAllAdapter.clearData();
					mAllAdapter.setSelectedPosition(-1);
					mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
					mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
				} else {
					if (mAllAdapter.getCount() == 0) {
						showNoRadioView();
					}
				}
			}
		}
	};
    /**
     * Passes playback-service collect callbacks on to the fragment as UI messages, giving each
     * callback its own code. Play start and pause are ignored.
     */
    private static class PlayStateListener extends EmptyPlayerCallback {
       private WeakReference<CollectFragment> fragmentRef;

       public PlayStateListener(CollectFragment fragment) {
           fragmentRef = new WeakReference<CollectFragment>(fragment);
       }
       @Override
       public void onPlayStarted() throws RemoteException {
       }

       @Override
       public void onPlayPaused() throws RemoteException {
       }

       @Override
       public void onCollectChanged() throws RemoteException {
           // After the fragment has been collected, the callback does nothing.
           CollectFragment fragment = fragmentRef.get();
           if (fragment != null) {
               fragment.sendEmptyUiMessage(13140);
           }
       }

	@Override
	public void onCollectUpdated() throws RemoteException {
		CollectFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment
					.sendEmptyUiMessage(13144);
		}
	}

	@Override
	public void onCollectProgress(int position, int duration)
			throws RemoteException {
		CollectFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment
					.sendEmptyUiMessage(13145);
		}
	}

	@Override
	public void onCollectDeleted() throws RemoteException {
		CollectFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment
					.sendEmptyUiMessage(13141);
		}
	}
}
    protected void resetClickCount() {
        mClickCount = 0;
    }
    /**
     * Number of title-bar touch-downs in the current tap run. It is set back to 0 after a repeat
     * scroll, or by the delayed single-press check.
     */
    private int mClickCount = 0;
    
    private Handler mHandler =  new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HANDLER_REPEAT_CLICK_MSG: {
                // A REPEAT message only acts if no newer tap arrived after it was posted. With two
                // fast taps, the check tagged 2 finds a count of 2, scrolls to row 0 and resets.
                // With a third tap, the check tagged 2 is dropped and the one tagged 3 acts.
                if (msg.arg1 == mClickCount) {
                    // repeated taps on the title bar scroll the list back to the top
                    if (mClickCount >= 2) {
                    	if (mAllList != null && mAllList.getCount()>0) {
                        	mAllList.setSelection(0);
                        }
                        resetClickCount();
                    }
                } else {
                    return;
                }
            }
                // falls through
            case MSG_HANDLER_PRESS_CLICK:
                // Resets a lone tap after its 1000 ms window. If a repeat run already reset the
                // count to 0, this does nothing.
                if (1 == mClickCount) {
                    resetClickCount();
                }
                break;
                
             default:
                 break;
            }
        };
    };

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
	}

	private void refreshDrawable() {
		Drawable uncollect = getResources().getDrawable(
				R.drawable.fm_list_item_uncollect_icon);
		Drawable collect = getResources().getDrawable(
				R.drawable.fm_list_item_collect_icon);
		Drawable program = getResources().getDrawable(
				R.drawable.fm_list_item_program_icon);
		Drawable share = getResources().getDrawable(
				R.drawable.fm_list_item_share_icon);
		Drawable delete = getResources().getDrawable(
				R.drawable.fm_list_item_delete_icon);

		// Tints the five list-item icons with the skin's common-widget color. Each icon is tinted
		// only if loading it returned non-null.
		int color = SkinEngine.getInstance()
				.getColorByType(SkinColorType.COMMON_WIDGET);
		ColorFilter filter = SkinEngine.createTintFilter(color);
		if (null != uncollect) {
			uncollect.setColorFilter(filter);
		}
		if (null != collect) {
			collect.setColorFilter(filter);
		}
		if (null != program) {
			program.setColorFilter(filter);
		}
		if (null != share) {
			share.setColorFilter(filter);
		}
		if (null != delete) {
			delete.setColorFilter(filter);
		}
	}
	@Override
	public void onClick(View v) {
		try {
			// Collector failures are swallowed so that click handling below always runs.
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onClickImplOnCollectFragment(v);
		
	}
}
