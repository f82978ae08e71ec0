/*
 * Shows a paged, newest-first list of comment and like messages in a message-center tab, and lets
 * the user reply inline, open what a message points to, or delete it. onViewCreated reads the
 * arguments, builds the views, then creates the presenter, which loads the first page from the
 * cursor lastMsgId = -1. Results come back through showData, prependMessages and setHasMore, which
 * merge them into the shared messages list and refresh the adapter. A reply tap stores the reply
 * target in fields and in the input delegate, and sendListener checks the text and hands it to the
 * presenter. While the footer input is open, most taps and scrolls only close it, and login
 * broadcasts switch the view or reload.
 */
package com.zaltatro.android.msgcenter.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentWebLoader;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.dialog.ListMenuDialog;
import com.zaltatro.android.msgcenter.adapter.CommentMsgAdapter;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.event.MsgDeleteEvent;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.core.MsgLocalStore;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import rx.functions.Action1;

/**
 * Child tab of the message center; the parent fragment, when it is an AbsFrameworkFragment, hosts
 * the reply input and the pages opened from here.
 */
public class CommentCenterFragment extends AbstractMsgCenterChildFragment {
    private View footerLayout;
    private ListView listView;
    private CommentMsgAdapter adapter;
    private ViewGroup commentMainLayout;

    protected TextView emptyText;

    private TextView loadMoreText;
    private View loadMoreView;

    private ArrayList<MsgCommentEntity> messages;
    CommentCenterPresenter presenter;

    /**
     * Paging cursor: the msgid of the oldest message loaded so far. It is -1 until the first
     * non-empty page arrives, and the empty-view checks rely on that.
     */
    private long lastMsgId = -1;
    private boolean firstResume = true;
    /**
     * Set in onSaveInstanceState when the reply input was enabled, so the next resume after the
     * first can reopen the keyboard.
     */
    private boolean restoreInput = false;
    /**
     * True while the last page was full, meaning more older messages may exist.
     */
    private boolean hasMore = false;

    private BroadcastReceiver loginReceiver;
    /**
     * Records a view state asked for before the views existed; 3 means the no-login view, and
     * setupViews replays it once.
     */
    int pendingEmptyState = 0;

    CommentWebLoader webLoader = null;
    private CommentInputDelegate inputDelegate;

    private ImageView emptyIcon;
    // 未登录
    private Button emptyLoginButton;
    private ViewGroup emptyLayout;
    private LocalBroadcastManager localBroadcastManager;
    private ViewGroup contentLayout;
    private ListMenuDialog actionDialog;

    public String msgTag;
    public int msgType;

    /**
     * msgid of the message being replied to, used by onReplySuccess to mark that one message as
     * done.
     */
    private long selectedMsgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout params are not applied from
        // the container.
        return inflater.inflate(R.layout.kg_message_comment_list_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, because the adapter's mode comes from msgType.
        readArguments();
        setupViews();
        // Runs after setupViews because the presenter starts loading at once and its results
        // update the list and empty views built above.
        initData();
        registerLoginReceiver();
    }

    private void readArguments() {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; missing keys fall back to "comments" and 2.
        msgTag = getArguments().getString("msg_tag", "comments");
        msgType = getArguments().getInt("msg_type", 2);
    }

    public void setupViews() {
        commentMainLayout = (ViewGroup) findViewById(R.id.kg_msg_comment_main_layout);
        listView = (ListView) findViewById(R.id.kg_comments_list);
        footerLayout = findViewById(R.id.footer_layout);
        // The footer holds the reply input and stays hidden until a reply tap shows it.
        footerLayout.setVisibility(View.GONE);
        emptyLayout = (ViewGroup) findViewById(R.id.comm_empty_layout);
        contentLayout = (ViewGroup) findViewById(R.id.kg_msg_ll_content);
        emptyText = (TextView) findViewById(R.id.comm_tv_empty_msg);
        emptyLoginButton = (Button) findViewById(R.id.comm_tv_empty_login);
        emptyLoginButton.setOnClickListener(clickListener);
        emptyIcon = (ImageView) findViewById(R.id.comm_iv_empty);

        loadMoreView = getLayoutInflater().inflate(R.layout.comm_msg_apply_friend_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.kg_msg_friend_load_tv);
        loadMoreView.setVisibility(View.GONE);

        // The load-more view is added as a non-selectable footer, so ListView.getCount() includes
        // it, and the last position is this footer, not a message.
        listView.addFooterView(loadMoreView, null, false);

        // getHostFragment() may return null when the parent is not an AbsFrameworkFragment; the
        // delegate then gets null as its host.
        inputDelegate = new CommentInputDelegate(getHostFragment(), commentMainLayout);
        inputDelegate.setSendListener(sendListener);
        messages = new ArrayList<MsgCommentEntity>();
        adapter = new CommentMsgAdapter(this);
        adapter.setData(messages);
        adapter.setMode(msgType);

        listView.setAdapter(adapter);
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            /**
             * 如果滑到最底部，自动加载更多
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the reply footer is open, any scroll-state change only closes it; loading
                // more is skipped for that event.
                if (null != inputDelegate && footerLayout.getVisibility() == View.VISIBLE) {
                    inputDelegate.onPause();
                    footerLayout.setVisibility(View.GONE);
                } else {
                    if (hasMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // The footer counts in getCount(), so this holds once the load-more row is
                        // fully scrolled into view and the list has settled to idle.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadMore();
                        }
                    }
                }
            }
        });

        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // The adapter gets two listener sets: this one (traced as music, "音乐") opens targets
        // inside this module, while itemListener below (traced as "K歌") goes through the KTV
        // module.
        adapter.setActionListener(new CommentMsgAdapter.CommentListener(){
            @Override
            public void onReplyClick(MsgCommentEntity entity) {
                // When the input is already open, the tap only closes it, so a second tap on reply
                // acts as a toggle.
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    inputDelegate.onPause();
                    footerLayout.setVisibility(View.GONE);
                    return;
                }
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_COMMENT_REPLY).setFt("点击评论回复").setSvar1("音乐"));
                // showLoginIfNeeded starts the login page and returns true when nobody is logged
                // in; the reply is then dropped, not queued.
                if (showLoginIfNeeded()) {
                    return;
                }
                // jumpUrl becomes the id of the comment being replied to, so a message without one
                // cannot be answered.
                if (TextUtils.isEmpty(entity.jumpUrl)) {
                    ToastUtils.show(getContext(), "该评论暂不支持此操作");
                    return;
                }
                // These fields are read later by sendListener when the user presses send;
                // topicTitle falls back to the target id (picUrl) when the message has none.
                replyType = entity.targetName;
                replyTargetId = entity.picUrl;
                replyTopicId = entity.topicId;
                topicTitle = !TextUtils.isEmpty(entity.topicTitle) ? entity.topicTitle : replyTargetId;
                actionText = entity.actionText;

                CommentEntity comment = new CommentEntity();
                comment.replyId = entity.jumpUrl;
                comment.replyName = entity.nickname;
                comment.userName = entity.nickname;
                comment.extraData = entity.extraData;
                comment.dynamicParam = entity.dynamicParam;
                // The message's commentId is the id of the user who wrote the comment (the same
                // field is compared with the logged-in user id in onPhotoClick), so it is stored
                // as the reply's userId.
                comment.userId = String.valueOf(entity.commentId);
                comment.id = entity.jumpUrl;
                selectedMsgId = entity.msgid;
                inputDelegate.setKtvMode(false);
                inputDelegate.setReplyEntity(comment);

                // The footer is shown 50 ms later on the main thread's Handler rather than right
                // away, so it appears after the current touch has been handled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerLayout.setVisibility(View.VISIBLE);
                        inputDelegate.showReplyHint();
                    }
                }, 50);
            }

            @Override
            public void onPhotoClick(final MsgCommentEntity entity) {
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    inputDelegate.onPause();
                    footerLayout.setVisibility(View.GONE);
                    return;
                }
                if (TextUtils.equals("comments", msgTag)) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                            CommonEasyTraceIds.CLICK_COMMENT_AVATAR).setFt("点击评论头像名字").setSvar1("音乐"));
                } else {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                            CommonEasyTraceIds.CLICK_LIKE_AVATAR).setFt("点击赞头像名字").setSvar1("音乐"));
                }
                // Tapping your own avatar opens your own user center; any other user opens a guest
                // profile, with the message content passed as the picture argument.
                if (UserVipHelper.getLoginUserId() == entity.commentId) {
                    openUserCenter();
                } else {
                    openUserDetail(entity.commentId, entity.nickname, entity.content);
                }
            }

            @Override
            public void onLayoutClick(MsgCommentEntity entity) {
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    inputDelegate.onPause();
                    footerLayout.setVisibility(View.GONE);
                    return;
                }
                // msgTag "comments" selects the comment trace ids; any other tag is traced as a
                // like.
                if (TextUtils.equals("comments", msgTag)) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                            CommonEasyTraceIds.CLICK_COMMENT_BODY).setFt("点击评论消息体").setSvar1("音乐"));
                } else {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                            CommonEasyTraceIds.CLICK_LIKE_BODY).setFt("点击赞消息体").setSvar1("音乐"));
                }
                if (!MsgFilter.isMsgTypeLegal(entity.msgtype)) {
                    showToast("暂不支持查看此类型消息");
                    return;
                }

                // These four target names all lead to comment pages. The first one builds a media
                // bundle, and the other three build a special bundle.
                if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.targetName)
                        || "94f1792ced1df89aa68a7939eaf2efca".equals(entity.targetName)
                        || "ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(entity.targetName)
                        || "137f95631b6c93ca635718c0aaa86845".equals(entity.targetName)) {
                    if (!TextUtils.isEmpty(entity.topicTitle)) {
                        long authorId = 0;
                        try {
                            // topicTitle must parse as a positive number to open a single
                            // comment's detail; for example, "abc" or "0" leave authorId at 0 and
                            // fall through to the comment list below.
                            authorId = Long.valueOf(entity.topicTitle);
                        } catch (Exception e) {
                        }
                        if (authorId > 0) {
                            if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                                return;
                            }
                            Bundle bundle = null;
                            if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.targetName)) {
                                bundle = CommentMediaHelper.buildMediaBundle(entity.shareUrl, entity.topicId, entity.objectHash,
                                        1);
                            } else {
                                long specialId = 0;
                                try {
                                    // A picUrl that is not a number leaves specialId at 0, and the
                                    // bundle is still built.
                                    specialId = Long.parseLong(entity.picUrl);
                                } catch (Exception e) {
                                }
                                bundle = CommentMediaHelper.buildSpecialBundle(entity.linkUrl, entity.topicId, specialId);
                            }
                            if (null != bundle) {
                                bundle.putBoolean("show_media_if_exist", true);
                            }
                            // A retryCount of 1 opens the whole comment list even when a detail
                            // page could be opened; any other value opens the detail page with the
                            // bundle.
                            if (1 == entity.retryCount) {
                                CommentsListFragment.launchFromMsgCenter(entity.targetName, getHostFragment(),
                                        entity.picUrl,
                                        entity.topicId, entity.jumpUrl, entity.remark, entity.iconUrl, entity.shareUrl,
                                        entity.objectHash);
                            } else {
                                CommentDetailFragment.openCommentDetail(entity.targetName, getHostFragment(),
                                        entity.topicTitle, 0, entity.objectHash, entity.topicId, entity.picUrl, bundle,
                                        entity.sourceType);
                            }
                            return;
                        }
                    }
                    // Reached when topicTitle is empty or not a positive number; the comment list
                    // does not need a network check here.
                    CommentsListFragment.launchFromMsgCenter(entity.targetName, getHostFragment(), entity.picUrl,
                            entity.topicId, entity.jumpUrl, entity.remark, entity.iconUrl, entity.shareUrl, entity.objectHash);
                    return;
                }
                if ("db3664c219a6e350b00ab08d7f723a79".equals(entity.targetName)) {
                    // The MV entry label depends on sourceType: "1" is labelled as entered from a
                    // reply notice, anything else as from a like notice.
                    MV mv = new MV("1".equals(entity.sourceType) ? "消息中心回复提醒进入" : "消息中心赞提醒进入");
                    mv.setMvName(entity.subtitle);
                    mv.setMvHash(entity.topicId);
                    MvPlaybackHelper helper = new MvPlaybackHelper(CommentCenterFragment.this);
                    helper.setFromMsgCenter(true);
                    helper.playMv(mv, 0);
                    return;
                } else if ("5e89f46253bd219bb39c08a37d28ce15".equals(entity.targetName)) {
                    // Opens the short-video player with a one-item list whose only entry has
                    // picUrl as its id, starting at position 0, page 1.
                    Bundle vedio = new Bundle();
                    vedio.putInt("key.from", 13);
                    ArrayList<OpusInfo> arrayList = new ArrayList<>();
                    OpusInfo info = new OpusInfo();
                    info.id = entity.picUrl;
                    arrayList.add(info);
                    vedio.putParcelableArrayList("key.videos.list", arrayList);
                    vedio.putInt("key.position", 0);
                    vedio.putInt("key.page.index", 1);
                    FanxingLiveListRouter.openShortVideoPlayer(FragmentLauncher.getCurrentFragment(), vedio);
                    return;
                } else if (!TextUtils.isEmpty(entity.summary) && !TextUtils.isEmpty(entity.title)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", entity.summary);
                    bundle.putString("web_title", entity.title);
                    startFragment(KGFelxoWebFragment.class, bundle);
                    return;
                }
                // Both account target names open the flow comments page; another target name opens
                // the flow web page; anything left unmatched ends in the "not supported" toast.
                if (TextUtils.equals(entity.targetName, "kugouaccount") ||
                        TextUtils.equals(entity.targetName, "kugouaccountlike")) {
                    openFlowComments(entity);
                    return;
                } else if (TextUtils.equals(entity.targetName, "5f66f4966c3fc622ac4b8bee77a546fb")) {
                    openFlowWeb(entity);
                    return;
                }

                showToast("暂不支持查看此类型消息");
            }

            @Override
            public void onItemLongClick(int position, MsgCommentEntity entity) {
                showDeleteDialog(position, entity);
            }
        });
        adapter.setClickListener(itemListener);

        if (pendingEmptyState > 0) {
            if (pendingEmptyState == 3) {
                showNoLoginView();
            }
            pendingEmptyState = 0;
        }
    }

    public void openFlowComments(MsgCommentEntity entity) {
        // dynamicParam carries the type and unique key the comments page needs, so without it
        // nothing opens.
        if (null == entity || null == entity.dynamicParam) {
            return;
        }
        String jumpUrl = entity.picUrl;
        // picUrl is preferred as the jump URL. An empty value or the literal "1" falls back to
        // jumpUrl, for example picUrl "1" with jumpUrl "x" passes "x".
        if (TextUtils.isEmpty(jumpUrl) || jumpUrl.equals("1")) {
            jumpUrl = entity.jumpUrl;
        }
        FlowZoneUtils.openComments(this, entity.dynamicParam.type, entity.dynamicParam.uniq_key, jumpUrl);
    }

    public void openFlowWeb(MsgCommentEntity entity) {
        // Does nothing when the message carries no dynamic URL.
        if (null != entity.dynamicParam && !TextUtils.isEmpty(entity.dynamicParam.url)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", entity.dynamicParam.url);
            startFragment(FlowSpecialWebFragment.class, bundle);
        }
    }

    /**
     * Returns the parent fragment only when it is an AbsFrameworkFragment, and null otherwise;
     * callers pass the result on without a check.
     */
    private AbsFrameworkFragment getHostFragment() {
        if (null != getParentFragment() && getParentFragment() instanceof AbsFrameworkFragment) {
            return (AbsFrameworkFragment) getParentFragment();
        }
        return null;
    }

    private void initData() {
        if (DebugLog.isDebug) {
            DebugLog.d("msglog CommentCenterFragment", "initData --- mLastMsgId:" + lastMsgId);
        }
        presenter = new CommentCenterPresenter(this);
        presenter.registerCallback();
        // Page size 30 matches the 30-item threshold in showData that decides whether more pages
        // exist.
        presenter.setPage(30);
        presenter.loadMessages(lastMsgId);
        webLoader = new CommentWebLoader();
    }

    protected void loadMore() {
        if (hasMore) {
            // Text changes to a loading state here; setHasMore or showData set it back when they
            // update the paging state.
            loadMoreText.setText("正在加载中...");
            presenter.loadMessages(lastMsgId);
        }
    }

    /**
     * Newer messages are inserted at the front, and then the whole list is re-sorted by addtime.
     * Unlike showData, no duplicates are removed and lastMsgId is not moved.
     */
    public void prependMessages(ArrayList<MsgCommentEntity> data) {
        if (null == data || data.size() == 0) {
            return;
        }
        if (messages == null || messages.size() == 0) {
            // When the list is empty, the incoming list itself becomes the backing list, and the
            // content view replaces any empty view.
            messages = data;
            adapter.setData(data);
            showContentView(null);
        } else {
            messages.addAll(0, data);
            Collections.sort(messages, timeComparator);
            adapter.setData(messages);
        }
    }

    /**
     * Mirrors the paging toggle in showData, for callers that know the paging state without
     * delivering a page.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreText.setText("加载更多");
        } else {
            loadMoreView.setVisibility(View.GONE);
            loadMoreText.setText("无更多内容");
        }
    }

    public void showData(ArrayList<MsgCommentEntity> list) {
        if (DebugLog.isDebug) {
            DebugLog.d("msglog CommentCenterFragment", "showData --- list:" + list);
        }
        // An empty page shows the empty view only if nothing is listed and no page has ever loaded
        // (cursor still -1). An empty later page leaves the list as it is.
        if (null == list || list.size() == 0) {
            if (adapter.getCount() == 0 && lastMsgId == -1) {
                showEmptyView();
            }
            return;
        } else if (list.size() >= 30) {
            hasMore = true;
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreText.setText("加载更多");
        } else {
            hasMore = false;
            loadMoreView.setVisibility(View.GONE);
            loadMoreText.setText("无更多内容");
        }

        // The last item of the page becomes the cursor for the next loadMessages call, so pages
        // are expected to arrive ordered with the oldest last.
        lastMsgId = list.get(list.size() - 1).msgid;

        if (messages == null || messages.size() == 0) {
            messages = list;
            adapter.setData(list);
        } else {
            for (Iterator<MsgCommentEntity> iter = list.iterator(); iter.hasNext(); ) {
                MsgCommentEntity bean = iter.next();
                // Incoming items already listed are dropped before merging, using the entity's
                // equals, so reloading from the same cursor does not duplicate rows.
                if (messages.contains(bean)) {
                    iter.remove();
                }
            }
            messages.addAll(list);
            // After merging, the list is sorted newest first, so the adapter never depends on the
            // order in which pages arrive.
            Collections.sort(messages, timeComparator);
            adapter.setData(messages);
        }
        showContentView(null);

        if (adapter.getCount() == 0 && lastMsgId == -1) {
            showEmptyView();
        }
    }

    private Comparator<MsgCommentEntity> timeComparator = new Comparator<MsgCommentEntity>() {
        @Override
        public int compare(MsgCommentEntity lhs, MsgCommentEntity rhs) {
            // Sorts by addtime descending: for lhs.addtime 100 and rhs.addtime 200, signum(100) =
            // 1 puts lhs after rhs.
            return Long.signum(rhs.addtime - lhs.addtime );
        }
    };

    @Override
    public void showEmptyView() {
        // Plain empty state: it hides the list and the login button and shows the "no messages"
        // text and icon.
        emptyLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("暂无消息");
        emptyLoginButton.setVisibility(View.GONE);
        emptyIcon.setImageResource(R.drawable.empty_icon);
    }

    @Override
    public void showContentView(ArrayList<MsgCenterItem> msgCenterItemList) {
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoLoginView() {
        // This can be called before setupViews has run, for example by the login receiver or the
        // presenter; the request is then stored and replayed from setupViews.
        if (emptyLayout == null) {
            pendingEmptyState = 3;
            return;
        }

        emptyLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);

        // Unlike showEmptyView, this shows the login button, whose click handler opens the login
        // page.
        emptyText.setText("登录账号，查看聊天消息及更多内容");
        emptyLoginButton.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(R.drawable.comm_msg_nologin);
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPageScrolled(int currentItem, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public ListMenuDialog getMenuDialog() {
        return null;
    }

    @Override
    public void onPageSelected(int position) {
        // Switching pages detaches the reply input and hides the footer, so an open reply does not
        // carry over to another tab.
        if (null != inputDelegate && null != footerLayout) {
            inputDelegate.onDetach();
            footerLayout.setVisibility(View.GONE);
        }
    }

    public ArrayList<MsgCommentEntity> getMessages() {
        return messages;
    }

    public void openUserCenter() {
        UserCenterNavigator.openUserCenter(this, "消息中心");
    }

    /**
     * picUrl is stored under "guest_pic", with source 0 and "消息中心" as the source page.
     */
    public void openUserDetail(long userId, String nickName, String picUrl) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("guest_nick_name", nickName);
        bundle.putInt("source", 0);
        bundle.putString("guest_pic", picUrl);
        bundle.putString("user_info_source_page", "消息中心");
        FragmentLauncher.startUserInfo(bundle);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (inputDelegate != null) {
            inputDelegate.applySkin();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is set in initData, so this assumes onViewCreated ran; unregistering stops
        // presenter callbacks after the views are gone.
        presenter.unregisterCallback();
        if (null != inputDelegate) {
            inputDelegate.release();
        }
        // localBroadcastManager is only set in registerLoginReceiver, so here it marks whether the
        // receiver was registered.
        if (null != localBroadcastManager) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
        }
        if (null != webLoader) {
            // Cancels any pending comment-permission check started by sendListener for this
            // fragment.
            webLoader.cancelAll(this);
        }
    }

    private CommentInputDelegate.SendListener sendListener = new CommentInputDelegate.SendListener() {
        @Override
        public void onSend(final CommentEntity entity, final String message, final int starLevel) {
            // With no reply target recorded, the comment is sent at once. Otherwise webLoader
            // checks the target first, and any non-empty URL blocks the send with the "comments
            // closed" toast.
            if (TextUtils.isEmpty(replyType) || TextUtils.isEmpty(replyTargetId)) {
                submitComment(entity, message, starLevel);
            } else {
                webLoader.loadCommentWeb(CommentCenterFragment.this, replyType, replyTargetId,
                        new LoginCallback<String, Void>() {
                            @Override
                            public void onResult(String webUrl) {
                                // The loader answers an empty URL when the reply target needs no
                                // verification page first.
                                boolean allowComment = TextUtils.isEmpty(webUrl);
                                if (!allowComment) {
                                    showToast("该专辑评论已关闭");
                                } else {
                                    submitComment(entity, message, starLevel);
                                }
                            }
                        });
            }

        }

        // Checks run in order: login, empty text, whitespace-only text, network, online mode. The
        // first one that fails shows its prompt and stops the send.
        void submitComment(CommentEntity entity, String message, int starLevel) {
            if (showLoginIfNeeded()) {
                return;
            }
            if (TextUtils.isEmpty(message)) {
                showToast("评论不能为空");
                return;
            }
            if (TextUtils.isEmpty(message.trim())) {
                showToast("评论不能全为空格");
                return;
            }
            if (!SystemUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isOnlineMode()) {
                SystemUtils.showOfflineModeDialog(getActivity());
                return;
            }
            if (null != entity) {
                // An entity with an author came from the K-song reply path (itemListener sets it),
                // so it goes to the KTV send. Other entities use the reply fields stored by the
                // music reply tap.
                if (entity.getAuthor() != null) {
                    presenter.sendKtvComment(entity, message);
                } else {
                    presenter.sendComment(entity, message, replyType, replyTargetId, replyTopicId, topicTitle, actionText, entity.dynamicParam);
                }
            }
        }
    };

    /**
     * While the reply footer is open, the first touch on the list is consumed and only closes the
     * input, so items are not clicked through it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (null != inputDelegate && footerLayout.getVisibility() == View.VISIBLE) {
                inputDelegate.onPause();
                footerLayout.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };

    /**
     * After a reply is sent, the input is cleared and closed. Then only the message with
     * selectedMsgId is marked done in the UI, and only if MsgStatistics accepts the mark.
     */
    public void onReplySuccess() {
        showToast("回复成功");
        inputDelegate.clearInput();
        inputDelegate.onPause();
        footerLayout.setVisibility(View.GONE);
        for (MsgCommentEntity entity : messages) {
            if (entity.msgid == selectedMsgId) {
                if (MsgStatistics.markMsgDone(UserVipHelper.getLoginUserId(), msgTag, entity.msgid)) {
                    entity.isMsgDone = true;
                    adapter.setData(messages);
                }
                break;
            }
        }
    }

    public void showReplyError(String message) {
        // An empty server message gives the plain failure toast; otherwise the message is appended
        // to it.
        if (TextUtils.isEmpty(message)) {
            showToast("回复失败");
        } else {
            showToast("回复失败，" + message);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the empty-view login button uses this listener.
            if (v.getId() == R.id.comm_tv_empty_login) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_EMPTY_LOGIN));
                KGSystemUtil.startLoginFragment(getActivity(), false, false);
            }
        }
    };

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Skips the very first resume. On a later resume after a save with the input enabled, the
        // keyboard is reopened once and the flag is cleared.
        if (null != inputDelegate && !firstResume && restoreInput) {
            restoreInput = false;
            inputDelegate.showKeyboard();
        } else if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the reply input was in use, so onFragmentResume can restore the
        // keyboard.
        if (null != inputDelegate && inputDelegate.isInputEnabled()) {
            restoreInput = true;
        }
    }

    public boolean showLoginIfNeeded() {
        if (!UserVipHelper.hasLoginUser()) {
            // Uses the application context to start login, so it does not depend on this
            // fragment's activity; callers treat true as "abort this action".
            NavigationUtils.startLogin(KGCommonApplication.getContext());
            return true;
        }
        return false;
    }

    @Override
    public void onInitSoftInputMode() {
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the footer
        // input stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Reply target state shared between the reply tap handlers and sendListener. The music path
     * sets all five, while the K-song path sets only the first three, so the last two keep their
     * previous values.
     */
    String replyType;
    String replyTargetId;
    String replyTopicId;
    String topicTitle;
    String actionText;

    private CommentMsgAdapter.CommentListener itemListener = new CommentMsgAdapter.CommentListener() {
        @Override
        public void onReplyClick(MsgCommentEntity entity) {
            if (footerLayout.getVisibility() == View.VISIBLE) {
                inputDelegate.onPause();
                footerLayout.setVisibility(View.GONE);
                return;
            }
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                    CommonEasyTraceIds.CLICK_COMMENT_REPLY).setFt("点击评论回复").setSvar1("K歌"));
            if (showLoginIfNeeded()) {
                return;
            }
            // Stores the same reply target fields as the music path, but takes the reply names
            // from entity.author, which must be non-null here.
            replyType = entity.targetName;
            replyTargetId = entity.picUrl;
            replyTopicId = entity.topicId;
            CommentEntity comment = new CommentEntity();
            comment.setAuthor(entity.author);
            comment.replyName = entity.author.getUser().getNickname();
            comment.userName = entity.author.getUser().getNickname();
            selectedMsgId = entity.msgid;
            // KTV mode, plus the host fragment set again on each reply, prepares the delegate for
            // the KTV send that submitComment chooses when the author is set.
            inputDelegate.setKtvMode(true);
            inputDelegate.setHostFragment(getHostFragment());
            inputDelegate.setReplyEntity(comment);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerLayout.setVisibility(View.VISIBLE);
                    inputDelegate.showReplyHint();
                }
            }, 50);

        }

        @Override
        public void onPhotoClick(final MsgCommentEntity entity) {
            if (footerLayout.getVisibility() == View.VISIBLE) {
                inputDelegate.onPause();
                footerLayout.setVisibility(View.GONE);
                return;
            }
            if (TextUtils.equals("comments", msgTag)) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_COMMENT_AVATAR).setFt("点击评论头像名字").setSvar1("K歌"));
            } else {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_LIKE_AVATAR).setFt("点击赞头像名字").setSvar1("K歌"));
            }
            if (UserVipHelper.getLoginUserId() == entity.commentId) {
                openUserCenter();
            } else {
                // The KTV module is loaded asynchronously on the main thread, and only then opens
                // the author's profile; load failures go to ErrorReporter.
                KtvModuleLoader.loadOnMain("CommentCenterFragment.java#onClickuser")
                        .subscribe(new Action1<KtvTargetManager>() {
                            @Override
                            public void call(KtvTargetManager ktvTargetManager) {
                                ktvTargetManager.getMessageDelegate().openUser(getHostFragment(), entity.author);
                            }
                        }, new ErrorReporter());
            }
        }

        @Override
        public void onLayoutClick(final MsgCommentEntity entity) {
            if (footerLayout.getVisibility() == View.VISIBLE) {
                inputDelegate.onPause();
                footerLayout.setVisibility(View.GONE);
                return;
            }
            if (TextUtils.equals("comments", msgTag)) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_COMMENT_BODY).setFt("点击评论消息体").setSvar1("K歌"));
            } else {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(),
                        CommonEasyTraceIds.CLICK_LIKE_BODY).setFt("点击赞消息体").setSvar1("K歌"));
            }
            if (!MsgFilter.isMsgTypeLegal(entity.msgtype)) {
                showToast("暂不支持查看此类型消息");
                return;
            }
            // Every message with a legal type is opened by the KTV module's message detail,
            // without the target-name routing used in the music listener.
            KtvModuleLoader.loadOnMain("CommentCenterFragment.java#onClickItem")
                    .subscribe(new Action1<KtvTargetManager>() {
                        @Override
                        public void call(KtvTargetManager ktvTargetManager) {
                            ktvTargetManager.getMessageDelegate().openMessageDetail(getHostFragment(), entity);
                        }
                    }, new ErrorReporter());
        }

        @Override
        public void onItemLongClick(int position, MsgCommentEntity entity) {
            showDeleteDialog(position, entity);
        }
    };

    private void showDeleteDialog(final int position, final MsgCommentEntity entity) {
        // The dialog offers a single "删除" item, and choosing it runs the delete steps below.
        if (null == entity) {
            return;
        }
        actionDialog = new ListMenuDialog(getActivity());
        ArrayList<String> listItem = new ArrayList<String>();
        listItem.add("删除");
        actionDialog.setItems(listItem);
        actionDialog.show();
        actionDialog.setOnMenuClickListener(new ListMenuDialog.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                // Deletion removes the row locally first, then deletes the message in statistics.
                // It then posts a refresh event and a delete event carrying the tag and the list
                // position, and finally removes the message from the local store.
                messages.remove(entity);
                adapter.setData(messages);
                MsgStatistics.deleteMsg(UserVipHelper.getLoginUserId(), entity.tag, entity.msgid);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
                EventBus.getDefault().post(new MsgDeleteEvent(entity.tag, position));
                MsgLocalStore.getInstance().delete(entity);
                showToast("删除成功");
            }
        });
    }

    private void registerLoginReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logout switches to the no-login view. Login success reloads with page size 30
                // from the current lastMsgId, which is still -1 if nothing had loaded yet.
                if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                    showNoLoginView();
                } else if ("com.zaltatro.viper.user_login_success".equals(intent.getAction())) {
                    presenter.setPage(30);
                    presenter.loadMessages(lastMsgId);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        // Registered through BroadcastUtils as a local receiver; onDestroyView unregisters it
        // through the same helper.
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }
}
