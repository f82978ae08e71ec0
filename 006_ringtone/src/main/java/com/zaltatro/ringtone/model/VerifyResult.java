package com.zaltatro.ringtone.model;

/** Reply of a phone number check: success, the server's code, and the token that binds the number. */
public class VerifyResult {
    private boolean success;
    private String code;
    private String data;
    private String bindToken;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The reply's data as text; null when the reply had none. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBindToken() {
        return bindToken;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }
}
