/*
 * Declares a single-method contract that maps one integer code to another.
 */
package com.zaltatro.android.download;

public interface CodeMapper {
    int transformCode(int errorCodeInBodyDef);
}
