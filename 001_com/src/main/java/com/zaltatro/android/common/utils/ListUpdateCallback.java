/*
 * Declares no methods, so implementing it only gives a class this type.
 */
package com.zaltatro.android.common.utils;

public interface ListUpdateCallback {

}
