/*
 * Starts an AlipaySdkClient payment on a background task and handles its result string through
 * Android Handler messages. pay runs the client on TaskExecutor and posts the raw result as
 * msg.obj, using the Handler and what code the caller passes in. The handler field parses code 1
 * results with PayResult, calls payCallback if one is set, logs the status and shows a toast for
 * one status; code 2 is only logged.
 */
package com.zaltatro.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.paysdk.alipay.client.AlipaySdkClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;

public class PayManager {

    /**
     * Each pay call overwrites this, and the handler uses it for the toast.
     */
    private Activity activity;
    private PayCallback payCallback;

    private String tag="pay";

    public interface PayCallback{
        void onPayResult(String resultStatus);
    }

    public void pay(final Activity activity, final Handler handler, final int what, final String orderInfo){
        this.activity = activity;

        if (DebugLog.isDebug)
            DebugLog.verbose(tag,orderInfo);

        // The client call runs off the calling thread and only the Message reaches the caller's
        // handler, so handler must not be null and decides which thread sees the result.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AlipaySdkClient alipaySdkClient = new AlipaySdkClient(activity);
                String result = alipaySdkClient.pay(orderInfo);
                Message msg = new Message();
                msg.what = what;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * new Handler() with no Looper argument binds to the Looper of the thread that builds this
     * PayManager, so construction needs a thread that has one.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //支付宝的支付
                case 1: {
                    // msg.obj must be the raw result string; an object of another type makes this
                    // cast throw ClassCastException.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    if (DebugLog.isDebug)
                        DebugLog.verbose(tag, "Pay_Result_Status: " + resultStatus);
                    if (DebugLog.isDebug)
                        DebugLog.verbose(tag, "Pay_Result: " + payResult.result + ";mome:" + payResult.memo);
                    // The callback receives the raw status, possibly null, before any
                    // status-specific handling.
                    if (payCallback != null)
                        payCallback.onPayResult(resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (DebugLog.isDebug)
                            DebugLog.info(tag, "支付成功");
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “6001”为用户取消
                        if (TextUtils.equals(resultStatus, "6001")){
                            if (DebugLog.isDebug)
                                DebugLog.info(tag, "取消操作");
                            // The toast uses the activity saved by the most recent pay call.
                            ToastUtils.show(activity, "用户取消操作");
                            // “8000”代表支付结果确认中
                        } else if (TextUtils.equals(resultStatus, "8000")){
                            if (DebugLog.isDebug)
                                DebugLog.info(tag, "支付结果确认中");
                        } else {
                            if (DebugLog.isDebug)
                                DebugLog.info(tag, "支付失败");
                        }
                    }
                }
                break;
                case 2:
                    if (DebugLog.isDebug)
                        DebugLog.info(tag, "检查结果为：" + msg.obj);
                    break;
            }
        }
    };


    /**
     * 支付宝返回结果封装类
     */
    class PayResult {
        String resultStatus;
        String result;
        String memo;
        public PayResult(String rawResult) {
            try {
                // Each ";"-separated segment is tested against all three prefixes. A failure in
                // any extraction is caught below and leaves every field not yet set as null.
                String[] resultParams = rawResult.split(";");
                for (String resultParam : resultParams) {
                    if (resultParam.startsWith("resultStatus")) {
                        resultStatus = extractValue(resultParam, "resultStatus");
                    }
                    if (resultParam.startsWith("result")) {
                        result = extractValue(resultParam, "result");
                    }
                    if (resultParam.startsWith("memo")) {
                        memo = extractValue(resultParam, "memo");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "resultStatus={"+this.resultStatus+"};memo={"+this.memo+"};result={"+this.result+"}";
        }
        /**
         * Returns the text between "tag={" and the last "}", so "memo={abc}" gives "abc". Without
         * a "}" the substring call throws, and the constructor's catch handles it.
         */
        private String extractValue(String resultParam, String tag) {
            String tag_str = tag + "={";
            return resultParam.substring(resultParam.indexOf(tag_str) + tag_str.length(), resultParam.lastIndexOf("}"));
        }
    }
}
