/*
 * Carries the outcome of an update query as filled in by UpdateApi's response handler. success
 * tells whether a reply was parsed, resultCode holds STATUS_SUCCESS (1) or STATUS_FAILED (0), and
 * the remaining fields hold the package details read from the reply.
 */
package com.zaltatro.hw.biz.update;

/**
 * 描述：系统升级协议返回
 */
public class UpdateResult {

    /**
     * A result that was never filled has success false and resultCode 0, which equals
     * STATUS_FAILED, so a skipped or failed parse reads as a failure.
     */
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_FAILED = 0;

    //是否请求成功
    private boolean success = false;
    //状态返回码
    private int resultCode;
    //错误码
    private int errorCode;

    private String strategy;

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    //固件路径
    private String downloadUrl;
    private String md5;
    //文件大小
    private long fileSize;
    private String version;
    //备注信息
    private String desc;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
