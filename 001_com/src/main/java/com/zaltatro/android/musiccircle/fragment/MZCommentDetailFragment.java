/*
 * Shows one shared item in a header, with the item's comments in a list below and a keyboard
 * comment bar for posting and replying. onViewCreated reads the from_source argument, which picks
 * one of three modes: 1 uses a MusicZoneBean copied from the arguments, 3 is status mode with a
 * UCenterStatusEntity, and any other value uses a DynamicParam. It then builds the header, wires
 * the listeners, and calls loadArguments and loadComments, which pass the item's comment id to a
 * MusicZoneCommentPresenter. The presenter answers through the MusicZoneCommentView callbacks
 * (setEmptyState, setErrorState, onCommentLoaded, onBeanChanged, onUserInfoChanged), and these
 * update the list, the header and the counters. The bound item is held in zoneBean, which only
 * onBeanChanged assigns, and most click handlers read it without checking for null.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.widget.CommentPopupWindow;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.musiccircle.MusicZoneCommentBar;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.adapter.CommentAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.LikeBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.control.CommentPresenter;
import com.zaltatro.android.musiccircle.control.MusicZoneCommentPresenter;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.android.userCenter.newest.adapter.PhotoGridAdapter;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.event.FlowZoneHolder;
import com.zaltatro.android.userCenter.newest.event.IntValueHolder;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for the header widgets, the send listener of the comment
 * bar, and the view that the presenter drives. It calls title bar, toast, progress dialog and
 * fragment-start helpers that it inherits, since this class does not define them.
 */
public class MZCommentDetailFragment extends MZBaseFragment implements
        View.OnClickListener, CommentKeyboardDelegate.SendListener, MusicZoneCommentView {
    /**
     * Inflated in initHeaderViews from one of two layouts, chosen by mode. Every header widget
     * below is looked up inside it, so both layouts need the ids used here.
     */
    private View headerView;
    private View loadingBar;
    private ListView listView;

    private CommentAdapter mCommentAdapter;
    private ImageView userImg;
    private ImageView songImg;
    private TextView playlistLabel;
    private TextView shareLabel;
    private TextView userName;
    private TextView pubTime;
    private TextView songName;
    private TextView singerName;
    KGSexImageView userSexView;

    /**
     * Created in initListeners against the fragment's root view. It stays null before that, which
     * is why the touch, destroy and skin handlers check it.
     */
    protected MusicZoneCommentBar commentBar;
    /**
     * The item currently bound to the header. Only onBeanChanged assigns it. The like, user, menu
     * and send paths read it, and of those only onSend checks it for null.
     */
    private MusicZoneBean zoneBean;
    private SkinCommonTransBtn collectButton;
    private ImageView songPlayIcon;

    private View likeLayout;

    private LinearLayout likeListLayout;

    private View songBg;

    private TextView likeCountText;

    private TextView commentCountText;

    private RequestManager mGlideRequestManager;
    private View refreshLayout;

    /**
     * Kept so that a second delete request can dismiss a dialog that is still showing before it
     * opens a new one.
     */
    private MessageDialog deleteDialog;
    private GridView photoGrid;

    /**
     * Set only in status mode. bindHeader uses its presence to choose the status-specific branch,
     * and setErrorState writes the comment count back into it.
     */
    private UCenterStatusEntity mStatusEntity;
    private FrameLayout songFrameLayout;
    private LinearLayout videoDurationLayout;
    private TextView videoDurationText;
    private ImageView photoImage;
    private TextView topLikeCount;

    /**
     * Read once in onViewCreated. The value 1 means a bean came in the arguments, 3 means status
     * mode (see isStatusMode), and anything else means a DynamicParam.
     */
    private int fromSource;
    private DynamicParam mDynamicParam;
    /**
     * Found only in status mode. setErrorState touches it only behind the same check, so it stays
     * null in the other modes.
     */
    private TextView emptyView;
    private LinearLayout songLinearLayout;

    /**
     * 0 means the keyboard never opens on its own. 1 means it opens on the first loaded state. 2
     * means it has already been opened once (see setEmptyState).
     */
    private int zeroCommentState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.kg_music_zone_comment_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing from_source key reads as 0, which falls into the DynamicParam mode. Every
        // later isStatusMode call depends on this value.
        fromSource = getArguments().getInt("from_source");
        // Header views must exist before initListeners runs, because that method attaches touch
        // and click listeners to listView and headerView.
        initHeaderViews();
        initListeners();
        // The Glide manager is tied to this fragment's lifecycle. It is created before the adapter
        // because the adapter takes it in its constructor.
        mGlideRequestManager = Glide.with(this);
        mCommentAdapter = new CommentAdapter(this, mGlideRequestManager,
                isStatusMode());
        // Header and footer are added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set. The added header shifts every row position, and
        // the click listeners subtract it again.
        listView.addHeaderView(headerView);
        listView.addFooterView(getFooterView());
        listView.setAdapter(mCommentAdapter);
        if (isStatusMode()) {
            // In status mode the list only wraps its rows instead of filling the parent.
            listView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            emptyView = (TextView) findViewById(R.id.commentEmpty);

        }
        // The footer spinner starts hidden. The presenter shows it later through setRefreshing
        // while it is paging.
        setRefreshing(false);

        // Arguments are loaded only after the header views exist, because onBeanChanged binds
        // straight into them.
        loadArguments();
        if (isStatusMode()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                    EasyTraceIds.STATUS_DETAIL_SHOW));
        }

    }

    /**
     * Reads the item source for the current mode, then always finishes by requesting comments. In
     * mode 1 the header is bound here. In status mode it is bound inside loadComments.
     */
    public void loadArguments() {
        if (fromSource == 1) {
            MusicZoneBean zoneBeanTmp = getArguments().getParcelable(
                    "zone_bean");
            if (zoneBeanTmp != null) {
                // Builds a new bean from selected fields, so the like list held here is a separate
                // ArrayList from the parcelled one. zoneBeanTmp.likeList must be non-null, because
                // the copy constructor dereferences it. Any field not copied below keeps its
                // default.
                MusicZoneBean zoneBean = new MusicZoneBean();
                zoneBean.likeList = new ArrayList<LikeBean>(
                        zoneBeanTmp.likeList);
                zoneBean.music = zoneBeanTmp.music;
                zoneBean.dynamic_type = zoneBeanTmp.dynamic_type;
                zoneBean.listid = zoneBeanTmp.listid;
                zoneBean.commentid = zoneBeanTmp.commentid;
                zoneBean.fileid = zoneBeanTmp.fileid;
                zoneBean.collect_time = zoneBeanTmp.collect_time;
                zoneBean.hasLike = zoneBeanTmp.hasLike;
                zoneBean.likeCount = zoneBeanTmp.likeCount;
                zoneBean.sex = zoneBeanTmp.sex;
                zoneBean.userid = zoneBeanTmp.userid;
                zoneBean.username = zoneBeanTmp.username;
                zoneBean.userpic = zoneBeanTmp.userpic;
                onBeanChanged(zoneBean);
            }
        } else if (isStatusMode()) {
            // status_entity must be present, because the next lines and loadComments dereference
            // it.
            mStatusEntity = getArguments().getParcelable("status_entity");
            // Converts the boolean flag to the 0/1 start of the zeroCommentState sequence.
            zeroCommentState = getArguments().getBoolean("status_zero_comment") ? 1 : 0;
            // Shows the delete button only when the status belongs to the signed-in user. This
            // corrects the unconditional setOkVisible(true) done earlier in initListeners.
            if (mStatusEntity.userid == UserVipHelper.getUserId()) {
                getTitleDelegate().setOkVisible(true);
            } else {
                getTitleDelegate().setOkVisible(false);
            }
        } else {
            mDynamicParam = getArguments().getParcelable("dynamic_param");
        }
        // The result is ignored, so comments are requested even when the network is down. The
        // presenter's empty-state callback then reports the outcome.
        NetworkUtils.ensureNetworkAvailable(getContext());
        loadComments();
    }

    /**
     * Chooses the comment id for the current mode and asks the presenter for it. If the mode's
     * source object is null, nothing is requested. The refresh button calls this again, so in
     * status mode every refresh rebinds the header.
     */
    private void loadComments() {
        if (fromSource == 1) {
            if (zoneBean != null)
                commentPresenter.requestComments(zoneBean.commentid);
        } else if(isStatusMode()){
            if (mStatusEntity != null) {
                // Called with the status owner's id before the entity is bound as the current
                // bean, so the MusicZoneBean fields that bindHeader reads come from this step.
                mStatusEntity.setupZoneBean(mStatusEntity.userid);
                onBeanChanged(mStatusEntity);
                commentPresenter.requestComments(mStatusEntity.commentid);
            }
        } else {
            if (mDynamicParam != null) {
                // The presenter receives the DynamicParam before the request.
                commentPresenter.setDynamicParam(mDynamicParam);
                commentPresenter.requestComments(mDynamicParam.commentid);
            }
        }
    }

    /**
     * Fills the shared part of the header from the bean. In status mode it then overrides pieces
     * per status type 1 to 5. Otherwise it only loads the album art. Because refresh calls it
     * again, each listener set here replaces the one from the previous bind.
     */
    private void bindHeader(MusicZoneBean bean) {
        mGlideRequestManager.load(bean.userpic)
                .error(R.drawable.icon_user_image_default)
                .transform(new BitmapTransformation[] { new CircleCropTransformation(
                        getContext()) }).into(userImg);
        userName.setText(bean.username);
        // In status mode this text is overwritten below with formatStatusTime.
        pubTime.setText(MusicZoneUtils.formatTime(bean.collect_time));
        // Type 1 shows the playlist label. The bean is tagged on the label so that
        // zoneClickListener can open it.
        if (bean.dynamic_type == 1) {
            playlistLabel.setVisibility(View.VISIBLE);
            shareLabel.setVisibility(View.GONE);
            playlistLabel.setTag(bean);
            playlistLabel.setOnClickListener(zoneClickListener);
        } else {
            playlistLabel.setVisibility(View.GONE);
            shareLabel.setVisibility(View.VISIBLE);
        }

        // bean.music must be non-null. The same object is tagged on llSongItem, and onClick uses
        // that tag to play the song.
        songName.setText(bean.music.getTrackName());
        singerName.setText(bean.music.getArtistName());
        userImg.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // By default a tap on this row goes to onClick as llSongItem. Status types 2 to 5 replace
        // this listener below.
        View choiceLayout = headerView.findViewById(R.id.llSongItem);
        choiceLayout.setTag(bean.music);
        choiceLayout.setOnClickListener(this);
        // bindLikeList reads the zoneBean field, not this parameter. It works because
        // onBeanChanged assigns the field before calling here.
        bindLikeList();

        // Status mode. Photo views are looked up lazily here, because only type 1 uses them.
        if (mStatusEntity != null) {
            photoGrid = (GridView) headerView
                    .findViewById(R.id.kg_ucenter_status_item_grid);
            photoImage = (ImageView) headerView
                    .findViewById(R.id.kg_ucenter_status_item_pic);
            pubTime.setText(MusicZoneUtils.formatStatusTime(bean.collect_time));
            switch (mStatusEntity.type) {
                case 1:
                    shareLabel.setText("上传照片");
                    // The song row, its background and its play icon are hidden only when imgUrls
                    // is non-null. A null list leaves them visible with no photos.
                    if (mStatusEntity.imgUrls != null) {
                        // Exactly one URL uses the single large image. Any other size, including
                        // an empty list, goes to the grid.
                        if (mStatusEntity.imgUrls.size() == 1) {
                            photoImage.setVisibility(View.VISIBLE);
                            // A positive imgWidth forces the entity's width and height in pixels.
                            // Otherwise the layout's own size is kept.
                            if (mStatusEntity.imgWidth > 0) {
                                photoImage
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                mStatusEntity.imgWidth,
                                                mStatusEntity.imgHeight));
                            }
                            mGlideRequestManager
                                    .load(mStatusEntity.imgUrls.get(0))
                                    .error(R.drawable.kg_ucenter_status_photo_small_default)
                                    .into(photoImage);
                            photoImage
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            trackStat("上传照片");
                                            // The click is tracked before the double-tap check,
                                            // so an ignored second tap is still counted.
                                            if (FeeChecker.isFastDoubleClick()){
                                                return;
                                            }
                                            PhotoItem photoItem = new PhotoItem();
                                            photoItem
                                                    .setUrl(mStatusEntity.imgUrls.get(0));
                                            // The gallery intent carries no photo list, only the
                                            // mode and load-more flags. The photo is handed over
                                            // through the PhotoDataSource singleton before the
                                            // activity starts.
                                            PhotoDataSource
                                                    .getInstance()
                                                    .addPhotoItem(
                                                            photoItem);
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    PhotoGalleryActivity.class);
                                            intent.putExtra("mode",
                                                    true);
                                            intent.putExtra(
                                                    "need_load_more",
                                                    true);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            bindPhotoGrid(photoGrid, mStatusEntity.imgUrls);
                            photoGrid
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view,
                                                int position, long id) {
                                            trackStat("上传照片");
                                            if (FeeChecker.isFastDoubleClick()){
                                                return;
                                            }
                                            // One PhotoItem is built per URL, in order, so the
                                            // clicked grid position indexes the same photo in the
                                            // gallery. For example, the third cell passes position
                                            // 2.
                                            ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
                                            for (String url : mStatusEntity.imgUrls) {
                                                PhotoItem item = new PhotoItem();
                                                item.setUrl(url);
                                                photoItems.add(item);
                                            }
                                            PhotoDataSource
                                                    .getInstance()
                                                    .addAllPhotos(photoItems);
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    PhotoGalleryActivity.class);
                                            intent.putExtra("mode",
                                                    true);
                                            intent.putExtra(
                                                    "position",
                                                    position);
                                            intent.putExtra(
                                                    "need_load_more",
                                                    true);
                                            startActivity(intent);
                                        }
                                    });
                        }
                        choiceLayout.setVisibility(View.GONE);
                        songBg.setVisibility(View.GONE);
                        songPlayIcon.setVisibility(View.GONE);
                        songLinearLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // Fills the {size} placeholder with 150. For example, ".../{size}/a.jpg"
                    // becomes ".../150/a.jpg". getAlbumImageUrl must not return null.
                    String smallUrl = bean.music.getAlbumImageUrl().replace("{size}", "150");
                    mGlideRequestManager
                            .load(smallUrl)
                            .error(R.drawable.kg_ucenter_status_song_default)
                            .into(songImg);
                    // A KGMusic built from the status fields is used only to compare with the
                    // track now playing. If it matches, the icon shows pause while playing and
                    // play while paused. For any other song, the icon is left unchanged.
                    final KGMusic music = new KGMusic();
                    music.setHashValue(mStatusEntity.uniqKey);
                    music.setDisplayName(mStatusEntity.title);
                    music.setDuration(mStatusEntity.duration);
                    music.setSourceType(2730);

                    if (PlaybackServiceUtil.isCurrentSong(music)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            songPlayIcon
                                    .setImageResource(R.drawable.kg_newest_usercenter_song_pause);
                        } else {
                            songPlayIcon
                                    .setImageResource(R.drawable.kg_newest_usercenter_song_play);
                        }
                    }
                    songName.setText(mStatusEntity.songName);
                    singerName.setText(mStatusEntity.singerName);
                    // Tapping the cover toggles the song if it is current and updates the icon.
                    // Otherwise the fly animation runs first and the song is queued when the
                    // animation ends. A FlowZoneHolder event is posted after either change so that
                    // subscribers can refresh their play state.
                    songImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackStat("分享单曲");
                            // Rebuilt on every tap so that it reflects mStatusEntity at tap time
                            // rather than at bind time.
                            final KGMusic music = new KGMusic();
                            music.setHashValue(mStatusEntity.uniqKey);
                            music.setDisplayName(mStatusEntity.title);
                            music.setDuration(mStatusEntity.duration);
                            music.setSourceType(2730);
                            if (PlaybackServiceUtil.isCurrentSong(music)) {
                                if (PlaybackServiceUtil.isPlaying()) {
                                    PlaybackServiceUtil.pause();
                                    songPlayIcon
                                            .setImageResource(R.drawable.kg_newest_usercenter_song_play);
                                } else {
                                    PlaybackServiceUtil.play();
                                    songPlayIcon
                                            .setImageResource(R.drawable.kg_newest_usercenter_song_pause);
                                }
                                EventBus.getDefault().post(
                                        new FlowZoneHolder());
                            } else {
                                FlyAnimationUtil
                                        .flyFromCenterX(
                                                getContext(),
                                                songPlayIcon,
                                                new FlyAnimationUtil.AnimationCallback() {
                                                    @Override
                                                    public void onAnimationFinished() {
                                                        try {
                                                            PlaybackServiceUtil
                                                                    .addSong(
                                                                            getContext(),
                                                                            music,
                                                                            true,
                                                                            "个人中心",
                                                                            getContext()
                                                                                    .getMusicFeesDelegate());
                                                            songPlayIcon
                                                                    .setImageResource(R.drawable.kg_newest_usercenter_song_pause);

                                                            EventBus.getDefault()
                                                                    .post(new FlowZoneHolder());
                                                        } catch (CommonException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                            }
                        }
                    });

                    // Unlike the cover, this row never pauses. It queues the song only when it is
                    // not current, and it always opens the player.
                    choiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackStat("分享单曲");
                            final KGMusic music = new KGMusic();
                            music.setHashValue(mStatusEntity.uniqKey);
                            music.setDisplayName(mStatusEntity.title);
                            music.setDuration(mStatusEntity.duration);
                            music.setSourceType(2730);

                            if (!PlaybackServiceUtil.isCurrentSong(music)) {
                                FlyAnimationUtil
                                        .flyFromCenterX(
                                                getContext(),
                                                songPlayIcon,
                                                new FlyAnimationUtil.AnimationCallback() {
                                                    @Override
                                                    public void onAnimationFinished() {
                                                        try {
                                                            PlaybackServiceUtil
                                                                    .addSong(
                                                                            getContext(),
                                                                            music,
                                                                            true,
                                                                            "个人中心-动态详情",
                                                                            getContext()
                                                                                    .getMusicFeesDelegate());
                                                            songPlayIcon
                                                                    .setImageResource(R.drawable.kg_newest_usercenter_song_pause);
                                                        } catch (CommonException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                            }
                            // Posting to a new Handler, created on the main thread where clicks
                            // run, defers opening the player until the current click handling has
                            // returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showPlayerFragment(true);
                                }
                            });
                        }
                    });
                    break;
                // Type 3 is a playlist. Song background and play icon are hidden, and the second
                // line shows the song count.
                case 3:
                    smallUrl = bean.music.getAlbumImageUrl().replace("{size}", "150");
                    mGlideRequestManager
                            .load(smallUrl)
                            .error(R.drawable.kg_ucenter_status_photo_small_default)
                            .into(songImg);
                    songBg.setVisibility(View.GONE);
                    songPlayIcon.setVisibility(View.GONE);
                    songName.setText(mStatusEntity.title);
                    singerName.setText(mStatusEntity.songCount + "首歌");
                    shareLabel.setText("发布歌单");
                    choiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackStat("发布投稿歌单");
                            Bundle bundle = new Bundle();
                            // uniqKey is used as the playlist id. A non-numeric value throws
                            // NumberFormatException on tap.
                            bundle.putInt("specialid",
                                    Integer.parseInt(mStatusEntity.uniqKey));
                            startFragment(SpecialDetailFragment.class, bundle);
                        }
                    });
                    break;
                // Type 4 is a video. The cover frame is forced to 124x70 dp, converted to pixels.
                // The duration layout is shown, but its text stays hidden.
                case 4:
                    smallUrl = bean.music.getAlbumImageUrl().replace("{size}", "150");
                    mGlideRequestManager
                            .load(smallUrl)
                            .error(R.drawable.kg_ucenter_status_video_default)
                            .into(songImg);
                    shareLabel.setText("发布视频");
                    videoDurationLayout.setVisibility(View.VISIBLE);
                    videoDurationText.setVisibility(View.GONE);
                    songName.setText(mStatusEntity.title);
                    singerName.setVisibility(View.GONE);
                    songPlayIcon.setVisibility(View.GONE);
                    songFrameLayout
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    DisplayUtils.dip2px(getActivity(), 124.0f),
                                    DisplayUtils.dip2px(getActivity(), 70.0f)));
                    choiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackStat("发布视频");
                            // Tapping the row plays the video from its hash, with the title and
                            // the owner's name and id passed along.
                            UserCenterStatusHelper.playMv(
                                    MZCommentDetailFragment.this,
                                    mStatusEntity.title, mStatusEntity.videoHash,
                                    mStatusEntity.username, mStatusEntity.userid);
                        }
                    });
                    break;
                // Type 5 is an article. Tapping the row opens mStatusEntity.url in a web fragment.
                case 5:
                    smallUrl = bean.music.getAlbumImageUrl().replace("{size}", "150");
                    mGlideRequestManager
                            .load(smallUrl)
                            .error(R.drawable.kg_ucenter_status_photo_small_default)
                            .into(songImg);
                    shareLabel.setText("发布文章");
                    songName.setText(mStatusEntity.title);
                    singerName.setVisibility(View.GONE);
                    songPlayIcon.setVisibility(View.GONE);
                    choiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackStat("发布文章");
                            Bundle bundle = new Bundle();
                            bundle.putString("web_url",
                                    mStatusEntity.url);
                            FragmentLauncher.startFragment(FlowSpecialWebFragment.class,
                                    bundle);
                        }
                    });
                    break;

                // Any other status type keeps only the shared binding done above the switch.
                default:
                    break;
            }
        } else {
            // Non-status modes only load the album art, with the placeholder filled at size 150.
            String smallUrl = bean.music.getAlbumImageUrl().replace("{size}", "150");
            mGlideRequestManager.load(smallUrl)
                    .error(R.drawable.kg_new_album_default).into(songImg);
        }
    }

    /**
     * Sends a content-click statistics event for the status detail, with the clicked content type
     * as its first variable.
     */
    private void trackStat(String content){
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                EasyTraceIds.STATUS_DETAIL_CONTENT_CLICK).setSvar1(content));
    }

    /**
     * Shows the grid and gives it a fresh adapter over the URL list on every bind.
     */
    private void bindPhotoGrid(GridView photoGrid, ArrayList<String> photos) {
        photoGrid.setVisibility(View.VISIBLE);
        photoGrid.setAdapter(new PhotoGridAdapter(getActivity(), photos));
    }

    /**
     * Looks up the list, inflates the header for the current mode, and caches its widgets. It must
     * run after fromSource is read, because isStatusMode depends on it.
     */
    private void initHeaderViews() {
        listView = (ListView) $(android.R.id.list);
        if (isStatusMode()) {
            // Inflating with a null root drops the header root's own layout parameters. ListView
            // assigns its own parameters when the header is added.
            headerView = getContext()
                    .getLayoutInflater()
                    .inflate(
                            R.layout.kg_ucenter_status_comment_list_header,
                            null);
        }
        else {
            headerView = getContext().getLayoutInflater().inflate(
                    R.layout.kg_music_zone_comment_list_header, null);
        }
        // btnComment must exist in both header layouts, because the listener is set on it
        // unconditionally.
        headerView.findViewById(R.id.btnComment).setOnClickListener(this);
        userImg = (ImageView) headerView.findViewById(R.id.userImg);
        songImg = (ImageView) headerView.findViewById(R.id.songImg);
        playlistLabel = (TextView) headerView.findViewById(R.id.userPlaylist);
        shareLabel = (TextView) headerView.findViewById(R.id.userShareList);
        userName = (TextView) headerView.findViewById(R.id.userName);
        pubTime = (TextView) headerView.findViewById(R.id.pubTime);
        songName = (TextView) headerView.findViewById(R.id.songName);
        singerName = (TextView) headerView.findViewById(R.id.singerName);
        userSexView = (KGSexImageView) headerView.findViewById(R.id.userSex);

        collectButton = (SkinCommonTransBtn) headerView
                .findViewById(R.id.btnCollect);
        likeLayout = headerView.findViewById(R.id.linearLike);
        likeListLayout = (LinearLayout) headerView.findViewById(R.id.likeList);
        likeCountText = (TextView) headerView.findViewById(R.id.likeCount);
        commentCountText = (TextView) headerView
                .findViewById(R.id.commentCount);
        songPlayIcon = (ImageView) headerView.findViewById(R.id.songPlayIcon);
        // The loading bar and the refresh layout live in the fragment layout, not in the header.
        // setEmptyState switches between them.
        loadingBar = $(R.id.loading_bar);
        refreshLayout = $(R.id.refresh_layout);
        refreshLayout.findViewById(R.id.btn_refresh).setOnClickListener(this);

        // These header views exist only in the status layout. Their fields stay null in the other
        // modes, so code that touches them is guarded by isStatusMode.
        if (isStatusMode()) {
            // swallow clicks on the header so they don't reach the list
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            topLikeCount = (TextView) headerView
                    .findViewById(R.id.topLikeCount);
            songBg = headerView.findViewById(R.id.songBg);
            songFrameLayout = (FrameLayout) headerView
                    .findViewById(R.id.songFLayout);
            songLinearLayout = (LinearLayout) headerView.findViewById(R.id.songLLayout);
            videoDurationLayout = (LinearLayout) headerView
                    .findViewById(R.id.videoDurationLayout);
            videoDurationText = (TextView) headerView
                    .findViewById(R.id.videoDurationText);
            // This is only the initial tint. bindLikeList recolours the button once the like state
            // is known.
            collectButton.setColorFilter(SkinEngine.getInstance().getColorByType(
                    SkinColorType.BASIC_WIDGET));
        }
    }

    /**
     * Sets up the title bar, the comment bar, and the list's scroll, touch and click handling. It
     * needs listView and headerView from initHeaderViews.
     */
    private void initListeners() {
        // The title delegate has to be enabled before any getTitleDelegate call below.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("详情");
        getTitleDelegate().setSearchVisible(false);
        if (isStatusMode()) {
            // In status mode the title bar's OK button becomes the delete button. loadArguments
            // later hides it again for other users' statuses.
            getTitleDelegate().getOkButton().setText("删除");
            getTitleDelegate().setOkVisible(true);
            getTitleDelegate().setOkListener(new TitleBarDelegate.OkListener() {
                @Override
                public void onOkClick(View okButton) {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext()))
                        return;
                    showDeleteDialog();

                }
            });
        }
        // The bar is attached to the fragment's root view. getView is already non-null during
        // onViewCreated.
        commentBar = new MusicZoneCommentBar(
                getActivity(), (ViewGroup) getView());
        commentBar.setSendListener(this);
        commentBar.init();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes header and footer. For example, with 1 header, 10 comments and
                // 1 footer, the count is 12, and loadMore fires on any scroll state change while
                // position 11 is visible.
                if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                    commentPresenter.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Records the down time of the gesture that dismissed the keyboard. Every event of
            // that gesture shares this value, so the whole tap or drag is swallowed and no row is
            // clicked.
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (commentBar != null && commentBar.isKeyboardShowing()) {
                        downTime = event.getDownTime();
                        commentBar.hideKeyboard();
                    }
                }
                // consume the whole gesture that closed the keyboard
                return event.getDownTime() == downTime;
            }
        });
        // Touches on the header close the keyboard but return false, so the header's own clicks
        // still go through.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentBar != null && commentBar.isKeyboardShowing())
                    commentBar.hideKeyboard();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Converts the list position to an adapter index. A tap on the header gives a
                // negative index and is ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0)
                    return;
                CommentEntity entity = (CommentEntity) mCommentAdapter
                        .getItem(position);
                // A tap on your own comment opens the menu, which includes delete. A tap on anyone
                // else's comment starts a reply to it.
                if (MusicZoneUtils.isOwnComment(entity)) {
                    showCommentMenu(view, position, entity);
                } else {
                    commentBar.setReplyComment(entity);
                    commentBar.showKeyboard();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                position -= listView.getHeaderViewsCount();
                if (position < 0)
                    return false;
                CommentEntity entity = (CommentEntity) mCommentAdapter
                        .getItem(position);
                // A long press always opens the menu, for anyone's comment, and consumes the
                // event.
                showCommentMenu(view, position, entity);
                return true;
            }
        });
    }

    /**
     * Builds a popup whose delete entry is enabled only for the user's own comments. The menu-show
     * statistic is recorded only for others' comments. The popup is placed relative to the tapped
     * row.
     */
    protected void showCommentMenu(View view, int position,
            final CommentEntity entity) {
        boolean needShowDelete = MusicZoneUtils.isOwnComment(entity);
        if (!needShowDelete) {
            BackgroundServiceUtil
                    .trackEvent(EasyTraceIds.COMMENT_MENU_SHOW);
        }
        CommentPopupWindow menu = new CommentPopupWindow(getContext(), menuListener, needShowDelete, false, false, false);
        menu.setAnchorView(view);
        // The adapter index is stored on the menu, and menuListener receives it back as position.
        menu.setAnchorPosition(position);
        int[] location = new int[2];
        int arrowHeight = DisplayUtils.dip2px(getContext(), 11.0f);
        view.getLocationOnScreen(location);
        View parentView=(View)view.getParent();
        // A row with no parent gets no menu.
        if(parentView==null){
            return;
        }
        int parentViewHeight=parentView.getHeight();
        int itemTop=view.getTop();
        int itemBottom=view.getBottom();
        int menuHeight=menu.getMenuHeight();
        int actualHeight=view.getHeight();
        // above the item if it fits, else below it, else centered
        if(itemTop-arrowHeight>=menuHeight){
            menu.setArrowDirection(true);
            menu.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]-menuHeight+arrowHeight);
        }else if(itemBottom+menuHeight-arrowHeight<=parentViewHeight){
            menu.setArrowDirection(false);
            menu.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]+actualHeight-arrowHeight);
        }else{
            menu.setArrowDirection(true);
            menu.showAtLocation((View) view.getParent(), Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public void onSend(CommentEntity entity, String content, int tag) {
        if(isStatusMode()){
            String requestString="普通评论";
            if (entity != null) {
                requestString="回复评论";
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                    EasyTraceIds.STATUS_DETAIL_SEND_COMMENT).setSvar1(requestString));
            if(!UserVipHelper.hasLoginUser()){
                Intent intent=new Intent(getActivity(),KgUserLoginAndRegActivity.class);
                getActivity().startActivity(intent);
                return;
            }
        }
        // Whitespace-only text such as three spaces trims to empty and is rejected with a toast.
        if (TextUtils.isEmpty(((String) content).trim())) {
            showToast("评论不能全为空格");
            return;
        }
        if (!NetworkUtils.ensureNetworkAvailable(getContext()))
            return;
        commentBar.hideKeyboard();
        commentBar.clearInput();
        if (zoneBean == null)
            return;
        // Describes the new comment with the signed-in user's name, picture and id and the current
        // time. For a reply it also carries the quoted content and the quoted author's name.
        CommentEntity sendEntity = new CommentEntity();
        sendEntity.userName = UserVipHelper.getUserName();
        sendEntity.content = (String) content;
        sendEntity.addTime = MusicZoneUtils.getCurrentTime();
        sendEntity.userPic = UserVipHelper.getUserImage();
        sendEntity.userId = UserVipHelper.getUserId() + "";
        long refuserId = 0;
        if (entity != null) {
            sendEntity.replyContent = entity.content;
            sendEntity.replyUserName = entity.userName;
            // entity.id must parse as a long, or NumberFormatException is thrown after the input
            // has already been cleared.
            refuserId = Long.parseLong(entity.id);
            // For example, replying "ok" to a comment "hi" by user1 sends "ok//@user1:hi", while
            // sendEntity.content stays "ok".
            content = (String) content + "//@" + entity.userName + ":" + entity.content;
        }
        showProgressDialog();
        // only song statuses carry the music along
        commentPresenter.sendComment(sendEntity,
                isStatusMode() && mStatusEntity.type != 2 ? null : MusicZoneUtils.getMusic(zoneBean),
                zoneBean.fileid, zoneBean.commentid, zoneBean.userid,
                refuserId, (String) content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Refresh requests comments only when the network check passes.
        case R.id.btn_refresh:
            if (!NetworkUtils.ensureNetworkAvailable(getContext()))
                return;
            loadComments();
            break;
        case R.id.btnCollect:
            // In status mode this records the like tap and sends a signed-out user to the login
            // screen.
            if(isStatusMode()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                        EasyTraceIds.STATUS_DETAIL_LIKE_CLICK));
                if(!UserVipHelper.hasLoginUser()){
                    Intent intent=new Intent(getActivity(),KgUserLoginAndRegActivity.class);
                    getActivity().startActivity(intent);
                    return;
                }
            }
            break;
        case R.id.btnComment:
            // The button toggles the keyboard: it hides it if shown, otherwise it opens it after
            // 50 ms.
            if (commentBar.isKeyboardShowing()) {
                commentBar.hideKeyboard();
                return;
            }
            commentBar.showKeyboardDelayed(50L);
            break;
        case R.id.likeCount:
            if(isStatusMode()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                        EasyTraceIds.STATUS_DETAIL_LIKE_LIST_CLICK));
            }
            // Opens the full like list using the bean's like count and its comment id as a string.
            MusicZoneUtils.openLikeList(MZCommentDetailFragment.this,
                    zoneBean.likeCount, zoneBean.commentid + "");
            break;
        case R.id.userImg:
            MusicZoneUtils.openUserCenter(this, zoneBean.userid,
                    zoneBean.username, zoneBean.userpic);
            break;
        case R.id.llSongItem:
            // The tag is bean.music, set in bindHeader.
            final KGMusic music = (KGMusic) v.getTag();
            if (PlaybackServiceUtil.isCurrentSong(music)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                // Playback is blocked only when the network check fails and the track is not
                // local. The second call, with true, runs only in that case, before returning.
                if (!MusicZoneUtils.checkNetwork(getContext(), false)
                        && !ScanUtil.isLocalMusic(music)) {
                    MusicZoneUtils.checkNetwork(getContext(), true);
                    return;
                }

                // The song is queued only after the fly animation finishes. A CommonException is
                // printed and otherwise ignored.
                FlyAnimationUtil.flyFromCenterX(getContext(), songPlayIcon,
                        new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                try {
                                    PlaybackServiceUtil.addSong(
                                            getContext(), music, true,
                                            getSourcePath(),
                                            getContext().getMusicFeesDelegate());
                                } catch (CommonException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Draws the like state and up to five liker avatars from zoneBean. Status mode uses 30 dp
     * avatars with a 5 dp gap and skin tints. Other modes use 25 dp avatars with a 6 dp gap and
     * fixed icons.
     */
    private void bindLikeList() {
        int size = DisplayUtils.dip2px(getContext(), 25.0f);
        int likeMargin = DisplayUtils.dip2px(getContext(), 6.0f);
        if(isStatusMode()){
            size = DisplayUtils.dip2px(getContext(), 30.0f);
            likeMargin = DisplayUtils.dip2px(getContext(), 5.0f);
            // A like count of zero shows an empty label rather than "0".
            topLikeCount.setText(zoneBean.likeCount > 0 ? zoneBean.likeCount + ""
                    : "");
            if(zoneBean.hasLike){
                collectButton.setColorFilter(SkinEngine.getInstance().getColorByType(
                        SkinColorType.COMMON_WIDGET));
                topLikeCount.setTextColor(SkinEngine.getInstance().getColorByType(
                        SkinColorType.COMMON_WIDGET));
            }else{
                collectButton.setColorFilter(SkinEngine.getInstance().getColorByType(
                        SkinColorType.BASIC_WIDGET));
                topLikeCount.setTextColor(SkinEngine.getInstance().getColorByType(
                        SkinColorType.BASIC_WIDGET));
            }
        }else {
            if (zoneBean.hasLike) {
                collectButton.setImageResource(R.drawable.kg_music_zone_icon_liked);
            } else {
                collectButton.setImageResource(R.drawable.kg_music_zone_icon_like);
            }
        }
        // Old avatars are cleared first, so rebinding on refresh does not stack duplicates.
        likeListLayout.removeAllViews();
        // The avatar row uses the list size, while the label below uses the likeCount field, so
        // the two can differ.
        int likeCount = zoneBean.likeList.size();

        if (likeCount <= 0) {
            likeLayout.setVisibility(View.GONE);
        }else
            likeLayout.setVisibility(View.VISIBLE);

        // show at most five avatars
        for (int i = 0; i < likeCount && i != 5; i++) {
            final LikeBean like = zoneBean.likeList.get(i);
            ImageView img = new ImageView(getContext());

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
            ll.leftMargin = likeMargin;
            img.setLayoutParams(ll);

            mGlideRequestManager
                    .load(like.user_pic)
                    .error(R.drawable.icon_user_image_default)
                    .transform(new BitmapTransformation[] { new CircleCropTransformation(
                            getContext()) }).into(img);
            img.setTag(like);
            img.setOnClickListener(likeClickListener);
            likeListLayout.addView(img);
        }

        // For example, a likeCount of 8 gets the extra prefix before "8", while a likeCount of 3
        // shows the plain text.
        if(zoneBean.likeCount>5) {
            likeCountText.setText("等" + zoneBean.likeCount+ "人赞了");
        }else{
            likeCountText.setText(zoneBean.likeCount+ "人赞了");
        }
        likeCountText.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // The presenter and the comment bar are released before the base class tears down the
        // view.
        commentPresenter.release();
        if (commentBar != null){
            commentBar.release();
        }
        super.onDestroyView();
    }

    /**
     * Field initialisers run when the fragment is constructed, so the presenter exists before any
     * lifecycle callback uses it.
     */
    CommentPresenter commentPresenter = new MusicZoneCommentPresenter(this);
    private MenuItemActionListener menuListener = new MenuItemActionListener() {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View anchorView) {
            // position is the adapter index stored through setAnchorPosition in showCommentMenu.
            final CommentEntity entity = (CommentEntity) mCommentAdapter
                    .getItem(position);
            switch (item.getItemId()) {
            case R.id.comment_pop_rightmenu_delete:
                if (!NetworkUtils.ensureNetworkAvailable(getContext()))
                    return;
                // Deleting needs the network. The presenter's result arrives in onCommentLoaded
                // with isLoadedCompleted set.
                commentPresenter.deleteComment(entity, zoneBean.fileid);
                break;
            // Reports the comment, identified by the item's comment id as a string and the
            // comment's own id.
            case R.id.comment_pop_rightmenu_report:
                MZReportFragment.startReport(MZCommentDetailFragment.this, zoneBean.commentid
                                + "",
                        entity.id);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each avatar is tagged with its LikeBean in bindLikeList. Tapping one opens that user's page.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LikeBean bean = (LikeBean) v.getTag();
            MusicZoneUtils.openUserCenter(MZCommentDetailFragment.this,
                    bean.user_id, bean.user_name, bean.user_pic);

        }
    };

    @Override
    public void onInitSoftInputMode() {
        // The window resizes when the keyboard appears, so the comment bar stays above it. The
        // keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // state: 0 loading, 2 failed, 3 loaded
    @Override
    public void setEmptyState(int state) {
        // Each view is shown for exactly one state. Any value other than 0, 2 or 3 hides all four.
        loadingBar.setVisibility(
                state == 0 ? View.VISIBLE
                        : View.GONE);
        refreshLayout
                .setVisibility(state == 2 ? View.VISIBLE
                        : View.GONE);
        listView.setVisibility(state == 3 ? View.VISIBLE
                : View.GONE);
        $(R.id.footer_layout)
                .setVisibility(
                        state == 3 ? View.VISIBLE
                                : View.GONE);

        if(isStatusMode()){
            // open the comment input once for a status without comments
            if(zeroCommentState ==1 &&
                    state == 3 ){
                // Moving to 2 ensures the keyboard opens automatically only on the first loaded
                // state.
                zeroCommentState ++;
                commentBar.showKeyboardDelayed(500L);
            }
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The footer is fetched through getFooterView, so this works even before onViewCreated
        // adds it.
        if (isRefreshing) {
            getFooterView().findViewById(R.id.progress_footer).setVisibility(
                    View.VISIBLE);

        } else {
            getFooterView().findViewById(R.id.progress_footer).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Created lazily by getFooterView and reused, so the instance added to the list is the one
     * setRefreshing toggles.
     */
    private View footerView;

    public View getFooterView() {
        if (footerView == null) {
            footerView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.loading_layout2, null);
        }
        return footerView;
    }

    @Override
    public void setErrorState(int total) {
        commentCountText.setText("评论(" + total + ")");
        commentCountText.setVisibility(View.VISIBLE);
        if(isStatusMode()&&mStatusEntity!=null){
            if(total==0){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
            // The event is posted only when the total changes. For example, stored 4 and total 5
            // posts once, and a later total of 5 posts nothing.
            boolean needTellHost=mStatusEntity.commentCount!=total;
            mStatusEntity.commentCount = total;
            if(needTellHost){
                EventBus.getDefault().post(new FlowZoneHolder());
            }
        }
    }

    @Override
    public CommentAdapter getAdapter() {
        return mCommentAdapter;
    }

    // command: 3 success, 2 failure; isLoadedCompleted marks a delete
    @Override
    public void onCommentLoaded(boolean isLoadedCompleted, CommentEntity entity,
            int command) {
        // The progress dialog opened by onSend is dismissed for every result.
        dismissProgressDialog();
        if (command == 3) {
            if (isLoadedCompleted) {
                // isLoadedCompleted true means a delete, so the comment is removed. Otherwise the
                // new comment is inserted at the top, index 0.
                mCommentAdapter.removeData(entity);
            } else {
                mCommentAdapter.addData(0, entity);
            }
            mCommentAdapter.notifyDataSetChanged();
            if(isStatusMode()) {
                if (isLoadedCompleted) {
                    showToast("删除成功");
                } else {
                    showToast("发送成功");
                }
            }
        } else if (command == 2) {
            if (isLoadedCompleted)
                showToast("删除失败");
            else
                showToast("评论失败");
        }
    }

    @Override
    public MusicZoneBean getCurrentBean() {
        return zoneBean;
    }

    @Override
    public void onBeanChanged(MusicZoneBean bean) {
        zoneBean = bean;
        bindHeader(bean);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The comment bar is restyled separately, because it is not part of the fragment's own
        // skin pass.
        if (commentBar != null){
            commentBar.updateSkin();
        }
    }

    private View.OnClickListener zoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This local shadows the field and uses the bean tagged on the playlist label in
            // bindHeader.
            MusicZoneBean zoneBean = (MusicZoneBean) v.getTag();
            MusicZoneUtils.openPlaylist(MZCommentDetailFragment.this, zoneBean,
                    UserVipHelper.getUserId());
        }
    };

    @Override
    public void onUserInfoChanged(MusicZoneUserInfo bean) {
        if(bean!=null&&bean.status==1){
            EventBus.getDefault().post(new IntValueHolder(mStatusEntity.statusId));
            finish();
        }else if (bean != null) {
            showToast(bean.message);
        }
    }

    /**
     * Only one delete dialog is kept. A showing one is dismissed before a new one replaces it.
     */
    public void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MessageDialog(getActivity());
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage("确认删除该动态？");
        deleteDialog.setPositiveText("确认删除");
        deleteDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                // Confirming asks the presenter to delete this status by id and type.
                commentPresenter.deleteDynamic(mStatusEntity.statusId,mStatusEntity.type);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
        deleteDialog.show();
    }

    /**
     * Before onViewCreated reads from_source, fromSource is 0, so this returns false.
     */
    public boolean isStatusMode(){
        return fromSource==3;
    }
}
