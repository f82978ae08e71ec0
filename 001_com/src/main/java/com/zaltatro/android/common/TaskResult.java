package com.zaltatro.android.common;

/**
 * Outcome of a network task: the server status (1 means success), its error code and message, and
 * the parsed data.
 */
public class TaskResult<T> {

    private int status;
    private int errorCode;
    private String errorMessage;
    private T data;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
