/*
 * Plain holder for one network task's APM outcome: an error code and detail, plus HTTP status,
 * payload size, retry count, time, category, extra and message. ResponseHandlerForApm builds it
 * through the no-argument constructor and setters. The five fields without modifiers are
 * package-visible, so classes in this package can also read and write them directly.
 */
package com.zaltatro.common.apm.auto.net;

public class NetTaskInfo {
     /**
      * Starts as the empty string, which is also what parseHttpResult leaves when a response
      * counts as a success.
      */
     String code = "";
     String detail = "";
     int httpStatus = 0;
     int dataSize = 0;
     /**
      * 重试次数,默认为0
      */
    int retryCount = 0;
    private long time = 0;
    private String category;
    private String extra;
    private String message;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NetTaskInfo(String code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public NetTaskInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getDataSize() {
        return dataSize;
    }

    public String getCategory() {
        return category;
    }
}
