/*
 * Handles a failed dex load at startup: it reads the stored load result, decides whether storage,
 * installation or verification is at fault, and either shows a dialog explaining the problem or
 * goes straight to DexFeedBackActivity. The dialog's feedback button opens that screen marked as
 * coming from the dialog, and its other button finishes and kills the current process.
 */
package com.zaltatro.android.support.dexfail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.diagnostic.CrashReport2;

public class DexFailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("b65536", "DexFailActivity.onCreate() " + toString());

		CrashReport2 lastReport = KGCommonApplication.mDexLoadResult;
		showFailedDialogOrActivity(lastReport);
	}

	/**
	 * Storage wins over install, install over verify; for storage the resource string gets 10 -
	 * systemSize / 1024, so systemSize 4096 gives 6 by integer division.
	 */
	private String getFailureMessage(boolean isStorageProblem, boolean isInstallProblem, boolean isVerifyProblem, long systemSize) {
        String message = "应用初始化失败，无法启动";
		if (isStorageProblem) {
            message = getString(ResourceIds.StringRes2.dex_fail_lack_of_space, 10 - systemSize / 1024);
        } else if (isInstallProblem) {
            message = "安装失败，请重新安装";
        } else if (isVerifyProblem) {
            message = "手机空间不足或安装过程出错，请尝试以下方案后重试\n1.重启手机(推荐)\n2.删除不常用的软件，释放空间\n3.使用第三方工具清理系统垃圾";
        }
		return message;
	}
	
	/**
	 * 根据加载结果显示反馈弹窗
	 * 
	 * @param result 检查结果
	 */
	public void showFailedDialogOrActivity(CrashReport2 result) {
    	long systemSize = KGCommonApplication.systemSize;
    	// Below 10 * 1024 counts as a storage problem, e.g. 4096 qualifies and 20480 does not.
    	boolean isStorageProblem = systemSize < 10 * 1024;
    	boolean isInstallProblem = DeviceInfoUtils.isLibDirEmpty();
		// The verify flag is taken straight from result.verified, so result must not be null here.
		boolean isVerifyProblem = result.verified;
		if (isStorageProblem || isInstallProblem || isVerifyProblem) {
        	String message = getFailureMessage(isStorageProblem, isInstallProblem, isVerifyProblem, systemSize);

        	final BasePopDialog dialog = new BasePopDialog(this);
        	dialog.setTitle(isInstallProblem ? "乐听音乐安装失败" : "乐听音乐启动失败");
        	dialog.setMessage(message);
        	dialog.setNegativeText("知道了");
        	dialog.setPositiveText("反馈给乐听");
        	dialog.setListener(new BasePopDialog.PopDialogListener() {

				@Override
				public void onPositiveClick() {
					startFeedback(true, isInstallProblem);
					finish();
				}

				@Override
				public void onNegativeClick() {
					finish();
					Process.killProcess(Process.myPid());
				}
        	});
        	dialog.show();
        } else {
			// With no detected cause the dialog is skipped and the user lands on feedback with
			// both flags false.
			startFeedback(false, false);
			finish();
        }
    }
    
	private void startFeedback(boolean isFromCrashDialog, boolean isInstallFail) {
		Intent intent = new Intent(this, DexFeedBackActivity.class);
		intent.putExtra("ISFROMCRASHDIALOG", isFromCrashDialog);
		intent.putExtra("ISINSTALLFAIL", isInstallFail);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("b65536", "DexFailActivity.onDestroy() " + toString());
	}
}
