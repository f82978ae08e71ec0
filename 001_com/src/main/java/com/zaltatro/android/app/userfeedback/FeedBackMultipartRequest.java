/*
 * Builds a POST request that sends the feedback fields in params as UTF-8 text parts of a
 * multipart body, plus an optional file part. The url field holds the path of that file, not the
 * request address; getUrl takes the endpoint from ConfigManager2 and appends a fixed command
 * parameter.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.FileHelper2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FeedBackMultipartRequest implements NetworkRequest2 {

	/**
	 * Form fields sent as text parts; each key becomes one part with the same name.
	 */
	private Hashtable<String, String> params;

	/**
	 * Local file path read by getPostRequestEntity; setUrl replaces it.
	 */
	protected String url = CommonConstants.FEEDBACK_ATTACHMENT_PATH;

	public FeedBackMultipartRequest(Hashtable<String, String> params) {
		this.params = params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		MultipartEntity mEntity = new MultipartEntity();
			// A value whose charset or encoding step throws is dropped with a printed stack trace,
			// and the loop goes on with the remaining keys.
			for (String key : this.params.keySet()) {
				try {
					mEntity.addPart(key,
							new StringBody(this.params.get(key), Charset
									.forName("UTF-8")));
				} catch (IllegalCharsetNameException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// attach the file only if it is at most 2 MB
			File file = new FileHelper2(this.url);
			// A missing file, or one larger than 2,097,152 bytes, just leaves the attachment out;
			// the request still carries the text parts.
			if (file.exists() && file.length() <= 2 * 1024 * 1024) {
				FileBody body = new FileBody(file);
				mEntity.addPart("attachment", body);
			}
		
		return mEntity;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(AppConfigKeys.listenUtilmoduleUrlFeedback)+"?cmd=517";	
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public String getRequestModuleName() {
		return "Feedback";
	}

	@Override
	public String getGetRequestParams() {
		return "";
	}

	@Override
	public Header[] getHeaders() {
		return null;
	}

}
