/*
 * Shows the detail screen for one music-zone entry: a collapsible header with the poster, the
 * song, and follow and collect controls, above two swipeable child list pages (players at index 0,
 * collectors at index 1). onCreate reads the entry from the arguments, and when the source is 2 it
 * rebuilds the entry from a message-center comment. onViewCreated then binds the header, creates
 * or restores the child fragments and registers a local play-state receiver. Child pages report
 * scrolling, counts and loaded data back through the ZoneDetailCallback methods, which move the
 * header, keep the other page aligned and update the shared musicZoneBean. Follow and collect
 * clicks run network work through RxJava, and the subscriptions are held until onDestroyView
 * clears them.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.msgchat.skin.KGTransPressLinearLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneCallbacks;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneActions;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.control.MusicZoneActionHandler;
import com.zaltatro.android.musiccircle.event.MusicZoneRefreshEvent2;
import com.zaltatro.android.musiccircle.event.MusicZoneSongEvent;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.ktv.framework.common.util.StringUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as click listener, swipe delegate listener and child-page callback at once, so every child
 * event and every header tap is routed back into this one instance and its musicZoneBean.
 */
public class MusicZoneDetailMainFragment extends MZBaseFragment implements View.OnClickListener, DelegateListener.OnDelegateListener, MusicZoneCallbacks, MusicZoneDetailBaseFragment.ZoneDetailCallback {
    /**
     * Source of the entry: 0 and 1 read a MusicZoneBean from the "musiczoneBean" argument, and 2
     * builds one from a MsgCommentEntity. It also decides which header parts and which follow and
     * collect controls are shown.
     */
    public int fromSource = 0;
    View contentView, sourceInfoView;
    KGTransPressLinearLayout playLayout;
    ImageView songImage, vipIcon, playIcon, collectedIcon;
    TextView songNameView, singerNameView, similarView, pubTimeView, playlistView, shareListView, collectCountView, userNameView;
    FollowTextView followButton;
    KGCircularImageViewWithLabel userAvatar;
    SkinBasicTransIconBtn collectButton;
    LinearLayout collectLayout;
    private MusicZoneBean musicZoneBean;
    /**
     * fragmentClasses, fragments, fragmentTags and fragmentTitles are parallel arrays indexed by
     * page. The loops run over fragmentTitles.length, so all four must keep the same length and
     * order.
     */
    private Class<MusicZoneDetailBaseFragment>[] fragmentClasses = new Class[]{
            MusicZoneDetailPlayerFragment.class,// 0
            MusicZoneDetailCollectFragment.class// 1
    };
    /**
     * A slot stays null when restoring or instantiating that page fails, so callers that walk this
     * array check for null.
     */
    private MusicZoneDetailBaseFragment[] fragments = new MusicZoneDetailBaseFragment[2];
    /**
     * These tags are how restored child fragments are found again in the child fragment manager
     * after the fragment is recreated.
     */
    private String[] fragmentTags = new String[]{
            "music_zone_detail_player_fragment",// 0
            "music_zone_detail_collect_fragment"// 1
    };
    /**
     * Used as the tab titles and as the prefix of the "title/count" text built in onPageChanged.
     */
    private String[] fragmentTitles = new String[]{
            "",// 0
            ""// 1
    };
    private View headerView;
    private View headerLayout;
    /**
     * headerHeight is in pixels. collapseHeight is the furthest the header translates up;
     * bindViews computes it as a px2dip conversion of header height minus title bar height,
     * rounded.
     */
    private int headerHeight, collapseHeight;
    private SubscriptionHolder subscriptionManager;
    private DelegateFragment hostFragment;
    /**
     * Only scroll events from this page move the header; onPageSelected updates it.
     */
    private int currentPage = 0;
    private UserBadgeHelper headerHelper;

    private MsgCommentEntity commentEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments must run first, because reportSource reads the fromSource value it sets.
        readArguments();
        reportSource();
    }

    /**
     * Easy trace
     */
    private void reportSource() {
        // Maps fromSource to the svar1 label of the enter event and queues the event. Values
        // outside 0 to 2 keep the initial label.
        EasyTraceTask task = new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_DETAIL_ENTER);
        String svar = "";
        switch (fromSource) {

            case 0:
                svar = "";
                break;

            case 1:
                svar = "";
                break;

            case 2:
                svar = "";
                break;
        }
        task.setSvar1(svar);
        BackgroundServiceUtil.trackTask(task);
    }

    /**
     * Holds the 30dp offset that setupTitleBar subtracts from the title fade range.
     */
    private int titleOffset;
    /**
     * Its alpha, from 0 to 1, is reapplied to the title bar in onSkinAllChanged.
     */
    private TitleAlphaHelper scrollHelper = new TitleAlphaHelper();

    /**
     * With no arguments, fromSource stays 0 and musicZoneBean stays null, so bindHeader later
     * returns without binding anything.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            fromSource = args.getInt("FROM_SOURCE");
            switch (fromSource) {
                case 0:
                case 1:
                    musicZoneBean = args.getParcelable("musiczoneBean");
                    break;
                case 2:
                    commentEntity = args.getParcelable("MsgCommentEntity");
                    // A missing entity or embedded bean leaves musicZoneBean null, and this page
                    // then shows an unbound header.
                    if (commentEntity == null || commentEntity.musicZoneBean == null) {
                        return;
                    }
                    MusicZoneMsgCenterBean msgCenterBean = commentEntity.musicZoneBean;
                    // The rebuilt entry takes its poster name, id and picture from the logged-in
                    // user, not from the message, and takes its collect time from the message.
                    musicZoneBean = new MusicZoneBean();
                    musicZoneBean.userid = UserVipHelper.getUserId();
                    musicZoneBean.username = UserVipHelper.getUserName();
                    musicZoneBean.userpic = UserVipHelper.getUserImage();
                    musicZoneBean.collect_time = msgCenterBean.collectTime;
                    // A song is attached only when the message carries a hash. Otherwise music
                    // stays null, and the song text and play icon are left untouched.
                    if (!TextUtils.isEmpty(msgCenterBean.objHash)) {
                        KGMusic song = new KGMusic("");
                        song.setHash(msgCenterBean.objHash);
                        song.setSongName(msgCenterBean.objName);
                        song.setAlbumImageUrl(msgCenterBean.objPic);
                        musicZoneBean.music = song;
                    }
                    // Badge data comes from local preferences. A business status of exactly 3 maps
                    // to 1 and any other status maps to 0.
                    musicZoneBean.userExtraInfo.isKugouStar = CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0;
                    musicZoneBean.userExtraInfo.m_type = CommonSettingPrefs.getInstance().getUserMusicType();
                    musicZoneBean.userExtraInfo.y_type = CommonSettingPrefs.getInstance().getYearVomType();
                    musicZoneBean.userExtraInfo.vip_type = CommonSettingPrefs.getInstance().getLocalVipType();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_detail_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hostFragment points at this fragment; the playlist, login, user center and collect calls
        // go through it.
        hostFragment = this;
        headerHelper = new UserBadgeHelper("");
        // Order matters: the delegates must exist before the tabs are set up, and bindViews
        // computes the headerHeight that setupTitleBar reads. The receiver is registered last,
        // after the views it updates are bound.
        setupDelegates();
        bindViews();
        initChildFragments(savedInstanceState);
        setupTitleBar();
        // Created after bindHeader; onClick and followUser add to it and onDestroyView clears it.
        subscriptionManager = SubscriptionHolder.create();
        registerPlayStateReceiver();
    }

    /**
     * Listens only on the local broadcast channel; onDestroyView unregisters it.
     */
    private void registerPlayStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(playStateReceiver, filter);
    }

    /**
     * On each play-state change, refreshes the play icon. If this entry's song is the current one
     * and is playing, and the player page has an adapter, it switches to page 0 and puts the
     * current user at the head of the player list. It returns early in that case.
     */
    WakefulBroadcastReceiver playStateReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.zaltatro.android.music.playstatechanged":
                        updatePlayButton(musicZoneBean);
                        if (musicZoneBean != null && musicZoneBean.music != null) {
                            String songHash = musicZoneBean.music.getHash();
                            if (!TextUtils.isEmpty(songHash) && songHash.equals(PlaybackServiceUtil.getCurrentHash()) && PlaybackServiceUtil.isPlaying()) {
                                if (fragments[0].getAdapter() != null) {
                                    selectPage(0);
                                    updatePlayList(0, musicZoneBean);
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Fade range is headerHeight minus 30dp minus the status bar. For example, with a 50px status
     * bar and a density of 2, the header is 300px and the offset is 60px, so the range is 190px.
     */
    private void setupTitleBar() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        int offset = DeviceUtils.dpToPx(getContext(), 30);
        titleOffset = offset;
        scrollHelper.setScrollRange(headerHeight - offset - statusBarHeight);
        scrollHelper.setBackgroundView(getTitleDelegate().getTitleBar());
        scrollHelper.setTargetView(getTitleDelegate().getTitleTextView());
    }

    private void setupDelegates() {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle("");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        // Tapping the title several times jumps the current page's list back to its first row.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (fragments[currentPage] != null && fragments[currentPage].getListView() != null) {
                    fragments[currentPage].getListView().setSelection(0);
                }
            }
        });
    }

    private void bindViews() {
        // headerHeight is the status bar plus 125dp in pixels. For example, with a density of 2, a
        // 50px status bar and a 96px title bar, the header is 300px and the difference is 204px,
        // which px2dip turns into collapseHeight 102.
        headerHeight = (int) DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(getContext(), 125);
        collapseHeight = headerHeight - (int) KGCommonApplication.getContext().getResources().getDimension(R.dimen.common_title_bar_height);
        collapseHeight = MusicZoneUtils.roundToInt(DisplayUtils.px2dip(KGCommonApplication.getContext(), collapseHeight));
        headerView = $(R.id.main_header);
        headerLayout = $(R.id.main_header_layout);
        // Top padding by the status bar height keeps the header content below the status bar while
        // the header itself spans behind it.
        headerLayout.setPadding(0, (int) DisplayUtils.getStatusBarHeight(), 0, 0);
        ViewGroup.LayoutParams lParams = headerLayout.getLayoutParams();
        lParams.height = headerHeight;
        headerLayout.setLayoutParams(lParams);

        userAvatar = (KGCircularImageViewWithLabel) headerView.findViewById(R.id.userImg);
        vipIcon = (ImageView) headerView.findViewById(R.id.iv_vip_mp);
        userNameView = (TextView) headerView.findViewById(R.id.userName);
        similarView = (TextView) headerView.findViewById(R.id.tv_similar);
        playlistView = (TextView) findViewById(R.id.userPlaylist);
        shareListView = (TextView) findViewById(R.id.userShareList);
        pubTimeView = (TextView) findViewById(R.id.pubTime);

        contentView = headerView.findViewById(R.id.llSongItem);
        playLayout = (KGTransPressLinearLayout) headerView.findViewById(R.id.ll_media);
        songImage = (ImageView) headerView.findViewById(R.id.songImg);
        songNameView = (TextView) headerView.findViewById(R.id.songName);
        singerNameView = (TextView) headerView.findViewById(R.id.singerName);
        playIcon = (ImageView) headerView.findViewById(R.id.songPlayIcon);
        followButton = (FollowTextView) headerView.findViewById(R.id.kg_flow_rec_follow_btn);
        followButton.setNormalPressedEffectEnabled(true);
        collectCountView = (TextView) headerView.findViewById(R.id.tv_collect_count);

        collectedIcon = (ImageView) findViewById(R.id.btnCollected);
        collectButton = (SkinBasicTransIconBtn) findViewById(R.id.btnCollect);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);

        // Uses the skin's basic widget color at 6% alpha as a faint fill behind the collect
        // button, the play area and the album image.
        int color = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 0.06f);
        collectLayout.setBackgroundColor(color);
        playLayout.setBackgroundColor(color);
        playLayout.setNormalColor(color);
        songImage.setBackgroundColor(color);

        sourceInfoView = headerView.findViewById(R.id.ll_source_info);
        // Hidden by default; bindHeader shows it only for fromSource 1.
        sourceInfoView.setVisibility(View.GONE);
        // Needs the header views above to be bound already, because bindHeader writes into them
        // directly.
        bindHeader(headerView, musicZoneBean);
    }

    /**
     * Returns at once for a null bean, which leaves the header without text, images or click
     * listeners.
     */
    private void bindHeader(View view, final MusicZoneBean bean) {
        if (bean == null)
            return;

        /**
         * 用户信息
         */
        Glide.with(this)
                .load(bean.userpic)
                .error(R.drawable.icon_user_image_default)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())})
                .into(userAvatar);

        userAvatar.setIsShowLabel(false);

        // 认证信息
        if (bean.userExtraInfo != null) {
            // Label type: if the user has the star flag set to 1 and starinfoType is 0, type 1 is
            // used; otherwise starinfoType is used as is. For example, flag 1 with type 0 gives 1,
            // and flag 1 with type 2 gives 2.
            CommentHelper.loadLabelIcon(userAvatar, bean.userExtraInfo.starinfoPic, bean.userExtraInfo.isKugouStar == 1 && bean.userExtraInfo.starinfoType == 0 ? 1 : bean.userExtraInfo.starinfoType);
            // vip信息
            headerHelper.applyIconBadge(bean.userExtraInfo.vip_type, bean.userExtraInfo.m_type, vipIcon, null, bean.userExtraInfo.y_type, false);
        }

        userNameView.setText(bean.username);

        // The album URL holds a "{size}" placeholder, which is replaced with 150. When there is no
        // song or no URL, null is passed to Glide and the default album drawable is the error
        // image.
        String albumUrl = bean.music == null ? null : bean.music.getAlbumImageUrl();
        Glide.with(this)
                .load(albumUrl == null ? null : albumUrl.replace("{size}", "150"))
                .error(R.drawable.kg_new_album_default)
                .into(songImage);
        //根据来源显示或隐藏
        if (fromSource == 1) {
            // Source 1 shows the collect time plus either a playlist link or the share text.
            if (shareListView != null && playlistView != null && similarView != null && pubTimeView != null) {

                pubTimeView.setText(MusicZoneUtils.formatTime(bean.collect_time));
                // Visibility cases: dynamic_type 1 with listid 5 shows the playlist and hides the
                // share text. dynamic_type 1 with listid 0 hides the playlist, and the block below
                // brings back the share text. Any other dynamic_type shows the share text only.
                boolean shouldShowPlayList = bean.dynamic_type == 1; // 是否该显示歌单
                //当 dynamic_type = 1时显示歌单信息
                shareListView.setText("");

                playlistView.setText("");

                playlistView.setVisibility(shouldShowPlayList && bean.listid > 0 ? View.VISIBLE : View.GONE);
                shareListView.setVisibility(shouldShowPlayList ? View.GONE : View.VISIBLE);

                //如果是动态显示歌单 但是 歌单id 不大于0 则不显示歌单信息
                if (shouldShowPlayList && bean.listid <= 0) {
                    shareListView.setVisibility(View.VISIBLE);
                    shareListView.setText("");
                }

                // Adds a 4 by 6 dp right arrow only while the playlist link is visible.
                if (playlistView.getVisibility() == View.VISIBLE) {
                    Drawable drawable = hostFragment.getResources().getDrawable(R.drawable.kg_music_zone_play_arrow_right);
                    drawable.setBounds(0, 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 4), DisplayUtils.dip2px(KGCommonApplication.getContext(), 6));
                    playlistView.setCompoundDrawables(null, null, drawable, null);
                }

                // The click listener is set only when the playlist line is shown; it opens that
                // playlist for the current user id.
                if (shouldShowPlayList && bean.listid > 0) {
                    playlistView.setTag(bean);
                    playlistView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MusicZoneUtils.startPlaylistFragment(MusicZoneDetailMainFragment.this, bean, UserVipHelper.getUserId());
                        }
                    });
                }

                sourceInfoView.setVisibility(View.VISIBLE);
                similarView.setVisibility(View.GONE);
            }
        } else if (fromSource == 0) {
            // Source 0 shows the similar-user line only when its text is non-empty. Source 2
            // matches neither branch and keeps the hidden state from bindViews.
            if (similarView != null) {
                // 相似用户
                if (!TextUtils.isEmpty(bean.similar)) {
                    similarView.setText(bean.similar);
                    similarView.setVisibility(View.VISIBLE);
                } else {
                    similarView.setVisibility(View.GONE);
                }
            }
            sourceInfoView.setVisibility(View.GONE);
        }

        if (bean.music != null) {
            songNameView.setText(bean.music.getSongName());
            singerNameView.setText(bean.music.getSingerName());
        }

        // The tags carry the bean to the click handlers. The last argument of
        // MusicZonePlayListener separates a tap on the song row (false) from a tap on the play
        // button (true).
        contentView.setTag(bean);
        contentView.setOnClickListener(new MusicZoneActionHandler.MusicZonePlayListener(null, this, fromSource, false));
        playLayout.setTag(bean);
        playLayout.setOnClickListener(new MusicZoneActionHandler.MusicZonePlayListener(null, this, fromSource, true));
        updatePlayButton(bean);
        updateCollectViews(bean);
        updateFollowButton(bean);

        // Collect, avatar and name taps all go to onClick, which reads the bean back from the
        // view's tag.
        collectLayout.setTag(bean);
        collectLayout.setOnClickListener(this);

        userAvatar.setTag(bean);
        userAvatar.setOnClickListener(this);
        userNameView.setTag(bean);
        userNameView.setOnClickListener(this);
    }

    /**
     * Shows the pause icon only when the song hash is non-empty, equals the current track's hash,
     * and playback is running. Every other case shows the play icon.
     */
    private void updatePlayButton(MusicZoneBean bean) {
        if (bean == null || bean.music == null)
            return;

        String songHash = bean.music.getHash();
        if (!TextUtils.isEmpty(songHash) && songHash.equals(PlaybackServiceUtil.getCurrentHash()) && PlaybackServiceUtil.isPlaying()) {
            playIcon.setImageResource(R.drawable.kg_music_zone_song_pause);
        } else {
            playIcon.setImageResource(R.drawable.kg_music_zone_song_play);
        }
    }

    private void updateFollowButton(MusicZoneBean bean) {
        // Hidden for the user's own entries and for sources 1 and 2. Otherwise followType 1 or 3
        // is shown as followed.
        if ((UserVipHelper.getUserId() == bean.userid) || (fromSource == 1) || (fromSource == 2)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.updateFollowState(isFollowingType(bean.followType), false);
            followButton.setTag(bean);
            followButton.setOnClickListener(this);
        }
    }

    /**
     * The collect area is hidden for source 2. The count text is set only when collect_num is
     * above 0, and it is empty otherwise.
     */
    private void updateCollectViews(MusicZoneBean bean) {
        if (fromSource == 2) {
            collectLayout.setVisibility(View.GONE);
        } else {
            collectLayout.setVisibility(View.VISIBLE);
        }

        if (bean.stat != null && bean.stat.collect_num > 0) {
            collectCountView.setText(String.valueOf(bean.stat.collect_num));
        } else {
            collectCountView.setText("");
        }

        if (bean.stat != null && bean.stat.collect_num > 0 && bean.stat.is_collect == 1) {
            collectCountView.setTextColor(Color.parseColor(""));
        } else {
            collectCountView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }

        // The collected icon and the collect button are mutually exclusive: is_collect 1 shows the
        // icon, and a null stat or any other value shows the button.
        collectedIcon.setVisibility(bean.stat != null && bean.stat.is_collect == 1 ? View.VISIBLE : View.GONE);
        collectButton.setVisibility(bean.stat == null || bean.stat.is_collect != 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * After a restore, the pages come back by tag; otherwise each is created from its class with
     * this fragment's own arguments. A failure on one page is printed and that page gets no tab.
     */
    private void initChildFragments(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder tabBuilder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < fragmentTitles.length; i++) {
            try {
                if (savedInstanceState != null)
                    fragments[i] = (MusicZoneDetailBaseFragment) getChildFragmentManager()
                            .findFragmentByTag(fragmentTags[i]);
                else {
                    fragments[i] = fragmentClasses[i].newInstance();
                    fragments[i].setArguments(getArguments());
                }
                if (fragments[i] != null) {
                    fragments[i].setScrollListener(this);
                    tabBuilder.addTab(fragments[i], fragmentTitles[i], fragmentTags[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getSwipeDelegate().setTabs(tabBuilder);
        getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
        // Opens the collectors page for source 2, or when nobody has played the song yet but
        // someone has collected it; for example, play_num 0 with collect_num 3 opens page 1.
        if (fromSource == 2 || (musicZoneBean != null && musicZoneBean.stat != null && musicZoneBean.stat.play_num <= 0 && musicZoneBean.stat.collect_num > 0))
            selectPage(1);
    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Aligns the newly shown list with the header. The translation is 0 or negative, so for
     * example a translation of -80 gives an offset of 80.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        MusicZoneDetailBaseFragment f = fragments[currentPage];
        if (f.getView() != null)
            f.scrollToOffset(0 - (int) headerView.getTranslationY(), collapseHeight);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * Estimates total scroll by assuming every row has the first visible row's height, and adds
     * headerHeight once the first item has scrolled off. For example, item 2 with 60px rows and
     * top -20 gives 20 + 120 + headerHeight. An empty list gives 0.
     */
    private int computeScrollOffset(AbsListView view, int firstVisibleItem) {
        int headerOffset = 0;
        View firstView = view.getChildAt(0);
        if (firstView == null)
            return 0;
        int top = firstView.getTop();
        if (firstVisibleItem > 0) {
            headerOffset = headerHeight;
        }
        return -top + firstVisibleItem * firstView.getHeight() + headerOffset;
    }

    /**
     * Events from pages that are not shown are ignored, so a hidden page cannot move the header.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {
        if (currentPage == position) {
            int scrollOffset = computeScrollOffset(view, firstVisibleItem);
            if (scrollOffset >= collapseHeight) {
                if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
                    getSwipeDelegate().getTabView().onHeaderScrolled(scrollOffset, collapseHeight, true);
                }
            } else {
                if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
                    getSwipeDelegate().getTabView().onHeaderScrolled(scrollOffset, collapseHeight, false);
                }
            }
            // Clamps the header movement at collapseHeight: with a collapseHeight of 102, an
            // offset of 50 translates by -50 and an offset of 300 translates by -102.
            headerView.setTranslationY(Math.max(-scrollOffset, -collapseHeight));
            // Keeps the other pages at the same header position, so switching tabs does not make
            // the header jump. Nothing is synced while the offset is 0.
            for (int i = 0, len = fragmentTitles.length; i < len; i++) {
                if (scrollOffset != 0 && i != currentPage) {
                    if (fragments[i] != null)
                        fragments[i].scrollToOffset(0 - (int) headerView.getTranslationY(), collapseHeight);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Forwards resume to every child page in index order.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0, len = fragmentTitles.length; i < len; i++) {
            fragments[i].onFragmentResume();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Converts the fade alpha from 0 to 1 into the 0 to 255 range the title bar uses, so a
        // skin change keeps the current fade.
        getTitleDelegate().setTitleBarAlphaReset((int) (scrollHelper.getAlpha() * 255));
        for (MusicZoneDetailBaseFragment frament : fragments) {
            if (frament != null)
                frament.onSkinAllChanged();
        }
    }

    /**
     * Switches pages without animation; the play-state receiver, collect clicks and
     * initChildFragments use it.
     */
    public void selectPage(int page) {
        getSwipeDelegate().setCurrentItem(page, false);
    }

    /**
     * Page indexes beyond the title array are ignored. A count of 12 sets the title to the page
     * title, a slash and the formatted count, while 0 or less shows the bare title.
     */
    @Override
    public void onPageChanged(int page, int count) {
        // 当前页面
        if (page < fragmentTitles.length) {
            if (count > 0) {
                getSwipeDelegate().getTabView().setTabTitle(page, fragmentTitles[page] + "/" + (StringUtil.formatCount(count)));
            } else {
                getSwipeDelegate().getTabView().setTabTitle(page, fragmentTitles[page]);
            }
        }
    }

    /**
     * Called by a child page with fresh collect figures. It creates the stat holder if there is
     * none, redraws the collect views, tells other screens to refresh and re-tags the collect area
     * with the updated bean.
     */
    @Override
    public void onRangeChanged(int collect_num, int is_collect) {
        if (musicZoneBean != null) {
            if (musicZoneBean.stat != null) {
                musicZoneBean.stat.collect_num = collect_num;
                musicZoneBean.stat.is_collect = is_collect;
            } else {
                MusicZoneVariableBean statBean = new MusicZoneVariableBean();
                statBean.collect_num = collect_num;
                statBean.is_collect = is_collect;
                musicZoneBean.stat = statBean;
            }
            updateCollectViews(musicZoneBean);
            EventBus.getDefault().post(new MusicZoneRefreshEvent2());
            collectLayout.setTag(musicZoneBean);
        }
    }

    /**
     * Called by a child page with loaded players. It keeps the existing figures when the new count
     * is lower: with a stored count of 10, a load of 8 is ignored. It only re-tags the play views
     * and does not redraw the header.
     */
    @Override
    public void onDataLoaded(List<MusicZoneUserBean> play_list, int play_num) {
        if (musicZoneBean != null) {
            if (musicZoneBean.stat != null) {
                // 如果返回的人数比当前少，则不更新数据
                if (play_num >= musicZoneBean.stat.play_num) {
                    musicZoneBean.stat.play_list = play_list;
                    musicZoneBean.stat.play_num = play_num;
                }
            } else {
                MusicZoneVariableBean statBean = new MusicZoneVariableBean();
                statBean.play_list = play_list;
                statBean.play_num = play_num;
                musicZoneBean.stat = statBean;
            }
            EventBus.getDefault().post(new MusicZoneRefreshEvent2());
            playLayout.setTag(musicZoneBean);
            contentView.setTag(musicZoneBean);
        }
    }

    /**
     * The icon resource marks success or failure; followUser uses both.
     */
    public void showToast(String text, int resId) {
        CustomToast.showIconToast(getContext(), resId, text, 0).show();
    }

    /**
     * Every handled view carries the bean as its tag; a view with no tag does nothing. Follow and
     * collect need a network first and then a login, and without a login the login screen opens.
     */
    @Override
    public void onClick(View view) {
        final MusicZoneBean bean = (MusicZoneBean) view.getTag();
        if (bean == null)
            return;
        boolean isLogined = UserVipHelper.hasLoginUser();
        switch (view.getId()) {
            case R.id.kg_flow_rec_follow_btn:
                if (NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
                    if (isLogined) {
                        // 已关注
                        if ((bean.followType == 1 || bean.followType == 3)) {
                            followUser(bean);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_FOLLOW_CLICK).setSvar1(""));
                        } else { // 未关注
                            followUser(bean);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_FOLLOW_CLICK).setSvar1(""));
                        }
                    } else {
                        KGSystemUtil.startLoginFragment(hostFragment.getContext(), false, true);
                    }
                }
                break;

            case R.id.ll_collect:
                if (NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
                    if (isLogined) {
                        if (bean.stat != null) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_COLLECT_CLICK).setSvar1(bean.stat.is_collect == 0 ? "" : ""));
                        }
                        // The state is toggled locally first, so the views, the collectors list
                        // and the page switch reflect it at once. The network request is sent
                        // last, and its subscription is held for cleanup.
                        MusicZoneActions.toggleCollectState(bean);
                        EventBus.getDefault().post(new MusicZoneRefreshEvent2());
                        updateCollectViews(bean);
                        updatePlayList(1, bean);
                        selectPage(1);
                        subscriptionManager.add(MusicZoneActions.collectMusic(bean, hostFragment.getContext().getMusicFeesDelegate(), fromSource));
                    } else {
                        KGSystemUtil.startLoginFragment(hostFragment.getContext(), false, true);
                    }
                }
                break;

            case R.id.userImg:
            case R.id.userName:
                // Opening the user center needs neither a network check nor a login.
                MusicZoneUtils.startUserCenter(hostFragment, bean.userid, bean.username, bean.userpic);
                break;
        }
    }

    /**
     * Runs toggleFollow on the io scheduler and handles the result on the main thread. Following
     * sets bit 1 (0 becomes 1, 2 becomes 3), while unfollowing resets the type to 0. A
     * MusicZoneSongEvent lets other screens update that user's state. If fResult is null, only the
     * progress dialog is dismissed. Errors are only printed.
     */
    private void followUser(final MusicZoneBean bean) {
        Subscription subscription = Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, FollowResult>() {
            @Override
            public FollowResult call(Object o) {
                return MusicZoneActions.toggleFollow(bean.userid, bean.followType);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult>() {
            @Override
            public void call(FollowResult result) {
                hostFragment.dismissProgressDialog();

                if (result.fResult != null && result.fResult.isSuccess()) {// 如果接口返回关注成功
                    if (result.isFollow) {
                        bean.followType |= 1;
                        showToast("", R.drawable.common_toast_succeed);
                    } else {
                        bean.followType = 0;
                    }
                    EventBus.getDefault().post(new MusicZoneSongEvent(bean.userid, bean.followType));
                    followButton.updateFollowState(result.isFollow, false);
                } else if (result.fResult != null) {
                    showToast(FollowResult2.getFailMessage(result.fResult, result.isFollow), R.drawable.common_toast_fail);
                    result.fResult.handleFailure();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        subscriptionManager.add(subscription);
    }

    /**
     * Because && binds tighter than ||, the user is added when the entry is collected, or when
     * page 0 is used with a logged-in user; otherwise the user is removed. For example, collecting
     * on page 1 adds the user, and uncollecting removes them.
     */
    private void updatePlayList(int page, MusicZoneBean bean) {
        if (bean.stat != null && bean.stat.is_collect == 1 ||
                page == 0 && UserVipHelper.hasLoginUser()) {
            MusicZoneUserBean playUser = new MusicZoneUserBean();
            playUser.setUserid(UserVipHelper.getUserId());
            playUser.setName(UserVipHelper.getUserName());
            // The add time is in seconds, so the new row matches times given in seconds.
            playUser.setAddtime(System.currentTimeMillis() / 1000);
            playUser.setPic(UserVipHelper.getUserImage());
            playUser.setIsKugouStar(CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0);
            playUser.setVip_type(CommonSettingPrefs.getInstance().getLocalVipType());
            playUser.setY_type(CommonSettingPrefs.getInstance().getYearVomType());
            playUser.setM_type(CommonSettingPrefs.getInstance().getUserMusicType());
            boolean isLastlyListened = false;
            // Matching by user id stops repeated play-state broadcasts from inserting the same
            // user twice.
            for (MusicZoneUserBean user : fragments[page].getAdapter().getDatas()) {
                if (user.getUserid() == UserVipHelper.getUserId()) {
                    isLastlyListened = true;
                    break;
                }
            }
            if (!isLastlyListened) {
                fragments[page].getAdapter().addData(0, playUser);
                // Uses empty state 3 once a row is added and 1 once the list is empty. The values
                // from nextPage and previousPage become the tab count.
                fragments[page].setEmptyState(3);
                fragments[page].getAdapter().notifyDataSetChanged();
                onPageChanged(page, fragments[page].nextPage());
            }
        } else {
            for (MusicZoneUserBean user : fragments[page].getAdapter().getDatas()) {
                if (user.getUserid() == UserVipHelper.getUserId()) {
                    fragments[page].getAdapter().removeData(user);
                    fragments[page].getAdapter().notifyDataSetChanged();
                    onPageChanged(page, fragments[page].previousPage());
                    break;
                }
            }
            if (CollectionUtils.isEmpty(fragments[page].getAdapter().getDatas())) {
                fragments[page].setEmptyState(1);
            }
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // Keeps the keyboard hidden on entry and lets the window resize when it appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Undoes onViewCreated: it drops pending follow and collect subscriptions and unregisters the
     * play-state receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptionManager.clear();
        BroadcastUtils.unregisterReceiver(playStateReceiver);
    }

    /**
     * Types 1 and 3 both count as following, matching the bit that followUser sets.
     */
    private boolean isFollowingType(int followType) {
        return 3 == followType || 1 == followType;
    }
}
