/*
 * Turns the exception left by a failed request into a numeric error code (resolveCode) and an
 * ErrorResponse category (resolveType). BaseProtocol's ResponseHandler.onFailure uses both when a
 * request left an exception.
 */
package com.zaltatro.fanxing.pro.http;

import com.zaltatro.common.network.ProxyException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 网络异常映射工具类
 */
public class ErrorMapper {

    /**
     * 将异常转换成对应的错误码
     */
    public static int resolveCode(Exception e, int code) {
        // With no exception the caller's code, usually the HTTP status, comes back unchanged.
        if (e == null) {
            return code;
        }

        // Order matters. HttpHostConnectException is a ConnectException subclass, so it is tested
        // first to get 100003. Timeouts and socket errors share 100001, and the IOException branch
        // only catches what is left.
        if (e instanceof UnknownHostException) {
            code = 100002;
        } else if (e instanceof HttpHostConnectException) {
            code = 100003;
        } else if (e instanceof ConnectTimeoutException) {
            code = 100001;
        } else if (e instanceof ConnectException) {
            code = 100001;
        } else if (e instanceof SocketTimeoutException) {
            code = 100001;
        } else if (e instanceof SocketException) {
            code = 100001;
        } else if (e instanceof ProxyException) {
            // ProxyException codes 1 to 7 are mapped, and 7 passes the exception's extra code
            // through. Any other proxy code leaves the incoming code unchanged.
            switch (((ProxyException) e).getErrorCode()) {
                case 4:
                    code = 200003;
                    break;
                case 5:
                    code = 200004;
                    break;
                case 6:
                    code = 400004;
                    break;
                case 1:
                    code = 200005;
                    break;
                case 2:
                    code = 200006;
                    break;
                case 3:
                    code = 200007;
                    break;
                case 7:
                    code = ((ProxyException) e).getExtraCode();
                    break;
            }
        } else if (e instanceof IOException) {
            code = 400003;
        } else {
            // A non-IO exception gives 100000.
            code = 100000;
        }

        return code;
    }

    /**
     * 将异常转换成枚举的错误类型
     */
    public static ErrorResponse resolveType(Exception e) {
        // The starting value of network also holds for any exception no branch matches, including
        // non-IO ones.
        ErrorResponse errorResponse = ErrorResponse.network;

        if (e == null) {
            errorResponse = ErrorResponse.server;
        } else if (e instanceof UnknownHostException) {
            errorResponse = ErrorResponse.network;
        } else if (e instanceof ConnectTimeoutException) {
            errorResponse = ErrorResponse.network;
        } else if (e instanceof ConnectException) {
            errorResponse = ErrorResponse.network;
        } else if (e instanceof SocketTimeoutException) {
            errorResponse = ErrorResponse.network;
        } else if (e instanceof SocketException) {
            errorResponse = ErrorResponse.network;
        } else if (e instanceof HttpResponseException) {
            errorResponse = ErrorResponse.server;
        } else if (e instanceof ProxyException) {
            // Proxy code 6 is a client error; every other proxy code counts as server.
            switch (((ProxyException) e).getErrorCode()) {
                case 6:
                    errorResponse = ErrorResponse.client;
                    break;
                case 4:
                    errorResponse = ErrorResponse.server;
                    break;
                default:
                    errorResponse = ErrorResponse.server;
            }
        } else if (e instanceof IOException) {
            errorResponse = ErrorResponse.client;
        }

        return errorResponse;
    }
}
