package com.zaltatro.common.utils;

/**
 * The tag that the image and avatar requests of a share carry: the name of the calling thread,
 * so the requests one share makes go under one tag.
 */
public class RequestTag {

    public static Object get() {
        return Thread.currentThread().getName();
    }
}
