/*
 * Shows a user's status feed in a RecyclerView and routes taps on its entries to playback, detail
 * pages, photo galleries, sharing and likes. onViewCreated builds the StatusLoader and the
 * adapter, then asks the loader for the first page. The loader reports back through onListLoaded,
 * onMoreLoaded and the show*State methods, which update the list the adapter holds. Paging uses
 * the statusId of the last shown entry as a cursor kept in lastEntityId. EventBus events and a
 * local play-state broadcast change the list in place, and onDestroyView saves the list when not
 * in guest mode.
 */
package com.zaltatro.android.userCenter.newest;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.PicTextMomentFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.VideoMomentFragment;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterStatusAdapter;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.event.FlowZoneHolder;
import com.zaltatro.android.userCenter.newest.event.IntValueHolder;
import com.zaltatro.android.userCenter.newest.event.LongIdHolder;
import com.zaltatro.android.userCenter.newest.event.PlaceholderHolder;
import com.zaltatro.android.userCenter.newest.status.StatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心动态列表
 */
public class UserCenterStatusListFragment extends UserCenterBaseFragment {

    private UserCenterRecyclerView recyclerView;
    private UserCenterStatusAdapter statusAdapter;
    /**
     * Starts empty. It is handed to the adapter at setup, and again by showLoadingState and
     * showErrorState when the adapter's list is empty.
     */
    private List<UCenterStatusEntity> statuses = new ArrayList<>();
    private StatusLoader loader;

    /**
     * Paging cursor: the statusId of the last entry shown, set in loadNextPage. A refresh from
     * setUserVisibleHint passes 0 instead. onMoreLoaded treats an empty reply as clearing the list
     * only while this is still 0.
     */
    private int lastEntityId;
    /**
     * Guards the LongIdHolder post in showLoadingState, so it is sent at most once per fragment
     * instance.
     */
    private boolean commentHintShown;
    /**
     * Set by a PlaceholderHolder event. While it is set, each visible hint reloads from cursor 0.
     * It is cleared only by a non-empty reply in onMoreLoaded.
     */
    private boolean needRefresh;
    /**
     * Set when a FlowZoneHolder event edits an entry in place. onFragmentResume then redraws the
     * adapter once and clears it.
     */
    private boolean adapterDirty;
    /**
     * Set by comment taps to true only for a focused tap on an entry with no comments. Item taps
     * reset it to false.
     */
    private boolean showCommentOnOpen = false;
    private BroadcastReceiver playStateReceiver = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_newest_usercenter_status, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is built with 3 here, where the video tab passes 1. It reports results back
        // through this fragment's callbacks.
        this.loader = new StatusLoader(this, 3, this.statistics);
        this.recyclerView = (UserCenterRecyclerView) view.findViewById(R.id.kg_usercenter_child_recyclerview);
        this.recyclerView.setLayoutManager(layoutManager);
        // Creates statusAdapter, so it must run before the scroll listener or any loader call can
        // reach the adapter.
        initStatistics();
        recyclerView.addOnScrollListener(scrollListener);
        // Only outside guest mode is loadStatusList called, with the current cursor, before the
        // page request below.
        if (!this.isGuestMode()) {
            loader.loadStatusList(userId, lastEntityId);
        }
        registerEventBus();
        registerPlayStateReceiver();

        // With no network the retry view is shown (only if nothing is listed) and no page is
        // requested. The EventBus and the receiver above are already registered by then.
        if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
            this.showErrorState();
            return;
        }
        // On a fresh instance lastEntityId is 0, so the first request starts at cursor 0.
        loader.loadStatusPage(this.lastEntityId, this.userId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pending refresh reloads from cursor 0 on every visible hint until onMoreLoaded gets a
        // non-empty list.
        if (isVisibleToUser && this.needRefresh) {
            loader.loadStatusPage(0, this.userId);
        }
        if (isVisibleToUser) {
            // Counts a tab view, tagged by whether guest mode is on.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceIds.USER_CENTER_STATUS_TAB).setSvar1(!this.isGuestMode() ? "主态" : "客态"));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applies the in-place edits from FlowZoneHolder events in a single redraw.
        if (adapterDirty && statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
            adapterDirty = false;
        }
    }


    /**
     * Creates the adapter, binds it to the RecyclerView, the guest info and the statuses list, and
     * installs the listener that handles every per-entry action.
     */
    private void initStatistics() {
        this.statusAdapter = new UserCenterStatusAdapter(this);
        this.recyclerView.setAdapter(statusAdapter);
        this.statusAdapter.setGuestInfo(this.getGuestInfo());
        this.statusAdapter.setStatuses(statuses);
        this.statusAdapter.setListener(new UserCenterStatusAdapter.OnStatusActionListener() {
            @Override
            public void onPlayClick(final ImageView playView, UCenterStatusEntity statusEntity) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_STATUS_PLAY));
                if (statusEntity.songInfo == null) {
                    return;
                }
                final KGMusic song = new KGMusic();
                song.setHash(statusEntity.songInfo.hash);
                song.setName(statusEntity.songInfo.name);
                song.setMixId(statusEntity.songInfo.albumAudioId);
                song.setSourceType(2730);
                if (PlaybackServiceUtil.isCurrentSong(song)) {
                    //同一首歌
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                } else {
                    // The song is added only after the animation finishes. A CommonException from
                    // addSong is printed and the tap has no other effect.
                    FlyAnimationUtil.flyFromCenterX(getContext(), playView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            try {
                                PlaybackServiceUtil.addSong(getContext(), song, true, "个人中心", getContext().getMusicFeesDelegate());
                            } catch (CommonException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onMoreClick(UCenterStatusEntity statusEntity) {
                if (UserCenterStatusListFragment.this.getGuestInfo() != null) {
                    NavigationUtils.startUserPhoto(UserCenterStatusListFragment.this, UserCenterStatusListFragment.this.getGuestInfo().getUserId());
                }
            }


            @Override
            public void onPictureClick(ImageView imageView, UCenterStatusEntity statusEntity) {
                if (statusEntity.type == 3) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_STATUS_SPECIAL));
                    Bundle specialArgument = new Bundle();
                    // For type 3, uniqKey must hold a decimal int, or Integer.parseInt throws
                    // NumberFormatException.
                    specialArgument.putInt("specialid", Integer.parseInt(statusEntity.uniqKey));
                    startFragment(SpecialDetailFragment.class, specialArgument);
                } else if (statusEntity.type == 2 || statusEntity.type == 7) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_STATUS_PLAY));
                    if (statusEntity.songInfo == null) {
                        return;
                    }

                    final KGMusic song = new KGMusic();
                    song.setHash(statusEntity.songInfo.hash);
                    song.setName(statusEntity.songInfo.name);
                    song.setMixId(statusEntity.songInfo.albumAudioId);
                    song.setSourceType(2730);
                    // Unlike onPlayClick, a tap here on the current song never pauses it. The
                    // player is shown in either case.
                    if (!PlaybackServiceUtil.isCurrentSong(song)) {
                        FlyAnimationUtil.flyFromCenterX(getContext(), imageView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                try {
                                    PlaybackServiceUtil.addSong(getContext(), song, true, "个人中心", getContext().getMusicFeesDelegate());
                                } catch (CommonException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // The no-argument Handler posts to the calling thread's looper, so
                    // showPlayerFragment runs after this handler returns. addSong is still waiting
                    // on the animation at that point.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPlayerFragment(true);
                        }
                    });
                } else if (statusEntity.type == 4) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_STATUS_COMMENT));
                    UserCenterStatusListFragment.this.playMv(statusEntity.videoHash, statusEntity.title);
                } else if (statusEntity.type == 5) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_STATUS_WEB));
                    Bundle args = new Bundle();
                    args.putString("web_url", statusEntity.url);
                    FragmentLauncher.startFragment(FlowSpecialWebFragment.class, args);
                }
            }

            @Override
            public void onItemClick(UCenterStatusEntity logEntity) {
                // Entries without a positive commentid have no detail page, so the tap is dropped.
                if (logEntity.commentid <= 0) {
                    return;
                }
                showCommentOnOpen = false;
                // A plain item tap opens the detail page with focus false.
                UserCenterStatusListFragment.this.onStatusLoaded(logEntity, false);
            }

            @Override
            public void onCommentClick(UCenterStatusEntity logEntity, boolean focus) {
                // For example, focus=true with commentCount=0 gives true, while focus=true with
                // commentCount=3 gives false.
                if (focus && logEntity.commentCount == 0) {
                    showCommentOnOpen = true;
                } else {
                    showCommentOnOpen = false;
                }
                if (logEntity.commentid <= 0) {
                    return;
                }
                UserCenterStatusListFragment.this.onStatusLoaded(logEntity, true);
            }

            @Override
            public void onGridPhotoClick(ArrayList<String> photoUrls, int position) {
                // A second tap within 1.5 s opens no second gallery.
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                // Each url is wrapped in a PhotoItem and put into the PhotoDataSource singleton
                // before the gallery starts. The tapped grid position is passed along as an extra.
                ArrayList<PhotoItem> items = new ArrayList<>();
                for (String url : photoUrls) {
                    PhotoItem item = new PhotoItem();
                    item.setUrl(url);
                    items.add(item);
                }
                PhotoDataSource.getInstance().addAllPhotos(items);
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                intent.putExtra("mode", true);
                intent.putExtra("position", position);
                intent.putExtra("need_load_more", true);
                startActivity(intent);
            }

            @Override
            public void onPhotoClick(String photoUrl) {
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                PhotoItem item = new PhotoItem();
                item.setUrl(photoUrl);
                PhotoDataSource.getInstance().addPhotoItem(item);
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                intent.putExtra("mode", true);
                intent.putExtra("need_load_more", true);
                startActivity(intent);
            }

            @Override
            public void onLikeClick(UCenterStatusEntity logEntity) {
                // The like is toggled by the loader, and only for entries with a positive
                // commentid.
                if (logEntity.commentid <= 0) {
                    return;
                }
                loader.toggleLike(logEntity);
            }

            @Override
            public void onShareClick(UCenterStatusEntity currentEntity) {
                // Without network nothing is shared. Otherwise the entry becomes a zone bean built
                // with the guest info and the source path, and it goes to ShareHelper with the
                // value 4.
                if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                    return;
                }
                ShareHelper.shareEntity(getActivity(),
                        FlowZoneUtils.buildShareData(currentEntity.toZoneBean(getGuestInfo()),
                                getSourcePath()), 4);
            }

            @Override
            public void onRetry() {
                if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                    return;
                }
                // Retries from the current cursor, so a failed later page resumes where paging
                // stopped.
                loader.loadStatusPage(lastEntityId, userId);
            }
        });
    }

    @Override
    public void showLoadingState() {       //列表为空时显示空数据视图
        // Acts only when the adapter's list is empty. It flags the empty view and resets the
        // adapter to the statuses list. In guest mode it also posts one LongIdHolder carrying the
        // user id.
        if (CollectionUtils.isEmpty(this.statusAdapter.getStatuses())) {
            this.statusAdapter.setShowEmpty(true);
            this.statusAdapter.setStatuses(this.statuses);
            if (!commentHintShown && this.isGuestMode()) {
                EventBus.getDefault().post(new LongIdHolder(this.userId));
                commentHintShown = true;
            }
        }
    }

    @Override
    public void showErrorState() {  //本地无缓存数据，且网络跪了
        // Shows the retry view only when nothing is listed, so a failure while paging keeps the
        // entries on screen.
        if (CollectionUtils.isEmpty(this.statusAdapter.getStatuses())) {
            this.statusAdapter.setShowRefresh(true);
            this.statusAdapter.setStatuses(this.statuses);
        }
    }

    @Override
    public void showEndState() {   //空数据列表
        // Only with an empty list, it turns on the adapter's loading view and redraws.
        if (CollectionUtils.isEmpty(this.statusAdapter.getStatuses())) {
            this.statusAdapter.setShowLoading(true);
            this.statusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadNextPage() {
        // pageNo is increased before the network and login check. A failed check therefore still
        // advances it, and the footer is turned back off.
        this.pageNo++;
        this.statusAdapter.setLoadingFooter(true);
        if (!this.checkNetworkAndLogin()) {
            this.statusAdapter.setLoadingFooter(false);
            return;
        }
        // The next request's cursor is the statusId of the adapter's last entry. For example, a
        // last entry with statusId 812 makes the request with 812.
        this.lastEntityId = this.statusAdapter.getStatuses().get(this.statusAdapter.getStatuses().size() - 1).statusId;
        this.loader.loadStatusPage(this.lastEntityId, this.userId);
    }

    @Override
    public void onStatusLoaded(UCenterStatusEntity logEntity, boolean focus) {
        // Types 4 and 6 count a comment event and open the video moment page; every other type
        // opens the picture-and-text page. focus is passed on as zone_show_comment_key.
        if (logEntity.type == 4
                || logEntity.type == 6) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                    EasyTraceIds.USER_CENTER_STATUS_COMMENT));
            this.openVideoMoment(logEntity, focus);
        } else {
            this.openPicTextMoment(logEntity, focus);
        }
    }

    /**
     * Builds the same bundle as openVideoMoment: the comment keys from commentid and the zone bean
     * built with the guest info. Only the launch call differs.
     */
    public void openPicTextMoment(UCenterStatusEntity logEntity, boolean focus) {
        Bundle argument = new Bundle();
        argument.putString("cmt_code_generator", "kugouaccount");
        argument.putString("request_children_id", Long.toString(logEntity.commentid));
        argument.putString("request_children_name", "个人中心动态详情评论");
        argument.putInt("from_type", 1);
        argument.putParcelable("zone_data_key", logEntity.toZoneBean(this.getGuestInfo()));
        argument.putBoolean("zone_show_comment_key", focus);
        this.startFragment(PicTextMomentFragment.class, argument);
    }

    public void openVideoMoment(UCenterStatusEntity logEntity, boolean focus) {
        Bundle argument = new Bundle();
        argument.putString("cmt_code_generator", "kugouaccount");
        argument.putString("request_children_id", Long.toString(logEntity.commentid));
        argument.putString("request_children_name", "个人中心动态详情评论");
        argument.putInt("from_type", 1);
        argument.putParcelable("zone_data_key", logEntity.toZoneBean(this.getGuestInfo()));
        argument.putBoolean("zone_show_comment_key", focus);
        // Video detail is launched through startFragmentFromRecent rather than startFragment.
        this.startFragmentFromRecent(VideoMomentFragment.class, argument);
    }

    @Override
    public void onListLoaded(MusicZoneUserInfo userInfo) {
        // Merges with the true flag, where later pages in onMoreLoaded use false.
        this.statusAdapter.mergeStatuses(userInfo.statusList, true);
        // Keeps paging on while the server gives a next page.
        if (userInfo.next != 0) {
            this.setLoadEnabled(true);
            this.statusAdapter.setLoadingFooter(true);
        } else {
            // When next is 0 only the footer is hidden; setLoadEnabled keeps its earlier value
            // here.
            this.statusAdapter.setLoadingFooter(false);
        }
        // Clears the scroll listener's loading flag, so a later scroll can ask for the next page.
        this.scrollListener.setLoading(false);

    }

    @Override
    public void onMoreLoaded(MusicZoneUserInfo userInfo) {
        // A null response or a status other than 1 counts as failure. It shows a toast, shows
        // the retry view only if nothing is on screen, and stops paging.
        if (userInfo == null || userInfo.status != 1) {
            showToast(R.string.net_error);
            if (CollectionUtils.isEmpty(this.statusAdapter.getStatuses())) {
                this.showErrorState();
            }
            this.setLoadEnabled(false);
            this.statusAdapter.setLoadingFooter(false);
            return;
        }

        // Paging continues only while the server gives a next page.
        if (!CollectionUtils.isEmpty(userInfo.statusList)) {
            this.statusAdapter.mergeStatuses(userInfo.statusList, false);
            this.scrollListener.setLoading(false);
            if (userInfo.next != 0) {
                this.setLoadEnabled(true);
                this.statusAdapter.setLoadingFooter(true);
            } else {
                this.setLoadEnabled(false);
                this.statusAdapter.setLoadingFooter(false);
            }
            this.needRefresh = false;
        } else if (CollectionUtils.isEmpty(this.statusAdapter.getStatuses())) {
            this.showLoadingState();
        } else {
            // An empty reply while entries are listed: with cursor 0 the list is replaced by an
            // empty one and the empty view shown. With a non-zero cursor, paging has reached its
            // end, so the footer is hidden and a toast is shown.
            if (this.lastEntityId == 0) {
                this.statusAdapter.setStatuses(new ArrayList<UCenterStatusEntity>());
                this.showLoadingState();
            } else {
                this.statusAdapter.setLoadingFooter(false);
                showToast("无更多内容");
            }
        }
    }


    public void onEventMainThread(PlaceholderHolder event) {
        // Only marks the list for reload. The reload happens in setUserVisibleHint the next time
        // the tab is shown.
        this.needRefresh = true;
    }

    /**
     * Ignored in guest mode. Otherwise it rebuilds the list without every entry whose statusId
     * equals the event's count, shows the empty view if none remain, and records that id as
     * deleted for this user. For example, ids [5, 9, 12] with count 9 leave [5, 12].
     */
    public void onEventMainThread(IntValueHolder intValueHolder) {
        if (intValueHolder == null || this.isGuestMode()) {
            return;
        }
        List<UCenterStatusEntity> entities = this.statusAdapter.getStatuses();
        List<UCenterStatusEntity> newEntities = new ArrayList<>();
        for (UCenterStatusEntity entity : entities) {
            if (entity.statusId != intValueHolder.count) {
                newEntities.add(entity);
            }
        }
        this.statusAdapter.setStatuses(newEntities);
        if (CollectionUtils.isEmpty(newEntities)) {
            this.showLoadingState();
        }
        UserCenterStatusHelper.addDeletedStatus(this.userId, intValueHolder.count);
    }

    public void onEventMainThread(FlowZoneHolder zeHolder) {
        if (zeHolder == null || this.statusAdapter == null) {
            return;
        }
        // Set even when flowZone is null, so the next resume redraws anyway.
        adapterDirty = true;
        if (zeHolder.flowZone != null) {
            for (UCenterStatusEntity entity : this.statusAdapter.getStatuses()) {
                // Only the first entry whose statusId matches, and only when the zone's ownerId
                // equals this fragment's user id, takes the like state, like count and play count.
                // There is no redraw here; onFragmentResume does it.
                if (entity.statusId == zeHolder.flowZone.statusId && zeHolder.flowZone.ownerId == this.getUserId()) {
                    entity.hasLike = zeHolder.flowZone.liked;
                    entity.likeCount = zeHolder.flowZone.likeCount;
                    entity.playCount = zeHolder.flowZone.playCount;
                    break;
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (!isGuestMode()) {
            // Outside guest mode, the adapter's current list is saved for this user with the false
            // flag.
            UserCenterStatusHelper.saveStatusList(this.statusAdapter.getStatuses(), false, this.userId);
        }
    }

    private void registerEventBus() {
        try {
            // Registers through EventBusKeys with this class's loader and name. An exception is
            // only printed, and the fragment then gets no event callbacks.
            EventBusKeys.register(getClass().getClassLoader(), UserCenterStatusListFragment.class.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启广播，当收到歌曲播放的广播后，
     * 调取服务获取服务，遍历数据，如果发现列表里有播放的就刷新
     */
    private void registerPlayStateReceiver() {
        // The receiver listens for play-state changes on the local broadcast channel.
        playStateReceiver = new UserCenterStatusListFragment.PlayStateReceiver(this);
        IntentFilter playStateFilter = new IntentFilter();
        playStateFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastUtils.registerLocal(playStateReceiver, playStateFilter);
    }

    /**
     * Holds the fragment through a WeakReference, so the receiver does not keep it in memory. A
     * collected or no-longer-alive fragment makes onReceive return at once.
     */
    static class PlayStateReceiver extends BroadcastReceiver {
        private WeakReference<UserCenterStatusListFragment> fragmentRef;

        public PlayStateReceiver(UserCenterStatusListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserCenterStatusListFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) return;
            if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
                String hash = PlaybackServiceUtil.getCurrentHash();
                List<UCenterStatusEntity> entities = fragment.statusAdapter.getStatuses();
                for (UCenterStatusEntity entity : entities) {
                    // TextUtils.equals is case-sensitive and only the entry's hash is lowercased,
                    // so a match needs a lowercase current hash. The first match triggers one full
                    // redraw.
                    if (entity.songInfo != null && TextUtils.equals(hash, entity.songInfo.hash.toLowerCase())) {
                        fragment.statusAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
