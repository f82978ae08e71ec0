/*
 * Lists stored VIP messages for one tag, and plays the playlist or album an item points to.
 * onActivityCreated reads the tag, builds the views and two handlers, shows the loading bar and
 * posts a delayed load to WorkHandler on the work looper. WorkHandler reads the messages from
 * MsgDao, keeps the entries that parse, are not expired and are either type 2 or addressed to the
 * logged-in user, and puts them in the shared messages list. It then asks UiHandler to show either
 * that list or the empty view. A tap posts a play request carrying the numeric jump id;
 * WorkHandler fetches the songs into the shared songs field, and UiHandler runs a fly animation
 * and then starts playback.
 */
package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.msgchat.util.MsgChatFilter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.msgcenter.adapter.ViperMsgDetailAdapter;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * vip消息列表
 */
public class ViperMsgDetailFragment extends DelegateFragment {
    public static String TAG = "ViperMsgDetailFragment";
    public static String MSG_TAG_KEY = "msg_tag";

    /**
     * LIST_TYPE values record which kind of list was tapped last and pick the toast text when no
     * songs come back. JUMP_TYPE values are compared with an item's reply count to choose album or
     * playlist.
     */
    private static final int LIST_TYPE_PLAYLIST = 1;
    private static final int LIST_TYPE_ALBUM = 2;
    private static final int JUMP_TYPE_PLAYLIST = 2;
    private static final int JUMP_TYPE_ALBUM = 3;

    /**
     * Protected and reassignable: UiHandler builds a new adapter if this is null when a list
     * arrives.
     */
    protected ViperMsgDetailAdapter adapter;


    /**
     * Passed to the adapter, which reports a tapped row through it with that row's view and
     * detail.
     */
    public interface ItemActionListener {
        void onItemAction(View view, MsgCommentDetail obj);
    }

    private View loadingBar;
    private ListView messageList;
    private View contentLayout;
    private View emptyView;

    private String msgTag = "";


    /**
     * Cleared and refilled on the work thread in MSG_LOAD and read on the main thread in MSG_LIST;
     * the message sent through uiHandler after the fill puts the read after the write.
     */
    private List<MsgCommentDetail> messages = new ArrayList<>();


    private WorkHandler workHandler;
    private UiHandler uiHandler;
    private HifiDataSource songRepo;

    /**
     * Replaced by the play cases in WorkHandler and read by MSG_PLAY_SONGS in UiHandler.
     */
    private List<KGSong> songs = new ArrayList<>();

    /**
     * Set by the click handlers before the id is parsed, so it changes even when parsing then
     * fails.
     */
    private int listType = LIST_TYPE_PLAYLIST;


    private ItemActionListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_msg_detail_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20206).setFo(""));
        songRepo = new HifiBillRepository();
        // Without arguments msgTag stays empty; scheduleLoad then posts nothing and the loading
        // bar stays shown.
        if (getArguments() != null) {
            msgTag = getArguments().getString(MSG_TAG_KEY);
        }
        // Order matters: initViews finds the views that showLoading toggles and creates the
        // workHandler that scheduleLoad posts to.
        initViews();
        showLoading();
        scheduleLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping both queues discards pending loads, play requests and UI updates; both handlers
        // also hold the fragment only weakly.
        if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        enableTitleDelegate();
        initDelegates();
        // This tag-based title is replaced by the first message's title once the list loads.
        getTitleDelegate().setTitle(MsgTypes.getViperHifiName(msgTag));
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setLogoVisible(false);

        listener = new ItemActionListener() {
            @Override
            public void onItemAction(View view, MsgCommentDetail notifyInfo) {
                // The reply count serves as the jump type here: 3 opens an album, 2 a playlist,
                // and any other value does nothing.
                if (notifyInfo == null) return;

                if (notifyInfo.getReplyCount() == JUMP_TYPE_ALBUM) {
                    onAlbumClick(view, notifyInfo);
                } else if (notifyInfo.getReplyCount() == JUMP_TYPE_PLAYLIST) {
                    onPlaylistClick(view, notifyInfo);
                }
            }
        };
        loadingBar = findViewById(R.id.loading_bar);
        messageList = (ListView) findViewById(R.id.kg_msg_listview);
        adapter = new ViperMsgDetailAdapter( this,  listener);
        messageList.setAdapter(adapter);
        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
        emptyView = findViewById(R.id.msg_empty_view);

        // The work handler runs on getWorkLooper, which keeps the database and network calls in
        // WorkHandler off the main thread. UiHandler passes no looper, so it binds to the looper
        // of the thread running initViews.
        workHandler = new WorkHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);
    }


    /**
     * Posts one load after 1000 ms. Removing a queued MSG_LOAD first means repeated calls leave
     * only one pending load.
     */
    private void scheduleLoad() {
        if (!StringUtils.isEmpty(msgTag)) {
            workHandler.removeMessages(WorkHandler.MSG_LOAD);
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = 999;
            msg.what = WorkHandler.MSG_LOAD;
            workHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * The jump URL must parse as an int, e.g. "4021" gives arg1 4021. A non-numeric or null value
     * throws NumberFormatException, which is caught, so nothing is posted and no toast shows. The
     * tapped view travels in obj so the animation can start from it, and removing an older queued
     * MSG_PLAY_ALBUM keeps only the latest request.
     */
    private void onAlbumClick(View v, MsgCommentDetail msg) {
        try {
            listType = LIST_TYPE_ALBUM;
            int album_id = Integer.parseInt(msg.getJumpUrl());
            Message mesg = new Message();
            mesg.obj = v;
            mesg.arg1 = album_id;
            workHandler.removeMessages(WorkHandler.MSG_PLAY_ALBUM);
            mesg.what = WorkHandler.MSG_PLAY_ALBUM;
            workHandler.sendMessage(mesg);
            if( getContext() != null){
                  // The toast appears at once, before the songs have been fetched.
                  showToast(R.string.more);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onAlbumClick, but it posts MSG_PLAY_PLAYLIST with the parsed playlist id.
     */
    private void onPlaylistClick(View v, MsgCommentDetail msg) {
        try {
            listType = LIST_TYPE_PLAYLIST;

            int playlist_id = Integer.parseInt(msg.getJumpUrl());
            Message mesg = new Message();
            mesg.obj = v;
            mesg.arg1 = playlist_id;
            workHandler.removeMessages(WorkHandler.MSG_PLAY_PLAYLIST);
            mesg.what = WorkHandler.MSG_PLAY_PLAYLIST;
            workHandler.sendMessage(mesg);

            if( getContext() != null){
                  showToast(R.string.more);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the list and the empty view so only the loading bar is visible until UiHandler
     * picks one of them.
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Applies work-thread results to the views. Each message is dropped once the fragment is
     * collected or no longer alive.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ViperMsgDetailFragment> fragmentRef;
        private static final int MSG_LIST = 1;
        private static final int MSG_EMPTY = 2;
        private static final int MSG_PLAY_SONGS = 3;
        private static final int MSG_PLAY_SONGS_ERROR = 4;

        public UiHandler(ViperMsgDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void showList(ViperMsgDetailFragment fragment) {
            fragment.hideLoading();
            fragment.emptyView.setVisibility(View.GONE);
            fragment. contentLayout.setVisibility(View.VISIBLE);
        }

        private void showEmpty(ViperMsgDetailFragment fragment) {
            fragment.hideLoading();
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperMsgDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case MSG_LIST:
                        // MSG_LIST is sent only after the load added at least one item, and the
                        // first item's title then replaces the tag-based title.
                        fragment.getTitleDelegate().setTitle(fragment.messages.get(0).getTitle());

                        if (fragment.adapter == null) {
                            fragment.adapter = new ViperMsgDetailAdapter(fragment, fragment.listener);
                            fragment.messageList.setAdapter(fragment.adapter);
                        }
                        fragment.adapter.setData(fragment.messages);
                        fragment.adapter.notifyDataSetChanged();

                        showList(fragment);
                        break;
                    case MSG_EMPTY:
                        showEmpty(fragment);
                        break;
                    case MSG_PLAY_SONGS:
                        // Copying songs into an array before the animation means a later
                        // replacement of the songs field does not change what plays.
                        if (fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext()  != null && fragment.getActivity() != null) {
                            final KGSong[] songArray = new KGSong[fragment.songs.size()];
                            fragment.songs.toArray(songArray);

                            // Playback of the whole array, from index 0, begins only when the fly
                            // animation that starts from the tapped view in msg.obj finishes.
                            FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    PlaybackServiceUtil.playAll(fragment.getContext(), songArray, 0, -3L,
                                            fragment.getContext().getPagePath(),
                                            fragment.getContext().getMusicFeesDelegate(), true);
                                }
                            });
                        }
                        break;
                    case MSG_PLAY_SONGS_ERROR:
                        // listType chooses between the playlist wording and the album wording of
                        // the "no songs" toast.
                        fragment.showToast(fragment.listType == LIST_TYPE_PLAYLIST ? "该歌单暂无歌曲~" : "该专辑暂无歌曲~");

                        break;
                }
            }
        }

    }

    /**
     * Runs blocking queries on the work looper and hands every result or failure to uiHandler as a
     * message.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<ViperMsgDetailFragment> fragmentRef;
        private static final int MSG_LOAD = 1;
        private static final int MSG_PLAY_PLAYLIST = 2;
        private static final int MSG_PLAY_ALBUM = 3;

        public WorkHandler(Looper l, ViperMsgDetailFragment fragment) {
            super(l);
            this.fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            ViperMsgDetailFragment fragment = fragmentRef.get();
            // Because && binds tighter than ||, the message is handled when the fragment is alive,
            // or otherwise when MsgChatFilter.shouldHandle accepts it.
            if (fragment != null && fragment.isAlive() || MsgChatFilter.shouldHandle(msg)) {
                switch (msg.what) {
                    case MSG_LOAD:
                        List<MsgEntity> messages = MsgDao.queryMsgsByTag(fragment.msgTag, UserVipHelper.getLoginUserId());
                        // A null or empty query result goes straight to the empty view.
                        if (messages != null && messages.size() != 0) {
                            // Cleared first so that a reload replaces the list instead of
                            // appending to it.
                            fragment.messages.clear();
                            for (MsgEntity entity : messages) {
                                MsgCommentDetail info = MsgTextUtils.getCommentDetail(entity.message);
                                // Entries whose text does not parse, or that MsgTextUtils reports
                                // as expired, are skipped.
                                if (info == null || MsgTextUtils.isExpired(info)) continue;
                                info.setCreateTime(entity.addtime);
                                // The source id is the stored msgid as a string, e.g. msgid 87
                                // becomes "87".
                                info.setSourceId( entity.msgid+"");
                                // Messages with the autocharge tag and an empty subtitle get a
                                // default subtitle.
                                if("viperhifi_autocharge".equals(entity.tag) && StringUtils.isEmpty(info.getSubtitle())){
                                    info.setSubtitle("前往会员中心");
                                }
                                //类型为2的消息直接显示，其余只显示发给当前用户的
                                if (info.getMsgType() == 2) {
                                    fragment.messages.add(info);
                                } else if (entity.myuid == UserVipHelper.getLoginUserId()) {
                                    fragment.messages.add(info);
                                }
                            }
                            // Rows can come back from the database and still all be filtered out,
                            // which also ends in the empty view.
                            if (fragment.messages.size() == 0) {
                                // Removing any queued copy before sending leaves at most one
                                // pending update of each kind.
                                fragment.uiHandler.removeMessages(UiHandler.MSG_EMPTY);
                                fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_EMPTY);
                            } else {
                                fragment.uiHandler.removeMessages(UiHandler.MSG_LIST);
                                fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_LIST);
                            }
                        } else {
                            fragment.uiHandler.removeMessages(UiHandler.MSG_EMPTY);
                            fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_EMPTY);
                        }
                        break;

                    case MSG_PLAY_PLAYLIST: {
                        int player_id = msg.arg1;
                        // The fetched songs are converted and stored in the shared field before
                        // the UI message is sent, because UiHandler reads them from that field.
                        List<HifiSong> hifiSongs = fragment.songRepo.queryHifiSongs(0, 0, -1, player_id);
                        if (hifiSongs != null && hifiSongs.size() > 0) {
                            fragment.songs = fragment.convertSongs(hifiSongs);
                            Message mesg = new Message();
                            mesg.what = UiHandler.MSG_PLAY_SONGS;
                            mesg.obj = msg.obj;
                            fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS);
                            fragment.uiHandler.sendMessage(mesg);
                        } else {
                            fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS_ERROR);
                            fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_SONGS_ERROR);
                        }
                        break;
                    }
                    case MSG_PLAY_ALBUM:
                        int album_id = msg.arg1;
                        DebugLog.log("viperdebug", "MSG_PLAY_ALBUM id:" + album_id);
                        try {
                            // A null response, an empty song list and any exception all end in the
                            // same error toast; each return leaves handleMessage at once.
                            BillsInfo resp = HifiProtocol.getAlbumDetailSongs(album_id, "", 1,
                                    fragment.getSourcePath(), "");
                            if (resp == null) {
                                fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS_ERROR);
                                fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_SONGS_ERROR);
                                return;
                            }
                            fragment.songs = resp.getSongs();
                            if (fragment.songs == null || fragment.songs.size() == 0) {
                                fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS_ERROR);
                                fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_SONGS_ERROR);
                                return;
                            }

                            Message mesg = new Message();
                            mesg.what = UiHandler.MSG_PLAY_SONGS;
                            mesg.obj = msg.obj;
                            fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS);
                            fragment.uiHandler.sendMessage(mesg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.uiHandler.removeMessages(UiHandler.MSG_PLAY_SONGS_ERROR);
                            fragment.uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_SONGS_ERROR);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 数据返回的列表是HifiSong 需要转成播放用到的KGSong
     */
    private List<KGSong> convertSongs(List<HifiSong> combineSongs) {
      // The play source is reset even when the input is empty. Null or empty input gives a new
      // empty list; otherwise each HifiSong becomes one KGSong, in the same order.
      UserVipHelper.setPlaySource("");
        List<KGSong> arrayList = new ArrayList<>();
        if (combineSongs == null || combineSongs.size() == 0) {
            return arrayList;
        }
        for (HifiSong combineSong : combineSongs) {
            arrayList.add(HifiProtocol.hifiSongToKGSong(combineSong));
        }
        return arrayList;
    }

    /**
     * Reports true, so this page shows the playing bar.
     */
    @Override
    public boolean hasPlayingBar() {
        return true;
    }
}
