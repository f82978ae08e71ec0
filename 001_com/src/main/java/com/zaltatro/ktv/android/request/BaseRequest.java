package com.zaltatro.ktv.android.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReportHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.util.ParamUtil;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.common.dialog.DialogHelper;
import com.zaltatro.ktv.android.common.misc.FragmentUtil;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.framework.common.http.HttpRequest;
import com.zaltatro.ktv.framework.common.http.RequestSender;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.ktv.framework.common.util.SignUtil;
import com.zaltatro.ktv.framework.common.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
	// 时间差,毫秒,用于与服务器的时间同步
	public static long timeOffset = 0;

	protected static final ExecutorService executor = Executors.newFixedThreadPool(30);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected RequestSender httpClient = null;

	protected Context context = null;

	protected String url;
	protected ResultListener<?> callback = null;

	protected volatile Map<String, Object> params = java.util.Collections.synchronizedMap(new TreeMap<String, Object>());

	protected TreeMap<String, Object> backupParams = new TreeMap<String, Object>();

	// 为true时，断网、仅wifi联网、请求地址异常时静默返回，不回调错误，
	// 也不弹出服务停止提示和登录页面
	private boolean allowCacheOnError = false;

	private ConfigKey configKey;

	protected boolean getAllowCacheOnError() {
		return allowCacheOnError;
	}

	public void setAllowCacheOnError(boolean allowCacheOnError) {
		this.allowCacheOnError = allowCacheOnError;
	}

	private static DiskCache diskCache = null;
	private static File cacheDir = null;
	private static int appVersion = 1;

	private static Dialog bannedDialog;

	@SuppressWarnings({ "deprecation", "unchecked" })
	public BaseRequest(Context context) {
		this.context = context;
		if (httpClient == null) {
			httpClient = new RequestSender();
			int timeout = 20 * 1000;
			httpClient.setTimeout(timeout);
		}
        HttpRequest.setEnableConfigUrl(KtvUrlBuilder.isProduction());
		synchronized (BaseRequest.class) {
			if (diskCache == null) {
				appVersion = DeviceUtils.getAppVersionCode(context);
				cacheDir = StorageUtils.getDiskFilesDir(context, "kugou_ktv_protocol", appVersion + "");
				if (cacheDir == null) {
					return;
				}

				if (!cacheDir.exists()) {
					if (cacheDir.getParentFile().exists()) {
						FileUtils.deleteFile(cacheDir.getParentFile().getPath());
					}
					cacheDir.mkdirs();
				} else {
					if (cacheDir.isFile()) {
						FileUtils.clearFile(cacheDir, 3);
					}
					cacheDir.mkdirs();
				}

				try {
					diskCache = DiskCache.open(cacheDir, appVersion, 15 * 1024 * 1024);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 设置响应的回调
	 */
	public void setCallback(ResultListener<?> callback) {
		this.callback = callback;
	}

	protected void execute3(final ConfigKey configKey, final String url, ResultListener<?> callback) {
		executeRequest(configKey, url, false, callback);
	}

	protected void executeRequest(final ConfigKey configKey, final String url, final boolean readCache,
			final ResultListener<?> callback) {
		this.configKey = configKey;
		if (callback != null) {
			this.callback = callback;
		}
		this.url = url.trim();
		
		if(checkRequestValid(this.url)){
			return;
		}
		backupParams.clear();
		backupParams.putAll(params);
		runRequestTask(configKey, this.url, readCache);
		
	}

	private boolean checkRequestValid(String url){
		if (!DeviceUtils.isNetworkConnected(context)) {
			// 无网络
			if (getAllowCacheOnError()) {
				return true;
			}
			notifyError(-11, context.getString(R.string.ktv_no_network), ErrorType.client, 0);
			return true;
		}

		if (!UserVipHelper.isServiceFlag() && Looper.getMainLooper() == Looper.myLooper()) {
			// 仅wifi联网
			if (getAllowCacheOnError()) {
				return true;
			}

			if (allowWifiPrompt() && context instanceof Activity) {
				DisplayUtils.openNetworkSettings(context);
			}
			notifyError(-12, "您开启了仅wifi联网，请在wifi环境下使用网络功能", ErrorType.client, 0);
			return true;
		}

		if (DebugLog.enabled) {
			DebugLog.debug("[request]: " + url);
		}

		if (!URLUtil.isValidUrl(url)) {
			if (getAllowCacheOnError()) {
				return true;
			}
			notifyError(-13, "请求地址异常", ErrorType.client, 0);
			return true;
		}
		return false;
	}
	private void runRequestTask(final ConfigKey configKey, final String url, final boolean readCache){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				String cacheKey = null;
				if (readCache || useCacheFirst()) {
					cacheKey = buildCacheKey(configKey.value, params);
				}
				if (readCache) {
					readCacheOrFetch(configKey, url, cacheKey);
				} else {
					fetchFromNetwork(configKey, url, cacheKey);
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						clearParams();
					}
				});
			}
		});
	}
	private void readCacheOrFetch(final ConfigKey configKey, final String url, final String cacheKey) {
		final DiskCache.CacheEntry entry = getCachedEntry(getCacheDirPath(), cacheKey);
		//满足两个条件直接读缓存
		// 1：有缓存 2：缓存未过期
		if (entry != null && !TextUtils.isEmpty(entry.content) && entry.lastModified > (System.currentTimeMillis() - getCacheTimeout())) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.deliverContent(entry.content, true);
				}
			});
		} else {
			fetchFromNetwork(configKey, url, cacheKey);
		}
	}

	protected void loadCached(ConfigKey configKey) {
		loadCachedData(configKey, false);
	}

	protected void loadCachedData(final ConfigKey configKey, final boolean forceCache) {
		this.configKey = configKey;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Integer, Integer, String>(){
					@Override
					protected String doInBackground(Integer... params) {
						String localUrl = buildCacheKey(configKey.value, BaseRequest.this.params);
						if(BaseRequest.this.params.isEmpty()) {
							localUrl = buildCacheKey(configKey.value, backupParams);
						}
						DiskCache.CacheEntry entry = getCachedEntry(getCacheDirPath(), localUrl);
						if (entry != null && !TextUtils.isEmpty(entry.content)) {
							if (forceCache || getCacheTimeout() == 0 || entry.lastModified > (System.currentTimeMillis() - getCacheTimeout())) {
								return entry.content;
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (TextUtils.isEmpty(result)) {
							notifyError(-14, "请求服务器失败，请重试一下吧", ErrorType.cache, 0);
						} else {
							callback.deliverContent(result, true);
						}
					}
				}.execute(new Integer[]{0});
			}
		});
	}

	private void fetchFromNetwork(final ConfigKey key, final String url, final String cacheKey) {
		if (isCdnUrl(url)) {
			httpClient.setHeaders(new Header[] {});
			httpClient.requestWithParams(key, url, buildHashtableParams(), new HttpResponseHandler(cacheKey));
		} else {
			httpClient.setHeaders(buildPidHeaders());
			httpClient.requestWithEntity(key, url, buildRequestEntity(), new HttpResponseHandler(cacheKey));
		}
	}

	protected Header[] buildPidHeaders() {
		Header[] headers = null;
        long firstPid = StringUtil.getFirstPositive();
		if (firstPid > 0) {
            headers = new Header[]{
                    new BasicHeader("pid", String.valueOf(firstPid))};
		} else {
			headers = new Header[]{};
		}
		return headers;
	}

	protected boolean useCacheFirst() {
		return false;
	}

	protected boolean useCacheFallback(){
		return false;
	}

	protected boolean allowEmptyData() {
		return true;
	}

	protected boolean allowWifiPrompt() {
		return true;
	}

	protected long getCacheTimeout() {
		return Long.MAX_VALUE;
	}
	protected boolean clearCacheOnSuccess() {
		return false;
	}

	public void clearParams() {
		params.clear();
	}

	protected synchronized String buildCacheKey(String configKeyValue, Map<String, Object> params) {
		String cacheKey;
        String paramsString = (params == null || params.isEmpty()) ? "" : params.toString();
        cacheKey = configKeyValue + "@" + paramsString;
		if (DebugLog.enabled) {
			DebugLog.log("cacheKey:" + cacheKey);
		}
		return SignUtil.digestString(cacheKey);
	}

	protected Map<String, Object> getCacheParams() {
		return null;
	}

	protected HttpEntity buildRequestEntity() {
		int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
		String token = UserVipHelper.getTokenOrCloud();
		String uuid = CommonSettingPrefs.getInstance().getUuid();
		params.put("appid", appId);
		params.put("token", token);
		params.put("pid",StringUtil.getFirstPositive());
		params.put("version", String.valueOf(DeviceUtils.getDeviceCode(context)));
		params.put("platform", 1);
		params.put("device", uuid);
		params.put("times", System.currentTimeMillis() + timeOffset);
		params.put("channel", DisplayUtils.getChannelId(context));
		params.put("device2", new Md5Helper().hashString(DeviceUtils.getDeviceMacId(context), "utf-8"));
		params.put("sign", SignUtil.signParams(params));
		return toFormEntity(params);
	}

	protected Hashtable<String, Object> buildHashtableParams() {
		params.put("version", String.valueOf(DeviceUtils.getDeviceCode(context)));
		params.put("platform", 1);
		Hashtable<String, Object> htParams = new Hashtable<String, Object>();
		synchronized (params) {
			params.put("sign", SignUtil.signParamsDigest(params));
			for(String key: params.keySet()){
				htParams.put(key, String.valueOf(params.get(key)));
			}
		}
		return htParams;
	}

	class HttpResponseHandler implements RequestSender.ResponseCallback{

		private String cacheKey;

		HttpResponseHandler(String cacheKey){
			this.cacheKey = cacheKey;
		}

		@Override
		public void onSuccess(int statusCode, byte[] body) {
			if (DebugLog.enabled) {
				DebugLog.debug("[" + url + "][response statusCode]: " + statusCode);
			}
			if ((statusCode == 200 || statusCode == 206) && body != null && body.length > 0){
				handleResponse(body, cacheKey);
			}
			else {
				ApmReportHelper.reportE3(getApmEnum(), getApmKey(), statusCode, isApmEnabled());
				if(isSecondaryApmRequired()) {
					ApmReportHelper.reportE3(getSecondaryApmEnum(), getSecondaryApmKey(), statusCode, isSecondaryApmEnabled());
				}

				notifyError(-14, "status:" + statusCode, ErrorType.server, statusCode);
			}
		}

		@Override
		public void onFailure(int statusCode, String error) {
			if (DebugLog.enabled) {
				DebugLog.debug("[" + url + "][response fail]: status: " + statusCode + ", err: " + error);
			}
			reportError(statusCode);

			if (statusCode == 1000005
					|| statusCode == 1000006) {
				notifyError(-14, error, ErrorType.network, statusCode);
			} else {
				notifyError(-14, error, ErrorType.server, statusCode);
			}
		}
	}
	
	/**
	 * c台请求通用解析服务起返回的数据
	 * */
	protected void handleResponse(byte[] body, String cacheKey) {
		try {
			String content = new String(body, "UTF-8");
			if (DebugLog.enabled) {
				DebugLog.debug("[" + url + "][response content]: " + content);
			}
			JSONObject jsonSMessage = new JSONObject(content);
			int code = jsonSMessage.getInt("code");
			if (code == 8) {
				syncServerTime(jsonSMessage);
				return;
			}

			if (code == 0) {
				String data = jsonSMessage.getString("data");
				if(callback != null) {
					callback.deliverContent(data, false);
				}
				if (!TextUtils.isEmpty(cacheKey)) {
					if ("{}".equals(data) && !allowEmptyData()) {
						return;
					}
					if (clearCacheOnSuccess() && getCacheDirName() != null) {
						FileUtils.deleteDirectory(cacheDir.getPath() + File.separator + getCacheDirName());
					}
					putCache(getCacheDirPath(), cacheKey, data);
				}
			} else {
				String msg = jsonSMessage.getString("msg");
				msg = ErrorMessages.errorMessage(code, msg);

				if (code == 91) {
					showToast(msg);

				} else if (code == 1) {
					msg = "登录信息失效了，请重新登录吧";
					handleLoginExpired();

				} else if (code == 101) {
					showBannedDialog(msg);
				}

				HashSet codeSet = getErrorCodeSet();
				if (codeSet == null || !codeSet.contains(code)) {
					ApmReportHelper.reportE2(getApmEnum(), getApmKey(), code, isApmEnabled());
					if(isSecondaryApmRequired()) {
						ApmReportHelper.reportE2(getSecondaryApmEnum(), getSecondaryApmKey(), code, isSecondaryApmEnabled());
					}
				}
				notifyError(code, msg, ErrorType.protocol, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DebugLog.enabled) {
				DebugLog.debug("parse SMessage fail: " + e.getMessage());
			}
			notifyError(-15, "", ErrorType.server, 0);
		} catch (OutOfMemoryError e) {
			notifyError(-15, "", ErrorType.protocol, 0);
		}

	}

	protected HashSet getErrorCodeSet() {
		return null;
	}

	private void showBannedDialog(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "由于您存在违规行为，账号已被封。如有疑问请联系客服。";
		}
		if (bannedDialog == null || !bannedDialog.isShowing()) {
			if (context instanceof Activity) {
				bannedDialog = DialogHelper.showConfirmDialog(context, msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	private void showToast(String msg) {
		if(getAllowCacheOnError()){
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			msg = context.getString(R.string.ktv_common_service_stop);
		}
		ToastUtils.show(context, msg);
	}

	private void handleLoginExpired() {
		KtvUserSession.logout();

		if (getAllowCacheOnError()) {
			return;
		}
		if (!FragmentUtil.isKtvFragmentActive()) {
			return;
		}

		LoginHelper.launchLogin(context);
	}

	private void syncServerTime(JSONObject json) throws JSONException {
		long serverTime = parseTime(json.getString("times"));
		timeOffset = serverTime - System.currentTimeMillis();
		params.putAll(backupParams);
		execute3(configKey, url, callback);
	}

	private void notifyError(int errorCode, String err, ErrorType errorType, int status) {
		if (callback == null) {
			return;
		}
		if(useCacheFallback() && errorType != ErrorType.cache){
			loadCached(configKey);
		} else {
			if (TextUtils.isEmpty(err)) {
				err = "请求服务器失败，请重试一下吧";
			}
			if (callback.getStatusCode() == 0) {
				callback.onError(errorCode, err, errorType);
			} else {
				callback.deliverError(errorCode, err, errorType, status);
			}
		}
	}

	public static HttpEntity toFormEntity(Map<String, Object> params) {
		HttpEntity entity = null;
		if (params != null && params.size() >= 0) {
			try {
				entity = new UrlEncodedFormEntity(ParamUtil.toNameValuePairs(params), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	public void putParam(String name, Object value) {
		if (TextUtils.isEmpty(name) || value == null) {
			return;
		}
		params.put(name, value);
	}
	public void putListParam(String name, List value) {
		if (TextUtils.isEmpty(name) || CollectionUtils.isEmpty(value)) {
			return;
		}
		String val = StringUtil.joinList(value, String.valueOf('\u0007'));
		params.put(name, val);
	}

	protected boolean isCdnUrl(String url) {
		return !TextUtils.isEmpty(url) && url.contains("/cdn/");
	}

	private long parseTime(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
		}
		return System.currentTimeMillis();
	}

	private String getCacheDirName() {
		String cacheDir = null;
		Map<String, Object> cachedParams = getCacheParams();
		String cachedParamsString = (cachedParams == null || cachedParams.isEmpty()) ? "" : cachedParams.toString();
		String name = configKey.value + "@" + cachedParamsString;
		if (DebugLog.enabled) {
			DebugLog.log("cacheDirByConfigKey:" + name);
		}
		cacheDir = SignUtil.digestString(name);
		return cacheDir;
	}

	private String getCacheDirPath() {
		return File.separator + getCacheDirName();

	}
	public static DiskCache.CacheEntry getCachedEntry(String cacheDir, String cacheKey) {
		if (diskCache == null) {
			return null;
		}

		DiskCache.CacheEntry entry = diskCache.get(cacheDir, cacheKey);
		return entry;
	}

	public static void putCache(String cacheDir, String cacheKey, String content) {
		if (diskCache == null || TextUtils.isEmpty(content)) {
			return;
		}

		diskCache.put(cacheDir, cacheKey, content);
	}

	protected void reportError(int status) {
		switch (status) {
		case 1000404:
		case 1000502:
		case 1000302:
		case 1000303:
		case 1000304:
		case 1000307:
		case 1000400:
		case 1000401:
		case 1000403:
		case 1000407:
		case 1000503:
			ApmReportHelper.reportE3(getApmEnum(), getApmKey(), status - 1000000, isApmEnabled());
			if(isSecondaryApmRequired()) {
				ApmReportHelper.reportE3(getSecondaryApmEnum(), getSecondaryApmKey(), status - 1000000, isSecondaryApmEnabled());
			}

			return;
		}

		ApmReportHelper.reportPositionE1(getApmEnum(), getApmKey(), status, isApmEnabled());
		if(isSecondaryApmRequired()) {
			ApmReportHelper.reportPositionE1(getSecondaryApmEnum(), getSecondaryApmKey(), status, isSecondaryApmEnabled());
		}
	}

	protected ApmDataEnum getApmEnum() {
		return null;
	}

	protected String getApmKey() {
		return "00";
	}

	protected boolean isApmEnabled() {
		return true;
	}

	protected ApmDataEnum getSecondaryApmEnum(){
		return null;
	}

	protected String getSecondaryApmKey(){
		return "00";
	}

	protected boolean isSecondaryApmEnabled() {
		return true;
	}

	protected boolean isSecondaryApmRequired() {
		return false;
	}
}
