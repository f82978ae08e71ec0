/*
 * An empty share callback type with no methods to implement.
 */
package com.zaltatro.framework.share.helper;

public interface ShareCallback {
}
