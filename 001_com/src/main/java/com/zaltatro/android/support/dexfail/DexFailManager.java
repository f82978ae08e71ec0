/*
 * Sets up the dex-failure fallback: install places a DexFailHandlerCallback in front of the
 * activity thread's message handler, then decides whether to report the check result. Reports run
 * on a new thread that builds an ErrorInfo, posts it as a crash request and an error request
 * through HttpPoster, and in a support process then kills its own process. getInstance keeps the
 * first Application it is given and ignores later arguments.
 */
package com.zaltatro.android.support.dexfail;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zaltatro.android.support.dexfail.feedback.CrashFeedbackRequest;
import com.zaltatro.android.support.dexfail.feedback.ErrorFeedbackRequest;
import com.zaltatro.android.support.dexfail.feedback.HttpPoster;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.diagnostic.CrashReport2;
import com.zaltatro.common.diagnostic.ReflectUtils;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.utils.DateFormatUtils;

/**
 * Dex二次校验管理类
 */
public class DexFailManager {

    private static volatile DexFailManager instance;
    private Application application;

    private DexFailManager(Application application){
        this.application = application;
    }

    public static DexFailManager getInstance(Application application) {
        if(instance == null){
            instance = new DexFailManager(application);
        }
        return instance;
    }

    /**
     * 安装DexFailManager，Hook ActivityThread.mH。
     */
    public void install(CrashReport2 dexFailResult){
        // The hook comes before the report, and a failed hook is only logged, so the report
        // decision still runs.
        hookActivityThreadHandler(new DexFailHandlerCallback(application.getApplicationContext()));
        reportDexResult(dexFailResult);
    }

    /**
     * 替换ActivityThread#mH 的mCallback字段。
     * @param dexFailHandlerCallback
     */
    private void hookActivityThreadHandler(DexFailHandlerCallback dexFailHandlerCallback){
        try {
            Handler mH = (Handler)ReflectUtils.getFieldValue(ActivityThreadHelper.getActivityThread(),"mH");
            DexFailHandlerCallback handlerCallback = dexFailHandlerCallback;
            // The existing callback becomes the delegate before the field is replaced, so messages
            // the redirect does not cover keep their previous handling.
            Handler.Callback cb = (Handler.Callback)ReflectUtils.getFieldValue(mH,"mCallback");
            handlerCallback.setDelegate(cb);
            ReflectUtils.setFieldValue(mH,"mCallback",handlerCallback);
        } catch (Throwable e){
            e.printStackTrace();
            Log.e(TAG,"hook ActivityThread.H follow a throwable : " + e);
        }
    }

    /**
     * 发送Dex二次校验结果。
     * @param dexResult
     */
    public void reportDexResult(CrashReport2 dexResult){
        boolean underTenByte = KGCommonApplication.systemSize < 10240;
        boolean libDirEmpty = DeviceInfoUtils.isLibDirEmpty();
        boolean actVerified = false;
        if(dexResult != null && !libDirEmpty){//是否通过验证
            actVerified = dexResult.verified;
        }
        // A report goes out only when systemSize is at least 10240, the lib dir is not empty, and
        // the result is null or unverified. For example, systemSize 20000, a non-empty lib dir and
        // a null result send a report whose exception text is dex_result_is_null.
        if(underTenByte || libDirEmpty || actVerified){
            return;
        }
        Thread thread = new Thread(new DexFailStatTask(dexResult));
        thread.start();
    }

    /**
     * 发送Dex二次校验结果。
     * 仅在Android 5.0及以上发送。
     * @param dexResult
     */
    public void reportDexResultForLollipop(CrashReport2 dexResult){

        // Unlike reportDexResult, this makes no size, lib dir or verification check; any result,
        // null included, is sent on API 21 and up.
        if(Build.VERSION.SDK_INT < 21){
            return;
        }

        Thread thread = new Thread(new DexFailStatTask(dexResult));
        thread.start();
    }

    private static final String TAG = "b65536";
    
    private class DexFailStatTask implements Runnable{

        private CrashReport2 dexResult;

        private DexFailStatTask(CrashReport2 dexResult){
            this.dexResult = dexResult;
        }

        public void run() {
            Log.e(TAG,"开始发送统计.");

            try {
                String exceptionInfo = dexResult != null ? dexResult.toString() : "dex_result_is_null";
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setTime(DateFormatUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                errorInfo.setExceptionInfo(exceptionInfo);
                errorInfo.setClassName(KGCommonApplication.class.getName());
                // value1 carries the reporting process id and value2 the fixed 1004;
                // computeFeature receives null when there is no result.
                errorInfo.setValue1(String.valueOf(android.os.Process.myPid()));
                errorInfo.setValue2(String.valueOf(1004));
                errorInfo.computeFeature(dexResult != null ? dexResult.error : null);

                CrashFeedbackRequest crashFeedbackRequest = new CrashFeedbackRequest(errorInfo);
                ErrorFeedbackRequest errorFeedbackRequest = new ErrorFeedbackRequest(errorInfo);
                // Both sends share one try, so a failure in the crash request skips the error
                // request; the completion log is written either way.
                try {
                    HttpPoster.send(crashFeedbackRequest);
                    HttpPoster.send(errorFeedbackRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"统计发送失败.");
                }
                Log.e(TAG,"统计发送完毕.");
            } catch (OutOfMemoryError error){
                error.printStackTrace();
            }
            // The kill runs after both send calls return or throw, so in a support process the
            // report is attempted before the process ends.
            if (KGCommonApplication.isSupportProcess()) {
                Log.e(TAG,"杀掉后台进程.");
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }

    }


}
