package com.zaltatro.fanxing.delegate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that names a screen of the live module (such as "看-同城"), which the module starts.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Component {
}
