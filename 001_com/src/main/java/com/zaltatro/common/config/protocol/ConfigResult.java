package com.zaltatro.common.config.protocol;

import org.json.JSONObject;

/** A config update: the server's status (1 when it answered) and the whole config to save. */
public class ConfigResult {
    public int code;
    public JSONObject data;

    public boolean isSuccess() {
        return code == 1 && data != null;
    }

    @Override
    public String toString() {
        return "ConfigResult{code=" + code + ", data=" + (data == null ? "null" : data.length() + " keys") + "}";
    }
}
