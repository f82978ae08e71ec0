/*
 * Sorts the device's system build into an integer code by probing version strings from
 * DisplayUtils in a fixed order. MIUI, Flyme and EMUI/MagicUI come first, then ColorOS, the GIONEE
 * brand and vivo Funtouch. Any remaining device at SDK M or above gets OS_TYPE_REFLECTION, and
 * anything older gets OS_TYPE_UNKNOWN. Nothing is cached, so every getOsType call probes and logs
 * again. isNewOsType, isOsBlocked and the vivo helpers use the code, or the vivo version string,
 * to decide whether the floating lyric window may show.
 */
package com.zaltatro.android.lyric.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OSType {
	
	/**
	 * Codes are not ordered by vendor or version, so compare them only for equality, never by
	 * range.
	 */
	public static final int OS_TYPE_UNKNOWN = 0;
	
	//小米
	public static final int OS_TYPE_MIUI_V5 = 1;
	public static final int OS_TYPE_MIUI_V6 = 2;
	public static final int OS_TYPE_MIUI_V7 = 3;
	public static final int OS_TYPE_MIUI_V8 = 4;
	public static final int OS_TYPE_MIUI_V9 = 15;
	public static final int OS_TYPE_MIUI_V10 = 21;
	public static final int OS_TYPE_MIUI_V11 = 22;
	public static final int OS_TYPE_MIUI_V12 = 23;
	
	//魅族
	public static final int OS_TYPE_FLYME = 5;
	
	//华为
	public static final int OS_TYPE_EMUI_V2 = 7;
	public static final int OS_TYPE_EMUI_V3 = 8;
	public static final int OS_TYPE_EMUI_V4 = 9;
	public static final int OS_TYPE_EMUI_V5 = 10;
	public static final int OS_TYPE_EMUI_V_3 = 11;
	/**
	 * MAGICUI and EMUI_V8 to V11 are private, so outside code sees them only as raw ints from
	 * getOsType.
	 */
	private static final int OS_TYPE_MAGICUI = 28;
	
	private static final int OS_TYPE_EMUI_V11 = 27;
	private static final int OS_TYPE_EMUI_V10 = 26;
	private static final int OS_TYPE_EMUI_V9 = 25;
	private static final int OS_TYPE_EMUI_V8 = 24;

	//OPPO
	public static final int OS_TYPE_ColorOS_V2 = 12;
	public static final int OS_TYPE_ColorOS_V3 = 13;
	
	//GioneeUI
	public static final int OS_TYPE_GIONEEUI_V4_0 = 16;
	
	//VivoUI
	public static final int OS_TYPE_VIVO_FUNTOUCH_2_X = 17;
	public static final int OS_TYPE_VIVO_FUNTOUCH_3_X = 18;
	public static final int OS_TYPE_VIVO_FUNTOUCH_4_X_9_X = 19;
	
	//其他
	public static final int OS_TYPE_REFLECTION = 20;
	
	/**
	 * SOURCE retention means the annotation only marks getOsType's return value for tools and has
	 * no runtime effect.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface OSTypeDef {}
	
	public static @OSTypeDef
	int getOsType() {
		// Runs the whole detection every time; isOsBlocked triggers it twice, once directly and
		// once through isNewOsType.
		return detectOsType();
	}
	
	public static int detectOsType() {
		
		//miui
		final String miuiOs = DisplayUtils.getMiuiVersion();
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType miui os : " + miuiOs);
		}
		LyricLogger.log("os type miui " + miuiOs + " " + DisplayUtils.getRomVersion());
		// The first match wins, and the MIUI checks need an exact string, so a value such as "V13"
		// falls through to the later probes.
		if (miuiOs.equals("V5")) {
			return OS_TYPE_MIUI_V5;
		} else if (miuiOs.equals("V6")) {
			return OS_TYPE_MIUI_V6;
		} else if (miuiOs.equals("V7")) {
			return OS_TYPE_MIUI_V7;
		} else if (miuiOs.equals("V8")) {
			return OS_TYPE_MIUI_V8;
		} else if (miuiOs.equals("V9")) {
			return OS_TYPE_MIUI_V9;
		} else if (miuiOs.equals("V10")) {
			return OS_TYPE_MIUI_V10;
		} else if (miuiOs.equals("V11")) {
			return OS_TYPE_MIUI_V11;
		} else if (miuiOs.equals("V12")) {
			return OS_TYPE_MIUI_V12;
		}
		/**
		 * FlyMe
		 */
		String mOsName = DisplayUtils.getFlymeVersion();
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType flyme os : " + mOsName);
		}
		LyricLogger.log("os type flyme " + mOsName);
		// contains rather than startsWith, so "Flyme" anywhere in the string matches.
		if (mOsName.contains("Flyme")) {
			return OS_TYPE_FLYME;
		}
		
		/**
		 * 华为
		 */
		String eMuiVersion = DisplayUtils.getEmuiVersion();
		LyricLogger.log("os type emui " + eMuiVersion);
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType emui os : " + eMuiVersion);
		}
		// The exact "EmotionUI_3.0" test must come before the "EmotionUI_3." prefix test: 3.0 maps
		// to OS_TYPE_EMUI_V_3 (11), while for example 3.1 maps to OS_TYPE_EMUI_V3 (8).
		if("EmotionUI_3.0".equals(eMuiVersion)){
			return OS_TYPE_EMUI_V_3;
		} else if (eMuiVersion.startsWith("MagicUI")) {
			return OS_TYPE_MAGICUI;
		}else if(eMuiVersion.startsWith("EmotionUI_11.")){
			return OS_TYPE_EMUI_V11;
		}else if(eMuiVersion.startsWith("EmotionUI_10.")){
			return OS_TYPE_EMUI_V10;
		}else if(eMuiVersion.startsWith("EmotionUI_9.")){
			return OS_TYPE_EMUI_V9;
		}else if(eMuiVersion.startsWith("EmotionUI_8.")){
			return OS_TYPE_EMUI_V8;
		} else if (eMuiVersion.startsWith("EmotionUI_3.")) {
			return OS_TYPE_EMUI_V3;
		} else if (eMuiVersion.startsWith("EmotionUI_4.")) {
			return OS_TYPE_EMUI_V4;
		}else if (eMuiVersion.startsWith("EmotionUI_5.")) {
			return OS_TYPE_EMUI_V5;
		} else if (eMuiVersion.startsWith("EmotionUI_2.")) {
			// "EmotionUI_2." is 12 characters, so index 12 is the minor digit. "EmotionUI_2.3"
			// yields 3 and returns OS_TYPE_EMUI_V2, while "EmotionUI_2.1" or a non-digit falls
			// through to the later probes.
			String v = eMuiVersion.substring(12,13);
			try {
				if (Integer.parseInt(v) >= 3) {
					return OS_TYPE_EMUI_V2;
				}
			} catch (NumberFormatException e) {
				DebugLog.logException(e);
			}
		}
		
		/**
		 * OPPO
		 */
		mOsName = DisplayUtils.getColorOsVersion();
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType ColorOs os : " + mOsName);
		}
		LyricLogger.log("os type colorOs " + mOsName);
		// Empty or "UNKNOWN" skips this probe, and any version other than V2.x or V3.x also falls
		// through.
		if (!TextUtils.isEmpty(mOsName) && !mOsName.equals("UNKNOWN")) {
			if (DebugLog.DEBUG) {
				DebugLog.d("def-oppo", "oppo os : " + mOsName);
			}
			if (mOsName.startsWith("V2.")) {
				return OS_TYPE_ColorOS_V2;
			} else if (mOsName.startsWith("V3.")) {
				return OS_TYPE_ColorOS_V3;
			}
		}
		/**
		 * 金立
		 */
		if ("GIONEE".equalsIgnoreCase(com.zaltatro.common.utils.DisplayUtils.getBrand())) {
			// Needs both the GIONEE brand (matched ignoring case) and SDK N or above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return OS_TYPE_GIONEEUI_V4_0;
			}
		}
		
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType brandName os : " + mOsName);
		}
		/**
		 * vivo
		 */
		String vivoOs = DisplayUtils.getVivoOsVersion();
		if (DebugLog.DEBUG) {
			DebugLog.d("OSType", "OSType vivo os : " + vivoOs);
		}
		LyricLogger.log("os type VivoOs " + vivoOs);
		if (!TextUtils.isEmpty(vivoOs) && !vivoOs.equals("UNKNOWN")) {
			// Both sides are lowercased, so the Funtouch prefixes match regardless of case.
			if (vivoOs.toLowerCase().startsWith("Funtouch OS_2".toLowerCase())) {
				return OS_TYPE_VIVO_FUNTOUCH_2_X;
			} else if (vivoOs.toLowerCase().startsWith("Funtouch OS_3".toLowerCase())) {
				return OS_TYPE_VIVO_FUNTOUCH_3_X;
			} else if (vivoOs.toLowerCase().startsWith("Funtouch OS_4".toLowerCase())) {
				return OS_TYPE_VIVO_FUNTOUCH_4_X_9_X;
			}
		}
		/**
		 * Android M及以上的系统使用反射机制
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(DebugLog.DEBUG){
				DebugLog.d("OSType", "OSType reflection : " + vivoOs); 
			}
			LyricLogger.log("os type reflection " + vivoOs);
			return OS_TYPE_REFLECTION;
		}
		LyricLogger.log("os type unknow " + vivoOs);
		return OS_TYPE_UNKNOWN;
	}
	
	/**
	 * 判断是否为新适配的机型类型
	 */
	public static boolean isNewOsType() {
		// Among the codes detectOsType can return, only OS_TYPE_UNKNOWN, OS_TYPE_MIUI_V5,
		// OS_TYPE_ColorOS_V2 and OS_TYPE_VIVO_FUNTOUCH_2_X give false.
		switch (getOsType()) {
			case OS_TYPE_MIUI_V6:
			case OS_TYPE_MIUI_V7:
			case OS_TYPE_MIUI_V8:
			case OS_TYPE_FLYME:
			case OS_TYPE_EMUI_V2:
			case OS_TYPE_EMUI_V3:
			case OS_TYPE_EMUI_V4:
			case OS_TYPE_EMUI_V5:
			case OS_TYPE_EMUI_V_3:
			case OS_TYPE_ColorOS_V3:
			case 14:
			case OS_TYPE_MIUI_V9:
			case OS_TYPE_GIONEEUI_V4_0:
			case OS_TYPE_VIVO_FUNTOUCH_3_X:
			case OS_TYPE_VIVO_FUNTOUCH_4_X_9_X:
			case OS_TYPE_REFLECTION:
			case OS_TYPE_MIUI_V10:
			case OS_TYPE_MIUI_V11:
			case OS_TYPE_MIUI_V12:
			case OS_TYPE_EMUI_V8:
			case OS_TYPE_EMUI_V9:
			case OS_TYPE_EMUI_V10:
			case OS_TYPE_EMUI_V11:
			case OS_TYPE_MAGICUI:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * 判断当前是否阻断悬浮窗显示
	 */
	public static boolean isOsBlocked(Context context) {
		// Only new types can be blocked. The GIONEE and default branches block when overlay
		// drawing is denied, and the reflection branch asks ReflectPermissionChecker instead. Vivo
		// Funtouch 3 or 4 blocks when overlay drawing is denied, or otherwise when the vivo
		// desk-lyric check setting is off.
		int handSetOsType = getOsType();
		boolean result = false;
		if (handSetOsType == OS_TYPE_GIONEEUI_V4_0) {
			if (isNewOsType()) {
				if (!com.zaltatro.common.utils.DisplayUtils.canDrawOverlays(context)) {
					result = true;
				}
			}
		} else if (handSetOsType == OS_TYPE_VIVO_FUNTOUCH_3_X || handSetOsType == OS_TYPE_VIVO_FUNTOUCH_4_X_9_X) {
			if (isNewOsType() && !com.zaltatro.common.utils.DisplayUtils.canDrawOverlays(context)) {
				result = true;
			} else if (!com.zaltatro.common.settings.CommonSettingPrefs.getInstance().isVivoDeskLyricCheck()) {
				result = true;
			}
		} else if (handSetOsType == OS_TYPE_REFLECTION) {
			if (isNewOsType()) {
				if (!checkPlatformPermission(context)) {
					result = true;
				}
			}
		} else {
			if (isNewOsType()) {
				if (!com.zaltatro.common.utils.DisplayUtils.canDrawOverlays(context)) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public static boolean checkPlatformPermission(Context context) {
			return com.zaltatro.android.lyric.utils.ReflectPermissionChecker.check(context);
	}
	
	public static boolean isSupportedOsType() {
		return isNewOsType();
	}

	/** Any MIUI version that detectOsType tells apart. */
	public static boolean isMiui() {
		switch (getOsType()) {
			case OS_TYPE_MIUI_V5:
			case OS_TYPE_MIUI_V6:
			case OS_TYPE_MIUI_V7:
			case OS_TYPE_MIUI_V8:
			case OS_TYPE_MIUI_V9:
			case OS_TYPE_MIUI_V10:
			case OS_TYPE_MIUI_V11:
			case OS_TYPE_MIUI_V12:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * 当前系统是否为Funtouch OS 3及以上的Vivo机型
	 * @return
	 */
	public static boolean isVivoFuntouchAbove2() {
		if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
			String vivoOs = DisplayUtils.getVivoOsVersion();
			if (DebugLog.DEBUG) {  
				DebugLog.d("OSType", "OSType vivo os : " + vivoOs);  
			}
			if (!TextUtils.isEmpty(vivoOs) && !vivoOs.equals("UNKNOWN")) {
				String prefix = "Funtouch OS_";
				if (vivoOs.toLowerCase().startsWith(prefix.toLowerCase())) {
					// replace is case-sensitive, so only the exact "Funtouch OS_" is removed and
					// only the first remaining character is read. "Funtouch OS_3.0" gives 3, which
					// is above 2, so the result is true; a string with nothing after the prefix
					// throws inside the try and gives false.
					String sdkVersion = vivoOs.replace(prefix, "");
					String charStr = String.valueOf(sdkVersion.charAt(0));
					try {
						int version = Integer.valueOf(charStr);
						return version > 2;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					
				}
			}
		}
		return false;
	}
	
	/**
	 * vivo阻拦逻辑
	 * @return
	 */
	public static boolean isVivoBlocked() {
		// Blocks only Funtouch 3 and above, and only while the vivo desk-lyric check setting is
		// off.
		return isVivoFuntouchAbove2() && !com.zaltatro.common.settings.CommonSettingPrefs.getInstance().isVivoDeskLyricCheck();
	}
}
