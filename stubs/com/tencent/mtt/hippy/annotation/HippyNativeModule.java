// Stand-in for the Hippy JS engine (com.tencent.mtt.hippy), which no registry serves: only the members this app calls. No Hippy engine runs here.
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a native module that JS reaches under the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyNativeModule {
	String name();
}
