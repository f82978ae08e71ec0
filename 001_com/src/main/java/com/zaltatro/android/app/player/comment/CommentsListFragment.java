/*
 * Shows the full comment list for a song by extending the shared comments fragment with
 * player-specific adapter, loader, input bar and tracing. The static launchers pack every request
 * value into a Bundle, which the fragment later reads through getArguments. The
 * "cmt_code_generator" key from that Bundle feeds the trace type name, the adapter filter, the
 * loader and the posted events. Lifecycle hooks start and stop a stay-time trace and forward each
 * step to an optional share helper. The excellentOnly flag is changed only through
 * clearInputIfNeeded and is shared by the adapter, the loader, the excellent header view and the
 * EventBus handlers that keep the list and its counts in step with other pages.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.model.CommentTarget;
import com.zaltatro.android.app.common.comment.model.CommentCountUpdateEvent;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.adapter.PlayerCommentAdapter2;
import com.zaltatro.android.app.player.comment.draft.CloseCommentEvent;
import com.zaltatro.android.app.player.comment.draft.CommentCountChangedEvent;
import com.zaltatro.android.app.player.comment.draft.CommentUpdatedEvent;
import com.zaltatro.android.app.player.comment.draft.CommentWithMeta;
import com.zaltatro.android.app.player.comment.helper.CommentBannerHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTraceHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.views.CmtExcrlntLayout;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.android.netmusic.album.hbshare.HbShareHelper;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketLogger;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketSinger;
import com.zaltatro.android.netmusic.album.hbshare.host.FragmentHost;
import com.zaltatro.android.netmusic.bills.comment.model.BillCommentEvent;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * 歌曲播放页：全部评论页面
 */
public class CommentsListFragment extends CommentsFragment implements FragmentHost {
    /**
     * Created only when red-packet logging is enabled and a song hash is present; every later use
     * checks it for null.
     */
    private HbShareHelper hbShareHelper;
    /**
     * Makes sure the list-enter trace is sent once per fragment instance, on its first fragment
     * resume.
     */
    private boolean firstResume = true;
    private boolean excellentOnly = false;//是否是筛选精彩评论
    /**
     * The excellent-filter header, inflated lazily on the first showExcellentView and then reused.
     */
    private View excellntView;

    /**
     * A caller's Bundle is filled in place and passed on, so any keys it already holds are kept. A
     * null Bundle gets a fresh one.
     */
    public static void launch(String key, AbsFrameworkFragment fragment, String cmt_id, String cmt_name, Bundle b) {
        if (b == null) {
            b = new Bundle();
        }
        b.putString("request_children_id", cmt_id);
        b.putString("request_children_name", cmt_name);
        b.putString("cmt_code_generator", key);
        fragment.startFragment(CommentsListFragment.class, b);
    }

    /**
     * Starts from the media bundle, then adds the hash, id, name, source type, cover, key and
     * entry name that onCreate, tracing and the loader read back.
     */
    public static void launchWithCover(String key, AbsFrameworkFragment fragment, String hash, String cmt_id,
            String cmt_name, int fromType, String sc_cover, String entryName) {
        Bundle b = CommentMediaHelper.buildMediaBundle(sc_cover, cmt_name, hash, 2);
        b.putString("request_hash", hash);
        b.putString("request_children_id", cmt_id);
        b.putString("request_children_name", cmt_name);
        b.putInt("from_type", fromType);
        b.putString("sc_cover", sc_cover);
        b.putString("cmt_code_generator", key);
        b.putString("entry_name", entryName);
        fragment.startFragment(CommentsListFragment.class, b);
    }

    /**
     * Same as launchWithEntry but also stores the music Parcelable under "kg_music". A fixed key
     * is used here instead of a caller-supplied one.
     */
    public static void launchWithMusic(AbsFrameworkFragment fragment, String hash, String cmt_name, int fromType, String sc_cover, String entryName, Parcelable music) {
        Bundle b = CommentMediaHelper.buildMediaBundle(sc_cover, cmt_name, hash, 2);
        b.putString("request_hash", hash);
        b.putString("request_children_name", cmt_name);
        b.putInt("from_type", fromType);
        b.putString("sc_cover", sc_cover);
        b.putString("entry_name", entryName);
        b.putString("cmt_code_generator", "fc4be23b4e972707f36b8a828a93ba8a");
        b.putParcelable("kg_music", music);
        fragment.startFragment(CommentsListFragment.class, b);

    }

    /**
     * Has no children id, so the list is identified by the song hash and name only, under the
     * fixed key.
     */
    public static void launchWithEntry(AbsFrameworkFragment fragment, String hash, String cmt_name, int fromType, String sc_cover, String entryName) {
        Bundle b = CommentMediaHelper.buildMediaBundle(sc_cover, cmt_name, hash, 2);
        b.putString("request_hash", hash);
        b.putString("request_children_name", cmt_name);
        b.putInt("from_type", fromType);
        b.putString("sc_cover", sc_cover);
        b.putString("entry_name", entryName);
        b.putString("cmt_code_generator", "fc4be23b4e972707f36b8a828a93ba8a");
        fragment.startFragment(CommentsListFragment.class, b);
    }

    public static void launchFromMsgCenter(String key, AbsFrameworkFragment fragment, String cmt_id, String cmt_name, String request_comment_id, String get_one_comment_params,
            String get_all_comment_params, String sc_cover, String hash) {
        // 消息中心入口
        Bundle b = CommentMediaHelper.buildMediaBundle(sc_cover, cmt_name, hash, 1);
        // Source type 3 and the "from_msg_center" flag mark this entry. The two params strings let
        // the page fetch one comment and then the full list.
        b.putString("request_children_id", cmt_id);
        b.putString("request_children_name", cmt_name);
        b.putString("request_comment_id", request_comment_id);
        b.putInt("from_type", 3);
        b.putString("get_one_comment_params", get_one_comment_params);
        b.putString("get_all_comment_params", get_all_comment_params);
        b.putString("request_hash", hash);
        b.putString("sc_cover", sc_cover);
        b.putString("cmt_code_generator", key);
        b.putString("entry_name", "消息中心");
        b.putBoolean("from_msg_center", true);
        fragment.startFragment(CommentsListFragment.class, b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both conditions must hold. With logging off or an empty hash, no helper exists and all
        // forwarding below is skipped.
        if (RedPacketLogger.isEnabled()&&!TextUtils.isEmpty(requestHash)) {
            hbShareHelper = new HbShareHelper(getContext(), HbShareHelper.MODE_DEFAULT);
            hbShareHelper.init();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hbShareHelper != null) {
            // Binding happens after the base view exists. The helper receives the hash and this
            // fragment as its host, and that host answers getSingerInfo.
            hbShareHelper.bindView(view);
            hbShareHelper.setRequestHash(requestHash);
            hbShareHelper.setHost(this);
        }
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the first resume sends the enter trace with hash, name, entry name and type name.
        // Later resumes skip it because the flag is then cleared.
        if (firstResume) {
            ItemTask task = new EasyTraceTask(EasyTraceIds.COMMENT_LIST_ENTER)
                    .setSh(getArguments().getString("request_hash"))
                    .setSn(getArguments().getString("request_children_name"))
                    .setSvar1(getArguments().getString("entry_name"))
                    .setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")));
            BackgroundServiceUtil.trackTask(task);
            firstResume = false;
        }
        // Passes false so the stay trace starts without checking that this is the current
        // fragment. onResume passes true and does check.
        reportStayingStat(false);
        if (hbShareHelper != null) {
            hbShareHelper.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Stops the stay trace, so each pause closes the span that the matching resume opened.
        initHandler();
        if (hbShareHelper != null) {
            hbShareHelper.onFragmentPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the stay trace only when this fragment is on top, so resuming under another page
        // does not count as staying here.
        reportStayingStat(true);
        if (hbShareHelper != null) {
            hbShareHelper.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        initHandler();
        if (hbShareHelper != null) {
            hbShareHelper.onPause();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hbShareHelper != null) {
            hbShareHelper.onDestroyView();
        }
    }

    @Override
    public void onDeleteComment(CommentEntity entity) {
        // The click is traced before the base class performs the delete.
        CommentTraceHelper.getInstance().traceClick("comment_list");
        super.onDeleteComment(entity);
    }

    private void reportStayingStat(boolean check) {
        // With check set, the method returns early unless this is the current fragment. Without
        // check, it always starts the trace.
        if (check && getCurrentFragment() != this) {
            return;
        }
        DebugLog.log("siganidbi", "resumeStayingStat begin");
        // Each start is keyed by "comment_list" and carries the type name, song name, hash and
        // entry name. The stopTrace in initHandler closes it under the same key.
        CommentTraceHelper.getInstance().startTrace("comment_list",
                EasyTraceIds.COMMENT_LIST_STAY, CommentTypeNames.getTypeName(
                        getArguments().getString("cmt_code_generator")),
                getArguments().getString("request_children_name"),
                getArguments().getString("request_hash"), getArguments().getString("entry_name"));
    }

    private void initHandler() {
        DebugLog.log("siganidbi", "endStayingStat end");
        CommentTraceHelper.getInstance().stopTrace("comment_list");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The base views and input delegate must exist first. The input is then capped at 4 lines,
        // the rule link set up, and the blur applied.
        inputDelegate.setMaxLines(4);
        ensureLoginSimple();
        setupInputBlur();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // A title built from the arguments replaces the base title. An empty result leaves the
        // base title as it is.
        restoreCommentFromArguments();
    }

    private void restoreCommentFromArguments() {
        String res = CommentBannerHelper.getTitleFromBundle(getArguments());
        if (!TextUtils.isEmpty(res)) {
            setTitleText(res);
        }
    }

    @Override
    public void updateTitle() {
        // Posts the children id, comment id and current count to EventBus instead of setting title
        // text directly, so subscribers show the count.
        EventBus.getDefault().post(new CommentTarget(childrenId, commentId, commentCount));
    }

    @Override
    protected void createInputDelegate() {
        super.createInputDelegate();
        // The guard and submit callback are installed right after the base class builds the
        // delegate.
        registerLoginReceiver();
    }

    protected void registerLoginReceiver() {
        if (inputDelegate != null) {
            inputDelegate.setInputGuard(new CommentKeyboardDelegate.InputGuard() {

                @Override
                public boolean isEditable() {
                    // Editing is allowed only when ensureLogin returns false. Any true result
                    // blocks the input.
                    return !ensureLogin(R.string.comment_login_before_posting);
                }
            });
            inputDelegate.setSubmitCallback(new CommentKeyboardDelegate.SubmitCallback() {

                @Override
                public void onSubmit(final LoginCallback callback) {
                    // The loader's cursor is sent when a presenter exists; otherwise the children
                    // id is sent. The caller's callback is notified with null only when the
                    // returned id is empty, and a non-empty id never reaches it.
                    commentActionHelper.loadCommentWeb(CommentsListFragment.this,
                            getArguments().getString("cmt_code_generator"),
                            presenter != null ? presenter.getCursor() : childrenId, new LoginCallback<String, Void>() {
                                @Override
                                public void onResult(String commentId) {
                                    if (TextUtils.isEmpty(commentId)) {
                                        callback.onResult(null);
                                    }
                                }
                            });
                }
            });
        }
    }

    public void ensureLoginSimple() {
        if (inputDelegate == null) {
            return;
        }
        // The rule link in the bar under the input.
        TextView view = inputDelegate.loadNextPage();
        if (view == null) {
            return;
        }
        // With no config, the link is hidden and the send controls keep their prior visibility.
        // With a config, the link shows its extra text and the send button and bar are made
        // visible.
        final CommentHelper.CommentConfig config = CommentHelper.loadConfig();
        if (config == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(config.getExtra());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing when the network check fails.
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("felxo_fragment_has_title_menu", false);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    // The config's text is used as the page URL. The key is passed on so
                    // CommentWebFragment can pick its title colour.
                    bundle.putString("web_url", config.getText());
                    bundle.putString("cmt_code_generator",
                            getArguments().getString("cmt_code_generator"));
                    startFragment(CommentWebFragment.class, bundle);
                }
            });
            inputDelegate.getSendButton().setVisibility(View.VISIBLE);
            inputDelegate.getBottomSendLayout().setVisibility(View.VISIBLE);
        }
        // The tips view is hidden only when the delegate is a CommentKeyboardDelegate.
        if (inputDelegate instanceof CommentKeyboardDelegate) {
            inputDelegate.getTipsView().setVisibility(View.GONE);
        }
    }

    @Override
    public void resetList() {
        // Both the current and the full comment lists are cleared before the adapter is notified,
        // so no stale rows stay on screen.
        adapter.clearCurComments();
        adapter.clearAllComments();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void createAdapter() {
        // The new adapter starts in the current excellent mode. bindPullEvents must run after it
        // is assigned, because it returns early on a null adapter.
        adapter = new PlayerCommentAdapter2(this, listView, menuListener);
        ((PlayerCommentAdapter2) adapter).setExcellentChecked(excellentOnly);
        adapter.setFilterKeyword(getArguments().getString("cmt_code_generator"));
        bindPullEvents();
    }


    @Override
    protected CommentPresenter createPresenter(CommentsFragment fragment, String userId, String token, String key) {
        // Built from the fragment's own fields, so the userId and key parameters are not used. The
        // key is set afterwards from the arguments.
        PlayerCommentLoader presenter = new PlayerCommentLoader(this, requestHash, token, childrenName, commentId);
        presenter.setKey(getArguments().getString("cmt_code_generator"));
        return presenter;
    }

    @Override
    protected void applyInputDelay() {
        if (inputDelegate != null) {
            // The 50 ms delay is set only for the full list. In excellent mode, no delay is
            // applied here.
            if (!excellentOnly) {
                inputDelegate.setDelay(50L);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Each visibility change sends one trace, shown or hidden by the flag.
        EasyTraceTask task =
                new EasyTraceTask(KGApplication.getContext(),
                        visible ? EasyTraceIds.COMMENT_SHOWN : EasyTraceIds.COMMENT_HIDDEN);
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    public void onReplyStarted() {
        EasyTraceTask task =
                new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_START);
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    public void onReplyFinished() {
        EasyTraceTask task =
                new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_FINISH);
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    public void onInputHidden() {
        // Unlike the reply traces, this one also carries the comment type name.
        ItemTask task =
                new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_INPUT_HIDDEN)
                        .setSty(CommentTypeNames.getTypeName(
                                getArguments().getString("cmt_code_generator")
                        ));
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    protected void onCommentAdded(CommentEntity commentEntity, int index, String bottomTips) {
        // Adjusts the cached count for this hash by one; CommentCountChangedEvent uses 1 for an add and 2
        // for a removal (see onCommentRemoved).
        int count = LocalMusicFlagCache.getInstance().getValue(requestHash);
        // Example: a cached count of 7 becomes 8. The BillCommentEvent then carries the fragment's
        // comment count and is marked as an add.
        LocalMusicFlagCache.getInstance().setValue(requestHash, count + 1);
        EventBus.getDefault().post(new CommentCountChangedEvent(requestHash, 0L, 1));

        BillCommentEvent event = new BillCommentEvent(
                getArguments().getString("cmt_code_generator"), childrenId);
        event.setCount(commentCount);
        event.setAdded(true);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onCommentRemoved(CommentEntity commentEntity) {
        // Decrements the cached count, for example 7 to 6, and posts a removal event. The
        // BillCommentEvent here is not marked as added.
        int count = LocalMusicFlagCache.getInstance().getValue(requestHash);
        LocalMusicFlagCache.getInstance().setValue(requestHash, count - 1);
        EventBus.getDefault().post(new CommentCountChangedEvent(requestHash, 0L, 2));
        BillCommentEvent event = new BillCommentEvent(
                getArguments().getString("cmt_code_generator"), childrenId);
        event.setCount(commentCount);
        EventBus.getDefault().post(event);
    }

    @Override
    public void loadComments() {
        // Offline, the list shows the empty state through setEmptyVisible instead of requesting
        // comments. The base load runs only when the network check passes.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            setEmptyVisible(true);
        } else {
            super.loadComments();
        }
    }

    @Override
    protected void onReplyAdded(CommentEntity comment, String oneCommentParams) {
        openCommentDetail(comment, oneCommentParams);
    }

    private void openCommentDetail(CommentEntity comment, String oneCommentParams) {
        // Opened with false as the last argument and the reply's own params. The list-item path in
        // bindPullEvents passes true and the loader's cursor.
        CommentDetailFragment.openCommentDetail(getArguments().getString("cmt_code_generator"), this, comment,
                fromType, requestHash, childrenName, oneCommentParams, getArguments(), false);
        ItemTask task =
                new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_DETAIL_OPEN)
                        .setSty(CommentTypeNames.getTypeName(
                                getArguments().getString("cmt_code_generator")
                        )).setSvar1("回复btn")
                        .setSpt(comment.spt + "");
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    protected void onCommentClicked(CommentEntity entity) {
        // With no key in the arguments, no item-click trace is sent.
        if (getArguments().getString("cmt_code_generator") == null) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceIds.COMMENT_ITEM_CLICK);
        task.setSvar1("全部评论页");
        task.setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")));
        BackgroundServiceUtil.trackTask(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hbShareHelper != null) {
            hbShareHelper.onDestroy();
        }

        // After the helper is destroyed, a BillCommentEvent with no count set is posted for this
        // key and children id.
        EventBus.getDefault().post(new BillCommentEvent(
                getArguments().getString("cmt_code_generator"), childrenId
        ));
    }

    @Override
    public void onCommentPosted(CommentEntity commentEntity, boolean positive, boolean addComment, String oneCommentParams, int senderId, String bottomTips) {
        // The update-time text is set before the base class handles the post, so the base class
        // sees the "posted" state.
        commentEntity.setUpdateTime(KGApplication.getContext().getString(R.string.comment_update_state_post));
        super.onCommentPosted(commentEntity, positive, addComment, oneCommentParams, senderId, bottomTips);
        // Posting while filtered switches back to the full list, so the new comment can appear.
        if (excellentOnly) {
            clearInputIfNeeded(false);
        }
    }

    public void bindPullEvents() {
        if (adapter == null) {
            return;
        }
        ((PlayerCommentAdapter2) adapter).setCommentClickListener(new PlayerCommentAdapter2.CommentClickListener() {
            @Override
            public void onCommentAction(CommentEntity bean, boolean isTv) {
                // Uses the loader's cursor as the comment params. The trace label tells a tap on
                // the reply-count text apart from a tap on the message body.
                CommentDetailFragment.openCommentDetail(getArguments().getString("cmt_code_generator"),
                        CommentsListFragment.this, bean,
                        fromType, requestHash, childrenName, presenter.getCursor(), getArguments(), true);
                ItemTask task =
                        new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceIds.COMMENT_DETAIL_OPEN)
                                .setSty(CommentTypeNames.getTypeName(
                                        getArguments().getString("cmt_code_generator")
                                ))
                                .setSvar1(isTv ? "查看全部n条回复" : "消息体");
                BackgroundServiceUtil.trackTask(task);
            }
        });

        ((PlayerCommentAdapter2) adapter).setExcellentCheckListener(
                new CmtExcrlntLayout.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean checked) {
                        // The excellent checkbox in a list row drives the same switch as the
                        // header checkbox.
                        clearInputIfNeeded(checked);
                    }
                });
        ((PlayerCommentAdapter2) adapter).setStoryClickListener(new PlayerCommentAdapter2.StoryClickListener() {
            @Override
            public void onStoryClick(CommentEntity bean) {
                // Nothing opens unless the comment has a music story with a non-empty URL.
                if (bean == null) {
                    return;
                }
                if (bean.getMusicStory() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(bean.getMusicStory().getUrl())) {
                    CommentHelper.openCommentWebUrl(CommentsListFragment.this, bean.getMusicStory().getUrl());
                }
            }
        });
    }

    public void clearInputIfNeeded(boolean b) {
        // Only a PlayerCommentLoader presenter can filter. With any other presenter, or none, the
        // flag, loader, list and adapter stay unchanged. Otherwise the flag and loader change, the
        // list reloads, and the adapter is updated last.
        if (presenter != null && (presenter instanceof PlayerCommentLoader)) {
            excellentOnly = b;
            ((PlayerCommentLoader) presenter).setCheckBoxChecked(b);
            reload();
            if (adapter != null && (adapter instanceof PlayerCommentAdapter2)) {
                ((PlayerCommentAdapter2) adapter).setExcellentChecked(b);
            }
        }
    }

    @Override
    public void onInputShown(boolean animate) {
        // The animate flag is passed to the adapter as its excellent mode.
        if (adapter != null && (adapter instanceof PlayerCommentAdapter2)) {
            ((PlayerCommentAdapter2) adapter).setExcellentMode(animate);
        }
    }

    @Override
    public void onCommentsSwitched() {
    }

    @Override
    public void onListTouched() {
    }

    public void onEventMainThread(CommentWithMeta m) {
        // While filtered to excellent comments, updates from other pages are ignored, so the
        // filtered list and counts are left alone.
        if (excellentOnly) return;// 精彩评论时不刷新当前列表
        if (m == null || m.entity == null) {
            return;
        }
        // The reply count is updated on every event, before the add or remove branch runs.
        adapter.changeReplyCount(m.entity, m.position);
        // Position 1 means an add, which is skipped for type 2. Any other position is a removal.
        // Example of an add: a count of 5 becomes 6, the title event is posted, and an empty list
        // switches to the content view.
        if (m.position == 1) {
            if (m.type != 2) {
                boolean wasEmpty = adapter.isEmpty();
                adapter.getAllComments().add(0, m.withReplyId());
                adapter.incrementCommentCount();
                commentCount = commentCount + 1;
                updateTitle();
                if (wasEmpty) {
                    showContentView();
                }
            }
        } else {
            // Counts drop only when the adapter actually held the comment. Removing the last row
            // shows the error view, then onCommentRemoved updates the cache and posts its events.
            if (adapter.removeComment(m.entity)) {
                adapter.decrementCommentCount();
                commentCount = commentCount - 1;
                updateTitle();
                if (adapter.getCount() == 0) {
                    showErrorView();
                }
                onCommentRemoved(m.entity);
            }
        }

        adapter.notifyDataSetChanged();
        // Called with the new total, as after a post on the base page, so the list keeps its
        // visible position.
        listView.keepPositionOnAdd(adapter.getTotalCount());
    }

    public void onEventMainThread(CommentCountUpdateEvent event) {
        if (event == null) {
            return;
        }
        // The detail page reports the reply count of the comment it shows.
        adapter.setReplyCount(event.getCommentId(), event.getCount());
        // The adapter changes by id and is then redrawn.
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CommentUpdatedEvent event) {
        if (event == null || event.entity == null) {
            return;
        }
        // Only support data is merged into the matching row, followed by a redraw.
        adapter.updateSupportInfo(event.entity);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CloseCommentEvent event) {
        // A close event from another page finishes this list as well.
        finish();
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        // The error state shows the excellent header only while filtered. The loading, content and
        // empty states always hide it.
        if (excellentOnly) {
            showExcellentView();
        } else {
            hideExcellentView();
        }
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        hideExcellentView();
    }

    @Override
    public void showContentView() {
        super.showContentView();
        hideExcellentView();
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        hideExcellentView();
    }

    /** Shows the empty state (true) or the list (false). */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    public void showExcellentView() {
        View container = findViewById(R.id.kg_song_comment_main_layout);
        // The header is added only when the main layout is a RelativeLayout. Otherwise nothing is
        // shown.
        if (container == null || !(container instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) container;
        if (excellntView == null) {
            // Inflated once and placed below the title bar at full width. Later calls reuse the
            // same view.
            excellntView = LayoutInflater.from(getContext()).inflate(getTitleLayoutId(), null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.common_title_bar);
            excellntView.setLayoutParams(params);
            parent.addView(excellntView);
        }
        View child = excellntView.findViewById(R.id.v_excellent_layout);
        if (child != null && child instanceof CmtExcrlntLayout) {
            CmtExcrlntLayout layout = ((CmtExcrlntLayout) child);
            // Syncs the checkbox with the current flag so unchecking it returns to the full list
            // through clearInputIfNeeded.
            layout.setChecked(excellentOnly);
            layout.setVisibility(View.VISIBLE);
            layout.setOnCheckedChangeListener(new CmtExcrlntLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    clearInputIfNeeded(checked);
                }
            });
        } else if (child != null) {
            child.setVisibility(View.GONE);
        }
        TextView titleText = (TextView) excellntView.findViewById(R.id.title_text);
        if (titleText != null) {
            // The title is formatted with a count of 0, because this header appears only when the
            // filter found no comments.
            titleText.setText(getString(R.string.kg_song_comment_type_excellent, 0));
        }
        excellntView.setVisibility(View.VISIBLE);
        // The tip area then says no excellent comments exist yet. hideExcellentView restores the
        // normal empty hint.
        showNewCommentTip(getString(R.string.comment_no_excellents_so_far));
    }

    public void hideExcellentView() {
        // Before the first showExcellentView there is nothing to hide, and the tip is left as it
        // is.
        if (excellntView == null) {
            return;
        }
        excellntView.setVisibility(View.GONE);
        showNewCommentTip(getEmptyHint());
    }

    private void showNewCommentTip(CharSequence tip) {
        // A missing tip view is skipped without error.
        TextView tipView = (TextView) findViewById(R.id.show_tips);
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    /** The tip shown when the list holds no comment; a subclass can give its own. */
    protected String getEmptyHint() {
        return getString(R.string.kg_song_comment_no_comment);
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }


    @Override
    protected String getHeaderKeyword() {
        // A fixed page path used as the header keyword.
        return "歌曲播放页/全部评论/全部评论列表";
    }

    protected int getTitleLayoutId() {
        // Layout inflated for the excellent header; a subclass may return another layout, which
        // must hold the same ids.
        return R.layout.kg_song_comments_item_title;
    }

    @Override
    public RedPacketSinger getSingerInfo() {
        // No singer data is given to the share helper that uses this fragment as its host.
        return null;
    }
}
