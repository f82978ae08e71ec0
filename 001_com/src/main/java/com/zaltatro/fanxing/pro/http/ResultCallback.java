package com.zaltatro.fanxing.pro.http;

/**
 * @Description: 网络请求结果回调接口
 */
public interface ResultCallback<T> {

    /**
     * 网络请求成功解析后回调接口
     *
     * @param result 解析后的内容
     */
    void onSuccess(T result);

    /**
     * 请求网络或者解析错误
     * @param  code: 错误码
     * @param  text: 内容
     * @param  errorResponse: 错误信息
     */
    void onFailure(int code, String text, ErrorResponse errorResponse);

}
