/*
 * Shows the VIP privilege web page. The activity builds the fragment arguments from intent extras
 * and the pending charge source. The nested fragment answers two web callbacks: one starts a
 * payment and the other returns an encrypted, signed request. A payment goes to one of three
 * channels chosen by the page's type field. The channel that goes through PayManager reports back
 * via PayResultHandler, which calls KgWebMobileCall.payStatus with JSON from buildPayStatus. The
 * static sourceType and sourceId are shared by every instance.
 */
package com.zaltatro.hw.app.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.viper.R;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;
import com.tencent.smtt.sdk.WebView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP特权网页页面
 */
public class HiFiVipInfoActivity extends KGSwipeBackActivity {
    /**
     * Set from intent extras in initFragment. When the activity starts without extras, both keep
     * whatever the previous launch stored.
     */
    public static int sourceType = -1;
    public static String sourceId;

    /**
     * Evaluated once at class load. It is the fallback page and also the value that selects
     * apm_type 1.
     */
    private static final String DEFAULT_URL = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVip);

    private WebView webView;
    private HiFiVipInfoFragment fragment;
    /**
     * Replaced by the web_url extra whenever extras exist.
     */
    private String url = DEFAULT_URL;
    private static final String TAG = "HiFiVipInfoActivity";
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isDebug())
            DebugLog.e(TAG, "onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);//在activity中使用fragment使用这段代码
        initFragment();
        this.appContext = getApplicationContext();
        // Resize mode shrinks the window for the soft keyboard so page input fields stay in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(this);
        super.onResume();
        if (fragment != null) {
            // Taken on resume because the fragment transaction committed in onCreate runs later;
            // onBackPressed reads this field.
            webView = fragment.getWebView();
        }
    }

    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";
    // vip来源
    public static final String SOURCE_TYPE = "source_type";
    public static final String WEB_SOURCE_ID = "web_source_id";
    /**
     * Starts from the intent extras, or from an empty Bundle when there are none, and fills in the
     * URL, apm_type and web flags before committing the fragment. Any exception while filling is
     * logged, and the fragment is still created with whatever the bundle holds at that point.
     */
    private void initFragment() {
        Bundle bundle = getIntent().getExtras();
        getString(R.string.vip_title);

        try {
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                url = bundle.getString(WEB_URL, DEFAULT_URL);
                sourceType = bundle.getInt(SOURCE_TYPE, -1);
                sourceId = bundle.getString(WEB_SOURCE_ID, null);
            }

            // An explicit extra wins; otherwise the id pending in ViperChargeSource is used.
            if (TextUtils.isEmpty(sourceId)){
                sourceId = ViperChargeSource.getSourceId();
            }

            DebugLog.log("teset", "viperVip===url:" + url + "?source_id=" + sourceId);

            // apm_type tags which configured page is loaded: 1 for the default VIP page, 2 for the
            // listenHifiStaticVipPay URL and 3 for the listenTimeoutparam2gread URL. Any other URL
            // gets no apm_type.
            if (DEFAULT_URL.equals(url)) {
                bundle.putInt("apm_type", 1);
            } else if (ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay)
					.equals(url)) {
                bundle.putInt("apm_type", 2);
            } else if (ConfigManager2.getInstance().getString(ListenConfigKeys.listenTimeoutparam2gread)
					.equals(url)) {
                bundle.putInt("apm_type", 3);
            }

            // For example, url U with sourceId "s1" is passed on as "U?source_id=s1". With no
            // source id the URL is passed unchanged.
            if (TextUtils.isEmpty(sourceId)){
                bundle.putString(WEB_URL, url);
            } else {
                bundle.putString(WEB_URL, url + "?source_id=" + sourceId);
            }

            bundle.putBoolean("felxo_fragment_has_title_menu", false);
            bundle.putBoolean("web_activity", true);
            bundle.putBoolean("can_back_web", true);
            bundle.putBoolean("web_can_modify_title", true);

            // 重置来源
            ViperChargeSource.setSourceId("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment = new HiFiVipInfoFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Web history is used only when the WebView is visible, can go back and the network is
        // connected. In every other case back closes the activity.
        if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack() && DisplayUtils.isNetworkConnected(getApplicationContext())) {
            if (DebugLog.isDebug()) {
                DebugLog.log("webview返回url===" + webView.getUrl());
            }
            // On the fixed hifiVip root page, back closes the activity even though history
            // remains.
            if ("http://bj.m.zaltatro.com/hifiVip/".equals(webView.getUrl())) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }

    /**
     * Web fragment that must be attached to HiFiVipInfoActivity. The host kept in onAttach is the
     * context the payment methods use to start other apps and activities.
     */
    public static class HiFiVipInfoFragment extends KGFelxoWebFragment {
        private HiFiVipInfoActivity activity;
        private int state = 0;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Any other host throws IllegalStateException, so once attached the activity field
            // always holds a HiFiVipInfoActivity.
            if (!(activity instanceof HiFiVipInfoActivity))
                throw new IllegalStateException("HiFiVipInfoFragment must wrap by HiFiVipInfoActivity");
            this.activity = (HiFiVipInfoActivity) activity;
        }

        @Override
        public void initTitleDelegates() {
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setTitle(title);
            getTitleDelegate().setSearchVisible(false);
            getTitleDelegate().setMenuVisible(false);
        }

        // 处理网页回调
        @Override
        public String onWebCallbackWithData(int flag, String str) {
            if (DebugLog.enabled)
                DebugLog.log("BLUE", "网页回调  代号：" + flag + "内容：" + str);
            // Flags other than these two go to the base class unchanged.
            switch (flag) {
                case 142: // 去支付
                    goToPay(str);
                    return "";
                case 263: // 获取签名
                    if (DisplayUtils.isNetworkConnected(getApplicationContext())) {
                        return getSigns(str);
                    } else {
                        // Without a network no signature is built. The progress dialog is closed
                        // and the page receives an empty string.
                        dismissProgressDialog();
                        return "";
                    }

            }
            return super.onWebCallbackWithData(flag, str);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

		/**
		 * Nothing happens unless both type and key are non-empty. Malformed JSON is logged and
		 * ignored.
		 */
		private void goToPay(String json) {
            if (!TextUtils.isEmpty(json)) {
                if (DebugLog.enabled)
                    DebugLog.log(TAG, "goToPay json:" + json);

                try {
                    JSONObject obj = new JSONObject(json);
                    final String type = obj.optString("type", "");
                    final String content = obj.optString("key", "");
                    obj.optString("ordernumber");
                    final boolean isAutoPay = obj.optInt("autopay", 0) == 1;

                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
                        PayResultHandler payResultHandler = new PayResultHandler(this);

                        // Maps the page's type to a channel: "1" to 0 (payByAlipay), "2" to 2 (the
                        // UnionPay SDK) and "3" to 1 (payByWechat). Any other type stays -1, and
                        // no case below runs.
                        int payType = -1;
                        switch (type) {
                            case "1":
                                payType = 0;
                                break;
                            case "2":
                                payType = 2;
                                break;
                            case "3":
                                payType = 1;
                                break;
                        }

                        switch (payType) {
                            case 0:
                                payByAlipay(content, isAutoPay, payResultHandler);
                                break;
                            case 1:
                                payByWechat(content, isAutoPay);
                                break;
                            case 2:
                                // The key value goes unchanged to the SDK along with "00". This
                                // channel does not use PayResultHandler.
                                UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, content, "00");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * In auto-pay mode, content is itself JSON holding appid and url. If the Alipay package is
         * installed, the url is encoded into an alipays scheme link and opened with ACTION_VIEW; a
         * missing or unparsable url opens nothing. Otherwise content and payResultHandler are
         * handed to PayManager.
         */
        protected void payByAlipay(final String content, final boolean isAutoPay, HiFiVipInfoFragment.PayResultHandler payResultHandler) {
            if (isAutoPay) {
                if (ApkInfoReader.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    String appId = "";
                    String url = "";
                    try {
                        JSONObject object = new JSONObject(content);
                        appId = object.getString("appid");
                        url = object.getString("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Uri alipayUri = Uri.parse("alipays://platformapi/startapp?appId=" + appId + "&url=" + UrlEncodeUtils.urlEncode(url));
                        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUri);
                        activity.startActivity(intent);
                    }
                } else {
                    showToast(getString(R.string.viper_install_alipay));
                }
            } else {
                PayManager payManager = new PayManager();
                payManager.pay(activity, payResultHandler, 1, content);
            }
        }

        /**
         * Both modes open WXPayEntryActivity with the request JSON. Auto-pay also requires the
         * com.tencent.mm package and repeats the JSON under pay_auto; without that package only a
         * toast appears.
         */
        public void payByWechat(String json, boolean isAutoPay) {
            if (isAutoPay) {
                if (ApkInfoReader.isAppInstalled(activity, "com.tencent.mm")) {
                    Intent intent = new Intent(activity, WXPayEntryActivity.class);
                    intent.putExtra("pay_app_type", "player2");
                    intent.putExtra("pay_req_json_str", json);
                    intent.putExtra("pay_auto", json);
                    activity.startActivity(intent);
                } else {
                    showToast(getString(R.string.viper_install_wechat));
                }
            } else {
                Intent intent = new Intent(activity, WXPayEntryActivity.class);
                intent.putExtra("pay_app_type", "player2");
                intent.putExtra("pay_req_json_str", json);
                activity.startActivity(intent);
            }
        }

        /**
         * Removes keyType, adds an MD5 key built from selected fields, encrypts the whole object
         * with KGKey.encryptPAY and returns it as {"code": ...}. A keyType outside 1 to 3 adds no
         * key but is still encrypted. Invalid JSON yields an empty string.
         */
        public String getSigns(String jsonStr) {
            if (DebugLog.isDebug())
                DebugLog.log(TAG, "HiFiGetSigns json:" + jsonStr);
            String resultStr = "";

            try {
                JSONObject obj = new JSONObject(jsonStr);
                int keyType = obj.optInt("keyType");
                // Removed before encryption, so keyType is not part of the encrypted payload.
                obj.remove("keyType");
                switch (keyType) {
                    case 1:
                        int paytype = obj.optInt("paytype");
                        int pid = obj.optInt("pid");
                        int month = obj.optInt("month");
                        long kugouid = obj.optLong("kugouid");
                        int viptype = obj.optInt("viptype");
                        String source = obj.optString("sources");
                        long time = obj.optLong("time");
                        // The field order is fixed and numbers print without padding; missing
                        // fields read as 0 or "". For example, paytype 1, pid 2, sources "a",
                        // month 3, kugouid 10, viptype 4 and time 100 give "12a3104100".
                        String data = String.valueOf(paytype) + String.valueOf(pid) + source + String.valueOf(month) + String.valueOf(kugouid) + String.valueOf(viptype) + String.valueOf(time);

                        String md5 = new Md5Helper().getMD5(data, "UTF-8");
                        obj.put("key", md5);
                        // Rewriting both URLs through optString makes sure the keys are present,
                        // as "" when the page left them out.
                        obj.put("sync_url", obj.optString("sync_url"));
                        obj.put("cancel_url", obj.optString("cancel_url"));
                        if (DebugLog.enabled)
                            DebugLog.log(TAG, "keyMD5:" + md5);

                        break;
                    case 2:
                        long highKugouid = obj.optLong("kugouid");
                        long highTime = obj.optLong("time");
                        // Key types 2 and 3 sign the same two fields in the same way: kugouid 10
                        // and time 100 give "10100".
                        String highData = String.valueOf(highKugouid) + String.valueOf(highTime);

                        String highMd5 = new Md5Helper().getMD5(highData, "UTF-8");
                        obj.put("key", highMd5);
                        if (DebugLog.enabled)
                            DebugLog.log(TAG, "keyMD5:" + highMd5);
                        break;
                    case 3:
                        long superKugouid = obj.optLong("kugouid");
                        long superTime = obj.optLong("time");
                        String superData = String.valueOf(superKugouid) + String.valueOf(superTime);

                        String superMd5 = new Md5Helper().getMD5(superData, "UTF-8");
                        obj.put("key", superMd5);
                        if (DebugLog.enabled)
                            DebugLog.log(TAG, "keyMD5:" + superMd5);
                        break;
                }

                // The whole object, new key included, is encrypted, and that text is what the page
                // receives under code.
                String key = KGKey.encryptPAY(obj.toString());
                JSONObject jsonObject = new JSONObject();
                if (DebugLog.enabled)
                    DebugLog.log(TAG, "加密data=" + obj.toString() + " 生成code:" + key);

                jsonObject.put("code", key);

                resultStr = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (DebugLog.isDebug())
                DebugLog.log(TAG, "resultStr:" + resultStr);
            return resultStr;
        }

        /**
         * Takes payment results as message what 1 with a result string in obj and reports a status
         * to the page through the fragment's loadUrl. Other what values are ignored, and so is any
         * message when no fragment is held.
         */
        public static class PayResultHandler extends Handler {
            private HiFiVipInfoFragment fragment;

            public PayResultHandler(HiFiVipInfoFragment fragment) {
                this.fragment = new WeakReference<>(fragment).get();
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (fragment == null)
                    return;

                if (msg.what == 1) {
                    String strRet = (String) msg.obj;
                    if (DebugLog.isDebug())
                        DebugLog.log("liucg", "strRet = " + strRet);

                    // Expects text of the form resultStatus={9000};memo=...; adding 14 skips the
                    // 13 characters of "resultStatus=" plus the brace. For a string starting with
                    // that marker, the status spans index 14 up to the index of "};memo=", here 14
                    // to 18, giving "9000".
                    String resultStatus = strRet.substring(strRet.indexOf("resultStatus=") + 14, strRet.indexOf("};memo="));
                    if (resultStatus.equals("9000")) {// 用支付宝支付成功
                        String str = buildPayStatus("1", "0");
                        fragment.loadUrl("javascript:KgWebMobileCall.payStatus(" + str + ")");
                        // Only the success path broadcasts buy_vip_success, so other receivers
                        // learn of the purchase.
                        BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.buy_vip_success"));
                    } else {
                        // Any status other than 9000 must parse as an integer. 6001 is reported as
                        // status "2" and every other code as status "0" with that code as
                        // errorCode.
                        int code = Integer.parseInt(resultStatus);
                        if (code == 6001) {//取消支付宝支付
                            String str = buildPayStatus("2", "0");
                            fragment.loadUrl("javascript:KgWebMobileCall.payStatus(" + str + ")");
                        } else {//支付宝支付失败
                            String str = buildPayStatus("0", "" + code);
                            fragment.loadUrl("javascript:KgWebMobileCall.payStatus(" + str + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument of the page's KgWebMobileCall.payStatus, as the web bridge builds it:
     * {"status":..,"errorCode":..} with status "1" success, "0" failure, "2" cancelled.
     */
    static String buildPayStatus(String status, String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
