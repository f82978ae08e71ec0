/*
 * Shows the message thread of one feedback item, named by the fid intent extra, and lets the user
 * send replies. Network work runs in RequestHandler on the work looper: what 0 fetches a page of
 * history and what 1 posts a reply. Each reports back by posting codes to uiHandler on the main
 * thread. Only those uiHandler paths change detailItems, the list behind the adapter, while the
 * worker reads feedbackId, vector and refId to build requests. Pulling down adds history pages
 * above the shown messages, and once no further page remains, the original feedback text from the
 * intent goes at the top.
 */
package com.zaltatro.android.app.userfeedback.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.entity.FeedbackMessage;
import com.zaltatro.android.app.userfeedback.history.entity.FeedbackMessageRecord;
import com.zaltatro.android.app.userfeedback.history.entity.FeedbackSendResult;
import com.zaltatro.android.app.userfeedback.history.adapter.FeedbackDetailAdapter;
import com.zaltatro.android.app.userfeedback.history.net.ChatHistoryParser;
import com.zaltatro.android.app.userfeedback.history.net.ChatHistoryRequest;
import com.zaltatro.android.app.userfeedback.history.net.FeedbackReplyParser;
import com.zaltatro.android.app.userfeedback.history.net.FeedbackReplyRequest;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.ListUtil;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.viper.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs as an activity through KGSwipeBackActivity. The three EXTRA keys name the intent extras
 * read in initData and addInitialMessage.
 */
public class FeedbackDetailFragment extends KGSwipeBackActivity {
    public static final String EXTRA_FID = "EXTRA_FID";
    public static final String EXTRA_INIT_CONTENT = "EXTRA_INIT_CONTENT";
    public static final String EXTRA_INIT_TIME = "EXTRA_INIT_TIME";
    private FeedbackDetailAdapter adapter;
    private RequestHandler requestHandler;
    /**
     * Sent unchanged as the vector parameter of every history request.
     */
    private int vector = 2;
    /**
     * Paging reference sent as refid: -1 for the first request, then replaced by addHistoryItems
     * with a rid from each page received.
     */
    private int refId = -1;
    /**
     * Cleared by the first refreshUi, which also moves the selection toward the end of the list
     * only that one time.
     */
    private boolean firstLoad = true;
    /**
     * Set to false when a page returns fewer than 10 records. After that, pull-down only shows a
     * toast and refreshUi disables pulling.
     */
    private boolean hasMore = true;
    /**
     * Set by addHistoryItems when a page is prepended to a non-empty list, so that refreshUi can
     * keep the same messages in view.
     */
    private boolean shouldRestoreSelection = false;
    private int restoreSelectionIndex = 0;
    /**
     * Shared with the adapter by reference. Every change is followed by refreshUi, which notifies
     * the adapter.
     */
    private List<FeedbackMessage> detailItems = new ArrayList();
    /**
     * Created during construction, so it runs on the main thread. Codes: 101 is a history page,
     * 102 is a sent text, 103 hides progress, 106 hides progress and ends the pull refresh, 104
     * shows "sending", and 105 hides progress and clears the input. Other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int i = message.what;
            if (i != 101) {
                if (i != 102) {
                    switch (i) {
                        case 103:
                            FeedbackDetailFragment.this.dismissProgress();
                            return;
                        case 104:
                            FeedbackDetailFragment.this.showProgress("发送中...");
                            return;
                        case 105:
                            FeedbackDetailFragment.this.dismissProgress();
                            FeedbackDetailFragment.this.contactEdit.setText("");
                            return;
                        case 106:
                            FeedbackDetailFragment.this.dismissProgress();
                            FeedbackDetailFragment.this.listView.onRefreshComplete();
                            return;
                        default:
                            return;
                    }
                }
                FeedbackDetailFragment.this.addMsgToList((String) message.obj);
                FeedbackDetailFragment.this.refreshUi();
                return;
            }
            // Code 101 carries the list that requestDetailList built on the worker.
            List<FeedbackMessageRecord> list = (List) message.obj;
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "add data to list, size: " + list.size());
            }
            FeedbackDetailFragment.this.addHistoryItems(list);
            FeedbackDetailFragment.this.refreshUi();
        }
    };
    /**
     * Pull-down asks for the next page while hasMore holds; pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            if (FeedbackDetailFragment.this.hasMore) {
                FeedbackDetailFragment.this.requestData();
            } else {
                FeedbackDetailFragment.this.listView.onRefreshComplete();
                FeedbackDetailFragment.this.showToast("没有更多数据...");
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        }
    };
    private String feedbackId;
    private RelativeLayout contactLayout;
    private EditText contactEdit;
    private View emptyView;
    private ImageView emptyImage;
    private View loadingView;
    private View mainLayout;
    private PullToRefreshListView listView;
    private TextView tipsView;

    public boolean hasMenu() {
        return false;
    }

    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showProgress(String str) {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_fb", "--------------->showProgress");
        }
        this.loadingView.setVisibility(0);
    }

    private void dismissProgress() {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_fb", "--------------->dismissProgress");
        }
        this.loadingView.setVisibility(8);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kg_fb_detail_layout);
        initTitle();
        findViews();
        initData();
        initListView();
        // Delays the first load by 200 ms, until after the views and requestHandler set up above
        // exist, because requestData sends to that handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedbackDetailFragment.this.requestData();
            }
        }, 200L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any UI codes still queued, so they are not handled after destruction.
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread after each data change. It ends the refresh animation, toggles the
     * empty view, and notifies the adapter before any selection change, so positions refer to the
     * new data.
     */
    private void refreshUi() {
        this.listView.onRefreshComplete();
        updateEmptyState();
        this.adapter.notifyDataSetChanged();
        if (this.firstLoad) {
            this.firstLoad = false;
            ((ListView) this.listView.getRefreshableView()).setSelection(this.listView.getBottom());
        }
        // After a page is prepended, selecting the count of added records keeps the earlier first
        // message in place. For example, with 10 new records, the old first item moves to index 10
        // and stays selected.
        if (this.shouldRestoreSelection) {
            ((ListView) this.listView.getRefreshableView()).setSelection(this.restoreSelectionIndex);
        }
        // Once no more pages exist, pulling is turned off; nothing here turns it back on.
        if (this.hasMore) {
            return;
        }
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void updateEmptyState() {
        if (this.detailItems.size() == 0) {
            showEmptyView(false);
        } else {
            hideEmptyView();
        }
    }

    private void initListView() {
        // Must run before requestData, which sends its work to this handler.
        this.requestHandler = new RequestHandler(getWorkLooper());
        this.listView.setOnRefreshListener(this.refreshListener);
        // When the top item comes into view and more pages remain, the list is put into its
        // refreshing state.
        this.listView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                if (FeedbackDetailFragment.this.hasMore) {
                    FeedbackDetailFragment.this.listView.setRefreshing();
                }
            }
        });
        DisplayUtils.hideSoftInput(this);
        ViewUtils.refreshListView((ListView) this.listView.getRefreshableView());
        ViewCompat.setOverScrollMode(this.listView.getRefreshableView(), 2);
        // Starts at the main layout and walks its whole view tree; see registeHideImm.
        registeHideImm(this.mainLayout);
    }

    /**
     * Called from the delayed start and from pull-down. When offline it shows a toast and the
     * empty view with the plain empty icon, because false is passed.
     */
    private void requestData() {
        hideEmptyView();
        if (NetworkUtils.isConnected(getActivity())) {
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "requestData...");
            }
            // The full progress view appears only while the list is empty; later pages rely on the
            // pull indicator.
            if (this.detailItems.size() == 0) {
                showProgress("正在拉取数据...");
            }
            // What 0 makes RequestHandler run requestDetailList on the work looper.
            this.requestHandler.sendEmptyMessage(0);
            return;
        }
        ToastUtils.show(getActivity(), "请检查网络连接...");
        showEmptyView(false);
    }

    private void initData() {
        this.tipsView.setVisibility(0);
        this.tipsView.setText("还没有任何反馈...");
        this.adapter = new FeedbackDetailAdapter(this.detailItems);
        this.listView.setAdapter(this.adapter);
        this.listView.getLoadingLayoutProxy().setPullLabel("下拉加载");
        this.listView.getLoadingLayoutProxy().setReleaseLabel("放开以加载");
        // Reads the fid by its literal key, which equals EXTRA_FID. An empty or absent value is
        // only passed to ErrorReporter, and the screen carries on with it.
        this.feedbackId = getIntent().getStringExtra("EXTRA_FID");
        ErrorReporter.reportIf(TextUtils.isEmpty(this.feedbackId));
    }

    /**
     * Puts the original feedback from the intent extras at index 0, above all history, then
     * refreshes. It is called when a page comes back empty or is the last one.
     */
    private void addInitialMessage() {
        try {
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.setContent(getIntent().getStringExtra("EXTRA_INIT_CONTENT"));
            // If the time string fails to parse, the add below is skipped, so no message is added;
            // refreshUi still runs.
            feedbackMessage.setTime(DateFormatUtils.parseDateTime(getIntent().getStringExtra("EXTRA_INIT_TIME")));
            this.detailItems.add(0, feedbackMessage);
        } catch (Exception unused) {
            if (DebugLog.isDebug) {
                DebugLog.logError("zlx_fb", "parseDateTime fail");
            }
            ErrorReporter.report();
        }
        refreshUi();
    }

    private void findViews() {
        this.contactLayout = (RelativeLayout) findViewById(R.id.kg_fb_detail_feed_contract_ly);
        this.listView = (PullToRefreshListView) findViewById(R.id.kg_fb_detail_list);
        this.contactEdit = (EditText) findViewById(R.id.kg_fb_detail_feed_contact);
        this.emptyView = findViewById(R.id.kg_fb_detail_empty);
        this.tipsView = (TextView) findViewById(R.id.kg_fb_detail_show_tips);
        this.emptyImage = (ImageView) findViewById(R.id.kg_fb_detail_img);
        this.loadingView = findViewById(R.id.kg_fb_detail_loading);
        this.mainLayout = findViewById(R.id.kg_fb_detail_main_layout);
        // Picks the mask background colour according to whether the deep skin is active.
        if (SkinPrefs.isSkinDeep()) {
            findViewById(R.id.kg_fb_detail_mask_layer).setBackgroundColor(getResources().getColor(R.color.feedback_detail_bg_deep));
        } else {
            findViewById(R.id.kg_fb_detail_mask_layer).setBackgroundColor(getResources().getColor(R.color.feedback_detail_bg));
        }
    }

    private void showEmptyView(boolean z) {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_fb", "show empty view");
        }
        this.emptyImage.setImageResource(z ? R.drawable.fm_no_network_icon_black : R.drawable.empty_icon);
        this.emptyView.setVisibility(0);
    }

    private void hideEmptyView() {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_fb", "hide empty view");
        }
        this.emptyView.setVisibility(8);
    }

    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("反馈回复");
        if (DisplayUtils.getSdkVersion() >= 19) {
            ListUtil.applyStatusBar(getActivity(), DisplayUtils.getStatusBarHeight(getActivity()));
        }
    }

    /**
     * Public and taking a View, so it can serve as a click handler; it acts only for the send
     * button's id.
     */
    public void sendMsg(View view) {
        if (view.getId() != R.id.kg_fb_detail_feed_send) {
            return;
        }
        sendFeedback();
    }

    private void sendFeedback() {
        // Both network checks must pass. The trimmed text is what gets sent, and an empty result
        // only shows a toast.
        if (NetworkUtils.isConnected(getActivity()) && NetworkUtils.isNetworkAvailable(getActivity())) {
            String trim = this.contactEdit.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                ToastUtils.show(getActivity(), "不能发送空的消息");
                return;
            }
            // What 1, with the text as obj, hands the send to RequestHandler on the work looper.
            Message obtainMessage = this.requestHandler.obtainMessage();
            obtainMessage.obj = trim;
            obtainMessage.what = 1;
            this.requestHandler.sendMessage(obtainMessage);
            return;
        }
        ToastUtils.show(getActivity(), "请检查网络连接...");
    }

    /**
     * Appends a message just sent, stamped with the device clock and marked fromMe false. It is
     * skipped when detailItems already contains an equal message by FeedbackMessage.equals.
     */
    private void addMsgToList(String str) {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_fb", "add msg to list: " + str);
        }
        FeedbackMessage feedbackMessage = new FeedbackMessage();
        feedbackMessage.setContent(str);
        feedbackMessage.setTime(System.currentTimeMillis());
        feedbackMessage.setFromMe(false);
        if (this.detailItems.contains(feedbackMessage)) {
            return;
        }
        this.detailItems.add(feedbackMessage);
    }

    /**
     * Prepends one history page. A page of fewer than 10 records, the requested page size, ends
     * paging, and an empty page adds only the initial message. Otherwise the page is reversed and
     * refId is taken from its new last record. The loop then inserts each item at index 0, which
     * reverses the page back: records [a, b, c] become [c, b, a], refId comes from a, and
     * arrayList ends as [a, b, c].
     */
    private void addHistoryItems(List<FeedbackMessageRecord> list) {
        int size = list.size();
        int size2 = this.detailItems.size();
        if (size < 10) {
            this.hasMore = false;
        }
        if (size == 0) {
            addInitialMessage();
            return;
        }
        Collections.reverse(list);
        this.refId = list.get(list.size() - 1).getRid();
        // Duplicates within this page are dropped by FeedbackMessage.equals.
        ArrayList arrayList = new ArrayList(list.size());
        for (FeedbackMessageRecord feedbackMessageRecord : list) {
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.setContent(feedbackMessageRecord.getContent());
            feedbackMessage.setTime(DateFormatUtils.parseDateTime(feedbackMessageRecord.getAddTime()));
            // Records whose from value is 2 are shown as the user's own.
            feedbackMessage.setFromMe(feedbackMessageRecord.getFrom() == 2);
            if (!arrayList.contains(feedbackMessage)) {
                arrayList.add(0, feedbackMessage);
            }
        }
        this.detailItems.addAll(0, arrayList);
        if (!this.hasMore) {
            addInitialMessage();
        }
        // After the first page nothing was shown before, so no selection is kept. Otherwise
        // refreshUi selects index size, the number of records received.
        if (size2 == 0) {
            this.shouldRestoreSelection = false;
            return;
        }
        this.shouldRestoreSelection = true;
        this.restoreSelectionIndex = size;
    }

    /**
     * Recursively gives every view except EditText fields and the send button a touch listener
     * that hides the soft keyboard. The listener returns false, so the touch is not consumed and
     * the view still handles it.
     */
    public void registeHideImm(View view) {
        if (!(view instanceof EditText) && view.getId() != R.id.kg_fb_detail_feed_send) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view2, MotionEvent motionEvent) {
                    DisplayUtils.hideSoftInput(FeedbackDetailFragment.this.getActivity());
                    return false;
                }
            });
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            registeHideImm(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the feedback network requests on the work looper. */
    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Runs on the work looper: what 0 loads a history page, and what 1 sends obj as a
            // reply.
            switch (message.what) {
                case 0:
                    requestDetailList();
                    return;
                case 1:
                    ErrorReporter.reportIfNull(message.obj);
                    // Shows the sending progress on the main thread before the request starts.
                    FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(104);
                    sendMsgRequest((String) message.obj);
                    return;
                default:
                    return;
            }
        }

        /**
         * Builds the reply parameters and signs them with FeedbackSigner. The argument is
         * evaluated before the put, so the signature covers fid, content and from but not sign
         * itself.
         */
        private void sendMsgRequest(String str) {
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "fb detail requestSendMsg");
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put("fid", FeedbackDetailFragment.this.feedbackId);
            hashtable.put("content", str);
            // A from value of 1 marks messages sent from this screen.
            hashtable.put("from", 1);
            hashtable.put("sign", FeedbackSigner.sign(hashtable, "FEEDBACK_SIGN_SALT"));
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "fb detail send msg params: " + hashtable.toString());
            }
            FeedbackReplyRequest feedbackReplyRequest = new FeedbackReplyRequest(hashtable);
            ResponseCallback feedbackReplyParser = new FeedbackReplyParser();
            try {
                RequestExecutor2.create().execute(feedbackReplyRequest, feedbackReplyParser);
            } catch (IOException e) {
                // An IOException shows a toast but does not return, so the result check below
                // still runs.
                FeedbackDetailFragment.this.showToast("未找到可用网络..");
            } catch (Exception e2) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("zlx_fb", "fb detail list request failed: " + e2.getMessage());
                }
                FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(103);
                return;
            }
            FeedbackSendResult feedbackSendResult = new FeedbackSendResult();
            feedbackReplyParser.getResponseData(feedbackSendResult);
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "status: " + feedbackSendResult.getStatus());
            }
            // Status 0 only hides the progress and keeps the typed text. Any other status posts
            // 102 and then 105, which the main looper handles in that order, so the message is
            // added before the input is cleared.
            if (feedbackSendResult.getStatus() == 0) {
                FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(103);
                return;
            }
            Message obtainMessage = FeedbackDetailFragment.this.uiHandler.obtainMessage();
            obtainMessage.what = 102;
            obtainMessage.obj = str;
            FeedbackDetailFragment.this.uiHandler.sendMessage(obtainMessage);
            FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(105);
        }

        /**
         * Requests one page of 10 records for the current refid. The finally block posts 106 on
         * every path, success included, and before 101. So the refresh ends and the progress hides
         * before the data arrives, and a non-IO exception posts nothing else.
         */
        private void requestDetailList() {
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "fb detail requestFbDetailList");
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put("fid", FeedbackDetailFragment.this.feedbackId);
            hashtable.put("vector", FeedbackDetailFragment.this.vector);
            hashtable.put("refid", FeedbackDetailFragment.this.refId);
            hashtable.put("pagesize", 10);
            // The signature covers fid, vector, refid and pagesize, because it is computed before
            // sign is put.
            hashtable.put("sign", FeedbackSigner.sign(hashtable, "FEEDBACK_SIGN_SALT"));
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_fb", "fb detail params: " + hashtable.toString());
            }
            ChatHistoryRequest chatHistoryRequest = new ChatHistoryRequest(hashtable);
            ResponseCallback chatHistoryParser = new ChatHistoryParser();
            try {
                RequestExecutor2.create().execute(chatHistoryRequest, chatHistoryParser);
            } catch (IOException e) {
                FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(107);
                FeedbackDetailFragment.this.showToast("未找到可用网络..");
                return;
            } catch (Exception e2) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("zlx_fb", "fb detail list request failed: " + e2.getMessage());
                }
                return;
            } finally {
                FeedbackDetailFragment.this.uiHandler.sendEmptyMessage(106);
            }
            // The parser fills this list, which then goes to the main thread as the obj of code
            // 101.
            ArrayList arrayList = new ArrayList();
            chatHistoryParser.getResponseData(arrayList);
            Message obtainMessage = FeedbackDetailFragment.this.uiHandler.obtainMessage();
            obtainMessage.obj = arrayList;
            obtainMessage.what = 101;
            FeedbackDetailFragment.this.uiHandler.sendMessage(obtainMessage);
        }
    }
}
