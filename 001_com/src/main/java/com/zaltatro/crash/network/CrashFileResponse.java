/*
 * Parses the upload server's reply, taken from the inherited responseString, into the given
 * CrashFileUploadResult. A status of 0 means failure: it carries an error text, which is also
 * logged. Any other status is success and carries the stored filename.
 */
package com.zaltatro.crash.network;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.crash.zip.CrashLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashFileResponse extends AbsResponseCallback<CrashFileUploadResult> {
    @Override
    public void getResponseData(CrashFileUploadResult dataHolder) {
        JSONObject json;
        try {
            // Malformed JSON, or a missing status, error or filename key, ends in the
            // JSONException branch.
            json = new JSONObject(responseString);
            dataHolder.status = json.getInt("status");
            // For example, {"status":0,"error":"x"} fills error, while {"status":1,"filename":"f"}
            // fills fileName.
            if(dataHolder.status == 0) {
                dataHolder.error = json.getString("error");
                CrashLogger.error("vz-CrashFileResponsePackagegetResponseData", "error " + dataHolder.error);
            } else {
                //success
                dataHolder.fileName = json.getString("filename");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures are appended to error, and status is set to 0 (failure).
            dataHolder.status = 0;
            dataHolder.error += e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            dataHolder.error += e.getMessage();
        }
        return;
    }
}
