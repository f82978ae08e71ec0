/*
 * Lets the user report another user by picking a reason, optionally also blacklisting them. A
 * click checks the network and login, shows a progress dialog and posts one message to a
 * work-looper handler. The handler sends the report through BlackListProtocol, and the result is
 * shown back on the UI thread. Success closes the screen, and with blacklisting also posts a
 * BlacklistEvent.
 */
package com.zaltatro.android.app.msgchat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.msgchat.adapter.ReportReasonAdapter;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.userCenter.BlacklistEvent;
import com.zaltatro.common.userinfo.protocol.BlackListProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ReportDetailActivity extends KGSwipeBackActivity {
    public static final int MSG_ADD_REPORT = 1;
    private ListView listView;
    private ReportReasonAdapter reportAdapter;
    private KGSlideMenuSkinLayout blacklistCheck;
    private Button reportButton;
    private ReportWorkHandler workHandler;
    private long guestUserId;
    /**
     * userFrom is sent with the report; userRelation is only carried into the BlacklistEvent and
     * defaults to -1 when absent.
     */
    private int userFrom;
    private int userRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_report_detail_layout);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("举报");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        workHandler = new ReportWorkHandler(getWorkLooper());
        initViews();
        initData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        blacklistCheck = (KGSlideMenuSkinLayout) findViewById(R.id.check_blacklist);
        blacklistCheck.setSpecialPagePaletteEnable(true);
        // The toggle starts unchecked; each setChecked call is followed by updateSkin so the view
        // matches the state.
        blacklistCheck.setChecked(false);
        blacklistCheck.updateSkin();
        reportButton = (Button) findViewById(R.id.btn_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                showProgressDialog();
                // Removing any pending report message before sending means repeated clicks queue
                // at most one more submission.
                workHandler.removeMessages(MSG_ADD_REPORT);
                workHandler.sendEmptyMessage(MSG_ADD_REPORT);
            }
        });
        blacklistCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checked state is toggled by hand, and each setChecked is followed by
                // updateSkin, as in initViews.
                blacklistCheck.setChecked(!blacklistCheck.isChecked());
                blacklistCheck.updateSkin();
            }
        });
        final ScrollView scrollView =(ScrollView)this.findViewById(R.id.sv_report);
        scrollView.smoothScrollBy( 0,0);
    }

    private void initData() {
        // A missing guest_user_id extra leaves the id at 0.
        guestUserId = getIntent().getLongExtra("guest_user_id", 0);
        userFrom = getIntent().getIntExtra("userFrom", 0);
        userRelation = getIntent().getIntExtra("user_relation", -1);
        reportAdapter = new ReportReasonAdapter(this);
        listView.setAdapter(reportAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reportAdapter.setSelectedPosition(position);
                // The report button is enabled once a reason is picked, so a selected position
                // exists before submitting.
                reportButton.setEnabled(true);
                reportAdapter.notifyDataSetChanged();
            }
        });
    }

    private class ReportWorkHandler extends Handler {

        public ReportWorkHandler(Looper lopper) {
            super(lopper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == MSG_ADD_REPORT) {
                // Runs on the work looper, so the network call in submitReport blocks that thread
                // and not the UI.
                submitReport(reportAdapter.getSelectedPosition(), guestUserId, userFrom);
            }
        }
    }

    private void submitReport(int reportResonType, long reportUserId, int userFrom) {
        BlackListProtocol protocol = new BlackListProtocol();

        // Reason types are 1-based: list position 0 is sent as 1. The blacklist toggle is sent as
        // 1 when checked and 0 otherwise.
        BlackListProtocol.BlackListOperationResult result = protocol.operateBlackList("" + reportUserId, userFrom, 3, reportResonType + 1, "",
                blacklistCheck.isChecked() ? 1 : 0);

        // Only a non-null result with status 1 counts as success; anything else, including a null
        // result, shows the failure toast.
        if (result != null && result.status == 1) {

            if (blacklistCheck.isChecked()) {
                EventBus.getDefault().post(new BlacklistEvent(reportUserId, userRelation));
            }
            showReportResult(true);

        } else {
            showReportResult(false);
        }
    }

    private void showReportResult(final boolean isSuc) {

        // submitReport runs on the work thread, so the dialog, toast and finish are moved to the
        // UI thread here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (isSuc) {
                    showToast("已收到你的举报信息,谢谢");
                    finish();
                } else {
                    showToast("举报失败");
                }
            }
        });
    }
}
