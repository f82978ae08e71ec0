/*
 * Turns response text into a T chosen by clazz and hands it to deliver. Boolean yields TRUE
 * whatever the content says, String passes the text through, and any other class goes through
 * JsonUtils. Empty content, a null clazz or a failed parse reports onError(200001,
 * ErrorResponse.protocol). loaded is a flag that can be set only from this package.
 */
package com.zaltatro.fanxing.pro.http;

/**
 * @Description: 处理解析接口返回的对象数据
 */
public abstract class ResultListener<T> {

    protected Class<T> clazz;
    private boolean loaded;

    public ResultListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void deliver(T t, long lastModified);

    public abstract void onError(int code, String message, ErrorResponse type);

    public boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void parseResponse(String content, long lastModified) {
        if (clazz == Boolean.class) {
            deliver((T) Boolean.TRUE, lastModified);
            return;
        }
        if (clazz == String.class) {
            deliver((T) content, lastModified);
            return;
        }
        T result = JsonUtils.fromJson(content, clazz);
        if (result != null) {
            deliver(result, lastModified);
        } else {
            onError(200001, "解析出错 ", ErrorResponse.protocol);
        }
    }

}
