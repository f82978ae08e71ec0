/*
 * Describes the lyric error upload as a POST request. Each form field becomes a UTF-8 multipart
 * text part, and an "upfile" part is added when filePath names an existing file. The target URL is
 * read from configuration under listenStatsmoduleUrlExceptionupload, the same key that
 * LyricErrorReporter passes to CsccConfig.
 */
package com.zaltatro.framework.statistics.report;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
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

class LyricUploadRequest implements NetworkRequest2 {
    /**
     * Holds the caller's table itself, so later changes to it show up in the entity.
     */
    private Hashtable<String, String> formFields;
    private String filePath;
    public LyricUploadRequest(Hashtable<String, String> params, String filePath) {
        formFields = params;
		this.filePath = filePath;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        MultipartEntity entity = new MultipartEntity();
        // Hashtable iteration order is unspecified, so part order may vary between calls. A field
        // whose part cannot be built is skipped, and the rest are still added.
        for (String key : formFields.keySet()) {
            try {
                StringBody body = new StringBody(formFields.get(key), Charset.forName("UTF-8"));
                entity.addPart(key, body);
            } catch (IllegalCharsetNameException e) {
                e.printStackTrace();
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A missing file is not an error; the request goes out with form fields only.
        File zipFile = new FileHelper2(filePath);
        if (zipFile.exists()) {
            entity.addPart("upfile", new FileBody(zipFile));
        }
        return entity;
    }

    @Override
    public String getUrl() {
        // Resolved on every call, so a configuration change takes effect on the next upload.
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "exception";
    }

    @Override
    public String getGetRequestParams() {
        // All data travels in the POST body: there are no query parameters and no extra headers.
        return "";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

	public ConfigKey getConfigKey() {
		return AppConfigKeys.listenStatsmoduleUrlExceptionupload;
	}
}
