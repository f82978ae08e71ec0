/*
 * Runtime-retained annotation declaring four int constants, 0 to 3, and no elements.
 */
package com.zaltatro.common.skinpro.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SwitchType {
	int A = 0x00;
	int B = 0x01;
	int C = 0x02;
	int LOADING = 0x03;
}
