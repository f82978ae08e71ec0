/*
 * Starts a WeChat payment, or opens an auto-pay web page, from intent extras and reports the
 * outcome by broadcast. onCreate reads the request JSON, auto-pay URL and app type from the intent
 * and registers the SDK. It then either fails locally with a negative resultCode, opens the URL,
 * or sends a PayReq built by WxPayHelper, and it finishes in every branch. Results from the SDK
 * arrive in onResp and are broadcast at once, while local failures are broadcast from onDestroy.
 * Each broadcast carries resultCode and prepayId under ACTION_WX_PAY_RESULT.
 */
package com.zaltatro.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.SecretKeyManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
    public static final String ACTION_WX_PAY_RESULT = "com.zaltatro.android.action.wxpay.result";
    
	public static final String KEY_PAY_REQ_JSON_STR = "pay_req_json_str";
    public static final String KEY_PAY_APP_TYPE = "pay_app_type";
    public static final String WX_PAY_RESULT_ERROR_CODE = "resultCode";
    public static final String WX_PAY_RESULT_PREPAY_ID = "prepayId";
    public static final String KEY_PAY_AUTO = "pay_auto";
    public static final String PAY_APP_TYPE_KTV = "ktv";
	public static final String PAY_APP_TYPE_FX = "fanxing";
	public static final String PAY_APP_TYPE_KG = "player2";
	
	private IWXAPI wxApi;
	private String payReqJson = "";
	private String payAutoUrl = "";
	private String payAppType = "";
	/**
	 * Starts at 1, which is not below -2. A screen that finishes without a local failure or an SDK
	 * response therefore broadcasts nothing from onDestroy.
	 */
	private int resultCode = 1;
	private String prepayId = "";
	private boolean payStarted = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(DebugLog.isDebug){
            DebugLog.e("WXPayEntryActivity", "WXPayEntryActivity.onCreate");
        }
		// 移除窗口背景
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.common_wx_pay_layout);
        // 读取支付请求数据
        readIntentExtras();
		wxApi = WXAPIFactory.createWXAPI(this, SecretKeyManager.getInstance().getSecretKey(0));
		wxApi.registerApp(SecretKeyManager.getInstance().getSecretKey(0));
		// handleIntent lets a launch that carries an SDK response reach onResp.
		wxApi.handleIntent(getIntent(), this);
		
		// With no payment JSON the screen fails with -6; the auto-pay URL is tried only when JSON
		// is present.
		if (TextUtils.isEmpty(payReqJson)) {
			setResultCode(-6);
			finish();
			return;
		}
		
		// An auto-pay URL takes precedence over the PayReq. It sets no result code, so this branch
		// broadcasts nothing.
		if (!TextUtils.isEmpty(payAutoUrl)) {
			OpenWebview.Req req = new OpenWebview.Req();
            req.url = payAutoUrl;
            wxApi.sendReq(req);
			finish();
			return;
		}
		
		PayReq req = WxPayHelper.buildPayReq(payReqJson);
		prepayId = req.prepayId;
		// -5 means WeChat is installed but WxPayHelper reports it unsupported; this is checked
		// before anything is sent.
		if (DisplayUtils.isAppInstalled(this, "com.tencent.mm") && !WxPayHelper.isWxSupported(this)) {
			setResultCode(-5);
			finish();
			return;
		}
		
		// The request is sent before the install check, so -4 (not installed) wins over a failed
		// send. -3 is set only when WeChat is installed but sendReq returned false.
		payStarted = wxApi.sendReq(req);
		if (!DisplayUtils.isAppInstalled(this, "com.tencent.mm")) {
			setResultCode(-4);
			finish();
		} else {
			if (!payStarted) {
				setResultCode(-3);
			}
			finish();
		}
    }
    
	@Override
	protected void onPause() {
		if (DebugLog.isDebug) {
			DebugLog.e("WXPayEntryActivity", "WXPayEntryActivity.onPause");
		}
		super.onPause();
		// Losing the foreground, for example when the payment app opens, ends this screen.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (DebugLog.isDebug) {
			DebugLog.e("WXPayEntryActivity", "WXPayEntryActivity.onDestroy");
		}
		// 本地检查失败（结果码小于-2）时在此广播结果
		if (resultCode < -2) {
			broadcastPayResult();
		}
		if (wxApi != null) {
			wxApi.unregisterApp();
		}
		super.onDestroy();
	}
	
    private void broadcastPayResult() {
    	Intent intent = new Intent(ACTION_WX_PAY_RESULT);
    	intent.putExtra(WX_PAY_RESULT_ERROR_CODE, resultCode);
    	intent.putExtra(WX_PAY_RESULT_PREPAY_ID, prepayId);
    	BroadcastUtils.send(intent);
	}

	private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
		payReqJson = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_REQ_JSON_STR);
        payAppType = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_APP_TYPE);
		payAutoUrl = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_AUTO);
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The same wxApi created in onCreate handles the new intent.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("paydebug", "resp:" + resp);
		// Response types 5 and 12 are both read as PayResp; their errCode and prepayId are
		// recorded and broadcast. Any other type only finishes the screen.
		if (resp.getType() == 5) {
			setResultCode(resp.errCode);
			
			prepayId = ((PayResp) resp).prepayId;
			broadcastPayResult();
			
		} else if (resp.getType() == 12) {
			setResultCode(resp.errCode);

			prepayId = ((PayResp) resp).prepayId;
			broadcastPayResult();
		}
		finish();
	}
	
	private void setResultCode(int resultCode) {
	    this.resultCode = resultCode;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back presses are consumed, so this screen closes only through finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
