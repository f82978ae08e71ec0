/*
 * Drives the sliding play-queue panel attached to the playing bar: it wires the panel's buttons,
 * list clicks and drag-to-reorder, loads song, FM and group-listening queues into their adapters,
 * and opens a queued song's source list. The constructor builds the views and a QueueController,
 * then initQueueBar installs every listener and setupSpotter starts the dot spotter. setActivity
 * must be called before share, add-to-list or clear is used, since those paths use the stored
 * activity. Queue data reaches the panel through updateQueue or the spotter's song-selected
 * callback, and both end in loadQueue or loadKuqunQueue. A drag only reorders the adapter's list;
 * the service queue changes when Finish is pressed, and onDestroy unregisters the spotter and
 * releases the layout and controller.
 */
package com.zaltatro.android.app.additionalui.queue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.additionalui.queue.util.QueueIndexHelper;
import com.zaltatro.android.app.additionalui.queue.util.QueueState;
import com.zaltatro.android.app.additionalui.playingbar.PlayingBarManager;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.LastPlayableQueueController;
import com.zaltatro.android.app.player.domain.queue.FmQueueAdapter;
import com.zaltatro.android.app.player.domain.queue.PlayQueueAdapter;
import com.zaltatro.android.app.player.domain.queue.QueueListSlidingLayout;
import com.zaltatro.android.app.player.domain.queue.QueueSaveHelper;
import com.zaltatro.android.app.player.view.GuidePlayerQueueSpotter;
import com.zaltatro.android.app.player.view.PlayerQueueSpotter;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.kuqun.model.SongState;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.filemanager.service.util.IndexHolder;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.ProgramEntry;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.EasyTraceReporter;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlayQueueBar {
    private Context context;
    private QueueViews queueViews;
    private AbsBaseActivity activity;
    /**
     * Stays null until setupSpotter runs; stopSpotter, setSpotterEnabled, startSpotterIf and
     * onDestroy check for null, but applySkin does not.
     */
    private LastPlayableQueueController queueSpotterHelper = null;
    /**
     * Owns the playback-side work for the panel: item plays, FM channel and program state, and the
     * delayed refreshes that setProgress schedules.
     */
    private QueueController playbackHandler;
    PlayQueueAdapter queueAdapter;
    FmQueueAdapter fmQueueAdapter;
    /**
     * Last title passed to updateQueue, reused when the spotter or a queue clear reloads the list
     * without a title of its own.
     */
    String queueTitle;
    private Resources resources;
    /**
     * Set by each drop (1 for an unmoved item, 2 for a move down, 0 for a move up) and read by the
     * Finish button to decide whether the reordered list is pushed back to the service.
     */
    private QueueState dragOrderState = new QueueState();
    /**
     * Queue panel height in pixels, read once from the dimension resource at construction.
     */
    public float queueHeight;
    /**
     * Uncollected-state FM icon, tinted with the current skin colour; applySkin re-tints it and
     * the collect button switches back to it when a channel is uncollected.
     */
    private Drawable fmCollectIcon;
    PlayingBarManager playbarListener;


    /**
     * The controller is created before initQueueBar because the listeners installed there reach it
     * through playbackHandler.
     */
    public PlayQueueBar(Context context, Looper looper) {
        this.context = context;
        this.resources = context.getResources();
        queueViews = new PlayerQueueView(context);
        this.playbackHandler = new QueueController(context, this, looper);
        queueHeight = this.context.getResources().getDimension(R.dimen.player_queue_height_2);
        initQueueBar();
    }

    /**
     * The activity is also handed to the controller; the share, add-to-list and clear-queue paths
     * use it.
     */
    public void setActivity(AbsBaseActivity activity) {
        this.activity = activity;
        playbackHandler.setActivity(activity);
    }

    public void setPlaybarListener(PlayingBarManager playbarListener) {
        this.playbarListener = playbarListener;
    }

    /**
     * Listeners are installed before setupSpotter, and the sliding layout is given queueAdapter
     * before initViews and refreshList so its first list build has an adapter.
     */
    private void initQueueBar() {
        // The icon is tinted once here and again in applySkin, so a skin change also recolours a
        // drawable that is already showing.
        fmCollectIcon = resources.getDrawable(R.drawable.fm_playing_queue_uncollect_icon);
        fmCollectIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
        queueViews.getButton().setImageDrawable(fmCollectIcon);
        // A tap on the panel's image view closes the queue.
        queueViews.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQueue();
            }
        });

        // A single tap on the spotter area closes the queue; any other touch goes to the switcher,
        // whose handleTouch result decides whether the event is consumed.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                closeQueue();
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
        queueViews.getGuideSpotter().setSpotterLayoutOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                queueViews.getSwitcher().onTouchEvent(event);
                return queueViews.getSwitcher().handleTouch(event);
            }
        });
        // Reorders only the adapter's own list; the service keeps its order until Finish pushes
        // it. Drops are ignored while a group-listening queue plays or the bar is in that mode.
        queueViews.getListView().setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (PlaybackServiceUtil.isKuqunPlaying() || playbarListener.isKuqunMode())
                    return;
                if (from == to) {
                    dragOrderState.setState(1);
                    return;
                }
                // Moving down inserts one past the target before removing the source, because the
                // removal then shifts the target back by one. Example: [a,b,c,d,e], from 1 to 3:
                // add b at 4 gives [a,b,c,d,b,e]; remove index 1 gives [a,c,d,b,e], with b at 3.
                if (from < to) {
                    queueAdapter.getDataList().add(to + 1, queueAdapter.getItem(from));
                    queueAdapter.getDataList().remove(from);
                    dragOrderState.setState(2);
                } else {
                    queueAdapter.getDataList().add(to, queueAdapter.getItem(from));
                    queueAdapter.getDataList().remove(from + 1);
                    dragOrderState.setState(0);
                }
                // The playing song may have moved, so its highlighted row is found again by hash
                // in the reordered list.
                final int queueIndex = findQueueIndex(PlaybackServiceUtil.getCurrentHash());
                queueAdapter.setSelectedPosition(queueIndex);
                queueAdapter.setEditing(true);
                queueAdapter.notifyDataSetChanged();
            }
        });
        // While a drag runs, Finish is made unclickable so the order cannot be committed with a
        // row in mid-move.
        queueViews.getListView().setDragActionListener(new DragSortListView.DragActionListener() {
            @Override
            public void onStopDrag() {
                queueViews.getSlidingLayout().setBtnFinishClickable(true);
                // The scroll position is stored when the drag ends so the list can reopen at the
                // same place.
                saveScrollPosition();
            }

            @Override
            public void onStartDrag(int position) {
                queueViews.getSlidingLayout().setBtnFinishClickable(false);
                ListView list = queueViews.getListView();
                if (list == null || queueViews.getSlidingLayout().listAdapter == null) {
                    return;
                }
                // The drag position is an adapter index; adding the header count gives the list
                // position, and subtracting the first visible position gives the child index.
                // Example: 1 header, position 4, first visible 2: child 3.
                int listPosition = position + list.getHeaderViewsCount();
                View child = list.getChildAt(listPosition - list.getFirstVisiblePosition());
                if (child == null) return;
                // Starting a drag goes through the long-click listener, so it enters edit mode
                // with the same checks as a long press.
                list.getOnItemLongClickListener().onItemLongClick(list, child,
                        listPosition, queueViews.getSlidingLayout().listAdapter.getItemId(position));
            }
        });

        queueAdapter = new PlayQueueAdapter(this.context,
                new PlayQueueAdapter.DownloadListener2() {
                    @Override
                    public void onDownloadClick(KGMusicWrapper wrapper) {
                        playbackHandler.playWrapper(wrapper);
                    }
                }
                , new PlayQueueAdapter.SourceListener() {
            @Override
            public void onSourceClick(final KGMusicWrapper wrapper) {
                // The panel starts to close first; the source page opens 200 ms later, posted on
                // the sliding layout.
                closeQueue();
                queueViews.getSlidingLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openWrapperSource(wrapper);
                    }
                }, 200);
            }
        });

        fmQueueAdapter = new FmQueueAdapter(context);


        // The panel starts hidden; isShowing tracks this visibility, so openQueue is the only way
        // it becomes visible here.
        queueViews.getSlidingLayout().setVisibility(View.GONE);
        queueViews.getSlidingLayout().setQueueAdapter(queueAdapter);
        queueViews.getSlidingLayout().initViews();
        queueViews.getSlidingLayout().refreshList();
        queueViews.getSlidingLayout().initListeners();
        queueViews.getSlidingLayout().setHighlight(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        queueViews.getSlidingLayout().setAddToListClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueueSaveHelper.getInstance(activity).startSave();
            }
        });
        queueViews.getSlidingLayout().setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the service's current queue, not the adapter's possibly reordered copy;
                // an empty or null queue shares nothing.
                KGMusicWrapper[] in = PlaybackServiceUtil.getQueue();
                if (in == null || in.length < 1) {
                    return;
                }
                ArrayList<KGMusicWrapper> list = new ArrayList<>();
                int num = in.length;
                // i is raised after each wrapper, so the loop breaks after the 500th wrapper: 1 +
                // 500 > 500. At most the first 500 are examined.
                int i = 1;
                for (KGMusicWrapper w : in) {
                    if (!SpecialSongHelper.isSpecialWrapper(w)) {
                        list.add(w);
                        // num counts down for each shareable wrapper, so it still equals in.length
                        // only when none was kept.
                        num--;
                    }
                    if (++i > 500) {
                        break;
                    }
                }

                if (num == in.length) {
                    ToastUtils.show(context, R.string.viper_special_format_operation_not_support);
                    return;
                }
                // The first non-special wrapper's display name becomes the share title.
                KGMusicWrapper wrapper = list.get(0);
                String sIdx1 = null, sIdx2 = null;
                // Both source ids stay null unless activity, its delegate and its current fragment
                // all exist; the main id then depends on whether the player fragment is showing.
                if (activity != null) {
                    ViewPagerFrameworkDelegate pagerDelegate = activity.getDelegate();
                    if (pagerDelegate != null) {
                        AbsFrameworkFragment fragment = pagerDelegate.getCurrentFragment();
                        if (fragment != null) {
                            sIdx1 = fragment.isPlayerFragmentShowing() ? "16" : "17";
                            sIdx2 = "9";
                        }
                    }
                }
                CounterSignSharer.shareMusicWrappers(activity, list,
                        ShareHelper.buildMyPlaylistShareList(activity, resources.getString(R.string.ku_playable_queue),
                                wrapper.getDisplayName(), null, 0L, 0, "", 0,
                                !UserVipHelper.hasLoginUser() ? resources.getString(R.string.ku_user_name_guest) :
                                        UserVipHelper.getNickname()).setSourceId(sIdx1).setSubSourceId(sIdx2), null);
            }
        });
        queueViews.getSlidingLayout().setModeClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (DebugLog.isDebug) DebugLog.e("asmith", "播放bar播放模式点击统计");
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYBAR_PLAY_MODE_CLICK));
                        // The play mode is switched by broadcast to the music service, and the
                        // button is disabled for 400 ms so quick repeated taps do not switch it
                        // several times.
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode");
                        BroadcastUtils.send(intent);
                        ViewUtils.disableTemporarily(v, 400);
                    }

                }

        );

        queueViews.getSlidingLayout().setCleanClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (DebugLog.isDebug) DebugLog.e("asmith", "播放bar清空点击统计");
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYBAR_CLEAR_QUEUE_CLICK));
                        // Only opens a confirmation; the queue is cleared in the dialog's confirm
                        // handler.
                        confirmClearQueue();
                    }

                }

        );

        queueViews.getSlidingLayout().setCollectClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collection state is read for the controller's channel id but written for
                        // the current radio; each branch also swaps the button icon, shows a toast
                        // and sends a trace event.
                        if (FmModuleHelper.isCollected(playbackHandler.channelId)) {
                            FmModuleHelper.setCollected(FmModuleHelper.getCurrentRadio(), false, 0);
                            queueViews.getButton().setImageDrawable(fmCollectIcon);
                            Toast.makeText(context, R.string.fm_collect_cancel_tip, Toast.LENGTH_SHORT).show();
                            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.FM_BAR_UNCOLLECT));
                            if (DebugLog.isDebug) DebugLog.e("jdoe_fm", "fm bar::uncollect");
                        } else {
                            FmModuleHelper.setCollected(FmModuleHelper.getCurrentRadio(), true, 0);
                            queueViews.getButton().setImageResource(R.drawable.fm_playing_queue_collect_icon);
                            Toast.makeText(context, R.string.fm_collect_success_tip, Toast.LENGTH_SHORT).show();
                            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.FM_BAR_COLLECT));
                            if (DebugLog.isDebug) DebugLog.e("jdoe_fm", "fm bar::collect");
                        }

                    }

                }

        );

        queueViews.getSlidingLayout().setFmRefreshClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshFmQueue();
                    }
                }

        );

        queueViews.getSlidingLayout().setFinishClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DebugLog.isDebug) DebugLog.e("jdoe", "播放队列自定义顺序后点击完成");
                        // Leaves edit mode. When the drag state shows a move, the reordered
                        // wrappers replace the service queue and the playing position is set to
                        // the song's new index, computed from the adapter before the push.
                        queueAdapter.setActionsHidden(false);
                        if (queueAdapter.isEditing()) {
                            queueAdapter.clearAllFlags();
                        }
                        final int queueIndex = findQueueIndex(PlaybackServiceUtil.getCurrentHash());
                        if (!dragOrderState.isNormalState()) {
                            PlaybackServiceUtil.appendQueue(queueAdapter.getWrappers(), true);
                            PlaybackServiceUtil.setQueuePosition(queueIndex);
                        }
                        // The queue-changed broadcast goes out on every Finish, even when nothing
                        // moved.
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.queuechanged"));
                    }
                }

        );
        queueViews.getSlidingLayout().setOpenMusicClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EasyTraceReporter.reportEvent(false, 2, "");
                        // The order button leads to a coupon web page when a coupon is stored,
                        // otherwise to the default VIP info page.
                        if (SettingPreferences.getInstance().hasCoupon()) {
                            //设置有优惠券,跳转到优惠券页
                            KugouWebUtils.startWebActivity(v.getContext(), 60, "播放", "coupon");
                        } else {
                            NavigationUtils.startHiFiVipInfoDefault(v.getContext());
                        }
                    }
                }
        );

        queueViews.getSlidingLayout().setQueueItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (PlaybackServiceUtil.isKuqunPlaying() || playbarListener.isKuqunMode()) {
                            return;
                        }
                        // Rows cannot be played while actions are hidden, which is the drag/edit
                        // state.
                        if (queueAdapter.getActionsHidden()) {
                            // if dragging, disable album play
                            return;
                        }
                        playbackHandler.onPlayItemClicked(parent, position);
                    }
                }
        );

        queueViews.getSlidingLayout().setQueueItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Edit mode cannot start while FM buffers, radio plays, or a
                        // group-listening queue plays or is active; returning false leaves the
                        // click unhandled.
                        if (KGFmPlaybackServiceUtil.isKGFmBuffering() ||
                                PlaybackServiceUtil.isRadioPlaying() ||
                                PlaybackServiceUtil.isKuqunPlaying() ||
                                playbarListener.isKuqunMode()
                                )
                            return false;
                        if (queueAdapter.getActionsHidden()) {
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.PLAYBAR_QUEUE_LONG_CLICK).setSource("播放条"));
                        }
                        // Hiding row actions marks edit mode, which isInEditMode, the item click
                        // guard and closeQueue all read.
                        queueAdapter.setActionsHidden(true);
                        queueViews.getSlidingLayout().enterDragMode();
                        queueAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
        );
        setupSpotter();
    }

    /**
     * 打开歌曲的来源列表
     *
     * @param wrapper 该MusicWrapper会根据其数据类型，打开其所对应的UI列表
     */
    private void openWrapperSource(KGMusicWrapper wrapper) {
        // Dispatches on the wrapper's source type; types not listed below open nothing. Where the
        // matching page is already current, the same source reuses it and a different one opens a
        // new instance.
        final int type = wrapper.getSourceType();
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        switch (type) {
            case 1017: {
                long albumId = 0;
                // A non-zero numeric album id wins; otherwise a non-empty string id is parsed, and
                // with neither the id stays 0.
                if (0 != wrapper.getSourceInfo().getAlbumId()) {
                    albumId = wrapper.getSourceInfo().getAlbumId();
                } else if (!TextUtils.isEmpty(wrapper.getSourceInfo().getAlbumIdString())) {
                    albumId = Long.valueOf(wrapper.getSourceInfo().getAlbumIdString());
                }
                Bundle arguments = new Bundle();
                arguments.putInt("albumid", (int) albumId);
                arguments.putString("mTitle", wrapper.getSourceInfo().getAlbumName());
                arguments.putString("mTitleClass", wrapper.getSourceInfo().getAlbumName());
                arguments.putString("singer", wrapper.getSourceInfo().getSingerName());
                arguments.putInt("singerid", (int) wrapper.getSourceInfo().getSingerId());
                arguments.putString("imageurl", wrapper.getSourceInfo().getImageUrl());
                arguments.putString("from", "linksource");
                if (fragment != null && fragment instanceof AlbumDetailFragment && fragment instanceof LocationViewDelegate.LocationViewHost) {
                    AlbumDetailFragment fragment1 = (AlbumDetailFragment) fragment;
                    // On the same album page with the same id, the page is asked to locate the
                    // item instead of opening again.
                    if (albumId != fragment1.getAlbumId()) {
                        arguments.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(AlbumDetailFragment.class, arguments);
                    } else {
                        fragment1.onLocationClick((View) null);
                    }
                } else {
                    FragmentLauncher.startFragment(AlbumDetailFragment.class, arguments);
                }
            }
            break;

            case 1008:
            case 1009:
            case 1010:
            case 1011: {
                // The bundle comes from buildSourceBundle, which fills list and owner fields from
                // the wrapper and the login user.
                Bundle arguments = buildSourceBundle(wrapper);
                // The same playlist already on screen stays (its cover is passed no new picture,
                // as for the guest list below); a different playlist opens a new instance.
                if (fragment != null && fragment instanceof MyCloudMusicListFragment) {
                    MyCloudMusicListFragment fragment1 = (MyCloudMusicListFragment) fragment;
                    if (wrapper.getSourceInfo().getPlaylistId() == fragment1
                            .getPlaylistId()) {
                        fragment1.setCoverBitmap(null);
                    } else {
                        arguments.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(MyCloudMusicListFragment.class, arguments);
                    }
                } else {
                    FragmentLauncher.startFragment(MyCloudMusicListFragment.class, arguments);
                }
            }
            break;
            // A playlist owned by another user opens a guest list page; the same playlist already
            // shown keeps its page and gets no new header picture.
            case 1012: {
                Bundle arguments = new Bundle();
                arguments.putInt("playlist_id", wrapper.getSourceInfo().getPlaylistId());
                arguments.putLong("list_user_id", wrapper.getSourceInfo().getListUserId());
                arguments.putLong("userid", wrapper.getSourceInfo().getListUserId());
                arguments.putString("list_user_name", wrapper.getSourceInfo().getSingerName());
                arguments.putInt("source_type", 0);
                arguments.putInt("list_source", wrapper.getSourceInfo().getListSource());
                arguments.putString("list_user_pix_path", wrapper.getSourceInfo().getListImg());
                arguments.putString("playlist_name", wrapper.getSourceInfo().getListName());
                arguments.putString("from", "linksource");
                arguments.putString("global_collection_id", wrapper.getSourceInfo().getGlobalCollectionId());
                if (fragment != null && fragment instanceof GuestCloudMusicListFragment) {
                    GuestCloudMusicListFragment fragment1 = (GuestCloudMusicListFragment) fragment;
                    if (wrapper.getSourceInfo().getPlaylistId() == fragment1
                            .getPlaylistId()) {
                        fragment1.setHeadBitmap(null);
                    } else {
                        arguments.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(GuestCloudMusicListFragment.class, arguments);
                    }
                } else {
                    FragmentLauncher.startFragment(GuestCloudMusicListFragment.class, arguments);
                }
            }

            break;
            case 1013: {
                Bundle arguments = new Bundle();
                arguments.putInt("list_id", wrapper.getSourceInfo().getSpecialId());
                arguments.putInt("source_type", 3);
                arguments.putLong("list_user_id", wrapper.getSourceInfo().getListUserId());
                arguments.putInt("specialid", wrapper.getSourceInfo().getSpecialId());
                arguments.putString("global_collection_id", wrapper.getSourceInfo().getGlobalCollectionId());
                arguments.putInt("list_type", 1);
                arguments.putString("from", "linksource");
                if (fragment != null && fragment instanceof SpecialDetailFragment && fragment instanceof LocationViewDelegate.LocationViewHost) {
                    SpecialDetailFragment fragment1 = (SpecialDetailFragment) fragment;
                    // A new page opens only when both the special id differs and the page tag
                    // differs from the global collection id; if either matches, the current page
                    // locates the item. Example: same id, different tag: locate.
                    if (fragment1.getSpecialId() != wrapper.getSourceInfo().getSpecialId()
                            && !TextUtils.equals(fragment1.getSpecialTag(), wrapper.getSourceInfo().getGlobalCollectionId())) {
                        arguments.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(SpecialDetailFragment.class, arguments);
                    } else {
                        fragment1.onLocationClick((View) null);
                    }
                } else {
                    FragmentLauncher.startFragment(SpecialDetailFragment.class, arguments);
                }
            }
            break;
        }
    }

    @NonNull
    private Bundle buildSourceBundle(KGMusicWrapper wrapper) {
        Bundle arguments = new Bundle();
        arguments.putInt("list_id", wrapper.getSourceInfo().getListId());
        arguments.putInt("create_list_id", wrapper.getSourceInfo().getListId());
        arguments.putInt("cloudListId", wrapper.getSourceInfo().getPlaylistId());
        arguments.putLong("cloudUserId", UserVipHelper.getLoginUserId());
        arguments.putInt("source_type", 0);
        arguments.putLong("list_user_id", wrapper.getSourceInfo().getListUserId());
        arguments.putInt("playlist_id", wrapper.getSourceInfo().getPlaylistId());
        arguments.putInt("list_type", wrapper.getSourceInfo().getListType());
        // List type 0 takes the owner picture path and name from the logged-in user; other types
        // get an empty path and the source's singer name.
        if (wrapper.getSourceInfo().getListType() == 0) {
            arguments.putString("list_user_pix_path", CommonSettingPrefs.getInstance().getUserImageSavePath());
            arguments.putString("list_user_name", UserVipHelper.getNickname());
        } else {
            arguments.putString("list_user_pix_path", "");
            arguments.putString("list_user_name", wrapper.getSourceInfo().getSingerName());
        }
        arguments.putString("playlist_name", wrapper.getSourceInfo().getListName());
        arguments.putInt("list_source", wrapper.getSourceInfo().getListSource());
        arguments.putInt("musiclib_id", wrapper.getSourceInfo().getMusicLibId());
        arguments.putString("from", "linksource");
        arguments.putString("global_collection_id", wrapper.getSourceInfo().getGlobalCollectionId());
        return arguments;
    }

    // 设置圆点滚动栏队列信息
    public void setupSpotter() {
        // The spotter controller drives the switcher and registers on the event bus here;
        // onDestroy unregisters it.
        queueSpotterHelper = new LastPlayableQueueController(queueViews.getSwitcher(), false);
        PlayerQueueSpotter spotter = queueViews.getSpotter();
        if (spotter instanceof GuidePlayerQueueSpotter) {
            ((GuidePlayerQueueSpotter) spotter).setSkinEnabled(true);
        }
        // Dots are 6 in size with 6 between them.
        spotter.setCommonDotSize(6.0f);
        spotter.setDotInterval(6.0f);
        queueSpotterHelper.setQueueSpotter(spotter);
        queueSpotterHelper.registerEventBus();
        queueSpotterHelper.setOnQueueListener(queueSpotterHelper.new QueueEventListener() {

            @Override
            public void onQueueSongSelected(KGMusicWrapper[] in, int index) {
                // Out-of-range or null selections are ignored; a valid one leaves edit mode, drops
                // move marks and reloads the list with the last title and the chosen index.
                if (in == null || index < 0 || index >= in.length)
                    return;
                queueAdapter.setMovePositions(null);
                queueAdapter.setActionsHidden(false);
                loadQueue(queueTitle, in, index);
            }
        });
    }

    // 停止圆点滚动
    public void stopSpotter() {
        if (queueSpotterHelper != null)
            queueSpotterHelper.stopScrolling();
    }

    // 记录队列列表的滚动位置
    private void saveScrollPosition() {
        // Index 0 holds the first visible list position and index 1 the first child's top offset
        // in pixels, left 0 when no child is laid out.
        int[] position = new int[2];
        position[0] = queueViews.getListView().getFirstVisiblePosition();
        if (queueViews.getListView().getChildAt(0) != null) {
            View firstView = queueViews.getListView().getChildAt(0);
            position[1] = firstView == null ? 0 : firstView.getTop();
        }
        if (DebugLog.isDebug) {
            DebugLog.d("qrs log 打开播放队列记录位置"
                    + position[0] + " " + position[1]);
        }
        // The saved pair goes to the sliding layout's list adapter, which restores the scroll when
        // the list reopens.
        queueViews.getSlidingLayout().listAdapter.setScrollPosition(position);
    }

    public View getQueueLayout() {
        return queueViews.getSlidingLayout();
    }

    public void pauseQueue() {
        // Pausing resets the controller's channel state; the list itself is untouched.
        playbackHandler.resetChannel();
    }

    // 酷群
    public void enableKuqunMode() {
        queueViews.getSlidingLayout().setIsKuqun(true);
        queueAdapter.setCloudMode(true);
    }

    // 酷群
    public void disableKuqunMode() {
        // Leaving group-listening mode clears the active flag, the layout and adapter mode, and
        // the adapter's song states.
        PlaybackFlag.setActive(false);
        queueViews.getSlidingLayout().setIsKuqun(false);
        queueAdapter.setCloudMode(false);
        queueAdapter.setItems(null);
    }

    // notifyDataSetChanged
    public void notifyQueueChanged() {
        queueAdapter.notifyDataSetChanged();
    }

    public void setQueueBitmap(Bitmap bitmap, boolean defaultbitmap) {
        queueAdapter.setCoverBitmap(bitmap, defaultbitmap);
    }

    public void setQueueIndexes(int[] indexes) {
        queueAdapter.setMovePositions(indexes);
    }

    public void setPlayingIndex(int index) {
        queueAdapter.setSelectedPosition(index);
    }

    public void setListPosition(int playingIndex) {
        queueViews.getSlidingLayout().setHighlight(playingIndex);
    }

    public void setQueueCount(int count) {
        queueViews.getSlidingLayout().selectPosition(count);
    }

    // 查找歌曲对应的播放队列中的index
    public int findQueueIndex(String hash) {
        // Searches the adapter's wrappers, so after a drag it returns the song's index in the new
        // order, not the service's.
        return QueueIndexHelper.findPlayingIndex(hash, queueAdapter.getWrappers());
    }


    // 打开或关闭播放队列
    public void toggleQueue() {
        // FM mode adds its own trace event on each open and close.
        if (isShowing()) {
            closeQueue();
            if (playbarListener.isFmMode()) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.FM_BAR_CLOSE_PLAYLIST));
                if (DebugLog.isDebug)
                    DebugLog.e("jdoe_fm", "fm bar::close playlist");
            }
        } else {
            openQueue();
            if (playbarListener.isFmMode()) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.FM_BAR_OPEN_PLAYLIST));
                if (DebugLog.isDebug)
                    DebugLog.e("jdoe_fm", "fm bar::open playlist");
            }
        }
        // The playbar event is posted after every toggle, whichever way it went.
        EventBus.getDefault().post(new PlaybarEvent(297, null));
    }

    public boolean openQueue() {
        // Returns false when already visible, so repeated opens do nothing; otherwise returns true
        // after starting the open.
        if (isShowing())
            return false;

        // The spotter is paused while the queue covers it; closeQueue re-enables it.
        setSpotterEnabled(false);
        QueueListSlidingLayout layout = queueViews.getSlidingLayout();
        layout.setIsFMBarShowing(playbarListener.isFmMode());
        // A visible FM program icon is reset to the no-program picture before each open.
        if (layout.fmProgramIcon != null && layout.fmProgramIcon.getVisibility() == View.VISIBLE) {
            layout.fmProgramIcon.setImageDrawable(resources.getDrawable(R.drawable.player_queue_fm_no_program_icon));
        }
        layout.open(this);

        if (DebugLog.isDebug) DebugLog.log("asmith", "播放bar点击右下角播放列表");
        // The trace labels the open by what plays: radio first, then group listening (playing or
        // in cloud mode), otherwise other.
        String what = "其他";
        if (PlaybackServiceUtil.isRadioPlaying()) {
            what = "电台";
        } else if (PlaybackServiceUtil.isKuqunPlaying() || queueAdapter.getCloudMode()) {
            what = "酷群";
        }
        BackgroundServiceUtil.trackTask(EasyTraceTask.create(context, EasyTraceIds.PLAYBAR_OPEN_QUEUE, what));
        return true;
    }

    public boolean closeQueue() {
        if (!isShowing())
            return false;
        setSpotterEnabled(true);
        // A drag in progress is cancelled before edit state is reset, so no drop lands on a
        // closing list.
        if (queueAdapter.getActionsHidden()) {
            queueViews.getListView().cancelDrag();
        }
        queueAdapter.setEditing(false);
        queueAdapter.setActionsHidden(false);
        queueAdapter.setMovePositions(null);
        queueViews.getSlidingLayout().close(this);
        // Schedules a controller refresh 400 ms after closing, through setProgress.
        hideAfterDelay();
        return true;
    }

    private void hideAfterDelay() {
        setProgress(400L);
    }

    public boolean isAnimating() {
        QueueListSlidingLayout panelOuter = queueViews.getSlidingLayout();
        return panelOuter.isAnimating;
    }

    /**
     * Visibility, not isAnimating, decides showing, so a panel in mid-animation still counts as
     * showing.
     */
    public boolean isShowing() {
        QueueListSlidingLayout panelOuter = queueViews.getSlidingLayout();
        return panelOuter.getVisibility() == View.VISIBLE;
    }

    public void setSpotterEnabled(boolean enabled) {
        if (queueSpotterHelper != null)
            queueSpotterHelper.setQueueHidden2(enabled);
    }

    // 清空播放队列提示框
    private void confirmClearQueue() {
        // Uses the stored activity for both the dialog and the UI-thread hop, so setActivity must
        // have run first.
        MessageDialog dialog = new MessageDialog(this.activity) {
            @Override
            protected void handleDetermine() {
                // Confirming runs the clear on a TaskExecutor thread: the service queue and
                // playable cache are cleared, then the views are reset on the UI thread.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PlaybarEvent(304, null));
                        PlaybackServiceUtil.clearQueueAll();
                        PlayableCache.getInstance().clearAsync();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                resetQueueAfterClear();
                                // Pending downloads are cleared only if the service reports the
                                // queue empty after the clear.
                                if (PlaybackServiceUtil.isQueueEmpty()) {
                                    DownloadFacade.clearAllTasks();
                                }
                            }
                        });
                    }
                };
                TaskExecutor.getInstance().execute(run);
            }
        };
        dialog.setMessage("确定要清空播放队列?");
        dialog.setTitle("清空队列");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 清空队列后重置list
    private void resetQueueAfterClear() {
        // Reloads whatever the service now holds with index -1, so no row is selected, then resets
        // the cover, lyrics, avatar and seek bar theme.
        queueViews.getSlidingLayout().updateModeButton(false, null, PlaybackServiceUtil.getPlayMode());
        LyricManager.getInstance().reset();
        loadQueue(queueTitle, PlaybackServiceUtil.getQueue(), -1);
        queueAdapter.setCoverBitmap(null, true);
        BroadcastUtils.send(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        playbarListener.resetSeekBarTheme();
        // The bottom bar's name pager goes with the cleared songs.
        playbarListener.showTabBar();
    }

    // 载入播放队列
    private boolean loadQueue(String title, final KGMusicWrapper[] in, final int index) {
        // A null array clears the adapter; the artist/title cache is dropped because rows may now
        // hold other songs.
        queueAdapter.setData(in == null ? null : java.util.Arrays.asList(in));
        queueAdapter.clearArtistTitleCache();
        queueAdapter.setSelectedPosition(index);
        queueViews.getSlidingLayout().setTitle(title);
        // The list may hold the FM adapter or none; in either case the song adapter is set back
        // before the refresh.
        if (queueViews.getListView().getInputAdapter() == null
                || !(queueViews.getListView().getInputAdapter() instanceof PlayQueueAdapter)) {
            queueViews.getSlidingLayout().setQueueAdapter(queueAdapter);
        }
        queueViews.getSlidingLayout().refreshList();
        // Returns whether the queue is shown, and the spotter is refreshed only in that case;
        // updateQueue uses the result to choose song mode or a bare title update.
        boolean visible = queueViews.getSlidingLayout().isQueueShown();
        return startSpotterIf(visible);
    }

    public boolean isQueueShown() {
        return queueViews.getSlidingLayout().isQueueShown();
    }

    /**
     * Returns its argument unchanged, so callers can chain the visibility check.
     */
    public boolean startSpotterIf(boolean visible) {
        if (visible && queueSpotterHelper != null) {
            queueSpotterHelper.refreshQueue();
        }
        return visible;
    }

    /**
     * Shows FM programs in place of songs. The highlighted program comes from the controller,
     * while index goes to showFmQueue; dragging is turned off because FM lists are not reordered.
     */
    void loadFmQueue(ArrayList<ProgramEntry> programs, String songName, RadioEntry channel, int index) {
        fmQueueAdapter.setPrograms(programs);
        fmQueueAdapter.setCurrentIndex(playbackHandler.getProgramIndex());
        queueViews.getSlidingLayout().setFmQueueAdapter(fmQueueAdapter);
        queueViews.getSlidingLayout().showFmQueue(songName, channel, index);
        fmQueueAdapter.notifyDataSetChanged();
        queueViews.getListView().setDragEnabled(false);
    }

    /**
     * The icon is created again if missing before the skin tint is applied.
     */
    public void applySkin() {
        queueAdapter.applyFilterColors();
        queueSpotterHelper.applySkin();
        queueViews.getSlidingLayout().applySkin();
        if (fmCollectIcon == null) {
            fmCollectIcon = resources.getDrawable(R.drawable.fm_playing_queue_uncollect_icon);
        }
        fmCollectIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
    }

    public boolean isInEditMode() {
        return queueAdapter.getActionsHidden();
    }

    void setDragEnabled2(boolean enabled) {
        queueViews.getListView().setDragEnabled(enabled);
    }

    void showQueueEmpty() {
        queueViews.getSlidingLayout().showEmptyView();
    }

    void hideQueueEmpty() {
        queueViews.getSlidingLayout().hideEmptyView();
    }

    void refreshQueueEmpty() {
        queueViews.getSlidingLayout().refreshEmptyView();
    }

    void setHeaderVisible(boolean visible) {
        queueViews.getSlidingLayout().setHeaderVisible(visible);
    }

    /**
     * Does nothing without a current radio; otherwise sets the collect icon from the channel's
     * collected state and passes the radio to the controller.
     */
    public void refreshFmQueue() {
        RadioEntry radio = FmModuleHelper.getCurrentRadio();
        if (radio == null) {
            return;
        }
        if (FmModuleHelper.isCollected(radio.getChannelId())) {
            queueViews.getButton().setImageResource(R.drawable.fm_playing_queue_collect_icon);
        } else {
            queueViews.getButton().setImageDrawable(fmCollectIcon);
        }
        fmQueueAdapter.notifyDataSetChanged();
        playbackHandler.setRadioEntry(radio);
    }

    public void resetProgress() {
        setProgress(0L);
    }

    /**
     * The delay goes to the controller's refresh; resetProgress uses 0 and closeQueue 400 ms.
     */
    public void setProgress(long delay) {
        playbackHandler.delayRefresh(delay);
    }

    /**
     * Despite its name, asks the controller to refresh the playing state.
     */
    public void stopRefresh() {
        playbackHandler.refreshPlayingState();
    }

    /**
     * Chooses the path by the type of obj: SongState[] loads a group-listening queue,
     * KGMusicWrapper[] loads a normal queue, and null or any other type changes no list. The title
     * is stored in every case.
     */
    void updateQueue(String albumName, Object obj, int index) {
        queueTitle = albumName;
        if (obj == null || !(obj instanceof SongState[])) {
            // While FM buffers, the method returns early, also skipping the index event at the
            // end.
            if (KGFmPlaybackServiceUtil.isKGFmBuffering()) {
                return;
            }
            if (obj != null && obj instanceof KGMusicWrapper[]) {
                if (loadQueue(albumName, (KGMusicWrapper[]) obj, index)) {
                    playbarListener.setSongMode(true, false);
                } else {
                    // When the queue is not shown, only the bar title follows the current song
                    // and any edit mode is left.
                    playbarListener.setSongTitle(PlaybackServiceUtil.getDisplayName());
                    if (queueAdapter != null && queueAdapter.getActionsHidden()) {
                        queueAdapter.setActionsHidden(false);
                    }
                }
            }
        } else {
            loadKuqunQueue(albumName, PlaybackServiceUtil.getKuqunQueue(), (SongState[]) obj, index);
            playbarListener.hideBuffering();
            // The bar name follows the group-listening queue only when its tag state reports a
            // hash change.
            if (playbarListener.getTagState().isHashChanged()) {
                playbarListener.setSongName(PlaybackServiceUtil.getKuqunName());
            }
        }
        // A visible panel gets an index event after each update.
        if (isShowing())
            EventBus.getDefault().post(new IndexHolder(1));
    }

    /**
     * Loads group-listening songs with their states, then notifies the adapter directly instead of
     * refreshing the layout; the visibility result is not returned.
     */
    private void loadKuqunQueue(String title, final KGMusicWrapper[] in, final SongState[] item, final int index) {
        queueAdapter.setData(in == null ? null : java.util.Arrays.asList(in));
        queueAdapter.clearArtistTitleCache();
        queueAdapter.setItems(item);
        queueAdapter.setSelectedPosition(index);
        queueViews.getSlidingLayout().setTitle(title);
        // The highlighted row moves to index as well as the selected item.
        queueViews.getSlidingLayout().selectPosition(index);
        if (queueViews.getListView().getInputAdapter() == null || !(queueViews.getListView().getInputAdapter() instanceof PlayQueueAdapter)) {
            queueViews.getSlidingLayout().setQueueAdapter(queueAdapter);
        }
        queueAdapter.notifyDataSetChanged();
        boolean visible = queueViews.getSlidingLayout().isQueueShown();
        startSpotterIf(visible);
    }

    public void postRefreshState() {
        // Asks the controller to reload the FM program list.
        playbackHandler.refreshProgramList();
    }

    void refreshQueueLayout() {
        queueViews.getSlidingLayout().refreshLayout();
    }

    /**
     * Call once when the bar is torn down; after it the layout and controller are released and the
     * spotter stops receiving events.
     */
    public void onDestroy() {
        if (queueSpotterHelper != null) {
            queueSpotterHelper.unregisterEventBus();
        }
        queueViews.getSlidingLayout().release();
        playbackHandler.release();
    }

}
