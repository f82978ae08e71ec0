/*
 * Shows a pull-to-refresh list of feed items from followed users and keeps it in step with the
 * publishing flow, likes, deletions and play counts. The presenter does the loading and calls back
 * into showStateView, showRefreshResult and the two footer setters, all of which act on the
 * adapter's data list and the list view's footers. One shared click listener, handed to the
 * adapter, routes every item action by view id. The EventBus handlers and the click handlers both
 * change the same adapter data list and then redraw. Views are bound in onViewCreated before the
 * first load starts, and onDestroyView releases the helpers and the logout receiver.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.friend.FollowManager;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.tip.SlideTipController;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowEditorListFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.FlowZoneAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.ShortUrlShareReporter;
import com.zaltatro.android.netmusic.discovery.flow.zone.statistics.FlowClickTask;
import com.zaltatro.android.netmusic.discovery.flow.zone.statistics.ZoneScrollListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.FlowZoneManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicEntry;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.presenter.FlowZonePresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.presenter.FlowZonePresenterImpl;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowDynamicUpdate;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowZoneState;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.ZoneRemoveEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowAddHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.setting.bootsound.event.BootSoundChangedEvent;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.PlayCountEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

/**
 * Acts as the view for the presenter, as the click target for the refresh and follow-more buttons,
 * and as the callback for playlist song loads started through NetRequestor.
 */
public class FlowZoneFragment extends DelegateFragment implements View.OnClickListener, ZonePreviewView, NetRequestor.RequestCallback {
    protected View refreshBar;
    protected View loadingBar;
    protected View contentLayout;
    protected View commonEmptyView;
    private PullToRefreshListView listView;
    private FlowZoneAdapter adapter;
    private NetRequestor playHelper;
    private FlowAddHelper zoneWidget;
    private ZoneScrollListener scrollListener;
    /**
     * Built when the fragment is constructed, before any view exists, so loads are only started
     * from onViewCreated and from user actions.
     */
    private FlowZonePresenter presenter = new FlowZonePresenterImpl(this);
    private SlideTipController refreshTipView;
    protected View loadingView;
    protected View endFooter;
    private Animation supportIconAnim;
    /**
     * Loaded in onViewCreated, shared with the adapter, and cancelled in onDestroyView.
     */
    private Animation rotateAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.kg_discovery_flow_zone, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Registration goes through EventBusKeys, and any exception is swallowed so that
            // attaching never fails because of it; once registered, the onEventMainThread methods
            // below receive events on the main thread.
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Unregisters from the default bus, so event delivery stops when the fragment detaches.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first: it sets listView, which the title tap listener reads, and
        // zoneWidget, which showStateView uses.
        initViews();
        initTitleBar();

        rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.downloading_music_rotate);
        rotateAnim.setInterpolator(new LinearInterpolator());
        // The adapter gets the shared item click listener and the rotate animation, so every
        // clickable part of a row ends up in itemClickListener.
        adapter = new FlowZoneAdapter(Glide.with(this), itemClickListener, rotateAnim);
        // On older Android versions a ListView only accepts footers added before setAdapter.
        // Adding the loading footer first makes the list wrap the adapter, so the later footer
        // adds and removes in setLoadingFooterVisible and setEndFooterVisible keep working; the
        // footer is removed again right after.
        setLoadingFooterVisible(true);
        listView.setAdapter(adapter);
        setLoadingFooterVisible(false);
        // The result is not used here, so loadZones runs whether or not a network is available.
        NetworkUtils.ensureNetworkAvailable(getContext());
        presenter.loadZones();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("关注");
        getTitleDelegate().setSearchVisible(false);
        // A multi-tap on the title jumps the list back to its first row; the null check covers
        // taps that arrive before the list exists.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (listView != null) {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                }
            }
        });
        // The title bar's share slot is reused as a follow-list button: its icon is swapped, and
        // its click is tracked and then opens the follow list instead of sharing.
        getTitleDelegate().setShareVisible(true);
        getTitleDelegate().getShareButton().setImageResource(R.drawable.kg_accounts_icon_attentionlist);
        getTitleDelegate().setShareListener(new TitleBarDelegate.ShareListener() {
            @Override
            public void onShareClick(View view) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.dogFollowingListClick).setSource(getSourcePath()+"/关注列表"));
                if (DebugLog.enabled) {
                    DebugLog.log("alex", "FlowZoneFragment -- onOkClick: " + getSourcePath());
                }
                FollowManager.getInstance().showFollowList(1, 3);
            }
        });
        // The receiver is registered here and unregistered in onDestroyView; a logout broadcast
        // closes this fragment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(logoutReceiver, intentFilter);
    }

    private void initViews() {
        listView = ((PullToRefreshListView) $(R.id.flow_list));
        this.refreshBar = $(R.id.refresh_bar);
        this.loadingBar = $(R.id.loading_bar);
        this.contentLayout = $(R.id.content_layout);
        this.commonEmptyView = $(R.id.common_empty);

        // 进行内容刷新提示
        TextView refreshTip = (TextView) $(R.id.refresh_tip);
        // Used by showRefreshResult to show a tip after a pull-to-refresh ends.
        this.refreshTipView = new SlideTipController(refreshTip);

        this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(this);
        // 进行内容显示提示
        this.$(R.id.empty).setVisibility(View.VISIBLE);
        this.$(R.id.btnFollowMore).setOnClickListener(this);
        // 进行列表暂无类容提示
        TextView showTips = (TextView) commonEmptyView.findViewById(R.id.show_tips);
        showTips.setText("你还没有关注的动态");
        showTips.setVisibility(View.VISIBLE);

        listView.setOnRefreshListener(refreshListener);
        getLoadingView().setVisibility(View.GONE);
        // Its add button is shown or hidden by showStateView.
        zoneWidget = new FlowAddHelper(this);

        // Starts presenter.refresh when the user keeps dragging at the bottom of the list, and
        // forwards every scroll event to the statistics scroll listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Bottom edge of the last visible child at the previous onScroll call; 0 means unset.
            // It is reset on idle so that each gesture starts fresh.
            private int lastBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    this.lastBottom = 0;
                }

                getScrollListener().onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // When a load is due but there is no network, the early return also skips
                // forwarding this event to the statistics listener.
                if (shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    presenter.refresh();
                }

                getScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Needs four things: the data rows, not counting headers and footers, reach the end;
            // no load is running; the last child sits inside the view; and it moved up since the
            // previous call. Example: totalItemCount 23 with 1 header and 2 footers gives 20 rows,
            // so first 15 plus 5 visible meets 20. With a height of 1000, a previous bottom of 980
            // and a current bottom of 960, the difference is -20 and it returns true.
            protected boolean shouldLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                if (!(view instanceof ListView)) {
                    return false;
                }

                ListView listView = (ListView) view;

                int itemCount = totalItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                if (itemCount <= 0 || firstVisibleItem + visibleItemCount < itemCount) {
                    return false;
                }
                //如果正在读...
                if(getLoadingView().getVisibility() == View.VISIBLE) {
                    //不读取
                    return false;
                } else {
                    View lastView = view.getChildAt(view.getChildCount() - 1);

                    if (lastView == null) {
                        return false;
                    }

                    int bottom = lastView.getBottom();

                    // The first sample after a reset only seeds lastBottom; the difference is then
                    // 0, so that call never triggers a load.
                    if (lastBottom == 0) {
                        lastBottom = bottom;
                    }
                    if (bottom <= view.getHeight()) {
                        if (bottom - lastBottom < 0) {
                            lastBottom = bottom;
                            return true;
                        }
                    }
                    lastBottom = bottom;
                    return false;
                }
            }
        });
    }

    /**
     * Only the follow-more and refresh buttons are wired to this method; item clicks go through
     * itemClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFollowMore: // 关注更多
                FragmentLauncher.startFragment(FlowEditorListFragment.class, null);
                break;
            case R.id.btn_refresh:
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    // The refresh bar retries the full load and does nothing while offline.
                    presenter.loadZones();
                }
                break;
        }
    }

    /**
     * Pulling down calls presenter.loadMore, while the scroll listener above calls
     * presenter.refresh. Pulling up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                // Without a network the pull is ended at once, so the refresh header does not stay
                // open.
                listView.onRefreshComplete();
                return;
            }
            presenter.loadMore();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * 打开歌单详情页
     */
    public void openSpecialDetail(FlowZoneBean bean) {
        // Builds the arguments for the playlist detail page; contentId is cast to int for the
        // specialid key.
        Bundle bundle = new Bundle();
        bundle.putString("title_key", bean.title);
        bundle.putString("playlist_name", bean.title);
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        bundle.putLong("list_user_id", bean.userId);
        bundle.putInt("specialid", (int) bean.contentId);
        bundle.putBoolean("from_discovery", true);
        // Runs before startFragment, so the current fragment's arguments already carry the source
        // path when the next page opens.
        appendIdentifierTitle("歌单");
        startFragment(SpecialDetailFragment.class, bundle);
    }

    public void openWebArticle(FlowZoneBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", bean.webUrl);
        appendIdentifierTitle("文章");
        startFragment(FlowSpecialWebFragment.class, bundle);
    }

    /**
     * Writes a custom source path into the current fragment's arguments and turns off title
     * appending. For "歌单" the path ends in "/我关注的/歌单"; for an empty name the ternary appends the
     * empty string itself, so the path ends at "我关注的".
     */
    public void appendIdentifierTitle(String moudleName) {
        getCurrentFragment().getArguments().putBoolean("key_identifier_append_title", false);
        String site = "乐库" + "/" + "酷狗号" + "/" + "我关注的" + (!TextUtils.isEmpty(moudleName) ? "/" + moudleName : moudleName);
        getCurrentFragment().getArguments().putString("key_custom_identifier", site);
    }

    /**
     * Shared by every row through the adapter; the bean comes from the view's kg_flow_zone_item
     * tag if present, and from its plain tag otherwise.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FlowZoneBean bean =
                    v.getTag(R.id.kg_flow_zone_item) != null ? ((FlowZoneBean) v.getTag(R.id.kg_flow_zone_item)) : ((FlowZoneBean) v.getTag());
            // Only the bean stored under the kg_flow_zone_item tag key is checked here. A view
            // carrying that key is ignored while its item has publishState > 0. Beans read from the
            // plain tag are not checked.
            if (v.getTag(R.id.kg_flow_zone_item) != null && ((FlowZoneBean) v.getTag(R.id.kg_flow_zone_item)).publishState > 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.kg_discovery_flow_list_item_play_button: // 动态评论
                case R.id.kg_flow_zone_item:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.ITEM_CLICK).setSvar1("" + bean.type).setSvar2("" + bean.contentId).setSource(getSourcePath() + "/" + bean.nickName + "/" + bean.userId));
                    appendIdentifierTitle("");
                    FlowZoneUtils.openComments(getCurrentFragment(), bean);
                    break;
                case R.id.frameLike: // 动态支持
                    // Likes are applied locally first: with likeCount 4 and liked false, a tap
                    // gives 5 and true and plays the icon animation, which only plays on like. The
                    // presenter then sends the change, the list redraws, and a FlowDynamicUpdate
                    // with code 2 tells other screens.
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
                    if (bean.liked) {
                        bean.likeCount--;
                        bean.liked = false;
                    } else {
                        bean.likeCount++;
                        bean.liked = true;
                        v.findViewById(R.id.comment_support_icon).startAnimation(getSupportIconAnim());
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedLikeClick).setSvar1("" + bean.type).setSvar2("" + bean.contentId).setSource(getSourcePath() + "/" + bean.nickName + "/" + bean.userId));
                    presenter.likeZone(bean.zoneId, bean.userId, FlowZoneUtils.buildMsgInfo(bean.type, bean.contentId, FlowZoneUtils.getContentTitle(bean)));
                    notifyDataSetChanged(adapter);
                    // 通知详情更新
                    EventBus.getDefault().post(new FlowDynamicUpdate(2, bean.type, bean.contentId, bean.likeCount, bean.liked, UserVipHelper.getLoginUserId()));
                    break;
                case R.id.frameComment: // 动态评论
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.COMMENT_CLICK).setSvar1("" + bean.type).setSvar2("" + bean.contentId).setSource(getSourcePath() + "/" + bean.nickName + "/" + bean.userId));
                    appendIdentifierTitle("");
                    FlowZoneUtils.openComments(getCurrentFragment(), bean, true);
                    break;
                case R.id.frameShare:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedShareClick).setSvar1("" + bean.type).setSvar2("" + bean.contentId).setSource(getSourcePath() + "/" + bean.nickName + "/" + bean.userId));
                    shareZoneItem(bean);
                    break;
                // A tap on the content area opens the playlist detail for type 3, the article for
                // type 5, and tries playback for any other type; the trace is only sent for types
                // 3 and 5 here.
                case R.id.specialLayout:
                    // 点击全区域
                    ItemTask task = new EasyTraceTask(FlowTraceEvent.dogMyFollowedItemClick).setSvar1("" + bean.type).setSvar2("" + bean.contentId).setSource(getSourcePath() + "/" + bean.title);
                    if (bean.type == 3) {
                        BackgroundServiceUtil.trackTask(task);
                        openSpecialDetail(bean);
                    } else if (bean.type == 5) {
                        BackgroundServiceUtil.trackTask(task);
                        openWebArticle(bean);
                    } else handleItemPlay(v, bean);
                    break;
                // Avatar, name and publish time all open the same user page with the same three
                // extras.
                case R.id.userImg:
                case R.id.userName:
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", bean.userId);
                    bundle.putString("guest_nick_name", bean.nickName);
                    bundle.putString("guest_pic", bean.userAvatar);
                    NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) FlowZoneFragment.this, bundle);
                    break;
                case R.id.btnPlay: // 动态播放
                    handleItemPlay(v, bean);
                    break;
                case R.id.pubTime:
                    Bundle b = new Bundle();
                    b.putLong("guest_user_id", bean.userId);
                    b.putString("guest_nick_name", bean.nickName);
                    b.putString("guest_pic", bean.userAvatar);
                    NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) FlowZoneFragment.this, b);
                    break;
                case R.id.frameSend:
                    // Marks the local item for resending and sets publishState to 2. After that,
                    // the publishState check at the top ignores further clicks on views tagged
                    // with this item.
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
                    FlowZoneManager.getInstance().markSending(bean.localId);
                    bean.publishState = 2;
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.frameDelete: // 删除动态
                    // The item is removed from the publish manager and from the adapter by
                    // localId, then checkEmpty switches to the empty view if this was the last
                    // row.
                    FlowZoneManager.getInstance().removeZone(bean.localId);
                    adapter.removeData(bean);
                    adapter.notifyDataSetChanged();
                    checkEmpty();
                    break;
            }
        }
    };

    /**
     * Loaded once against the application context and then reused for every like.
     */
    private Animation getSupportIconAnim() {
        if (supportIconAnim == null) {
            supportIconAnim = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.kg_comment_support_icon_scale);
        }
        return supportIconAnim;
    }

    private void shareZoneItem(FlowZoneBean bean) {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
        // Needs a network; the share data carries this page's source path.
        ShareHelper.shareEntity(getActivity(), FlowZoneUtils.buildShareData(bean, getSourcePath()),
                1);
    }

    /**
     * Matches on zoneId, unlike the FlowZoneState handler, which matches on localId. The break
     * right after the removal stops the for-each from touching the changed list, which would
     * otherwise throw ConcurrentModificationException. Null events and ids of 0 or below are
     * ignored.
     */
    public void onEventMainThread(ZoneRemoveEvent event) {
        if (event == null || event.zoneId <= 0) return;
        for (FlowZoneBean zone : adapter.getDataList()) {
            if (zone.zoneId == event.zoneId) {
                adapter.getDataList().remove(zone);
                notifyDataSetChanged(adapter);
                checkEmpty();
                break;
            }
        }
    }

    /**
     * Only acts when the adapter is empty: it shows the empty view and drops the end footer. A
     * non-empty list keeps its current state.
     */
    public void checkEmpty() {
        if (adapter.getCount() == 0) {
            showStateView(1);
            if (endFooter != null) {
                ((ListView) listView.getRefreshableView()).removeFooterView(endFooter);
            }
        }
    }

    /**
     * The beans were already changed by whoever posted the update, so only a redraw is needed
     * here.
     */
    public void onEventMainThread(FlowDynamicUpdate event) {
        notifyDataSetChanged(adapter);
    }

    public void onEventMainThread(PlayCountEvent event) {
        // Only events with a positive id and type 1 are handled.
        if (event.id > 0 && event.type == 1) {
            // The share report goes out for every matching event, even when no row in this list
            // has that id.
            ShortUrlShareReporter.reportShareAsync(event.id);

            // Only the first row with a matching zoneId gets its playCount raised, is traced, and
            // is announced with a FlowDynamicUpdate with code 3.
            for (FlowZoneBean zone : adapter.getDataList()) {
                if (zone.zoneId == event.id) {
                    zone.playCount ++;
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.DYNAMIC_PLAY).setFt(PlayCountEvent.getChannelName(event.channel)).setSvar1("" + zone.type).setSvar2("" + zone.contentId).setSource(getSourcePath() + "/" + zone.nickName + "/" + zone.userId));
                    EventBus.getDefault().post(new FlowDynamicUpdate(3, zone.type, zone.contentId, zone.viewCount));
                    break;
                }
            }
        }
    }
    
    /**
     * Type 7 items are single songs, played or toggled here; type 3 items are playlists, loaded
     * through NetRequestor. Any other type does nothing.
     */
    private void handleItemPlay(final View playButton, final FlowZoneBean bean) {
        if (bean.type == 7) {
            // When the item's file is already the current song, the tap toggles between pause and
            // play instead of starting it again.
            if (PlaybackServiceUtil.isCurrentSong(bean.songFile)) {
                // 当前歌曲：播放中则暂停
                if (PlaybackServiceUtil.isPlaying()) PlaybackServiceUtil.pause();
                else PlaybackServiceUtil.play();
            } else {
                // The first availability check passes false. Only when it fails and the file is
                // not found by ScanUtil is the check repeated with true; otherwise playback starts
                // once the fly animation ends.
                if (!MusicZoneUtils.checkAvailable(this.getContext(), false) && !ScanUtil.hasLocalFileEntry(bean.songFile)) {
                    MusicZoneUtils.checkAvailable(getContext(), true);
                } else {
                    // 动画结束后进行播放
                    FlyAnimationUtil.flyFromCenterX(getContext(), playButton, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            try {
                                PlaybackServiceUtil.playFile(getContext(), bean.songFile, true, getSourcePath(), getContext().getMusicFeesDelegate());
                            } catch (CommonException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else if (bean.type == 3) {
            if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
            // Created once and released in onDestroyView; its loaded songs come back through
            // onPlaylistSongsLoaded.
            if (playHelper == null) {
                playHelper = new NetRequestor(getCurrentFragment(), this, getSourcePath());
            }
            String title = getSourcePath() + "/" + bean.title;
            playHelper.setPendingTitle(title);
            playHelper.clickPlaylistWithSource(playButton, bean.userId, (int) bean.contentId, "");
            BackgroundServiceUtil.trackTask(new FlowClickTask(getContext(), FlowTraceEvent.PLAYLIST_PLAY_CLICK).setSpecialId("" + bean.contentId)
                    .setSource(title));
        }
    }

    public void onEventMainThread(FlowZoneState event) {
        if (event == null) return;
        if (DebugLog.enabled) {
            DebugLog.log("mira", "zone event " + event.getZoneModel().toString());
        }

        // Event ids are matched against localId, not zoneId. Each index maps to a publishState: 0
        // inserts once at the top, 3 sets 3 and deletes, 2 sets 1, 5 sets 4, and 1 sets 2. Indexes
        // 5 and 1 also copy the zone type. Any other index is ignored.
        DynamicEntry zone = event.getZoneModel();
        final FlowZoneBean existBean = findBeanById(event.getZoneId());
        if (event.getIndex() == 0) {
            if (existBean == null) {
                // When the list is empty, the empty view is swapped for the content layout before
                // the first item is inserted at the top.
                if (adapter.getCount() == 0) showStateView(3);
                adapter.addData(0, zone.toFlowZone());
                // Attaching the adapter again resets the list to its first row, so the new item at
                // index 0 is in view.
                listView.setAdapter(adapter);
            }
        } else if (event.getIndex() == 3) {
            if (existBean != null) {
                existBean.publishState = 3;
                adapter.notifyDataSetChanged();
            }
            // The delete request goes out even when no matching row is in the list.
            presenter.deleteZone(event.getZoneId());
        } else if (event.getIndex() == 2) {
            if (existBean != null) {
                existBean.publishState = 1;
                adapter.notifyDataSetChanged();
            }
        } else if (event.getIndex() == 5) {
            if (existBean != null) {
                existBean.publishState = 4;
                existBean.zoneType = event.getZoneType();
                adapter.notifyDataSetChanged();
            }
        } else if (event.getIndex() == 1) {
            if (existBean != null) {
                existBean.publishState = 2;
                existBean.zoneType = event.getZoneType();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 移除所有处于发送状态的动态
     * @param event
     */
    public void onEventMainThread(BootSoundChangedEvent event) {
        Iterator<FlowZoneBean> iterator = adapter.getDataList().iterator();
        while (iterator.hasNext()) {
            FlowZoneBean zone = iterator.next();
            if(zone.publishState>0){
                iterator.remove();
            }
        }
        notifyDataSetChanged(adapter);
        checkEmpty();
    }

    @Override
    public String getSourcePath() {
        return "/乐库/酷狗号/我关注的";
    }
    
    /**
     * Linear scan that matches on localId and returns the first hit, or null when there is none.
     */
    private FlowZoneBean findBeanById(long id) {
        for (FlowZoneBean item: adapter.getDataList()) {
            if (item.localId == id) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * State 0 shows the loading bar, 1 the empty view, 2 the refresh bar and 3 the content; any
     * other value hides all four. The add button is shown only for 1 and 3.
     */
    @Override
    public void showStateView(int state) {
        loadingBar.setVisibility(state==0?View.VISIBLE:View.GONE);
        refreshBar.setVisibility(state==2?View.VISIBLE:View.GONE);
        contentLayout.setVisibility(state==3?View.VISIBLE:View.GONE);
        commonEmptyView.setVisibility(state==1?View.VISIBLE:View.GONE);
        zoneWidget.setShowAddButton(state==3 || state==1);
    }

    @Override
    public FlowZoneAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showRefreshResult(int count) {
        listView.onRefreshComplete();
        refreshTipView.showText(count == 0 ? "没有新内容" : String.format("更新%d条内容", count));
    }

    /**
     * The same lazily made view is added and removed each time. Its visibility is what
     * shouldLoadMore reads to tell whether a load is running.
     */
    @Override
    public void setLoadingFooterVisible(boolean visible) {
        if (visible) {
            ((ListView)listView.getRefreshableView()).addFooterView(getLoadingView());
            getLoadingView().setVisibility(View.VISIBLE);
            LoadingManager.getInstance().startLoading(getLoadingView(),
                    R.id.scanning_img);
        } else {
            getLoadingView().setVisibility(View.GONE);
            ((ListView)listView.getRefreshableView()).removeFooterView(getLoadingView());
        }
    }

    @Override
    public void setEndFooterVisible(boolean visible) {
        if (!visible) return;
        if (endFooter == null) {
            endFooter = getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
            TextView footText = (TextView)endFooter.findViewById(R.id.list_size_text);
            footText.setText("没有更多了...");
        } else {
            ((ListView) listView.getRefreshableView()).removeFooterView(endFooter);
        }
        ((ListView) listView.getRefreshableView()).addFooterView(endFooter);
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] results, long specialId, int specialType) {
        if (results != null && results.length > 0) {
            PlaybackServiceUtil.playAll(getActivity(), results, -1, -3L, getPagePath(), getContext().getMusicFeesDelegate(), specialId, specialType);
        }
    }

    @Override
    public void onSongsLoaded(KGSong[] results) {

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int position, int totalCount, Channel curRadio) {

    }

    /**
     * Inflated once with no parent, so setLoadingFooterVisible can attach and detach it as a
     * footer.
     */
    protected View getLoadingView() {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.loading_layout2, null);
        }
        return loadingView;
    }

    /**
     * Created on first use by the scroll handler; onDestroyView releases it only if it exists.
     */
    public ZoneScrollListener getScrollListener() {
        if (this.scrollListener == null) {
            scrollListener = new ZoneScrollListener();
        }
        return scrollListener;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().getShareButton().setImageResource(R.drawable.kg_accounts_icon_attentionlist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(playHelper != null) {
            playHelper.release();
        }
        presenter.cancelRequests();
        if(zoneWidget != null) {
            zoneWidget.release();
        }
        if(scrollListener != null){
            scrollListener.release();
        }
        rotateAnim.cancel();
        BroadcastUtils.unregisterReceiver(logoutReceiver);
    }

    /**
     * Only reacts to the logout action it was registered for and closes this fragment.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                FlowZoneFragment.this.finish();
            }
        }
    };
}
