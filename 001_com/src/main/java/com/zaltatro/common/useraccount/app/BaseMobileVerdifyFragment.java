/*
 * Runs a mobile-number registration screen on top of CommonBaseAccountFragment. The number and
 * password fields are checked locally as the user types, changes focus and submits, and errors
 * appear as popups and tip icons. A submit that passes every check posts TAG_CHECK_INPUT to
 * validationHandler. sendVerifyCode then runs a server strength check on a worker thread with a
 * one-second timer, and the outcome comes back through validationHandler as either a weak-password
 * error or a call to openPhoneRegCode. A ThirdLoginView reports third-party login results through
 * resultHandler. A local broadcast receiver closes the screen when a login succeeds elsewhere.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.android.app.about.AbsCopyrightFragment;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.CheckPwdProtocol;
import com.zaltatro.common.useraccount.utils.AccountErrorHelper;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared mobile-number registration screen. Validates the number and two password fields locally,
 * runs a server strength check on the password, then calls openPhoneRegCode with the values captured
 * at submit. The host activity must be a RegByMobileVerdifyActivity, because initViews casts to
 * it.
 */
public abstract class BaseMobileVerdifyFragment  extends CommonBaseAccountFragment {

    protected KGInputEditText verifyPasswordInput;
    protected KGInputEditText mobileInput;
    protected KGInputEditText passwordInput;
    protected CheckBox showPasswordCheckBox;

    protected Button nextButton;
    protected TextView byUsernameView;
    private TextView agreementView;

    private LinearLayout refreshBar;

    protected String mobileNumber;
    protected String password;
    protected CheckPwdProtocol accountService;

    /**
     * Text of the last mobile-number error, shown again when the mobile field regains focus while
     * its tip icon is on.
     */
    private String mobileError;
    /**
     * Survives between messages, so an error message whose obj is not a UserData reuses the code
     * from an earlier error.
     */
    private String errorCode;

    /**
     * Resource id of the last password error, read back by resetInputOnFocus and
     * onPasswordFocusChanged to show the same error again; verifyErrorRes below plays the same
     * role for the confirm field.
     */
    private int passwordErrorRes;
    private int verifyErrorRes;

    private View thirdPartyContainer;
    private ThirdLoginView thirdLoginView;

    /**
     * Taken from the "source" argument when arguments exist, otherwise null, and handed to
     * ThirdLoginView.
     */
    String source;

    /**
     * Registered at the end of onActivityCreated and unregistered in onDestroyView.
     */
    LoginSuccessReceiver loginReceiver;

  @Override 
  public View onCreateView(LayoutInflater inflater, ViewGroup container, 
      Bundle savedInstanceState) { 
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(ResourceIds.Layout2.kg_reg_mobile_vedify_fragment, container, false); 
  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

   if(getArguments()!=null){
   source = getArguments().getString("source");
  }
    // Hides the keyboard of the mobile field before closing, so it does not stay up over the
    // previous screen.
    getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          hideKeyboard(mobileInput.getEditText());
          finish();
      }
    });

    // Created and added to the comm_third layout only while the field is still null, so one
    // fragment instance builds at most one ThirdLoginView.
    if(thirdLoginView==null){
    thirdLoginView = new ThirdLoginView(BaseMobileVerdifyFragment.this, resultHandler, context.getString(ResourceIds.StringRes2.v8_kg_reg_third_login_title), false);
    thirdLoginView.setmSource(source);
    LinearLayout linearLayout = (LinearLayout) findView(ResourceIds.Id.comm_third);
    linearLayout.addView(thirdLoginView);}

    // Restores the partner id written by onSaveInstanceState; 0 when the key is absent.
    if(savedInstanceState!=null){
    thirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
    }

    accountService = new CheckPwdProtocol();
    initViews();
    reportStatistics();

    // Listens on the local broadcast channel only; a matching action closes this screen.
    IntentFilter loginFilter = new IntentFilter();
    loginFilter.addAction("com.zaltatro.viper.user_login_success");
    loginReceiver = new LoginSuccessReceiver();
    BroadcastUtils.registerLocal(loginReceiver, loginFilter);
  }
  private class LoginSuccessReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (("com.zaltatro.viper.user_login_success").equals(action)) {
            finish();
        }
    }

}
   @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

  @Override
   public void onAttach(Activity activity) {
    super.onAttach(activity);
  }
  @Override
  public void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    // Saves the partner id only when the third-party view exists, and onActivityCreated reads it
    // back under the same key.
    if(thirdLoginView!=null){
    outState.putInt("partnerid",thirdLoginView.getPartnerid());
  }
  }
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(thirdLoginView!=null){
    thirdLoginView.hideLoading();}

    // Pairs with the registration in onActivityCreated, so the receiver no longer fires after the
    // view is gone.
    BroadcastUtils.unregisterReceiver(loginReceiver);

  }
  @Override
  public void onResume() {
    super.onResume();
    // Clears a loading state of the third-party view each time the screen comes back to the front.
    if(thirdLoginView!=null){
    thirdLoginView.hideLoadingForWx();}

  }

  // 第三方登录结果：6 成功，3 显示刷新栏，4 出错
  private Handler resultHandler = new Handler()  {
    @Override
    public void handleMessage(Message msg) {
      // Runs on the main thread for messages the ThirdLoginView sends.
      switch (msg.what){
        case 6:
          // The success broadcast goes out first so other screens can react, and then the host
          // activity finishes.
          BroadcastUtils.send(new Intent(RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION));
          // Only this arg1 and arg2 pair opens SetOrBindPhoneActivity, with the is_jump_once and
          // is_from extras, before the host finishes.
          if(msg.arg1 == 3 && msg.arg2 == 2){
            Intent intent = new Intent(getActivity(),
                SetOrBindPhoneActivity.class);
            intent.putExtra("is_jump_once",true);
            intent.putExtra("is_from","is_from_third_login");
            getActivity().startActivity(intent);
          }
          getActivity().finish();
        break;
        case 3:
          // The refresh bar's button retries by clicking nextButton, which runs submitRegister
          // again.
          refreshBar.setVisibility(View.VISIBLE);
        break;
        case 4:
          UserData logindata = null;
          if(msg.obj instanceof UserData){
             logindata = (UserData) msg.obj;
          }
          // Example: a UserData with result code 20006 sets errorCode to "20006". If obj is not a
          // UserData, the previous errorCode is kept, and when that is also empty the generic
          // system-error toast is shown.
          errorCode = logindata == null ? errorCode : String.valueOf(logindata.getResultCode());
          if (TextUtils.isEmpty(errorCode)) {
            showToast("系统错误，请稍后重试");
          } else {
            String username = null;
            if (logindata != null) {
               username = logindata.getNickname();
            }
            // A message from AccountErrorHelper takes precedence, and the code-by-code chain below
            // is reached only when that message is empty. Codes not listed there get the generic
            // system-error toast.
            String errorMsg = AccountErrorHelper
                    .getErrorMessage(errorCode, username);
            if (!TextUtils.isEmpty(errorMsg)) {
              ToastUtils.showToast(getHostContext(), errorMsg);
            } else if (errorCode.equals("10404")||errorCode.equals("30704")||errorCode.equals("30705")) {
              showToast("网络环境不佳，请稍后再试");
            } else if (errorCode.equals("20001") || errorCode.equals("20008") || errorCode.equals("20010")) {
              showToast("系统错误，请稍后重试");
            } else if (errorCode.equals("20006")) {
              showToast("接口验证失败，请检查");
            } else if (errorCode.equals("20014")) {
              showToast("当前网络环境登录次数过多，请更换网络环境后重试");
            }
            else if (errorCode.equals("30706")) {
              showToast("登录失败次数太多，请明天重试");
            }
            else if (errorCode.equals("30707")) {
              showToast("第三方账号服务问题，请稍后重试");
            }
            else if (errorCode.equals("30715")) {
              showToast("当前网络环境注册次数过多，请更换网络环境后重试");
            }else {
              showToast("系统错误，请稍后重试");
            }
          }
        break;
        default:
        break;
      }
    }
  };
  /**
   * Called once from onActivityCreated, right after initViews.
   */
  public abstract void reportStatistics();

  private void initViews() {

    setTitleText("手机号注册");

    byUsernameView = (TextView) findView(ResourceIds.Id.kg_reg_by_username);
    byUsernameView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUserNameRegister(getArguments());
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(),
                CommonEasyTraceIds.REG_BY_USERNAME));
        }
    });
    // The username-registration link is shown only when the listenSwitchparamAllowAccountRegister
    // config flag is true.
    byUsernameView.setVisibility(ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamAllowAccountRegister)? View.VISIBLE: View.GONE);

    refreshBar = (LinearLayout) findView(ResourceIds.Id.refresh_bar);
    refreshBar.setVisibility(View.GONE);
    refreshBar.findViewById(ResourceIds.Id.btn_refresh).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no network it shows a toast. When UserVipHelper.isServiceFlag() is false it
            // opens network settings. Only in the remaining case does it hide the bar and run a
            // full submit again.
            if (!DisplayUtils.isNetworkAvailable(context)) {
                showToast(ResourceIds.StringRes2.kg_no_network);
            } else if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.openNetworkSettings(getActivity());
            } else {
                refreshBar.setVisibility(View.GONE);
                nextButton.performClick();
            }
        }
    });
    mobileInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_mobile);
    mobileInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
    // Makes the inner layout unable to take focus, so focus goes to the edit text inside it; the
    // password field below does the same.
    mobileInput.getLinearLayout().setFocusable(false);
    mobileInput.getLinearLayout().setFocusableInTouchMode(false);
    mobileInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {

      @Override
      public void onFocusChanged(View view, boolean hasFocus) {
        // On any focus change with text present, the full rule applies: exactly 11 characters, all
        // digits. For example, "1380013800" has 10 characters, so the tip icon and popup appear
        // and the invalid-number event is reported.
        if(hasFocus&&mobileInput.isShowTipIcon()){
          showPopupText(mobileInput, mobileError);
        }
        if(!TextUtils.isEmpty( mobileInput.getText())){
          if(mobileInput.getText().length()!=11||!isDigitsOnly(mobileInput.getText())){
            mobileInput.setShowTipIcon(true);
            mobileError = "请填写有效的手机号码";
            showPopupText(mobileInput, mobileError);
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(),
                CommonEasyTraceIds.REG_MOBILE_INVALID));
          }
          else if(!mobileInput.isShowTipIcon()){
            mobileInput.setShowTipIcon(false);
          }
        }
      }
    });

    mobileInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
      @Override
      public void onTextChanged(String content) {
        // While typing, only non-digit characters raise the error, and length is left to focus
        // changes and submit. For example, "138a" shows the tip, and "138" clears any earlier tip
        // and popup.
        if(!TextUtils.isEmpty(content)&&!isDigitsOnly(content)) {
          mobileInput.setShowTipIcon(true);
          mobileError = "请填写有效的手机号码";
          showPopupText(mobileInput, mobileError);
        } else if(mobileInput.isShowTipIcon()) {
          mobileInput.setShowTipIcon(false);
          dismissPopup();
        }
      }
    });

    passwordInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_mobile_pwd);
    passwordInput.getLinearLayout().setFocusable(false);
    passwordInput.getLinearLayout().setFocusableInTouchMode(false);
    verifyPasswordInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_mobile_verifypwd);

    nextButton = (Button) findView(ResourceIds.Id.reg_next);
    agreementView = (TextView) findView(ResourceIds.Id.kg_reg_mobile_user_agreement);
    agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    agreementView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The screen that opens gets the agreement address and title through the "url" and "title"
        // extras.
        Intent intent = new Intent(getActivity(), AbsCopyrightFragment.class);
        intent.putExtra("url", "http://m.musicapp.example/html/agreement.html");
        intent.putExtra("title", "用户协议");
        startActivity(intent);
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submitRegister();
      }
    });

    showPasswordCheckBox = (CheckBox) findView(ResourceIds.Id.kg_reg_mobile_pwd_show);
    showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Whether the box is checked or not, the cursor of both password fields is moved to the
        // end of the text after the mode changes, and any exception from setSelection is ignored.
        if (b) {
          passwordInput.setPassword(true);
          verifyPasswordInput.setPassword(true);
          try {
            passwordInput.setSelection(passwordInput.getText().length());
            verifyPasswordInput.setSelection(verifyPasswordInput.getText().length());
          } catch (Exception e) {
          }
        } else {
          passwordInput.setPassword(false);
          verifyPasswordInput.setPassword(false);
          try {
            passwordInput.setSelection(passwordInput.getText().length());
            verifyPasswordInput.setSelection(verifyPasswordInput.getText().length());
          } catch (Exception e) {
          }
        }
      }

    });
    // A tap on the password field while its tip is on shows the stored error again and empties the
    // field.
    passwordInput.getEditText().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetInputOnFocus(passwordInput, false);
      }
    });
    passwordInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
      @Override
      public void onFocusChanged(View view, boolean hasFocus) {
        // The second argument is true whenever the confirm field has text. In that case the
        // password field takes the confirm branch of onPasswordFocusChanged: it compares the two
        // fields instead of checking length and running the strength check.
        onPasswordFocusChanged(passwordInput, !StringUtils.isEmpty(verifyPasswordInput.getText()),
            hasFocus);
      }
    });
    passwordInput.setPassword(false);
    passwordInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {

      @Override
      public void onTextChanged(String content) {
        // The character rule in containsMatch is checked before length. A length or
        // Chinese-character problem calls showPasswordTip, which only clears a tip left over from
        // a character error. For example, typing "abc" with no tip showing changes nothing until
        // focus leaves the field or the user submits.
        if(!TextUtils.isEmpty(content)){
          if(containsMatch(content)){
            passwordInput.setShowTipIcon(true);
            passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
            showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
          }else if(content.length()>16||content.length()<6|| CodeUtils.containsChinese(content)){
            showPasswordTip(passwordInput);
          }
          else if(passwordInput.isShowTipIcon()){
            passwordInput.setShowTipIcon(false);
            dismissPopup();
          }
        }else if(passwordInput.isShowTipIcon()){
          passwordInput.setShowTipIcon(false);
          dismissPopup();
        }
      }
    });
    passwordInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        // Next and Done both move focus to the confirm field and consume the action.
        if(arg1 == EditorInfo.IME_ACTION_NEXT || arg1 == EditorInfo.IME_ACTION_DONE ) {
          verifyPasswordInput.getEditText().requestFocus();
          return true;
        }
        return false;
      }
    });
    verifyPasswordInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        // Next or Done on the confirm field submits. Returning false still lets the default editor
        // action run.
        if(arg1 == EditorInfo.IME_ACTION_NEXT || arg1 == EditorInfo.IME_ACTION_DONE ) {
          submitRegister();
        }
        return false;
      }
    });

    verifyPasswordInput.getEditText().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetInputOnFocus(verifyPasswordInput, true);
      }
    });
    verifyPasswordInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
      @Override
      public void onFocusChanged(View view, boolean hasFocus) {
        onPasswordFocusChanged(verifyPasswordInput, true, hasFocus);
      }
    });
    verifyPasswordInput.setPassword(false);
    verifyPasswordInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
      @Override
      public void onTextChanged(String content) {
         // Any edit to the confirm field clears its tip and popup, and the mismatch is checked
         // again only on focus change or submit.
         if(verifyPasswordInput.isShowTipIcon()){
              verifyPasswordInput.setShowTipIcon(false);
              dismissPopup();
           }
      }
    });
    thirdPartyContainer = findView(ResourceIds.Id.comm_third);

    ((RegByMobileVerdifyActivity)getActivity()).setOnActivityResult(thirdLoginView.getOnActivityResult());

    TextView copyRight = (TextView) findView(ResourceIds.Id.kg_login_copyright_prompt);
    if(copyRight != null) {
        copyRight.setText("注册代表你同意");
    }
  }

  /**
   * Checks run in a fixed order: empty number, then number length or non-digits, then empty
   * password, then length outside 6–16 or Chinese characters, then containsMatch, then empty
   * confirm, then mismatch. The first failure shows its popup and stops the rest. For example,
   * "13800138000" with password "abc" fails the length check, and the confirm field is never
   * looked at.
   */
  private void submitRegister() {
    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(),
        CommonEasyTraceIds.REG_NEXT_CLICK));
    hideInput();
    // Captured here and later passed to openPhoneRegCode, so edits made after submit are not used.
    mobileNumber = mobileInput.getText();
    password = passwordInput.getText();

    if(TextUtils.isEmpty(mobileInput.getText())){
      mobileInput.setShowTipIcon(true);
      mobileError = "请填写有效的手机号码";
      mobileInput.getEditText().requestFocus();
      showPopupText(mobileInput, mobileError);
      CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(),
          CommonEasyTraceIds.REG_MOBILE_INVALID));
    }else if(mobileInput.getText().length()!=11||!isDigitsOnly(mobileInput.getText())){
      mobileInput.setShowTipIcon(true);
      mobileError = "请填写有效的手机号码";
      mobileInput.getEditText().requestFocus();
      showPopupText(mobileInput, mobileError);

      CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(),
          CommonEasyTraceIds.REG_MOBILE_INVALID));
    }
    else if(TextUtils.isEmpty(passwordInput.getText())){
      passwordInput.setShowTipIcon(true);
      passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
      showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
    }
    else if(passwordInput.getText().length()>16||passwordInput.getText().length()<6
          ||CodeUtils.containsChinese(passwordInput.getText())){
        passwordInput.setShowTipIcon(true);
        passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
        showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
    }
    else if(containsMatch(passwordInput.getText())){
        passwordInput.setShowTipIcon(true);
        passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
        showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
    }
    else if(TextUtils.isEmpty(verifyPasswordInput.getText())){
      verifyPasswordInput.setShowTipIcon(true);
      verifyErrorRes = ResourceIds. StringRes2.kg_reg_input_pwd_again;
      showPopupRes(verifyPasswordInput, verifyErrorRes);
    }
    else if(!verifyPasswordInput.getText().equals(passwordInput.getText())){
      verifyPasswordInput.setShowTipIcon(true);
      verifyErrorRes = ResourceIds.StringRes2.kg_reg_pwd_different;
      verifyPasswordInput.getEditText().requestFocus();
      showPopupRes(verifyPasswordInput,  verifyErrorRes);
    }
    else {
      // Reached only when every local check passes; the server strength check is still ahead.
      requestVerifyCodeIfValid(mobileNumber);
    }
  }


  /**
   * Clears the tip only when the error now stored is the character error, comparing the resolved
   * strings rather than resource ids.
   */
  private void showPasswordTip(KGInputEditText inputEditText){
    if(inputEditText.isShowTipIcon()&&getHostContext().getResources().getString(ResourceIds.StringRes2.kg_reg_toast_pws_err_chart).
        equals(getHostContext().getResources().getString(passwordErrorRes))){
      inputEditText.setShowTipIcon(false);
      dismissPopup();
    }
  }


  /**
   * Stores the error for the right field and shows it there; the password popup is offset by the
   * checkbox width.
   */
  private void showPasswordError( boolean isConfirmPassword,int errorRes){
    if(!isConfirmPassword){
      passwordErrorRes = errorRes;
      showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
    }else{
      verifyErrorRes = errorRes;
      showPopupRes(verifyPasswordInput, verifyErrorRes);
    }
  }
  /**
   * Does something only while the tip is on: it shows the stored error again and clears the field,
   * so the user types the value again.
   */
  private void resetInputOnFocus(KGInputEditText editText0,boolean isConfirmPassword) {
    if(editText0.isShowTipIcon()){
      showPasswordError(isConfirmPassword,isConfirmPassword?verifyErrorRes:passwordErrorRes);
      editText0.setText("");
    }
  }

  /**
   * Gaining focus with the tip on clears the field. Otherwise, the password branch runs the local
   * checks and, if they pass, the server strength check. The confirm branch compares the confirm
   * text with the password and clears a tip once they match.
   */
  private void onPasswordFocusChanged(KGInputEditText editText0,boolean isConfirmPassword,boolean hasFocus) {
    if(hasFocus&&editText0.isShowTipIcon()){
      showPasswordError(isConfirmPassword,isConfirmPassword?verifyErrorRes:passwordErrorRes);
      editText0.setText("");
    }
    else if(!isConfirmPassword){
        if(!TextUtils.isEmpty(passwordInput.getText())){
          if(passwordInput.getText().length()>16||passwordInput.getText().length()<6
              ||CodeUtils.containsChinese(passwordInput.getText())){
            passwordInput.setShowTipIcon(true);
            passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
            showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
          }else if(containsMatch(passwordInput.getText())){
            passwordInput.setShowTipIcon(true);
            passwordErrorRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
            showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
          }
          else {
            // Runs the strength check with isConfirmPassword false. From this path only a weak
            // verdict changes the screen, because validationHandler has no case for TAG_SEND_CODE.
            sendVerifyCode(passwordInput.getText(),false);
          }
        }
    }
    else if(!TextUtils.isEmpty(verifyPasswordInput.getText())){
        if(!verifyPasswordInput.getText().equals(passwordInput.getText())){
          verifyPasswordInput.setShowTipIcon(true);
          verifyErrorRes = ResourceIds.StringRes2.kg_reg_pwd_different;
          showPopupRes(verifyPasswordInput, verifyErrorRes);
        }
        else if(verifyPasswordInput.isShowTipIcon()){
          verifyPasswordInput.setShowTipIcon(false);
          dismissPopup();
        }
    }
  }
  /**
   * verifyCode holds the password text that callers pass in, and it is sent to checkPassword with
   * an empty second argument. isConfirmPassword selects the message posted when the check passes,
   * fails or times out.
   */
  private void sendVerifyCode( final String verifyCode,final boolean isConfirmPassword) {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      showToast(ResourceIds.StringRes2.kg_no_network);
      return;
    }
   // In offline mode the network settings open instead of starting the check.
   if(NetworkUtils.isBlockedByOfflineMode(context)){
    DisplayUtils.openNetworkSettings(context);
    return;
    }
    // 1秒后请求仍未返回则取消请求，直接继续后续流程
    final Timer timer = new Timer();
    // Shared by the timer task and the worker. The flag can flip from true to false only once, so
    // exactly one of them posts a message.
    final AtomicBoolean pending = new AtomicBoolean(true);
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        timer.cancel();
        if(pending.compareAndSet(true, false)) {
          // On timeout the request is cancelled and the flow goes on as though the password
          // passed. For example, a reply arriving after 1.2 s finds pending already false and is
          // dropped.
          accountService.cancel();
          if(isConfirmPassword){
              validationHandler.sendEmptyMessage(TAG_CONGRIM_PWS_RETRY);
            }else{
              validationHandler.sendEmptyMessage(TAG_SEND_CODE);}
        }
      }
    },1000);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // A blocking call, run on the TaskExecutor thread so the main thread is not held up while
        // it waits.
        CheckPwdProtocol.CheckPwdResult checkVerifyCodeResult =  accountService.checkPassword(verifyCode,"");
        // Whichever of the timer task and this worker claims the pending flag first dispatches the result.
        timer.cancel();
        if(!pending.compareAndSet(true, false)) {
          return;
        }
        // With status 1, a data value of 0 lets the flow continue and 1 marks the password weak;
        // any other data value posts nothing. Any status other than 1 also lets the flow continue.
        if (checkVerifyCodeResult.status == 1) {
          if(checkVerifyCodeResult.data==0){
              if(isConfirmPassword){
                validationHandler.sendEmptyMessage(TAG_CONGRIM_PWS_RETRY);
              }else{
                validationHandler.sendEmptyMessage(TAG_SEND_CODE);}
            }else if(checkVerifyCodeResult.data==1){
              validationHandler.sendEmptyMessage(TAG_PWD_WEAK);
            }

        } else {
          if(isConfirmPassword){
            validationHandler.sendEmptyMessage(TAG_CONGRIM_PWS_RETRY);
          }else{
            validationHandler.sendEmptyMessage(TAG_SEND_CODE);}
        }
     }
    });
  }

   /**
    * Not read; each strength check tracks its own pending state in sendVerifyCode.
    */
   private boolean requestPending = true;
   /**
    * Message codes for validationHandler. TAG_CHECK_INPUT comes from requestVerifyCodeIfValid, and
    * the other codes come from sendVerifyCode.
    */
   private final int TAG_CHECK_INPUT = 5;
   private final int TAG_SEND_CODE = 7;
   private final int TAG_PWD_WEAK= 8;
   private final int TAG_CONGRIM_PWS_RETRY= 9;
   /**
    * The no-argument Handler binds to the Looper of the thread that builds the fragment. Posts
    * from the Timer and executor threads are therefore handled there, and the popups and fields
    * are touched on that thread.
    */
   Handler validationHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case TAG_CHECK_INPUT:
        // Passes true so that a pass, a failed check or a timeout all lead to
        // TAG_CONGRIM_PWS_RETRY and the code page.
        sendVerifyCode( passwordInput.getText(), true);
        break;
      case TAG_PWD_WEAK:
        dismissPopup();
        // Turning the tip on also makes requestVerifyCodeIfValid return early on later submits
        // until the password is edited and the tip cleared.
        passwordInput.setShowTipIcon(true);
        passwordErrorRes = ResourceIds. StringRes2.kg_reg_toast_pws_weak;
        showPopupResWithMargin(passwordInput, passwordErrorRes,showPasswordCheckBox.getWidth());
        break;
      case TAG_CONGRIM_PWS_RETRY:
          dismissPopup();
          // Opens the code page with the number and password captured in submitRegister.
          openPhoneRegCode(mobileNumber, password);
          break;
      default:
        break;
      }
    }
   };
  private void requestVerifyCodeIfValid(String phoneNum) {

    // A tip icon left on by any field, such as an earlier weak-password verdict, blocks the
    // request even though the fresh local checks passed.
    if (mobileInput.isShowTipIcon() || passwordInput.isShowTipIcon() ||verifyPasswordInput.isShowTipIcon()) {
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(context)) {
      showToast(ResourceIds.StringRes2.kg_no_network);
      return;
    }
   if(NetworkUtils.isBlockedByOfflineMode(context)){
    DisplayUtils.openNetworkSettings(context);
    return;
    }
    // Posted rather than called directly, so the strength check starts from a later turn of the
    // handler's message loop.
    validationHandler.sendEmptyMessage(TAG_CHECK_INPUT);
  }
}
