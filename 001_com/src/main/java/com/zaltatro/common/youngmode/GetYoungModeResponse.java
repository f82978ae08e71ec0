package com.zaltatro.common.youngmode;

/**
 * Answer of get_teenager_status, read by Gson: status 1 for success, and the account's young
 * mode (status, password, expiry in epoch seconds, -1 for none) in data.
 */
public class GetYoungModeResponse {

    private int status;
    private int error_code;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetYoungModeResponse{status=" + status + ", error_code=" + error_code + ", data=" + data + "}";
    }

    public static class Data {

        private int status;
        private String pwd;
        private long expired_at;

        public int getStatus() {
            return status;
        }

        public String getPwd() {
            return pwd;
        }

        public long getExpired_at() {
            return expired_at;
        }

        @Override
        public String toString() {
            return "{status=" + status + ", expired_at=" + expired_at + "}";
        }
    }
}
