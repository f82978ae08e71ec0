/*
 * Plain mutable record of a web session's error, retry and payment details, exposed only through
 * getters and setters with no logic between them.
 */
package com.zaltatro.android.app.flexowebview.model;

public class WebSessionState {

    /**
     * errorCode, retryCount, timestamp, payState and level start at 0 until set.
     */
    private int errorCode;
    private int retryCount;
    /**
     * The text fields name through detail start as the four-letter string "null" rather than Java
     * null, so their getters return that text until a setter runs; productId has no such default.
     */
    private String name = "null";
    private String desc = "null";
    private long timestamp;
    private String source = "null";
    private String channel = "null";
    private String extra = "null";
    private String detail = "null";
    private String productId;
    private int payState;
    private int level;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters store the value as given, including a real null, which then replaces the "null" text
     * default.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
