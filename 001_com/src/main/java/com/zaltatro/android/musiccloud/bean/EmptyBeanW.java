/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.zaltatro.android.musiccloud.bean;

public class EmptyBeanW {
}
