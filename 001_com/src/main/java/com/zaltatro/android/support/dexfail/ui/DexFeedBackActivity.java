package com.zaltatro.android.support.dexfail.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.support.dexfail.feedback.CrashFeedbackRequest;
import com.zaltatro.android.support.dexfail.feedback.HttpPoster;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.viper.R;

/**
 * The feedback screen of the failure path: after the app could not start (DexFailActivity opens it
 * with ISFROMCRASHDIALOG and ISINSTALLFAIL) or has crashed (CrashFeedbackActivity), the user
 * describes the problem and sends it, with the device's details, through the crash feedback
 * request. The process cannot go on, so it ends when the screen closes (killSelfProcess).
 */
public class DexFeedBackActivity extends Activity {

    private EditText contentView;
    private EditText contactView;
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dex_feedback_activity);
        contentView = (EditText) findViewById(R.id.dex_feedback_content);
        contactView = (EditText) findViewById(R.id.dex_feedback_contact);
        findViewById(R.id.dex_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /** Sends once, off the main thread, and closes the screen when the request is done. */
    private void sendFeedback() {
        if (sending) {
            return;
        }
        sending = true;
        final ErrorInfo info = new ErrorInfo();
        info.setTime(DateFormatUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        info.setClassName(KGCommonApplication.class.getName());
        info.setExceptionInfo(contentView.getText().toString() + "\ncontact: " + contactView.getText().toString());
        info.setValue1(String.valueOf(Process.myPid()));
        info.setValue2(String.valueOf(getDialogType()));
        info.setValue3((isCrashDialogEnabled() ? "1" : "0") + ","
                + (getIntent().getBooleanExtra("ISINSTALLFAIL", false) ? "1" : "0"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPoster.send(new CrashFeedbackRequest(info));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        killSelfProcess();
    }

    /** Ends the process once the screen is gone; a screen that keeps the process overrides this. */
    protected void killSelfProcess() {
        Process.killProcess(Process.myPid());
    }

    /** Whether the user came here from a failure dialog (sent as the report's first flag). */
    protected boolean isCrashDialogEnabled() {
        return getIntent().getBooleanExtra("ISFROMCRASHDIALOG", false);
    }

    /** The kind of failure the feedback is about: 0 the app could not start, 1 a crash. */
    protected int getDialogType() {
        return 0;
    }
}
