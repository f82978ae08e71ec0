/*
 * Request parameter holder whose package-private index starts at 0.
 */
package com.zaltatro.hw.biz.repo.entity;

public class RecommReqParam {
    int index=0;
}
