/*
 * Abstract base for a comment list page. onActivityCreated builds the page in a fixed order: title
 * bar, views, input delegate, adapter, listeners, login receiver, presenter and animators. Loading
 * then goes through the CommentPresenter a subclass supplies. Public methods such as
 * onCommentsLoaded, onCommentPosted and onCommentDeleted take the results and keep the adapter,
 * the title count and the state views in step. Taps from the adapter, the popup menu and the input
 * box pass login, network and online-mode checks before reaching the presenter. A weak-referenced
 * Handler and a local login receiver hold the delayed tip collapse and account changes, and
 * onDestroyView tears both down.
 */
package com.zaltatro.android.app.common.comment;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.CommentWebLoader;
import com.zaltatro.android.app.common.comment.widget.CmtInputAreaBGView;
import com.zaltatro.android.app.common.comment.widget.CommentListView;
import com.zaltatro.android.app.common.comment.widget.CommentPopupWindow;
import com.zaltatro.android.app.common.comment.widget.CommentPullToRefreshListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.helper.CommentShareUtils;
import com.zaltatro.android.app.player.comment.views.PinnedSectionListView;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.msgcenter.notify.PermissionGuideHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.share.countersign.text.UrlQueryBuilder;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Subclasses must implement createPresenter. Most of the empty protected and public on... methods
 * below are hooks a page can override to react to list, input and comment events.
 */
public abstract class CommentsFragment extends AbsListViewLoadMoreFragment {

    private static final String TAG = "CommentsFragment";

    /**
     * Rebuilt by setupListAdapter both at start-up and on every reload. It holds the hot comments,
     * the regular comments and its own copy of the total count.
     */
    protected CommentListAdapter adapter;
    /**
     * Built in initViews through createInputDelegate. Callbacks still null-check it because a
     * subclass may replace that creation step.
     */
    protected CommentKeyboardDelegate inputDelegate;
    protected CommentPullToRefreshListView refreshListView;
    protected CommentListView listView;
    protected TextView updateTipView;
    /**
     * Package-private so CommentHandler can reach the fragment's animator. Message 1 starts the
     * collapse of the new-comment tip.
     */
    CommentHandler mHandler;
    /**
     * Loaded lazily on the first like and reused after that.
     */
    private Animation supportIconAnim;
    /**
     * Both animators are built in initAnimators, which must run after initViews because they read
     * and resize updateTipView.
     */
    private ValueAnimator textSizeAnimator;
    private ValueAnimator heightAnimator;

    /**
     * Read from "from_type"; Bundle.getInt gives 0 when the key is missing, and 0 leaves the
     * adapter's default comment type.
     */
    protected int fromType;
    /**
     * The "" defaults are replaced in readArguments. Bundle.getString returns null for a missing
     * key, so these fields can end up null.
     */
    protected String requestHash = "";
    protected String childrenId = "";
    protected String childrenName = "";
    protected String commentId = "";
    protected String oneCommentParams = "";
    protected String allCommentParams = "";

    protected CommentPresenter presenter = null;
    /**
     * Drives the "(N)" title suffix. It is set from each loaded page and moved by one on every
     * post or delete.
     */
    protected int commentCount = 0;

    protected View mainLayout;
    protected RelativeLayout contentTopLayout;
    /** The bottom bar holding the input box; list pages read it as inputContainer, detail pages as editContainer. */
    protected View editContainer;
    protected View inputContainer;
    /** The frame holding the show_tips text; list pages read it as tipContainer, detail pages as tipsContainer. */
    protected View tipsContainer;
    protected View tipContainer;

    /**
     * Makes the first visible hint trigger the initial load, and only once.
     */
    private boolean firstLoad = true;
    /**
     * Set in onSaveInstanceState when the input was open. The next visible hint after the first
     * load clears it.
     */
    private boolean resumeInput = false;

    /**
     * Holds the fragment only weakly, so a pending delayed message does not keep a destroyed
     * fragment reachable. Once the fragment is collected, messages are dropped.
     */
    public static class CommentHandler extends Handler  {
        WeakReference<CommentsFragment> fragmentRef;
        public CommentHandler(CommentsFragment fragment) {
            fragmentRef = new WeakReference<CommentsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            CommentsFragment fragment = fragmentRef.get();
            if(fragment == null) return;
            switch (msg.what) {
                // Sent by showNewCommentTip 2000 ms after the tip is shown. It shrinks the tip's
                // height to zero.
                case 1:
                    fragment.heightAnimator.start();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so every argument field is set before initPresenter passes them on. The
        // fragment needs an arguments bundle, because getArguments is dereferenced directly.
        readArguments();
    }

    protected void onHook() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_song_comments_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView cancels this loader's work for this fragment.
        commentActionHelper = new CommentWebLoader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. The handler comes before the views. initViews must come before
        // setupListAdapter, which needs listView. bindListeners needs both the adapter and
        // inputDelegate. initAnimators needs updateTipView. onAfterInit runs last so its hooks see
        // a complete page.
        initLoadMoreViews();
        initTitleBar();
        initHandler();
        initViews();
        setupListAdapter();
        bindListeners();
        registerLoginReceiver();
        initPresenter();
        // Registers this fragment under its class name; onEvent(CommentEntity) is the handler
        // method in greenrobot EventBus naming. onDestroyView unregisters it.
        EventBusKeys.register(getActivity().getClassLoader(), CommentsFragment.class.getName(), this);
        DisplayUtils.setupActivityWindow(getActivity());
        initAnimators();
        onAfterInit();
    }

    /**
     * Runs once the page is set up; by default it applies the input hooks below, so a page that
     * overrides it with nothing keeps them from running.
     */
    protected void onAfterInit() {
        applyInputDelay();
        autoShowInput();
    }

    /** Lets a page tune its comment input once the input exists. */
    protected void applyInputDelay() {
    }

    /** Lets a page open the comment input by itself. */
    protected void autoShowInput() {
    }

    /**
     * Does nothing unless the view with id ciavb exists and is a CmtInputAreaBGView.
     */
    protected void setupInputBlur() {
        View bottomBg = findViewById(R.id.ciavb);
        if (bottomBg != null && bottomBg instanceof CmtInputAreaBGView) {
            ((CmtInputAreaBGView) (bottomBg)).setShowBlur(true);
        }
    }

    private void initHandler() {
        mHandler = new CommentHandler(this);
    }

    protected void initPresenter() {
        // Needs readArguments to have run, since it hands the request hash and the children id and
        // name to the new presenter.
        presenter = createPresenter(this, requestHash, childrenId, childrenName);
        presenter.setRequestParams(oneCommentParams, allCommentParams);
    }

    abstract protected CommentPresenter createPresenter(CommentsFragment fragment, String requestHash, String childrenId, String childrenName);

    /** The first load of the comments; a page may check the network before it. */
    public void loadComments() {
        // Assumes initPresenter has run; setUserVisibleHint only calls this once presenter is
        // non-null.
        presenter.load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && presenter != null) {
            if (inputDelegate != null && !firstLoad && resumeInput) {
                resumeInput = false;
            } else if (firstLoad) {
                if (isAutoLoadEnabled()) {
                    loadComments();
                }
                // Cleared even when auto-load is off, so such a page is never auto-loaded by a
                // later visibility change.
                firstLoad = false;
            }
        }
    }

    public boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Server total minus the comments already in the adapter, never below zero. Example: count
     * "25" with 20 loaded gives 5. A count that does not parse becomes 0, giving 0 - 20, which is
     * clamped to 0.
     */
    public int getNewCommentOffset(CommentData commentData) {
        int offset = parseCount(commentData.count) - adapter.getCommentCount();
        return offset <= 0 ? 0 : offset;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (inputDelegate != null) {
            // On a skin change the input delegate's loading state is finished and the list is
            // redrawn.
            inputDelegate.finishLoading();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Closes any open comment popup when the page is paused.
        dismissPopup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remembers an open input so setUserVisibleHint can tell that the page is coming back with
        // it.
        if (inputDelegate != null && inputDelegate.isInputShowing()) {
            resumeInput = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: cancel presenter requests, drop the login receiver and event bus
        // registration, release the input, remove pending handler messages so the collapse
        // animation cannot fire, then cancel the loader's work. super runs last.
        presenter.cancelRequests();
        BroadcastUtils.unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
        if (inputDelegate != null) {
            inputDelegate.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        CommentWebLoader loader = commentActionHelper;
        if (loader != null) {
            loader.cancelAll(this);
        }
        super.onDestroyView();
    }

    protected void readArguments() {
        // Missing string keys yield null here. Only the two params keys fall back to "".
        requestHash = getArguments().getString("request_hash");
        childrenId = getArguments().getString("request_children_id");
        childrenName = getArguments().getString("request_children_name");
        fromType = getArguments().getInt("from_type");
        commentId = getArguments().getString("request_comment_id");
        oneCommentParams = getArguments().getString("get_one_comment_params", "");
        allCommentParams = getArguments().getString("get_all_comment_params", "");
    }

    protected void initViews() {
        mainLayout = findViewById(R.id.kg_song_comment_main_layout);
        contentTopLayout = (RelativeLayout) findViewById(R.id.comment_content_top);
        editContainer = findViewById(R.id.edit_container);
        // Both names point at the same views, so list and detail pages can read either name.
        inputContainer = editContainer;
        tipsContainer = findViewById(R.id.tips_container);
        tipContainer = tipsContainer;

        refreshListView = (CommentPullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Pulling stays off until showContentView switches the mode to PULL_FROM_START, so nothing
        // can be refreshed before content has appeared.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = refreshListView.getRefreshableView();
        if (listView instanceof PinnedSectionListView) {
            listView.setShadowVisible(false);
        }

        View contentView = findViewById(R.id.comment_content_layout);
        initListView(contentView, listView);

        updateTipView = (TextView) findViewById(R.id.tv_update);

        // Needs mainLayout from above. An override of createInputDelegate must still assign
        // inputDelegate, because the next line dereferences it.
        createInputDelegate();

        inputDelegate.setInputMode(3);

        // Only a pull from the start is ever enabled, so just the pull-down callback does work.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CommentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CommentListView> refreshView) {
                onPullRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CommentListView> refreshView) {
            }
        });
        // Any pull gesture closes an open input first and reports it through onInputHidden.
        refreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<CommentListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<CommentListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (inputDelegate != null && inputDelegate.isInputShowing()) {
                    inputDelegate.onStop();
                    onInputHidden();
                }
            }
        });
        bindPullEvents();
    }

    /**
     * The first call widens the title frame to full width with a 15 dp right margin. It hides the
     * plain title and, after layout, adds a marquee view in its place. Once marqueeTitle exists,
     * later calls only set its text.
     */
    protected void setTitleText(final String text) {
        if (marqueeTitle != null) {
            marqueeTitle.setText(text);
            return;
        }
        titleBarTextFrame = findViewById(R.id.common_title_bar_text_frame);
        if (titleBarTextFrame != null) {
            ViewGroup.LayoutParams lp = titleBarTextFrame.getLayoutParams();
            if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lp;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 15);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                titleBarTextFrame.setLayoutParams(lp);
            }

            final TextView titleText = (TextView) findViewById(R.id.common_title_bar_text);
            if (titleText == null) {
                return;
            }
            titleText.setVisibility(View.GONE);
            // Replace the plain title with a marquee once the frame has been measured
            titleBarTextFrame.post(new Runnable() {
                @Override
                public void run() {
                    marqueeTitle = new KGMarqueeTextView3(getContext());
                    // -2 is WRAP_CONTENT for the width and -1 is MATCH_PARENT for the height;
                    // gravity 3 is Gravity.LEFT.
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            -2, -1);
                    flp.gravity = 3;
                    marqueeTitle.setLayoutParams(flp);
                    // Transparent background; text colour and pixel size are copied from the
                    // hidden plain title.
                    marqueeTitle.setBackgroundColor(0);
                    marqueeTitle.setTextColor(titleText.getCurrentTextColor());
                    marqueeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getTextSize());
                    // The frame's measured width is only known after layout, which is why this
                    // runs inside post.
                    marqueeTitle.setMaxWidth(titleBarTextFrame.getMeasuredWidth());
                    marqueeTitle.setOnMarqueeListener(new KGMarqueeTextView3.OnMarqueeListener() {
                        @Override
                        public void onMarqueeStateChanged(boolean isPrepare) {
                        }

                        @Override
                        public void onMarqueeFinished() {
                        }
                    });
                    if (titleBarTextFrame instanceof ViewGroup) {
                        ((FrameLayout) titleBarTextFrame).addView(marqueeTitle);
                    }
                    marqueeTitle.setText(text);
                }
            });
        }
    }

    /**
     * Looks the list up again by id and hooks its layout touches. Returning true consumes a touch
     * that closed the input, so that tap does not also act on the list.
     */
    private void bindPullEvents() {
        View pullRefreshView = (View) findViewById(R.id.pullToRefreshListView);
        if (pullRefreshView instanceof CommentPullToRefreshListView) {
            CommentPullToRefreshListView refreshListView = (CommentPullToRefreshListView) pullRefreshView;
            if (refreshListView != null) {
                refreshListView.setOnLayoutTouchListener(new CommentPullToRefreshListView.LayoutTouchListener() {
                    @Override
                    public boolean onLayoutTouch(MotionEvent event) {
                        if (inputDelegate != null && inputDelegate.isInputShowing()) {
                            inputDelegate.onStop();
                            onInputHidden();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    protected void createInputDelegate() {
        inputDelegate = new CommentKeyboardDelegate(getActivity(), (ViewGroup) mainLayout);
    }

    /** The page closed the comment input because the list was touched or pulled. */
    public void onInputHidden() {
    }

    /**
     * Called at start-up and again from reload, and each call builds a fresh adapter. The popup
     * listener keeps the most recent popup so dismissPopup can close it.
     */
    protected void setupListAdapter() {
        createAdapter();
        adapter.setExpanded(shouldShowHeader());
        adapter.setFilterKeyword(getHeaderKeyword());
        listView.setAdapter(adapter);

        // from_type 0, also the value for a missing key, keeps the adapter's own comment type.
        if (fromType != 0) {
            adapter.setCommentType(fromType);
        }
        adapter.setPopupListener(new CommentListAdapter.OnPopupCreatedListener() {
            @Override
            public void onPopupCreated(CommentPopupWindow popup) {
                popupWindow = popup;
            }
        });
    }

    protected CommentWebLoader commentActionHelper = null;
    /**
     * The adapter gets menuListener, so its popup menu items are routed back here.
     */
    protected void createAdapter() {
        adapter = new CommentListAdapter(this, listView, menuListener);
    }

    /**
     * Clears the reference only when the popup was showing.
     */
    protected void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    protected View titleBarTextFrame = null;
    protected KGMarqueeTextView3 marqueeTitle = null;

    /**
     * The first title is set from commentCount, which is still 0, so it has no count suffix. Back
     * hides the soft keyboard before finishing. A multi-tap on the title scrolls the list to the
     * top.
     */
    protected void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        updateTitle();
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                DisplayUtils.hideSoftInput(getActivity());
                finish();
            }
        });

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

            @Override
            public void onTitleMultiTap(View v) {
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        });

    }

    /**
     * Used as the prefix of the popup share label in menuListener.
     */
    protected String getPageName() {
        return "全部评论页";
    }

    protected boolean shouldShowHeader() {
        return false;
    }

    protected String getHeaderKeyword() {
        return null;
    }

    /**
     * Pauses the input on any touch on the list or the state layout. It returns false so the touch
     * still reaches the view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (inputDelegate != null) {
                inputDelegate.onPause();
            }
            return false;
        }
    };

    /**
     * Checks run in this order: login, empty text, whitespace-only text, network, online mode. For
     * example "   " passes the isEmpty check and fails the trim check. A null entity means a new
     * top-level comment; otherwise the text is a reply to that entity. The login prompt text is
     * chosen to match.
     */
    private final CommentKeyboardDelegate.SendListener inputListener = new CommentKeyboardDelegate.SendListener() {
        @Override
        public void onSend(CommentEntity commentEntity, String content, int checkFlag) {
            int res = commentEntity == null ? R.string.comment_login_before_posting : R.string.comment_login_before_replying;
            if (ensureLogin(res)) {
                return;
            }
            if (TextUtils.isEmpty(content)) {
                showToast("评论不能为空");
                return;
            }
            if (TextUtils.isEmpty(content.trim())) {
                showToast("评论不能全为空格");
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            if (commentEntity == null) {
                presenter.sendComment(content);
            } else {
                presenter.sendReply(commentEntity, content, checkFlag);
            }
        }
    };

    protected void bindListeners() {
        adapter.setActionListener(adapterListener);
        inputDelegate.setSendListener(inputListener);
        listView.setOnTouchListener(touchListener);
        stateLayout.setOnTouchListener(touchListener);
    }

    /**
     * The adapter position is resolved to an entity first. A null result only refreshes the list
     * and stops.
     */
    protected final MenuItemActionListener menuListener = new MenuItemActionListener() {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View itemView) {
            CommentEntity commentEntity = adapter.getCommentAt(position);
            if (commentEntity == null) {
                adapter.notifyDataSetChanged();
                return;
            }

            switch (item.getItemId()) {
                case R.id.comment_pop_rightmenu_reply:
                    if (ensureLogin(R.string.comment_login_before_replying)) {
                        return;
                    }
                    // Comments without an id cannot be targeted by reply, delete, report or web
                    // actions.
                    if (TextUtils.isEmpty(commentEntity.id)) {
                        ToastUtils.showToast(getApplicationContext(), "该评论暂不支持此操作");
                        return;
                    }
                    inputDelegate.loadDetail(commentEntity);
                    // The reply hint is shown 50 ms after loadDetail, on a Handler bound to the
                    // calling thread's looper, so it comes after the detail has been loaded into
                    // the input.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputDelegate.showReplyHint();
                        }
                    }, 50);
                    onListTouched();
                    break;

                case R.id.comment_pop_rightmenu_delete:
                    // Delete requires an id, a network connection and online mode before the
                    // entity goes to the presenter.
                    if (TextUtils.isEmpty(commentEntity.id)) {
                        ToastUtils.showToast(getApplicationContext(), "该评论暂不支持此操作");
                        return;
                    }
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }
                    presenter.loadDetail(commentEntity);
                    onReplyFinished();
                    break;

                case R.id.comment_pop_rightmenu_report:
                    onReportRequested(commentEntity, true);
                    break;

                case R.id.comment_pop_rightmenu_copy:
                    presenter.copyComment(commentEntity);
                    onReplyStarted();
                    break;
                case R.id.comment_pop_rightmenu_share:
                    // The label is the page name plus a popup-share suffix; adapterListener's
                    // share uses a fixed label instead.
                    shareComment(commentEntity, getPageName() + "-弹窗分享btn");
                    break;

                default:
                    // Unknown menu ids are only logged, and only in debug builds.
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "onAdapterMenuSelected item id err.");
                    }
                    break;
            }
        }
    };

    /**
     * Requires login and a comment id. It then pauses the input, passes the entity to
     * onDeleteComment (which stores its id as the presenter cursor) and calls the
     * onVisibilityChanged hook. isVisible is true from the popup menu and false from the adapter's
     * report tap.
     */
    private void onReportRequested(final CommentEntity commentEntity, final boolean isVisible) {
        if (ensureLogin(R.string.comment_login_before_reporting)) {
            return;
        }
        if (TextUtils.isEmpty(commentEntity.id)) {
            ToastUtils.showToast(getApplicationContext(), "该评论暂不支持此操作");
            return;
        }
        inputDelegate.onPause();
        onDeleteComment(commentEntity);
        onVisibilityChanged(isVisible);
    }

    protected void shareComment(CommentEntity comment, String title) {
        // Sharing is refused with a toast unless the cmt_code_generator argument equals this fixed
        // value and both the special child id and the comment id are non-empty and not "0".
        if(!"fc4be23b4e972707f36b8a828a93ba8a".equals(getArguments().getString("cmt_code_generator")) ||
                TextUtils.isEmpty(comment.specialChildId) || "0".equals(comment.specialChildId)
                ||TextUtils.isEmpty(comment.id) || "0".equals(comment.id)) {
            ToastUtils.showRes(this.getApplicationContext(), R.string.kg_song_comment_prohibited_action);
            return;
        }
        // The special_cover argument is passed through as the cover.
        CommentShareUtils.shareComment(getContext(), comment,  requestHash, childrenName,  comment.specialChildId, comment.content,title, getArguments().getString("special_cover"));
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // State 1 closes any open comment popup.
        if (state == 1) {
            dismissPopup();
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // adjustResize | stateHidden
        getActivity().getWindow().setSoftInputMode(18);
    }

    /**
     * Any parse failure, such as null, empty, non-numeric or beyond int range, gives 0 after
     * printing the stack trace. Example: "12" gives 12 and "1.5" gives 0.
     */
    public int parseCount(String intStr) {
        int subCount = 0;
        try {
            subCount = Integer.parseInt(intStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subCount;
    }

    public void onFirstPageLoaded(CommentData commentData) {
        // The content view is shown even when there are no hot comments. An empty or missing
        // weightList leaves the previous hot comments in place.
        showContentView();

        if (commentData.weightList == null || commentData.weightList.size() < 1) {
            return;
        }

        adapter.clearHotComments();
        adapter.addHotComments(commentData.weightList);
        adapter.setCommentCount(parseCount(commentData.count));
        adapter.notifyDataSetChanged();
    }

    public void onHeaderLoaded(CommentData commentData, final int page) {
    }

    private void initAnimators() {
        float start = updateTipView.getTextSize();
        // Text size in pixels goes from 0 up to 1.2 times the current size and back, over 500 ms.
        // Example: 30 px runs 0 to 36 to 30.
        textSizeAnimator = ValueAnimator.ofFloat(0, start * 1.2f, start);
        textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                updateTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        textSizeAnimator.setTarget(updateTipView);
        textSizeAnimator.setDuration(500);

        // Height shrinks from 25 dp to 0 over 250 ms, collapsing the tip. It is started by handler
        // message 1.
        heightAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(getContext(), 25), 0);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                updateTipView.getLayoutParams().height = value;
                updateTipView.requestLayout();
            }
        });
        heightAnimator.setTarget(updateTipView);
        heightAnimator.setDuration(250);
    }

    /**
     * Running animations are cancelled and the text bounce restarts even when the tip is then
     * hidden for count 0 or less. Counts of 100 or more show "99+". The height is reset to 25 dp
     * because an earlier collapse left it at 0. Removing message 1 first means only the latest
     * call schedules the collapse 2 s later.
     */
    private void showNewCommentTip(int count) {
        heightAnimator.cancel();
        textSizeAnimator.cancel();
        textSizeAnimator.start();
        if (count <= 0) {
            updateTipView.setVisibility(View.GONE);
            return;
        }
        if (count < 100) {
            updateTipView.setText("评论有" + count + "条更新");
        } else {
            updateTipView.setText("评论有99+条更新");
        }
        updateTipView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 25);
        updateTipView.setVisibility(View.VISIBLE);
        updateTipView.requestLayout();
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    public void onListLoaded(CommentData commentData) {
    }

    public void onCommentsLoaded(CommentData commentData, final int page) {
        // An empty page still shows the content but returns before commentCount, the title or the
        // list change.
        showContentView();

        if (commentData.comments == null || commentData.comments.size() < 1) {
            return;
        }

        commentCount = parseCount(commentData.count);
        updateTitle();

        // Page 1 clears the list before appending, so a refresh replaces the list while later
        // pages append to it. onAutoShowComment also runs only for page 1.
        if (page == 1) {
            resetList();
        }

        adapter.addAllComments(commentData.comments);
        adapter.setCommentCount(parseCount(commentData.count));
        adapter.notifyDataSetChanged();
        onDataChanged();
        if (page == 1) {
            onAutoShowComment();
        }

        // When the ROM version code is 1, the adapter is refreshed once more from the list's
        // message queue, after the current pass.
        if (PermissionGuideHelper.getRomVersionCode() == 1 && listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void onDataChanged() {
    }

    public void updateNewCommentCount(int count) {
        // Shows the animated tip for count new comments; 0 or less hides it.
        showNewCommentTip(count);
    }

    public void finishRefresh() {
        // Stops the pull-to-refresh spinner.
        refreshListView.onRefreshComplete();
    }

    public void resetList() {
        adapter.clearAllLists();
        adapter.notifyDataSetChanged();
    }

    public void updateTitle() {
        // Only a positive count adds a suffix. Example: 12 gives "<title>(12)", while 0 or a
        // negative count after deletes gives the plain title.
        if (commentCount > 0) {
            getTitleDelegate().setTitle(getString(R.string.kg_song_comment_title) + "(" + commentCount + ")");
        } else {
            getTitleDelegate().setTitle(getString(R.string.kg_song_comment_title));
        }
    }

    public void updateEmptyState() {
        // A missing or empty adapter switches to the error view. Otherwise the list stays, the
        // footer is hidden, and a toast shows only when there is no network.
        if (adapter == null || adapter.isEmpty()) {
            showErrorView();
        } else {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.kg_no_available_network);
            }
            loadingFooter.setVisibility(View.GONE);
        }
    }

    public void onInputShown(boolean isManualShow) {
    }

    public void onCommentsSwitched() {
    }

    public void onUserNameClicked() {
    }

    protected void onCommentClicked(CommentEntity commentEntity) {
    }

    public void onListTouched() {
    }

    public void onReplyStarted() {
    }

    protected void onReplyAdded(CommentEntity commentEntity, String cursor) {
    }

    protected void onLikeChanged(CommentEntity commentEntity, boolean status) {
    }

    protected void onCommentAdded(CommentEntity commentEntity, int filtered, String successMsg) {
    }

    public void onCommentPosted(CommentEntity entity, boolean isAlreadyDeleted, boolean isPosted, String msg, int filtered, String successMsg) {
        // The toast only appears when isAlreadyDeleted is set. The content view is shown if the
        // list was empty, and the input is cleared only on success.
        toastIfNeeded(isAlreadyDeleted, msg);
        if (adapter.isEmpty()) {
            showContentView();
        }
        clearInputIfNeeded(isPosted);

        if (!isPosted) {
            return;
        }

        // On success the new comment goes first, both counts go up by one, the title and hook are
        // updated, the input is paused, and the list keeps its scroll position using the adapter's
        // total count.
        adapter.getAllComments().add(0, entity);
        adapter.incrementCommentCount();
        commentCount++;
        updateTitle();
        onCommentAdded(entity, filtered, successMsg);
        adapter.notifyDataSetChanged();

        inputDelegate.onPause();

        listView.keepPositionOnAdd(adapter.getTotalCount());
    }

    private void clearInputIfNeeded(boolean isPosted) {
        if (isPosted) {
            inputDelegate.clearInput();
            inputDelegate.setCheckBoxChecked(false);
        }
    }
    private void toastIfNeeded(boolean isAlreadyDeleted, String msg) {
        if (isAlreadyDeleted) {
            ToastUtils.show(getApplicationContext(), msg);
        }
    }

    /**
     * Same as onCommentPosted with an empty success message.
     */
    public void onCommentPostedDefault(CommentEntity entity, boolean isAlreadyDeleted, boolean isPosted, String msg, int filtered) {
        onCommentPosted(entity, isAlreadyDeleted, isPosted, msg, filtered, "");
    }
    public void onItemChanged(int commentCount, int totalReplyCount) {
    }

    /**
     * The new count is the entity's stored count plus or minus one, never below 0. Example: count
     * 0 with an unlike gives -1, which becomes 0. The new state is written back to the entity
     * before the adapter is told, so redrawn rows match.
     */
    public void updateLikeState(CommentEntity commentEntity,  View itemView, boolean isSupport) {
        TextView supportCount = (TextView) itemView.findViewById(R.id.comment_support_count);
        ImageView supportIcon = (ImageView) itemView.findViewById(R.id.comment_support_icon);
        int count = commentEntity.like.count;
        if (isSupport) {
            count++;
        } else {
            count--;
        }
        if (count < 0) {
            count = 0;
        }
        supportCount.setText(String.valueOf(count));
        supportCount.setSelected(isSupport);
        supportIcon.setSelected(isSupport);

        // The scale animation plays only when a like is added.
        if (isSupport) {
            if (supportIconAnim == null) {
                supportIconAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.kg_comment_support_icon_scale);
            }
            supportIcon.startAnimation(supportIconAnim);
        }
        commentEntity.like.hasLike = isSupport;
        commentEntity.like.count = count;
        onLikeChanged(commentEntity, isSupport);

        adapter.updateSupportInfo(commentEntity);
        adapter.notifyDataSetChanged();
    }

    public void onReplyFinished() {
    }

    /**
     * Both counts drop by one. The empty view appears once the adapter has no rows, and the
     * success toast is shown after the list is refreshed.
     */
    public void onCommentDeleted(CommentEntity commentEntity) {
        adapter.removeComment(commentEntity);
        adapter.decrementCommentCount();
        commentCount--;
        updateTitle();
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
        onCommentRemoved(commentEntity);
        adapter.notifyDataSetChanged();
        ToastUtils.show(getApplicationContext(), "删除评论成功");
    }

    protected void onCommentRemoved(CommentEntity commentEntity) {
    }

    public void onDeleteComment(CommentEntity commentEntity) {
        // Stores the comment id as the presenter cursor.
        presenter.setCursor(commentEntity.id);
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void showDeleteResult(String errMsg) {
        // Shows the server's error text when present; otherwise a generic failure toast.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.show(getApplicationContext(), errMsg);
        } else {
            ToastUtils.show(getApplicationContext(), "删除失败");
        }
    }

    public void showCopiedToast() {
        ToastUtils.show(getApplicationContext(), "已复制");
    }

    @Override
    public void reload() {
        super.reload();
        setupListAdapter();
        adapter.setActionListener(adapterListener);
        presenter.refreshComments();
    }

    @Override
    protected boolean isLoadFinished() {
        // Load-more state lives in the presenter, so the base class asks it whether more pages
        // exist.
        return presenter.isFinished();
    }

    @Override
    protected void setLoadFinished(boolean isFinished) {
        presenter.setFinished(isFinished);
    }

    @Override
    public void loadMore() {
        // Offline: the footer is hidden and loading is marked finished, so no further page is
        // requested. Online: the footer is shown and the next page is requested.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            loadingFooter.setVisibility(View.GONE);
            setLoadFinished(true);
            return;
        }
        loadingFooter.setVisibility(View.VISIBLE);
        presenter.loadNextPage();
    }

    public void onPullRefresh() {
        // Offline: the refresh spinner ends at once and no request is made.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            refreshListView.onRefreshComplete();
            return;
        }
        presenter.retryLoad();
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // Empty and content states make the container visible and hide the footer. Loading and
        // error states set it INVISIBLE, so it keeps its layout space.
        contentContainer.setVisibility(View.VISIBLE);
        loadingFooter.setVisibility(View.GONE);
    }

    @Override
    public void showContentView() {
        super.showContentView();
        contentContainer.setVisibility(View.VISIBLE);
        loadingFooter.setVisibility(View.GONE);
        // From here a pull from the start is allowed; hideContentView then lets a page cover the
        // content.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        hideContentView();
    }

    /** Runs when the content is shown, for a page that covers it with a state view of its own. */
    public void hideContentView() {
    }

    /** Runs when the error state is shown, for a page that offers its own refresh view. */
    public void showRefreshView() {
    }

    /** Runs once the first page of comments is in the list, for a page that shows them by itself. */
    protected void onAutoShowComment() {
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        contentContainer.setVisibility(View.INVISIBLE);
        loadingFooter.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        contentContainer.setVisibility(View.INVISIBLE);
        loadingFooter.setVisibility(View.GONE);
        showRefreshView();
    }

    public void setTopLayoutVisibility(int visibility) {
        contentTopLayout.setVisibility(visibility);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    protected void onUserChanged() {
    }


    /**
     * Set from the adapter's popup-created callback.
     */
    private CommentPopupWindow popupWindow = null;

    /**
     * Weak reference as in CommentHandler. Login and logout are handled the same way: the
     * onUserChanged hook runs, then a full reload.
     */
    static class CommentLoginReceiver extends BroadcastReceiver {
        private WeakReference<CommentsFragment> fragmentRef;
        public CommentLoginReceiver(CommentsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            CommentsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                fragment.onUserChanged();
                fragment.reload();
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                fragment.onUserChanged();
                fragment.reload();
            }
        }
    }

    private final CommentListAdapter.OnCommentActionListener adapterListener = new CommentListAdapter.OnCommentActionListener() {
        @Override
        public void onUserNameClick(CommentEntity commentEntity) {
            // The sender id is parsed from the entity's string user id. If it matches the
            // logged-in user, the page's own user center opens; otherwise the sender's profile
            // opens.
            long senderId = Long.parseLong(commentEntity.userId);
            inputDelegate.onPause();
            onUserNameClicked();
            if (UserVipHelper.getUserId() == senderId) {
                openCommentPage();
                return;
            }
            openUserDetail(senderId, commentEntity.userName, commentEntity.userPic, commentEntity.getSvipType(),commentEntity.getSmpType());
        }

        @Override
        public void onReportClick(CommentEntity commentEntity) {
            onReportRequested(commentEntity, false);
        }

        @Override
        public boolean onHideInputTouch() {
            // Returns true only when the input was open, after pausing it, so a tap that closes
            // the input is reported as handled.
            boolean b = false;
            if (inputDelegate != null) {
                b = inputDelegate.isInputShowing();
            }
            if (b){
                inputDelegate.onPause();
            }
            return b;
        }

        @Override
        public void onSwitchClick(CommentEntity commentEntity) {
            onCommentsSwitched();
        }

        @Override
        public void onReplyClick(CommentEntity commentEntity) {
            // Login is required only when the comment has no replies yet; a comment that has
            // replies goes to onReplyAdded without a login check. The hook gets the presenter's
            // current cursor.
            if (commentEntity.replyCount < 1 && ensureLogin(R.string.comment_login_before_replying)) {
                return;
            }
            onReplyAdded(commentEntity, presenter.getCursor());
        }

        @Override
        public void onAvatarClick(CommentEntity commentEntity) {
            // Same routing as onUserNameClick, except the hook called is onCommentClicked.
            long senderId = Long.parseLong(commentEntity.userId);
            inputDelegate.onPause();
            onCommentClicked(commentEntity);
            if (UserVipHelper.getUserId() == senderId) {
                openCommentPage();
                return;
            }
            openUserDetail(senderId, commentEntity.userName, commentEntity.userPic, commentEntity.getSvipType(),commentEntity.getSmpType());
        }

        @Override
        public void onShareClick(CommentEntity commentEntity) {
            shareComment(commentEntity, "全部评论页-分享btn");
        }

        @Override
        public void onWebLinkClick(CommentEntity commentEntity) {
            if(commentEntity  == null || TextUtils.isEmpty(commentEntity.webUrl)){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("felxo_fragment_has_title_menu",false);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            Bundle contextBundle = new Bundle();
            // Falls back to the special_id argument, whose getLong gives 0 and so "0" when the key
            // is missing.
            contextBundle.putString("special_child_id", TextUtils.isEmpty(commentEntity.specialChildId) ? String.valueOf(getArguments().getLong("special_id")) : commentEntity.specialChildId);
            String code = getArguments().getString("cmt_code_generator");
            String name = childrenName ;
            String hash = requestHash;
            // With no code argument, a PostedCommentEntity supplies its own code, media hash and
            // media name for the link query.
            if(TextUtils.isEmpty(code) && (commentEntity instanceof PostedCommentEntity)){
                PostedCommentEntity postedCommentData = (PostedCommentEntity) commentEntity;
                code = postedCommentData.getCodeGenerator();
                hash = postedCommentData.getMediaHash();
                name = postedCommentData.getMediaName();
            }
            contextBundle.putString("name", name);
            contextBundle.putString("hash", hash);
            contextBundle.putString("comment_id",commentEntity.id);
            contextBundle.putString("code", code);
            // The query built from contextBundle is appended to the comment's web URL, and the
            // original cmt_code_generator argument is forwarded as it is.
            bundle.putString("web_url", commentEntity.webUrl + UrlQueryBuilder.buildQuery(contextBundle));
            bundle.putString("cmt_code_generator", getArguments().getString("cmt_code_generator"));
            startFragment(CommentWebFragment.class, bundle);
        }

        @Override
        public void onLikeClick(CommentEntity commentEntity, View view) {
            // After login, network and online checks, the like is flipped on the entity first, the
            // row is updated, and only then does the presenter send the new state.
            if (ensureLogin(R.string.comment_login_before_like)) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(), "点赞失败，请检查网络");
                return;
            }
            if (!LoginManager.isOnlineMode()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            commentEntity.like.hasLike = !commentEntity.like.hasLike;
            updateLikeState(commentEntity, view, commentEntity.like.hasLike);
            presenter.updateLikeState(commentEntity, view);
        }
    };

    /**
     * Opens another user's profile, tagging the source page as the comment page.
     */
    public void openUserDetail(long senderId, String  mNickName, String  pic, int  vipType,int    mCardType) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", senderId);
        bundle.putString("guest_nick_name", mNickName);
        bundle.putInt("source", 0);
        bundle.putString("guest_pic", pic);
        bundle.putInt("key_svip_type", vipType);
        bundle.putInt("key_smp_type", mCardType);
        bundle.putString("user_info_source_page", "评论");
        NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) this, bundle);
    }

    public void openCommentPage() {
        UserCenterNavigator.openUserCenter(this, "评论");
    }

    /**
     * Returns true when the caller must stop because nobody is logged in. With a null resource it
     * goes straight to login. Otherwise a dialog with that message opens login from its callback.
     */
    public boolean ensureLogin(Integer toastResId) {
        if (null == toastResId) {
            return ensureLoginSimple();
        }
        if (!UserVipHelper.hasLoginUser()) {
            CommentHelper.showLoginDialog(getContext(), toastResId, new LoginCallback() {
                @Override
                public void onResult(Object object) {
                    NavigationUtils.startLogin(getContext());
                }
            });
            return true;
        }
        return false;
    }

    private boolean ensureLoginSimple() {
        if (!UserVipHelper.hasLoginUser()) {
            NavigationUtils.startLogin(getContext());
            return true;
        }
        return false;
    }

    public void showProgress() {
        showProgressDialog(true);
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public String getIdentifier() {
        // Never returns null: a missing bundle, a missing key or a stored null all give "".
        String identifier;
        if (getArguments() == null) {
            identifier = "";
        } else {
            identifier = getArguments().getString("key_identifier", "");
        }
        return identifier == null ? "" : identifier;
    }

    /**
     * EventBus delivers CommentEntity events to this method by name; the base does nothing with
     * them.
     */
    public void onEvent(CommentEntity commentEntity) {
    }


    /**
     * Listens only for local login-success and logout broadcasts; onDestroyView unregisters it.
     */
    private void registerLoginReceiver() {
        loginReceiver = new CommentLoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }

    private BroadcastReceiver loginReceiver = null;
}
