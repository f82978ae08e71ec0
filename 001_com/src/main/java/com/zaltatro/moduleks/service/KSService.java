/*
 * Bound service that runs one detection session per request from KSServiceClient and broadcasts
 * the outcome. The client's preDetect call over the binder stores the token, type, extra strings
 * and stop callback in fields, loads native libraries and starts megLiveManager.preDetect.
 * preCallback then starts detection, and the detect callback either reports at once or posts a
 * server verify to TaskExecutor. Each path ends in dispatchStatus, which broadcasts status intents
 * stamped with the stored token and type, and in notifyDetectStop, which calls the client's stop
 * callback. Because those fields are shared, a new preDetect replaces the values the running
 * session reports with.
 */
package com.zaltatro.moduleks.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSService extends Service {
    private MegLiveManager megLiveManager;
    private final static String TAG = "KSService";
    private int detectType;
    private String token;
    private String extraData;
    private String extraInfo;
    private com.zaltatro.android.ksmodule.IKSStopCallback stopCallback;

    /**
     * Runs VerifyProtocol.verify off the calling thread through TaskExecutor. It passes the detect
     * token and data plus the stored detectType, extraData and extraInfo, and handleVerifyResult
     * then runs on that worker thread.
     */
    private void startVerify(final String token, final String data) {
        if (DebugLog.enabled) {
            DebugLog.e(TAG, "verify");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.android.ksmodule.entity.VerifyResult verifyResult = new com.zaltatro.android.ksmodule.protocol.VerifyProtocol().verify(token, data, detectType, extraData, extraInfo);
                handleVerifyResult(verifyResult);
            }
        });
    }

    private void handleVerifyResult(com.zaltatro.android.ksmodule.entity.VerifyResult verifyResult) {
        if (DebugLog.enabled) {
            DebugLog.e(TAG, "startKS " + verifyResult);
        }
        int status;
        // Maps the verify result to a status: status 1 with code 0 gives 1, codes 34199 and 20010
        // give 2, 34200 gives 0, and anything else gives 2. For example, code 34200 gives 0, while
        // status 1 with code 5 gives 2. The err code passed on is SUCCESS_CODE whatever the
        // outcome, so receivers tell results apart by status.
        if (verifyResult.status == 1 && verifyResult.code == 0) {
            status = 1;
        } else if (verifyResult.code == 34199 || verifyResult.code == 20010) {
            status = 2;
        } else if (verifyResult.code == 34200) {
            status = 0;
        } else {
            status = 2;
        }
        // On this path the stop callback is called before the status is broadcast; the detect
        // callback below broadcasts first and then stops.
        notifyDetectStop();
        dispatchStatus(status, SUCCESS_CODE, "", "");
    }

    private PreCallback preCallback = new PreCallback() {
        @Override
        public void onPreStart() {
            if (DebugLog.enabled) {
                DebugLog.e(TAG, "onPreStart");
            }
        }

        @Override
        public void onPreFinish(String token, int errorCode, String errorMessage) {
            if (DebugLog.enabled) {
                DebugLog.e(TAG, "onPreFinish errorCode:" + errorCode + ",errorMessage:" + errorMessage);
            }
            // Only errorCode 1000 from preDetect goes on to detection. Any other code is sent as
            // status 2 with empty data, which dispatchStatus turns into 0 when detectType is 0.
            if (errorCode == 1000) {
                megLiveManager.setVerticalDetectionType(0);
                megLiveManager.startDetect(new DetectCallback() {
                    @Override
                    public void onDetectFinish(String token, int errorCode, String errorMessage, String data) {
                        if (DebugLog.enabled) {
                            DebugLog.e(TAG, "onDetectFinish token:" + token + ",errorCode:" + errorCode + ",errorMessage:" + errorMessage + ",data:" + data);
                        }
                        if (errorCode == 1000) {
                            // Type 101 sends the detect data straight to the client as status 1
                            // with no verify round trip. Other types hand the token and data to
                            // startVerify, whose handler calls notifyDetectStop later.
                            if (detectType == 101) {
                                dispatchStatus(1, errorCode, errorMessage, data);
                                notifyDetectStop();
                            } else {
                                startVerify(token, data);
                            }
                        } else {
                            // A user cancel or missing camera permission becomes status 4, and any
                            // other detect failure becomes status 2. In both cases errorCode and
                            // the message go out unchanged.
                            if ("USER_CANCEL".equals(errorMessage) || "NO_CAMERA_PERMISSION".equals(errorMessage)) {
                                dispatchStatus(4, errorCode, errorMessage, data);
                            } else {
                                dispatchStatus(2, errorCode, errorMessage, data);
                            }
                            notifyDetectStop();
                        }
                    }
                });
            } else {
                dispatchStatus(2, errorCode, errorMessage, "");
                notifyDetectStop();
            }
        }
    };

    IBinder stubBinder = new com.zaltatro.android.ksmodule.IKSDetectService.Stub() {


        @Override
        public void preDetect(String t, int type, String dataStr, String extraStr, com.zaltatro.android.ksmodule.IKSStopCallback callback) throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.e(TAG, "preDetect:token " + t);
            }
            stopCallback = callback;
            detectType = type;
            extraData = dataStr;
            extraInfo = extraStr;
            token = t;
            // The load result is only logged; megLiveManager.preDetect is called whichever way the
            // load went.
            final boolean loadSo = MegLiveLibraryLoader.loadLibraries();
            if (DebugLog.enabled) {
                DebugLog.e(TAG, "isLoadSo " + loadSo);
            }
            megLiveManager.preDetect(KSService.this, token, null, "https://api.megvii.com", preCallback);
        }
    };
    /**
     * Equals the 1000 success code checked in the callbacks, and handleVerifyResult passes it as
     * err_code.
     */
    private static final int SUCCESS_CODE = 1000;

    public KSService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so megLiveManager is set before any binder call can reach
        // preDetect.
        megLiveManager = MegLiveManager.getInstance();
        megLiveManager.setManifestPack(this, "com.zaltatro.moduleks");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void dispatchStatus(int status, int err_code, String err_msg, String data) {
        // Type 0 never reports status 2: a failure goes out as 0, while other types keep 2.
        if (detectType == 0 && status == 2) {
            status = 0;
        }
        // For type 101, the data is split into pieces requested at 50 * 1024 = 51200 in length.
        // Each piece is sent as its own broadcast whose data is JSON holding split (the index from
        // 0), value and count, so the receiver can put them back in order. For example, three
        // pieces give split 0, 1 and 2, each with count 3.
        if (detectType == 101 && !TextUtils.isEmpty(data)) {
            //划分数据为多块发送
            List<String> chunks = StringUtils.splitChunks(data, 50 * 1024);
            if (CollectionUtils.isNotEmpty(chunks)) {
                for (int i = 0; i < chunks.size(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("split", i);
                        object.put("value", chunks.get(i));
                        object.put("count", chunks.size());
                        broadcastStatus(status, err_code, err_msg, object.toString());
                    } catch (JSONException e) {
                        DebugLog.log(TAG, e.getMessage());
                        broadcastStatus(0, 0, "", "");
                    }
                }
            } else {
                // When splitting gives no pieces, the data goes out whole in a single broadcast.
                broadcastStatus(status, err_code, err_msg, data);
            }
        } else {
            broadcastStatus(status, err_code, err_msg, data);
        }
    }

    private void broadcastStatus(int status, int err_code, String err_msg, String data) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "sendBroadcast status:" + status + ",err_code:" + err_code + ",err_msg:" + err_msg + ",data:" + data);
        }
        // Each broadcast also carries detectType and token from the fields set by the latest
        // preDetect.
        BroadcastUtils.send(new Intent("com.zaltatro.android.action.ksmodule.status")
                .putExtra("KS_STATUS", status)
                .putExtra("KS_TYPE", detectType)
                .putExtra("KS_ERR_CODE", err_code)
                .putExtra("KS_ERR_MSG", err_msg)
                .putExtra("KS_TOKEN", token)
                .putExtra("KS_DATA", data));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return stubBinder;
    }

    private void notifyDetectStop() {
        try {
            // Nothing is sent before a callback has been registered, and a RemoteException from a
            // client that has gone away is printed and swallowed.
            if (stopCallback != null) {
                stopCallback.onStop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
