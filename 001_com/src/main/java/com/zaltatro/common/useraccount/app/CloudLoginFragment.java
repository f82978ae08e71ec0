/*
 * Drives an account-and-password login screen: it pre-fills the most recent saved account, checks
 * the input, and sends typed or saved credentials as a REQ_LOGIN message to LoginRequestHandler,
 * which adds any captcha data and calls startLoginFlow to run a LoginManager. LoginManager reports
 * back through loginCallback, which posts success, failure or network-error messages to
 * LoginStateHandler on the main looper. That handler updates the UI, maps error codes to tips,
 * toasts, verification dialogs or follow-up activities, and on success broadcasts the finish
 * action and closes the activity. Broadcasts from registration, third-party and other login flows
 * reach loginReceiver, which either starts its own login or finishes the activity. Fields such as
 * errorCode, isSavedAccount, pendingAction and the verify delegate and dialog are shared across
 * these paths, so a retry from ConfirmActionDialog reuses whatever pendingAction the latest
 * attempt stored.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.useraccount.app.quicklogin2.LoginResult;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.base.KGInputEditText.OnFocusChangedListener;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.statistics.PlayStatisticsListener;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.statistics.task.LoginRequest;
import com.zaltatro.common.statistics.task.RegisterStatTask;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.LoginSecondVerifyActivity;
import com.zaltatro.common.useraccount.VerifyPageLauncher;
import com.zaltatro.common.useraccount.entity.AccountProfile;
import com.zaltatro.common.useraccount.entity.LoginCredential;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.VerifyCodeResult;
import com.zaltatro.common.useraccount.event.AccountEvent;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.useraccount.keyboard.KeyboardTransformationMethod;
import com.zaltatro.common.useraccount.keyboard.KeyboardUtil;
import com.zaltatro.common.useraccount.login.ImageCodeFetcher.ImageCodeResult;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.LoginManager.LoginListener;
import com.zaltatro.common.useraccount.utils.ImageCodeDialog;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.useraccount.utils.VeridyCodeDelegate;
import com.zaltatro.common.useraccount.utils.VeridyCodeDelegate.VerifyCallback;
import com.zaltatro.common.useraccount.utils.WebLauncher;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView.CheckTextListener;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;

/**
 * Most views and flags are bound in onActivityCreated, so the listeners and handlers below assume
 * that method has already run.
 */
public class CloudLoginFragment extends CommonBaseAccountFragment {
  /**
   * Passed to VerifyPageLauncher so the verification page knows which fragment class started it.
   */
  public static String fragmentClassName = "com.zaltatro.common.useraccount.app.CloudLoginFragment";
  public static String IS_FROM_VIP_FRAGMENT_KEY = "is_from_vip_fragment";
  /**
   * Receives outcome messages (network error, failure, success) from loginCallback and applies
   * them on the main looper.
   */
  private LoginStateHandler loginHandler;
  private Activity activity;
  private ThirdLoginView thirdLoginView;
  /**
   * Only filled when the remember-password setting is on; usernameWatcher restores savedPassword
   * only when the typed name equals this value.
   */
  public String savedUsername = null; // 保存的用户名
  /**
   * Refreshed from UserVipHelper's login info on every username edit, then written into the
   * password box by usernameWatcher.
   */
  public String savedPassword = null; // 保存的密码
  private Button loginButton;
  private KGInputEditText usernameEdit;
  private KGInputEditText passwordEdit;
  private LinearLayout loadingBar;
  TextView forgotPasswordText; // 忘记密码 文字
  private View loginView;
  private LinearLayout refreshBar;
  private TextView registerButton;
  private View thirdPartyView;
  /**
   * Queues login attempts; performLogin and onEventMainThread drop any pending REQ_LOGIN before
   * posting a new one, so only the latest attempt runs.
   */
  private LoginRequestHandler requestHandler;

  CheckPasswordImageView passwordToggleView;

  private boolean goToCloudKey = false;
  /**
   * When set by the launching intent, a successful login also opens ModifyPasswordActivity.
   */
  private boolean goToModifyPassword = false;
  ImageCodeDialog verifyDialog; // 验证码dialog
  VeridyCodeDelegate verifyCodeDelegate; // 验证码管理类
  /**
   * String resource id of the captcha error text chosen for codes 20020 and 20021.
   */
  private int verifyErrorRes;
  private String loginToast;
  
  private TaskCallback eventStatistics;
  private boolean fromFlexoWeb = false;
  private int sourceGroupId;
  private String sourceName;

  /**
   * True while the password box still holds the saved placeholder; the first touch clears it,
   * shows the toggle view and sets this to false.
   */
  boolean passwordMasked; // 密码框是否仍为掩码状态
  /**
   * Stays 0 unless DebugLog.isDebugKey is set; a value above zero turns on the XOR step in
   * performLogin and is shared with the toggle view and keyboard helper.
   */
  private int pwdKey; // 密码异或密钥

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.login_layout_main, container, false);
  }

  /**
   * Keeps the third-party partner id across recreation, only when a ThirdLoginView exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    if(thirdLoginView != null) {
      outState.putInt("partnerid", thirdLoginView.getPartnerid());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (DebugLog.isDebugKey) {
      // 动态生成密码异或key
      pwdKey = new SecureRandom().nextInt(125) + 1;
    }

    initTitleViews();
    loginHandler = new LoginStateHandler(Looper.getMainLooper(), this);

    registerButton = (TextView) findView(R.id.love_btn_register);
    // 是否是初次登录
    if (getArguments() != null) {
    	// Arguments are optional; without them fromFirstLogin, sourceGroupId and sourceName keep
    	// their defaults (false, 0, empty string).
    	fromFirstLogin = getArguments().getBoolean("from_first", false);
      sourceGroupId = getArguments().getInt(PageSource.fromPageKey, 0);
      sourceName = getArguments().getString("source", "");
    }

    activity = getActivity();
    if (DebugLog.isDebug) {
      DebugLog.debug("login_wx", activity.getClass().getSimpleName());
    }

    // These intent extras come from the hosting activity's launch intent, not the fragment
    // arguments.
    goToCloudKey = getActivity().getIntent()
        .getBooleanExtra("go_to_cloud_key", false);
    goToModifyPassword = getActivity().getIntent().getBooleanExtra(
        "go_to_modify_password", false);

    // 登录页面提示文案
    loginToast = getActivity().getIntent().getStringExtra("login_toast");

    if (getArguments() != null) {
    	isFromVip = getArguments().getBoolean(
          IS_FROM_VIP_FRAGMENT_KEY, false);
    }

    // Bound to the activity's main looper, so login attempts start on the UI thread.
    requestHandler = new LoginRequestHandler(activity.getMainLooper());

    loginButton = (Button) findView(R.id.love_btn_login);
    usernameEdit = (KGInputEditText) findView(R.id.love_username_edit);
    passwordEdit = (KGInputEditText) findView(R.id.love_password_edit);

    forgotPasswordText = (TextView) findView(R.id.forgotpassword_text);

    loadingBar = (LinearLayout) findView(R.id.loading_bar);
    refreshBar = (LinearLayout) findView(R.id.refresh_bar);
    loginView = findView(R.id.login_view);
    thirdPartyView = findView(R.id.comm_third);

    passwordToggleView = (CheckPasswordImageView) findView(R.id.kg_pwd_show);
    passwordToggleView.setInputEditText(passwordEdit);
    passwordToggleView.setPwdKey(pwdKey);
    // Revealing the password in plain text sets FLAG_SECURE on the host window; the flag is
    // cleared again only when the password box loses focus.
    passwordToggleView.setCheckTextListener(new CheckTextListener() {
      @Override
      public void onTextShownChanged(boolean isShown) {
        if (isShown) {
          getHostActivity().getWindow().addFlags(
              WindowManager.LayoutParams.FLAG_SECURE);
        }
      }
    });
    // Starts with both bars hidden, the placeholder state on, and the show-password toggle hidden
    // until the first touch of the password box.
    loadingBar.setVisibility(View.GONE);
    refreshBar.setVisibility(View.GONE);
    passwordMasked = true;
    passwordToggleView.setVisibility(View.GONE);

    // Retry button on the refresh bar shown after a network error; it repeats the network and
    // service checks, then goes straight to performLogin with the current fields, without the
    // empty-field and protocol checks of submitLogin.
    refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!DisplayUtils.isNetworkAvailable(activity)) {
              showToast(R.string.kg_no_network);
              return;
            } else if (!UserVipHelper.isServiceFlag()) {
              DisplayUtils.showOfflineDialog(getActivity());
              return;
            }
            showLoggingInUi();
            final String username = usernameEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            performLogin(username, password);
          }

        });

    // Records the click for data collection, then runs the full checked path in submitLogin.
    loginButton.setOnClickListener(new OnClickListener() {
    	
      @Override
      public void onClick(View v) {
    	  DataCollector.getForeCollector().onClick(v);
        submitLogin();
      }

    });

    // Sends two click trace tasks before the network check, so the clicks are counted even when
    // the check stops the flow.
    registerButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        CommonServiceUtil2
            .startNetworkTask(new ExtendedItemTask(getActivity(),
                CommonEasyTraceIds.CLICK_REGISTER));
        CommonServiceUtil2
            .startNetworkTask(new ExtendedItemTask(getActivity(),
                CommonEasyTraceIds.CLICK_REGISTER_LOGIN_PAGE));
        if (!DisplayUtils.isNetworkAvailable(activity)) {
          showToast(R.string.kg_no_network);
          return;
        } else if (!UserVipHelper.isServiceFlag()) {
          DisplayUtils.showOfflineDialog(getActivity());

          return;
        }

        if (getActivity() != null && getActivity().getIntent() != null) {
          // When opened from the embedded web page, the statistics listener is stopped with the
          // page title from the intent; onLoginSuccess resumes it.
          if(fromFlexoWeb) {//在内嵌页点击注册
            if(DebugLog.isDebug) {
              DebugLog.debug("flexo_web", "内嵌页点击注册");
            }
            eventStatistics.onStop(
                getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
          }
        }

        // Exceptions from statistics or from opening mobile verification are only printed, so the
        // click never crashes the screen.
        try {
          StatisticsDispatcher.dispatch(new RegisterStatTask(1));
          openMobileVerify(getArguments());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // These actions cover remote login requests, registration results, third-party success and
    // finish signals; the receiver is unregistered in onDestroy.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.viper.user_login_success");
    filter.addAction("com.zaltatro.viper.user_login_love");
    filter.addAction(BROADCAST_ACTION);
    filter.addAction(THIRD_LOGIN_SUCCESS_ACTION);
    filter.addAction("com.zaltatro.viper.action.finish_login");
    BroadcastUtils.registerLocal(loginReceiver, filter);

    // Runs before usernameWatcher is attached further down, so pre-filling the saved account does
    // not trigger the auto-fill logic.
    initAccountFields();
    // On Android O and later the system autofill framework is told to ignore both fields.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      usernameEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
      passwordEdit.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }
    // Clearing the username also marks the account as not saved.
    usernameEdit.getClearIcon().setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        usernameEdit.setText("");
        isSavedAccount = false;
      }
    });

    usernameEdit
        .setOnFocusChangedListener(new OnFocusChangedListener() {

          @Override
          public void onFocusChanged(View v, boolean hasFocus) {
            // The error popup is shifted by the arrow icon's width when the arrow is shown, so it
            // does not cover the arrow.
            if (hasFocus && usernameEdit.isShowTipIcon()) {
              if (usernameEdit.isArrowShown()) {
                showPopupTextWithMargin(usernameEdit, usernameError, usernameEdit
                    .getArrowIcon().getWidth());
              } else {
                showPopupText(usernameEdit, usernameError);
              }
            }
          }
        });
    usernameEdit.getEditText().setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (usernameEdit.isShowTipIcon())
              if (usernameEdit.isArrowShown()) {
                showPopupTextWithMargin(usernameEdit, usernameError, usernameEdit
                    .getArrowIcon().getWidth());
              } else {
                showPopupText(usernameEdit, usernameError);
              }
          }
        });

    usernameEdit.getEditText().setOnEditorActionListener(
        new OnEditorActionListener() {

          @Override
          public boolean onEditorAction(TextView v, int actionId,
              KeyEvent event) {
            // Next or Done on the username moves focus to the password box and consumes the
            // action; other actions fall through.
            if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
              String model = DeviceInfoMonitor.getModel();
              // For this one device model focus is requested a second time on the next frame via
              // post, in addition to the direct request below.
              boolean isHuaWei = model != null && model.equals("CAM-AL00");
              if (isHuaWei) {
                passwordEdit.post(new Runnable() {
                  @Override
                  public void run() {
                    passwordEdit.getEditText().requestFocus();
                  }
                });
              }
              passwordEdit.getEditText().requestFocus();
              return true;
            }
            return false;
          }
        });

    passwordEdit.getEditText().setOnEditorActionListener(
        new OnEditorActionListener() {

          @Override
          public boolean onEditorAction(TextView v, int actionId,
              KeyEvent event) {
            // Next or Done on the password box submits the login.
            if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
              submitLogin();
              return true;
            }
            return false;
          }
        });

    passwordEdit.getEditText().setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (passwordEdit.isShowTipIcon()) {
          showInputTip(passwordEdit, passwordError);
        }
      }
    });

    // Focus swaps the system input method for the custom keyboard and marks the window secure;
    // losing focus hides that keyboard, restores the layout and clears FLAG_SECURE.
    passwordEdit.setOnFocusChangedListener(new OnFocusChangedListener() {
      @Override
      public void onFocusChanged(View v, boolean hasFocus) {
        if (DebugLog.isDebug) {
          DebugLog.error("login-debug", "mPassword--hasFocus:" + hasFocus);
        }
        if (hasFocus && passwordEdit.isShowTipIcon()) {
          showInputTip(passwordEdit, passwordError);
        }
        if (hasFocus) {
          accountActivity.hideSoftInput();
          if (keyboardHelper != null) {
            keyboardHelper.showKeyboard(passwordEdit.getEditText(), 6, -1);
          }
          getHostActivity().getWindow().addFlags(
              WindowManager.LayoutParams.FLAG_SECURE);
        } else {
          // 失去焦点时隐藏键盘
          if (keyboardHelper != null) {
            keyboardHelper.hideKeyboardLayout();
            keyboardHelper.hideKeyboard(); // 隐藏键盘
            keyboardHelper.restoreLayout();
          }
          getHostActivity().getWindow().clearFlags(
              WindowManager.LayoutParams.FLAG_SECURE);
        }
      }
    });

    // The arrow only focuses the username box and hides the input method.
    usernameEdit.getArrowIcon().setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            usernameEdit.requestFocus();
            hideInput();
          }

        });

    usernameEdit.addTextChangedListener(usernameWatcher);

    passwordEdit.addTextChangedListener(passwordWatcher);

    // Together with the custom keyboard and disabled copy and paste, this controls how password
    // characters are shown and entered.
    passwordEdit.getEditText().setTransformationMethod(
        new KeyboardTransformationMethod());

    ViewUtils.disableCopyPaste(passwordEdit.getEditText());

    forgotPasswordText.setOnClickListener(retrievePasswordListener);

    // The password box never shows its clear icon.
    passwordEdit.getClearIcon().setVisibility(View.GONE);

    eventStatistics = new PlayStatisticsListener(getActivity());

    
    if (getActivity() != null && getActivity().getIntent() != null) {
		// Read after the listeners are set up; the register and success paths only read it later,
		// at click or callback time.
		this.fromFlexoWeb = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
	}
    boolean showVip = this.fromFirstLogin;

    initKeyboard();
    // Registers this fragment for its event handlers (onEvent, onEventMainThread); onDestroyView
    // unregisters it from the default EventBus.
    EventBusKeys.register(getHostActivity().getClassLoader(), getClass().getName(), this);
    // The protocol checkbox starts checked only when the config value equals "1"; submitLogin
    // refuses to log in while it is unchecked.
    if ("1".equals(ConfigManager2.getInstance().getString(AppConfigKeys.listenHifiLoginCopyrightCheckboxStatus))) {
      protocolCheckBox.setChecked(true);
    } else {
      protocolCheckBox.setChecked(false);
    }
    if(CommonSettingPrefs.getInstance().isFirstLoginTips()){
      findView(R.id.first_login_tips).setVisibility(View.VISIBLE);
    }else {
      findView(R.id.first_login_tips).setVisibility(View.GONE);
    }
  }

  /**
   * Sets the status bar and title bar; the back button hides the input method before finishing the
   * activity.
   */
  private void initTitleViews() {
    initStatusBar();
    initTitleBar();
    ImageView kgLoginTitleBarBtnBack = (ImageView) findView(R.id.kg_login_title_bar_btn_back);
    kgLoginTitleBarBtnBack.setImageResource(R.drawable.comm_titlebar_back_selector);
    TextView kgLoginTitleBarBtnTitle = (TextView) findView(R.id.common_title_bar_text);
    kgLoginTitleBarBtnTitle.setText("账号登录");

    findView(R.id.kg_login_title_bar_btn_back).setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            hideInput();//隐藏输入法
            getActivity().finish();
          }
        });
  }

  /**
   * Needs getView() to be a LinearLayout containing login_scrollview, so it must run after the
   * view is created.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void initKeyboard() {
    LinearLayout rootView = (LinearLayout) getView();
    ScrollView scrollView;
    scrollView = (ScrollView) getView().findViewById(R.id.login_scrollview);
    keyboardHelper = new KeyboardUtil(getHostActivity(), rootView, scrollView);
    // Only the username box is handed to the keyboard helper here; the password box is hooked up
    // through the touch listener below.
    keyboardHelper.setEditTexts(new EditText[]{usernameEdit.getEditText()});
    keyboardHelper.setPwdKey(pwdKey);
    // The inner listener runs on each touch, but it clears the placeholder and shows the toggle
    // only on the first touch while passwordMasked is true.
    passwordEdit.getEditText().setOnTouchListener(
    		new KeyboardTouchListener(keyboardHelper,
            6,
            -1, new OnTouchListener() {

              @Override
              public boolean onTouch(View v, MotionEvent event) {
                	// 首次触摸时清除保存的占位密码并显示明文切换按钮
                	if (passwordMasked){
                      passwordMasked = false;
                      passwordEdit.setText("");
                      passwordToggleView.setVisibility(View.VISIBLE);
                  }
                  
                // Returning false leaves the touch unconsumed so normal handling of the event
                // continues.
                return  false;
              }
            }));
    passwordToggleView.setKeyboardUtil(keyboardHelper);
  }

  /**
   * The first Back press while the custom keyboard is open only closes it and is consumed;
   * otherwise Back is handled by the base class.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {
      if (keyboardHelper.isShowing) { // 检测键盘状态
        // 直接退键盘
        keyboardHelper.hideKeyboardLayout();
        keyboardHelper.hideKeyboard();
        keyboardHelper.restoreLayout();
        return true;
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Validates in order: network, service flag, empty fields, protocol checkbox; only when all pass
   * does it call performLogin and save the login type preferences.
   */
  private void submitLogin() {
    if (DebugLog.isDebug) {
      DebugLog.debug("login:");
    }

    CommonServiceUtil2
        .startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_LOGIN));

    if (!DisplayUtils.isNetworkAvailable(activity)) {
      resetLoginUi();
      showToast(R.string.kg_no_network);
      return;
    } else if (!UserVipHelper.isServiceFlag()) {
      resetLoginUi();
      DisplayUtils.showOfflineDialog(activity);
      return;
    }
    String username = usernameEdit.getText().toString();
    String password = passwordEdit.getText().toString();
    // When both fields are empty the password tip runs first and the username tip last, so the
    // username box ends up holding focus and its popup.
    if (username.length() == 0 || password.length() == 0) {
      if (password.length() == 0) {
        passwordEdit.setShowTipIcon(true);
        passwordEdit.getEditText().requestFocus();
        passwordError = "密码不能为空";
        showInputTip(passwordEdit, passwordError);
      }
      if (username.length() == 0) {
        usernameEdit.setShowTipIcon(true);
        usernameEdit.getEditText().requestFocus();
        usernameError = "用户名不能为空";
        if (this.usernameEdit.isArrowShown()) {
          showPopupTextWithMargin(usernameEdit, usernameError, usernameEdit
              .getArrowIcon().getWidth());
        } else {
          showPopupText(usernameEdit, usernameError);
        }
      }
    } else {
      // An unchecked protocol checkbox stops the login with a toast and leaves the fields
      // unchanged.
      if (!isProtocolChecked()) {
        hideInput();
        ToastUtils.show(getHostContext(),
            R.string.login_enable_kugou_copyright);
        return;
      }
      // Despite its name, this call only hides the soft input from the login button's window.
      bindCopyrightClicks(loginButton);
      hideInput();
      performLogin(username, password);
      // 记录本次登录方式为账号密码
      AudioSettingsPreferences.getInstance().setPreviousLoginType("ACCOUND_PWD");
      //记录本次使用的是哪种登录方式
      CommonSettingPrefs.getInstance().setUserThirdPlatform(0);
      CommonSettingPrefs.getInstance().setViperLoginType(1);

    }
  }

  // 用用户输入的用户名与密码登录
  private void performLogin(String username, String password) {
    // Tested on the raw text before any XOR, so the saved placeholder set by loadSavedAccounts is
    // still recognized when a key is active.
    boolean isPlaceholder = password.equals("111111111111111");
    // XOR with the same key is its own inverse; for example with pwdKey 3 the character '1' (49)
    // becomes '2' (50).
    if (pwdKey > 0) {
      StringBuilder temp = new StringBuilder();
      // 对于用户自己输入的密码简单的异或下
      for (int i = 0; i < password.length(); i++) {
        temp.append((char) (password.charAt(i) ^ pwdKey));
      }
      password = temp.toString();
    }
    // 占位密码替换为保存的token
    String token = null;
    if (isPlaceholder) {
      token = LoginHelper.getInstance().getTokenByName(username);
    }
    // A placeholder with a stored token logs in with the token; a placeholder without a token, or
    // any other text, is sent as the possibly XOR-ed text.
    String loginPassword = !TextUtils.isEmpty(token) ? token : password;

    // Drops any attempt still waiting in the queue so rapid taps cause one login.
    requestHandler.removeMessages(LoginRequestHandler.REQ_LOGIN);
    LoginCredential credential = new LoginCredential();
    // The credential carries the password in its open-id slot and the username in its token slot;
    // LoginRequestHandler reads them back in that order.
    credential.setOpenId(loginPassword);
    credential.setToken(username);
    Message msg = requestHandler.obtainMessage(
        LoginRequestHandler.REQ_LOGIN, credential);
    requestHandler.sendMessage(msg);
    showLoggingInUi();
  }

  /**
   * Creates a fresh LoginManager per attempt, wired to loginCallback, the VIP skip flag, the
   * source name and any captcha info.
   */
  private void startLoginFlow(String username, String password, AccountProfile verifyInfo, Activity successCallback) {
    // 执行登录时清除上次登录的错误码信息
    errorCode = "";

    LoginManager loginManager = new LoginManager();
    loginManager.setListener(loginCallback);
    loginManager.setSkipPostLogin(isFromVip);
    loginManager.setSource(sourceName);
    loginManager.setVerifyCodeInfo(verifyInfo);
    // first check if the given password equals to saved one.
    String password2 = LoginHelper.getInstance().getTokenByName(username);
    // A password equal to the stored token for this username marks a saved account, which logs in
    // with type 2 and the stored user id; anything else uses type 1 with an empty id.
    if (password.equals(password2)) {
      isSavedAccount = true;
    } else {
      isSavedAccount = false;
    }
    if (isSavedAccount) {
      // Stores a retry that repeats the same login with setSupportCalm(true);
      // showConfirmActionDialog runs it when error 34373 is reported.
      pendingAction = () -> doSecureLogin(loginManager, username, password, successCallback);
      loginManager.loginWithType(false, 2, username,
          LoginHelper.getInstance().getUserIdByName(username)
              + "", password, successCallback);
    } else {
      pendingAction = () -> doPlainLogin(loginManager, username, password, successCallback);
      loginManager.loginWithType(false, 1,
          username, "", password, successCallback);
    }
  }

  /**
   * Retry body for saved accounts: shows the busy UI again and repeats the type 2 login on the
   * same LoginManager.
   */
  private void doSecureLogin(LoginManager loginManager, String username, String password, Activity successCallback) {
    showLoggingInUi();
    loginManager.setSupportCalm(true);
    loginManager.loginWithType(false, 2, username,
        LoginHelper.getInstance().getUserIdByName(username)
            + "", password, successCallback);
  }

  /**
   * Retry body for typed passwords: same as doSecureLogin but with login type 1 and an empty user
   * id.
   */
  private void doPlainLogin(LoginManager loginManager, String username, String password, Activity successCallback) {
    showLoggingInUi();
    loginManager.setSupportCalm(true);
    loginManager.loginWithType(false, 1,
        username, "", password, successCallback);
  }

  /**
   * Called by loginCallback only after the user id, name and token were checked as present.
   */
  private void onLoginSuccess(UserData data) {
	  // Names containing "kgopen" skip the embedded-page statistics resume.
	  if( !data.getUserName().contains( "kgopen" ) &&
			  (getActivity() != null && getActivity().getIntent() != null)){
		  
		  if(	  fromFlexoWeb ) {//在内嵌页登录成功
			   if(DebugLog.isDebug) {
				   DebugLog.debug("flexo_web", "内嵌页登录成功");
			   }
			   
			   eventStatistics.onResume(
			            getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
		  }
	  }

    // The success UI, broadcasts and activity finish are done by LoginStateHandler on the main
    // looper.
    loginHandler
        .sendEmptyMessage(LoginStateHandler.LOGIN_STATE_SUCCESS_SKIP_BIND);

    if (goToModifyPassword) {
      startActivity(new Intent(getActivity(),
          ModifyPasswordActivity.class));
    }

    // The security page opens only when the arguments ask for an H5 check and the result carries a
    // security URL.
    boolean useH5Check = false ;
    if(null != getArguments()) {
         useH5Check = getArguments().getBoolean("login_with_h5_checker", false);
    }
    if(!TextUtils.isEmpty(data.getSecurityUrl()) && useH5Check) {
      String url = data.getSecurityUrl();
      try {
        // Looked up by reflection; if the class or method is absent the exception is printed and
        // login still counts as successful.
        Class clazz = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
        Method m = clazz.getMethod("startAccountWebActivity", new Class[]{Context.class, String.class, String.class});
        m.invoke(null, getHostContext(),
                "账号安全中心", url);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each call replaces the delegate; its callbacks either open the verification page, show the
   * image captcha dialog, or report a network error, and the last two also dismiss the loading
   * view.
   */
  private void requestVerifyCode(String errorCode) {
    verifyCodeDelegate = new VeridyCodeDelegate(
        "LoginCheckCode", errorCode);
    verifyCodeDelegate.setCallback(new VerifyCallback() {

      @Override
      public void onSuccess(String userid) {
        VerifyPageLauncher.start(getActivity(), userid, fragmentClassName);
      }

      @Override
      public void onImageCodeRequired(ImageCodeResult imageResult) {
        showVerifyDialog(imageResult);
        dismissLoading();
      }

      @Override
      public void onNetworkError(int errorCode) {
        showToast("网络异常，请稍后重试");
        dismissLoading();
      }

    });
    showLoading(R.string.loading_tips);
    verifyCodeDelegate.start(getActivity());

  }

  /**
   * Cancels and drops the delegate so the next REQ_LOGIN does not reuse its check code.
   */
  private void cancelVerifyCode() {
    if (verifyCodeDelegate != null) {
      verifyCodeDelegate.cancel();
      verifyCodeDelegate = null;
    }
  }

  /**
   * Handles a quick-login result by queueing it like a typed login; the token becomes the password
   * slot and the later setToken call leaves the nickname in the username slot.
   */
  public void onEventMainThread(LoginResult result) {
    if (requestHandler == null) return;
    requestHandler.removeMessages(LoginRequestHandler.REQ_LOGIN);
    LoginCredential credential = new LoginCredential();
    credential.setOpenId(result.token);
    credential.setToken(String.valueOf(result.userId));
    credential.setToken(result.nickname);
    Message msg = requestHandler.obtainMessage(
        LoginRequestHandler.REQ_LOGIN, credential);
    requestHandler.sendMessage(msg);

  }

  /**
   * Only event type 1 is handled; result 1 means a code was entered, 2 and 4 are only logged in
   * debug builds, 3 shows a network toast.
   */
  public void onEvent(AccountEvent event) {
    if (event.eventType == 1) {
      if (1 == event.resultCode) {
        // 验证码输入完毕
        verifyCodeDelegate.getCheckCodeInfo().verifyCode = ((VerifyCodeResult) event.payload).code;
        submitLogin();
      } else if (3 == event.resultCode) {
        showToast("网络异常，请稍后重试");
      } else if (2 == event.resultCode) {
        // 用户主动取消
        if (DebugLog.isDebug) {
          DebugLog.error("login-log", "用户主动取消");
        }
      } else if (4 == event.resultCode) {
        // url为空
        if (DebugLog.isDebug) {
          DebugLog.error("login-log", "验证码url为空");
        }
      }

    }
  }

  /**
   * 展示输入验证码的dialog
   */
  private void showVerifyDialog(ImageCodeResult imageResult) {
    hideInput();
    // A dialog already showing only reloads its image, so repeated captcha errors reuse one
    // dialog.
    if (verifyDialog != null && verifyDialog.isShowing()) {
      // 直接在现有图片进行刷新
      loadImageCode();
    } else {
      verifyDialog = new ImageCodeDialog(getActivity(), imageResult);
      verifyDialog.setTitleVisible(false);
      verifyDialog.setCanceledOnTouchOutside(false);
      verifyDialog.setClickListener(new DialogClickListener() {

        @Override
        public void onPositiveClick() {
          // When applyBlur returns false the dialog stays and no login is sent; otherwise the
          // resubmitted login reads the captcha from this dialog while it is showing.
          if (!verifyDialog.applyBlur()) {
            return;
          }
          showLoading(R.string.loading_tips);
          submitLogin();
        }

        @Override
        public void onNegativeClick() {
          verifyDialog.dismiss();
        }

        @Override
        public void onOptionClick(DialogOption option) {

        }

      });

      verifyDialog.show();
    }
  }

  /**
   * Both helpers below are no-ops until a dialog has been created.
   */
  private void setVerifyDialogMessage(String message) {
    if (verifyDialog != null) {
      verifyDialog.showErrorMessage(message);
    }
  }

  private void loadImageCode() {
    if (verifyDialog != null) {
      verifyDialog.loadImageCode();
    }
  }

  private void dismissVerifyDialog() {
    if (verifyDialog != null && verifyDialog.isShowing()) {
      verifyDialog.dismiss();
    }
  }

  /**
   * Static with a weak reference so pending messages do not keep the fragment alive; messages that
   * arrive after the fragment is collected are dropped.
   */
  private static class LoginStateHandler extends Handler {

    private static final int LOGIN_STATE_NETWORK_ERROR = 3;
    private static final int LOGIN_STATE_FAILURE = 4;
    private static final int LOGIN_STATE_SUCCESS_SKIP_BIND = 6;
    private WeakReference<CloudLoginFragment> fragmentRef;

    public LoginStateHandler(Looper looper,
        CloudLoginFragment fragment) {
      super(looper);
      fragmentRef = new WeakReference<CloudLoginFragment>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {

      if (fragmentRef == null || fragmentRef.get() == null) {
        return;
      }
      CloudLoginFragment fragment = fragmentRef.get();
      switch (msg.what) {

        // A network error hides loading and the captcha dialog and swaps the form for the refresh
        // bar.
        case LOGIN_STATE_NETWORK_ERROR:
          fragment.dismissLoading();
          fragment.dismissVerifyDialog();
          fragment.refreshBar.setVisibility(View.VISIBLE);
          fragment.showRefreshBar();
          break;

        // The failure path clears the busy state in all branches through resetLoginUi at the end.
        case LOGIN_STATE_FAILURE:

          UserData userData = null;
          String mobile = null;
          if (msg.obj instanceof UserData) {
            userData = (UserData) msg.obj;
          }
          if (userData != null) {
            // Overwrites the code stored by onLoginFailure with the same value when UserData is
            // present; with null data the earlier empty code leads to the generic error toast.
            fragment.errorCode = String.valueOf(userData.getErrorCode());
            mobile = userData.getMobile();
          }

          fragment.dismissLoading();
          // Branches that keep a captcha flow going set this to false so the verify dialog stays
          // open.
          boolean dismiss = true;
          if (fragment.errorCode == null
              || "".equals(fragment.errorCode)) {
            fragment.showToast("系统错误，请稍后重试");
          } else {
              // Looked up before the branches and used only when no listed code matches.
              String msgError =
                      ErrorMessageUtil.getMessage(fragment.errorCode, null);
            // 用户名不存在
            if (fragment.errorCode.equals("invalid username.")
                || fragment.errorCode.equals("30703")) {

              // Unknown-user codes put the error tip on the username box, offset by the arrow
              // width when the arrow is visible.
              fragment.usernameEdit.setShowTipIcon(true);
              fragment.usernameEdit.getEditText().requestFocus();
              fragment.usernameError = KGCommonApplication.getContext()
                  .getResources()
                  .getString(R.string.kg_love_login_no_user);
              if (fragment.usernameEdit.isArrowShown()) {
                fragment.showPopupTextWithMargin(fragment.usernameEdit, fragment.usernameError,
                        fragment.usernameEdit.getArrowIcon().getWidth());
              } else {
                fragment.showPopupText(fragment.usernameEdit,
                    fragment.usernameError);
              }

            } else if (fragment.errorCode.equals("10404")
                || fragment.errorCode.equals("30704")
                || fragment.errorCode.equals("30705")) {
              fragment.showToast("网络环境不佳，请稍后再试");

            } else if (fragment.errorCode.equals("20001")
                || fragment.errorCode.equals("20008")
                || fragment.errorCode.equals("20010")) {
              fragment.showToast("系统错误，请稍后重试");
            } else if (fragment.errorCode.equals("20006")) {
              fragment.showToast("接口验证失败，请检查");
            } else if (fragment.errorCode.equals("20014")) {
              fragment.showToast("当前网络环境登录次数过多，请更换网络环境后重试");
            } else if (fragment.errorCode.equals("20017")
                || fragment.errorCode.equals("20018")) {
              // Expired or wrong password codes clear the password box, focus it and show a tip
              // beside it.
              if (fragment.passwordEdit != null) {
                // 清除密码框
                fragment.passwordEdit.setText("");
              }

              fragment.passwordEdit.setShowTipIcon(true);
              fragment.passwordEdit.getEditText().requestFocus();
              fragment.passwordError = "密码失效，请重新登录";
              fragment.showInputTip(fragment.passwordEdit, fragment.passwordError);

            } else if (fragment.errorCode.equals("30702")) {

              if (fragment.passwordEdit != null) {
                // 清除密码框
                fragment.passwordEdit.setText("");
              }

              fragment.passwordEdit.setShowTipIcon(true);
              fragment.passwordEdit.getEditText().requestFocus();
              fragment.passwordError = "密码输入错误，请重新输入";
              fragment.showInputTip(fragment.passwordEdit, fragment.passwordError);

            } else if (fragment.errorCode.equals("30709")
                || fragment.errorCode.equals("30791")) {
              // These codes start the verify-code delegate; the new login is sent later from
              // onEvent after the code is entered.
              dismiss = false;
              fragment.requestVerifyCode(fragment.errorCode);

            } else if (fragment.errorCode.equals("20020")
                || fragment.errorCode.equals("20021")) {
              // Captcha-invalid and captcha-wrong codes keep the dialog open and show the matching
              // message inside it.
              dismiss = false;
              fragment.showVerifyDialog(null);
              if (fragment.errorCode.equals("20020")) {
                fragment.verifyErrorRes = R.string.kg_reg_verify_code_invalid;
              } else if (fragment.errorCode.equals("20021")) {
                fragment.verifyErrorRes = R.string.kg_reg_verify_code_error;
              }
              fragment
                  .setVerifyDialogMessage(fragment
                      .getHostActivity()
                      .getResources()
                      .getString(
                          fragment.verifyErrorRes));

            } else if (fragment.errorCode.equals("20015")) {
              // Used-up daily verifications close the captcha dialog after the toast.
              ToastUtils.show(fragment.getHostActivity(),"您今天的验证次数用光了，请明天重试");
              fragment.dismissVerifyDialog();
            } else if (fragment.errorCode.equals(String
                .valueOf(30768))) {
              // 二次验证
              if (userData == null
                  || TextUtils.isEmpty(userData.getMobile())) {
                fragment.showToast("接口参数异常");
              } else {
                // Second verification needs the mobile number from the failure data and forwards
                // all fragment arguments to the new activity.
                Intent intent = new Intent(
                    fragment.getActivity(),
                    LoginSecondVerifyActivity.class);
                intent.putExtra("mobile",
                    userData.getMobile());
                if (fragment.getArguments() != null) intent.putExtras(fragment.getArguments());
                fragment.getActivity().startActivity(intent);
              }
            } else if (fragment.errorCode.equals("30704")
                || fragment.errorCode.equals("30705")) {
              fragment.showToast("网络环境不佳，请稍后再试");

            } else if (fragment.errorCode.equals("30706")) {
              fragment.showToast("登录失败次数太多，请明天重试");
            } else if (fragment.errorCode.equals("30707")) {
              fragment.showToast("第三方账号服务问题，请稍后重试");
            } else if (fragment.errorCode.equals("30715")) {
              fragment.showToast("当前网络环境注册次数过多，请更换网络环境后重试");
            } else if (fragment.errorCode.equals("30795")
                && userData != null
                && !TextUtils.isEmpty(userData
                .getMobile())) {
              fragment.showToast(userData.getMobile());
            } else if (fragment.errorCode.equals("30798")) {
              // 没有绑定手机号
              Intent intent = new Intent(fragment.getActivity(),
                      SetOrBindPhoneActivity.class);
              // The phone binding page receives the current username and password field contents.
              intent.putExtra("is_from", "from_login");
              intent.putExtra("login_username", fragment.usernameEdit.getText());
              intent.putExtra("login_pwd", fragment.passwordEdit.getText());

              intent.putExtra("show_bind_mobile_intro", false);
              fragment.getActivity().startActivity(intent);
            } else if (fragment.errorCode.equals("34175")) {
              // This path uses the username field as the mobile number and calls putExtras on the
              // arguments without a null check.
              Intent intent = new Intent(
                      fragment.getActivity(),
                      LoginSecondVerifyActivity.class);
              intent.putExtra("mobile", fragment.usernameEdit.getText());
              intent.putExtra("from_type", 2);
              intent.putExtras(fragment.getArguments());
              fragment.getActivity().startActivity(intent);
            } else if(!TextUtils.isEmpty(msgError)){
                // Server-provided text for any other code, shown as a long toast.
                fragment.showLongToast(msgError);
            } else {
              fragment.showToast("系统错误，请稍后重试");
            }

          }
          // Applied after the switch, so every branch except the captcha ones closes the dialog.
          if (dismiss) {
            fragment.dismissVerifyDialog();
          }
          fragment.resetLoginUi();
          break;

        // Success closes dialogs and loading, signals other screens, optionally posts follow-up
        // events, then finishes the hosting activity.
        case LOGIN_STATE_SUCCESS_SKIP_BIND:
          fragment.dismissVerifyDialog();
          fragment.dismissLoading();
          if (fragment.getActivity().getIntent()
              .getBooleanExtra("from_net_list", false)) {
            // Result code 20 is set only when the caller passed from_net_list.
            fragment.getActivity().setResult(20);
          }
          // The finish action is also in this fragment's receiver filter, which finishes the
          // activity as well.
          BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));

          
          if (fragment.getArguments() != null) {
            if (fragment.getArguments().getBoolean("go_to_vip")) {
              Intent vipIntent = new Intent("action_go_to_vip");
              BroadcastUtils.send(vipIntent);
            }
            boolean goToKuqun = fragment.getArguments()
                .getBoolean("go_to_kuqun", false);
            int groupId = fragment.getArguments().getInt("groupid", 0);
            // A group jump event is posted only when go_to_kuqun is set and groupid is positive.
            if (goToKuqun && groupId > 0) {
              EventBus.getDefault().post(new KuqunJumpEvent(groupId, false));
            }
          }
          // skipLoginToast suppresses the toast once and is then reset, so only the login started
          // by the registration broadcast is silent.
          if (!fragment.skipLoginToast) {
            ToastUtils.showToast(fragment.getHostContext(), true,
                "登录成功");
          } else {
            fragment.skipLoginToast = false;
          }

          // sourceGroupId comes from the fragment arguments; zero means no source event is posted.
          if (fragment.sourceGroupId > 0) {
            EventBus.getDefault().post(new PageSource(fragment.sourceGroupId));
          }

          if (msg.arg1 == 3 && msg.arg2 == 2) {
            boolean fromFirst = fragment.fromFirstLogin;
          }

          fragment.getActivity().finish();
          break;
      }
    }
  }

  /**
   * Latest tip texts, read again by the focus and click listeners that redisplay the popup.
   */
  private String usernameError = "";
  private String passwordError = "";
  private TextWatcher passwordWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Typing into the password box removes the error icon and popup.
      if (s.length() != 0 && passwordEdit.isShowTipIcon()) {
        passwordEdit.setShowTipIcon(false);
        dismissPopup();
      }
    }
  };

  /**
   * Set in beforeTextChanged from the text as it was before the edit, so it tells whether the user
   * is editing away from a saved username.
   */
  boolean autoFilling = false; // 设置一个标志用于辨别是不是自动填充
  private TextWatcher usernameWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {

      // The clear icon is visible only while the username box has text.
      if (!TextUtils.isEmpty(usernameEdit.getText())) {
        usernameEdit.getClearIcon().setVisibility(View.VISIBLE);
      } else {
        usernameEdit.getClearIcon().setVisibility(View.GONE);
      }

      UserInfo loginInfo = UserVipHelper.getLoginInfo();
      savedPassword = loginInfo.password;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      // A stored token for the previous text marks the change as leaving a saved account.
      if (!TextUtils
          .isEmpty(LoginHelper.getInstance().getTokenByName(String.valueOf(s)))) {
        autoFilling = true;
      } else {
        autoFilling = false;
      }

    }

    @Override
    public void afterTextChanged(Editable s) {
      if (s.length() != 0 && usernameEdit.isShowTipIcon()) {
        usernameEdit.setShowTipIcon(false);
        dismissPopup();
      }
      // When leaving a saved account, the password box gets savedPassword only if the new text
      // equals savedUsername; any other text clears it.
      if (autoFilling) {
        if (s.toString().equals(savedUsername)) {
          passwordEdit.setText(savedPassword);
        } else {
          passwordEdit.setText("");
        }
      }

    }
  };

  /**
   * Registered in onActivityCreated and removed in onDestroy; each branch either starts a login or
   * finishes the activity.
   */
  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      // Remote login requests pass their extras straight to performLogin, including its
      // placeholder and XOR handling.
      if ("com.zaltatro.viper.user_login_love".equals(action)) {
        String userId = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        performLogin(userId, password);
      } else if (RegBaseFragment.BROADCAST_ACTION.equals(action)) {
        // After registration the stored user data is used for a type 2 login with its token; the
        // success toast is suppressed for this login.
        final long userId = RegBaseFragment.currentUserData
            .getUserId();
        final String token = RegBaseFragment.currentUserData
            .getToken();
        isSavedAccount = true;
        skipLoginToast = true;

        errorCode = "";
        final LoginManager loginManager = new LoginManager();
        loginManager.setListener(loginCallback);
        loginManager.setSkipPostLogin(isFromVip);
        // The source name is applied only when set and the broadcast does not ask to open the
        // phone binding page.
        boolean openSetOrBind = intent.getBooleanExtra("OPEN_SETORBIND_PHONE_ACTIVITY", false);
        if (!TextUtils.isEmpty(sourceName) && !openSetOrBind) {
          loginManager.setSource(sourceName);
        }

        // isSavedAccount was set to true just above, so this branch always runs and stores the
        // relogin retry.
        if (isSavedAccount) {
          pendingAction = () -> relogin(loginManager, userId, token, context);
          loginManager.loginWithType(false, 2,
              RegBaseFragment.currentUserData.getUserName(), userId + "", token,
              context);
        }

        showLoggingInUi();
      } else if (RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION.equals(action)) {
        // Third-party success is rebroadcast as the finish action before this activity closes.
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));

        getActivity().finish();
      } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
        getActivity().finish();
      } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
        getActivity().finish();
      }
    }

    // Retry body for the registration login, repeating it with setSupportCalm(true).
    private void relogin(LoginManager loginManager, long userId, String token, Context context) {
      showLoggingInUi();
      loginManager.setSupportCalm(true);
      loginManager.loginWithType(false, 2,
          RegBaseFragment.currentUserData.getUserName(), userId + "", token,
          context);
    }
  };
  /**
   * Empty string means no code; cleared at the start of each login flow and filled by
   * onLoginFailure and the failure handler.
   */
  private String errorCode = "";

  /**
   * Bridges LoginManager results to LoginStateHandler, and also shows the dialogs for two specific
   * failure codes.
   */
  private LoginListener loginCallback = new LoginListener() {

    @Override
    public void onLoginSuccess(UserData updata, int vip) {
      // 返回数据不完整时按失败处理
      if (updata == null || updata.getUserId() == 0 || TextUtils.isEmpty(updata.getUserName())
            || TextUtils.isEmpty(updata.getToken())) {
        // Incomplete success data (zero user id, or empty name or token) is reported as a network
        // error, with any queued one replaced.
        loginHandler.removeMessages(LoginStateHandler.LOGIN_STATE_NETWORK_ERROR);
        loginHandler
            .sendEmptyMessage(LoginStateHandler.LOGIN_STATE_NETWORK_ERROR);
      } else {
        CloudLoginFragment.this.onLoginSuccess(updata);
      }
    }

    @Override
    public void onLoginFailure(UserData data) {
      // Null data yields an empty code, which the failure handler turns into the generic error
      // toast.
      String code = data == null ? "" : String.valueOf(data.getErrorCode());
      errorCode = code;
      Message msg = Message.obtain();
      msg.obj = data;
      msg.what = LoginStateHandler.LOGIN_STATE_FAILURE;
      // Only the latest failure stays queued, so repeated failures cause one UI update.
      loginHandler.removeMessages(LoginStateHandler.LOGIN_STATE_FAILURE);
      loginHandler.sendMessage(msg);

      // 特定错误码弹出对应对话框
      if ("34351".equals(code)) {
        // These dialogs are posted separately from the failure message, so the failure UI and the
        // dialog both appear for these codes.
        MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
        handler.post(() -> showRecoverAccountDialog());
      } else if ("34373".equals(code)) {
        MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
        handler.post(() -> showConfirmActionDialog());
      }
    }

    @Override
    public void onLoginComplete(boolean success, String loginType, String username, String password, String errorMsg) {
    }

    @Override
    public void onFailure() {
      // Replaces any queued network error with one fresh message.
      loginHandler.removeMessages(LoginStateHandler.LOGIN_STATE_NETWORK_ERROR);
      loginHandler.obtainMessage(LoginStateHandler.LOGIN_STATE_NETWORK_ERROR)
          .sendToTarget();
    }

    private void showRecoverAccountDialog() {
      RecoverAccountDialog recoverAccountDialog = new RecoverAccountDialog(accountActivity);
      recoverAccountDialog.setType("other");
      recoverAccountDialog.show();
    }

    private void showConfirmActionDialog() {
      ConfirmActionDialog dialog = new ConfirmActionDialog(accountActivity);
      dialog.setType("其他");
      // Positive runs the pendingAction stored by the latest attempt; negative clears it so it
      // cannot run later.
      dialog.setPositiveAction(pendingAction);
      dialog.setNegativeAction(() -> clearPendingAction());
      dialog.show();
    }

    private void clearPendingAction() {
      pendingAction = null;
    }
  };

  /**
   * Set only by the registration branch of loginReceiver and consumed by the success handler.
   */
  private boolean skipLoginToast = false;
  boolean isFromVip = false;
  boolean fromFirstLogin = false;

  /**
   * Retry for the latest login attempt, replaced by each startLoginFlow call or registration
   * login.
   */
  private Runnable pendingAction = null;
  /**
   * True when the entered password matched the stored token; reset by the clear icon and set by
   * each login flow.
   */
  private boolean isSavedAccount = false;

  /**
   * Repeats the intent's login_toast each time the screen resumes.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!TextUtils.isEmpty(loginToast)) {
      showToast(loginToast);
    }
    if (thirdLoginView != null) {
      thirdLoginView.hideLoadingForWx();
    }
  }

  /**
   * Removes this fragment from the default EventBus when its views are destroyed.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Only loads the saved account into the fields; the web type extra read here is not stored.
   */
  private void initAccountFields(){
    loadSavedAccounts();
    getActivity().getIntent().getStringExtra("quick_login_from_web_type");
  }
  /**
   * Takes the first entry of the recent users list; with no entries both fields stay as they are
   * and savedUsername becomes an empty string only when remember-password is on.
   */
  private void loadSavedAccounts() {
    String savedUsernameTmp = "";
    String savedPasswordTmp = "";
    List<String> users = LoginHelper.getInstance().getRecentLoginUsers();
    if (users != null && users.size() > 0) {
      savedUsernameTmp = users.get(0);
      savedPasswordTmp = LoginHelper.getInstance().getTokenByName(savedUsernameTmp);
      LoginHelper.getInstance().getUserImgByName(savedUsernameTmp);
    }
    if(!TextUtils.isEmpty(savedUsernameTmp)) {
      usernameEdit.setText(savedUsernameTmp);
      usernameEdit.setSelection(savedUsernameTmp.length());
      // A stored token is never shown; the field gets the placeholder that performLogin later
      // swaps back for the token.
      if (!TextUtils.isEmpty(savedPasswordTmp)) {
        savedPasswordTmp ="111111111111111";
      }
      passwordEdit.setText(savedPasswordTmp);
      usernameEdit.getClearIcon().setVisibility(View.GONE);
    }
    // savedUsername is filled only with remember-password on, which turns on password restoring in
    // usernameWatcher.
    if(CommonSettingPrefs.getInstance().isLoveRememberPwd()) {
      savedUsername = savedUsernameTmp;
    }
  }

  /**
   * Inner (non-static) handler, so it reads the fragment's verify delegate and dialog at the
   * moment each queued attempt runs.
   */
  public class LoginRequestHandler extends Handler {

    private final static int REQ_LOGIN = 1;

    public LoginRequestHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case REQ_LOGIN:
          LoginCredential credential = (LoginCredential) msg.obj;
          AccountProfile verifyInfo = new AccountProfile();
          // Check code data from the delegate takes priority; the delegate is then cancelled so
          // the code is used once.
          if (verifyCodeDelegate != null && verifyCodeDelegate.hasCheckCode()) {
            verifyInfo.codeType = verifyCodeDelegate.getCheckCodeInfo().codeType;
            verifyInfo.sessionKey = verifyCodeDelegate.getCheckCodeInfo().sessionKey;
            verifyInfo.verifyCode = verifyCodeDelegate.getCheckCodeInfo().verifyCode;
            cancelVerifyCode();
          } else if (verifyDialog != null && verifyDialog.isShowing()
              && verifyDialog.isImageLoaded()) {
            // Otherwise captcha data is taken from the dialog only while it is showing with a
            // loaded image; with neither, an empty AccountProfile is sent.
            verifyInfo = verifyDialog.getCheckCodeInfo();
          }

          // Username comes from the token slot and password from the open-id slot, as filled by
          // performLogin.
          startLoginFlow(credential.getToken(), credential.getOpenId(), verifyInfo, getActivity());

          break;

      }

    }

  }

  /**
   * After the network and service checks, opens the account retrieval page from config, falling
   * back to a built-in default address when the config is empty.
   */
  private OnClickListener retrievePasswordListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!DisplayUtils.isNetworkAvailable(activity)) {
        showToast(R.string.kg_no_network);
        return;
      } else if (!UserVipHelper.isServiceFlag()) {
        DisplayUtils.showOfflineDialog(activity);
        return;
      }
      String defUrl = "https://h5.account.example/apps/retrive-account/dist/#/index";
      String url = ConfigManager2.getInstance().getString(AppConfigKeys.SHOW_USER_URL_RETRIEVE_ACCOUNT);
      
      if(TextUtils.isEmpty(url)){
    	  url = defUrl;
      }
        
      WebLauncher.openAccountWebActivity(getHostActivity(), "找回账号", url);
      
      // Records a statistics event of type 4 after the page is opened.
      StatisticsDispatcher.dispatch(new LoginRequest(getActivity(),
          4));
    }
  };

  /**
   * While the placeholder is in place the toggle is hidden, so the popup has no margin; afterwards
   * it is shifted by the toggle's width.
   */
  public void showInputTip(View view, String tip) {
    if (passwordMasked) {
      showPopupText(view, tip);
    } else {
      showPopupTextWithMargin(view, tip, passwordToggleView.getWidth());
    }
  }

  /**
   * Only bind events of type 101 are shown, as a long toast.
   */
  public void onEvent(BindEvent evt) {
    if (101 == evt.getType()) {
      showLongToast(evt.getMessage());
    }

  }

  /**
   * Returns the form to its idle state; called after every failure and on the early exits of
   * submitLogin.
   */
  private void resetLoginUi() {
    loginView.setVisibility(View.VISIBLE);
    thirdPartyView.setVisibility(View.VISIBLE);
    refreshBar.setVisibility(View.GONE);

    loginButton.setText(R.string.love_login_btn_login);
    loginButton.setEnabled(true);

    usernameEdit.setEnabled(true);
    passwordEdit.setEnabled(true);
  }

  /**
   * Locks the button and both fields during a request, so no second login can be typed or
   * submitted until resetLoginUi runs.
   */
  private void showLoggingInUi() {
    loginView.setVisibility(View.VISIBLE);
    thirdPartyView.setVisibility(View.VISIBLE);
    refreshBar.setVisibility(View.GONE);
    loginButton.setText("登录中...");
    loginButton.setEnabled(false);
    usernameEdit.setEnabled(false);
    passwordEdit.setEnabled(false);
  }

  /**
   * Hides the form, third-party area and loading bar, leaving only the refresh bar's retry button.
   */
  private void showRefreshBar() {
    loadingBar.setVisibility(View.GONE);
    loginView.setVisibility(View.GONE);
    thirdPartyView.setVisibility(View.GONE);
    refreshBar.setVisibility(View.VISIBLE);
  }


  /**
   * Unregisters the receiver and releases the captcha dialog and delegate before the base class
   * tears down.
   */
  @Override
  public void onDestroy() {
    if(loginReceiver!= null)
      BroadcastUtils.unregisterReceiver(loginReceiver);
    if (this.thirdLoginView != null) this.thirdLoginView.hideLoading();
    if (verifyDialog != null) verifyDialog.release();
    if (verifyCodeDelegate != null) {
      verifyCodeDelegate.release();
    }
    hideInput();
    super.onDestroy();
  }

  /**
   * Hides the soft input using the given view's window token.
   */
  private void bindCopyrightClicks(View targetView) {
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(targetView.getApplicationWindowToken(), 0);
  }

  /**
   * Closes any error popup so it is not left over when the screen returns.
   */
  @Override
  public void onPause() {
    super.onPause();
    dismissPopup();
  }


}
