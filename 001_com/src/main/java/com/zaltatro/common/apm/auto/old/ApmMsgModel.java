/*
 * Declares a package-visible static instance slot and an empty source-only State annotation.
 */
package com.zaltatro.common.apm.auto.old;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApmMsgModel {

    static ApmMsgModel instance;

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
