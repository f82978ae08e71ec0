package com.zaltatro.android.netmusic.bills;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.app.netmode.NetModeUtil;
import com.zaltatro.android.async.RxUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.mymusic.playlist.PlaylistSongAdapter;
import com.zaltatro.android.netmusic.bills.classfication.ClassificationType;
import com.zaltatro.android.netmusic.bills.classfication.PlaylistInfoDialog;
import com.zaltatro.android.netmusic.bills.comment.control.CommentPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.common.dialog8.DialogCallback;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.errors.PlayException;
import com.zaltatro.common.msgcenter.entity.FollowRelation;
import com.zaltatro.common.msgcenter.protocol.RelationProtocol;
import com.zaltatro.common.skinpro.profile.SkinProfileUtil;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.userCenter.FollowEvent;
import com.zaltatro.common.userCenter.UserCenterResult;
import com.zaltatro.common.userCenter.protocol.FollowProtocol;
import com.zaltatro.common.userCenter.protocol.UnfollowProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.QualityTextUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.database.PlaylistMusicDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.TraceTask;
import com.zaltatro.framework.statistics.trace.StatisticsDelegate;
import com.zaltatro.hw.biz.repo.Repository;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单详情
 */
public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener,
        ListViewDelegate.Callback, TitleDelegate.Callback, CollectView, SkinTabView.TabListener {

    private static final String TAG = OldSpecialDetailFragment.class.getSimpleName();

    private static final View EMPTY_VIEW = null;

    private ListView albumListView;

    private TextView createTimeText;
    private ImageView coverImage;
    private String fromPage;

    private int listType;
    private int cloudListId;
    private long cloudUserId;
    private String creatorName;
    private String bannerUrl;
    private String createTime;
    private String albumIntro;
    private Playlist playlist;
    protected Repository repository;
    private LinearLayout playAllLayout;
    private LinearLayout collectLayout;
    private LinearLayout downloadLayout;
    private LinearLayout downLayout;

    private SkinBasicTransIconBtn backButton;
    private SkinBasicTransIconBtn collectButton;

    private int specialId;
    private int pageType;

    private View contentView2;
    private TextView commentCountText;
    private LayBtnTextView commentButton;
    private LayBtnTextView layoutCollectButton;

    private CommentPresenter commentPresenter;

    private View bgContainer;

    private SpecialDetailView commentDetailView;
    private SpecialDetailView secondDetailView;

    private Subscription dataSubscription;
    private Subscription loadSubscription;
    private ViewGroup followBtnLayout;
    private KGTransTextView followBtn;
    private boolean isFollowed;
    View contentView3;
    private PopupDialog confirmDialog;
    private KGScrollRelateLayout scrollRelateLayout;
    private HeadImgView headImgView;
    private TextView userNameView;
    private View authorHeadLayout;
    private ImageView authorHead;

    private ImageView authorHeadAuth;
    private SkinMainFramLyout mainFrameLayout;

    private View playlistTagView;
    View bottomBarView;
    PopupDialog popDialog;
    private StatisticsDelegate statisticsHelper;
    private PlaylistSongAdapter songAdapter;
    private View emptyView;

    private PlaybackHandler playHandler;
    private int playlistId;
    private String playlistName;
    private String sourceInfo;
    private View bottomView;
    private int currentPage;
    private final List<KGMusicForUI> musicList;
    private int sourceType;
    private long listUserId;
    private int trackCount;
    private int listType2;
    private int listSource;
    private boolean downloading;
    private boolean isLoggedIn;
    private boolean autoRefresh;
    private int currentTab;
    private boolean isListShown;
    Long lastClickTime;
    private long lastActionTime;
    private long lastClickTime2;
    private final View.OnClickListener clickListener;

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a finished
     * fragment alive. Once the fragment has been collected, incoming messages do nothing.
     */
    private static class PlaybackHandler extends Handler {

        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<OldSpecialDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 1 is handled. It queues every index in pendingPlayIndexes through
            // insertPlay and then clears the collection, so a later message with no new indexes
            // plays nothing.
            if (msg.what == 1) {

                if (fragmentRef != null && fragmentRef.get() != null) {

                    for (Integer index : fragmentRef.get().pendingPlayIndexes) {
                        KGMusicForUI musicForUI = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(index);
                        // A PlayException for one song is only printed. The loop goes on with the
                        // remaining indexes, and the collection is still cleared afterwards.
                        try {
                            PlaybackServiceUtil
                                    .insertPlay(fragmentRef.get()
                                            .getContext()
                                            .getApplicationContext(), musicForUI, false,
                                            fragmentRef.get().getPagePath(), fragmentRef.get().getContext().getMusicFeesDelegate());

                        } catch (PlayException e) {
                            e.printStackTrace();
                        }
                    }

                    fragmentRef.get().pendingPlayIndexes.clear();
                }
            }
        }
    }

    /**
     * The footer tip needs a non-empty list, the flag set and a non-zero count. For example, a
     * count of 3 shows "已过滤3首暂无版权歌曲". Otherwise contentView2 is hidden. contentView2 must be
     * non-null here, while commentCountText may be null.
     */
    private void refreshFootViewTip(boolean showHideNoCopyrightSongsTip,
                                    int hideNoCopyrightSongsCount) {
        DebugLog.e(TAG, "refreshFootViewTip>> into");

        if (musicList != null && musicList.size() != 0
                && showHideNoCopyrightSongsTip && hideNoCopyrightSongsCount != 0) {
            DebugLog.e(TAG,
                    "refreshFootViewTip>> 显示 隐藏无版权歌曲提示 " + hideNoCopyrightSongsCount + "首");
            String text = "已过滤" + String.valueOf(hideNoCopyrightSongsCount) + "首暂无版权歌曲";
            contentView2.setVisibility(View.VISIBLE);
            if (commentCountText != null) {
                commentCountText.setText(text);
            }
        } else {
            DebugLog.e(TAG, "refreshFootViewTip>> 不显示 隐藏无版权歌曲提示");
            contentView2.setVisibility(View.GONE);
        }
    }

    /**
     * Reports at most once per waiting period. setWaiting(false) after send makes later calls
     * no-ops until the helper is set waiting again. pageId defaults to 25. sourceType 0 gives 21.
     * sourceType 3 gives 23, or 24 when fromPage is "player" and 22 when it is "search".
     */
    private void reportStatistics(boolean resultOk) {
        if (statisticsHelper != null && statisticsHelper.isWaiting()) {
            int pageId = 25;
            switch (sourceType) {
                case 0:
                    pageId = 21;
                    break;
                case 3:
                    pageId = 23;
                    if (!QualityTextUtil.isEmpty(fromPage)) {
                        if ("player".equals(fromPage)) {// 播放器
                            pageId = 24;
                        } else if ("search".equals(fromPage)) {// 搜索
                            pageId = 22;
                        }
                    }
                    break;
                default:
                    break;
            }
            statisticsHelper.setSuccess(resultOk);
            statisticsHelper.setPageId(pageId);
            statisticsHelper.send();
            statisticsHelper.setWaiting(false);
        }
    }

    /**
     * Does nothing unless the current tab is 1. When isShow is false the list is shown, optionally
     * scrolled into position, and isListShown becomes true. When isShow is true the list is hidden
     * and the empty view of secondDetailView is shown.
     */
    private void updateListVisibility(boolean isShow, boolean scroll) {
        if (currentTab != 1) {
            return;
        }
        secondDetailView.hideStatusView();
        this.emptyView.setVisibility(View.GONE);
        this.scrollRelateLayout.setVisibility(View.VISIBLE);
        if (!isShow) {
            albumListView.setVisibility(View.VISIBLE);
            if (scroll) {
                scrollRelateLayout.setListViewPositon(albumListView);
            }
            this.isListShown = true;
            getSwipeViewDelegate().getTabView().setVisibility(View.VISIBLE);

        } else {
            this.isListShown = false;
            albumListView.setVisibility(View.GONE);
            secondDetailView.showEmptyView();
        }
    }

    /**
     * Tab 0 shows loading on commentDetailView and makes the scroll layout visible. Any other tab
     * shows loading on secondDetailView. In both cases the main frame and the empty view are
     * hidden.
     */
    private void updateHeaderVisibility() {
        if (getTab() == 0) {
            scrollRelateLayout.setVisibility(View.VISIBLE);
            commentDetailView.showLoadingView();
        } else {
            secondDetailView.showLoadingView();
        }
        mainFrameLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public Menu getOptionsMenu() {
        return SystemUtils.createMenu(getContext());
    }

    /**
     * The network check comes first and shows a toast. A logged-out user is sent to login and
     * nothing else happens. An existing follow asks for confirmation before unfollowing, while a
     * new follow is sent straight away.
     */
    private void onFollowClick() {
        if (!checkNetworkState(true))
            return;
        if (!NetworkUtil.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
            return;
        }
        final long userId = listUserId;
        if (isFollowed) {
            showCancelFollowDialog(userId);
        } else {
            follow(userId);
        }
    }

    /**
     * Any earlier request held in dataSubscription is unsubscribed first, so only the latest
     * unfollow result updates isFollowed. The request runs on the io scheduler and the result is
     * handled on the main thread. The progress dialog is dismissed on success, on failure and on
     * error.
     */
    private void cancelFollow(long userId) {
        showProgressDialog();
        RxUtil.unsubscribe(dataSubscription);
        dataSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, UserCenterResult>() {
                    @Override
                    public UserCenterResult call(Long vipType) {
                        return new UnfollowProtocol().request(0, vipType.longValue());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterResult>() {
                    @Override
                    public void call(UserCenterResult s) {
                        if (s != null && s.isSuccess()) {
                            showSuccessedToast("取消关注成功");
                            isFollowed = false;
                            refreshFollowButton();
                        } else {
                            showFailToast("取消关注失败");
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        showFailToast("取消关注失败");
                    }
                });
        commentPresenter.addSubscription(dataSubscription);
    }

    /**
     * The dialog is built on first use and reused afterwards. If it is already showing, it is
     * dismissed before show() is called again.
     */
    private void showCancelFollowDialog(final long userId) {
        if (confirmDialog == null) {
            confirmDialog = new PopupDialog(getContext());
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessage("确定对ta取消关注？");
            confirmDialog.setOnDialogClickListener(new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    cancelFollow(userId);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

            });
        } else {
            if (confirmDialog != null && confirmDialog.isShowing())
                confirmDialog.dismiss();
        }
        confirmDialog.show();
    }

    /**
     * The trace is sent before the request, whatever the outcome. Following uses loadSubscription,
     * separate from dataSubscription used by unfollow, so a follow does not unsubscribe an
     * unfollow in progress.
     */
    private void follow(final long userId) {
        BackgroundServiceUtil.trace(new TraceTask(getContext(),
                EasyTraceIds.FOLLOW_USER_CLICK)
                .setSource(getSourcePath() + "/" + creatorName)
                .setSvar1(String.valueOf(listUserId)));
        showProgressDialog();
        RxUtil.unsubscribe(loadSubscription);
        loadSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, UserCenterResult>() {
                    @Override
                    public UserCenterResult call(Long vipType) {
                        return new FollowProtocol().request(0, vipType.longValue());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterResult>() {
                    @Override
                    public void call(UserCenterResult s) {
                        // A response with code 31702 is handled the same as isSuccess(): it marks
                        // the user as followed.
                        if (s != null && (s.isSuccess() || s.getCode() == 31702)) {
                            showSuccessedToast("关注成功");
                            isFollowed = true;
                            refreshFollowButton();
                        } else {
                            showFailToast("关注失败");
                        }
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        showFailToast("关注失败");
                    }
                });
        commentPresenter.addSubscription(loadSubscription);

    }

    /**
     * Events of type 0, or for a user other than this list's owner, are ignored. Type 1 marks
     * followed, type 2 marks not followed, and any other type changes nothing.
     */
    public void onEventMainThread(FollowEvent event) {
        int type = event.getType();
        if (type == 0 || listUserId != event.getUserId()) {
            return;
        }
        if (type == 1) {
            isFollowed = true;
            refreshFollowButton();
        } else if (type == 2) {
            isFollowed = false;
            refreshFollowButton();
        }
    }

    /**
     * Returns at once while followBtnLayout is GONE, when logged out, or when offline or in
     * offline mode; no toast is shown in these cases. The relation query runs on io. Relation
     * types 1 and 3 count as followed, and a null relation counts as not followed. Errors are only
     * logged and leave isFollowed unchanged.
     */
    private void updateFollowState() {
        if (followBtnLayout.getVisibility() == View.GONE || !NetworkUtil.isLogin() || !checkNetworkState(false)) {
            return;
        }
        final long userId = listUserId;
        DebugLog.d("dev", "special detail updateFollowState");
        Subscription subscription = Observable.just(userId).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io()).map(new Func1<Long, FollowRelation>() {
            @Override
            public FollowRelation call(Long aLong) {
                return new RelationProtocol().query(aLong, 0);
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowRelation>() {
            @Override
            public void call(FollowRelation profile) {
                isFollowed = profile != null &&
                        (profile.relationType == 1 || profile.relationType == 3);
                refreshFollowButton();
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                DebugLog.logThrowable("dev", throwable);
            }
        });
        commentPresenter.addSubscription(subscription);
    }

    private void updateFollowButtonVisibility() {
        if (listUserId > 0L && NetworkUtil.isLogin()) {
            long userId = listUserId;
            long myUserId = NetworkUtil.getUserId();
            int correctCount = userId < myUserId ? -1 : (userId == myUserId ? 0 : 1);
        }

        // the follow button is always hidden
        followBtnLayout.setVisibility(View.GONE);
    }

    /**
     * setAlpha and setNormalAlpha are set to the same value in both states: 0.75 when followed and
     * 1 when not.
     */
    private void refreshFollowButton() {
        if (isFollowed) {
            followBtn.setText("已关注");
            followBtn.setAlpha(0.75f);
            followBtn.setNormalAlpha(0.75f);
            followBtn.setEnableTrans(true);
        } else {
            followBtn.setText("关注");
            followBtn.setAlpha(1f);
            followBtn.setNormalAlpha(1f);
            followBtn.setEnableTrans(true);
        }
    }

    /**
     * Returns false when no network is available or the app is not in online mode. The two cases
     * show different messages, and only when showToast is true. User actions pass true and
     * background refreshes pass false.
     */
    private boolean checkNetworkState(boolean showToast) {
        if (!SystemUtils.isNetworkAvailable(getActivity())) {
            if (showToast) {
                showToast(R.string.no_network);
            }
            return false;
        } else if (!NetModeUtil.isOnlineMode()) {
            if (showToast) {
                SystemUtils.showOfflineModeTip(getActivity());
            }
            return false;
        }
        return true;
    }

    private void refreshFollowState() {
        updateFollowButtonVisibility();
        updateFollowState();
    }

    /**
     * Clears isFollowed before redrawing, so the button shows "关注" without any network query.
     */
    private void resetFollowState() {
        isFollowed = false;
        updateFollowButtonVisibility();
        refreshFollowButton();
    }

    private void enterEditMode() {
        turnToEditMode();
    }

    /**
     * The header bar is hidden both through the fragment root and through mainFrameLayout, and the
     * edit-mode bar is shown in mainFrameLayout. playlistId is widened to long for the edit-mode
     * delegate.
     */
    @Override
    public void turnToEditMode() {
        String sourceName = "歌单";
        NetworkUtil.setSourceTag(sourceName);
        getView().findViewById(R.id.special_list_header_bar).setVisibility(View.GONE);
        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hide();
        getEditModeDelegate().setFromType(4);
        getEditModeDelegate().setPlaylistName(playlistName);
        getEditModeDelegate().setSourcePath(getSourcePath());
        getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        mainFrameLayout.findViewById(R.id.special_list_header_bar).setVisibility(View.GONE);
        mainFrameLayout.findViewById(R.id.special_list_editmodebar_id).setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is pointed at specialId only if it already exists. The DAO result is returned as
     * is, whether empty or not.
     */
    private List<KGPlaylistMusic> loadPlaylistMusic(int specialId) {
        List<KGPlaylistMusic> list = PlaylistMusicDao.getPlaylistMusics(specialId, getSourcePath());
        if (songAdapter != null) {
            songAdapter.setPlaylistId(specialId);
        }
        return list;
    }

    /**
     * True only when both the stored song list type and the stored song list id equal the given
     * values. listUserId is compared with the stored list id.
     */
    private boolean isCurrentPlaylistPlaying(int listType, long listUserId) {

        int songListType = QualitySettings.getInstance().getSongListType();
        long songListId = QualitySettings.getInstance().getSongListId();

        if (songListType == listType && songListId == listUserId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置标题相关代理
     */
    private void initTitleDelegates() {
        // The play-mode delegate is enabled only when autoRefresh is set. The right title icon
        // stays visible only for sourceType 3.
        if (autoRefresh)
            enablePlayModeDelegate();

        enableTitleDelegate(null);
        enableSongSourceDelegate();
        initDelegates();
        getTitleDelegate().setCallback((TitleDelegate.Callback) this);
        if (sourceType != 3)
            getTitleDelegate().setRightIconVisible(false);

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {

            @Override
            public void onTitleClick(View view) {
                // ignore clicks closer than 500ms to the previous actions
                if (!downloading && System.currentTimeMillis() - lastClickTime >= 500L
                        && System.currentTimeMillis() - lastActionTime >= 500L) {
                    lastClickTime2 = System.currentTimeMillis();
                    getTitleDelegate().handleTitleClick();
                }
            }
        });
    }

    /**
     * Needs getView() to be non-null, so it must run after the view exists. collectLayout is
     * disabled and hidden, and the action buttons start disabled.
     */
    public void initViews() {
        scrollRelateLayout = (KGScrollRelateLayout) getView()
                .findViewById(R.id.special_detail_scroll_layout);
        headImgView = (HeadImgView) scrollRelateLayout
                .findViewById(R.id.special_detail_head_img);
        headImgView.setImg(R.drawable.special_album_head_default);
        headImgView.init();
        coverImage = (ImageView) scrollRelateLayout.findViewById(R.id.special_head_bg_img);
        if (SkinProfileUtil.isCustomSkin()) {
            coverImage.setImageBitmap(null);
        }
        backButton = (SkinBasicTransIconBtn) scrollRelateLayout.findViewById(R.id.bill_detail_btn_store);
        playAllLayout = (LinearLayout) scrollRelateLayout.findViewById(R.id.bill_detail_layout_store);
        playAllLayout.setOnClickListener(this);

        collectLayout = (LinearLayout) scrollRelateLayout.findViewById(R.id.bill_detail_layout_comment);
        collectLayout.setOnClickListener(this);
        collectLayout.setEnabled(false);
        collectLayout.setVisibility(View.GONE);
        downloadLayout = (LinearLayout) scrollRelateLayout.findViewById(R.id.bill_detail_layout_play);
        downloadLayout.setOnClickListener(this);
        downLayout = (LinearLayout) scrollRelateLayout
                .findViewById(R.id.bill_detail_layout_down);
        downLayout.setOnClickListener(this);
        setActionButtonsEnabled(false);

        commentButton = (LayBtnTextView) scrollRelateLayout.findViewById(R.id.bill_detail_text_comment);
        layoutCollectButton = (LayBtnTextView) scrollRelateLayout.findViewById(R.id.bill_detail_text_play);
        collectButton = (SkinBasicTransIconBtn) scrollRelateLayout.findViewById(R.id.bill_detail_btn_comment);

        bgContainer = scrollRelateLayout.findViewById(R.id.discovery_special_detail_bg_container);

        followBtnLayout = (ViewGroup) scrollRelateLayout
                .findViewById(R.id.playlist_detail_follow_btn_layout);
        followBtnLayout.setOnClickListener(this);

        followBtn = (KGTransTextView) followBtnLayout
                .findViewById(R.id.playlist_detail_follow_btn);
        updateFollowButtonVisibility();
        refreshFollowButton();

        createTimeText = (TextView) scrollRelateLayout
                .findViewById(R.id.singer_album_time_intro_view);
        playlistTagView = scrollRelateLayout
                .findViewById(R.id.playlist_detail_user_layout);
        userNameView = (TextView) scrollRelateLayout.findViewById(R.id.user_name_text_view);
        authorHead = (ImageView) scrollRelateLayout
                .findViewById(R.id.playlist_author_head);
        authorHeadAuth = (ImageView) scrollRelateLayout
                .findViewById(R.id.playlist_author_head_auth);
        authorHeadLayout = scrollRelateLayout
                .findViewById(R.id.playlist_author_head_layout);

        headImgView.setOnClickListener(clickListener);
        // Returning true consumes every touch on the cover, so touches do not reach the views
        // beneath it.
        coverImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        userNameView.setText(!TextUtils.isEmpty(creatorName) ? creatorName : "未知用户");


        // For sourceType 0 while not logged in, the right title icon is hidden. When listType2 is
        // 0 as well, the user row and time text are hidden too.
        if (sourceType == 0 && !isLoggedIn) {
            if (listType2 == 0) {
                playlistTagView.setVisibility(View.GONE);
                createTimeText.setVisibility(View.GONE);
            }

            getTitleDelegate().setRightIconVisible(false);
        }

        // listSource 2 puts albumIntro into the time field. Other sources show "创建时间  " followed
        // by createTime, or hide the field when createTime is empty.
        if (listSource == 2) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "this is a album -- " + this.getClass().getName());
            }
            createTimeText.setText(albumIntro);
            userNameView.setText(
                    !TextUtils.isEmpty(creatorName) ? creatorName
                            : "未知用户");
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "this is a gedan -- " + this.getClass().getName());
            }

            userNameView.setText(
                    !TextUtils.isEmpty(creatorName) ? creatorName
                            : "未知用户");

            if (TextUtils.isEmpty(createTime)) {

                createTimeText.setVisibility(View.GONE);
            } else {

                createTimeText.setVisibility(View.VISIBLE);
                createTimeText.setText("创建时间  " + createTime);
            }
        }
        // Runs after both branches and hides the time text whenever it ended up empty, overriding
        // the visibility set above.
        updateIntroVisibility();
        // An empty creator name, or the literal string "null", makes the user rows INVISIBLE
        // rather than GONE, so the layout keeps their space.
        if (TextUtils.isEmpty(creatorName) || "null".equals(creatorName)) {
            playlistTagView.setVisibility(View.INVISIBLE);
            scrollRelateLayout.findViewById(R.id.playlist_detail_user_singer_layout).setVisibility(View.INVISIBLE);
        }
    }

    private void updateIntroVisibility() {
        if (TextUtils.isEmpty(createTimeText.getText())) {
            createTimeText.setVisibility(View.GONE);
        } else {
            createTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls within 500 ms of any of the three click or action timestamps are ignored. downloading
     * stays true until the dialog is dismissed, so only one dialog is open at a time.
     */
    private void openClassificationDialog() {

        if (System.currentTimeMillis() - lastClickTime2 < 500 || System.currentTimeMillis() - lastClickTime < 500
                || System.currentTimeMillis() - lastActionTime < 500L) {
            return;
        }
        if (!downloading && playlist != null) {
            downloading = true;
            Bundle bundle = new Bundle();
            bundle.putString("path", "");
            bundle.putString("imageurl", playlist.getImageUrl(0));
            bundle.putString("description", playlist.getIntro());
            bundle.putString("mTitle", playlist.getName());
            bundle.putString("USER_NAME", creatorName);
            bundle.putString("time", createTime);

            // Only the playlist named "我喜欢" is opened as the favorite type.
            if (!"我喜欢".equals(playlistName)) {
                bundle.putInt("type",
                        ClassificationType.TYPE_PLAYLIST);
            } else {
                bundle.putInt("type",
                        ClassificationType.TYPE_FAVORITE);
            }
            // The "createListId" key carries listType.
            bundle.putInt("createListId", listType);
            bundle.putInt("cloudListId", cloudListId);
            bundle.putLong("cloudUserId", cloudUserId);
            bundle.putInt("playlistId", playlistId);
            bundle.putLong("listUserId", listUserId);
            bundle.putInt("playtype", pageType);
            bundle.putInt("listSource", listSource);
            bundle.putInt("listType", listType2);
            bundle.putInt("specialId", specialId);
            bundle.putBoolean("from_special", true);

            // For sourceType 0 or 1 with listType2 0, this replaces the "playlistId" value put
            // above with the id from the playlist object.
            if (sourceType == 0 || sourceType == 1) {
                if (listType2 == 0) {
                    bundle.putInt("playlistId", playlist.getPlaylistId());
                }
            }

            PlaylistInfoDialog specialDialog = new PlaylistInfoDialog(this, bundle,
                    getSourcePath(), playlist.getExtra());
            specialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloading = false;
                }
            });
            specialDialog.show();
        }
    }

}
