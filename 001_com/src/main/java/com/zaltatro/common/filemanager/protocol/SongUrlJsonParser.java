/*
 * Parses a song URL response body into a CommNetSongUrlInfo and records on the result the raw
 * body, an error code and, when the info reports itself valid, the info itself. The constructor
 * flag decides whether "url" is read as one string or as an array of a main URL plus backups. A
 * "backupUrl" array, the "status"/"error" pair and optional size, bitrate, extension and expiry
 * fields are applied after that.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongUrlJsonParser extends AbsResponseCallback<SongUrlResult> {
    /**
     * Set once at construction: true reads "url" as an array, false as a single string.
     */
    private boolean isArray;

    public SongUrlJsonParser(boolean isArray) {
        this.isArray = isArray;
    }

    @Override
    public void getResponseData(SongUrlResult objResult) {
        try {
            // The raw body is stored before any parsing, so it is kept even when a later step
            // throws and the outer catch ends parsing.
            objResult.setResponseBody(responseString);
            JSONObject json = new JSONObject(responseString);
            CommNetSongUrlInfo songUrlInfo = new CommNetSongUrlInfo();
            if (!this.isArray) {
                if (json.has("url") && json.getString("url") != null) {
                    // Every backslash character is removed from the URL string.
                    songUrlInfo.setUrl(json.getString("url").replace("\\", ""));
                }
            } else if (json.has("url") && json.getJSONArray("url") != null) {
                // First entry is the main URL, the rest are backups
                JSONArray jArrUrls = json.getJSONArray("url");
                if (jArrUrls.length() > 0) {
                    songUrlInfo.setUrl(jArrUrls.getString(0).replace("\\", ""));
                    // The first entry is taken as the main URL, so capacity is length minus one;
                    // for example, 3 entries give 1 main URL and 2 backups.
                    ArrayList<String> urlBakArrList = new ArrayList<>(jArrUrls.length() - 1);
                    for (int i = 1; i < jArrUrls.length(); i++) {
                        urlBakArrList.add(jArrUrls.getString(i).replace("\\", ""));
                    }
                    songUrlInfo.setBackupUrls(urlBakArrList);
                } else {
                    // An empty array leaves an empty URL and no backups, which leads to error code
                    // 8 below when status is present and not "0".
                    songUrlInfo.setUrl("");
                    songUrlInfo.setBackupUrls(new ArrayList<>());
                }
            }
            // A "backupUrl" array replaces any backups taken from the "url" array; a failure here
            // is caught locally, so parsing of the other fields continues.
            if (json.has("backupUrl")) {
                try {
                    JSONArray jArrUrls2 = json.getJSONArray("backupUrl");
                    ArrayList<String> urlBakArrList2 = new ArrayList<>(jArrUrls2.length());
                    for (int i2 = 0; i2 < jArrUrls2.length(); i2++) {
                        urlBakArrList2.add(jArrUrls2.getString(i2).replace("\\", ""));
                    }
                    songUrlInfo.setBackupUrls(urlBakArrList2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Error codes: status "0" maps the error text to 5 (hash or file not found), 20 (M4a),
            // 22 (bad key), or 9 for other or missing text; a missing status gives 9; any other
            // status gives 8 only when there is neither a URL nor a backup, and otherwise sets no
            // code.
            if (json.has("status") && "0".equals(json.getString("status"))) {
                if (json.has("error")) {
                    String errorMsg = json.getString("error");
                    objResult.setErrorMessage(errorMsg);
                    if ("Hash not found".equalsIgnoreCase(errorMsg) || "File not found".equalsIgnoreCase(errorMsg)) {
                        objResult.setErrorCode(5);
                    } else if ("M4a not found".equalsIgnoreCase(errorMsg)) {
                        objResult.setErrorCode(20);
                    } else if ("Bad key".equalsIgnoreCase(errorMsg)) {
                        objResult.setErrorCode(22);
                    } else {
                        objResult.setErrorCode(9);
                    }
                } else {
                    objResult.setErrorCode(9);
                }
            } else if (!json.has("status")) {
                objResult.setErrorCode(9);
            } else if (TextUtils.isEmpty(songUrlInfo.getUrl()) && (songUrlInfo.getBackupUrls() == null || songUrlInfo.getBackupUrls().size() == 0)) {
                objResult.setErrorCode(8);
            }
            // In org.json, getString throws when the key is missing, and parseInt throws on
            // non-numbers. So fileSize, bitRate, extName and timeLength are read only when present,
            // and must then parse before songUrlInfo can be stored.
            if (json.has("fileSize")) {
                songUrlInfo.setSize(Integer.parseInt(json.getString("fileSize")));
            }
            if (json.has("bitRate")) {
                songUrlInfo.setBitrate(Integer.parseInt(json.getString("bitRate")));
            }
            if (json.has("extName")) {
                songUrlInfo.setFileExt(json.getString("extName"));
            }
            if (json.has("timeLength")) {
                // timeLength is in seconds and is stored in milliseconds; for example, 600 becomes
                // 600000.
                long expireTime = json.getLong("timeLength") * 1000;
                songUrlInfo.setExpireTime(expireTime);
            }
            // When isValid() is false, the result keeps only its body and error code, with no URL
            // info.
            if (songUrlInfo.isValid()) {
                objResult.setSongUrlInfo(songUrlInfo);
            }
        } catch (Exception e2) {
        }
    }
}
