/*
 * Source-only int constants for update alert modes, used to tag int parameters.
 */
package com.zaltatro.android.update;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlertMode {

    int NORMAL = 0;

    int INTERVAL_DAYS = 1;

}
