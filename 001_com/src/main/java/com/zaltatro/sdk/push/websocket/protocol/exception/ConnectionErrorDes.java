package com.zaltatro.sdk.push.websocket.protocol.exception;

/**
 * Default descriptions of the close codes that the push connection sees: the websocket close
 * codes of RFC 6455 and the client's own codes 40001 (no network) and 40002 (the server answered
 * with a web page). Other codes have no default, and the close keeps the reason it came with.
 */
public class ConnectionErrorDes {

    public static String getDefaultReason(int code) {
        switch (code) {
            case 1000:
                return "normal closure";
            case 1001:
                return "going away";
            case 1002:
                return "protocol error";
            case 1003:
                return "unsupported data";
            case 1005:
                return "no status received";
            case 1006:
                return "abnormal closure";
            case 1007:
                return "invalid frame payload data";
            case 1008:
                return "policy violation";
            case 1009:
                return "message too big";
            case 1010:
                return "mandatory extension";
            case 1011:
                return "internal server error";
            case 1015:
                return "TLS handshake failure";
            case 40001:
                return "no network";
            case 40002:
                return "server answered with a web page";
            default:
                return "";
        }
    }
}
