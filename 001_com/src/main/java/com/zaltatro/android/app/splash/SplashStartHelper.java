/*
 * Handles two startup jobs: deciding whether a database upgrade screen must run before the app
 * continues, and reporting crashes caught during launch. checkDbUpgrade checks that two database
 * files exist and that the stored version code falls in a range, then asks KugouSongsProvider
 * whether a v6-to-v7 conversion is needed. It passes the chosen type to launchUpdateDb, which
 * starts UpdateDBActivity on the UI thread with a matching "type" extra. reportStartCrash builds
 * an ErrorInfo on a ThreadUtil2 worker and hands it to CrashHandler.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.UpdateDBActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.database.KugouSongsProvider;

public class SplashStartHelper {
    /**
     * launchUpdateDb compares against these two codes; any other value starts the activity with no
     * "type" extra.
     */
    private static int insertType = 2;
    private static int v6ToV7Type = 5;

    /**
     * 检测数据库
     * 
     * @return true/false
     */
    public static boolean checkDbUpgrade(final Activity act) {
        String pkgName = act.getPackageName();
        StringBuilder sb = new StringBuilder();
        sb.append("/data/data/").append(act.getPackageName())
                .append("/databases/").append("kugou_music_phone.db");

        StringBuilder sb1 = new StringBuilder();
        sb1.append("/data/data/").append(pkgName).append("/databases/")
                .append("ShoujiKugouMusic.db");
        FileHelper2 spFh = new FileHelper2(sb1.toString());

        FileHelper2 fh = new FileHelper2(sb.toString());
        boolean launched = true;
        // Insert upgrade needs both files and a version code from 5401 to 5421: 5410 qualifies,
        // 5400 and 5422 do not. This branch is checked before the v6-to-v7 one.
        if (spFh.exists() && fh.exists()
                && SettingPreferences.getInstance().getVersionCode() <= 5421 && SettingPreferences.getInstance().getVersionCode() > 5400) {
            // 升级了插入表结构
            launchUpdateDb(insertType, act);
        } else if (KugouSongsProvider.needsV6ToV7Upgrade()) {
            // v6更新至v7版本要转化数据表
            launchUpdateDb(v6ToV7Type, act);
        } else {
            // true means an activity start was only posted; the activity opens later on the UI
            // thread.
            launched = false;
        }
        return launched;
    }

    /**
     * 启动转换数据表
     * 
     * @param type
     */
    public static void launchUpdateDb(final int type, final Activity activity) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so callers may invoke
        // this from a background thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, UpdateDBActivity.class);
                if (type == insertType) {
                    intent.putExtra("type", "insert");
                } else if (type == v6ToV7Type) {
                    intent.putExtra("type", "type_v6tov7");
                }
                // The result comes back to the activity's onActivityResult under request code
                // 10011.
                activity.startActivityForResult(intent, 10011);
            }
        });

    }

    public static void reportStartCrash(final Throwable throwable,
            final int crashType, final boolean isShowMessage) {
        // Runs asynchronously; the caller does not wait for the report.
        ThreadUtil2.execute(new Runnable() {

            @Override
            public void run() {

                // When isShowMessage is true the task does nothing.
                if (!isShowMessage) {
                    final ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setTime(DateFormatUtils.format(
                            "yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                    errorInfo.setExceptionInfo(StringUtils
                            .getStackTraceString(throwable));
                    errorInfo.setClassName(SplashActivity.class
                            .getName());
                    // value1 carries this process id and value2 the crash type.
                    errorInfo.setValue1(String.valueOf(android.os.Process.myPid()));
                    errorInfo.setValue2(String.valueOf(crashType));
                    errorInfo.computeFeature(throwable);
                    errorInfo
                            .appendExceptionInfo("<br> 被catch住的值的注意的崩溃，SplashActBooter.sendStartCrash;crashType:"
                                    + crashType
                                    + ",SplashActivityName:"
                                    + SplashActivity.class.getName() + "<br>");
                    // The report text includes the appended marker with crashType, and the feature
                    // comes from computeFeature on the same throwable.
                    CrashHandler.getInstance(KGCommonApplication.getContext())
                            .reportMessage(errorInfo.getExceptionInfo() + "",
                                    errorInfo.getFeature(), false);
                }

            }
        });
    }
}
