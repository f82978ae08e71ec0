/*
 * Runs a keyword search screen for ringtones: a hot-word panel first, then a paged result list
 * whose rows follow the shared player's state. Clicks and keys on the UI thread set
 * mCurrentKeyword and queue message 257 on the background handler. handleBackgroundMessage fetches
 * the page there and posts the list back to handleMessage as 513 (first page) or 514 (next page),
 * or posts an error code that brings up the refresh bar. The list drives paging through onPageLoad
 * and hasMoreData, which read mNextUrl and mHasNext as written by the worker thread. Hot words are
 * requested as 259 in onActivityCreated and come back as 8194.
 */
package com.zaltatro.ringtone.fragment;

import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.resource.R;
import com.zaltatro.ringtone.adapter.RingtoneSubAdapter;
import com.zaltatro.ringtone.app.AppConfig;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.model.RingtonePage;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.statistics.StatsLogger;
import com.zaltatro.ringtone.utils.DeviceInfo;
import com.zaltatro.ringtone.widget.XXListView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * As the list's page-load listener, the fragment is asked by XXListView whether more rows exist
 * (hasMoreData) and to fetch them (onPageLoad).
 */
public class KGSearchFragment extends RingtoneBaseFragment implements XXListView.OnPageLoadListener{
	/** Each change of the ringtone player's state queues a 530 refresh of the rows. */
	private final PlayStateListener mPlayStateListener = createPlayStateCallback();
	private View mRefreshBar;
	private View mEmptyBar;
	private ViewGroup mLoadingBar;
	private CommonLoadingView mLoadingView;
	private Button mRefreshButton;
	private TextView emptyMessageText;
	private LinearLayout mSearchContentLayout;
	private EditText mSearchEdittext;
	private ImageButton mSearchClose;
	private TextView mSearchText;
	private XXListView mResultListView;
	private RingtoneSubAdapter mResultAdapter;
	/**
	 * Written on the UI thread by the search button, the Enter key and hot-word clicks, then read
	 * on the worker thread when the first-page URL is built.
	 */
	private String mCurrentKeyword;
	/**
	 * Reset to 1 for every first-page search and not advanced here; later pages follow mNextUrl
	 * instead.
	 */
	private int mCurrentPage = 1;
	/**
	 * Used both as the requested row count (the pn parameter) and as the test for a full page:
	 * exactly 20 rows means another page may follow.
	 */
	private final int pageSize = 20;
	/**
	 * Next-page URL from the server. Paging stops when it is empty or is the literal text "null".
	 */
	private String mNextUrl;
	/**
	 * Always null, so `page` starts as null at the top of each background message.
	 */
	private final RingtonePage defaultRingtone = null;
	private boolean mHasNext = true;
	private View mSearchHotLayout;
	private FlowLayout2 mFlowLayout;
	private PlaybackInitReceiver mInitReceiver = null;
	
	public KGSearchFragment() {}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.ring_fragment_search, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
    @SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up only while the fragment is attached; setupViews and showLoading
		// below use those same fields.
		if(isAdded()){
			sendEmptyBackgroundMessage(12546);
			initViews();
		}
        setupViews();
        // The loading state hides the hot-word panel until the 8194 reply picks either
        // showHotWords or hideAll.
        showLoading();
        sendEmptyBackgroundMessage(259);
	}
	
	private void setupViews() {
        enableTitleDelegate();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        initDelegates();
        // A tap on the title scrolls the results back to the first row, but only if the list has
        // rows.
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mResultListView != null && mResultListView.getCount() > 0) {
                    mResultListView.setSelection(0);
                }
            }
        });
    }
	
	/**
	 * Looks up every view, connects the adapter to both the UI and worker handlers, and hooks up
	 * the search box listeners and the broadcast receiver for playback-service startup.
	 */
	private void initViews() {
		mResultListView = (XXListView) findViewById(R.id.mListView);
		mResultListView.setOnPageLoadListener(this);
		mResultListView.setPageIndex(1);
		mResultAdapter = new RingtoneSubAdapter(getHostContext());
		mResultAdapter.setHandler(uiHandler);
		mResultAdapter.setMessageHandler(workHandler);
		mResultAdapter.setListView(mResultListView);
		// The adapter's keyword stays empty until the first non-empty result page arrives in
		// message 513.
		mResultAdapter.setKeyword("");
		mResultAdapter.setFragment(this);
		mResultListView.setAdapter(mResultAdapter);
		mRefreshBar = findViewById(R.id.refresh_bar);
		mEmptyBar = findViewById(R.id.empty_bar);
		emptyMessageText = (TextView) mEmptyBar.findViewById(R.id.textViewMessage);
		mRefreshButton = (Button)findViewById(R.id.btn_refresh);
		mRefreshButton.setOnClickListener(mRefreshClickListener);
		mSearchContentLayout = (LinearLayout)findViewById(R.id.search_content_layout);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout = findViewById(R.id.search_hot_layout);
		mFlowLayout = (FlowLayout2) findViewById(R.id.flowlayout);
		mLoadingBar = (ViewGroup) findViewById(R.id.loading_bar);
		// Picks the first CommonLoadingView child of the loading bar; if there is none,
		// mLoadingView stays null.
		if (mLoadingBar != null) {
            int count = mLoadingBar.getChildCount();
            for (int i = 0; i < count; i++) {
                View subView = mLoadingBar.getChildAt(i);
                if (subView instanceof CommonLoadingView) {
                	mLoadingView = (CommonLoadingView) subView;
                    mLoadingView.getLoadingPresenter().setLoadingType(LoadingManager.TYPE_RINGTONE);
                    break;
                }
            }
        }
		mResultListView.setPageSize(pageSize);
		mSearchEdittext = (EditText) findViewById(R.id.ringtone_classify_search_edtxt);
		mSearchClose = (ImageButton) findViewById(R.id.ringtone_classify_search_close);
		mSearchText = (TextView) findViewById(R.id.search_main_text);
		mSearchText.setOnClickListener(mSearchClickListener);
		mSearchClose.setOnClickListener(mSearchClickListener);
		// The clear button stays hidden until the text watcher or focus listener sees non-blank
		// text.
		mSearchClose.setVisibility(View.GONE);
		// The same callback is added again once the playback service reports it has started, in
		// PlaybackInitReceiver.
		PlayerController.addPlaybackCallback(mPlayStateListener);
		showContent();
		mSearchEdittext.addTextChangedListener(textWatcher);
		mSearchEdittext.setOnKeyListener(keyListener);
		mSearchEdittext.setOnFocusChangeListener(focusChangeListener);
		mSearchEdittext.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View arg0) {
				sendEmptyBackgroundMessage(12546);
				mSearchEdittext.setFocusable(true);
				mSearchEdittext.requestFocus();
			}

			@Override
			public void onClick(View arg0) {
				// Errors from click collection are swallowed so that the focus request below still
				// runs.
				try {
					DataCollector.getForeCollector().onClick(arg0);
				} catch (Throwable e) {
				}
				handleClick(arg0);
			}
		});
		// Local broadcast that tells the fragment the playback service is up, so that row states
		// can be synced.
		IntentFilter intentFilterInit = new IntentFilter();
		intentFilterInit.addAction("com.zaltatro.viper.action.playback_service_initialized");
		// The receiver is created only once, so a second call reuses the existing object.
		if (mInitReceiver == null) {
			mInitReceiver = new PlaybackInitReceiver();
		}
		BroadcastUtils.registerLocal(mInitReceiver, intentFilterInit);
	}
	
    /**
     * Runs on the UI thread and applies what the worker thread posted: result lists, error codes,
     * hot words and play-state syncs.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        List<ImageRingtone> result;
        switch (msg.what) {
        //第一页搜索结果
        case 513:
            long id = System.currentTimeMillis();
            showContent();
            if(DebugLog.isDebug){DebugLog.log("RingDev-MSG_UI_REFRESH", "time1:" + (System.currentTimeMillis() - id));}
            id = System.currentTimeMillis();
            result = (List<ImageRingtone>) msg.obj;
            // A non-empty first page replaces the old rows, jumps to the top and gives the adapter
            // the keyword that produced these rows.
            if (result != null && result.size() > 0) {
            	mResultAdapter.clearItems();
        		mResultAdapter.addItems(result);
        		mResultAdapter.notifyDataSetChanged();
        		mResultListView.setSelection(0);
        		mResultAdapter.setKeyword(mCurrentKeyword);
        		mResultListView.setProggressBarVisible(false);
            }else {
            	mResultAdapter.clearItems();
            	mResultAdapter.notifyDataSetChanged();
                emptyMessageText.setText("没有找到相关铃声，换个关键词试试吧");
                showEmpty();
			}
            if(DebugLog.isDebug){DebugLog.log("RingDev-MSG_UI_REFRESH", "time2:" + (System.currentTimeMillis() - id));}
            break;
        //翻页结果
        case 514:
            result = (List<ImageRingtone>) msg.obj;// 返回后台工作线程获取到的歌曲列表
            // Each page is appended, never replaced. A null or empty page only hides the progress
            // bar.
            if (result != null && result.size() > 0) {
                mResultAdapter.addItems(result);
            }
            mResultListView.setProggressBarVisible(false);
            // Scrolls to the top only while the list holds at most one page. For example, 20 rows
            // gives a jump to row 0, but 40 rows keeps the scroll position.
            if(mResultAdapter.getCount()<=pageSize){
                mResultListView.setSelection(0);
            }
            mResultAdapter.notifyDataSetChanged();
            showContent();
            break;
        // Codes 515, 516 and 517 (and 521 below) all swap the whole content area for the refresh
        // bar, whether the failure came from the first page or a later one.
        case 515:
            showRefreshError();
            break;
        case 516:
            showRefreshError();
            break;
        case 517:
            showRefreshError();
            break;
        //没有下一页
        case 518:
            // Code 518 arrives when a next-page fetch produced no rows; it only redraws and hides
            // the footer progress bar.
            mResultAdapter.notifyDataSetChanged();
            mResultListView.setProggressBarVisible(false);
            break;
        //表示网络异常，无网络连接或者其他问题
        case 521:
            showRefreshError();
            break;
        //播放服务初始化后同步播放状态
        case 530:
        	syncPlayStatus(mResultAdapter.getItems(), mResultAdapter);
        	break;
        //热词列表
        case 8194:
        	// Null or empty hot words hide every panel. Otherwise the panel is shown and filled
        	// with the words.
        	if (msg.obj == null) {
				hideAll();
			}else {
				List<String> hotwords = (List<String>) msg.obj;
				if (hotwords != null && hotwords.size() > 0) {
					showHotWords();
					addHotWords(hotwords);
				}else {
					hideAll();
				}
			}
        	break;
        default:
        	break;
        }
    }
    
    /**
     * Adds one rounded, skin-coloured label per word to the flow layout. The layout's existing
     * children are kept, so every call appends more labels.
     */
    private void addHotWords(List<String> list) {
		for (int j = 0; j < list.size(); j++) {
			TextView hotWord = null;
			hotWord = (TextView) getLayoutInflater().inflate(R.layout.ring_search_hot_word_item, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DisplayUtils.dip2px(getHostContext(), 10.0f);
			params.bottomMargin  =  DisplayUtils.dip2px(getHostContext(), 16.0f);
			hotWord.setText(list.get(j));
			hotWord.setLayoutParams(params);
			// The tag holds the word itself; mHotWordClickListener reads it back as the search
			// keyword.
			hotWord.setTag(list.get(j));
			hotWord.setOnClickListener(mHotWordClickListener);
			setBackgroundKeepPadding(hotWord, createHotWordBackground());
			mFlowLayout.addView(hotWord);
		}
	}
    

	/**
	 * Setting a background can replace the view's padding with the drawable's own, so the four
	 * padding values are saved first and put back after.
	 */
	private void setBackgroundKeepPadding(View v, Drawable background){
    	//Get the padding
    	int pl = v.getPaddingLeft();
    	int pt = v.getPaddingTop();
    	int	pr = v.getPaddingRight();
    	int pb = v.getPaddingBottom();
    	//Set the background.
		v.setBackgroundDrawable(background);
		//enforce also the padding value.
		v.setPadding(pl, pt, pr, pb);
    }
    /**
     * Builds two looks with a 20dp corner radius: a 2px outline in the skin highlight colour, and
     * that outline under a shape filled with the same colour. Both are handed to
     * DrawableUtil.createSelector.
     */
    private Drawable  createHotWordBackground() {
    	// The skin colour is read on every call, so each label gets its own new drawables in the
    	// current colour.
    	int mCurTextColor = SkinEngine.getInstance()
				.getColorByType(SkinColorType.COMMON_WIDGET);
    	   GradientDrawable gd = new GradientDrawable();
           gd.setCornerRadius(DisplayUtils.dip2px(getHostContext(), 20.0f));
           gd.setColor(Color.TRANSPARENT);
           gd.setStroke(2,mCurTextColor);
           
           GradientDrawable gd2 = new GradientDrawable();
           gd2.setCornerRadius(DisplayUtils.dip2px(getHostContext(), 20.0f));
           gd2.setColor(mCurTextColor);
           
           return DrawableUtil.createSelector(gd, new LayerDrawable(new Drawable[]{gd, gd2}));
	}
    
	/**
     * 后台线程的消息回调方法
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        List<ImageRingtone> result = null;
        RingtonePage page = defaultRingtone;
        String mobileEncrypt = DeviceInfo.getMobileEncrypt(getHostContext());
        switch (msg.what) {
        //搜索第一页
        case 257:
            // With no network, code 521 is posted and nothing is fetched.
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {//判断网络是否可用
                uiHandler.sendEmptyMessage(521);
                break;
            }
            if(DebugLog.isDebug){DebugLog.log("RingDev-ringBI", "搜索总量");}
        	StatsLogger.onSearchStart();
            //请求参数
            mCurrentPage = 1;
            try {
                // Builds the first-page request. For example, keyword "rain" becomes
                // ...?q=rain&t=<encrypted id>&p=1&pn=20&pid=1. The keyword is URL-encoded with the
                // platform default charset.
                String url = ConfigManager2.getInstance().getString(AppConfig.RINGTONE_SEARCH_URL) + "?q="+ URLEncoder.encode(mCurrentKeyword)+"&t="+mobileEncrypt+"&p=" + mCurrentPage + "&pn="+pageSize+"&pid=1";
                page = new RingtoneLoader().loadPage(getHostContext(), url, DisplayUtils.getRequestParam(getHostContext()));
                // Stored for message 258, so that page two follows the server-given link rather
                // than a rebuilt URL.
                mNextUrl = page.getNextUrl();
                // 20 rows sets mHasNext to true, 1 to 19 rows sets it to false, and 0 rows sets it
                // back to true; with 0 rows, hasMoreData then depends on mNextUrl alone.
                if (page != null && page.getCount() == pageSize) {
                	mHasNext = true;
                }else {
					if (page != null && page.getCount() > 0) {
						mHasNext = false;
					}else {
						mHasNext = true;
					}
				}
                if (page != null) {
                    result = page.getList();
                    
                    // Posted even when the list is empty, so that the UI can show the empty bar.
                    sendUiMessage(uiHandler.obtainMessage(513, result));//加载刷新界面
                    // An empty first page counts as a failed search in the stats (code E5) instead
                    // of a success.
                    if (mCurrentPage == 1
                            && page.getCount() == 0) {
                        StatsLogger.onSearchFail(StatsLogger.buildError("E5", "0"));
                        break;
                    } else {
                        StatsLogger.onSearchSuccess();
                    }
                }
            } catch (JSONException e) {
                sendEmptyUiMessage(517);
            	StatsLogger.onSearchFail(StatsLogger.buildError("E2", "8"));
                break;
            } catch (Exception e) {
            	sendEmptyUiMessage(515);
            	StatsLogger.onSearchFail(StatsLogger.buildError("E1", RingtoneLoader.getErrorCode(e)));
                break;
            }
            break;
        //翻页查询
        case 258:
            // Next-page fetch, started from onPageLoad.
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                uiHandler.sendEmptyMessage(521);
                break;
            }
            try {
                // When mNextUrl is empty or the text "null", no request is made; page stays null
                // and the code below posts 518.
                if (!TextUtils.isEmpty(mNextUrl) && !mNextUrl.equals("null")) {
                    page = new RingtoneLoader().loadPage(getHostContext(), mNextUrl, DisplayUtils.getRequestParam(getHostContext()));
                    // The next URL moves on only after a non-empty page, so an empty reply leaves
                    // the old link in place.
                    if (page != null && page.getCount() > 0) {
                    	mNextUrl = page.getNextUrl();
                    }
                }

            } catch (ConnectTimeoutException e) {
                sendEmptyUiMessage(515);
            } catch (IOException e) {
                sendEmptyUiMessage(516);
            } catch (JSONException e) {
                sendEmptyUiMessage(517);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (page != null && page.getCount() > 0) {
            	 // A full page of 20 keeps paging on; a short page such as 7 rows marks the last
            	 // page.
            	 if (page.getCount() == pageSize) {
                 	mHasNext = true;
                 }else {
 					mHasNext = false;
 				}
                result = page.getList();
                sendUiMessage(uiHandler.obtainMessage(514, result));//翻页加载刷新界面
            } else {
            	// An empty or failed page sets mHasNext back to true; hasMoreData then depends
            	// only on mNextUrl.
            	mHasNext = true;
                sendEmptyUiMessage(518);
            }
            break;
        //获取热词
        case 259:
			// Hot words are loaded synchronously on the worker thread. A null result reaches the
			// UI as msg.obj == null and hides all panels.
			List<String> hotWords = RingtoneLoader.loadHotWords(getHostContext());
			Message msg2 = uiHandler.obtainMessage();
			msg2.obj = hotWords;
			msg2.what = 8194;
			sendUiMessage(msg2);
		break;
        case 8193:
            //等待fragment加载完毕
            waitForFragmentFirstStart();
            sendEmptyUiMessage(8193);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
    	mResultListView.setProggressBarVisible(true);
		if (!TextUtils.isEmpty(mNextUrl)) {
			sendEmptyBackgroundMessage(258);
		}
    }

    @Override
    public boolean hasMoreData() {
        return !TextUtils.isEmpty(mNextUrl) && mHasNext;
    }
    
    /**
     * 刷新错误时点击界面刷新事件
     */
    private final View.OnClickListener mRefreshClickListener = new View.OnClickListener() {

		// Retries the first-page search with the current mCurrentKeyword after an error.
		public void handleClick(View v) {
			sendEmptyBackgroundMessage(12546);
			showLoading();
			sendEmptyBackgroundMessage(257);
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {
			}
			handleClick(v);
		}
	};
    
    private final View.OnClickListener mSearchClickListener = new View.OnClickListener() {

    	// Shared by the search text and the clear button; the view id decides which action runs.
    	// Both actions hide the keyboard first.
    	public void handleClick(View v) {
    		int i = v.getId();
    		sendEmptyBackgroundMessage(12546);
    		sendEmptyBackgroundMessage(12548);
    		hideSoftInput();
			if (i == R.id.search_main_text) {
				// The keyword is trimmed, so input of only spaces counts as empty and shows a
				// toast instead of searching.
				mCurrentKeyword = mSearchEdittext.getText().toString().trim();
				if (TextUtils.isEmpty(mCurrentKeyword)) {
					ToastUtils.showToast(getApplicationContext(), "亲，请先输入搜索内容~");
				} else if (!LoginManager.isOnline()) {
					DisplayUtils.showNoNetworkToast(getActivity());
				} else {
					// Playback is stopped before the list is replaced, so no row from the old
					// results stays marked as playing.
					PlayerController.stop();
					showLoading();
					sendEmptyBackgroundMessage(257);
					if(DebugLog.isDebug){DebugLog.log("search_ring_bi", "bi统计：点击键盘搜索");}
				}
			} else if (i == R.id.ringtone_classify_search_close) {
				// Clearing the text fires the text watcher, which hides the clear button again.
				mSearchEdittext.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {
			}
			handleClick(v);
		}

    };
    private View.OnClickListener mHotWordClickListener = new View.OnClickListener() {

		public void handleClick(View v) {
			// Labels without a string tag do nothing. A tagged label starts a first-page search
			// for that word and records a hot-word trace event.
			if (((String)v.getTag()) != null) {
				mCurrentKeyword = (String)v.getTag();
				// Setting the text fires the text watcher, so the clear button shows for the
				// chosen word.
				mSearchEdittext.setText((String)v.getTag());
				showLoading();
				hideSoftInput();
				sendEmptyBackgroundMessage(257);
				BackgroundServiceUtil.trackTask(new ClickTraceTask(getActivity(), TraceEvents.RINGTONE_HOT_WORD_SEARCH, null, mCurrentKeyword, null));
				if(DebugLog.isDebug){DebugLog.log("search_ring_bi", "bi统计：热词搜索");}
			}
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {
			}
			handleClick(v);
		}
	};
	
	/**
	 * 焦点事件
	 */
	private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			// On gaining or losing focus, the clear button is visible only when the trimmed text
			// is non-empty.
			if (!TextUtils.isEmpty(mSearchEdittext.getText().toString().trim())) {
				mSearchClose.setVisibility(View.VISIBLE);
			}else{
				mSearchClose.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 文本框改变事件
	 */
	private final TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// At least one non-space character shows the clear button; text of only spaces hides
			// it.
			if (mSearchEdittext.getText().toString().trim().length()>=1) {
				mSearchClose.setVisibility(View.VISIBLE);
			}else{
				mSearchClose.setVisibility(View.GONE);
			}
		}
	};
	
	/** 
	 * 键盘事件
	 */
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		// Runs for every key event, down and up alike, and re-reads the keyword each time. While
		// offline it shows a toast and returns true, which consumes every key.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean pressed = false;
			mCurrentKeyword = mSearchEdittext.getText().toString().trim();
			if (!TextUtils.isEmpty(mCurrentKeyword)) {
				mSearchClose.setVisibility(View.VISIBLE);
			}else{
				mSearchClose.setVisibility(View.GONE);
			}
			
			if (!LoginManager.isOnline()) {
				DisplayUtils.showNoNetworkToast(getActivity());
				pressed = true;;
			} else {
				// Only the Enter key-down searches. An empty keyword still hides the keyboard, and
				// the event is consumed without a search.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					sendEmptyBackgroundMessage(12548);
					if (mCurrentKeyword != null && mCurrentKeyword.length() > 0) {
						PlayerController.stop();
						showLoading();
						sendEmptyBackgroundMessage(257);
						if(DebugLog.isDebug){DebugLog.log("search_ring_bi", "bi统计：点击键盘搜索");}
					}
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard only when the input method manager reports it is
					// active.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					pressed = true;;
				}
			}
			return pressed;
		}

	};
	
	/**
	 * Each show method sets the visibility of the same bars and panels so that one area is
	 * displayed at a time; showLoading and showEmpty are the entry points for a search and for an
	 * empty result.
	 */
	private void showLoading(){
		mRefreshBar.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.VISIBLE);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout.setVisibility(View.GONE);
	}
	
	private void showEmpty(){
		mEmptyBar.setVisibility(View.VISIBLE);
		mRefreshBar.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout.setVisibility(View.GONE);
	}
	
	private void showContent(){
		mEmptyBar.setVisibility(View.GONE);
		mRefreshBar.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.VISIBLE);
		mSearchHotLayout.setVisibility(View.GONE);
	}
	
	private void showRefreshError(){
		mEmptyBar.setVisibility(View.GONE);
		mRefreshBar.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout.setVisibility(View.GONE);
	}
	
	private void showHotWords() {
		mEmptyBar.setVisibility(View.GONE);
		mRefreshBar.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Leaves nothing visible; used when no hot words came back.
	 */
	private void hideAll() {
		mEmptyBar.setVisibility(View.GONE);
		mRefreshBar.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchHotLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PlayerController.release();
		if (mInitReceiver != null) {
			BroadcastUtils.unregisterReceiver(mInitReceiver);
			mInitReceiver = null;
		}
		PlayerController.removePlaybackCallback(mPlayStateListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PlayerController.pause();
		updatePlayingState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updatePlayingState();
	}
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		PlayerController.pause();
		updatePlayingState();
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		updatePlayingState();
	}
	
	/**
	 * When the playback service announces it has started, the play callback is added again and
	 * message 530 syncs the rows with the player.
	 */
	private class PlaybackInitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context contxt, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zaltatro.viper.action.playback_service_initialized")) {
				PlayerController.addPlaybackCallback(mPlayStateListener);
				Message msg = uiHandler.obtainMessage(530);
				sendUiMessage(msg);
			}

		}
	}
	
    /**
     * Marks the row whose hash matches the playing one. If it is paused, resetRingtoneStates clears
     * every row first and the match gets status 6. Otherwise the match gets 0. With no playing
     * hash the rows are left as they are, but the list is still redrawn.
     */
    public void updatePlayingState() {
		// A null adapter means initViews has not run yet, so nothing is redrawn.
		if (mResultAdapter != null) {
			String hashCode = PlayerController.getPlayingHash();
			if (hashCode != null && mResultAdapter.getCount() > 0) {
				ImageRingtone ringtone = null;
				for (ImageRingtone r : mResultAdapter.getItems()) {
					if (hashCode.equals(
							r.getHash())) {
						ringtone = r;
						break;
					}
				}
				// isPaused is called even when no row matched, which leaves ringtone null; in that
				// case no row is marked, though a paused result still resets every row's state.
				if (PlayerController.isPaused(ringtone)) {
					mResultAdapter.resetRingtoneStates();
					if (ringtone != null) {
						ringtone.setPlayState(6);
					}
				} else {
					if (ringtone != null) {
						ringtone.setPlayState(0);
					}
				}
			}
			mResultAdapter.notifyDataSetChanged();
		}
	}

}
