/*
 * A marker interface with no methods, used only to tag implementing types.
 */
package com.zaltatro.android.app;

public interface ForegroundMarker {

}
