/*
 * Collects a feedback report about exclusive USB output: the sound card model, whether the feature
 * is on, which DSD modes were tried, a description and a contact. Pressing submit runs
 * validateForm, which copies every input into the fields below. submit then joins those fields
 * into a text body and sends it on a worker thread. The worker posts a FeedbackResultEvent through
 * EventBus, and onEvent turns it into a toast and either closes the screen or re-enables the
 * button. On success the worker also zips and uploads attachment files. The activity registers for
 * events in onCreate and unregisters in onDestroy.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.app.userfeedback.FeedBackMultipartRequest;
import com.zaltatro.android.app.userfeedback.FeedbackResult;
import com.zaltatro.android.app.widget.SkinRadioButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Hashtable;

/**
 * Exclusive Usb Feedback
 */
public class ExclusiveUsbFeedbackActivity extends KGSwipeBackActivity implements View.OnClickListener {
    private EditText modelInput;
    private RadioGroup usbSwitchGroup;
    private SkinRadioButton onRadio;
    private SkinRadioButton offRadio;
    private CheckBox pcmCheck;
    private CheckBox dopCheck;
    private CheckBox nativeCheck;
    private EditText descriptionInput;
    private EditText contactInput;
    private Button submitButton;

    /**
     * Snapshot of the form taken by validateForm; submit reads these fields, so validateForm must
     * run first.
     */
    private String modelText;
    private boolean usbEnabled;
    private boolean pcmSelected;
    private boolean dopSelected;
    private boolean nativeSelected;
    private String description;
    private String contact;

    /**
     * Result of the feedback post, sent from the worker thread to onEvent; success is true when
     * the server call returned a non-null result.
     */
    class FeedbackResultEvent {
        private boolean success;
        public FeedbackResultEvent(boolean success) {
            this.success = success;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_usb_feeback);
        initTitleBar();
        initViews();
        getTitleDelegate().setTitle(R.string.hw_usb_feedback_title);
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    private void initViews() {
        modelInput = (EditText) findViewById(R.id.et_card_model);
        usbSwitchGroup = (RadioGroup) findViewById(R.id.rg_usbout_is_on);
        onRadio = (SkinRadioButton) findViewById(R.id.rb_on);
        offRadio = (SkinRadioButton) findViewById(R.id.rb_off);
        pcmCheck = (CheckBox) findViewById(R.id.cb_mode_pcm);
        dopCheck = (CheckBox) findViewById(R.id.cb_mode_dop);
        nativeCheck = (CheckBox) findViewById(R.id.cb_mode_native);
        descriptionInput = (EditText) findViewById(R.id.et_description);
        contactInput = (EditText) findViewById(R.id.et_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Refreshes both radio buttons' skin on every change so their checked look follows the
        // group.
        usbSwitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRadio.updateSkin();
                offRadio.updateSkin();
            }
        });
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from onEvent, which greenrobot
     * EventBus runs on the posting worker thread for plain onEvent methods.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads all inputs into fields, then checks them in this order: model, USB switch,
     * description, contact, and at least one mode. The first check that fails returns its message,
     * and null means every check passed.
     */
    private String validateForm() {
        modelText = modelInput.getText() == null ? "" : modelInput.getText().toString();
        // getCheckedRadioButtonId returns -1 when neither button is checked, which the second
        // check rejects; usbEnabled is true only for the on button.
        int checkedUsbSwitch = usbSwitchGroup.getCheckedRadioButtonId();
        usbEnabled = (checkedUsbSwitch == R.id.rb_on);
        pcmSelected = pcmCheck.isChecked();
        dopSelected = dopCheck.isChecked();
        nativeSelected = nativeCheck.isChecked();
        description = descriptionInput.getText() == null ? "" : descriptionInput.getText().toString();
        contact = contactInput.getText() == null ? "" : contactInput.getText().toString();

        if (StringUtils.isEmpty(modelText)) {
            return "";
        } else if ((checkedUsbSwitch != R.id.rb_on) && (checkedUsbSwitch != R.id.rb_off)) {
            return "请选择独占USB功能是否开启";
        } else if (StringUtils.isEmpty(description)) {
            return "";
        } else if (StringUtils.isEmpty(contact)) {
            return "请输入联系方式";
        } else if (!pcmSelected && !dopSelected && !nativeSelected) {
            return "";
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String errorMessage = validateForm();
            if (errorMessage == null || errorMessage.equals("")) {
                submit();
            } else {
                showToast(errorMessage);
            }
        }
    }

    /**
     * 提交反馈
     */
    public void submit() {
        // In offline mode submit returns without any message; with no network it shows a toast and
        // returns, leaving the button enabled.
        if (!DisplayUtils.isOfflineMode(this)) {
            if (!DisplayUtils.isNetworkAvailable(this)) {
                showToast("");
                return;
            }
        } else {
            return;
        }

        // Disabled so repeated taps can't send the report twice; only a failure event enables it
        // again.
        submitButton.setEnabled(false);

        String soundcardModel = "";
        String mid = "";
        String mid2 = "";
        String mid3 = "";
        // The body has five CRLF-separated lines in this order: model, USB switch state, selected
        // modes, description and contact. The mode line is built by appending one piece for each
        // checked box, in PCM, DoP, native order.
        String body = soundcardModel + modelText + "\r\n";
        body += (usbEnabled ? "" : "") + "\r\n";
        String pcmMode = "";
        pcmMode += pcmSelected ? "PCM" : "";
        pcmMode += dopSelected ? "" : "";
        pcmMode += nativeSelected ? "Native" : "";
        body += mid + pcmMode + "\r\n";
        body += mid2 + description + "\r\n";
        body += mid3 + contact;
        final String content = body;
        // Network work runs off the UI thread, and the attachment upload also runs on this same
        // worker thread, after the success event is posted.
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                FeedbackResult feedbackResult = FeedBackFragment.getFeedbackResponse(content,
                        contact, 1, 1);
                if (feedbackResult != null) {
                    EventBus.getDefault().post(new FeedbackResultEvent(true));
                    // A result without a fid skips the attachment upload but still counts as
                    // success.
                    if (feedbackResult.getFid() != null) {
                        uploadAttachment(feedbackResult.getFid());
                    }
                } else {
                    EventBus.getDefault().post(new FeedbackResultEvent(false));
                }
            }
        });
    }

    /**
     * 上传用户反馈附件
     *
     * @param fid 用户反馈文件id
     */
    public void uploadAttachment(String fid) {
        // Runs on the worker thread started by submit; offline mode stops it before any file work.
        if (DisplayUtils.isOfflineMode(this)) {
            return;
        }

        ZipUtil zipUtil = new ZipUtil();
        File backUpFile = new FileHelper2(CommonConstants.FEEDBACK_ATTACHMENT_ZIP);
        // An old zip from an earlier run is deleted first, so the existence check after
        // compressing passes only if this run produced the file.
        if (backUpFile.exists()) {
            FileUtils.deleteFile(backUpFile);
        }
        zipUtil.compressToZip(CommonConstants.FEEDBACK_ATTACHMENT_SOURCE, CommonConstants.FEEDBACK_ATTACHMENT_ZIP);
        backUpFile = new FileHelper2(CommonConstants.FEEDBACK_ATTACHMENT_ZIP);
        if (!backUpFile.exists()) {
            if (DebugLog.DEBUG) {
                DebugLog.e("feedback", "附件文件不存在，上传用户反馈附件失败");
            }
            return;
        }

        // On a connected network that is not wifi, the upload stops if offline mode blocks it or
        // if the zip is over 2 * 1024 * 1024 = 2,097,152 bytes; otherwise neither limit applies.
        if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())
                && !"wifi".equals(DisplayUtils.getNetworkType(this.getActivity()))) {
            if (NetworkUtils.isBlockedByOfflineMode(KGCommonApplication.getContext())) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("feedback", "");
                }
                return;
            } else if (backUpFile.length() > 2 * 1024 * 1024) {
                // 在运营商网络下，文件超过2M，不会自动上传
                if (DebugLog.DEBUG) {
                    DebugLog.e("feedback", "在运营商网络下，附件文件超过2M，不会自动上传");
                }
                return;
            }
        }
        Hashtable<String, String> params = new Hashtable<String, String>(2);
        params.put("", fid);
        Md5Helper md5Helper = new Md5Helper();

        // The key sent with fid is the MD5 of fid with a fixed salt appended, hashed as UTF-8
        // text.
        params.put("key", md5Helper.getMd5(fid + "YOUR_FEEDBACK_SALT", "UTF-8"));

        FeedBackMultipartRequest multipartRequest = new FeedBackMultipartRequest(params);
        multipartRequest.setUrl(CommonConstants.FEEDBACK_ATTACHMENT_ZIP);
        // 开始真正的提交请求
        try {
            // Runs synchronously with no callback. If it returns without throwing, the source
            // files and the zip are deleted; any exception leaves them in place and is only logged
            // in debug builds.
            RequestExecutor2.create().execute((NetworkRequest2) multipartRequest, (ResponseCallback) null);
            // 如果提交成功，则删除压缩前的源文件和附件文件
            FileUtils.deletePath(CommonConstants.FEEDBACK_ATTACHMENT_SOURCE);
            backUpFile.delete();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("feedback", "用户反馈上传失败，失败原因：" + e.getMessage());
            }
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.e("feedback", "用户反馈上传附件成功");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null event is ignored; success shows a toast and finishes the screen, and failure
     * re-enables submit so the user can retry.
     */
    public void onEvent(FeedbackResultEvent event){
        if(event != null){
            if(event.success){
                showToast("");
                finish();
            }else {
                submitButton.setEnabled(true);
                showToast("");
            }
        }
    }
}
