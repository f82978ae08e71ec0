/*
 * Holds process-wide values that are fixed when the class first loads. These are the debug flag,
 * the splash activity class name chosen by ApiConfig.debugMode, storage directories built under
 * CommonConstants.ROOT_PATH, and the chat hosts. Two lookups read live values from the system and
 * switch config managers on each call instead of caching them.
 */
package com.zaltatro.fanxing.util;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.FxSwitchConfigManager;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.util2.RandomUtils;
import com.zaltatro.fanxing.pro.http.ApiConfig;

/**
 * App 配置中心
 */
public class AppConfig {

	/**
	 * 当前是否会调试模式
	 */
	public static final boolean debugMode = DebugLog.isDebugMode();

	/**
	 * 应用启动页面
	 */
	public static final String splashActivityName = ApiConfig.debugMode ? "com.zaltatro.android.test.SplashActivity" : "com.zaltatro.android.app.splash.SplashActivity";

	/**
	 * 程序数据目录
	 */
	public static final String rootDir = CommonConstants.ROOT_PATH;

	/**
	 * 礼物文件目录
	 */
	public static final String giftDir = rootDir + "/fanxing/.gift/";

	/**
	 * 礼包文件目录
	 */
	public static final String giftBagDir = rootDir + "/fanxing/.gift/.giftbag/";

	/**
	 * 礼包动画文件目录
	 */
	public static final String gifDir = rootDir + "/fanxing/.gift/.gif/";

	/**
	 * 用户图片目录
	 */
	public static final String userImageDir = rootDir + "/fanxing/.images/.user/";

	/**
	 * 用户头像目录
	 */
	public static final String userAvatarDir = rootDir + "/fanxing/.images/.user/";

	/**
	 * 裁剪头像临时目录
	 */
	public static final String cropImageDir = rootDir + "/fanxing/.images/.crop/";

	/**
	 * 分享图片目录
	 */
	public static final String shareImageDir = rootDir + "/fanxing/.images/.share/";

	/**
	 * APK文件目录
	 */
	public static final String apkDir = rootDir + "/fanxing/apk/";
	/**
	 * log文件目录
	 */
	public static final String logDir = rootDir + "/fanxing/log/";
	/**
	 * app data目录
	 */
	public static final String dataDir = rootDir + "/fanxing/.live/.data/";

	/**
	 * Two chat host names; final fixes only the array reference, so its elements can still be
	 * reassigned.
	 */
	public static final String[] chatServerHosts = new String[] { "chat1.service.example", "chat2.service.example" };

	/**
	 * 是否要采样
	 */
	private static final boolean sampleEnabled = RandomUtils.randomInRange(1, 100) <= 20;

	/**
	 * Reads the config value on every call, so the result follows updates. Any value other than 1
	 * means the label is off.
	 */
	public static final boolean isInvisibleAttentionLabelOn() {
		return FxSystemConfigManager.getInt("invisible_attention_label_switch") == 1;
	}

	/**
	 * Returns the isOpenCollectListData field of the loaded switch config. It returns 0 whenever
	 * FxSwitchConfigManager.switchConfig is null, so callers cannot tell a missing config from a
	 * value of 0.
	 */
	public static int getOpenCollectListData() {
		if (FxSwitchConfigManager.switchConfig != null) {
			return FxSwitchConfigManager.switchConfig.isOpenCollectListData;
		}
		return 0;
	}
}
