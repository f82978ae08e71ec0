/*
 * Collects a user feedback report on one screen and submits it with device details, optional
 * unidentified recordings and a zipped bundle of logs and databases. onCreate reads intent flags,
 * wires the type radio buttons, text fields and title bar, and picks up to five unidentified
 * song-recognition records. Pressing submit validates the fields and posts message 6 to the static
 * ResultHandler on a work looper, which may first fan recordings out to RecordUploadTask threads
 * that post message 5 once every fpid is known. Message 5 builds the text, sends it synchronously
 * through getFeedbackResponse, starts the attachment upload when a fid comes back, and reports
 * success or failure to uiHandler on the main thread.
 */
package com.zaltatro.android.app.userfeedback;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.FeedbackListFragment;
import com.zaltatro.android.app.userfeedback.history.data.FeedbackHistoryManager;
import com.zaltatro.android.app.userfeedback.history.dialog.FeedbackConfirmDialog;
import com.zaltatro.android.app.widget.SkinRadioButton;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.CrashInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.framework.database.MusicHunterDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedBackFragment extends KGSwipeBackActivity {

    /**
     * Selected radio type: 0 until the user picks one (submit refuses 0), then 1, 2 or 3; 3
     * switches the form to song name plus singer fields. It is sent as the feedback_type
     * parameter.
     */
    private int problemType = 0;
    /** 是否由兼容弹框进入 */
    private boolean fromCrashReport = false;
    /** 反馈类型 */
    private int feedbackType = -1;
    /** 反馈时是否包含网络日志 */
    private boolean includeNetworkLogs = true;
    private EditText contentEdit;
    /**
     * Text typed for each mode, kept apart so switching to type 3 and back restores what was typed
     * in each.
     */
    private CharSequence lackSongContentText, normalContentText;
    /**
     * Hint in place before the form last switched to type 3. While it is null, a switch to types 1
     * or 2 leaves the form unchanged.
     */
    private CharSequence savedHint;
    private ViewGroup lackSongLayout;
    /** 反馈类型:缺歌 */
    private EditText lackSongSingerEdit;
    private EditText contactEdit;
    private ProgressDialog progressDialog;
    /**
     * Static so the static RecordUploadTask can post message 5 to it. Replaced in each onCreate
     * and bound to the work looper, so submission never runs on the main thread.
     */
    private static ResultHandler resultHandler;
    private String enterFrom;
    /**
     * When true, ctype is sent as 6 (5 + 1), whatever feedbackType holds.
     */
    private boolean identifyFailed = false;
    /** 是否来自禁听助手 */
    private boolean fromForbiddenHelp = false;

    private FeedbackConfirmDialog confirmDialog;

    /**
     * 调试开关
     */
    public static boolean DEBUG = false;

    /**
     * Five threads, matching the cap of five records collected in onCreate, so every record upload
     * can run at once.
     */
    private ExecutorService uploadExecutor;
    private static final Object uploadLock = new Object();
    /**
     * Unidentified records (result type 0) taken from the history, at most five. Shared with
     * RecordUploadTask threads through uploadLock.
     */
    private static ArrayList<MusicHunterRecord> recordsToUpload;
    /**
     * 未识别歌曲上传结果 KEY:序号 VALUE:FPID
     */
    private static SparseArray<String> fpidMap;
    /**
     * Set to the number of queued record uploads when message 6 starts them. Nothing else reads
     * it.
     */
    private int pendingRecordCount;

    /**
     * Only the length (5) is used, as the exclusive upper bound for the "type" extra.
     */
    private String[] problemTypes = {
            "听歌问题",
            "看直播/MV问题",
            "K歌问题",
            "听歌识曲",
            "其他"};
    /**
     * Runs on the thread that builds the activity and receives only the results posted by
     * ResultHandler. Message 1 dismisses progress, marks the feedback history as sent and closes
     * the screen. Message 2 dismisses progress and keeps the form so the user can retry.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    showToast(R.string.feedback_success);
                    FeedbackHistoryManager.getInstance(getActivity()).markSent();
                    FeedBackFragment.this.finish();
                    break;
                case 2:
                    progressDialog.dismiss();
                    showToast(R.string.feedback_failure);
                    break;
            }
        }
    };

    /**
     * Set when the user cancels the progress dialog, cleared on every new submit. Message 5 checks
     * it so a cancelled submit sends nothing.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-to-close is switched off, so leaving goes through back handling and the abandon
        // prompt.
        swipeBackLayout.setEnableGesture(false);
        setContentView(R.layout.feedback_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleRes(R.string.pop_menu_feedback);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setFeedbackVisible(true);
        initTitleBar();
        initProblemList();

        RadioGroup group = (RadioGroup) super.findViewById(R.id.feedbackType);
        final SkinRadioButton suggest = (SkinRadioButton) super.findViewById(R.id.suggest);
        final SkinRadioButton wrong = (SkinRadioButton) super.findViewById(R.id.wrong);
        final SkinRadioButton lack = (SkinRadioButton) super.findViewById(R.id.lack);
        // Each branch maps a button to types 1 to 3 and refreshes the skin of all three buttons so
        // only the checked one looks selected. The hint and layout are then switched for the new
        // type.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (suggest.getId() == arg1) {
                    problemType = 1;
                    suggest.updateSkin();
                    wrong.updateSkin();
                    lack.updateSkin();
                } else if (wrong.getId() == arg1) {
                    problemType = 2;
                    suggest.updateSkin();
                    wrong.updateSkin();
                    lack.updateSkin();
                } else if (lack.getId() == arg1) {
                    problemType = 3;
                    suggest.updateSkin();
                    wrong.updateSkin();
                    lack.updateSkin();
                }
                updateContentHint();
            }
        });
        // Every extra has a default, so an intent without them gives a plain feedback form with
        // enterFrom set to a placeholder.
        fromCrashReport = getIntent().getBooleanExtra("isFromCrashReported", false);
        int type = getIntent().getIntExtra("type", 0);
        identifyFailed = getIntent().getBooleanExtra("identifyFaile", false);
        fromForbiddenHelp = getIntent().getBooleanExtra("isFromForbiddenHelp", false);
        enterFrom = getIntent().getStringExtra("enter_from");
        if (TextUtils.isEmpty(enterFrom)) {
            enterFrom = "未设置";
            if (DebugLog.isDebug) {
                DebugLog.info("dev", "please set ENTER_FROM " + " in bundle !!!!!!");
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.error("tester_fb", "fromIdentifyFaile: "+identifyFailed);
        }

        // Only 1 to 4 are accepted, since the array has 5 entries; 0, negatives or larger values
        // keep feedbackType at -1.
        if (type > 0 && type < problemTypes.length) {
            feedbackType = type;
        }
        contentEdit = (EditText) findViewById(R.id.feed_content);
        // Saves each change into the buffer of the current mode. Because updateContentHint sets
        // the text itself, that restore also passes through here.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (problemType == 3) {
                    lackSongContentText = s;
                } else {
                    normalContentText = s;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The beta hint is set after the crash hint, so on a beta build it replaces it.
        if (fromCrashReport) {
            contentEdit.setHint("抱歉，出现兼容问题，请填写详细信息以便我们联系你解决问题。");
        }
        if (DisplayUtils.isBetaVersion()) {
            String betaTips = getString(R.string.feedback_beta_title,
                    DisplayUtils.getVersionName(FeedBackFragment.this));
            contentEdit.setHint(betaTips);
        }
        lackSongLayout = (ViewGroup) findViewById(R.id.feed_lack_song_singer_layout);
        lackSongSingerEdit = (EditText) findViewById(R.id.feed_lack_song_singer);
        contactEdit = (EditText) findViewById(R.id.feed_contact);
        // Any editor action on the contact field submits at once, bypassing the offline-mode check
        // of the submit button. Returning true keeps the keyboard's default action from running.
        contactEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitFeedback();
                return true;
            }
        });

        findViewById(R.id.feed_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When NetworkUtils.isBlockedByOfflineMode is true and a network is available, the
                // offline dialog is shown and nothing is submitted.
                if (com.zaltatro.common.utils.NetworkUtils.isBlockedByOfflineMode(FeedBackFragment.this) && DisplayUtils.isNetworkAvailable(FeedBackFragment.this)) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                submitFeedback();
                // The contact is saved even when validation fails, so a partly filled contact is
                // still offered next time.
                AudioSettingsPreferences.getInstance().setContactForFeedback(contactEdit.getText().toString());
            }
        });
        progressDialog = new ProgressDialog(FeedBackFragment.this);
        progressDialog.setMessage(getString(R.string.waiting));

        // Created here, after the activity is set up, because ResultHandler keeps only a weak
        // reference to this instance.
        resultHandler = new ResultHandler(getWorkLooper(), this);

        if (!TextUtils.isEmpty(AudioSettingsPreferences.getInstance().getContactForFeedback())) {
            contactEdit.setText(AudioSettingsPreferences.getInstance().getContactForFeedback());
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("feed_back_default_content")) {
            contentEdit.setText(getIntent().getExtras().getString("feed_back_default_content"));
        }
        // The car flag is checked afterwards, so when both flags are set feedbackType ends as 8
        // and the hint is the car hint.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromCoolGroupFeedback")
                && getIntent().getBooleanExtra("isFromCoolGroupFeedback", false)) {
            contentEdit.setHint("你可以在此提交酷群相关的意见和建议，谢谢！");
            contactEdit.setHint("您的手机／QQ／邮箱");
            feedbackType = 6;
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_viper_car")
                && getIntent().getBooleanExtra("from_viper_car", false)) {//来自车载用户反馈
            contentEdit.setHint(R.string.viper_car_feedback_hint);
            feedbackType = 8;
        }
        // 反馈支持视听歌曲记录功能
        uploadExecutor = Executors.newFixedThreadPool(5);
        recordsToUpload = new ArrayList<MusicHunterRecord>();
        fpidMap = new SparseArray<String>(5);
        ArrayList<MusicHunterRecord> allRecords = MusicHunterDao.getHistoryRecords();
        // Walks the history in the order the DAO returns it. The loop breaks once the list holds
        // more than 4 entries, so at most 5 records are kept.
        for (int i = 0; i < allRecords.size(); i++) {
            MusicHunterRecord record = allRecords.get(i);
            if (record.getResultType() == 0) {
                recordsToUpload.add(record);
            }
            if (recordsToUpload.size() > 4) {
                break;
            }
        }
        // Cancel only sets the flag. A request already under way in message 5 still completes and
        // may still finish the screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    /**
     * Switching to type 3 saves the current hint, swaps in the song-name hint and text, shrinks
     * the field and shows the singer row. Switching away reverses this only if a hint was saved.
     * The layout params are applied again so the height change takes effect.
     */
    private void updateContentHint() {
        if (contentEdit == null || lackSongLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = contentEdit.getLayoutParams();
        if (problemType == 3) {
            savedHint = contentEdit.getHint();
            contentEdit.setHint(R.string.feedback_lack_song_name);
            setTextAndCursor(contentEdit, lackSongContentText);
            params.height = (int) getResources().getDimension(
                    R.dimen.new_feedback_activity_lack_song_name_height);
            lackSongLayout.setVisibility(View.VISIBLE);
        } else {
            if (savedHint != null) {
                contentEdit.setHint(savedHint);
                setTextAndCursor(contentEdit, normalContentText);
                params.height = (int) getResources().getDimension(
                        R.dimen.new_feedback_activity_content_height);
                lackSongLayout.setVisibility(View.GONE);
            }
        }
        contentEdit.setLayoutParams(params);
    }

    /**
     * Puts the cursor after the last character. A null text clears the field and leaves the cursor
     * alone.
     */
    private void setTextAndCursor(EditText editText, CharSequence text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    // 加载常见问题列表
    private void initProblemList() {
        final ListView listView = (ListView) findViewById(R.id.problem_list);
        final View title = findViewById(R.id.problem_text);
        title.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        final FeedBackProblemAdapter problemAdapter = new FeedBackProblemAdapter();
        listView.setAdapter(problemAdapter);
        // The fetch runs on an IO thread and the result is applied on the main thread, where views
        // may be touched.
        rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, NearbyFeedbackLoader.NearbyResponse>() {
                    @Override
                    public NearbyFeedbackLoader.NearbyResponse call(Object o) {
                        return new NearbyFeedbackLoader().fetchNearby();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NearbyFeedbackLoader.NearbyResponse>() {
                    @Override
                    public void call(NearbyFeedbackLoader.NearbyResponse response) {
                        // Shown only when status is 1, the item list is not empty and isShow is
                        // nonzero.
                        if (response.status == 1 && !CollectionUtils.isEmpty(response.items)
                                && response.isShow != 0) {
                            problemAdapter.setData(response.items);
                            problemAdapter.notifyDataSetChanged();
                            int count = problemAdapter.getCount();
                            View itemView;
                            int itemHeight;
                            int listHeight = 0;
                            // Measures each row with unspecified specs and sums the heights, so
                            // the list is sized to hold every row at once. For example, three 40px
                            // rows and a 1px divider give 120 + 1 × 2 = 122px.
                            for (int i = 0; i < count; i++) {
                                itemView = problemAdapter.getView(i, null, listView);
                                itemView.measure(0, 0);
                                itemHeight = itemView.getMeasuredHeight();
                                listHeight += itemHeight;
                            }
                            ViewGroup.LayoutParams params = listView.getLayoutParams();
                            params.height = listHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
                            listView.setLayoutParams(params);
                            title.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setOnItemClickListener(problemItemClickListener);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHistoryIcon();
    }


    /**
     * Sets up the close button, the history entry's state and its click handler.
     */
    private void initTitleBar() {
        onInitTitleDelegate();
        updateHistoryIcon();
        getTitleDelegate().setFeedbackListener(createHistoryListener());

    }

    // The base activity has no title-delegate hook, so initTitleBar calls this itself.
    protected void onInitTitleDelegate() {
        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_close_selector);
        getTitleDelegate().setBackListener(backListener);
    }

    /**
     * The manager's answer on whether any history exists decides how the title bar entry looks.
     */
    public void updateHistoryIcon() {
        updateHistoryVisibility(FeedbackHistoryManager.getInstance(getActivity()).hasHistory());
    }

    /**
     * 处理返回事件
     */
    protected void handleBackPress() {
        if ("".equals(contentEdit.getText().toString())) {
            finish();
            DisplayUtils.hideSoftInput(getActivity());
        } else {
            showAbandonDialog();
        }
    }

    /**
     * Positive keeps the user on the form. Negative hides the keyboard and closes the screen.
     * Clearing the field lets the next back press build a new dialog.
     */
    private void showAbandonDialog() {

        confirmDialog = new FeedbackConfirmDialog(FeedBackFragment.this);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("放弃本次意见反馈？");
        confirmDialog.setButtonMode(2);
        confirmDialog.setPositiveText("继续编写");
        confirmDialog.setNegativeText("放弃");
        confirmDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }

            @Override
            public void onNegativeClick() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                hideSoftInput();
                finish();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        confirmDialog.show();
    }

    private TitleBarDelegate.BackListener backListener = new TitleBarDelegate.BackListener() {

        @Override
        public void onBackClick(View v) {
            // Logs the current text in debug builds, then shares the hardware back key's path.
            if (DebugLog.isDebug)
                DebugLog.debug("tester_fb", "feedback content:" + contentEdit.getText().toString());
            handleBackPress();
        }
    };

    /**
     * A null argument hides the entry. Otherwise the label is set and the flag is passed through
     * as setFeedbackNotVisible(isVisible) unchanged.
     */
    private void updateHistoryVisibility(Boolean isVisible) {
        TextView textView = getTitleDelegate().getFeedbackText();
        if (textView == null) {
            return;
        }
        if (isVisible == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(R.string.my_feedback);
            if (isVisible) {
                getTitleDelegate().setFeedbackNotVisible(true);
            } else {
                getTitleDelegate().setFeedbackNotVisible(false);
            }
        }
    }

    /**
     * Tapping the title bar entry opens the feedback history list as a new activity.
     */
    private TitleBarDelegate.FeedbackListener createHistoryListener() {
        return new TitleBarDelegate.FeedbackListener() {

            @Override
            public void onFeedbackClick(View v) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("coder_trace", "点击用户反馈历史");
                }
                FeedBackFragment.this.startActivity(new Intent(FeedBackFragment.this, FeedbackListFragment.class));
            }
        };

    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
            return;
        }
        if (problemType == 0) {
            showToast("请选择反馈类型");
        } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            contentEdit.requestFocus();
            DisplayUtils.showSoftInput(FeedBackFragment.this, contentEdit);
            if (problemType != 3) {
                showToast(R.string.feedback_empty);
            } else {
                showToast(R.string.feedback_lack_song_name_empty);
            }
        } else if (problemType == 3 && TextUtils.isEmpty(lackSongSingerEdit.getText().toString().trim())) {
            lackSongSingerEdit.requestFocus();
            DisplayUtils.showSoftInput(FeedBackFragment.this, lackSongSingerEdit);
            showToast(R.string.feedback_lack_song_singer_empty);
        } else if (TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
            contactEdit.requestFocus();
            DisplayUtils.showSoftInput(FeedBackFragment.this, contactEdit);
            showToast(R.string.feedback_contact_empty);
        } else {
            hideSoftInput();
            cancelled = false;
            progressDialog.show();
            // Drops any message 6 still queued, so rapid taps leave only one start pending.
            resultHandler.removeMessages(6);
            resultHandler.sendEmptyMessage(6);
            // The submit event is traced with the entry source.
            TraceDispatcher.runTask(new EventTraceTask(KGCommonApplication.getContext(), enterFrom, CommonEasyTraceIds.FEEDBACK_SUBMIT));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        if (fromCrashReport) {
            KGCommonApplication.exit();
        }
    }

    /**
     * Static so the worker thread can call it without the activity. Builds the parameter table
     * from device, account, network, plugin and native library data, then runs the request
     * synchronously. The callback then copies the reply into the result. Any exception yields
     * null, which the caller treats as failure.
     */
    public static FeedbackResult getFeedbackResponse(String content, String contact, int ctype, int feedback_type) {
        try {
            FeedbackResult response = new FeedbackResult();
            Hashtable<String, String> params = new Hashtable<String, String>(8);
            params.put("iscrash", "2");
            params.put("content", content);
            params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            params.put("contact", contact);
            params.put("mode", DisplayUtils.getModel());
            params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()) + "");
            String imei = DisplayUtils.getDeviceId(KGApplication.getContext());
            // imsikey 、imeicrypt 信息采集
            if (PermissionHandler.hasReadPhoneStatePermission()) {
                String imsi = DisplayUtils.getImsi(KGApplication.getContext());
                params.put("imsikey", imsi);
            } else {
                params.put("imsikey", "");
            }
            // The device id is sent only in its encrypted form.
            params.put("imeicrypt", StringUtils.encrypt(imei).toString());

            params.put("nettype", DisplayUtils.getNetworkType(KGApplication.getContext()));
            params.put("sys", DisplayUtils.getSystemVersion());
            params.put("preversion", String.valueOf(SettingPreferences.getInstance().getCoverInstallDateTemp()));
            // 加入用户ID和设备ID
            params.put("uid", String.valueOf(UserVipHelper.getLoginUserId()));
            params.put("deviceid", CommonSettingPrefs.getInstance().getUuid());

            params.put("viptype", getVipTypeCode());
            //增加是否是联通用户的标识
            String unicomFlag = getUnicomFlag();
            params.put("flowtype", unicomFlag);
            params.put("ctype", String.valueOf(ctype));

            // 上报补丁版本号
            params.put("patchid", PatchInfo.getPatchId());

            params.put("feedbacktype", String.valueOf(feedback_type));
            //增加插件版本号信息
            net.jaltador.small.VersionParams.putVersions(params);
            params.put("pluginsver", String.valueOf(net.jaltador.small.Small.getSmallVersion()));
            //每个 NativeLibName 枚举对应一个 so 版本号
            StringBuffer versionSb = new StringBuffer();
            for (NativeLibName nativeLabName : NativeLibName.values()) {
                int soVersion = NativeLibUtils.getVersion(nativeLabName.getLibName());
                if (soVersion > 0) {
                    versionSb.append(nativeLabName.getLibName());
                    versionSb.append("_");
                    versionSb.append(soVersion);
                    versionSb.append(",");
                }
            }
            params.put("soversion", versionSb.toString());
            if (DebugLog.isDebug) {
                DebugLog.debug("coder_fb", "commit feedback params: " + params.toString());
            }
            FeedbackPostRequest request = new FeedbackPostRequest(params);
            ResponseCallback callback = new FeedbackResultCallback();
            // The call blocks until the reply arrives, so this must not run on the main thread.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is swallowed. Back goes to handleBackPress instead of closing directly. Both return
        // true so the base class does not act on them.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPageRefresh() {
        super.onPageRefresh();
    }

    /**
     * Each row's tag holds its item, and a row without one is ignored. The source is added as a
     * fromType query parameter. For example, ".../faq" becomes ".../faq?fromType=X" and
     * ".../faq?id=2" becomes ".../faq?id=2&fromType=X". An empty link is passed to the web page
     * unchanged.
     */
    private AdapterView.OnItemClickListener problemItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FeedbackItem periodHelpItem = (FeedbackItem) view.getTag();
            if (periodHelpItem == null) {
                return;
            }

            String link = periodHelpItem.getUrl();
            if (!TextUtils.isEmpty(link)) {
                if (link.contains("?")) {
                    link = link + "&fromType=" + enterFrom;
                } else {
                    link = link + "?fromType=" + enterFrom;
                }
            }
            KugouWebUtils.startWebActivity(getActivity(), "", link);

            // The trace value is a path ending in the item id and the logged-in user id.
            String fo = "/意见反馈/点击来源（客户端）/" + String.valueOf(periodHelpItem.getId()) + "/" + String.valueOf(UserVipHelper.getLoginUserId());
            BackgroundServiceUtil.trackEventWithTag(EasyTraceIds.FEEDBACK_PROBLEM_CLICK, fo);
        }
    };

    /**
     * Trace task carrying one event plus the page the feedback screen was opened from.
     */
    private static final class EventTraceTask extends EasyTraceTask {

        private TraceEvent event;
        private String fromPage;

        public EventTraceTask(Context context, String fromPage, TraceEvent event) {
            super(context);
            this.fromPage = fromPage;
            this.event = event;
        }

        @Override
        protected void assembleKeyValueList() {

            mKeyValueList.add("a", event.getEventCode());
            mKeyValueList.add("b", event.getPayload());
            mKeyValueList.add("r", event.getCategory());
            //来源
            mKeyValueList.add("fo", fromPage);
        }
    }

    /**
     * 打包并上传反馈附件
     */
    public void uploadAttachment(String fid) {
        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
            return;
        }
        com.zaltatro.framework.common.utils.DirectoryUtils.prepareDirectory(this, CommonConstants.FEEDBACK_DIR, R.integer.feedback);
        copyLocalDatabases();

        copyAnrTraces();
        copyDesktopLyricLog();
        // 根据开关判断是否打包delete.log和network.log
        if (includeNetworkLogs) {
            copyDeleteLog();
            copyNetworkLog();
        }
        ZipUtil zipUtil = new ZipUtil();
        FileHelper2 file = new FileHelper2(CommonConstants.FEEDBACK_ZIP_PATH);
        // An old zip is deleted first, so the existence check after compression reflects only this
        // run.
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }

        zipUtil.compressToZip(CommonConstants.FEEDBACK_DIR, CommonConstants.FEEDBACK_ZIP_PATH);
        file = new FileHelper2(CommonConstants.FEEDBACK_ZIP_PATH);
        if (!file.exists()) {
            if (DebugLog.isDebug) {
                DebugLog.error("feedback", "附件文件不存在，上传用户反馈附件失败");
            }
            return;
        }
        // 离线模式及运营商网络下的上传判断
        if (DisplayUtils.isNetworkAvailable(this)) {
            // Off wifi, the upload stops when isBlockedByOfflineMode is true, or when the zip is over 2
            // MiB (2,097,152 bytes). With no network at all these checks are skipped and the
            // upload is still tried.
            if (!"wifi".equals(DisplayUtils.getNetworkType(getActivity()))) {
                if (com.zaltatro.common.utils.NetworkUtils.isBlockedByOfflineMode(this)) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("feedback", "离线模式");
                    }
                    return;
                } else if (file.length() > 1024 * 1024 * 2) {   //2M大小限制
                    if (DebugLog.isDebug) {
                        DebugLog.error("feedback", "在运营商网络下，附件文件超过2M，不会自动上传");
                    }
                    return;
                }
            }
        }

        // The key is the MD5 of the fid joined with a fixed string, encoded as UTF-8, and is sent
        // next to the fid.
        Hashtable<String, String> params = new Hashtable<String, String>(2);
        params.put("fid", fid);
        Md5Helper md5Helper = new Md5Helper();
        String md5 = md5Helper.getMd5(fid + "YOUR_FEEDBACK_SALT", "UTF-8");
        params.put("key", md5);
        FeedBackMultipartRequest request = new FeedBackMultipartRequest(params);
        try {
            // No callback is given, so the server reply is ignored and only thrown exceptions
            // count as failure.
            RequestExecutor2.create().execute((NetworkRequest2) request, (ResponseCallback) null);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error("feedback", "用户反馈上传失败，失败原因：" + e.getMessage());
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.error("feedback", "用户反馈上传附件成功");
        }

    }

    /**
     * 复制本地数据库文件到应用私有目录,便于打包上传
     */
    private void copyLocalDatabases() {
        String packageName = new ApkInfoReader(this).loadApkInfo().packageName;
        // 文件管理数据库
        String dbName = "filemgrdatabase.db";
        copyDatabase(packageName, dbName);

        // 本地缓存歌库
        dbName = "kugou_music_phone_v6.db";
        copyDatabase(packageName, dbName);
        dbName = "kugou_music_phone_v7.db";
        copyDatabase(packageName, dbName);
        // 铃声缓存数据库
        dbName = "kgringtone.db";
        copyDatabase(packageName, dbName);
        // 私人fm数据库
        dbName = "kugoufm.db";
        copyDatabase(packageName, dbName);

        dbName = "kugou_game.db";
        copyDatabase(packageName, dbName);

        // 通知中心db
        dbName = "kugoumessage.db";
        copyDatabase(packageName, dbName);
    }

    /**
     * 拷贝数据库文件
     */
    @SuppressLint("SdCardPath")
    private void copyDatabase(String packageName, String dbName) {
        // The source path is built from the package name as /data/data/<package>/databases/<name>.
        // The copy is removed first, so a database missing now does not leave an older copy in the
        // bundle.
        String sourceDbPath = "/data/data/" + packageName;
        sourceDbPath = sourceDbPath + "/databases/" + dbName;
        String destDbPath = CommonConstants.FEEDBACK_DIR + dbName;

        FileUtils.deleteFileByPath(destDbPath);
        FileUtils.copyFile(sourceDbPath, destDbPath);
    }

    /**
     * 拷贝ANR文件，/data/anr/traces.txt
     */
    private void copyAnrTraces() {
        // Copies the system ANR trace file. Whether the app can read it depends on the device.
        String destTracesFilePath = CommonConstants.FEEDBACK_DIR + "traces.txt";

        FileUtils.deleteFileByPath(destTracesFilePath);
        FileUtils.copyFile("/data/anr/traces.txt", destTracesFilePath);
    }

    /**
     * delete.log 拷贝
     */
    private void copyDeleteLog() {
        // Deletes the previous copy of delete.log, then copies the current one in from the log
        // folder.
        String deleteLogFilePath = CommonConstants.FEEDBACK_DIR + "delete.log";
        String deleteSrcFilePath = CommonConstants.LOG_DIR + "delete.log";
        FileUtils.deleteFileByPath(deleteLogFilePath);
        FileUtils.copyFile(deleteSrcFilePath, deleteLogFilePath);
    }

    /**
     * 网络情况日志拷贝
     */
    private void copyNetworkLog() {
        // Deletes the previous copy of network.log, then copies the current one in from the log
        // folder.
        String networkLogFilePath = CommonConstants.FEEDBACK_DIR + "network.log";
        String networkSrcFilePath = CommonConstants.LOG_DIR + "network.log";
        FileUtils.deleteFileByPath(networkLogFilePath);
        FileUtils.copyFile(networkSrcFilePath, networkLogFilePath);
    }

    private void copyDesktopLyricLog() {
        // The desktop lyric text comes from preferences. When it is empty no file is written, and
        // an older desklyric.log in the folder is left as is.
        String desktopLog = AudioSettingsPreferences.getInstance().getDeskLyricFeedbackMessage();
        if (!TextUtils.isEmpty(desktopLog)) {
            String desktopLogFilePath = CommonConstants.FEEDBACK_DIR;
            if (FileUtils.isFileExists(desktopLogFilePath + "desklyric.log")) {
                FileUtils.deleteFileByPath(desktopLogFilePath + "desklyric.log");
            }
            FileUtils.writeText(desktopLogFilePath + "desklyric.log", desktopLog);
        }
    }

    /**
     * 获取vip类型标识
     */
    private static String getVipTypeCode() {
        // Maps the VIP level to a code: 65530 gives "1", 0 gives "2", 1 to 4 give "3", and any
        // other level gives "0".
        String flag = "0";
        int type = UserVipHelper.getVipLevel();
        if (type == 65530) {
            flag = "1";
        } else if (type == 0) {
            flag = "2";
        } else if (type == 1 || type == 2 || type == 3 || type == 4) {
            flag = "3";
        }
        return flag;
    }

    /**
     * 返回 0 ,表示非联通用户，返回1，表示是联通用户
     */
    private static String getUnicomFlag() {
        // Returns "1" for a Unicom user and "0" otherwise.
        String flag = "0";
        int type = UnicomProxyHelper.isUnicomUser() ? 1 : 0;
        if (type == 1) {
            flag = "1";
        }
        return flag;
    }

    /**
     * 支持视听未记录歌曲上传
     */
    private static class RecordUploadTask implements Runnable {

        /**
         * Record to upload and its position in recordsToUpload. The position is the fpidMap key
         * that message 5 reads back in order.
         */
        MusicHunterRecord record;
        int index;

        public RecordUploadTask(MusicHunterRecord record, int index) {
            this.record = record;
            this.index = index;
        }

        @Override
        public void run() {
            FeedBackRequest request;
            synchronized (uploadLock) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                request = new FeedBackRequest(record);
                fpidMap.put(index, request.getFpid());
                // Equal sizes mean every queued task has stored its fpid. For example, with three
                // records the third put makes the size 3 and triggers message 5.
                if (fpidMap.size() == recordsToUpload.size()) {
                    resultHandler.sendEmptyMessage(5);
                }
            }
            try {
                RequestExecutor2.create().execute((NetworkRequest2) request, (ResponseCallback) null);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("FeedBackFragment", "用户上传录音失败，失败原因：" + e.getMessage());
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.print("FeedBackFragment " + ("上传未记录歌曲 fpid:" + request.getFpid()));
            }
        }

    }

    /**
     * 处理反馈提交
     */
    private static class ResultHandler extends Handler {

        private final WeakReference<FeedBackFragment> feedbackRef;

        public ResultHandler(Looper looper, FeedBackFragment feedback) {
            super(looper);
            feedbackRef = new WeakReference<FeedBackFragment>(feedback);
        }

        @Override
        public void handleMessage(Message msg) {
            final FeedBackFragment fragment = feedbackRef.get();
            if (fragment == null) {
                return;
            }
            // Message 6 decides whether to upload recordings first. Message 5 sends the feedback
            // itself.
            super.handleMessage(msg);
            final String content;
            switch (msg.what) {
                // For feedbackType 3 with the uploader switch on and wifi, one task per record is
                // queued and the last to register its fpid sends 5. With no records, or in any
                // other case, 5 is sent at once.
                case 6:
                    //如果是听歌识曲，上传未识别歌曲处理
                    if (fragment.feedbackType == 3) {
                        //仅wifi下根据开关判断是否上传
                        if (DebugLog.isDebug)
                            DebugLog.print("FeedBackFragment 当前开关:"
                                    + ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_MUSICHUNTERUPLOADER));
                        // Unidentified recordings are uploaded only when
                        // the music hunter uploader switch is on and the network type is "wifi".
                        // Otherwise the submission goes straight to message 5 without them.
                        if (!ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_MUSICHUNTERUPLOADER)
                                || !"wifi".equals(DisplayUtils.getNetworkType(fragment))) {
                            if (DebugLog.isDebug)
                                DebugLog.print("FeedBackFragment 不上传传未识别录音");
                            resultHandler.sendEmptyMessage(5);
                            return;
                        }
                        if (DebugLog.isDebug)
                            DebugLog.print("FeedBackFragment 上传未识别录音");
                        fragment.pendingRecordCount = recordsToUpload.size();
                        if (fragment.pendingRecordCount > 0) {
                            for (int i = 0; i < recordsToUpload.size(); i++) {
                                fragment.uploadExecutor.execute(new RecordUploadTask(recordsToUpload.get(i), i));
                            }
                        } else {
                            if (DebugLog.isDebug)
                                DebugLog.print("FeedBackFragment 没有未识别录音");
                            resultHandler.sendEmptyMessage(5);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(5);
                    }
                    break;

                case 5:
                    // A cancelled dialog discards the collected fpids and sends nothing.
                    if (fragment.cancelled) {
                        synchronized (uploadLock) {
                            fpidMap.clear();
                        }
                        return;
                    }

                    // The text is built from the content, then " +singer" for type 3, then the
                    // crash info wrapped around it when opened from a crash report.
                    content = fragment.contentEdit.getText().toString();
                    String lackSongSinger = content;
                    if (fragment.problemType == 3 && fragment.lackSongSingerEdit != null) {
                        lackSongSinger += "+" + fragment.lackSongSingerEdit.getText();
                    }
                    if (fragment.fromCrashReport) {
                        lackSongSinger = "So crash : " + lackSongSinger + "\n" + CrashInfoUtils.getCrashInfo();
                    }

                    // For feedbackType 3 the fpids are appended only on wifi with the switch on
                    // and fpids present. Keys are read as 0 to size-1, which matches the record
                    // indexes. In DEBUG every fpid is listed, otherwise those containing the
                    // failure marker are skipped. The map is cleared either way, so a later submit
                    // starts empty.
                    if (fragment.feedbackType == 3) {
                        StringBuilder builder = new StringBuilder();
                        //仅WIFI情况下可以上传
                        if ("wifi".equals(DisplayUtils.getNetworkType(fragment))
                                && fpidMap.size() > 0) {
                            if (ConfigManager2.getInstance().getBoolean(
                                    AppConfigKeys.LISTEN_SWITCHPARAM_MUSICHUNTERUPLOADER)) {
                                builder.append(" ");
                                builder.append("失败录音fpid:");
                                for (int i = 0; i < fpidMap.size(); i++) {
                                    String fpid = fpidMap.get(i);
                                    if (DEBUG) {
                                        builder.append(fpidMap.get(i)).append("\n\r");
                                    } else if (!fpid.contains("失败")) {
                                        builder.append(fpid).append("\n\r");
                                    }
                                }
                            }
                        }
                        fpidMap.clear();
                        lackSongSinger += " " + builder;
                    }
                    if (DebugLog.isDebug)
                        DebugLog.print("FeedBackFragment " + lackSongSinger);

                    // The code sent is 5 for a failed identification, else 9 from the forbidden
                    // helper, else feedbackType, plus 1. For example, feedbackType 3 gives ctype
                    // 4.
                    int feedback = fragment.identifyFailed ? 5 : fragment.fromForbiddenHelp ? 9 : fragment.feedbackType;
                    final FeedbackResult response = getFeedbackResponse(lackSongSinger, fragment.contactEdit.getText().toString(), feedback + 1, fragment.problemType);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("tester_fb", "fb type:" + fragment.feedbackType);
                    }
                    // A null result, meaning the request threw, keeps the form open with a failure
                    // toast.
                    if (response == null) {
                        fragment.uiHandler.removeMessages(2);
                        fragment.uiHandler.sendEmptyMessage(2);
                    } else {
                        // The attachment upload runs on another executor, so success is reported
                        // and the screen closes without waiting for it.
                        if (response.getFid() != null) {
                            TaskExecutor.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    fragment.uploadAttachment(response.getFid());
                                }
                            });
                        }
                        fragment.uiHandler.removeMessages(1);
                        fragment.uiHandler.sendEmptyMessage(1);
                        if (DebugLog.isDebug)
                            DebugLog.error("tester_fb", "反馈提交成功");
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
