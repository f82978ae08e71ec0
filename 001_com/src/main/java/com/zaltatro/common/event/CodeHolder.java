/*
 * Holds a single int code in a public, mutable field.
 */
package com.zaltatro.common.event;

public class CodeHolder {

    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }
}
