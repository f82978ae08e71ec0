package com.zaltatro.android.useraccount.vippage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The VIP centre web page. Its VIP data (VipWebPageData) is loaded into the page; the page's H5
 * calls (VipWebBridge) set the pay parameters and pay, after which the page follows the order:
 * the VIP state is asked again every 3 s, ten times at most, and the page reloads once it changes.
 */
public class VipFelxoWebFragment extends KGFelxoWebFragment {
    private static final long POLL_INTERVAL = 3000;
    private static final int POLL_TIMES = 10;

    private VipWebPageData pageData;
    private boolean reloadOnResume;
    private String orderInfo = "";
    private String lastVisitedUrl;
    private int payType;
    private int month;
    private int vipType;
    private int renew;
    private int pollsLeft;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageData = new VipWebPageData(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageData == null) {
            return;
        }
        pageData.loadVipInfo(webView);
        if (reloadOnResume) {
            reloadOnResume = false;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    pageData.updateVipData(true);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        pollHandler.removeCallbacksAndMessages(null);
        if (pageData != null) {
            pageData.destroy();
        }
        super.onDestroy();
    }

    /**
     * The page leaves for a recharge or pay page: its VIP data is loaded again, the VIP type
     * refreshed, when it comes back. Returns the "charge_enter_id" argument that the recharge
     * pages pass on.
     */
    public int resetLoadState() {
        reloadOnResume = true;
        if (pageData != null) {
            pageData.setNeedRefresh(true);
        }
        return getArguments() == null ? 0 : getArguments().getInt("charge_enter_id", 0);
    }

    /** The VIP centre page itself, where order states are asked. */
    public boolean isRechargeType() {
        return pageData != null && pageData.isVipPage();
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setLastVisitedUrl(String lastVisitedUrl) {
        this.lastVisitedUrl = lastVisitedUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setRenew(int renew) {
        this.renew = renew;
    }

    /** Follows the order that the pay parameters describe until the VIP state changes. */
    public void startOrderPolling() {
        pollHandler.removeCallbacksAndMessages(null);
        pollsLeft = POLL_TIMES;
        pollHandler.postDelayed(pollTask, POLL_INTERVAL);
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollsLeft--;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean changed = UserVipManager.refreshVipMusicInfoQuietly();
                    pollHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOrderPolled(changed);
                        }
                    });
                }
            });
        }
    };

    private void onOrderPolled(boolean changed) {
        if (!isAlive()) {
            return;
        }
        if (changed) {
            orderInfo = "";
            loadUrl(lastVisitedUrl != null ? lastVisitedUrl : url);
        } else if (pollsLeft > 0) {
            pollHandler.postDelayed(pollTask, POLL_INTERVAL);
        }
    }

    /** Hands the confirmed cancellation of the monthly renewal back to the page. */
    public void cancelAutoPay(String cancelParams) {
        loadUrl("javascript:KgWebMobileCall.cancelAutoPay(" + cancelParams + ")");
    }

    private void reportPayStatus(String status, String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("paytype", payType);
            json.put("month", month);
            json.put("viptype", vipType);
            json.put("renew", renew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl("javascript:KgWebMobileCall.payStatus(" + json + ")");
    }

    /**
     * Receives the Alipay result (what 1, obj the raw result): 9000 paid, the order is then
     * followed; 6001 cancelled; any other code failed. The page hears the status either way.
     */
    public static class AlipayResultHandler extends Handler {
        private final WeakReference<VipFelxoWebFragment> fragmentRef;

        public AlipayResultHandler(VipFelxoWebFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VipFelxoWebFragment fragment = fragmentRef.get();
            if (fragment == null || msg.what != 1 || !fragment.isAlive()) {
                return;
            }
            String result = String.valueOf(msg.obj);
            if (result.contains("resultStatus={9000}")) {
                fragment.reportPayStatus("1", "0");
                fragment.startOrderPolling();
            } else if (result.contains("resultStatus={6001}")) {
                fragment.reportPayStatus("2", "0");
            } else {
                int start = result.indexOf("resultStatus={");
                int end = result.indexOf('}', start);
                String code = start >= 0 && end > start ? result.substring(start + 14, end) : "";
                fragment.reportPayStatus("0", code);
            }
        }
    }
}
