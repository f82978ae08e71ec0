package com.zaltatro.common.youngmode;

/**
 * Answer of edit_teenager_status, read by Gson: status 1 for success; otherwise error_code, and
 * data holds the server's message, which the screen shows.
 */
public class EditYoungModeResponse {

    private int status;
    private int error_code;
    private String data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EditYoungModeResponse{status=" + status + ", error_code=" + error_code + ", data=" + data + "}";
    }
}
