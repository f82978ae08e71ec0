/*
 * Lists stored community messages for one tag with a read state, and marks an item read when it is
 * tapped. onActivityCreated reads the tag, builds the views and two handlers, shows the loading
 * bar and posts a delayed load to WorkHandler on the work looper. That load keeps the entries that
 * parse, are not expired and are either type 2 or addressed to the logged-in user. It copies each
 * entry's done flag into its read state and asks UiHandler to show the list or the empty view. A
 * tap marks every listed item with the same source id as read, records it through MsgStatistics
 * and refreshes the adapter.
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
import com.zaltatro.android.msgcenter.adapter.ViperMsgSheQuAdapter;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 社群消息列表
 */
public class ViperMsgSheQuFragment extends DelegateFragment {
    public static String TAG = "ViperMsgSheQuFragment";
    public static String MSG_TAG_KEY = "msg_tag";

    /**
     * Created in initViews; UiHandler builds a new one if this is null when a list arrives.
     */
    protected ViperMsgSheQuAdapter adapter;
    private ItemActionListener listener;

    /**
     * The adapter reports a tapped row through this with that row's view and detail.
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
     * Filled on the work thread in MSG_LOAD and read on the main thread in MSG_LIST, after the
     * message that follows the fill.
     */
    private List<MsgCommentDetail> messages = new ArrayList<>();
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    private HifiDataSource songRepo;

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
        // initViews has to come first: it finds the views showLoading toggles and creates the
        // workHandler scheduleLoad posts to.
        initViews();
        showLoading();
        scheduleLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping both queues discards a pending load and any UI update still queued.
        if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(MsgTypes.getViperHifiName(msgTag));
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setLogoVisible(false);

        loadingBar = findViewById(R.id.loading_bar);
        messageList = (ListView) findViewById(R.id.kg_msg_listview);

        // Every adapter item whose source id equals the tapped one is marked read and reported, so
        // a duplicate id is reported once per match. The source id is the msgid as text, e.g. "87"
        // becomes 87L for MsgStatistics.markRead.
        listener = new ItemActionListener() {
            @Override
            public void onItemAction(View view, MsgCommentDetail obj) {
                // 把这条设置成已读
                for (MsgCommentDetail detail : adapter.getDatas()) {
                    if (detail.getSourceId().equals(obj.getSourceId())) {
                        detail.setRead(true);
                        //更新未读信息
                        MsgStatistics.markRead(UserVipHelper.getLoginUserId(), msgTag, Long.parseLong(detail.getSourceId()));
                    }
                }
                // One refresh after the loop redraws every changed row together.
                adapter.notifyDataSetChanged();
            }
        };

        adapter = new ViperMsgSheQuAdapter(this, listener);
        messageList.setAdapter(adapter);
        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
        emptyView = findViewById(R.id.msg_empty_view);

        // The work handler runs on getWorkLooper, which keeps the database query off the main
        // thread; UiHandler binds to the looper of the thread running initViews.
        workHandler = new WorkHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);
    }


    /**
     * Posts one load after 1000 ms, replacing any load still queued, so repeated calls leave only
     * one pending load.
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
     * Hides both the list and the empty view until UiHandler shows one of them.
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
     * Applies load results to the views and ignores messages once the fragment is collected or no
     * longer alive.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ViperMsgSheQuFragment> fragmentRef;
        private static final int MSG_LIST = 1;
        private static final int MSG_EMPTY = 2;


        public UiHandler(ViperMsgSheQuFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void showList(ViperMsgSheQuFragment fragment) {
            fragment.hideLoading();
            fragment.emptyView.setVisibility(View.GONE);
            fragment.contentLayout.setVisibility(View.VISIBLE);
        }

        private void showEmpty(ViperMsgSheQuFragment fragment) {
            fragment.hideLoading();
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperMsgSheQuFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case MSG_LIST:
                        // MSG_LIST is sent only after the load added at least one item, and the
                        // first item's title then replaces the tag-based title.
                        fragment.getTitleDelegate().setTitle(fragment.messages.get(0).getTitle());

                        if (fragment.adapter == null) {
                            fragment.adapter = new ViperMsgSheQuAdapter(fragment, fragment.listener);
                            fragment.messageList.setAdapter(fragment.adapter);
                        }
                        fragment.adapter.setData(fragment.messages);
                        fragment.adapter.notifyDataSetChanged();

                        showList(fragment);
                        break;
                    case MSG_EMPTY:
                        showEmpty(fragment);
                        break;
                }
            }
        }

    }

    /**
     * Runs the message query on the work looper and reports the outcome to uiHandler.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<ViperMsgSheQuFragment> fragmentRef;
        private static final int MSG_LOAD = 1;

        public WorkHandler(Looper l, ViperMsgSheQuFragment fragment) {
            super(l);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperMsgSheQuFragment fragment = fragmentRef.get();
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
                                if (info == null || MsgTextUtils.isExpired(info)) continue;
                                info.setCreateTime(entity.addtime);
                                info.setSourceId( entity.msgid+"");
                                // An entry already marked done in storage shows as read from the
                                // start.
                                info.setRead(entity.isMsgDone);

                                //类型为2的消息直接显示，其余只显示发给当前用户的
                                if (info.getMsgType() == 2) {
                                    fragment.messages.add(info);
                                } else if (entity.myuid == UserVipHelper.getLoginUserId()) {
                                    fragment.messages.add(info);
                                }
                            }
                            // Rows can come back and still all be filtered out, which also ends in
                            // the empty view.
                            if (fragment.messages.size() == 0) {
                                // Removing a queued copy first leaves at most one pending update
                                // of each kind.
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

                    default:
                        break;
                }
            }
        }
    }


    /**
     * Reports true, so this page shows the playing bar.
     */
    @Override
    public boolean hasPlayingBar() {
        return true;
    }
}
