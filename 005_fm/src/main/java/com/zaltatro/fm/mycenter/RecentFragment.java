/*
 * Lists the stored radio entries of type 2, newest add_time first, and lets the user play one or,
 * in an edit mode, check several and delete them. Loading runs as GET_DB_CHANNEL on the background
 * handler. The query result comes back as MSG_MINE_RESULT through sendUiMessage to
 * handleUiMessage, which shows the list, empty or loading layout. A local KG_ACTION_RECENT_DATA
 * broadcast, which this fragment also sends after deleting, re-runs the same query. A weakly held
 * playback listener turns player events into UI messages that redraw the rows. Edit mode ties
 * together the adapter's check state, the check-all box, the count label and a bottom
 * EditModeWindow whose button deletes and whose dismissal cancels.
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
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.mycenter.FmMineAdapter.OnCheckListener;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * Acts as its own click, check-change, row-check and EditModeWindow listener, so every UI event in
 * this screen routes back into the methods of this class.
 */
public class RecentFragment extends FmBaseWorkerFragment implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener,
        OnCheckListener, EditModeWindow.EditModeListener {
    private View mLoadingLayout, mMainLayout, mRefreshLayout, mTitleBar, mNoRadioLayout;
    private ListView mAllList;
    private CollectAdapter mAllAdapter;
    /**
     * What-code for the background query. Every sender removes any pending copy first, so a burst
     * of reload requests collapses into a single query.
     */
    private static final int GET_DB_CHANNEL = 1;
    private View mView;
    private ImageButton mBack, mMenu, mEditView;
    private View mEditViewCancel;
    private View mEditHead;
    private CheckBox mCheckAll;
    private TextView mCheckCount;
    private TextView mTitle;
    /**
     * UI what-code whose obj is the queried ArrayList. It equals MSG_HANDLER_REPEAT_CLICK_MSG, but
     * the two go to different handlers and never meet.
     */
    private static final int MSG_MINE_RESULT = 0;
    private EditModeWindow mEditModeWindow;
    /**
     * Built in onActivityCreated, registered in onResume and unregistered in onPause, so it reacts
     * only while the fragment is resumed.
     */
    private BroadcastReceiver mLoacalBroadcastReceiver;
    
    /**
     * Stores the index through setShownIndex before the fragment is attached, so the base class
     * has it from the start.
     */
    public static RecentFragment newInstance(int index) {
        RecentFragment fragment = new RecentFragment();
        fragment.setShownIndex(index);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the framework adds the returned
        // view itself. initView later reads child views from mView.
        mView = inflater.inflate(R.layout.fm_fragment_recent, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the adapter is built, because mAllList and the title view are only
        // assigned inside initView.
        initView();
        // The value 2 passed here is the same type value that the query and the delete use for
        // their rows.
        mAllAdapter = new CollectAdapter(getActivity(), this, this.mAllList, 2);
        mAllAdapter.setCheckListener(this);
        mAllList.setAdapter(mAllAdapter);
        mAllList.setOnItemClickListener(this.allListener);
        mAllList.setOnScrollListener(this.allScrollListener);
        loadDate();

        // Kept in a field so onDestroy can remove the same instance from the playback service.
        playStateListener = new PlayStateListener(this);
        KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);

        IntentFilter in = new IntentFilter();
        in.addAction("android.kugou.fm.locatinchange");
        // Registered for the whole fragment lifetime and unregistered only in onDestroy, so reload
        // broadcasts are handled even while the fragment is paused.
        registerMineBroadcast();
        mLoacalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("action_radio_top")) {
                    // Scrolls the list back to its first row.
                    mAllList.setSelection(0);
                } else if (action.equals("KG_RECENT_FROM_WHERE_PAGE")) {

                    int from = intent.getIntExtra("KG_RECENT_FROM_WHERE_PAGE", 0);

                    // Only the value 1 is acted on. Any other value, or the default 0 when the
                    // extra is absent, is ignored, and a non-empty list keeps its current layout.
                    if (from == 1) {
                        ArrayList<RadioEntry> recentChannels = mAllAdapter.getData();

                        if (recentChannels.size() == 0) {
                            showNoRadioView();
                        }
                    }
                }
            }
        };

    }
    
    /**
     * Shows the loading layout and clears the adapter before queueing the query, so old rows never
     * show beside the spinner while the result is pending.
     */
    private void loadDate() {
        mTitle.setText("最近收听");
        showLoadingView();
        mAllAdapter.reset();
        mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
        mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);

    }

    private PlayStateListener playStateListener;

    /**
     * Static and holding the fragment only through a WeakReference, so the playback service's
     * listener list does not keep a destroyed fragment alive. Once the fragment is collected,
     * every callback becomes a no-op.
     */
    private static class PlayStateListener extends EmptyPlayerCallback {
        private WeakReference<RecentFragment> fragmentRef;

        public PlayStateListener(RecentFragment fragment) {
            this.fragmentRef = new WeakReference<RecentFragment>(fragment);
        }

        public void onBuffering() throws RemoteException {
        }

        public void onBufferingEnd() throws RemoteException {
        }
        
        /**
         * Each callback posts its own code (play 13140, pause 13141, completion 13144, error
         * 13145). handleUiMessage treats all four the same way, by redrawing the rows.
         */
        public void onPlay() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13140);
            }
        }

        public void onCompletion() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13144);
            }
        }

        public void onError(int what, int extra) throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13145);
            }
        }
        
        public void onPause2() throws RemoteException {
            RecentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendEmptyUiMessage(13141);
            }
        }
    }

    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the popup first so it is not left showing over the activity after the fragment
        // goes away.
        if(mEditModeWindow!=null)mEditModeWindow.hide();
        KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
        if (mReceiver != null) {
            BroadcastUtils.unregisterReceiver(mReceiver);
        }
        // The listener was set through a static call in initView, so it is cleared here to drop
        // the reference to this fragment.
        EditModeWindow.setEditModeListener(null);
    }

    private final AdapterView.OnItemClickListener allListener = new AdapterView.OnItemClickListener() {

        public void onItemClickImpl(AdapterView<?> parent, final View view, int position, long id) {
            if (!mAllAdapter.isEditMode()) {
                // Converts the ListView position to an adapter index. For example, with one header
                // a tap at position 3 plays entry 2.
                position = position - mAllList.getHeaderViewsCount();
                playChannel(position, mAllAdapter);
            } else {
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.fm_item_select);
                // In edit mode a tap flips the row's checkbox instead of playing the channel.
                checkbox.toggle();
            }
        }

        @Override
        public void onItemClick(AdapterView adapterview, View view, int i, long l) {
            // The collector call is wrapped so that any Throwable it raises is swallowed and the
            // real handler below still runs. The same pattern guards onClick and both touch
            // listeners.
            try {
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable e) {
            }
            onItemClickImpl(adapterview, view, i, l);
        }

    };

    private void initView() {
        mAllList = (ListView) mView.findViewById(R.id.fm_all_list);

        mMainLayout = mView.findViewById(R.id.fm_channel_fragment_content);
        mLoadingLayout = mView.findViewById(R.id.fm_loading_layout);
        mRefreshLayout = mView.findViewById(R.id.fm_refresh_layout);
        mRefreshLayout.setOnClickListener(this);
        mNoRadioLayout = mView.findViewById(R.id.fm_no_radio_layout);

        mBack = (ImageButton) mView.findViewById(R.id.fm_common_title_back_image);
        mTitle = (TextView)mView.findViewById(R.id.fm_common_title_txt);
        mTitleBar = mView.findViewById(R.id.fm_common_title_bar_root);
        // The title bar starts hidden but still gets the tap-counting touch listener below.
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

        // Only the click listener does anything. onCheckedChanged is empty, so calls to setChecked
        // from onCheck update the box without reapplying the state to every row.
        mCheckAll.setOnCheckedChangeListener(this);
        mCheckAll.setOnClickListener(this);
        mCheckCount = (TextView) mView.findViewById(R.id.fm_checkCount);
        mEditModeWindow = new EditModeWindow(mActivity);
        EditModeWindow.setEditModeListener(this);
        DisplayUtils.fitStatusBar(mView.findViewById(R.id.fm_common_title_bar_root), getActivity());
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            // Always returns false, so counting taps never consumes the touch and the title bar's
            // normal handling still runs.
            public boolean onTouchImpl(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Counts presses only. ACTION_UP is ignored, so a tap is recognised on the way
                    // down.
                    mClickCount++;
                    if (mClickCount == 1) {
                        Message message = mHandler.obtainMessage(MSG_HANDLER_PRESS_CLICK);
                        message.what = MSG_HANDLER_PRESS_CLICK;
                        message.arg1 = mClickCount;
                        // The first press arms a one-second timeout that resets the count if no
                        // second press arrives.
                        mHandler.sendMessageDelayed(message, 1000);
                    } else if (mClickCount > 1) {
                        final Message message = mHandler.obtainMessage(MSG_HANDLER_REPEAT_CLICK_MSG);
                        message.what = MSG_HANDLER_REPEAT_CLICK_MSG;
                        message.obj = v;
                        message.arg1 = mClickCount;
                        // Each later press posts its own check stamped with the count at that
                        // moment. Only the check whose stamp still matches the count when it fires
                        // acts on it.
                        mHandler.sendMessageDelayed(message, 100);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                try {
                    DataCollector.getForeCollector().onTouch(view, motionevent);
                } catch (Throwable e) {
                }
                return onTouchImpl(view, motionevent);
            }
        });

    }
    
    /**
     * Shared between the touch listener and mHandler. It is set back to zero by resetClickCount
     * only.
     */
    private int mClickCount = 0;

    protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
    protected static final int MSG_HANDLER_PRESS_CLICK = 2;
    /**
     * Uses the default constructor, so messages run on the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = mClickCount;
            int action = msg.arg1;
            switch (msg.what) {
            case MSG_HANDLER_REPEAT_CLICK_MSG:
                // 这里的count与 action 不相等说明又多点了，所以要取消
                if (action != count) {
                    return;
                }
                // 有两次以上点击
                if (count >= 2) {
                    if (mAllList != null) {
                        if (mAllList.getCount() > 0) {
                            mAllList.setSelection(0);
                        }
                    }
                    // After the scroll the count restarts, so the pending one-second message later
                    // finds 0 instead of 1 and does nothing.
                    resetClickCount();
                }
                break;
            case MSG_HANDLER_PRESS_CLICK:// 单击事件
                // A lone press leaves the count at 1 when this fires, so it is reset and the next
                // press counts as a fresh first press.
                if (count == 1) {// 只有一次
                    resetClickCount();
                }
                break;
            default:
                break;
            }
        }
    };

    protected void resetClickCount() {
        mClickCount = 0;
    }

    private final AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                i.a(RecentFragment.this).c();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:// 手指在屏幕内滑动 (必有TOUCH_SCROLL-->FLING)
                i.a(RecentFragment.this).c();
                break;
            case SCROLL_STATE_FLING:// 手指在屏幕内滑动松手后仍然滑动
                i.a(RecentFragment.this).b();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reloads on every KG_ACTION_RECENT_DATA, including the one this fragment sends itself
            // after a delete. The adapter null check covers broadcasts that arrive before
            // onActivityCreated builds it.
            if (("KG_ACTION_RECENT_DATA").equals(intent.getAction())) {
                if (mAllAdapter != null) {
                    mAllAdapter.reset();
                    mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                    mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
                }
            }
        }
    };

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        case GET_DB_CHANNEL:
            // Reads type-2 entries sorted by add_time descending, so the most recently added entry
            // comes first. The result goes to handleUiMessage through sendUiMessage.
            ArrayList<RadioEntry> list = new ArrayList<RadioEntry>();
            String selection = "type = ?  ";
            String selectionArgs[] = { "2" };
            String order = String.format("%s desc ", "add_time");
            list = RadioEntryDao.getInstance().query(selection, selectionArgs, order);
            Message msg2 = Message.obtain();
            msg2.what = MSG_MINE_RESULT;
            msg2.obj = list;
            sendUiMessage(msg2);
            break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case MSG_MINE_RESULT:
            ArrayList<RadioEntry> list = (ArrayList<RadioEntry>) msg.obj;
            // A non-empty result fills the adapter and shows the list. The edit button stays
            // hidden while the edit header is visible, so a reload during edit mode does not offer
            // a second way into edit mode.
            if (list.size() > 0) {
                mAllAdapter.setData(list);
                mAllAdapter.notifyDataSetChanged();
                showMainView();
                if(mEditHead.getVisibility() == View.VISIBLE){
                    mEditView.setVisibility(View.GONE);
                }else{
                    mEditView.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty result hides the edit button as well, because there is nothing to
                // select.
                mEditView.setVisibility(View.GONE);
                showNoRadioView();
            }
            // Called for empty and non-empty results alike, so the first load is reported either
            // way.
            sendApm(list.size());
            
            break;

        case 13140:
        case 13141:
        case 13144:
        case 13145:
            // Only redraws existing rows. No reload is queued, so the rows can reflect the new
            // player state without a database query.
            adapterNotifyDataSetChanged();
            break;
        }
    }

    /**
     *上报apm数据，只上报一次
     */
    private void sendApm(int count){
        if (!CommonSettingPrefs.getInstance().isFmStartApmSent()) {
            // An empty first load adds an error-code parameter before finishing the "41014"
            // record. The flag set afterwards is persisted, so later loads skip the whole block.
            if(count <= 0){
                ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_local", String.valueOf(10004));
            }                    
            ApmForegroundModel.getInstance().finish("41014");
            CommonSettingPrefs.getInstance().setFmStartApmSent(true);
        }      
    }
    
    private void showLoadingView() {
        // The show methods each make exactly one of the four layouts visible. This one also starts
        // the loading animation inside the loading layout.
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

    public void onClickImplOnRecentFragment(View v) {
        int id = v.getId();
        // The refresh and empty layouts both reload by showing the spinner and re-queuing the
        // query. The null check covers a click that arrives before the background handler exists.
        if (id == R.id.fm_refresh_layout) {
            showLoadingView();
            if (mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }
        } else if (id == R.id.fm_no_radio_layout) {
            showLoadingView();
            if (mBackgroundHandler != null) {
                mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
                mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
            }
        } else if (id == R.id.fm_common_title_back_image) {
            finish(true);
        } else if (id == R.id.fm_common_title_edit) {
            // Entering edit mode swaps the edit button for the edit header, redraws the rows with
            // checkboxes, shows the bottom window and records a trace event.
            mAllAdapter.setEditMode(true);
            mEditView.setVisibility(View.GONE);
            mEditHead.setVisibility(View.VISIBLE);
            mAllAdapter.notifyDataSetChanged();
            showEditModeWindow();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_RECENT_EDIT));
        } else if (id == R.id.fm_common_title_edit_cancel) {
            // Leaving edit mode undoes each step of entering it and also clears the check-all box.
            // onEditModeWindowDismiss reuses this branch through performClick.
            mAllAdapter.setEditMode(false);
            mEditView.setVisibility(View.VISIBLE);
            mEditHead.setVisibility(View.GONE);
            mAllAdapter.notifyDataSetChanged();
            mCheckAll.setChecked(false);
            hideEditModeWindow();
        } else if (id == R.id.fm_common_title_menu) {
            showMenu(true);
        } else if (id == R.id.fm_checkall) {
            // Applies the box's new state to every row and then rewrites the label from the
            // adapter's own count, for example "已选5个" with five entries.
            mAllAdapter.setAllChecked(mCheckAll.isChecked());
            mAllAdapter.notifyDataSetChanged();
            mCheckCount.setText("已选" + mAllAdapter.getCheckedCount() + "个");
        }
    }

    private void playChannel(int targetPoistion, CollectAdapter adapter) {
        // Where the IP check forbids playing, only its tip shows and nothing plays.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1010);
        } else {
            // When playback goes ahead, a tap on the channel whose key equals getCurrentRadioId
            // while playing or buffering is not traced. The play request is still sent with the
            // full list and the tapped index.
            if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()) {
                long targetKey = ((RadioEntry) adapter.getRadioList().get(targetPoistion)).getKey();
                long currentKey = KGFmPlaybackServiceUtil.getCurrentRadioId();
                if (targetKey != currentKey) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_CHANNEL));
                }
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_CHANNEL));
            }
            PlayDataManager.getInstance().play(getActivity(), adapter.getRadioList(), targetPoistion);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter is rebuilt on each resume because onPause unregisters the receiver every
        // time.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("action_radio_top");
        localIntentFilter.addAction("KG_RECENT_FROM_WHERE_PAGE");
        BroadcastUtils.registerLocal(mLoacalBroadcastReceiver, localIntentFilter);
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
     * Paints a pressed colour while a finger is on the view. It returns the view's own
     * onTouchEvent result, so clicks on the view still fire.
     */
    View.OnTouchListener popTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            try {
                DataCollector.getForeCollector().onTouch(view, motionevent);
            } catch (Throwable e) {
            }
            return onTouchImpl(view, motionevent);
        }

        public boolean onTouchImpl(View view, MotionEvent motionevent) {
            touchMenu(view, motionevent);
            return view.onTouchEvent(motionevent);
        }
    };

    private void touchMenu(View view, MotionEvent event) {
        // Masking drops the pointer-index bits, so multi-touch variants of these actions match
        // too.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP:
            view.setBackgroundResource(android.R.color.white);
            break;
        case MotionEvent.ACTION_DOWN:
            view.setBackgroundResource(R.color.fm_list_item_pressed_color);
            break;
        case MotionEvent.ACTION_MOVE:

            int x = (int) event.getX();
            int y = (int) event.getY();

            int curW = view.getWidth();
            int curH = view.getHeight();
            // Coordinates are view-relative. A finger dragged outside the view's bounds restores
            // white, and dragging back in restores the pressed colour.
            if (x < 0 || x > curW || y < 0 || y > curH) {
                view.setBackgroundResource(android.R.color.white);
            } else {
                view.setBackgroundResource(R.color.fm_list_item_pressed_color);
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getForeCollector().onClick(view);
        } catch (Throwable e) {
        }
        onClickImplOnRecentFragment(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
    }

    @Override
    public void onCheck(int j) {
        // The check-all box is checked only when every row is checked. For example, with 3 rows a
        // count of 3 checks it and a count of 2 clears it.
        mCheckCount.setText("已选" + j + "个");
        if (j != mAllAdapter.getCount()) {
            mCheckAll.setChecked(false);
        } else {
            mCheckAll.setChecked(true);
        }
    }

    private boolean isShowingEditModeWindow = false;

    public void showEditModeWindow() {
        // The flag stops a second show on top of an open window. It is set even when the show is
        // skipped, so hideEditModeWindow always knows to hide.
        if (!isShowingEditModeWindow) {
            mEditModeWindow.show(getActivity().getWindow().getDecorView(), Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
        isShowingEditModeWindow = true;
    }

    public void hideEditModeWindow() {
        if (isShowingEditModeWindow) {
            mEditModeWindow.hide();
        }
        isShowingEditModeWindow = false;
    }

    @Override
    public void onEditModeBtnClick(View v) {
        // With nothing checked, only a tip shows and nothing is deleted.
        if (mAllAdapter.getCheckedCount() > 0) {
            Iterator<Integer> keyIterator = mAllAdapter.getCheckedPositions().iterator();
            ArrayList<RadioEntry> list = mAllAdapter.getData();
            ArrayList<RadioEntry> removeItems = new ArrayList<RadioEntry>();
            String where;
            String[] whereArgs;
            while (keyIterator.hasNext()) {
                // Each checked position is read against the unchanged list, and its row is deleted
                // from the database by key and type 2.
                RadioEntry entry = list.get(keyIterator.next());
                where = "key = ? and type = ? ";
                whereArgs = new String[] { String.valueOf(entry.getKey()), String.valueOf(2) };
                RadioEntryDao.getInstance().delete(where, whereArgs);
                removeItems.add(entry);
            }
            // Entries are removed from the list only after all positions are read. Removing inside
            // the loop would shift indices: with [A,B,C] and positions {0,2}, dropping A first
            // would move C to index 1.
            if (removeItems.size() > 0) {
                for (int i = 0; i < removeItems.size(); i++) {
                    list.remove(removeItems.get(i));
                }
            }
            mAllAdapter.setAllChecked(false);
            mAllAdapter.notifyDataSetChanged();
            mCheckCount.setText("已选0个");
            Toast.makeText(getActivity().getApplicationContext(), R.string.fm_has_delete_chosed_radio_tip, Toast.LENGTH_SHORT).show();
            // This broadcast also reaches this fragment's mReceiver, so the list is reloaded from
            // the database after the in-memory removal.
            BroadcastUtils.send(new Intent("KG_ACTION_RECENT_DATA"));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_RECENT_DELETE));
            // When the last entry is gone, edit mode is torn down and the fragment finishes after
            // 300 ms, letting the toast and the redraw show first.
            if (list.size() <= 0) {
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
        }else{
            Toast.makeText(getActivity().getApplicationContext(), R.string.fm_no_radio_has_select_tip, Toast.LENGTH_SHORT).show();
        }
    }
    
    public String mPartner = null;
    @Override
    public void onEditModeWindowDismiss() {
        // Runs the cancel branch of the click handler so that a dismissal leaves edit mode exactly
        // as the cancel button does.
        mEditViewCancel.performClick();
        // The cancel branch makes the edit button visible again, so it is hidden here when no
        // entries remain.
        if(mAllAdapter.getCount()<1){
            mEditView.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Only state 1 closes the edit window. Other states leave it open.
        if (screenState == 1) {
            hideEditModeWindow();
        }
    }

    private void registerMineBroadcast() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("KG_ACTION_RECENT_DATA");
        // Registered locally, so only broadcasts sent through BroadcastUtils within the app reach
        // mReceiver.
        BroadcastUtils.registerLocal(mReceiver, localIntentFilter);
    }
    
    private void refreshDrawable(){
        Drawable playArrow = this.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon); 
        Drawable uncollect = this.getResources().getDrawable(R.drawable.fm_list_item_collect_icon); 
        Drawable program = this.getResources().getDrawable(R.drawable.fm_list_item_program_icon);
        Drawable share = this.getResources().getDrawable(R.drawable.fm_list_item_share_icon);
        Drawable delete = this.getResources().getDrawable(R.drawable.fm_list_item_delete_icon);
        int color=SkinEngine.getInstance().getColorByType(SkinColorType.ICON_TINT);
        ColorFilter filter = SkinEngine.createTintFilter(color);
        if (playArrow!=null) {
            playArrow.setColorFilter(filter);
        }
        if (uncollect!=null) {
            uncollect.setColorFilter(filter);
        }
        if (program!=null) {
            program.setColorFilter(filter);
        }
        if (share!=null) {
            share.setColorFilter(filter);
        }
        if (delete!=null) {
            delete.setColorFilter(filter);
        }
    }
    
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

}
