/*
 * Describes a POST that sends one crash zip as the raw request body. The constructor derives query
 * parameters from the file: hash, the MD5 of its content; ext, fixed to zip; and key, an MD5 over
 * hash plus a fixed suffix. getGetRequestParams joins these parameters into the query string.
 * getPostRequestEntity reads the whole file into memory only when the body is requested, so the
 * file must still exist at send time. getUrl prefers the configured CrashServerConfig address over
 * a built-in default.
 */
package com.zaltatro.crash.network;

import android.text.TextUtils;

import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 *  Uploads the crash file to the server.
 */
public class CrashFileUpload implements NetworkRequest2 {
    private String filePath = "";

    /**
     * buildParams works on the File itself, so it does not depend on filePath being set first.
     */
    public CrashFileUpload(File file) {
        buildParams(file);
        this.filePath = file.getAbsolutePath();
    }

    private void buildParams(File file) {
        // On the first build params is still null; clear() only matters if parameters are rebuilt
        // on a live instance.
        if(params == null) {
            params = new Hashtable<String, String>();
        } else {
            params.clear();
        }

        // The hash is the file content's MD5, "" when the file cannot be read; the key is still
        // built from it then.
        String hash = Md5Helper.md5(file);
        String key = new Md5Helper().getMd5(hash + "simpleupload", "UTF-8");
        // "hash" is left out when no hash could be computed.
        if(!TextUtils.isEmpty(hash))
            params.put("hash", hash);
        params.put("ext", "zip");
        params.put("key", key);
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // The body is read at request time. If readBytes yields null, no entity is returned.
        byte[] data = FileUtils.readBytes(filePath);
        if(data != null)
            return new ByteArrayEntity(data);
        return null;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "collectCrashInfo";
    }

    @Override
    public String getUrl() {
        if(!TextUtils.isEmpty(CrashServerConfig.crashFileUploadUrl))
            return CrashServerConfig.crashFileUploadUrl;
        return "http://upload.res.example/fileupload/stream.php";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    /**
     * Assigned in buildParams from the constructor, so it is non-null whenever getGetRequestParams
     * runs.
     */
    private Hashtable<String, String> params;

    @Override
    public String getGetRequestParams() {
        Set<String> sets = params.keySet();
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = sets.iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            // Only values are URL-encoded and keys are written raw. Hashtable order is
            // unspecified, so the output could be key=k&hash=h&ext=zip in any order.
            builder.append(key + "=" + UrlEncodeUtils.urlEncodeWithCharset(params.get(key), "UTF-8"));
            if(iterator.hasNext())
                builder.append("&");
        }
        return builder.toString();
    }
}
