package com.zaltatro.fanxing.pro.http;

public class ErrorResponse {
}
