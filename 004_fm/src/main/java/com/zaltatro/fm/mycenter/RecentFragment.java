/*
 * Shows the recently played radio stations (rows of type 2 in the radio entry table, newest
 * first), plays a tapped station, and offers an edit mode for deleting entries. Loads start from
 * loadDate, the refresh views or the KG_ACTION_RECENT_DATA broadcast, which queue GET_DB_CHANNEL
 * on mBackgroundHandler; handleBackgroundMessage queries the DAO and returns the list as
 * MSG_MINE_RESULT to handleUiMessage, which fills the adapter and picks one of four layouts. Edit
 * mode is shared state spread over the adapter's select mode, the mEditHead and mEditView
 * visibility, and the EditModeFooter popup, which calls back through the static listener set in
 * initView. Playback callbacks arrive through PlayStateListener and only trigger an adapter
 * redraw, and a double tap on the title bar scrolls the list to the top.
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
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.modulefm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.settings.CommonSettingPrefs;

public class RecentFragment extends FmBaseWorkerFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, FmMineAdapter.OnCheckListener, EditModeFooter.EditModeListener {

    /**
     * The "what" of the UI message that carries the queried list from handleBackgroundMessage to
     * handleUiMessage.
     */
    private static final int MSG_MINE_RESULT = 0;

    /**
     * The "what" of the message queued on mBackgroundHandler to run the database query. Every
     * sender removes pending copies first, so several reload requests in a row collapse into one
     * query.
     */
    private static final int GET_DB_CHANNEL = 1;
    private ListView mAllList;
    private View mMainLayout;
    private View mLoadingLayout;
    private View mRefreshLayout;
    private View mNoRadioLayout;

    private ImageButton mBack;
    private TextView mTitle;

    private View mTitleBar;
    private ImageButton mMenu;
    
    private ImageButton mEditView;
    private View mEditViewCancel;
    private View mEditHead;
    private CheckBox mCheckAll;
    private TextView mCheckCount;
    private FmMineAdapter mAllAdapter;
    private PlayStateListener playStateListener;
    private View mView;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mLoacalBroadcastReceiver;
    private EditModeFooter mEditModeWindow;

    /**
     * Row taps play the station in normal mode. In select mode they only flip the row's checkbox.
     */
    private final AdapterView.OnItemClickListener allListener = new AdapterView.OnItemClickListener() {

		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            try {
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable e) {
            }

            if (!mAllAdapter.isSelectMode()) {
            	// The position from the ListView counts header views, while the adapter's entries
            	// do not. With one header, a tap on the first station arrives as 1 and becomes
            	// index 0.
            	position = position - mAllList.getHeaderViewsCount();
                playChannel(position, (FmMineAdapter) mAllAdapter);
            } else {
                // In select mode a tap anywhere on the row acts like tapping its checkbox, so the
                // adapter's own check handling runs as if the box were clicked.
                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.fm_item_select);
                checkBox.toggle();
            }
        }
    };
    /**
     * Keeps image loading from competing with fast scrolling. Glide requests pause only during a
     * fling and resume once the list is touched or idle.
     */
    private final AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	Glide.with(RecentFragment.this).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	Glide.with(RecentFragment.this).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	Glide.with(RecentFragment.this).pauseRequests();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Gives a view a pressed-colour effect through touchMenu while keeping its normal behaviour.
     */
    View.OnTouchListener popTouch = new View.OnTouchListener() {
        @Override
		public boolean onTouch(View v, MotionEvent event) {
            try {
                DataCollector.getForeCollector().onTouch(v, event);
            } catch (Throwable e) {
            }
        	
        	touchMenu(v, event);
        	
            // Passing the event on to the view's own onTouchEvent keeps its click handling
            // working. The background change is only visual.
            return v.onTouchEvent(event);
        }
    };

    /**
     * The page index is stored through the base fragment's setShownIndex. No arguments bundle is
     * used.
     */
    public static RecentFragment newInstance(int pageIndex) {
        RecentFragment fragment = new RecentFragment();
        fragment.setShownIndex(pageIndex);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fm_fragment_recent, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView has to run first because the adapter below needs mAllList, and loadDate writes
        // to mTitle and the layout views.
        super.onActivityCreated(savedInstanceState);
        initView();

        // The adapter is created before loadDate runs, because loadDate clears it and the query
        // result is added to it.
        mAllAdapter = new FmMineAdapter(getActivity(), this, mAllList, 2);
        mAllAdapter.setCheckListener(this);
        mAllList.setAdapter(mAllAdapter);
        mAllList.setOnItemClickListener(allListener);
        mAllList.setOnScrollListener(allScrollListener);

        //首次进入
        loadDate();

        // The listener holds the fragment only weakly and is removed again in onDestroy.
        playStateListener = new PlayStateListener(this);
        KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("android.kugou.fm.locatinchange");
        registerMineBroadcast();
        // Handles two local actions: "action_radio_top" jumps to the first row.
        // "KG_RECENT_FROM_WHERE_PAGE" with extra value 1 shows the empty view when the adapter has
        // no items. The receiver is registered only between onResume and onPause.
        mLoacalBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getAction();
				if(action.equals("action_radio_top")){
					
	                mAllList.setSelection(0);
				}else if(action.equals("KG_RECENT_FROM_WHERE_PAGE")){
	                int openPage = intent.getIntExtra("KG_RECENT_FROM_WHERE_PAGE", 0);
	                if(openPage == 1){
		                if(mAllAdapter.getItems().size() == 0){
		                	showNoRadioView();
		                }
	                }
				}
			}
		};
    }

    /**
     * Runs on first entry. It shows the spinner and empties the list before queuing the query, so
     * stale rows are not shown while the new result is loading.
     */
    private void loadDate() {
        mTitle.setText("最近收听");
        showLoadingView();
        mAllAdapter.clear();
        mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
        mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down what onActivityCreated and initView set up: the footer popup, the playback
        // listener and the data-change receiver. The local receiver is already released in
        // onPause.
        if (mEditModeWindow != null) {
            mEditModeWindow.dismiss();
        }
        KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
        if (mReceiver != null) {
            BroadcastUtils.unregisterReceiver(mReceiver);
        }
        // EditModeFooter keeps its listener in a static, so it is cleared here. Otherwise the
        // class would still point at this destroyed fragment.
        EditModeFooter.setListener(null);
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
        mTitleBar.setVisibility(View.GONE);
        mMenu = (ImageButton) mView.findViewById(R.id.fm_common_title_menu);
        mBack.setOnClickListener(this);
        mMenu.setOnClickListener(this);

        mEditView = (ImageButton) mView.findViewById(R.id.fm_common_title_edit);
        mEditViewCancel = mView.findViewById(R.id.fm_common_title_edit_cancel);
        mEditView.setOnClickListener(this);
        mEditViewCancel.setOnClickListener(this);
        mEditHead = mView.findViewById(R.id.fm_edit_head);
        mCheckAll = (CheckBox) mView.findViewById(R.id.fm_checkall);
        mCheckAll.setOnCheckedChangeListener(this);
        mCheckAll.setOnClickListener(this);
        mCheckCount = (TextView) mView.findViewById(R.id.fm_checkCount);

        // The footer popup is created once per view setup. The static listener sends its button
        // and dismiss events back to onEditModeBtnClick and onEditModeWindowDismiss.
        mEditModeWindow = new EditModeFooter(mActivity);
        EditModeFooter.setListener(this);

        DisplayUtils.fitStatusBar(mView.findViewById(R.id.fm_common_title_bar_root), getActivity());

        // Double-tap detection. Each ACTION_DOWN raises mClickCount. The first tap schedules a
        // 1000 ms timeout, and each later tap schedules a 100 ms check tagged with the count at
        // that moment. mHandler acts only if no newer tap has arrived in the meantime.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
            public boolean onTouch(final View v, MotionEvent event) {
                try {
                    DataCollector.getForeCollector().onTouch(v, event);
                } catch (Throwable e) {
                }

                Message msg = null;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mClickCount++;
                    // If this tap is the first, its delayed message resets the count after one
                    // second when no second tap followed. A single tap therefore does nothing
                    // visible.
                    if (mClickCount == 1) {
                        msg = mHandler.obtainMessage(MSG_HANDLER_PRESS_CLICK);
                        msg.what = MSG_HANDLER_PRESS_CLICK;
                        msg.arg1 = mClickCount;
                        mHandler.sendMessageDelayed(msg, 1000L);
                    } else if (mClickCount > 1) {
                        // For example, taps at 0 ms and 300 ms make the count 2. A check with arg1
                        // 2 is queued for 400 ms, finds the count still 2, scrolls to the top and
                        // resets. The timeout at 1000 ms then sees 0 and does nothing.
                        msg = mHandler.
                                obtainMessage(MSG_HANDLER_REPEAT_CLICK_MSG);
                        msg.what = MSG_HANDLER_REPEAT_CLICK_MSG;
                        msg.obj = v;
                        msg.arg1 = mClickCount;
                        mHandler.sendMessageDelayed(msg, 100L);
                    }
                    break;
                default:
                    break;
                }
                // Returning false leaves the event to the title bar itself. Only ACTION_DOWN is
                // counted here, so the rest of the gesture is not needed.
                return false;
            }
        });
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Only GET_DB_CHANNEL is handled. The result always goes back through sendUiMessage, even
        // when it is empty, so the UI can leave the loading state.
        switch (msg.what) {
        case GET_DB_CHANNEL:
        	ArrayList<RadioEntry> data = new ArrayList<RadioEntry>();
        	//type	类型 2-最近收听
        	String selection = "type = ?  ";
        	// Type "2" limits the query to the recent-listening rows. The delete in
        	// onEditModeBtnClick uses the same type value.
        	String[] selectionArgs = {"2"};
        	// Sorting by add_time descending puts the most recently added station first.
        	String order = String.format("%s desc ", "add_time");
            data = RadioEntryDao.getInstance().query(selection,selectionArgs, order);
            Message result = Message.obtain();
            result.what = MSG_MINE_RESULT;
            result.obj = data;
            sendUiMessage(result);
            break;
        default:
            break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case MSG_MINE_RESULT:
            ArrayList<RadioEntry> data = (ArrayList<RadioEntry>) msg.obj;
            // A non-empty result fills the list. The edit button stays hidden while the edit
            // header is showing, so it does not appear during select mode.
            if (data.size() > 0) {
                mAllAdapter.addItems(data);
                mAllAdapter.notifyDataSetChanged();
                showMainView();
                if(mEditHead.getVisibility() == View.VISIBLE){
                	mEditView.setVisibility(View.GONE);
                }else{
                	mEditView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no stations there is nothing to edit, so the edit button is hidden along
                // with switching to the empty view.
                mEditView.setVisibility(View.GONE);
                showNoRadioView();
            }

            // Reported on every load, but sendApm only acts on the first one ever recorded.
            sendApm(data.size());
            break;
        // 播放状态回调
        case 13140:
        // These codes come from PlayStateListener: 13140 on play, 13141 on pause, 13144 on
        // completion and 13145 on error. Each one only redraws the rows against the new playback
        // state.
        case 13141:
        case 13144:
        case 13145:
            adapterNotifyDataSetChanged();
            break;
        default:
            break;
        }
    }


    private void sendApm(int listSize) {
        // A persisted flag makes this run once. The "41014" record is finished with error code
        // 10004 added when the first load came back empty, and the flag is then set so later loads
        // skip it.
        if (!CommonSettingPrefs.getInstance().isFmStartApmSent()) {

            // 本地数据状态
            if (listSize <= 0) {
                ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_local",
                        String.valueOf(10004));
            }
            ApmForegroundModel.getInstance().finish("41014");
            CommonSettingPrefs.getInstance().setFmStartApmSent(true);
        }
    }

    /**
     * The four show methods each make exactly one of the loading, refresh, main and empty layouts
     * visible and hide the other three.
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

    /**
     * All click handling, dispatched by view id after onClick has reported the click.
     */
    public void onClickImplOnRecentFragment(View v) {

        int i = v.getId();
        // The refresh and empty-view branches repeat loadDate's query without clearing the
        // adapter. The null check skips the query if the background handler is not available.
        if (i == R.id.fm_refresh_layout) {
            // 重新加载数据
        	showLoadingView();
            if (mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }

        } else if (i == R.id.fm_no_radio_layout) {
            // 重新加载数据
            showLoadingView();
            if (mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }

        } else if (i == R.id.fm_common_title_back_image) {
            finish(true);

        } else if (i == R.id.fm_common_title_edit) {
            // Entering edit mode puts the adapter into select mode, swaps the edit button for the
            // edit header, redraws the rows and shows the footer popup.
            mAllAdapter.setSelectMode(true);

            mEditView.setVisibility(View.GONE);
            mEditHead.setVisibility(View.VISIBLE);

            mAllAdapter.notifyDataSetChanged();
            showEditModeWindow();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_RECENT_EDIT));
        } else if (i == R.id.fm_common_title_edit_cancel) {
            // Leaving edit mode reverses the entry steps. Unchecking "select all" keeps the header
            // from showing a stale state next time.
            mAllAdapter.setSelectMode(false);

            mEditView.setVisibility(View.VISIBLE);
            mEditHead.setVisibility(View.GONE);

            mAllAdapter.notifyDataSetChanged();
            mCheckAll.setChecked(false);
            hideEditModeWindow();
        } else if (i == R.id.fm_common_title_menu) {
        	showMenu(true);
        } else if (i == R.id.fm_checkall) {
            // By the time this click listener runs, the checkbox has already toggled, so
            // isChecked() is the new state. The adapter selects or clears every row to match, and
            // the count label is refreshed.
            mAllAdapter.setSelectAll(mCheckAll.isChecked());
            mAllAdapter.notifyDataSetChanged();
            mCheckCount.setText("已选" + mAllAdapter.getCheckedCount() + "个");
        }
    }

    private void playChannel(int position, FmMineAdapter adapter) {
        // Where the IP check forbids playing, its tip shows and nothing is tracked or played.
        if (!IpCheckHelper.isIpForbidden()) {
        	IpCheckHelper.showForbiddenTip(1010);
        	return;
		}
        // A station change is tracked only if the player is busy with a different station, or if
        // it is idle. The play call below runs in both cases.
        if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()) {
        	//点击的是否是同一个频道
            RadioEntry selectEntry = (RadioEntry) adapter.getEntries().get(position);
            // Keys are compared with !=, so they are matched by value here.
            if (selectEntry.getKey() != KGFmPlaybackServiceUtil.getCurrentRadioId()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_CHANNEL));
            } 
        } else {
        	//非播放状态下，点击按钮
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_CHANNEL));
        }
        // The whole entry list and the tapped index are passed, so playback starts at that station
        // within the recent list.
        PlayDataManager.getInstance().play(getActivity(), adapter.getEntries(), position);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The local receiver is registered here and released in onPause. Its broadcasts therefore
        // only reach a resumed fragment.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_radio_top");
        filter.addAction("KG_RECENT_FROM_WHERE_PAGE");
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
     * Passes playback events on as UI message codes for handleUiMessage. Buffering events are
     * ignored.
     */
    private static class PlayStateListener extends EmptyPlayerCallback {
        /**
         * A weak reference, so the registered listener does not keep the fragment alive. Every
         * callback checks for null before sending.
         */
        private WeakReference<RecentFragment> fragmentRef;

        public PlayStateListener(RecentFragment fragment) {
            super();
            fragmentRef = new WeakReference<RecentFragment>(fragment);
        }

        @Override
        public void onBuffering() throws RemoteException {
        }

        @Override
        public void onBufferingEnd() throws RemoteException {
        }

        @Override
        public void onPlay() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13140);
            }
        }

        @Override
        public void onCompletion() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13144);
            }

        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment
                        .sendEmptyUiMessage(13145);
            }
        }

        @Override
        public void onPause2() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13141);
            }
        }
    }

    /**
     * This value is also used by MSG_MINE_RESULT, but the two are handled by different handlers
     * (mHandler here, handleUiMessage there), so they do not collide.
     */
    protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
    protected static final int MSG_HANDLER_PRESS_CLICK = 2;
	public String mPartner = null;
	
	private int mClickCount = 0;

    /**
     * Handles the delayed messages from the title-bar touch listener. It compares each message's
     * arg1 with the current mClickCount.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            int clickCount = mClickCount;
            int arg = msg.arg1;

            switch (msg.what) {
            case MSG_HANDLER_REPEAT_CLICK_MSG:
                // A message is stale when more taps arrived after it was queued. For taps at 0,
                // 300 and 350 ms, the check tagged 2 sees a count of 3 and is ignored, and the one
                // tagged 3 scrolls.
                if (arg == clickCount) {
                    // 当最后发送的消息里的点击数目与当前点击数目一致时才去处理消息
                    if (clickCount >= 2) {
                        // 双击回到列表顶部
                        if (mAllList != null && mAllList.getCount() > 0) {
                            // The empty-list guard avoids scrolling a list that has no rows.
                            mAllList.setSelection(0);
                        }
                        resetClickCount();

                    }
                }
                break;
            case MSG_HANDLER_PRESS_CLICK:
                // Resets only when the count is still 1 after the one-second wait. A count already
                // reset by a double tap, or raised by a second tap, is left alone.
                if (clickCount == 1) {
                    // 单击事件
                    resetClickCount();
                }
                break;
            }
        }
    };

    // 重置点击次数
    protected void resetClickCount() {
        // Called after a handled double tap or an expired single tap, so the next tap starts a
        // fresh sequence.
        mClickCount = 0;
    }
    
    /**
     * Registered once from onActivityCreated and unregistered in onDestroy, so this reload
     * listener stays active even while the fragment is paused.
     */
    private void registerMineBroadcast() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The list is cleared and requeried. onEditModeBtnClick sends this same action
                // after deleting, so this fragment also reloads from the database.
                if ("KG_ACTION_RECENT_DATA".equals(intent.getAction())) {
                    if (mAllAdapter != null) {
                        mAllAdapter.clear();
                        mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                        mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("KG_ACTION_RECENT_DATA");
        BroadcastUtils.registerLocal(mReceiver, filter);
    }
    
	/**
	 * Left empty on purpose: programmatic setChecked calls in onCheck and the cancel path land
	 * here, while "select all" itself is handled in the click branch for fm_checkall.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	/**
	 * Called with the number of checked rows. "Select all" is shown as checked only when every row
	 * is checked, for example 5 of 5, and unchecked at 4 of 5.
	 */
	@Override
	public void onCheck(int count) {
		
        mCheckCount.setText("已选" + count + "个");
        if (count != mAllAdapter.getCount()) {
        	mCheckAll.setChecked(false);
        } else {
        	mCheckAll.setChecked(true);
        }
	}

	/**
	 * Tracks the footer popup's state so show and hide each act only on a real change.
	 */
	private boolean isShowingEditModeWindow = false;

	public void showEditModeWindow() {
		// The popup is attached to the window's decor view at the bottom, filling the full width.
		if (!isShowingEditModeWindow) {
			mEditModeWindow.showAt(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		}
		isShowingEditModeWindow = true;
	}

	public void hideEditModeWindow() {
		if (isShowingEditModeWindow) {
			mEditModeWindow.dismiss();
		}
		isShowingEditModeWindow = false;
	}

	@Override
	public void onEditModeBtnClick(View v) {
		// With nothing checked, only a tip is shown. Otherwise each checked row is deleted from
		// the database by key and type 2 and then removed from the list.
		if (mAllAdapter.getCheckedCount() > 0) {
			Iterator iterator = mAllAdapter.getCheckedPositions().iterator();
			ArrayList<RadioEntry> data = mAllAdapter.getItems();
			ArrayList<RadioEntry> delData = new ArrayList<RadioEntry>();
			while (iterator.hasNext()) {
				// The entries are read by position while the list is still unchanged. Removal
				// happens afterwards, so the positions stay valid during the loop.
				int position = (Integer) iterator.next();
				RadioEntry entry = data.get(position);
				String selection = "key = ? and type = ? ";
				String[] selectionArgs = {String.valueOf(entry.getKey()),String.valueOf(2)};
				RadioEntryDao.getInstance().delete(selection, selectionArgs);
				delData.add(entry);
			}

			// Removal is by entry, not index. For checked positions {0, 2} in [A, B, C], removing
			// index 0 first would shift C to index 1, while removing A and C by value leaves [B].
			for (int i = 0; i < delData.size(); i++) {
				data.remove(delData.get(i));
			}
			// The selection is cleared after deleting, so the count label can be reset to zero.
			mAllAdapter.setSelectAll(false);
			mAllAdapter.notifyDataSetChanged();
			mCheckCount.setText("已选0个");

			Toast.makeText(getActivity().getApplicationContext(),
					R.string.fm_has_delete_chosed_radio_tip, Toast.LENGTH_SHORT)
					.show();
			// Tells listeners that the recent data changed. This fragment's own mReceiver reacts
			// too, reloading the list from the database.
			BroadcastUtils.send(new Intent("KG_ACTION_RECENT_DATA"));

			 BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_RECENT_DELETE));

			// When every station was deleted, edit mode is left and the edit button is hidden,
			// because there is nothing left to edit. The page closes after a 300 ms delay.
			if (data.size() <= 0) {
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
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.fm_no_radio_has_select_tip, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Closing the footer popup runs the cancel button's click path, so leaving edit mode always
	 * follows the same steps.
	 */
	@Override
	public void onEditModeWindowDismiss() {
		mEditViewCancel.performClick();
		// Cancel makes the edit button visible again, so it is hidden here when the list is empty.
		if (mAllAdapter.getCount() < 1) {
			mEditView.setVisibility(View.GONE);

		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Only screen state 1 closes the footer popup.
		if (screenState == 1) {

			hideEditModeWindow();
		}
	}

    private void touchMenu(View view, MotionEvent event) {
    	// Masking with ACTION_MASK removes the pointer index, so a down or up from any pointer
    	// matches these cases.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundResource(R.color.fm_list_item_pressed_color);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			view.setBackgroundResource(android.R.color.white);
			break;
		case MotionEvent.ACTION_MOVE:
			int position_x = (int)event.getX();
			int position_y = (int)event.getY();
			int width = view.getWidth();
			int height = view.getHeight();
			// Moving outside the view's bounds clears the pressed colour. For a view 300 wide, x =
			// -5 or x = 310 turns it white, and moving back inside restores the pressed colour.
			if (position_x < 0 || position_x > width || position_y < 0 || position_y > height) {
				view.setBackgroundResource(android.R.color.white);
			} else {
				view.setBackgroundResource(R.color.fm_list_item_pressed_color);
			}
			
			break;
		}
    }
    
    @Override
    protected void onSkinAllChanged() {
    	super.onSkinAllChanged();
    }
    
    private void refreshDrawable() {
		
    	// Loads five list icons and tints each one with the skin's COMMON_WIDGET colour. Icons
    	// that fail to load are skipped.
    	Drawable add = this.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon);
    	Drawable del = this.getResources().getDrawable(R.drawable.fm_list_item_collect_icon);
    	Drawable detail = this.getResources().getDrawable(R.drawable.fm_list_item_program_icon);
    	Drawable share = this.getResources().getDrawable(R.drawable.fm_list_item_share_icon);
    	Drawable delete = this.getResources().getDrawable(R.drawable.fm_list_item_delete_icon);
    	
		int mSkinColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		ColorFilter filter = SkinEngine.createTintFilter(mSkinColor);

		if (add != null) {
			add.setColorFilter(filter);
		}
		
		if (del != null) {
			del.setColorFilter(filter);
		}
		
		if (detail != null) {
			detail.setColorFilter(filter);
		}
		
		if (share != null) {
			
			share.setColorFilter(filter);
		}
		
		if (delete != null) {
			
			delete.setColorFilter(filter);
		}
	}
    
    /**
     * Every click is reported to the data collector first. A failure there is swallowed so the
     * click is still handled.
     */
    @Override
	public void onClick(View v) {
    	try {
    		DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
    	onClickImplOnRecentFragment(v);
    }
}
