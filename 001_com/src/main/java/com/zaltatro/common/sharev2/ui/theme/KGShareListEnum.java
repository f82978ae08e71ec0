/*
 * Integer list-type constants, kept as a runtime-retained annotation for tagging int fields.
 */
package com.zaltatro.common.sharev2.ui.theme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KGShareListEnum {
    int NORMAL = 0;
    int NORMAL_CONTACTS = 1;
}
