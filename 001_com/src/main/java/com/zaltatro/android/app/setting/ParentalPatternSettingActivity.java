/*
 * Screen that turns a password-protected young mode on or off and keeps local preferences in step
 * with the server. On creation it asks UserVipHelper whether a current, unexpired parental
 * password exists: if so it shows a single password entry that closes the mode, otherwise it first
 * shows a list of validity durations and then asks for a new password twice. Finished input
 * arrives in passwordFull, which routes to submitPassword (closing) or enableYoungMode (opening);
 * both send requests through YoungModeProtocol with RxJava. On success the code updates
 * preferences, posts a YoungModeChangedEvent and finishes, setting a result code when the caller
 * asked for it. The isClosing flag, set in passwordFull before any request, picks the progress
 * message, and handler carries the delayed field resets and keyboard pop-up.
 */
package com.zaltatro.android.app.setting;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.event.FinishPageEvent;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.youngmode.EditYoungModeResponse;
import com.zaltatro.common.youngmode.GetYoungModeResponse;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModeProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 类描述：家长模式使用时间设置
 */
public class ParentalPatternSettingActivity extends KGSwipeBackActivity implements PasswordEditText.PasswordFullListener {
    /**
     * Main-looper handler for the 200 ms keyboard pop-up and the 300 ms field resets; onDestroy
     * removes every pending callback so none of them runs on a destroyed page.
     */
    Handler handler;
    private String titleText;
    private LinearLayout inputPwdLayout;
    private PasswordEditText passwordEditText;
    /**
     * First entry while a new password is being set; null or empty means the next full entry is
     * the first one, and a mismatch resets it to "" so the user starts over.
     */
    private String savedPassword;
    /**
     * Starts as Integer.MAX_VALUE in initViews and changes only on a list item click;
     * enableYoungMode receives it as a day count.
     */
    private int selectedDuration;//选择生效的天数，Integer.MAX_VALUE表示永久有效
    private TextView tipView;
    private TextView noticeView;
    private TextView warningView;
    private View appealView;
    /**
     * Filled once in initViews in the order 30, 90, 180, Integer.MAX_VALUE and handed to
     * timeAdapter as its data.
     */
    private ArrayList<Integer> timeOptions = new ArrayList<>();
    private RelativeLayout selectTimeLayout;
    private KGTransButton selectTimeFinishBtn;
    private KGRecyclerView timeRecyclerView;
    private ParentalPatternSelectTimeAdapter timeAdapter;
    private RelativeLayout tipLayout;
    /**
     * Assigned in passwordFull before any request starts and read only by showRequestProgress to
     * choose between the closing and opening messages.
     */
    private boolean isClosing;//是否是关闭状态
    /**
     * Read from the intent extra "close_all_page", default false; when true, finishWithResult sets
     * result code 10001 before the page finishes.
     */
    private boolean closeAllPage;//是否关闭年轻模式时关闭二级页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: titleText is read before initTitleBar uses it, and handler is created
        // before initViewState, which can call showPasswordInputLayout and post to it; initViews
        // must run before initViewState and bindListeners because both dereference the view
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.parental_pattern_setting);
        titleText = getResources().getString(ResourceIds.StringRes2.kg_common_yound_mode_content);
        closeAllPage = getIntent().getBooleanExtra("close_all_page", false);
        // Registers this activity under its class name through EventBusKeys; onDestroy unregisters
        // it from the default EventBus.
        EventBusKeys.register(getClassLoader(), ParentalPatternSettingActivity.class.getName(), this);
        handler = new Handler(getMainLooper());
        initTitleBar();
        initViews();
        initViewState();
        bindListeners();
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        // This activity is the field's PasswordFullListener, so completed input is delivered to
        // passwordFull.
        passwordEditText.setPasswordFullListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                DebugLog.debug("", "before text changed :"
                        + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                DebugLog.debug("", "onTextChanged :" + s);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                DebugLog.debug("", "afterTextChanged :" + s);
                // Every edit, including the setText("") resets done elsewhere on this page, is
                // forwarded to the field's onPasswordChanged.
                passwordEditText.onPasswordChanged(s.toString());
            }
        });

        // Confirming a duration only switches to password entry; showPasswordInputLayout reads
        // selectedDuration to word its notice.
        selectTimeFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确定生效时间后显示密码输入
                showPasswordInputLayout();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed field reset or keyboard runnable.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化视图显示
     */
    private void initViewState() {
        if (UserVipHelper.hasParentalPassword() && !UserVipHelper.isParentalPatternOverdue()) {//开启了年轻模式，并且密码时效内，默认显示密码界面
            // The appeal entry is offered only on the closing path; the opening path hides it.
            initAppealView();

            showPasswordInputLayout();

            tipView.setText("");//取消提示
        } else {//未开启或没有在时效内，先去选择时间
            appealView.setVisibility(View.GONE);
            showSelectTimeLayout();

            // This prompt stays until passwordFull clears it after the first entry.
            tipView.setText("设置密码开启");
        }
    }

    /**
     * 显示选择生效时间布局
     */
    private void showSelectTimeLayout() {
        inputPwdLayout.setVisibility(View.GONE);
        selectTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示密码输入布局
     */
    private void showPasswordInputLayout() {
        // The two layouts are shown one at a time: password entry replaces the duration list.
        inputPwdLayout.setVisibility(View.VISIBLE);
        selectTimeLayout.setVisibility(View.GONE);

        // The notice uses the warning color except in one case: a limited duration while opening.
        // Example: selectedDuration 90 gives "90天内有效…" in white with the warning view shown, while
        // Integer.MAX_VALUE gives the keep-the-password notice in the warning color with the
        // warning view hidden.
        boolean showRed = true;
        String text;

        if (UserVipHelper.hasParentalPassword() && !UserVipHelper.isParentalPatternOverdue()) {// 开过不过期(密码未过期)
            text = "再次开启需要重设密码";
            warningView.setVisibility(View.GONE);
        } else {// 密码已过期或没开启过
            if (selectedDuration != Integer.MAX_VALUE) {
                text = selectedDuration + "天内有效，过期需更换密码重启";
                warningView.setVisibility(View.VISIBLE);
                showRed = false;
            } else {
                text = "请保管好密码，以便用于验证和关闭";
                warningView.setVisibility(View.GONE);
            }
        }

        noticeView.setVisibility(View.VISIBLE);
        noticeView.setText(text);
        // The warning view always uses the warning color; only its visibility changes above.
        warningView.setTextColor(context.getResources().getColor(ResourceIds.ColorIds.young_mode_pwd_warn_color));
        noticeView.setTextColor(showRed ? context.getResources().getColor(ResourceIds.ColorIds.young_mode_pwd_warn_color) :
                context.getResources().getColor(ResourceIds.ColorIds.white));

        //显示选择密码时效时弹出键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the layout switch: the password field takes focus, then the
                // soft keyboard is requested for it.
                InputMethodManager inputManager =
                        (InputMethodManager) passwordEditText.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                //获取焦点
                passwordEditText.requestFocus();
                //显示输入法
                inputManager.showSoftInput(passwordEditText, 0);
            }
        }, 200);
    }


    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // The title delegate is enabled before getTitleDelegate is used, and skinning is turned
        // off so the white title color and the cleared back-icon filter set below apply.
        enableTitleDelegate();
        getTitleDelegate().setSkinEnabled(false);
        initDelegates();
        getTitleDelegate().setTitle(titleText);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                // The back button hides the soft keyboard before finishing the page.
                hideSoftInput();
                finish();
            }
        });
        getTitleDelegate().getTitleTextView().setTextColor(Color.WHITE);
        getTitleDelegate().getBackImageView().setColorFilter(null);
    }

    /**
     * 初始化主要View
     */
    private void initViews() {
        tipView = findViewById(ResourceIds.Id.parental_pattern_setting_tip);
        //密码输入框
        passwordEditText = findViewById(ResourceIds.Id.parental_pattern_setting_pwd_view);
        //底部提示
        noticeView = findViewById(ResourceIds.Id.parental_pattern_setting_notice);
        warningView = findViewById(ResourceIds.Id.parental_pattern_setting_notice2);
        //申诉
        appealView = findViewById(ResourceIds.Id.young_mode_appeal);
        inputPwdLayout = findViewById(ResourceIds.Id.parental_pattern_input_pwd_layout);
        selectTimeLayout = findViewById(ResourceIds.Id.parental_pattern_select_time_layout);
        selectTimeFinishBtn = findViewById(ResourceIds.Id.parental_pattern_select_time_finish_btn);
        timeRecyclerView = findViewById(ResourceIds.Id.parental_pattern_time_layout);

        //生效时间列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The duration options are listed vertically, one per row.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timeRecyclerView.setLayoutManager(layoutManager);
        timeAdapter = new ParentalPatternSelectTimeAdapter(this);
        timeRecyclerView.setAdapter(timeAdapter);
        //默认选择永久
        selectedDuration = Integer.MAX_VALUE;
        //生效期限选项：30、90、180、永久
        timeOptions.add(30);
        timeOptions.add(90);
        timeOptions.add(180);
        timeOptions.add(Integer.MAX_VALUE);
        // The selected value is given to the adapter before its data, so the first bind already
        // marks the permanent option.
        timeAdapter.setSelectedDays(selectedDuration);
        timeAdapter.setData(timeOptions);

        // A footer holding the keep-your-password tip is added below the list; it is visible only
        // while the permanent option is selected, so it starts out visible.
        tipLayout =  new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipLayout.setLayoutParams(layoutParams);
        TextView tipTv = new TextView(getActivity());
        tipTv.setText("请保管好密码，以便用于验证和关闭青少年模式");
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(14));
        tipTv.setTextColor(Color.parseColor(""));
        tipTv.setPadding(0, DisplayUtils.dip2px(12), 0, 0);
        tipLayout.addView(tipTv);
        timeRecyclerView.addFooterView(tipLayout);
        tipLayout.setVisibility(selectedDuration != Integer.MAX_VALUE ? View.GONE : View.VISIBLE);

        timeRecyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // The clicked item's Integer becomes the selection; the footer visibility follows
                // it, and notifyDataSetChanged redraws the rows so the new selection is marked.
                selectedDuration = (Integer) timeAdapter.getItem(position);
                timeAdapter.setSelectedDays(selectedDuration);
                tipLayout.setVisibility(selectedDuration == Integer.MAX_VALUE ? View.VISIBLE : View.GONE);
                timeAdapter.notifyDataSetChanged();
            }
        });
        timeAdapter.notifyDataSetChanged();

    }

    /**
     * 初始化申诉
     */
    private void initAppealView() {
        // Appeal is shown only when the config value equals "1"; TextUtils.equals also treats a
        // null value as not equal, which hides the view.
        if (TextUtils.equals(ConfigManager2.getInstance().getString(AppConfigKeys.listenSwitchparamYoungmodeAppeal), "1")) {
            appealView.setVisibility(View.VISIBLE);
            appealView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the appeal page from this activity with an empty string and false as
                    // arguments.
                    YoungModeManager.openAppealPage(ParentalPatternSettingActivity.this, "", false);
                }
            });
        } else {
            appealView.setVisibility(View.GONE);
        }
    }

    /**
     * 密码field回调
     */
    @Override
    public void passwordFull(final String password) {
        // Empty input is ignored, and no state changes.
        if (TextUtils.isEmpty(password)) {
            return;//密码不能为空
        }
        // Closing needs only one entry; submitPassword checks it against the stored value.
        if (UserVipHelper.hasParentalPassword() && !UserVipHelper.isParentalPatternOverdue()) {// 开过不过期(密码未过期)会去关闭
            isClosing = true;
            // 提交密码
            submitPassword(password);
            return;
        } else {// 密码已过期或没开启过
            // Opening path: isClosing is false, so the progress dialog says the mode is being
            // turned on.
            isClosing = false;
        }

        // Two-step entry. The first full entry is stored 300 ms later and the field is cleared for
        // the repeat. A matching second entry enables the mode with selectedDuration, and a
        // different one clears savedPassword. Example: 1234 then 1234 enables; 1234 then 5678
        // shows a mismatch toast and waits for a new first entry.
        if (TextUtils.isEmpty(savedPassword)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //填写相同的两次密码
                    savedPassword = password;
                    passwordEditText.setText("");
                    tipView.setText("");
                }
            }, 300);
        } else {
            if (savedPassword.equals(password)) {
                // 提交密码
                enableYoungMode(password, selectedDuration);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savedPassword = "";
                        ToastUtils.show(getActivity(), "两次密码输入不一致");
                        tipView.setText("");
                        passwordEditText.setText("");
                    }
                }, 300);
            }
        }
    }

    /**
     * 清除yangMode数据
     */
    private void clearYoungModeData() {
        // Blanks the cloud password and both UserVipHelper strings, writes -2 as remain time and
        // -1 as set time, then tells listeners through YoungModeChangedEvent.
        YoungModePreferences.getInstance().setParentalPasswordCloud("");
        UserVipHelper.setDeprecatedString113("");
        UserVipHelper.setString181("");
        YoungModePreferences.getInstance().setCloudPasswordRemainTime(-2);
        YoungModePreferences.getInstance().setCloudPasswordSetTime(-1);
        EventBus.getDefault().post(new YoungModeChangedEvent());
    }

    /**
     * 提交密码
     */
    private void submitPassword(String password) {

        // Closing requires a network connection; offline, the code shows a toast and clears the
        // field 300 ms later.
        if (DisplayUtils.isNetworkAvailable()) {

            //密码转换为MD5
            String parentPwd = new Md5Helper().getMd5(password);
            // The user id stays 0 when no user is logged in, and the requests below are sent with
            // 0.
            long userId = 0;
            if (UserVipHelper.hasLoginUser()) {
                userId = UserVipHelper.getUserId();
            }
            // Three cases: no stored value sends a delete with the input's hash; a different
            // stored value shows a wrong-password toast and clears the field; a matching value
            // first re-sends the stored hash with its remaining lifetime (syncYoungModeToCloud),
            // which deletes on success.
            if (TextUtils.isEmpty(UserVipHelper.getDeprecatedString113())) {
                deleteYoungMode(userId, parentPwd);
            } else if (!parentPwd.equals(UserVipHelper.getDeprecatedString113())) {
                ToastUtils.show(getActivity(), "密码错误");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.setText("");
                    }
                }, 300);
            } else {
                int days = (int) YoungModePreferences.getInstance().getCloudPasswordRemainTime();
                // The result is in seconds: set time in ms divided by 1000, plus days times 86400,
                // minus the current seconds. Example: set time 1,000,000,000,000 ms, 30 days, now
                // 1,000,100,000 s gives 1,000,000,000 + 2,592,000 − 1,000,100,000 = 2,492,000.
                int activeDays =  (int)(YoungModePreferences.getInstance().getCloudPasswordSetTime() / 1000L + days * 24 * 3600 - DisplayUtils.currentTimeSeconds());
                syncYoungModeToCloud(UserVipHelper.getDeprecatedString113(), activeDays);
            }

        } else {
            ToastUtils.show(getActivity(), "根据政策要求，青少年开关信息需要同步到云端，请联网后重试");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordEditText.setText("");
                }
            }, 300);
        }
    }

    /**
     * 删除青少年模式
     */
    private void deleteYoungMode(long uid, String password) {
        // The progress text follows isClosing, which passwordFull set to true before this path.
        showRequestProgress();
        YoungModeProtocol youngModeProtocol = new YoungModeProtocol();
        // Sends action "delete" with the hashed password and 0 as the last argument.
        youngModeProtocol.editTeenagerStatus(uid, password, "delete", 0)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<EditYoungModeResponse>() {
            @Override
            public void call(EditYoungModeResponse editYoungModeResponse) {
                dismissProgressDialog();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("youngmode", "young mode throw exception:" + editYoungModeResponse.toString());
                }
                // Status 1 means success: local data is cleared, a toast shows titleText, a change
                // event is posted and the page finishes.
                if (editYoungModeResponse.getStatus() == 1) {
                    clearYoungModeData();
                    UserVipHelper.setString181("");
                    YoungModePreferences.getInstance().setParentalPasswordCloud("");
                    YoungModePreferences.getInstance().setCloudPasswordRemainTime(-2);
                    YoungModePreferences.getInstance().setCloudPasswordSetTime(-1);
                    //toast关闭成功
                    ToastUtils.show(getActivity(), titleText + "");
                    EventBus.getDefault().post(new YoungModeChangedEvent());
                    // finishWithResult and finish run only while the page is not already
                    // finishing.
                    if (ParentalPatternSettingActivity.this != null && !ParentalPatternSettingActivity.this.isFinishing()) {
                        finishWithResult();
                        finish();
                    }
                } else {
                    // Error code 31732 shows its own toast; any other failure shows the response's
                    // data as the toast text. In both cases the field is cleared 300 ms later.
                    if (editYoungModeResponse.getError_code() == 31732) {
                        ToastUtils.show(getActivity(), "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordEditText.setText("");
                            }
                        }, 300);
                    } else {
                        ToastUtils.show(getActivity(), editYoungModeResponse.getData() + "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordEditText.setText("");
                            }
                        }, 300);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a request error the code dismisses the progress dialog, shows a toast and
                // clears the field so the user can retry.
                dismissProgressDialog();
                ToastUtils.show(getActivity(), "");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.setText("");
                    }
                }, 300);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("youngmode", "young mode throw exception:" + throwable.toString());
                }
            }
        });
    }

    /**
     * 启用青少年模式
     */
    private void enableYoungMode(final String password, final int activeDays) {

        // Opening also requires a network connection; offline it shows the same sync-required
        // toast as closing.
        if (DisplayUtils.isNetworkAvailable()) {
            //密码转换为MD5
            final String parentPwd = new Md5Helper().getMd5(password);
            long userId = 0;
            if (UserVipHelper.hasLoginUser()) {
                userId = UserVipHelper.getUserId();
            }
            // Copy of the user id for the inner callback, which can capture only effectively final
            // locals.
            final long copyUserId = userId;
            showRequestProgress();
            YoungModeProtocol youngModeProtocol = new YoungModeProtocol();
            // Sends action "add" with the lifetime in seconds, days × 24 × 3600; example: 90 days
            // gives 7,776,000. Results are handled on the main thread.
            youngModeProtocol.editTeenagerStatus(userId, parentPwd, "add", activeDays * 24 * 3600)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EditYoungModeResponse>() {
                @Override
                public void call(EditYoungModeResponse editYoungModeResponse) {
                    dismissProgressDialog();
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("youngmode", "updateCloudYoungMode success:" + editYoungModeResponse.toString());
                    }
                    // On status 1 the hash is saved locally; a negative day count is stored as -1,
                    // otherwise the chosen day count is stored.
                    if (editYoungModeResponse.getStatus() == 1) {
                        if(activeDays < 0) {
                            saveYoungModeLocally(parentPwd, -1);
                        }else {
                            saveYoungModeLocally(parentPwd, activeDays);
                        }
                        EventBus.getDefault().post(new YoungModeChangedEvent());
                        if (ParentalPatternSettingActivity.this != null && !ParentalPatternSettingActivity.this.isFinishing()) {
                            finishWithResult();
                            finish();
                        }
                    } else {
                        if (editYoungModeResponse.getError_code() == 31733) {
                            //已经是青少年模式了
                            ToastUtils.show(ParentalPatternSettingActivity.this, "您已经是青少年模式了");
                            // Fetches the server's current status so that its password and expiry
                            // are stored locally and the page can finish.
                            fetchYoungModeInfo(copyUserId);
                        } else {
                            ToastUtils.show(getActivity(), editYoungModeResponse.getData() + "");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // For other failures, the response's data is shown as the
                                    // toast text and the field is cleared for another try.
                                    passwordEditText.setText("");
                                }
                            }, 300);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    dismissProgressDialog();
                    ToastUtils.show(getActivity(), "");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passwordEditText.setText("");
                        }
                    }, 300);
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("youngmode", "updateCloudYoungMode exception:" + throwable.toString());
                    }
                }
            });
        } else {
            ToastUtils.show(getActivity(), "根据政策要求，青少年开关信息需要同步到云端，请联网后重试");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordEditText.setText("");
                }
            }, 300);
        }
    }

    /**
     * 先将本地密码同步到云端，成功后关闭青少年模式
     */
    private void syncYoungModeToCloud(final String password, final int activeDays) {
        // The value passed in is the stored hash, so it is sent without hashing again.
        long userId = 0;
        if (UserVipHelper.hasLoginUser()) {
            userId = UserVipHelper.getUserId();
        }
        final long copyUserId = userId;
        showRequestProgress();
        YoungModeProtocol youngModeProtocol = new YoungModeProtocol();
        // Re-adds the stored hash with activeDays × 24 × 3600 as the lifetime before the delete
        // that follows.
        youngModeProtocol.editTeenagerStatus(userId, password, "add", activeDays * 24 * 3600)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<EditYoungModeResponse>() {
            @Override
            public void call(EditYoungModeResponse editYoungModeResponse) {
                dismissProgressDialog();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("youngmode", "updateCloudYoungMode success:" + editYoungModeResponse.toString());
                }
                // Success here is judged by error code 0, not by status; on success the same user
                // and hash go to deleteYoungMode, which shows its own progress dialog.
                if (editYoungModeResponse.getError_code() == 0) {
                    deleteYoungMode(copyUserId, password);
                } else {
                    ToastUtils.show(getActivity(), editYoungModeResponse.getData() + "");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passwordEditText.setText("");
                        }
                    }, 300);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                ToastUtils.show(getActivity(), "");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.setText("");
                    }
                }, 300);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("youngmode", "updateCloudYoungMode exception:" + throwable.toString());
                }
            }
        });
    }

    private void showRequestProgress() {
        // One dialog is used for every request, and isClosing chooses between the closing and the
        // opening wording.
        if(isClosing){
            showProgressDialog(104014442, 41, false, "关闭中，请稍候");
        } else {
            showProgressDialog(104014442, 41, false, "开启中，请稍候");
        }
    }

    /**
     * 获取青少年模式信息
     */
    private void fetchYoungModeInfo(long userId) {
        // Reads the server's status for the user; used after the server reports the mode is
        // already on.
        showRequestProgress();
        YoungModeProtocol youngModeProtocol = new YoungModeProtocol();
        youngModeProtocol.getTeenagerStatus(userId)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<GetYoungModeResponse>() {
            @Override
            public void call(GetYoungModeResponse getYoungModeResponse) {
                dismissProgressDialog();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.error("youngmode", "getYoungModeInfo success:" + getYoungModeResponse.toString());
                }
                // Acts only when the response status is 1, the data status is 1 and a password is
                // present; otherwise the dialog is dismissed and the page stays open.
                if (getYoungModeResponse.getStatus() == 1
                        && getYoungModeResponse.getData().getStatus() == 1
                        && !TextUtils.isEmpty(getYoungModeResponse.getData().getPwd())) {
                    // Expiry -1 is stored as -1; otherwise the remaining days are (expired_at −
                    // now seconds) / 86400 as a float. Example: 43,200 seconds left gives 0.5.
                    if (getYoungModeResponse.getData().getExpired_at() == -1) {
                        saveYoungModeLocally(getYoungModeResponse.getData().getPwd(), -1);
                    } else {
                        //计算有效天数
                        saveYoungModeLocally(getYoungModeResponse.getData().getPwd(),
                                (getYoungModeResponse.getData().getExpired_at() - DisplayUtils.currentTimeSeconds()) / (24 * 3600f));
                    }
                    EventBus.getDefault().post(new YoungModeChangedEvent());
                    if (ParentalPatternSettingActivity.this != null && !ParentalPatternSettingActivity.this.isFinishing()) {
                        finishWithResult();
                        finish();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a request error the code only dismisses the dialog and logs in debug builds;
                // no toast is shown and the field keeps its text.
                dismissProgressDialog();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("youngmode", "getYoungModeInfo throw exception:" + throwable.toString());
                }
            }
        });
    }

    /**
     * 保存青少年模式信息到本地
     */
    private void saveYoungModeLocally(String pwd, float activeDays) {
        // The same hash goes to UserVipHelper.setString181 and to the preference cloud password;
        // remain time is in days, and set time is the current time in ms, which submitPassword
        // later divides by 1000.
        UserVipHelper.setString181(pwd);
        YoungModePreferences.getInstance().setParentalPasswordCloud(pwd);
        YoungModePreferences.getInstance().setCloudPasswordRemainTime(activeDays);
        YoungModePreferences.getInstance().setCloudPasswordSetTime(System.currentTimeMillis());
    }

    private void finishWithResult(){
        // The result is set only when closeAllPage is true; every caller calls finish right after
        // this.
        if(closeAllPage){
            setResult(10001);
        }
    }

    public void onEventMainThread(FinishPageEvent event) {
        // Any FinishPageEvent delivered to this page closes it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // YoungModeManager is told the setting page is showing while it is in the foreground;
        // onPause resets the flag to false.
        YoungModeManager.setSettingPageShowing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YoungModeManager.setSettingPageShowing(false);
    }
}
