package com.zaltatro.ringtone.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.adapter.RingtoneSubAdapter;
import com.zaltatro.ringtone.model.RingtonePage;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.widget.XXListView;

/**
 * One topic of rings, opened from a ring's picture with the topic's "name" and "bannerUrl": the
 * banner over the topic's rings, loaded page by page on the worker thread. The rows play, set and
 * order their rings as the other ring lists do.
 */
public class KGTopicFragment extends RingtoneBaseFragment implements XXListView.OnPageLoadListener {
    private static final int MSG_LOAD_PAGE = 1;
    private static final int MSG_PAGE_LOADED = 2;
    private static final int MSG_PLAY_STATE = 530;

    /** Each change of the ringtone player's state queues a 530 refresh of the rows. */
    private final PlayStateListener playStateListener = createPlayStateCallback();
    private final int pageSize = 20;
    private XXListView listView;
    private RingtoneSubAdapter adapter;
    private View loadingBar;
    private View refreshBar;
    private TextView messageText;
    private String topicName;
    /** The page to load next; 1 until the first page arrived. */
    private int nextPage = 1;
    private boolean hasMore = true;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ring_fragment_topic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        topicName = args == null ? null : args.getString("name");
        String bannerUrl = args == null ? null : args.getString("bannerUrl");

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(topicName == null ? "" : topicName);

        ImageView banner = (ImageView) findViewById(R.id.ring_topic_banner);
        if (TextUtils.isEmpty(bannerUrl) || "null".equals(bannerUrl)) {
            banner.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(bannerUrl).into(banner);
        }

        listView = (XXListView) findViewById(R.id.mListView);
        listView.setOnPageLoadListener(this);
        listView.setPageIndex(1);
        listView.setPageSize(pageSize);
        adapter = new RingtoneSubAdapter(getHostContext());
        adapter.setHandler(uiHandler);
        adapter.setMessageHandler(workHandler);
        adapter.setListView(listView);
        adapter.setFragment(this);
        listView.setAdapter(adapter);

        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        messageText = (TextView) findViewById(R.id.textViewMessage);
        Button refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setText("刷新");
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        PlayerController.addPlaybackCallback(playStateListener);
        loadFirstPage();
    }

    private void loadFirstPage() {
        nextPage = 1;
        hasMore = true;
        refreshBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        requestPage();
    }

    private void requestPage() {
        if (loading) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getHostContext())) {
            showMessage("网络未连接，请检查网络后刷新");
            return;
        }
        loading = true;
        Message msg = workHandler.obtainMessage(MSG_LOAD_PAGE, nextPage, 0);
        sendBackgroundMessage(msg);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == MSG_LOAD_PAGE) {
            RingtonePage page = new RingtoneLoader().loadTopicPage(getHostContext(), topicName, msg.arg1, pageSize);
            sendUiMessage(uiHandler.obtainMessage(MSG_PAGE_LOADED, msg.arg1, 0, page));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_PAGE_LOADED) {
            loading = false;
            loadingBar.setVisibility(View.GONE);
            listView.setProggressBarVisible(false);
            RingtonePage page = (RingtonePage) msg.obj;
            if (page == null) {
                if (msg.arg1 == 1) {
                    showMessage("加载失败，请刷新重试");
                }
                return;
            }
            if (msg.arg1 == 1) {
                adapter.clearItems();
            }
            if (page.getList() != null) {
                adapter.addItems(page.getList());
            }
            // A full page means there may be more.
            hasMore = page.getCount() == pageSize;
            nextPage = msg.arg1 + 1;
            if (adapter.getItems().isEmpty()) {
                showMessage("该专题暂时没有铃声");
            }
        } else if (msg.what == MSG_PLAY_STATE) {
            syncPlayStatus(adapter.getItems(), adapter);
        }
    }

    private void showMessage(String message) {
        loadingBar.setVisibility(View.GONE);
        messageText.setText(message);
        refreshBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
        if (hasMore) {
            listView.setProggressBarVisible(true);
            requestPage();
        }
    }

    @Override
    public boolean hasMoreData() {
        return hasMore && !loading;
    }

    @Override
    public void onDestroyView() {
        PlayerController.removePlaybackCallback(playStateListener);
        super.onDestroyView();
    }
}
