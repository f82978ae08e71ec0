/*
 * Shows one comment together with its replies and supporters, and gives the user an input bar for
 * replying to it. The static openCommentDetail overloads pack a Bundle and start either this
 * fragment or EqCommentDetailFragment, depending on the code value they are given. On creation,
 * the arguments fill currentComment and commentId2. A PlayerCommentLoader presenter then loads the
 * replies, and a CommentPageLoader created on first visibility loads the page and, when needed,
 * the top comment. Results come back through the CommentViewCallback methods. The flags hasNoData,
 * fromMsgCenter and fromMsgContent decide which views show and whether the keyboard opens on its
 * own. Count and like changes are posted on EventBus, and the stay trace starts on resume and
 * stops on pause.
 */
package com.zaltatro.android.app.player.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
import com.zaltatro.android.app.common.comment.model.CommentCountUpdateEvent;
import com.zaltatro.android.app.common.comment.model.EmptyCommentModel;
import com.zaltatro.android.app.eq.comment.EqCommentDetailFragment;
import com.zaltatro.android.app.player.comment.adapter.PlayerCommentAdapter;
import com.zaltatro.android.app.player.comment.draft.CommentCountChangedEvent;
import com.zaltatro.android.app.player.comment.draft.CommentUpdatedEvent;
import com.zaltatro.android.app.player.comment.draft.CommentWithMeta;
import com.zaltatro.android.app.player.comment.helper.CommentBannerHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTraceHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.loader.CommentPageLoader;
import com.zaltatro.android.app.player.comment.loader.CommentViewCallback;
import com.zaltatro.android.app.player.comment.loader.PlayerCommentLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class CommentDetailFragment extends CommentsFragment implements CommentViewCallback {
    /**
     * The comment whose detail is shown. It is null when the page was opened by tid, and stays
     * null until onTopCommentLoaded supplies it.
     */
    private CommentEntity currentComment;
    /**
     * Id of the shown comment, taken from currentComment.id or from the "tid" argument, and left
     * as "" when neither applies. It is compared in onCommentDeleted and onLikeChanged, and it
     * keys every CommentCountUpdateEvent posted here.
     */
    private String commentId2 = "";
    /**
     * True until the first onFragmentResume finishes. It limits the enter trace and the automatic
     * keyboard to that first resume.
     */
    private boolean firstResume = true;
    /**
     * autoShowInput only posts the keyboard while this is true, and the posted task clears it, so
     * the automatic keyboard appears at most once through that path.
     */
    private boolean pendingScroll = true;
    /**
     * While true, showLoadingView also hides the list and footer, showContentView skips the base
     * content state, and retryLoad refetches the top comment.
     */
    private boolean hasNoData = false;
    /**
     * Read only when the arguments carry no current_comment. In that case, the "tid" argument
     * becomes commentId2.
     */
    private boolean fromMsgCenter = false;
    protected boolean fromMsgContent = false;
    private boolean pendingRefresh = false;
    /**
     * The same instance as the base adapter field (see createAdapter), kept with its
     * PlayerCommentAdapter type for the detail-only calls.
     */
    protected PlayerCommentAdapter adapter2;
    /**
     * 评论底色
     */
    private View bgView;
    /**
     * The input footer. setListVisible toggles it opposite to the hidden flag, and
     * onTopCommentLoaded forces it visible.
     */
    private View footerLayout;
    /**
     * Created once in setUserVisibleHint, so every caller checks it for null before use.
     */
    private CommentPageLoader detailLoader;
    /**
     * Makes initDetailLoader run on the first setUserVisibleHint call only.
     */
    private boolean firstVisible = true;

    /**
     * Full entry point when the comment entity is already known. It stops silently when no network
     * is available, and shows a toast when the entity or its id is missing. The bundle is read
     * directly on the following lines, so it must not be null on this path. isHot is cleared on
     * the passed entity itself before it is stored as "current_comment".
     */
    public static void openCommentDetail(String cmt_code_generator, DelegateFragment fragment, CommentEntity entity, int source, String hash, String name, String singerId, Bundle bundle, boolean fromMsgContent, boolean support_attchment, boolean is_downloading, boolean show_viper_tips) {
        if (!NetworkUtils.ensureNetworkAvailable(fragment.getContext())) {
            return;
        }

        if (entity == null || TextUtils.isEmpty(entity.id)) {
            ToastUtils.showToastRes(KGApplication.getContext(), R.string.kg_song_comment_prohibited_action);
            return;
        }
        Bundle data = CommentMediaHelper.convertToMediaBundle(bundle);
        entity.isHot = false;
        data.putParcelable("current_comment", entity);
        data.putString("request_hash", hash);
        data.putString("key_request_source", bundle.getString("key_request_source"));
        data.putParcelable("key_ext_data", bundle.getParcelable("key_ext_data"));
        data.putString("request_children_name", name);
        data.putString("request_children_id", singerId);
        data.putInt("from_type", source);

        // Only fills the default entry label when the converted bundle does not already carry one.
        if (TextUtils.isEmpty(data.getString("entry_type"))) {
            data.putString("entry_type", "全部评论页进入");
        }

        data.putBoolean("is_from_msg_content", fromMsgContent);
        data.putString("cmt_code_generator", cmt_code_generator);

        // This fixed code value routes to EqCommentDetailFragment and passes the three extra
        // flags. Every other value, including null, opens this class without them.
        if ("137f95631b6c93ca635718c0aaa86845".equals(cmt_code_generator)) {
            data.putBoolean("key_support_attchment", support_attchment);
            data.putBoolean("key_downloading", is_downloading);
            data.putBoolean("key_show_viper_tips", show_viper_tips);
            fragment.startFragment(EqCommentDetailFragment.class, data);
        } else {
            fragment.startFragment(CommentDetailFragment.class, data);
        }

    }

    /**
     * Same as the full overload, with show_viper_tips set to false.
     */
    public static void openCommentDetail(String cmt_code_generator, DelegateFragment fragment, CommentEntity entity, int source, String hash, String name, String singerId, Bundle bundle, boolean fromMsgContent, boolean support_attchment, boolean is_downloading) {
        openCommentDetail(cmt_code_generator,fragment, entity, source, hash, name, singerId, bundle, fromMsgContent, support_attchment, is_downloading, false);
    }

    /**
     * Same as the full overload, with the attachment, downloading and tips flags all false.
     */
    public static void openCommentDetail(String cmt_code_generator, DelegateFragment fragment, CommentEntity entity, int source, String hash, String name, String singerId, Bundle bundle, boolean fromMsgContent) {
        openCommentDetail(cmt_code_generator,fragment, entity, source, hash, name, singerId, bundle, fromMsgContent, false, false);
    }

    /**
     * tid-based entry that marks the page as coming from message content.
     */
    public static void openCommentDetail(String cmt_code_generator, AbsFrameworkFragment fragment, String tid, int source, String hash, String name, String singerId, Bundle bundle, String entry_type) {
        openCommentDetail(cmt_code_generator,fragment, tid, source, hash, name, singerId, bundle, entry_type, true);
    }


    /**
     * Entry point when only the comment id (tid) is known. from_msg_center is always true here, so
     * the page fetches the top comment itself. entry_type "1" maps to the reply-reminder label and
     * "2" to the like-reminder label. Otherwise the bundle's own entry_type is used if present,
     * and the default label if not. For example, entry_type "2" wins even when the bundle has its
     * own label.
     */
    public static void openCommentDetail(String cmt_code_generator, AbsFrameworkFragment fragment, String tid, int source, String hash, String name, String singerId, Bundle bundle, String entry_type, boolean isFromMsgContent) {
        if (!NetworkUtils.ensureNetworkAvailable(fragment.getActivity())) {
            return;
        }
        Bundle data = CommentMediaHelper.convertToMediaBundle(bundle);
        data.putString("tid", tid);
        data.putBoolean("from_msg_center", true);
        data.putString("request_hash", hash);
        data.putString("request_children_name", name);
        data.putString("request_children_id", singerId);
        data.putInt("from_type", source);
        data.putBoolean("is_from_msg_content", isFromMsgContent);
        data.putString("cmt_code_generator", cmt_code_generator);
        if ("1".equals(entry_type)) {
            data.putString("entry_type", "消息中心回复提醒进入");
        } else if ("2".equals(entry_type)) {
            data.putString("entry_type", "消息中心赞提醒进入");
        } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("entry_type"))) {
            data.putString("entry_type", bundle.getString("entry_type"));
        } else {
            data.putString("entry_type", "全部评论页进入");
        }

        if ("137f95631b6c93ca635718c0aaa86845".equals(cmt_code_generator)) {
            // On this path the attachment flag is always true, and the downloading and tips flags
            // are not set.
            data.putBoolean("key_support_attchment", true);
            fragment.startFragment(EqCommentDetailFragment.class, data);
        } else {
            fragment.startFragment(CommentDetailFragment.class, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_song_comment_detial_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Chooses the input hint text from the code value, with the song text as the default. The
        // hint and its click handler are only set when the code argument is present.
        String cmt_code_generator = getArguments().getString("cmt_code_generator");
        String defaultString = getString(R.string.kg_comment_to_song);
        if (cmt_code_generator != null) {
            switch (cmt_code_generator) {
                case "94f1792ced1df89aa68a7939eaf2efca":
                    defaultString = getString(R.string.kg_comment_to_album);
                    break;
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    defaultString = getString(R.string.kg_comment_to_special);
                    break;
                case "kugouaccount":
                    defaultString = getString(R.string.kg_comment_to_flow_zone);
                    break;
                case "137f95631b6c93ca635718c0aaa86845":
                    defaultString = getString(R.string.kg_comment_to_viper_pro);
                    break;
                default:
                    break;
            }
            TextView tipsView = (TextView) inputDelegate.getTipsView();
            tipsView.setText(defaultString);
            // Tapping the hint toggles the input delegate's checkbox, if it has one.
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = inputDelegate.getCheckBox();
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        }

        setupInputBlur();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bgView = findViewById(R.id.kg_bg_view);
        footerLayout = findViewById(R.id.footer_layout);
        registerPlayStateReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These fields are filled before super.onActivityCreated, so they are already set for
        // whatever that call runs.
        currentComment = getArguments().getParcelable("current_comment");
        if (currentComment != null) {
            commentId2 = currentComment.id;
        } else {
            fromMsgCenter = getArguments().getBoolean("from_msg_center");
            if (fromMsgCenter) {
                commentId2 = getArguments().getString("tid");
            }
        }
        fromMsgContent = getArguments().getBoolean("is_from_msg_content");
        // childrenId is a base-class field. It later reaches both loaders and the supporter page.
        childrenId = getArguments().getString("request_children_id");

        super.onActivityCreated(savedInstanceState);

        // Loads currentComment into the input bar, which may still be null here.
        // onTopCommentLoaded calls it again once the comment arrives.
        registerLoginReceiver();
    }

    @Override
    public void onItemChanged(int currentPage, int refreshPageItemCount) {
        if (adapter2 != null) {
            adapter2.setViewCount(currentPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The loader is created on the first call whatever isVisibleToUser is. For example, a
        // first call with false still starts loading.
        if (firstVisible) {
            initDetailLoader();
            firstVisible = false;
        }
    }

    @Override
    protected void initTitleBar() {
        // The fixed title set below is replaced by a bundle-provided title when bindPullEvents
        // finds one.
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);

        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                DisplayUtils.hideSoftInput(getActivity());
                finish();
            }
        });
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // A multi-tap on the title jumps the list back to its first row.
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        });

        getTitleDelegate().setTitle("详情");
        bindPullEvents();
    }

    /**
     * Overrides the title only when CommentBannerHelper returns a non-empty title from the
     * arguments.
     */
    private void bindPullEvents() {
        String title = CommentBannerHelper.getTitleFromBundle(getArguments());
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    public void onPullRefresh() {
        // Also refreshes the page loader, which is still null before the first visibility call.
        super.onPullRefresh();
        if (detailLoader != null) {
            detailLoader.refresh();
        }
    }

    @Override
    protected void initLoadingFooter() {
        // Uses the detail-specific footer layout. The progress part starts hidden and is only
        // shown by code outside this class.
        loadingFooter = getLayoutInflater().inflate(R.layout.kg_comment_detail_loading, null);
        progressFooter = loadingFooter.findViewById(R.id.progress_footer);
        progressFooter.setVisibility(View.GONE);
    }

    @Override
    protected void setupListAdapter() {
        // After the base adapter setup, the current comment is added to the adapter.
        super.setupListAdapter();
        initAnimators();
    }

    @Override
    protected void initPresenter() {
        // Note the argument order: childrenId arrives in createPresenter's songHash parameter.
        // Without a current comment (the tid path), the list starts in the error state and the
        // loading footer is removed until the top comment is loaded.
        presenter = createPresenter(this, requestHash, childrenId,childrenName);
        if (currentComment == null) {
            showErrorView();
            loadingFooter.setVisibility(View.GONE);
            contentList.removeFooterView(loadingFooter);
        }
    }

    @Override
    public boolean isAutoLoadEnabled() {
        // Auto-loading of more replies stays off until a current comment exists.
        return currentComment != null;
    }

    /**
     * Adds the current comment to the adapter and passes its id as the adapter's user id. The
     * support count is set only when like info exists. Nothing happens while currentComment is
     * null.
     */
    private void initAnimators() {
        if (currentComment != null) {
            adapter2.addCurComment(currentComment);
            adapter2.setUserId(currentComment.id);
            if (currentComment.like != null) {
                adapter2.setSupportCount(currentComment.like.count);
            }
            adapter2.notifyDataSetChanged();
        }
    }

    private void initDetailLoader() {
        // Loader for the detail page, keyed by childrenId and commentId2 and signed with the code
        // argument. The request-source argument is passed as its keyword.
        detailLoader = new CommentPageLoader(this, childrenId, commentId2, false,
                getArguments().getString("cmt_code_generator"));
        detailLoader.setKeyword(getArguments().getString("key_request_source"));
        detailLoader.loadCurrentPage();
        // 从消息中心进入且没有当前评论时，先拉取主评论
        if (currentComment == null && fromMsgCenter) {
            detailLoader.loadTopComment();
        }

    }

    private void registerLoginReceiver() {
        // Sets input mode 1 and binds the input bar to the current comment, both for loading its
        // detail and for copying it.
        inputDelegate.setInputMode(1);
        inputDelegate.loadDetail(currentComment);
        inputDelegate.copyComment(currentComment);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The enter trace is sent on the first resume only, and only when an entry label was
        // passed.
        if (firstResume) {
            String entry_type = getArguments().getString("entry_type");
            if (!TextUtils.isEmpty(entry_type)) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.COMMENT_DETAIL_ENTER)
                        .setSvar1(entry_type)
                        .setSh(getArguments().getString("request_hash"))
                        .setSvar1(getArguments().getString("entry_type"))
                        .setSn(getArguments().getString("request_children_name"))
                        .setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator"))));
            }
        }
        // On the first resume, a comment with zero replies opens the reply keyboard unless the
        // page came from message content. Posting to a Handler runs it after the current resume
        // pass.
        if (inputDelegate != null && firstResume && currentComment != null && currentComment.replyCount == 0) {
            if (!fromMsgContent) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputDelegate.loadDetail(currentComment);
                        inputDelegate.showKeyboard();
                    }
                });
            }
        }

        firstResume = false;

        // Starts the stay trace on every fragment resume. onFragmentPause and onPause both stop
        // it.
        traceEntry(false);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Stops the stay trace; ensureLoginSimple does nothing else.
        ensureLoginSimple();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Passing true means the trace only starts when this fragment is the current one.
        traceEntry(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ensureLoginSimple();
    }

    @Override
    public void onDeleteComment(CommentEntity commentEntity) {
        // Records the click under the "comment_detail" key before the base delete runs.
        CommentTraceHelper.getInstance().traceClick("comment_detail");
        super.onDeleteComment(commentEntity);
    }

    /**
     * With hint false, the trace always starts. With hint true, it starts only if
     * getCurrentFragment() is this. For example, onResume while another fragment is on top starts
     * nothing.
     */
    private void traceEntry(boolean hint) {
        if (!hint || getCurrentFragment() == this) {
            CommentTraceHelper.getInstance().startTrace("comment_detail",
                    EasyTraceIds.COMMENT_DETAIL_STAY,
                    CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")),
                    getArguments().getString("request_children_name"),
                    getArguments().getString("request_hash"),
                    getArguments().getString("entry_type"));
        }

    }

    @Override
    protected void onCommentClicked(CommentEntity commentEntity) {
        // Only logs a click trace. It returns early when no code argument is present, and does not
        // open anything itself.
        String cmtCodeGenerator = getArguments().getString("cmt_code_generator");
        if (cmtCodeGenerator == null) {
            return;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceIds.COMMENT_DETAIL_CLICK);
        easyTraceTask.setSvar1("评论详情页");
        easyTraceTask.setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")));
        BackgroundServiceUtil.trackTask(easyTraceTask);
    }

    /**
     * Adapter callbacks for supporter avatars and the supporter footer row.
     */
    protected PlayerCommentAdapter.ActionListener adapterListener2 = new PlayerCommentAdapter.ActionListener() {
        @Override
        public void onSupporterClick(CommentSubmitData supporter) {
            if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                return;
            }
            // supporter.userId must be a numeric string, otherwise parseLong throws
            // NumberFormatException.
            long userId = Long.parseLong(supporter.userId);
            inputDelegate.onPause();
            onInputHidden();
            // Tapping your own avatar opens the comment page. Any other user opens that user's
            // detail page.
            if (UserVipHelper.getLoginUserId() == userId) {
                openCommentPage();
            } else {
                openUserDetail(userId,
                        supporter.userName, supporter.userPic,
                        supporter.getVipLevel(), supporter.getVipLevelRaw());
            }
        }

        @Override
        public void onFooterClick() {
            if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                return;
            }
            inputDelegate.onPause();
            Bundle data = new Bundle();
            // Reads currentComment.like without a check, so this footer relies on the top
            // comment and its like info being present.
            data.putInt("supporter_count", currentComment.like.count);
            data.putString("comment_cid", commentId2);

            data.putString("request_children_id", childrenId);

            data.putString("cmt_code_generator",
                    getArguments().getString("cmt_code_generator"));

            data.putString("key_request_source", getArguments().getString("key_request_source"));
            startFragment(SongCommentSupporterFragment.class, data);
        }
    };

    /**
     * Stops the "comment_detail" trace started by traceEntry.
     */
    private void ensureLoginSimple() {
        CommentTraceHelper.getInstance().stopTrace("comment_detail");
    }

    @Override
    protected void onSkinAllChanged() {
        // Adapter colors are refreshed before the base skin handling runs.
        if (adapter2 != null) {
            adapter2.refreshColors();
        }
        super.onSkinAllChanged();
    }

    @Override
    public void onDestroyView() {
        // The input-manager leak fix is turned off except for pages opened from the message
        // center. The loader is released before the base teardown, and the receiver is removed
        // after it.
        if (!fromMsgCenter) {
            setFixInputManagerLeakEnable(false);
        }
        if (detailLoader != null) {
            detailLoader.release();
        }
        super.onDestroyView();
        unregisterPlayStateReceiver();
        // Clears the banner cache shared through CommentBannerHelper.
        CommentBannerHelper.clearCache();
    }

    @Override
    protected void showLoadingView() {
        // When hasNoData is set, the list and footer are also hidden while loading.
        if (hasNoData) {
            contentList.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressFooter.setVisibility(View.GONE);
        // Unhides the adapter rows without touching the keyboard, because the immediate flag is
        // false.
        setListVisible(false, false);
        refreshListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressFooter.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setListVisible(false, false);
    }

    @Override
    public void showEmptyView() {
        // The empty view is only used when the adapter has no rows. With at least one row (for
        // example, the current comment alone), the content view is shown instead.
        if (null == adapter || adapter.getCount() < 1) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            progressFooter.setVisibility(View.GONE);
            // Hides the adapter rows and the footer, and stops the input delegate.
            setListVisible(true, true);
        } else {
            showContentView();
        }
        refreshListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        // While hasNoData is set, the base content state and the background update are skipped.
        // The list is still made visible below.
        if (!hasNoData) {
            super.showContentView();
            onDataChanged();
        }
        setListVisible(false, false);
        refreshListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void autoShowInput() {
        // The keyboard opens only on the first call, and never for message-center or
        // message-content entries. The 50 ms delay lets the current layout pass finish first.
        if (inputDelegate != null && !fromMsgCenter && !fromMsgContent && pendingScroll) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputDelegate.showKeyboard();
                    pendingScroll = false;

                }
            }, 50);
        }
    }


    @Override
    public void onCommentsLoaded(CommentData comments, int who) {
        super.onCommentsLoaded(comments, who);

        if (adapter2 != null) {
            EventBus.getDefault().post(new CommentCountUpdateEvent(
                    commentId2, adapter2.getCommentCount()));
        }
    }

    @Override
    public void resetList() {
        super.resetList();
        if (currentComment != null) {
            adapter2.addCurComment(currentComment);
            adapter2.setUserId(currentComment.id);
            if (currentComment.like != null) {
                adapter2.setSupportCount(currentComment.like.count);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateEmptyState() {
        // More than two rows counts as having content. For example, two rows go to showEmptyView,
        // which then shows the content view, because the count is at least one.
        if (adapter != null && !adapter.isEmpty() && adapter.getCount() > 2) {
            // Shows the no-network toast only when UserVipHelper.isServiceFlag() is true.
            if (UserVipHelper.isServiceFlag()) {
                showToast(R.string.kg_no_available_network);
            }
            progressFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    @Override
    protected void onDataChanged() {
        // The background behind the comment shows only when there is at least one supporter or one
        // reply.
        if (adapter2 != null) {
            if (adapter2.getSupporterCount() > 0 || adapter2.getReplyCount() > 0) {
                bgView.setVisibility(View.VISIBLE);
            } else {
                bgView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void bindListeners() {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            if (loadingFooter != null && contentList != null) {
                loadingFooter.setVisibility(View.GONE);
            }
            setLoadFinished(true);
            return;
        }
        super.bindListeners();
    }


    /**
     * hasNoData makes showLoadingView hide the list and footer and makes showContentView skip
     * the base content state. It stays set until onTopCommentLoaded gets a non-null comment.
     */
    @Override
    protected void onUserChanged() {
        hasNoData = true;
    }

    @Override
    protected CommentPresenter createPresenter(CommentsFragment fragment, String songName, String songHash, String songAuthor) {
        PlayerCommentLoader loader =
                new PlayerCommentLoader(this, requestHash, songHash,childrenName,
                        commentId, commentId2);
        // Without a code argument the loader keeps its own default code.
        String code = getArguments().getString("cmt_code_generator");
        if (!TextUtils.isEmpty(code)) {
            loader.setSignKey(code);
        }
        loader.setExtraParam(getArguments().getString("key_request_source"));
        // Ext data is only set when the arguments carry it.
        if (getArguments().getParcelable("key_ext_data") != null) {
            loader.setExtData((CmmExtData) getArguments().getParcelable("key_ext_data"));
        }
        return loader;
    }

    @Override
    protected void createAdapter() {
        // adapter2 and the base adapter point to one instance, so changes through either are seen
        // by both. The code argument doubles as the filter keyword.
        adapter2 = new PlayerCommentAdapter(this, listView, menuListener, adapterListener2);
        adapter = adapter2;
        adapter.setFilterKeyword(getArguments().getString("cmt_code_generator"));
        // In this adapter, the reply-click callback shares the comment rather than opening the
        // input.
        adapter2.setReplyClickListener(new PlayerCommentAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(CommentEntity commentEntity) {
                shareComment(commentEntity, "评论详情页-分享btn");
            }
        });
    }

    @Override
    public void retryLoad() {
        if (getUserVisibleHint() && detailLoader != null) {
            if (currentComment == null && fromMsgCenter) {
                detailLoader.loadTopComment();
                return;
            }
            if (hasNoData) {
                super.retryLoad();
                detailLoader.loadTopComment();
            } else {
                detailLoader.refresh();
                presenter.refreshComments();
            }
        }
    }

    /**
     * A true visible argument hides the adapter rows and the footer, so it works as a hide flag.
     * When immediate is true, hiding stops the input and showing opens the keyboard. The footer
     * and keyboard are only touched when both footerLayout and inputDelegate exist.
     */
    public void setListVisible(boolean visible, boolean immediate) {
        if (adapter2 != null) {
            adapter2.setHidden(visible);
            adapter2.notifyDataSetChanged();
            if (footerLayout != null && inputDelegate != null) {
                footerLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
                if (immediate) {
                    if (visible) {
                        inputDelegate.onStop();
                    } else {
                        inputDelegate.showKeyboard();
                    }
                }
            }
        }


    }

    @Override
    public void onCommentDeleted(CommentEntity commentEntity) {
        ToastUtils.showMessage(getApplicationContext(), "删除评论成功");
        if (commentEntity.id.equals(commentId2)) {
            EventBus.getDefault().post(new CommentWithMeta(commentEntity, 0, 2, ""));
            finish();
        } else {
            adapter.removeComment(commentEntity);
            adapter.decrementCommentCount();
            commentCount--;
            adapter.notifyDataSetChanged();
            // Once no replies remain, the list falls back to the error state.
            if (adapter2.getReplyCount() == 0) {
                showErrorView();
            }

            onDataChanged();

            EventBus.getDefault().post(new CommentCountUpdateEvent(
                    commentId2, commentCount));
        }
    }

    @Override
    protected void onReplyAdded(CommentEntity commentEntity, String content) {
        if (ensureLogin(R.string.comment_login_before_replying)) {
            return;
        }
        if (TextUtils.isEmpty(commentEntity.id)) {
            ToastUtils.showToast(getApplicationContext(), "该评论暂不支持此操作");
            return;
        }
        inputDelegate.loadDetail(commentEntity);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputDelegate.showKeyboard();
            }
        }, 50);
        onListTouched();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                visible ? EasyTraceIds.COMMENT_INPUT_SHOW : EasyTraceIds.COMMENT_INPUT_HIDE));
    }

    @Override
    public void onReplyStarted() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceIds.COMMENT_REPLY_START));
    }

    @Override
    public void onReplyFinished() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceIds.COMMENT_REPLY_FINISH));
    }

    @Override
    public void onInputHidden() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceIds.COMMENT_USER_CLICK)
                .setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")))
        );
    }

    @Override
    protected void onCommentAdded(CommentEntity commentEntity, int insertType, String content) {
        if (insertType != 2) {
            LocalMusicFlagCache.getInstance().setValue(requestHash,
                    LocalMusicFlagCache.getInstance().getValue(requestHash) + 1);
            EventBus.getDefault().post(new CommentCountChangedEvent(requestHash, 0L, 1));

            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceIds.COMMENT_REPLY_PUBLISH)
                    .setSvar1("回复并发布新评论")
            );
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceIds.COMMENT_REPLY_PUBLISH)
                    .setSvar1("仅回复评论")
            );
        }

        // Both events are posted for every insert type. The count event carries commentCount as it
        // stands at this point.
        EventBus.getDefault().post(new CommentWithMeta(commentEntity, insertType, 1, content));
        EventBus.getDefault().post(new CommentCountUpdateEvent(
                commentId2, commentCount));
        showContentView();
    }

    @Override
    protected void onLikeChanged(CommentEntity commentEntity, boolean liked) {
        if (commentEntity.id.equals(commentId2)
                && UserVipHelper.hasLoginUser()) {
            CommentSubmitData commentData = new CommentSubmitData();
            commentData.userId = String.valueOf(UserVipHelper.getLoginUserId());
            commentData.userName = UserVipHelper.getUserName();
            commentData.userPic = UserVipHelper.getUserImage();
            commentData.addTime = presenter.getCurrentTime();
            commentData.setVipLevel(UserVipHelper.getVipLevel());
            commentData.setVipLevelRaw(UserVipHelper.getVipLevelRaw());
            commentData.userType = CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0;
            adapter2.updateSupporter(commentData, liked);
            EventBus.getDefault().post(new CommentUpdatedEvent(commentEntity));
            onDataChanged();
        }
    }

    @Override
    protected void createInputDelegate() {
        super.createInputDelegate();
        if (inputDelegate != null) {
            inputDelegate.setInputGuard(new CommentKeyboardDelegate.InputGuard() {
                @Override
                public boolean isEditable() {
                    return !ensureLogin(R.string.comment_login_before_replying);
                }
            });

            inputDelegate.setSubmitCallback(new CommentKeyboardDelegate.SubmitCallback() {
                @Override
                public void onSubmit(final LoginCallback callback) {
                    // The presenter's cursor is passed when a presenter exists, and childrenId
                    // otherwise. The outer callback receives null only when the returned JSON is
                    // empty.
                    commentActionHelper.loadCommentWeb(CommentDetailFragment.this,
                            getArguments().getString("cmt_code_generator"),
                            presenter != null ? presenter.getCursor() : childrenId,
                            new LoginCallback<String, Void>() {
                                @Override
                                public void onResult(String json) {
                                    if (TextUtils.isEmpty(json)) {
                                        callback.onResult(null);
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onTopCommentLoaded(CommentEntity comment) {
        currentComment = comment;
        if (currentComment != null) {
            hasNoData = false;
            initAnimators();
            registerLoginReceiver();
            showContentView();

            footerLayout.setVisibility(View.VISIBLE);
            if (fromMsgCenter && presenter != null) {
                if (inputDelegate != null) {
                    inputDelegate.showReplyInput();
                }
                presenter.load();
            }
        }
    }

    @Override
    public void onCommentsLoaded(CommentCountEvent commentCountEvent) {
        if (adapter2 != null) {
            if (currentComment != null) {
                if (currentComment.like == null) {
                    currentComment.like = new CommentLike(0, false);
                }
                currentComment.like.count = commentCountEvent.count;
                adapter2.addCurComment(currentComment);
            }

            adapter2.setSupportCount(commentCountEvent.count);
            adapter2.setSupporters(commentCountEvent.supporters);
            onDataChanged();

            EventBus.getDefault().post(new CommentUpdatedEvent(
                    currentComment));
        }
    }

    @Override
    public void showNewCommentTip(int count) {
        if (currentComment != null && adapter2 != null) {
            if (currentComment.like == null) {
                currentComment.like = new CommentLike(0, false);
            }
            currentComment.like.count = count;
            adapter2.addCurComment(currentComment);
            adapter2.setSupportCount(count);
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void clearInputIfNeeded(boolean isNoCommentForCut) {
        if (isNoCommentForCut) {
            showEmptyView();
        }
    }

    @Override
    public void onListLoaded(CommentData list) {
        if (list != null && list.comments != null
                && !TextUtils.isEmpty(list.replyTitle)
                && list.resultType == 1) {
            adapter2.setReplyTitle(list.replyTitle);
            adapter.addHotComments(list.comments);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void initHandler() {
        waitForFragmentFirstStart();
    }

    @Override
    protected String getPageName() {
        return "评论详情页";
    }

    /**
     * Registered in onViewCreated and removed in onDestroyView. The null check prevents a second
     * registration.
     */
    private BroadcastReceiver playStateReceiver = null;

    private void registerPlayStateReceiver() {
        if (playStateReceiver == null) {
            playStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // On each play-state broadcast, the list rows are redrawn on the UI thread.
                    if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            };
            BroadcastUtils.registerLocal(playStateReceiver, new IntentFilter("com.zaltatro.android.music.playstatechanged"));
        }

    }

    private void unregisterPlayStateReceiver() {
        if (playStateReceiver != null) {
            BroadcastUtils.unregisterReceiver(playStateReceiver);
            playStateReceiver = null;
        }
    }

    /**
     * The EventBus main-thread handler for an empty-comment model. It shows a centered toast, then
     * closes the page after 2000 ms, or at once when there is no root view.
     */
    public void onEventMainThread(EmptyCommentModel entity) {
        com.zaltatro.fanxing.util2.ToastUtils.showShortResWithGravity(KGApplication.getContext(), R.string.comment_jump_media_no_data_found, Gravity.CENTER);
        View rootView = getView();
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else {
            finish();
        }

    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected String getHeaderKeyword() {
        return "歌曲播放页/全部评论/全部评论列表/评论详情";
    }

    @Override
    public void updateTitle() {
        // DO Nothing
    }
}
