/*
 * Describes one HTTP call for the BaseProtocol network layer: URL, method, headers, and either a
 * form body or a sorted query string. Callers set the URL, config key and headers, then call
 * applyParams. For POST, applyParams turns the params into a UTF-8 form entity. For any other
 * method it stores them in the inherited params map, which getGetRequestParams encodes. getUrl may
 * swap in a URL from ConfigManager2, but only while the static switch is on and a key is set; that
 * switch is shared by every instance.
 */
package com.zaltatro.ktv.framework.common.http;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest extends BaseProtocol {

	/**
	 * 是否可以启用将配置的Url配置项替换当前请求Url地址的功能
	 * 
	 * @param enableConfigUrl
	 *            true 启用 false 不启用
	 */
	public static void setEnableConfigUrl(boolean enableConfigUrl) {
		HttpRequest.enableConfigUrl = enableConfigUrl;
	}

	/**
	 * Static, so setEnableConfigUrl changes URL resolution for all requests, including ones
	 * already built; true by default.
	 */
	private static boolean enableConfigUrl = true;
	private String url = "";
	private String method = "";
	private ConfigKey configKey = null;
	private Header[] headers = null;
	private HttpEntity entity = null;
	
	public HttpRequest() {
		// The no-argument constructor always yields POST, so applyParams builds a form entity.
		method = "POST";
	}

	public HttpRequest(boolean isGet) {
		method = (isGet ? "GET" : "POST");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setConfigKey(ConfigKey configKey) {
		this.configKey = configKey;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
	public void setParams(Hashtable<String, Object> param) {
		super.setParams(param);
	}

	/**
	 * POST replaces any entity set earlier with a freshly encoded one; any other method leaves the
	 * entity untouched and stores params for the query string.
	 */
	public void applyParams(Hashtable<String, Object> params) {
		if ("POST".equalsIgnoreCase(method)) {
			entity = buildFormEntity(params);
		} else {
			setParams(params);
		}
	}

	private HttpEntity buildFormEntity(Hashtable<String, Object> params) {
		HttpEntity entity = null;
		// size() is never negative, so only a null map skips encoding; null comes back then, or
		// when encoding throws.
		if (params != null && params.size() >= 0) {
			try {
				List<BasicNameValuePair> list = toNameValuePairs(params);
				entity = new UrlEncodedFormEntity(list, "UTF-8");
			} catch (Exception e) {
			}
		}
		return entity;
	}

	private ArrayList<BasicNameValuePair> toNameValuePairs(
			Hashtable<String, Object> params) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (String key : params.keySet()) {
			Object obj = params.get(key);
			list.add(new BasicNameValuePair(key, obj.toString()));
		}
		return list;
	}

	@Override
	public String getUrl() {
		String urltemp = this.url;
		if (enableConfigUrl && configKey != null) {
			// 统一配置中该 key 的地址非空时替换传入的 url
			String configTest = ConfigManager2.getInstance().getString(
					configKey);
			if (!TextUtils.isEmpty(configTest))
				urltemp = configTest;
		}
		return urltemp;
	}

	@Override
	public String getRequestModuleName() {
		return "";
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Header[] getHeaders() {
		// Headers passed to setHeaders win, even an empty array; only null falls back to
		// BaseProtocol's headers.
		if (headers != null)
			return headers;
		return super.getHeaders();
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return entity;
	}

	@Override
	public String getGetRequestParams() {
		// Only null params give ""; an empty map reaches format with an empty list, which also
		// yields "".
		if (this.params == null || this.params.size() < 0)
			return "";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		Set<String> set = this.params.keySet();
		// 按照字母升序排序
		TreeSet<String> treeSet = new TreeSet<String>(set);
		for (String key : treeSet) {
			params.add(new BasicNameValuePair(key, this.params.get(
					key).toString()));
		}
		// Pairs are joined with "&" and form-encoded in UTF-8, e.g. {q="a b", k=1} gives
		// "k=1&q=a+b".
		return URLEncodedUtils.format(params, "UTF-8");
	}
	
}
