package com.zaltatro.common.useraccount.entity;

/**
 * The image service's answer to an upload: status 1 with the name the file got on the server
 * (which the image URLs are built from), else the error code.
 */
public class ImageUploadResult {
    private int status;
    private int errorCode;
    private String fileName;

    public boolean isSuccess() {
        return status == 1;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
