/*
 * Turns the JSON reply to a song-url request into a SongUrlResult. It always stores the raw body
 * first, then reads status. Status 0 maps the server's error fields to one of the result's error
 * codes. Status 1 pulls an address, size and extension from the data object into a
 * CommNetSongUrlInfo. The info is attached only when an address was found. Any parse failure is
 * printed and leaves the result only partly filled.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.ResponseTypeChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 网络获取音乐下载地址回应包头
 */
public class CloudSongUrlResponsePackage extends AbsResponseCallback<SongUrlResult> {

    @Override
    public void getResponseData(SongUrlResult result) {
        try {

            // With no body the result is left as it was, without even an error code.
            if (responseString == null) {
                return;
            }
            result.setResponseBody(responseString);
            JSONObject jsonObj = new JSONObject(responseString);
            // getInt throws when status is missing or not a number; the catch below then leaves
            // only the body set on the result.
            int state = jsonObj.getInt("status");
            CommNetSongUrlInfo m_songUrlInfo = new CommNetSongUrlInfo();
            if (state == 0) {
                int errcode = 0;
                // Two separate fields are read: error_code picks the category, while errcode only
                // counts in the last branch, so error_code 82007 gives 5, and error_code 0 with
                // errcode 20028 gives 20028.
                int errCode = jsonObj.optInt("error_code", 0);
                try {
                    errcode = jsonObj.getInt("errcode");
                } catch (Exception e) {
                    // 没有 errcode 字段时保持 0
                }
                if (errCode == CloudErrorCode.FileNotExist || errCode == CloudErrorCode.FileNotExistInUser) {
                    //文件不存在
                    result.setErrorCode(5);
                } else if (errCode == CloudErrorCode.TrackerKeyQueryGSFail || errCode == CloudErrorCode.CDNKeyQueryGSFail
                        || errCode == CloudErrorCode.TokenCheckInterfaceFail || errCode == CloudErrorCode.CheckFileExistInUserFail) {
                    result.setErrorCode(23);
                } else if (errCode == CloudErrorCode.RequestMethodError || errCode == CloudErrorCode.HttpHEADError || errCode == CloudErrorCode.UrlParamsError) {
                    result.setErrorCode(6);
                } else {
                    // Any other error_code lands here, including SignCalcError and TokenCheckFail,
                    // which no branch above names, so they end as 9 unless errcode is 20028.
                    if (errcode == 20028) {
                        result.setErrorCode(20028);
                    } else {
                        result.setErrorCode(9);
                    }
                }
            } else if (state == 1) {
                JSONObject songDataArray = jsonObj.optJSONObject("data");
                if (songDataArray != null) {
                    String url = songDataArray.optString("url");
                    String backupUrl = songDataArray.optString("backup_url");
                    // url wins over backup_url; when both are empty the file name is set to "", so
                    // the check at the end does not attach the info.
                    if (!TextUtils.isEmpty(url)) {
                        m_songUrlInfo.setFileName(url);
                    } else if (!TextUtils.isEmpty(backupUrl)) {
                        m_songUrlInfo.setFileName(backupUrl);
                    } else {
                        m_songUrlInfo.setFileName("");
                        result.setErrorMessage("empty url and backup_url");
                        result.setErrorCode(8);
                    }
                    if (songDataArray.has("fileSize"))
                    {
                        // fileSize arrives as a string; a non-numeric value makes parseInt throw,
                        // which skips attaching the info and sets no error code.
                        m_songUrlInfo.setSize(Integer.parseInt(songDataArray.getString("fileSize")));
                    }
                    if (songDataArray.has("extName"))
                    {
                        m_songUrlInfo.setUrl(songDataArray.getString("extName"));

                    }

                } else {
                    result.setErrorMessage("no data");
                    result.setErrorCode(8);
                }
            } else {
                result.setErrorMessage("unknown error");
                result.setErrorCode(13);
            }
            // Every error branch leaves the file name empty, so the result's song url info is set
            // only on a usable answer.
            if (!TextUtils.isEmpty(m_songUrlInfo.getFileName())) {
                result.setSongUrlInfo(m_songUrlInfo);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    /**
     * SOURCE retention drops the annotation itself after compiling, but its int constants stay
     * usable as plain values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudErrorCode {
        int RequestMethodError = 82001;
        int HttpHEADError = 82002;
        int UrlParamsError = 82003;
        int TrackerKeyQueryGSFail = 82004;
        int CDNKeyQueryGSFail = 82005;
        int SignCalcError = 82006;
        int FileNotExist = 82007;
        int TokenCheckInterfaceFail = 82008;
        int TokenCheckFail = 82009;
        int CheckFileExistInUserFail = 82010;
        int FileNotExistInUser = 82011;
    }

}
