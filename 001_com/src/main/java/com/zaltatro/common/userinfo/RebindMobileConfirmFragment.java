/*
 * Asks the user to confirm an action on a mobile number, shows a user id and name taken from the
 * extras, and picks the action from the arg_confirm_type extra. For type_bind_mobile it sends
 * UpdateMobileRequest off the main thread and on success opens BindMobileSucceedActivity. For
 * type_login it signs in through LoginManager with the passed user name and password, attaching
 * the mobile number and SMS code. For type_register it reopens account creation and forces
 * registration by mobile code. The cancel button and the title-bar back share one listener that
 * closes the screen, and onDetach unsubscribes any pending update.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.app.RegByMobileCompleteActivity;
import com.zaltatro.common.useraccount.app.RegByMobileCompleteFragment;
import com.zaltatro.common.useraccount.entity.AccountInfo;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.UpdateMobileRequest;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.event.FxBindMobileSuccessEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RebindMobileConfirmFragment extends CommonBaseAccountFragment {

    /**
     * Copied from the launching intent's extras in onActivityCreated and read later by the click
     * handlers and loginWithPassword, so they are set before any click can happen.
     */
    String mobile;
    String smsCode;
    String loginUserName;
    String loginPwd;
    /**
     * Kept so that both success paths can forward arg_is_from_barrage, is_from_barragandreguser
     * and is_from to BindMobileSucceedActivity.
     */
    Bundle extras;
    /**
     * Holds only the type_bind_mobile request; onDetach unsubscribes it so a late result is not
     * delivered to a detached fragment.
     */
    private Subscription subscription;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_mobile_rebind_confirm_fragment, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();

        TextView commonTitle = (TextView) findViewById(R.id.common_title_bar_text);
        commonTitle.setText(R.string.kg_userinfo_verify_mobile_title);
        extras = getActivity().getIntent().getExtras();
        mobile = extras.getString("arg_mobile");
        smsCode = extras.getString("arg_sms_code");
        loginUserName = extras.getString("arg_login_user_name");
        loginPwd = extras.getString("arg_login_pwd");
        final String confirmType = extras.getString("arg_confirm_type");
        // type_login gets the bind title; every other type, including a missing one, keeps the
        // verify title.
        commonTitle.setText("type_login".equals(confirmType) ? R.string.kg_userinfo_bind_mobile_bind_title_bind
                : R.string.kg_userinfo_verify_mobile_title);
        // execName stays null for an unknown or missing type, and the click handler below then
        // takes none of its three branches.
        String execName = null;
        if ("type_bind_mobile".equals(confirmType) || "type_login".equals(confirmType)) {
            execName = this.getString(R.string.kg_userinfo_bind_mobile_rebind_btn_bind);
        } else if ("type_register".equals(confirmType)) {
            execName = this.getString(R.string.kg_userinfo_bind_mobile_rebind_btn_register);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        String text1 = getString(R.string.kg_userinfo_bind_mobile_rebind_msg_confirm1, mobile);
        String text2 = getString(R.string.kg_userinfo_bind_mobile_rebind_msg_confirm2, execName);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                R.color.skin_headline_text));
        builder.append(text1);
        builder.append(text2);
        // The color span covers only text2, from the end of text1 to the end of the builder.
        // Example: if text1 has 12 characters and text2 has 8, the span runs from index 12 to 20.
        builder.setSpan(span, text1.length(), builder.length(), 0);
        TextView tv = (TextView) findViewById(R.id.tv_rebind_mobile_msg);
        tv.setText(builder);
        String userId = extras.getString("arg_user_id");
        String userName = extras.getString("arg_user_name");
        ((TextView) findViewById(R.id.tv_origin_user_id)).setText(userId);
        ((TextView) findViewById(R.id.tv_origin_user_name)).setText(userName);
        Button bindButton = (Button) findViewById(R.id.btn_rebind_ok);
        bindButton.setText(execName);
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.REBIND_MOBILE_CONFIRM_CLICK));
                // Each branch dismisses the dialog in its own result handling: the update
                // subscriber, the login listener, or the register branch directly.
                showProgressDialog();
                if ("type_bind_mobile".equals(confirmType)) {
                    // just(null) only triggers the map, which runs the blocking update request on
                    // the io scheduler; the result is observed on the main thread.
                    subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                            .map(new Func1<Object, Integer>() {
                                @Override
                                public Integer call(Object input) {
                                    UpdateMobileRequest requet = new UpdateMobileRequest();
                                    // Success needs status 1 and code 0 and maps to null. A null
                                    // result maps to Integer.MIN_VALUE, so the subscriber can tell
                                    // it apart from success; any other result passes its code
                                    // through.
                                    OperationResult result = requet.updateMobile(smsCode, mobile, true, false);
                                    if (result != null && result.status == 1 && result.code == 0) {
                                        // The success event is posted from the io thread, before
                                        // the main-thread subscriber runs.
                                        EventBus.getDefault().post(new FxBindMobileSuccessEvent());
                                        return null;
                                    }
                                    if (result == null) {
                                        return Integer.MIN_VALUE;
                                    }
                                    return result.code;
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer errcode) {
                                    dismissProgressDialog2();
                                    // Any non-null code, including Integer.MIN_VALUE, becomes a
                                    // message from ErrorMessageUtil, and this screen stays open.
                                    if (errcode != null) {
                                        showToast(ErrorMessageUtil.getMessage(errcode.intValue(), null));
                                        return;
                                    }
                                    // On success, arg_mobile and the three forwarded flags go to
                                    // the succeeded screen, and this screen closes after starting
                                    // it. No arg_userdata is added here, so the succeeded screen's
                                    // closing BindEvent carries no user data.
                                    Intent intent = new Intent(getActivity(), BindMobileSucceedActivity.class);
                                    intent.putExtra("arg_mobile", mobile);
                                    BindMobileSucceedActivity.addBindSucceedArguments(intent, extras);
                                    hideInput();
                                    startActivity(intent);
                                    finish();
                                }

                            });
                } else if ("type_login".equals(confirmType)) {
                    // The login result comes back through the LoginManager listener, not here.
                    loginWithPassword(loginUserName, loginPwd, getHostContext());
                } else if ("type_register".equals(confirmType)) {
                    // No network call on this path. It relaunches account creation with
                    // ARG_FORCE_REG_BY_MOBILE_CODE set, reusing the password and nickname from this screen's
                    // intent.
                    Intent intent = getActivity().getIntent();
                    String password = intent.getStringExtra(RegByMobileCompleteFragment.REG_PASSWORD);
                    String nick = intent.getStringExtra(RegByMobileCompleteFragment.ARG_NICKNAME);
                    //重新跳转到创建账号页面
                    Intent intent2User = new Intent(getActivity(), RegByMobileCompleteActivity.class);
                    intent2User.putExtra(RegByMobileCompleteFragment.REG_MOBILE, mobile);
                    intent2User.putExtra(RegByMobileCompleteFragment.REG_PASSWORD, password);
                    intent2User.putExtra(RegByMobileCompleteFragment.ARG_NICKNAME, nick);
                    intent2User.putExtra(RegByMobileCompleteFragment.ARG_FORCE_REG_BY_MOBILE_CODE, true);
                    dismissProgressDialog2();
                    hideInput();
                    startActivity(intent2User);
                    finish();
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REBIND_MOBILE_REGISTER));
                }
            }
        });
 		
		// Shared by the cancel button and the title-bar back button, so both record the same
		// cancel statistic before closing.
		View.OnClickListener cancelListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.REBIND_MOBILE_CANCEL_CLICK));
				finish();
			}
		};
		
		findViewById(R.id.btn_rebind_cancel).setOnClickListener(cancelListener);
		getBackButton().setOnClickListener(cancelListener);
    }
    
    /**
     * The mobile number and SMS code travel on lm.mobileInfo with enabled set, alongside the user
     * name and password given to loginWithType. The listener has to be set before loginWithType is
     * called, because every outcome arrives through it.
     */
    private void loginWithPassword(String username, String password, final Context context) {
        showProgressDialog();
        LoginManager lm = new LoginManager();
        lm.setListener(new LoginManager.LoginListener() {

            @Override
            public void onLoginSuccess(final UserData userData, int loginType) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog2();
                    }
                });
                // A success is accepted only with a non-null user, a non-zero user id, and a
                // non-empty user name and token. Otherwise the busy toast is shown and the screen
                // stays open.
                if (userData == null || userData.getUserId() == 0 || TextUtils.isEmpty(userData.getUserName()) ||
                        TextUtils.isEmpty(userData.getToken())) {
                    showToastOnUiThread("系统繁忙，请稍后再试");
                    return;
                }
                // Unlike the bind path, this intent also carries arg_userdata, which
                // BindMobileSucceedFragment attaches to the BindEvent it posts on finish. The
                // activity is finished directly rather than through the fragment's finish().
                Intent intent = new Intent(getActivity(), BindMobileSucceedActivity.class);
                intent.putExtra("arg_mobile", mobile);
                intent.putExtra("arg_userdata", (android.os.Parcelable) userData);
                BindMobileSucceedActivity.addBindSucceedArguments(intent, extras);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onLoginFailure(UserData userData) {
                dismissProgressDialog2();
                // cause stays null when userData is null, and showToastOnUiThread then shows the
                // busy message instead.
                String cause = null;
                if (userData != null) {
                    // Here the numeric error code is passed as a string together with the server
                    // message, while the update path passes an int and null.
                    String errcode = String.valueOf(userData.getErrorCode());
                    cause = ErrorMessageUtil.getMessage(errcode, userData.getServerMessage());
                }
                showToastOnUiThread(cause);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog2();
                // The empty message makes showToastOnUiThread fall back to the busy text.
                showToastOnUiThread("");
            }

            @Override
            public void onLoginComplete(boolean isSuccess, String account, String password, String password_md5, String bindName) {

            }
        });
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.enabled = true;
        accountInfo.mobile = mobile;
        accountInfo.code = smsCode;
        lm.mobileInfo = accountInfo;
        lm.loginWithType(false, 1, username, "", password, getActivity());
    }

    /**
     * Runs on the UI thread and replaces a null or empty message with the busy text, so callers
     * may pass null and still produce a toast.
     */
    private void showToastOnUiThread(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.show(getHostContext(), "系统繁忙，请稍后再试");
                } else {
                    ToastUtils.show(getHostContext(), message);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unsubscribing drops any pending update result. Clearing the field makes a repeated
        // detach do nothing.
        if (subscription != null)
            subscription.unsubscribe();
        subscription = null;
    }
}
