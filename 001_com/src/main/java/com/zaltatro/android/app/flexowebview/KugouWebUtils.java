package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.hw.app.ui.dialog.music.item.BuySongMenuItem;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;

/**
 * Opens web pages in the app's web screens and handles the urls a web page hands back.
 */
public class KugouWebUtils {

	public static boolean isHttpUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/** Opens the page in its own activity, with the title and url as its arguments. */
	public static void startWebActivity(Context context, String title, String url) {
		startWebActivity(context, title, url, (Boolean) null);
	}

	/** Opens the page in its own activity; canSwipe tells whether a swipe closes it. */
	public static void startWebActivityCanSwipe(Context context, String title, String url, boolean canSwipe) {
		startWebActivity(context, title, url, canSwipe);
	}

	private static void startWebActivity(Context context, String title, String url, Boolean canSwipe) {
		Intent intent = new Intent(context, KGFlexoWebActivity.class);
		intent.putExtra("web_title", title);
		intent.putExtra("web_url", url);
		if (canSwipe != null) {
			intent.putExtra("canSwipe", canSwipe.booleanValue());
		}
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the member pay page, where the user's coupon applies, with the entry's source type,
	 * statistics name (as the title) and source id, as the VIP screens open it.
	 */
	public static void startWebActivity(Context context, int sourceType, String stat, String sourceId) {
		Intent intent = new Intent(context, HiFiVipInfoActivity.class);
		intent.putExtra("canSwipe", false);
		String url = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra(HiFiVipInfoActivity.WEB_URL, url);
		}
		intent.putExtra(HiFiVipInfoActivity.WEB_TITLE, stat);
		intent.putExtra(HiFiVipInfoActivity.SOURCE_TYPE, sourceType);
		intent.putExtra(HiFiVipInfoActivity.WEB_SOURCE_ID, sourceId);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the purchase page (the buy-song page from the config, as the song menu opens it) for the
	 * song or album, with its album audio id, album id and hash in the query where present.
	 */
	public static void startBuyTrack(Context context, FeeSong song) {
		String base = ConfigManager2.getInstance().getString(BuySongMenuItem.BUY_SONG_BASE_URL);
		if (TextUtils.isEmpty(base)) {
			base = "https://activity.example/page/v-1bb9e862/index.html";
		}
		StringBuilder query = new StringBuilder();
		if (song.getAlbumAudioId() > 0) {
			query.append("&album_audio_id=").append(song.getAlbumAudioId());
		}
		if (!TextUtils.isEmpty(song.getAlbumId())) {
			query.append("&album_id=").append(song.getAlbumId());
		}
		if (!TextUtils.isEmpty(song.getHash())) {
			query.append("&hash=").append(song.getHash());
		}
		String url = query.length() == 0 ? base : base + "?" + query.substring(1);
		startWebActivity(context, song.getName(), url);
	}

	/** Opens the page in the web fragment on the main screen. */
	public static void openWebFragment(String title, String url) {
		Bundle args = new Bundle();
		args.putString("web_title", title);
		args.putString("web_url", url);
		FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
	}

	/**
	 * Opens the page in the web fragment on the main screen, carrying the caller's extra
	 * arguments (may be null) and whether a swipe closes the page.
	 */
	public static void openWebFragment(String title, String url, boolean canSwipe, Bundle extras) {
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		args.putString("web_title", title);
		args.putString("web_url", url);
		args.putBoolean("canSwipe", canSwipe);
		FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
	}

	/** tel:, sms: and smsto: links go to the phone's dialer or messaging app. */
	public static boolean handleTelOrSms(AbsBaseFlexoWebFragment fragment, String url) {
		if (TextUtils.isEmpty(url) || fragment.getActivity() == null) {
			return false;
		}
		String lower = url.toLowerCase();
		Intent intent;
		if (lower.startsWith("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		} else if (lower.startsWith("sms:") || lower.startsWith("smsto:")) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		} else {
			return false;
		}
		try {
			fragment.getActivity().startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** The file path behind a file: or content: uri, or null. */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Answers the page later (command 186): calls the page's script function named in "callback"
	 * with the "data" it sent, on the main thread after the bridge call has returned.
	 */
	public static void callJsCallbackAsync(String json, final com.zaltatro.common.web.WebUrlUtils page) {
		final String script = buildJsCallback(json);
		if (script == null || page == null) {
			return;
		}
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				page.loadUrl(script);
			}
		});
	}

	/**
	 * Answers the page now (command 225): calls the page's script function named in "callback"
	 * with the "data" it sent, at once when on the main thread.
	 */
	public static void dispatchJsCallback(String json, final com.zaltatro.common.web.WebUrlUtils page) {
		final String script = buildJsCallback(json);
		if (script == null || page == null) {
			return;
		}
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			page.loadUrl(script);
		} else {
			callJsCallbackAsync(json, page);
		}
	}

	/** "javascript:callback(data)" from the page's {"callback":..., "data":...}; null without a callback. */
	private static String buildJsCallback(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			org.json.JSONObject object = new org.json.JSONObject(json);
			String callback = object.optString("callback");
			if (TextUtils.isEmpty(callback)) {
				return null;
			}
			Object data = object.opt("data");
			String arg = data == null ? "" : (data instanceof String ? org.json.JSONObject.quote((String) data) : data.toString());
			return "javascript:" + callback + "(" + arg + ")";
		} catch (org.json.JSONException e) {
			return null;
		}
	}
}
