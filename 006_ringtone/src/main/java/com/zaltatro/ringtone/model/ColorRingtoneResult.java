package com.zaltatro.ringtone.model;

/**
 * Reply of a colour ring request (set, delete, service or monthly check): whether it succeeded,
 * the server's code and message, the address of the colour ring that was set, and the open status
 * of the service asked about.
 */
public class ColorRingtoneResult {
    /** Open status of a service that is open. */
    public static final int SUCCESS = 1;

    private boolean success;
    private String code;
    private String message;
    private String colorUrl;
    private int openStatus;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getColorUrl() {
        return colorUrl;
    }

    public void setColorUrl(String colorUrl) {
        this.colorUrl = colorUrl;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }
}
