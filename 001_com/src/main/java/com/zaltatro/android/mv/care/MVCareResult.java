/*
 * Outcome of a follow action: a success flag plus either a numeric code or a message, depending on
 * the constructor used.
 */
package com.zaltatro.android.mv.care;

public class MVCareResult {
    public boolean success;
    public int code;
    public String message;

    public MVCareResult(boolean success, int code) {
        this.success = success;
        this.code = code;
    }

    public MVCareResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
