/*
 * Base reply holding an index, which is -1 until setIndex runs, and a title; codeA, codeB and
 * codeC are shared, mutable static ints.
 */
package com.zaltatro.android.musiccloud.bean;

public class BaseResponse {

    public static int codeA = 42905;

    public static int codeB = 111;

    public static int codeC = -6;

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private String title;

    public BaseResponse() {
        this.index = -1;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
