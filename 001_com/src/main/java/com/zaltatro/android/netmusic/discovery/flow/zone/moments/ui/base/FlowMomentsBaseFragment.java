/*
 * Abstract comment-list screen for a single followed moment. It reads either the moment bean or
 * only its id and type from the arguments. With a bean it binds at once through initHandler; with
 * only an id it shows loading and waits for bindItem, which gets the loaded moment or an error
 * code and switches among the loading, error, deleted and content pages. zoneBean, zoneId and
 * zoneType are shared by the menu, the keyboard footer, the stats calls and the EventBus posts,
 * and most of these read the bean without a null check, so they need it loaded first. Subclasses
 * supply the header content view.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.PlayerCommentLoader;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.action.MomentActionPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.action.MomentCommentPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter.MomentFollowPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub.MomentUserFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowDynamicUpdate;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.CommentIconText;
import com.zaltatro.android.userCenter.newest.event.FlowZoneHolder;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import com.zaltatro.framework.events.EventBusKeys;

import java.util.ArrayList;
import java.util.Collection;

/**
 * com.zaltatro.android.netmusic.discovery.flow.zone.moments
 *
 * @description: 我关注的动态详情
 */

public abstract class FlowMomentsBaseFragment extends CommentsListFragment implements TitleBarDelegate.MenuListener, MomentsHost.HostActions{

    /**
     * Built by the subclass in createContentView and added as the list header; scrollToComments
     * uses its height to scroll past it.
     */
    private View headerView;
    /**
     * Created in initMomentPresenter, so it is null before onActivityCreated; menu, share and like
     * actions all go through it.
     */
    protected MomentsHost.ItemActions itemActions;
    private MomentsContract.HeaderActions headerActions;
    /**
     * Null when the arguments carried only an id, until bindItem sets it. showNewCommentTip,
     * isOwnZone and isReportable read it without a check.
     */
    protected FlowZoneBean zoneBean;
    protected int zoneId;
    protected int zoneType;
    /**
     * One-shot flag from "zone_show_comment_key". Whichever of onAutoShowComment or
     * hideContentView runs first clears it, so only one of them acts on it.
     */
    private boolean showCommentOnLoad;
    /**
     * Holds followPresenter, then itemActions, in the order initMomentViews and
     * initMomentPresenter add them; releasePresenters calls complete on each in onDestroy.
     */
    protected ArrayList<ErrorCallback> callbacks = new ArrayList<>(2);
    /**
     * stateLayout and the three panels below it show the comment area's loading, empty or refresh
     * state, one panel at a time.
     */
    private View stateLayout;
    private View noCommentLayout;
    private View loadingLayout;
    private View refreshLayout;
    /** Shown instead of the content when the moment was deleted (error code 31729). */
    private View deletedView;
    private TextView deletedText;
    protected CommentIconText likeIconView;
    protected CommentIconText supportIconView;
    protected CommentIconText commentIconView;
    protected TextView commentCountView;
    /**
     * Inflated once by getKeyboardView; the icon and count fields below stay null until then.
     */
    private View keyboardView;
    private Animation supportAnimation;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come first because initMomentViews creates followPresenter and headerActions, and
        // initMomentPresenter then casts the comment presenter the base class already built.
        initMomentViews();
        initMomentPresenter();
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    /**
     * With only an id: online, the loading page shows and itemActions.onResume is called; offline,
     * the error page shows. With a bean, initHandler binds it right away and pull-to-refresh is
     * turned back on.
     */
    protected void refreshContent() {
        if (isZoneMissing()) {
            if (NetworkUtils.isAvailable(getContext())) {
                showLoginHint();
                itemActions.onResume();
            } else {
                showErrorState();
            }
        } else {
            initHandler();

            // Deferred until work already queued on contentContainer has run.
            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            });
        }
    }

    /**
     * Refresh on the error page; offline the click does nothing, otherwise the loading page shows
     * before the content is requested again.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isAvailable(getContext())) return;
            resetState();
            refreshContent();
        }
    };

    private void initMomentViews() {
        // The base empty and loading views are hidden because this screen uses its own state
        // panels.
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        headerView = createContentView(listView);
        listView.addHeaderView(headerView);

        errorView.findViewById(R.id.btn_refresh).setOnClickListener(refreshClickListener);

        // headerActions wraps the user layout and the header; followPresenter is driven through it
        // and is added to callbacks first.
        headerActions = new MomentUserFrame(findViewById(R.id.kg_flow_moment_detail_user_layout), headerView);
        followPresenter = new MomentFollowPresenter(this, headerActions);
        callbacks.add(followPresenter);

        stateLayout = findViewById(R.id.kg_flow_moment_state_layout);
        noCommentLayout = findViewById(R.id.kg_flow_moment_no_comment);
        loadingLayout = findViewById(R.id.kg_flow_moment_loading_layout);
        refreshLayout = findViewById(R.id.kg_flow_moment_refresh_layout);
        deletedView = findViewById(R.id.kg_flow_moment_deleted_layout);
        deletedText = (TextView) findViewById(R.id.kg_flow_moment_deleted_text);
        // If findViewById returns null, setClickListeners skips it.
        setClickListeners(actionClickListener, findViewById(R.id.btn_refresh));
    }

    /**
     * Requires zoneBean to be non-null. The same msgInfo fills both text arguments of CmmExtData.
     * The result is stored in the arguments and also pushed into the loader, which requires
     * presenter to be a PlayerCommentLoader.
     */
    protected void initHandler() {
        // The menu listener is set only here, once a bean is bound, so onMenuPrepared is reached
        // only after that.
        getTitleDelegate().setMenuListener(this);
        followPresenter.bind(zoneBean);

        String contentTitle = FlowZoneUtils.getContentTitle(zoneBean);
        String msgInfo = FlowZoneUtils.buildMsgInfo(zoneBean.type, zoneBean.contentId, contentTitle);
        CmmExtData extData = new CmmExtData(msgInfo,
                msgInfo, zoneBean.userId);
        getArguments().putParcelable("key_ext_data", extData);
        ((PlayerCommentLoader) presenter).setExtData(extData);

        // Shows the bean's like count and liked state on the keyboard icons, so getKeyboardView
        // must already have run.
        showNewCommentTip(zoneBean.likeCount);
    }

    @Override
    protected void readArguments() {
        // Zone arguments are read first, so "follow" is already stored under key_request_source
        // before super.readArguments runs; createPresenter passes that value on as the source tag.
        readZoneArguments();
        super.readArguments();
    }

    private void readZoneArguments() {
        getArguments().putString("key_request_source", "follow");
        // Missing keys give false, null and 0; a zoneId of 0 then makes isZoneMissing false.
        showCommentOnLoad = getArguments().getBoolean("zone_show_comment_key", false);
        zoneBean = getArguments().getParcelable("zone_data_key");
        zoneId = getArguments().getInt("zone_id_key");
        zoneType = getArguments().getInt("zone_type_key");
    }

    /**
     * Forgets the shown moment for the one the arguments now name (by its id and type, or those of
     * its bean): with no bean and no childrenId, refreshContent loads it by id and bindItem loads
     * its comments.
     */
    protected void resetContent() {
        readZoneArguments();
        if (zoneBean != null) {
            // Taking id and type from the bean keeps them available after the bean is dropped, so
            // the next load works by id.
            zoneId = zoneBean.id;
            zoneType = zoneBean.type;
        }
        childrenId = "";
        zoneBean = null;
    }

    @Override
    protected CommentPresenter createPresenter(CommentsFragment fragment, String inputTitle, String playKey, String currentName) {
        // Ignores inputTitle and currentName and builds the presenter from the base fields
        // requestHash, childrenName and commentId.
        MomentCommentPresenter presenter = new MomentCommentPresenter(this, requestHash, playKey, childrenName, commentId);
        presenter.setKey(getArguments().getString("cmt_code_generator"));
        presenter.setSourceTag(getArguments().getString("key_request_source"));
        return presenter;
    }

    private void initMomentPresenter() {
        // The cast holds because createPresenter always returns a MomentCommentPresenter.
        // updateItem may get a null bean here when only an id arrived.
        itemActions = new MomentActionPresenter(this, (MomentCommentPresenter) presenter);
        itemActions.updateItem(zoneBean, zoneId, zoneType);
        callbacks.add(itemActions);
    }

    @Override
    public void updateTitle() {
        // The first call, with an empty title, only sets the default title; later calls push the
        // current comment count out instead.
        if (TextUtils.isEmpty(getTitleDelegate().getTitleText())) {
            getTitleDelegate().setTitle("动态详情");
        } else {
            postZoneUpdate();
        }
        updateCommentCount();
    }

    private void updateCommentCount() {
        // Null until getKeyboardView has run, and then nothing is updated. For example,
        // commentCount 0 shows the off icon and no text, and 5 shows the on icon with the
        // formatted count.
        if (commentCountView != null) {
            commentIconView.setDrawable(commentCount > 0 ? R.drawable.kg_flow_moment_icon_comment_on : R.drawable.kg_flow_moment_icon_comment_off);
            commentCountView.setText(commentCount > 0 ? NumberFormatUtils.formatCount(commentCount) : "");
        }
    }

    /**
     * Writes commentCount into the bean, then posts a FlowDynamicUpdate of type 1 and a
     * FlowZoneHolder with the bean. This fragment's own handler acts only on type 2, so the type-1
     * post does not come back to it.
     */
    private void postZoneUpdate() {
        if (zoneBean != null) {
            zoneBean.commentCount = commentCount;
            EventBus.getDefault().post(new FlowDynamicUpdate(1, zoneType, zoneId, zoneBean.commentCount));
            EventBus.getDefault().post(new FlowZoneHolder(zoneBean));
        }
    }

    /**
     * Delivered on the main thread. Only type 2 refreshes the like state, and it reads zoneBean.likeCount,
     * so zoneBean must be set.
     */
    public void onEventMainThread(FlowDynamicUpdate event) {
        switch (event.type) {
            case 2:
                showNewCommentTip(zoneBean.likeCount);
                break;
            default:
                break;
        }
    }

    @Override
    protected void createInputDelegate() {
        // getKeyboardView inflates the footer here and sets the icon and count fields that later
        // updates depend on.
        inputDelegate = new FlowMomentsKeyboardView(getActivity(), (ViewGroup) mainLayout, getKeyboardView());
        registerLoginReceiver();
    }

    private View getKeyboardView() {
        if (keyboardView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied
            // until the footer is added.
            keyboardView = LayoutInflater.from(getActivity()).inflate(R.layout.kg_flow_moment_keyboard_layout, null, false);

            commentIconView = (CommentIconText) ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_comment_icon);
            commentCountView = (TextView) ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_comment_text);
            supportIconView = (CommentIconText) ViewUtils.findView(keyboardView, R.id.comment_support_icon);
            likeIconView = (CommentIconText) ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_like_text);

            // Only the comment, like and share buttons get actionClickListener; the like button
            // triggers onSupportClick with supportIconView.
            ViewUtils.setClickListener(actionClickListener, new View[]{ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_comment),
                    ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_like),
                    ViewUtils.findView(keyboardView, R.id.kg_flow_comment_keyboard_share)});
        }
        return keyboardView;
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_refresh:
                    // This button reloads only the comments. The error view's button, wired in
                    // initMomentViews, reloads the whole content.
                    if (!NetworkUtils.isAvailable(getContext())) return;
                    presenter.load();
                    break;
                case R.id.kg_flow_comment_keyboard_comment:
                    scrollToComments();
                    statCommentClick();
                    break;
                case R.id.kg_flow_comment_keyboard_share:
                    onShareClick();
                    break;
                case R.id.kg_flow_comment_keyboard_like:
                    onSupportClick(supportIconView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts the bean's liked flag on both icons and likeCount as the like text; 0 or below shows no
     * text. setPosition forwards its int here as the like count.
     */
    protected void showNewCommentTip(int likeCount) {
        String countText = NumberFormatUtils.formatCount(likeCount);
        likeIconView.setLike(zoneBean.liked);
        likeIconView.setText(likeCount <= 0 ? "" : countText);
        supportIconView.setLike(zoneBean.liked);
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // Nothing is added until the zone is loaded. The owner gets delete, others get report only
        // when zoneBean.type is 4 to 7, and the two never appear together.
        if (zoneBean == null) return;
        // 分享
        menu.add(0, R.id.comment_pop_rightmenu_share, 0, "分享");

        if (isOwnZone()) {
            menu.add(0, R.id.comment_pop_rightmenu_delete, 0, "删除");
        } else if (isReportable()) {
            menu.add(0, R.id.comment_pop_rightmenu_report, 0, "举报");
        }
    }

    @Override
    public void onMenuOpen(View view) {

    }

    protected boolean isZoneMissing() {
        // Missing means only an id arrived. A null bean with zoneId 0 or below is not treated as
        // missing, and initHandler then runs.
        return zoneBean == null && zoneId > 0;
    }

    /**
     * Reportable types are 4, 5, 6 and 7; all others, including the owner's own types, return
     * false.
     */
    private boolean isReportable() {
        switch (zoneBean.type) {
            case 4:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares the logged-in user id with the moment owner's id; zoneBean must be set.
     */
    protected boolean isOwnZone() {
        return UserVipHelper.getLoginUserId() == zoneBean.userId;
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.comment_pop_rightmenu_share:
                onShareClick();
                break;
            case R.id.comment_pop_rightmenu_report:
                if (!UserVipHelper.hasLoginUser()) {
                    KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
                    return;
                }
                itemActions.onDestroy();
                break;
            case R.id.comment_pop_rightmenu_delete:
                if (!NetworkUtils.isAvailable(getContext())) return;
                itemActions.onStart();
                break;
            default:
                break;
        }
    }

    protected void onShareClick() {
        // Offline the click does nothing; the share stat is sent only after itemActions.onStop.
        if (!NetworkUtils.isAvailable(getContext())) return;
        itemActions.onStop();
        statShareClick();
    }

    protected void onSupportClick(View supportIconView) {
        // Without a logged-in user this opens the login page and neither bindView nor the stat
        // runs.
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
            return;
        }
        // The icon is passed to itemActions; attachView plays the scale animation on the view it
        // is given.
        itemActions.bindView(supportIconView);

        statSupportClick();
    }

    private void statShareClick() {
        if (zoneBean == null) return;

        // The source is the path plus zoneBean.nickName and zoneBean.userId. For example, path "p" with 12 and
        // 345 gives "p/12/345".
        TraceDispatcher.runTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedCommentClick)
                .setSvar1("" + zoneBean.type).setSvar2("" + zoneBean.contentId).setSource(getSourcePath() + "/" + zoneBean.nickName + "/" + zoneBean.userId));
    }

    private void statSupportClick() {
        // Like statSupportClick and statCommentClick, this sends nothing while zoneBean is null
        // and uses the same source format as statShareClick.
        if (zoneBean == null) return;

        TraceDispatcher.runTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedLikeClick)
                .setSvar1("" + zoneBean.type).setSvar2("" + zoneBean.contentId).setSource(getSourcePath() + "/" + zoneBean.nickName + "/" + zoneBean.userId));
    }

    private void statCommentClick() {
        if (zoneBean == null) return;

        TraceDispatcher.runTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedShareClick)
                .setSvar1("" + zoneBean.type).setSvar2("" + zoneBean.contentId).setSource(getSourcePath() + "/" + zoneBean.nickName + "/" + zoneBean.userId));
    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void attachView(View supportIconView) {
        // One cached Animation instance is shared by every call.
        supportIconView.startAnimation(getSupportAnimation());
    }

    /**
     * Created in initMomentViews and used by initHandler and onTabChanged, so both need
     * onActivityCreated to have run.
     */
    private MomentFollowPresenter followPresenter;

    /**
     * Returns the view placed above the comments as the list header.
     */
    protected abstract View createContentView(ViewGroup listView);

    /** Sets listener on each of views; a null view is skipped. */
    protected void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void setPosition(int position) {
        showNewCommentTip(position);
    }

    @Override
    public void bindItem(FlowZoneBean item, int errorCode) {
        if (item == null) {
            if (errorCode == 31729) {
                showDeletedState();
            } else {
                showErrorState();
            }
        } else {
            zoneBean = item;
            zoneId = item.id;
            zoneType = item.type;

            itemActions.updateItem(zoneBean, zoneId, zoneType);

            // Comments are loaded here only when childrenId is empty. The cursor is zoneBean.commentId as
            // a decimal string, e.g. 1024 gives "1024".
            if (TextUtils.isEmpty(childrenId)) {
                presenter.setCursor(Long.toString(zoneBean.commentId));
                presenter.load();
            }
            initHandler();
            showContentState();
        }
    }

    @Override
    public void onPageShow() {
        finish();
    }

    @Override
    public void onTabChanged(int type) {
        // Passes the tab type on with a count of 0.
        followPresenter.updateFanCount(type, 0);
    }

    /** The error page's refresh: the page goes back to its loading state before it loads again. */
    private void resetState() {
        showLoginHint();
    }

    /**
     * Shows the loading page and hides the error, deleted and content views. Pull-to-refresh stays
     * disabled until refreshContent or showContentState turns it back on.
     */
    private void showLoginHint() {
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        deletedView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    private void showContentState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        deletedView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);

        // The mode is set after work already queued on contentContainer, the same as in
        // refreshContent.
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    /**
     * Leaves the pull-to-refresh mode unchanged.
     */
    private void showErrorState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        deletedView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    private void showDeletedState() {
        // deletedView is moved before it is shown, so it is displayed from mainLayout.
        resetFooterLayout();
        deletedView.setVisibility(View.VISIBLE);
        deletedText.setText("你查看的动态已被删除");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    private void resetFooterLayout() {
        // Runs only while deletedView has a ViewGroup parent. It moves the view to the end of
        // mainLayout, clears its padding and margins, and sets a 20dp top margin on the text.
        if (deletedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) deletedView.getParent()).removeView(deletedView);
            if (mainLayout instanceof ViewGroup) {
                ((ViewGroup) mainLayout).addView(deletedView);
            }
            deletedView.setPadding(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) deletedView.getLayoutParams()).setMargins(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) deletedText.getLayoutParams()).setMargins(0,
                    DeviceUtils.dpToPx(KGApplication.getContext(), 20.0F), 0, 0);
        }
    }

    private void scrollToComments() {
        // With no comments, the list scrolls so the header's top sits one header height above the
        // list, which hides the header. Otherwise the first row after the headers is put at the
        // top; with one header that is position 1.
        if (listView == null || adapter == null) return;
        if (adapter.getCount() == 0) {
            listView.setSelectionFromTop(0, -headerView.getHeight());
        } else {
            listView.setSelectionFromTop(listView.getHeaderViewsCount(), 0);
        }
    }

    private void releasePresenters() {
        if (CollectionUtils.isEmpty((Collection) callbacks)) return;
        for (ErrorCallback item : callbacks) {
            item.complete();
        }
    }

    private Animation getSupportAnimation() {
        if (supportAnimation == null) {
            // Loaded once with the application context and reused.
            supportAnimation = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.kg_comment_support_icon_scale);
        }
        return supportAnimation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters are completed after super.onDestroy, then this fragment is unregistered from
        // the default EventBus.
        releasePresenters();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // headerActions is null until initMomentViews. Both resume paths call onLoadMore and both pause
        // paths call onRefresh.
        if (headerActions != null) {
            headerActions.onLoadMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerActions != null) {
            headerActions.onRefresh();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (headerActions != null) {
            headerActions.onRefresh();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (headerActions != null) {
            headerActions.onLoadMore();
        }
    }

    @Override
    protected void showLoadingView() {
        if (DebugLog.isDebug)
            DebugLog.e("FlowMomentsBaseFragment", "showLoadingView");
        // Each of the three panel methods calls setFinished(false) and shows stateLayout with
        // exactly one of its panels.
        presenter.setFinished(false);
        stateLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        noCommentLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    protected abstract String restoreCommentFromArguments();

    @Override
    protected String getEmptyHint() {
        return "还没有人发帖，快来抢沙发吧！";
    }

    @Override
    protected void showEmptyView() {
        if (DebugLog.isDebug)
            DebugLog.e("FlowMomentsBaseFragment", "showEmptyView");
        // An empty list resets the count to 0, updates the footer icon, pushes the zero count out
        // through postZoneUpdate, and clears the adapter before the no-comment panel shows.
        commentCount = 0;
        updateCommentCount();
        postZoneUpdate();

        adapter.clearAllLists();
        adapter.notifyDataSetChanged();
        presenter.setFinished(false);
        stateLayout.setVisibility(View.VISIBLE);
        noCommentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRefreshView() {
        if (DebugLog.isDebug)
            DebugLog.e("FlowMomentsBaseFragment", "showRefreshView");
        presenter.setFinished(false);
        stateLayout.setVisibility(View.VISIBLE);
        noCommentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAutoShowComment() {
        // Passes through to super only once, and only if the arguments asked for it and
        // hideContentView has not cleared the flag first.
        if (showCommentOnLoad) {
            showCommentOnLoad = false;
            super.onAutoShowComment();
        }
    }

    @Override
    public void hideContentView() {
        // When the flag is still set, the scroll to the comments is posted so it runs after the
        // hide, and the flag is cleared so onAutoShowComment skips.
        stateLayout.setVisibility(View.GONE);
        if (showCommentOnLoad) {
            showCommentOnLoad = false;
            stateLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollToComments();
                }
            });
        }
    }
}
