/*
 * Models a file-upload response: a status, an error code and a data object holding the stored
 * file's url and name. isSuccess needs status 1 and a data object, but getData creates an empty
 * one on first call. After getData or toString has run, isSuccess therefore depends on status
 * alone.
 */
package com.zaltatro.common.msgcenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntity {
    private int status;
    private int errorCode;

    private ResponseData data;

    /**
     * 判断是否成功
     */
    public boolean isSuccess() {
        return status == 1 && data != null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ResponseData getData() {
        if (data == null) {
            // The inner class is non-static, so this instance is bound to the current
            // ResponseEntity.
            data = new ResponseData();
        }
        return data;
    }

    @Override
    public String toString() {
        // Serialises back to JSON with keys status, error_code and a data object with fileurl and
        // filename. Unset strings come out as "" through the inner getters, and toString also
        // creates data if it was missing.
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", getStatus());
            obj.put("error_code", getErrorCode());
            JSONObject data = new JSONObject();
            data.put("fileurl", getData().getFileUrl());
            data.put("filename", getData().getFileName());
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The upload payload: where the file now lives and its stored name. Non-static inner class,
     * so every instance belongs to an outer ResponseEntity. Its getters return "" instead of
     * null.
     */
    public class ResponseData {
        private String fileUrl;
        private String fileName;

        public String getFileUrl() {
            if (fileUrl == null) {
                fileUrl = "";
            }
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileName() {
            if (fileName == null) {
                fileName = "";
            }
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

}
