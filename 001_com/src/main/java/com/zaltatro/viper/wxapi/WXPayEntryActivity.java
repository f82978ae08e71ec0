/*
 * Relays a WeChat payment or web-view request from the app to the WeChat SDK and reports the
 * outcome by broadcast. onCreate reads the request JSON and an optional URL from the intent. It
 * then either sends an OpenWebview request or builds and sends a PayReq, recording a negative
 * local code when it cannot. onResp broadcasts the SDK's errCode and prepay id, while local
 * failure codes are broadcast from onDestroy. The window is transparent and back is blocked; the
 * activity finishes on pause, after onCreate and after each response.
 */
package com.zaltatro.viper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.android.wxapi.WxPayHelper;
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
    public static final String KEY_PAY_AUTO = "pay_auto";

    public static final String KEY_PAY_APP_TYPE = "pay_app_type";

    public static final String PAY_APP_TYPE_FX = "fanxing";

    public static final String PAY_APP_TYPE_KTV = "ktv";

    public static final String PAY_APP_TYPE_KG = "player2";

    public static final String WX_PAY_RESULT_ERROR_CODE = "resultCode";

    public static final String WX_PAY_RESULT_PREPAY_ID = "prepayId";

    private String payAppType = "";
    private String payReqJson = "";
    private String webviewUrl = "";
    /**
     * Starts at 1, and onDestroy broadcasts only codes below -2, so a run that sets no failure
     * code sends nothing from there. The local codes are -6 for no request JSON, -5 for WeChat
     * installed but unsupported, -4 for WeChat not installed and -3 for sendReq returning false.
     */
    private int payResultCode = 1;
    private String prepayId = "";

    private boolean mPayRequestSent = false;

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DebugLog.enabled) {
            DebugLog.debug("WXPayEntryActivity", "WXPayEntryActivity.onCreate");
        }
        // Set before super.onCreate so the window shows no background while the activity only
        // relays the request.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        setContentView(com.zaltatro.common.ResourceIds.Layout2.common_wx_pay_layout);
        readIntentExtras();

        wxApi = WXAPIFactory.createWXAPI(this, SecretKeyManager.getInstance().getSecretKey(0));
        wxApi.registerApp(SecretKeyManager.getInstance().getSecretKey(0));
        // handleIntent also runs on first launch, so a WeChat callback in the starting intent
        // reaches onResp.
        wxApi.handleIntent(getIntent(), this);

        // The JSON check comes before the web-view check, so a URL with no request JSON still ends
        // with -6.
        if (TextUtils.isEmpty(payReqJson)) {
            setPayResultCode(-6);
            finish();
            return;
        }

        if (!TextUtils.isEmpty(webviewUrl)) {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = webviewUrl;
            wxApi.sendReq(req);
            finish();
            return;
        }
        PayReq req = WxPayHelper.buildPayReq(payReqJson);
        // Kept so the failure broadcast can carry the prepay id of the request that was built.
        prepayId = req.prepayId;

        // 判断是否安装微信
        boolean hasWx = (DisplayUtils.isAppInstalled(this, "com.tencent.mm"));
        // Only an installed-but-unsupported WeChat stops here; a missing WeChat still goes on to
        // sendReq.
        if (hasWx && !WxPayHelper.isWxSupported(this)) {
            setPayResultCode(-5);
            finish();
            return;
        }

        mPayRequestSent = wxApi.sendReq(req);

        // This check runs after sending, so when WeChat is missing the code is -4 whatever sendReq
        // returned.
        if (!DisplayUtils.isAppInstalled(this, "com.tencent.mm")) {
            setPayResultCode(-4);
            finish();
            return;
        }

        if (!mPayRequestSent) {
            setPayResultCode(-3);
        }
        finish();

    }

    @Override
    protected void onPause() {
        if (DebugLog.enabled) {
            DebugLog.debug("WXPayEntryActivity", "WXPayEntryActivity.onPause");
        }
        super.onPause();
        // Finishes whenever the activity loses the foreground.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (DebugLog.enabled) {
            DebugLog.debug("WXPayEntryActivity", "WXPayEntryActivity.onDestroy");
        }
        // For example, with -4 from onCreate, -4 < -2, so the broadcast goes out here.
        if (payResultCode < -2) {
            sendPayResultBroadcast();
        }

        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }

    private void sendPayResultBroadcast() {
        Intent intent = new Intent(ACTION_WX_PAY_RESULT);
        intent.putExtra(WX_PAY_RESULT_ERROR_CODE, payResultCode);
        intent.putExtra(WX_PAY_RESULT_PREPAY_ID, prepayId);
        BroadcastUtils.send(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        payReqJson = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_REQ_JSON_STR);
        payAppType = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_APP_TYPE);
        // The KEY_PAY_AUTO extra holds the web-view URL.
        webviewUrl = IntentExtrasUtils.getStringExtra(getIntent(), KEY_PAY_AUTO);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("devuser", "resp:" + baseResp);
        // Type 5 responses are cast to PayResp without a check, while type 12, per the note below,
        // may not be one. Other response types are not broadcast.
        if (baseResp.getType() == 5) {
            setPayResultCode(baseResp.errCode);
            prepayId = ((PayResp) baseResp).prepayId;
            sendPayResultBroadcast();
        } else if (baseResp.getType() == 12) {
            setPayResultCode(baseResp.errCode);
            // 打开网页的回调不一定是 PayResp
            if (baseResp instanceof PayResp) {
                prepayId = ((PayResp) baseResp).prepayId;
            }
            sendPayResultBroadcast();
        }
        finish();
    }

    private void setPayResultCode(int code) {
        payResultCode = code;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the activity with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
