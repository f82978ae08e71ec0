// Stand-in for the live server's "verification needed" answer, as the live module's HTTP client
// names it: the live server can't be had, so no request is ever held for verification.
package com.zaltatro.fanxing.pro.http.listener;

public class VerifyCodeException extends Exception {
}
