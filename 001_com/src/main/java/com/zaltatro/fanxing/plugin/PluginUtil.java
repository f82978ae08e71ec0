/*
 * Decides whether the plugin bundle must be reloaded, and sorts load failures into short codes.
 * The reload check compares the host app's version code with the one saved in preferences. It also
 * looks for the bundle's dex file on disk and asks the plugin framework whether the bundle was
 * upgraded. Both version codes are cached in static fields for the life of the process.
 */
package com.zaltatro.fanxing.plugin;

import android.content.pm.PackageInfo;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.fanxing.util.Logger2;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.File;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

public class PluginUtil {
	/**
	 * This is the preferences key under which the version code from the previous run is saved.
	 */
	private static final String KEY_VERSION_CODE="com.android.fanxing:lastVersionCode";
	/**
	 * -1 means not yet read, and both fields keep their first loaded value for the rest of the
	 * process.
	 */
	private static int lastVersionCode=-1;
	private static int versionCode=-1;

	/**
	 * 上次更新的酷狗主版本号是否相同
	 * @return
	 */
	public static boolean isEqualLastVersionCode() {
		// The saved code is read before the current one is written back, so this run still
		// compares against the previous value. A first install reads the default 0, which differs
		// from any real code, so a reload is requested.
		if(PluginUtil.lastVersionCode==-1){
			PluginUtil.lastVersionCode=PreferenceUtils.getInt(KGCommonApplication.getContext(), KEY_VERSION_CODE, 0);
		}
		if(versionCode==-1){
			try {
				// The current code is saved right away, so the next process start compares equal
				// unless the app is updated again. On an exception versionCode stays -1, the
				// lookup is retried on the next call, and the result is false.
				PackageInfo info = InstalledAppListMonitor.getPackageInfo(KGCommonApplication.getContext().getPackageManager(), KGCommonApplication.getContext().getPackageName(),0);
				PluginUtil.versionCode=info.versionCode;
				PreferenceUtils.putInt(KGCommonApplication.getContext(), KEY_VERSION_CODE, PluginUtil.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.error("FxPluginUtil", "isEqualLastVersionCode exception:"+ e.getMessage());
			}
		}
		return lastVersionCode==versionCode;
	}

	/**
	 * 判断是否需要重新加载插件
	 * @param fxBundle
	 * @return
	 */
	public static boolean needsPluginReload(AppBundle fxBundle) {
		// The dex file is expected at storage/<bundle package>/bundle.dex under the app's files
		// directory.
		final String FXPACKAGENAME=fxBundle.getPackageName();
		File filesDir = Small.getContext().getFileStreamPath("storage");
		File pluginDir = new File(filesDir, FXPACKAGENAME);
		File fxDplDir = new File(pluginDir,"bundle.dex");
		// The checks short-circuit in order, so once the version changes, the disk and upgrade
		// checks are skipped.
		boolean needReload = !isEqualLastVersionCode() // 主版本号变化
				|| !fxDplDir.exists() // 插件文件不存在
				|| Small.isUpgraded(FXPACKAGENAME); // 插件升级过
		return needReload;
	}

	/** 错误分类用于统计结果*/
	public static String classifyError(Throwable t){
		// 存储空间不足的错误
		long remain = StorageUtils.getAvailableSystemSizeKb();
		// Multiplication binds tighter than the shift, so the threshold is (10*1)<<10, which is
		// 10240 KB. Low storage outranks every error type: a NullPointerException with 5000 KB
		// free still returns "1".
		if(remain < 10*1<<10){ // 可用空间低于10240视为不足
			return "1";
		}
		// class未找到的错误
		if(t instanceof ClassNotFoundException){
			return "2";
		}
		// 空指针
		if(t instanceof NullPointerException){
			return "3";
		}
		// 运行时异常
		if(t instanceof RuntimeException){
			return "4";
		}
		// oom
		if(t instanceof OutOfMemoryError){
			return "5";
		}
		return "6";
	}

}
