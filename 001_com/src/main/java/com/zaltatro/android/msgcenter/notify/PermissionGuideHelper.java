/*
 * Builds a guide that shows users how to change notification permissions on some Android ROMs, and
 * opens the matching system settings screen. getRomVersionCode reads the EMUI, MIUI and ColorOS
 * version strings and turns them into one int code, where 0 means no match. createPermissionInfo
 * maps that code to string and drawable ids. createPermissionView turns those ids into a view with
 * two numbered, skin-tinted step titles and a screenshot. openPermissionSettings takes the same
 * code and opens a ROM-specific screen, falling back to the app-details screen and then to the
 * settings home.
 */
package com.zaltatro.android.msgcenter.notify;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.bean.PermissionInfo;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 根据rom（EMUI、MIUI、ColorOS）版本生成权限更改指引，并跳转到对应的设置界面
 */
public class PermissionGuideHelper {
	/**
	 * 获得rom的版本代码，未命中时返回0
	 * */
	public static int getRomVersionCode() {
		// 1表示emui3.1，2表示emui4.0，3表示emui4以上
		// 0表示未命中
		String emui = DisplayUtils.getEmuiVersion();
		// EMUI is checked first. Once its prefix matches, the method returns from this block even
		// with 0, so MIUI and ColorOS are not tried.
		if (!emui.equals("UNKNOWN") && emui.startsWith("EmotionUI_")) {
			if (emui.startsWith("EmotionUI_3.1")) {
				return 1;
			} else if (emui.startsWith("EmotionUI_4.0")) {
				return 2;
			} else {
				// Dropping the 10-character "EmotionUI_" prefix leaves the version. For example,
				// "EmotionUI_5.0" gives "5", major 5, so code 3. "EmotionUI_3.0" gives major 3, so
				// code 0.
				String verTemp = emui.substring(10);
				String[] verList = verTemp.split("\\.");
				if (verList != null && verList.length > 0) {
					// A non-numeric major part such as "EmotionUI_x.1" throws, is ignored, and
					// ends in 0.
					try {
						int major = Integer.parseInt(verList[0]);
						if (major >= 4) {
							return 3;
						}
					} catch (NumberFormatException e) {
					}
				}
				return 0;
			}

		}
		// 4表示miui6，5表示miui7，7表示miui7以上
		String miui = DisplayUtils.getMiuiVersion();
		if (!miui.equals("UNKNOWN") && miui.startsWith("V")) {
			if (miui.startsWith("V6")) {
				return 4;
			} else if (miui.startsWith("V7")) {
				return 5;
			} else {
				// Dropping the leading "V" leaves the version. "V8" gives major 8, so code 7. "V5"
				// gives 0. Code 6 is never produced.
				String verTemp = miui.substring(1);
				String[] verList = verTemp.split("\\.");
				if (verList != null && verList.length > 0) {
					try {
						int major = Integer.parseInt(verList[0]);
						if (major >= 7) {
							return 7;
						}
					} catch (NumberFormatException e) {
					}
				}
				return 0;
			}

		}
		// 8表示ColorOS2.1，9表示ColorOS3.0，10表示ColorOS3以上
		String colorOs = DisplayUtils.getColorOsVersion();
		if (!colorOs.equals("UNKNOWN")
				&& colorOs.startsWith("ColorOS")) {
			if (colorOs.startsWith("ColorOS2.1")) {
				return 8;
			} else if (colorOs.startsWith("ColorOS3.0")) {
				return 9;
			} else {
				// Dropping the 7-character "ColorOS" prefix leaves the version. "ColorOS5.2" gives
				// major 5, so code 10. "ColorOS2.0" gives 0.
				String verTemp = colorOs.substring(7);
				String[] verList = verTemp.split("\\.");
				if (verList != null && verList.length > 0) {
					try {
						int major = Integer.parseInt(verList[0]);
						if (major >= 3) {
							return 10;
						}
					} catch (NumberFormatException e) {
					}
				}
				return 0;
			}

		}
		// None of the three ROM version strings had its expected prefix.
		return 0;
	}

	/**
	 * Codes that share one guide are grouped: 2 and 3, 5 and 7, 9 and 10. isDialog only chooses
	 * the dialog variant of the picture. For an unmatched code such as 0, all three ids stay 0,
	 * which isPositive can detect.
	 */
	public static PermissionInfo createPermissionInfo(boolean isDialog,
			int romVersionCode) {
		// 设置路径界面
		int pathTitleId = 0;
		// 权限更改的具体路径界面
		int changableBtnsTitleId = 0;
		int changableBtnsPicId = 0;
		switch (romVersionCode) {
		// emui3
		case 1:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_emui_v3_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_emui_v3_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_emui_common_dialog
					: R.drawable.kg_msg_permission_changing_emui_common;
			break;
		// emui4 and up
		case 2:
		case 3:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_emui_v4_n_above_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_emui_v4_n_above_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_emui_common_dialog
					: R.drawable.kg_msg_permission_changing_emui_common;
			break;
		// miui v6
		case 4:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_miui_v6_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_miui_v6_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_miui_v6_dialog
					: R.drawable.kg_msg_permission_changing_miui_v6;
			break;
		// miui v7 and up
		case 5:
		case 7:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_miui_v7_n_above_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_miui_v7_n_above_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_miui_v7_dialog
					: R.drawable.kg_msg_permission_changing_miui_v7;
			break;
		// coloros 2.1
		case 8:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_coloros_v2_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_coloros_v2_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_oppo_v2_dialog
					: R.drawable.kg_msg_permission_changing_oppo_v2;
			break;
		// coloros 3.0 and up
		case 9:
		case 10:
			pathTitleId = R.string.kg_msg_per_changing_setting_path_coloros_v3_n_above_title;
			changableBtnsTitleId = R.string.kg_msg_per_changing_changable_buttons_coloros_v3_n_above_title;
			changableBtnsPicId = isDialog ? R.drawable.kg_msg_permission_changing_oppo_v3_dialog
					: R.drawable.kg_msg_permission_changing_oppo_v3;
			break;
		default:
			break;
		}
		return new PermissionInfo(isDialog, pathTitleId, changableBtnsTitleId, changableBtnsPicId);
	}

	/**
	 * 创建一个带更改指引权限条目的view
	 * 
	 * @param context
	 *            上下文
	 * @param permissionInfo
	 *            指引中的文字id、图片id以及是否是dialog版本
	 * 
	 * @return 指引view
	 * */
	public static View createPermissionView(Context context,
			PermissionInfo permissionInfo) {

		// The view is inflated with no parent, so the caller must attach it. The later casts
		// expect the two child views to sit inside a LinearLayout.
		View res = LayoutInflater.from(context).inflate(
				R.layout.kg_msg_permission_changing, null);
		TextView path = (TextView) res.findViewById(R.id.tv_setting_path_title);
		TextView changable_btns = (TextView) res
				.findViewById(R.id.tv_changable_btns_title);
		ImageView changable_btns_pic = (ImageView) res
				.findViewById(R.id.iv_changable_btns);

		// Despite the names, both values hold pixels converted from dp. At density 3, 18dp becomes
		// 54 px and 7dp becomes 21 px.
		int sizeDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				18, context.getResources().getDisplayMetrics());
		int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				7, context.getResources().getDisplayMetrics());
		// Step 1 (the settings path) and step 2 (the buttons to change) each get a numbered icon
		// in front of the title.
		path.setText(buildTitleWithIcon(context, permissionInfo.getPathTitleId(),
				R.drawable.permission_changing_seq_num1, sizeDp, marginDp));
		changable_btns
				.setText(buildTitleWithIcon(context, permissionInfo.getChangableBtnsTitleId(),
						R.drawable.permission_changing_seq_num2, sizeDp, marginDp));

		changable_btns_pic.setImageResource(permissionInfo.getChangableBtnsPicId());
		changable_btns_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		changable_btns_pic.setAdjustViewBounds(true);
		changable_btns_pic.setBackgroundColor(context.getResources()
				.getColor(R.color.transparent));

		// 调整下text以及margin
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		float textsize = 0f;

		if (permissionInfo.isDialog()) {

			// The dialog branch uses a rounded int pixel size. The other branch uses the unrounded
			// float from getDimension.
			textsize = context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.dialog8_body_message);
			path.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			changable_btns.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			int paddingBottom = context.getResources().getDimensionPixelSize(
					R.dimen.dialog8_title_padding_bottom);
			((LinearLayout.LayoutParams) changable_btns.getLayoutParams()).topMargin = paddingBottom
					- (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 7, metric);
			((LinearLayout.LayoutParams) changable_btns_pic.getLayoutParams()).topMargin = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metric);

		} else {
			textsize = context.getResources().getDimension(
					R.dimen.dialog8_body_message);
			path.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			changable_btns.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			((LinearLayout.LayoutParams) changable_btns.getLayoutParams()).topMargin = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);
			((LinearLayout.LayoutParams) changable_btns_pic.getLayoutParams()).topMargin = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metric);
		}

		return res;
	}

	/**
	 * The image span covers character 0 to 1, so the first character of the title string is
	 * replaced by the icon. The title must have at least one character.
	 */
	private static SpannableString buildTitleWithIcon(Context context,
			int titleResId, int numResId, int sizeDp, int marginDp) {
		String res = context.getString(titleResId);
		SpannableString titleSpan = new SpannableString(res);
		// No conversion is done here, because the caller already passes pixel values.
		int sizePx = sizeDp;
		int marginPx = marginDp;
		Bitmap bmp = buildIconBitmap(context, numResId, sizePx, marginPx);
		VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(
				context, bmp);
		titleSpan.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return titleSpan;
	}

	// 构造一张带尾缀空白区域的操作权限icon，便于贴合文字
	private static Bitmap buildIconBitmap(Context context, int resource,
			int sizePx, int marginPx) {

		Bitmap ori_bmp = decodeScaledBitmap(context, resource, sizePx);
		// The canvas is sizePx wide plus the margin and sizePx high. The new ARGB_8888 bitmap
		// starts transparent, so the strip on the right stays empty and works as the gap before
		// the text.
		Bitmap bmp = Bitmap.createBitmap(sizePx + marginPx, sizePx,
				Bitmap.Config.ARGB_8888);

		Canvas cv = null;
		cv = new Canvas(bmp);
		cv.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		Paint paint = new Paint();
		// With SRC_ATOP, the skin's widget colour replaces the icon's colour but keeps its alpha,
		// so only the icon shape is tinted.
		int main_color = SkinEngine.getInstance().getColorByType(
				SkinColorType.COMMON_WIDGET);
		PorterDuffColorFilter filter = new PorterDuffColorFilter(main_color,
				PorterDuff.Mode.SRC_ATOP);
		paint.setColorFilter(filter);
		paint.setAntiAlias(true);
		Matrix matrix = new Matrix();
		// The scale comes from width alone and is applied to both axes. For example, a decoded
		// width of 108 with sizePx 54 gives 0.5. A non-square source then ends up taller or
		// shorter than sizePx.
		float scale = (float) sizePx / ori_bmp.getWidth();
		matrix.postScale(scale, scale);
		cv.drawBitmap(ori_bmp, matrix, paint);
		// The source bitmap has been drawn into bmp and is not used again, so its memory is
		// released right away.
		ori_bmp.recycle();
		return bmp;
	}

	private static Bitmap decodeScaledBitmap(Context context, int resID,
			int sizePx) {

		BitmapFactory.Options options = new BitmapFactory.Options();

		// First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled in and
		// no pixels are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(context.getResources(), resID, options);

		int insampleSize = BitmapUtils3.calculateInSampleSize(options, sizePx, sizePx);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		// If the sample factor would shrink a side below sizePx, it is lowered by one, and only
		// once. For example, 100x100 with sizePx 54 and a factor of 2 gives 50, which is less than
		// 54, so the factor becomes 1 and the full 100 px is decoded.
		if (outWidth / insampleSize < sizePx
				|| outHeight / insampleSize < sizePx) {
			insampleSize = insampleSize - 1;
		}

		options.inSampleSize = insampleSize;

		// Second pass: the resource is decoded for real with the chosen sample size.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(context.getResources(), resID,
				options);
	}

	/**
	 * Uses the same codes as createPermissionInfo. An unmatched code, including 0, opens nothing.
	 */
	public static void openPermissionSettings(Context context,
			int romVersionCode) {

		switch (romVersionCode) {
		// emui3
		case 1:
			openEmui3Settings(context);
			break;
		// emui4 and up
		case 2:
		case 3:
			openEmui4Settings(context);
			break;
		// miui v6
		case 4:
			openMiuiV6Settings(context);
			break;
		// miui v7 and up
		case 5:
		case 7:
			openMiuiV7Settings(context);
			break;
		// coloros 2.1
		case 8:
			openOppoV2Settings(context);
			break;
		// coloros 3.0 and up
		case 9:
		case 10:
			openOppoV3Settings(context);
			break;
		default:
			break;
		}
	}

	private static void openEmui3Settings(Context context) {
		// For EMUI 3.1 only the general settings home is opened, not this app's page.
		openSettingsHome(context);
	}

	private static void openEmui4Settings(Context context) {
		openAppDetails(context);
	}

	private static void openMiuiV6Settings(Context context) {
		openAppDetails(context);
	}

	private static void openMiuiV7Settings(Context context) {
		// An explicit Settings activity is opened, with the app name and package passed as extras.
		// Any exception falls back to the app-details screen.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings",
					"com.android.settings.Settings$NotificationFilterActivity");
			intent.putExtra("appName", context.getString(R.string.app_name));
			intent.putExtra("packageName", context.getPackageName());
			intent.putExtra(":miui:starting_window_label",
					context.getString(R.string.app_name));
			context.startActivity(intent);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logMessage(e.getMessage() + "");
			}
			openAppDetails(context);
		}
	}

	private static void openOppoV2Settings(Context context) {
		openAppDetails(context);
	}

	private static void openOppoV3Settings(Context context) {
		openAppDetails(context);
	}

	/**
	 * Last fallback in the chain. If no settings activity exists, the user gets an error toast
	 * instead of a crash.
	 */
	public static void openSettingsHome(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (DebugLog.isDebug) {
				DebugLog.logMessage(e.getMessage() + "");
			}
			ToastUtils.show(context,
					R.string.kg_msg_per_changing_jump_into_error);
		}
	}

	public static void openAppDetails(Context context) {
		try {

			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// A "package:" URI with this app's package name points the details screen at this app.
			// If that screen is missing, the method falls back to the settings home.
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			intent.setData(uri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (DebugLog.isDebug) {
				DebugLog.logMessage(e.getMessage() + "");
			}
			openSettingsHome(context);
		}
	}

	/**
	 * The ids from createPermissionInfo are 0 when no guide matched, so a positive id means a
	 * guide is available.
	 */
	public static boolean isPositive(int pathTitleId) {
		return pathTitleId > 0;
	}

}
