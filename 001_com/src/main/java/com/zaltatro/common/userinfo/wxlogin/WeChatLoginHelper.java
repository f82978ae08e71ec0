/*
 * Serves as both callback and view for the LoginPresenter it builds. startWeChatLogin checks
 * WeixinLoginHelper.isWeixinInstalled: if true, it stores the listener and starts the presenter;
 * if false, it shows a toast and reports false. The presenter's progress calls go to
 * LoadingDialogHelper, and onLoginResult forwards showFail to the stored listener.
 */
package com.zaltatro.common.userinfo.wxlogin;

import android.app.Activity;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.app.login.LoginCallback;
import com.zaltatro.common.useraccount.app.login.LoginPresenter;
import com.zaltatro.common.useraccount.app.login.LoginView;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.wxapi.WeixinLoginHelper;

public class WeChatLoginHelper implements LoginCallback, LoginView {
	Activity activity;
	private LoginPresenter loginManager;
	private LoadingDialogHelper loadingHelper;
	LoginResultListener resultListener;
	
	public WeChatLoginHelper(Activity activity){
		this.activity = activity;
		loginManager = new LoginPresenter(this,this);
		loadingHelper = new LoadingDialogHelper(activity);
	}
	
	
	/**
	 * If WeChat is missing and the listener is null, nothing happens, not even the toast. The
	 * listener is stored only on the installed path.
	 */
	public void startWeChatLogin(LoginResultListener resultListener){
		WeixinLoginHelper helper = new WeixinLoginHelper(KGCommonApplication.getContext());
		if(helper.isWeixinInstalled()){
			this.resultListener = resultListener;
			loginManager.start();
		} else if(resultListener != null){
			ToastUtils.show(KGCommonApplication.getContext(), R.string.kg_weixin_login_toast);
			resultListener.onResult(false);
		}
	}
	
	
	public void cancelLogin() {
		if(loginManager != null) {
			loginManager.stop();
		}
	}
	
	@Override
	public void onShowProgress() {
		loadingHelper.showLoading();
	}

	@Override
	public void onHideProgress() {
		loadingHelper.hideLoading();
	}

	@Override
	public void onLoginResult(boolean showFail, boolean cancel, int failFrom, String errMsg) {
		// Only showFail reaches the listener; cancel, failFrom and errMsg are dropped.
		if(resultListener != null){
			resultListener.onResult(showFail);
		}
	}

	@Override
	public void onLoginError(int failFrom, String errMsg) {
		
	}


	@Override
	public Activity getAttachActivity() {
		return activity;
	}

}
