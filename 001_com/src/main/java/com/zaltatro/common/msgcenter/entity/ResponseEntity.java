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
        // getData() creates data on demand. Once getData() or toString() has run, a status of 1
        // passes here even when no payload arrived.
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

    /**
     * Never returns null.
     */
    public ResponseData getData() {
        if (data == null) {
            data = new ResponseData();
        }
        return data;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", getStatus());
            obj.put("error_code", getErrorCode());
            // The payload must be a JSON object string. The default "" fails to parse, so "data"
            // is left out while status and error_code are still written.
            obj.put("data", new JSONObject(getData().getData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Non-static inner class, so every instance belongs to an outer ResponseEntity. Its getters
     * return "" instead of null.
     */
    public class ResponseData {
        private String message;
        private String data;

        public String getData() {
            if (data == null) {
                data = "";
            }
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMessage() {
            if (message == null) {
                message = "";
            }
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}
