package com.zaltatro.android.app.msgchat.parser;

import com.zaltatro.common.msgcenter.commonui.bean.MsgContentBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a picture message: the local file it was sent from ("locPath", kept by the sender
 * after the upload), the uploaded file's address ("url") and, for pictures that name their stored
 * file, its key and name ("filekey", "filename"). Like the sender, it reads "locPath" and "url" at
 * the top level or inside "data".
 */
public class ImageMsg extends MsgContentBase {

    private String localPath;
    private String url;
    private String fileKey;
    private String fileName;

    public ImageMsg(String content) {
        super(content);
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.optJSONObject("data");
            localPath = read(json, data, "locPath");
            url = read(json, data, "url");
            fileKey = read(json, data, "filekey");
            fileName = read(json, data, "filename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String read(JSONObject json, JSONObject data, String key) {
        String value = json.optString(key);
        if (value.length() == 0 && data != null) {
            value = data.optString(key);
        }
        return value;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean hasFileName() {
        return fileName != null && fileName.length() > 0;
    }
}
